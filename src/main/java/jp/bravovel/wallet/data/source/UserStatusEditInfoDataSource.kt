/*
 * Declares suspending access to user status edit data fetched with request parameters, plus
 * refresh and cancel.
 */
package jp.bravovel.wallet.data.source

import jp.bravovel.wallet.data.source.remote.api.model.UserEdit
import jp.bravovel.wallet.model.RequestParameter

interface UserStatusEditInfoDataSource {
    suspend fun getUserStatusEditInfo(requestParameter: RequestParameter): Result<UserEdit>
    suspend fun refresh()
    suspend fun cancel()
}
