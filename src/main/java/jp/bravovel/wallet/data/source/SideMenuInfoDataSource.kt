/*
 * Declares a suspending, parameterised fetch of side-menu data as a SimpleInteger, plus
 * cancellation.
 */
package jp.bravovel.wallet.data.source

import jp.bravovel.wallet.model.RequestParameter
import jp.bravovel.wallet.model.SimpleInteger

interface SideMenuInfoDataSource {
    suspend fun getSideMenuInfo(requestParameter: RequestParameter): Result<SimpleInteger>
    suspend fun cancel()
}
