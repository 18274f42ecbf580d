/*
 * Wraps a QuicheInfoDataSource in one shared repository instance that passes each call on to it.
 * getQuicheInfo returns the source's success result unchanged and turns an error into a new
 * Result.Error with the same exception, while cancel simply forwards.
 */
package jp.bravovel.wallet.data.repository

import jp.bravovel.wallet.data.source.QuicheInfoDataSource
import jp.bravovel.wallet.data.source.Result
import jp.bravovel.wallet.db.entity.QuicheEntity

/**
 * QuicheInfoRepository
 * <p/>
 */
class QuicheInfoRepository(private val quicheInfoCacheDataSource: QuicheInfoDataSource) :
        QuicheInfoDataSource {

    companion object {

        private var instance: QuicheInfoRepository? = null

        @Suppress("unused")
        @JvmStatic
        fun getInstance(quicheInfoCacheDataSource: QuicheInfoDataSource) =
                instance ?: QuicheInfoRepository(quicheInfoCacheDataSource).apply {
                    instance = this
                }

        @Suppress("unused")
        @JvmStatic
        fun clearInstance() {
            instance = null
        }
    }

    override suspend fun getQuicheInfo(): Result<QuicheEntity> {
        return when (val result = quicheInfoCacheDataSource.getQuicheInfo()) {
            is Result.Success -> {
                result
            }

            is Result.Error -> {
                Result.Error(result.exception)
            }
        }
    }

    override suspend fun cancel() {
        quicheInfoCacheDataSource.cancel()
    }

}
