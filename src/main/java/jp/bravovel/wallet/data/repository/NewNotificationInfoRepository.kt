/*
 * Passes notification reads and cancellation straight through to a single cache data source. The
 * companion keeps one shared instance of the repository.
 */
package jp.bravovel.wallet.data.repository

import jp.bravovel.wallet.data.source.NewNotificationInfoDataSource
import jp.bravovel.wallet.data.source.Result
import jp.bravovel.wallet.model.Notification

class NewNotificationInfoRepository(
    private val newNotificationInfoCacheDataSource: NewNotificationInfoDataSource
) : NewNotificationInfoDataSource {

    override suspend fun getNewNotificationInfo(): Result<Notification> {
        // A success is returned as the same object; an error is rebuilt as a new Result.Error
        // carrying the same exception.
        return when (val result = newNotificationInfoCacheDataSource.getNewNotificationInfo()) {
            is Result.Success -> result
            is Result.Error -> Result.Error(result.exception)
        }
    }

    override suspend fun cancel() {
        newNotificationInfoCacheDataSource.cancel()
    }

    companion object {

        private var INSTANCE: NewNotificationInfoRepository? = null

        @JvmStatic
        fun getInstance(
            newNotificationInfoCacheDataSource: NewNotificationInfoDataSource
        ): NewNotificationInfoRepository {
            // Later calls return the first instance and ignore their argument until clearInstance
            // sets it back to null.
            return INSTANCE ?: NewNotificationInfoRepository(newNotificationInfoCacheDataSource)
                .apply { INSTANCE = this }
        }

        @JvmStatic
        fun clearInstance() {
            INSTANCE = null
        }
    }
}
