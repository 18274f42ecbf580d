package jp.bravovel.wallet.data.source.cache

import android.app.Application

import jp.bravovel.wallet.common.Action
import jp.bravovel.wallet.data.source.CacheDataNotFoundException
import jp.bravovel.wallet.data.source.NewNotificationInfoDataSource
import jp.bravovel.wallet.data.source.Result
import jp.bravovel.wallet.logic.GetNewNotificationLogic
import jp.bravovel.wallet.model.Notification

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Reads the newest unread notice (resultCode 100 when there is none) from the local tables with GetNewNotificationLogic.
 */
class NewNotificationInfoCacheDataSource private constructor(val context: Application) : NewNotificationInfoDataSource {
    override suspend fun getNewNotificationInfo(): Result<Notification> {
        return withContext(Dispatchers.Default) {
            (GetNewNotificationLogic(context).execute(Action.GET_NEWNOTIFICATION) as? Notification)?.let {
                Result.Success(it)
            } ?: run {
                Result.Error(CacheDataNotFoundException())
            }
        }
    }

    override suspend fun cancel() {
        // A table read is not cancelled; it ends on its own.
    }

    companion object {

        private var instance: NewNotificationInfoCacheDataSource? = null

        @JvmStatic
        fun getInstance(context: Application): NewNotificationInfoCacheDataSource {
            return instance ?: run { NewNotificationInfoCacheDataSource(context).also { instance = it } }
        }
    }
}
