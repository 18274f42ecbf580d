/*
 * Caches QR use-start info in memory and fetches it from the remote data source only while the
 * cache is flagged dirty. getQrUseStartInfo stores a successful result and clears the flag, and
 * refresh marks the cache dirty again. The instance is a shared singleton that getInstance creates
 * on first use and clearInstance resets.
 */
package jp.bravovel.wallet.top.data.repository

import android.content.Context
import jp.bravovel.wallet.core.data.source.Result
import jp.bravovel.wallet.qr.remote.model.response.QrUseStartInfo
import jp.bravovel.wallet.top.data.source.QrUseStartInfoDataSource

class QrUseStartInfoRepository(
    private val qrUseStartInfoRemoteDataSource: QrUseStartInfoDataSource
) : QrUseStartInfoDataSource {

    companion object {
        private var instance: QrUseStartInfoRepository? = null

        @JvmStatic
        fun getInstance(qrUseStartInfoRemoteDataSource: QrUseStartInfoDataSource): QrUseStartInfoRepository {
            if (instance == null) {
                instance = QrUseStartInfoRepository(qrUseStartInfoRemoteDataSource)
            }
            return instance!!
        }

        @JvmStatic
        fun clearInstance() {
            instance = null
        }
    }

    /**
     * Starts true, so the first get calls the remote source even before refresh() is called.
     */
    private var cacheIsDirty = true
    private var cachedQrUseStartInfo: QrUseStartInfo = QrUseStartInfo()

    override suspend fun getQrUseStartInfo(context: Context): Result<QrUseStartInfo> {
        if (!cacheIsDirty) {
            return Result.Success(cachedQrUseStartInfo)
        }

        // The context reaches the remote source only on a fetch, because a clean cache answers
        // without it.
        when (val newTask =
            qrUseStartInfoRemoteDataSource.getQrUseStartInfo(context)) {
            is Result.Success -> {
                // Caching happens only on success, so after an error the flag stays true and the
                // next call goes to the remote source again.
                refreshCache(newTask.data)
                return Result.Success(cachedQrUseStartInfo)
            }
            is Result.Error -> return Result.Error(newTask.exception)
        }
    }

    override suspend fun refresh() {
        cacheIsDirty = true
    }

    override suspend fun cancel() {
        return qrUseStartInfoRemoteDataSource.cancel()
    }

    private fun refreshCache(qrUseStartInfo: QrUseStartInfo) {
        cachedQrUseStartInfo = qrUseStartInfo
        cacheIsDirty = false
    }
}
