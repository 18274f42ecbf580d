/*
 * Declares a suspend fetch of a single Notification in a Result, plus cancel.
 */
package jp.bravovel.wallet.data.source

import jp.bravovel.wallet.model.Notification

interface NewNotificationInfoDataSource {
    suspend fun getNewNotificationInfo(): Result<Notification>
    suspend fun cancel()
}
