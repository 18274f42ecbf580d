/*
 * Declares parameterless suspending fetch, refresh and cancel operations for user status data.
 */
package jp.bravovel.wallet.data.source

import jp.bravovel.wallet.data.source.remote.api.model.User

interface UserStatusInfoDataSource {
    suspend fun getUserStatusInfo(): Result<User>
    suspend fun refresh()
    suspend fun cancel()
}
