/*
 * Declares a suspending fetch of a possibly null stored user, plus cancellation.
 */
package jp.bravovel.wallet.data.source

import jp.bravovel.wallet.db.entity.UserEntity

interface UserInfoDataSource {
    suspend fun getUserInfo(): Result<UserEntity?>
    suspend fun cancel()
}
