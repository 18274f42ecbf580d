/*
 * Passes top-screen requests and cancel directly to the remote source and caches nothing, so every
 * call reaches the source. One instance is shared through getInstance until clearInstance.
 */
package jp.bravovel.wallet.data.repository

import jp.bravovel.wallet.data.source.Result
import jp.bravovel.wallet.data.source.TopScreenInfoDataSource
import jp.bravovel.wallet.model.RequestParameter
import jp.bravovel.wallet.model.SimpleInteger

class TopScreenInfoRepository(
    private val topScreenInfoRemoteDataSource: TopScreenInfoDataSource
) : TopScreenInfoDataSource {

    override suspend fun getTopScreenInfo(requestParameter: RequestParameter): Result<SimpleInteger> {
        // Results, including Result.Error, are returned without change.
        return topScreenInfoRemoteDataSource.getTopScreenInfo(requestParameter)
    }

    override suspend fun cancel() = topScreenInfoRemoteDataSource.cancel()

    companion object {
        @JvmStatic
        private var instance: TopScreenInfoRepository? = null

        @JvmStatic
        fun getInstance(topScreenInfoRemoteDataSource: TopScreenInfoDataSource)
                : TopScreenInfoRepository {
            // The remote source argument is used only when no instance exists yet.
            return instance ?: TopScreenInfoRepository(topScreenInfoRemoteDataSource).apply {
                instance = this
            }
        }

        @JvmStatic
        fun clearInstance() {
            instance = null
        }
    }
}
