/*
 * Caches the QR use start info fetched from the wrapped data source so repeated getQrUseStartInfo
 * calls can skip the fetch. The dirty flag decides: while it is set, the call fetches, and a
 * success stores the data and clears the flag in refreshCache; while it is clear, the cached value
 * is returned. refresh sets the flag again to force the next call to fetch, and an error leaves
 * both cache and flag unchanged. cancel forwards to the source.
 */
package jp.bravovel.wallet.data.repository

import android.content.Context
import jp.bravovel.wallet.data.source.QrUseStartInfoDataSource
import jp.bravovel.wallet.data.source.Result
import jp.bravovel.wallet.qr.remote.model.response.QrUseStartInfo

/**
 * QrUseStartInfoRepository
 */
class QrUseStartInfoRepository(
    private val qrUseStartInfoRemoteDataSource: QrUseStartInfoDataSource
) : QrUseStartInfoDataSource {

    companion object {
        private var INSTANCE: QrUseStartInfoRepository? = null

        /**
         * Clear API.
         */
        @JvmStatic
        fun clearInstance() {
            INSTANCE = null
        }

        /**
         * @return the single instance of this class.
         */
        @JvmStatic
        fun getInstance(qrUseStartInfoRemoteDataSource: QrUseStartInfoDataSource) =
            INSTANCE ?: QrUseStartInfoRepository(qrUseStartInfoRemoteDataSource).apply { INSTANCE = this }
    }

    private var cachedQrUseStartInfo: QrUseStartInfo = QrUseStartInfo()
    /**
     * Starts true, so the first getQrUseStartInfo fetches from the remote source even before
     * refresh() is called.
     */
    private var cacheIsDirty: Boolean = true
    override suspend fun getQrUseStartInfo(context: Context): Result<QrUseStartInfo> {
        // A hit returns the cached value whatever context is passed.
        if (!cacheIsDirty) {
            return Result.Success(cachedQrUseStartInfo)
        }
        when (val newContent = qrUseStartInfoRemoteDataSource.getQrUseStartInfo(context)) {
            is Result.Success -> {
                refreshCache(newContent.data)
                return Result.Success(cachedQrUseStartInfo)
            }
            is Result.Error -> {
                // The flag stays set, so the next call retries the fetch.
                return Result.Error(newContent.exception)
            }
        }
    }

    override suspend fun refresh() {
        cacheIsDirty = true
    }

    override suspend fun cancel() {
        qrUseStartInfoRemoteDataSource.cancel()
    }

    private fun refreshCache(qrUseStartInfo: QrUseStartInfo) {
        cachedQrUseStartInfo = qrUseStartInfo
        cacheIsDirty = false
    }
}
