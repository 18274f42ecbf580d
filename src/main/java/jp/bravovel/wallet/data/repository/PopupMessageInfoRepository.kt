/*
 * Passes popup message requests and cancel straight to the wrapped cache data source, keeping no
 * state of its own. Success results are returned as they are, while an Error is rebuilt around the
 * same exception. getInstance keeps one shared instance until clearInstance resets it.
 */
package jp.bravovel.wallet.data.repository

import jp.bravovel.wallet.data.source.PopupMessageInfoDataSource
import jp.bravovel.wallet.data.source.Result
import jp.bravovel.wallet.data.source.Result.Error
import jp.bravovel.wallet.data.source.Result.Success
import jp.bravovel.wallet.model.PopupMessage

/**
 * PopupMessageInfoRepository
 */
class PopupMessageInfoRepository(
    private val popupMessageInfoCacheDataSource: PopupMessageInfoDataSource
) : PopupMessageInfoDataSource {

    companion object {
        private var INSTANCE: PopupMessageInfoRepository? = null

        /**
         * Clear API.
         */
        @JvmStatic
        fun clearInstance() {
            INSTANCE = null
        }

        /**
         * @return the single instance of this class.
         *
         * @param popupMessageInfoCacheDataSource Represents the data source which holds data in cache.
         */
        @JvmStatic
        fun getInstance(popupMessageInfoCacheDataSource: PopupMessageInfoDataSource) =
            INSTANCE ?: PopupMessageInfoRepository(popupMessageInfoCacheDataSource).apply { INSTANCE = this }
    }

    override suspend fun getPopupMessageInfo(): Result<PopupMessage> {
        return when (val cache = popupMessageInfoCacheDataSource.getPopupMessageInfo()) {
            is Success -> {
                cache
            }
            is Error -> {
                // Rewrapped with the original exception.
                Error(cache.exception)
            }
        }
    }

    override suspend fun cancel() {
        popupMessageInfoCacheDataSource.cancel()
    }
}
