/*
 * Forwards getAdIdInfo and cancel unchanged to the data source it wraps, with no caching or
 * mapping, and keeps one shared instance.
 */
package jp.bravovel.wallet.data.repository

import jp.bravovel.wallet.data.source.AdIdInfoDataSource

class AdIdInfoRepository(private val adIdInfoRemoteDataSource: AdIdInfoDataSource) :
    AdIdInfoDataSource {

    override suspend fun getAdIdInfo(): String {
        return adIdInfoRemoteDataSource.getAdIdInfo()
    }

    override suspend fun cancel() {
        adIdInfoRemoteDataSource.cancel()
    }

    companion object {
        private var instance: AdIdInfoRepository? = null

        @JvmStatic
        fun getInstance(adIdInfoRemoteDataSource: AdIdInfoDataSource): AdIdInfoRepository {
            // Only the first call's data source is used; later calls return that instance until
            // clearInstance.
            if (instance == null) {
                instance =
                    AdIdInfoRepository(adIdInfoRemoteDataSource)
            }
            return instance!!
        }

        @JvmStatic
        fun clearInstance() {
            instance = null
        }
    }
}
