package jp.bravovel.wallet.data.source.cache

import android.app.Application

import jp.bravovel.wallet.common.Action
import jp.bravovel.wallet.data.source.CacheDataNotFoundException
import jp.bravovel.wallet.data.source.PopupMessageInfoDataSource
import jp.bravovel.wallet.data.source.Result
import jp.bravovel.wallet.logic.GetNewNotificationLogic
import jp.bravovel.wallet.model.PopupMessage

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Reads the expiring-point message (resultCode 100 when none is due) from the local tables with GetNewNotificationLogic.
 */
class PopupMessageInfoCacheDataSource private constructor(val context: Application) : PopupMessageInfoDataSource {
    override suspend fun getPopupMessageInfo(): Result<PopupMessage> {
        return withContext(Dispatchers.Default) {
            (GetNewNotificationLogic(context).execute(Action.GET_POPUPMESSAGE) as? PopupMessage)?.let {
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

        private var instance: PopupMessageInfoCacheDataSource? = null

        @JvmStatic
        fun getInstance(context: Application): PopupMessageInfoCacheDataSource {
            return instance ?: run { PopupMessageInfoCacheDataSource(context).also { instance = it } }
        }
    }
}
