/*
 * Suspending contract returning a User as a Result from no parameters, with cancel and refresh
 * operations.
 */
package jp.bravovel.wallet.top.data.source

import jp.bravovel.wallet.core.data.source.Result
import jp.bravovel.wallet.top.remote.api.model.User

interface UserStatusInfoDataSource {

    suspend fun cancel()

    suspend fun refresh()

    suspend fun getUserStatusInfo(): Result<User>
}
