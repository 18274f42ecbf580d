/*
 * Wraps a remote IdSyncInfoDataSource and forwards fetch and cancel calls to it, keeping one
 * shared repository per process through the companion object.
 */
package jp.bravovel.wallet.data.repository

import jp.bravovel.wallet.data.source.IdSyncInfoDataSource
import jp.bravovel.wallet.data.source.Result
import jp.bravovel.wallet.model.IdSyncInfo

/**
 * Repository for [IdSyncInfo] objects.
 */
class IdSyncInfoRepository(
    private val idSyncInfoRemoteDataSource: IdSyncInfoDataSource
) : IdSyncInfoDataSource {

    override suspend fun getIdSyncInfo(): Result<IdSyncInfo> {
        val result = idSyncInfoRemoteDataSource.getIdSyncInfo()
        // A success result is returned as the same object, while an error is rebuilt as a new
        // Result.Error carrying the same exception.
        return when (result) {
            is Result.Success -> result
            is Result.Error -> Result.Error(result.exception)
        }
    }

    override suspend fun cancel() {
        idSyncInfoRemoteDataSource.cancel()
    }

    companion object {
        /**
         * Holds the shared repository until clearInstance sets it back to null.
         */
        private var INSTANCE: IdSyncInfoRepository? = null

        @JvmStatic
        fun getInstance(idSyncInfoRemoteDataSource: IdSyncInfoDataSource) =
            INSTANCE ?: IdSyncInfoRepository(idSyncInfoRemoteDataSource).also {
                INSTANCE = it
            }

        /**
         * Used to force [getInstance] to create a new instance
         * next time it's called.
         */
        @JvmStatic
        fun clearInstance() {
            INSTANCE = null
        }
    }
}
