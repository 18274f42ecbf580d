/*
 * Suspending contract that fetches a UserEdit for a RequestParameter as a non-null Result payload,
 * with cancel and refresh operations.
 */
package jp.bravovel.wallet.top.data.source

import jp.bravovel.wallet.core.data.source.Result
import jp.bravovel.wallet.model.RequestParameter
import jp.bravovel.wallet.top.remote.api.model.UserEdit

interface UserStatusEditInfoDataSource {

    suspend fun cancel()

    suspend fun refresh()

    suspend fun getUserStatusEditInfo(requestParameter: RequestParameter): Result<UserEdit>
}
