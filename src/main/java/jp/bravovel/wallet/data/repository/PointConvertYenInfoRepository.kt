package jp.bravovel.wallet.data.repository

import jp.bravovel.wallet.data.source.PointConvertYenInfoDataSource
import jp.bravovel.wallet.data.source.Result
import jp.bravovel.wallet.data.source.remote.api.model.PointConvertYen

/**
 * Concrete implementation to load the PointConvertYenInfo from the data sources.
 */
class PointConvertYenInfoRepository(
    private val pointConvertYenInfoRemoteDataSource: PointConvertYenInfoDataSource
) : PointConvertYenInfoDataSource {

    override suspend fun getPointConvertYen(): Result<PointConvertYen> {
        // Success is returned as is and an error is rewrapped with the same exception. Nothing is
        // cached, so each call reaches the remote source.
        return when (val newInfo = pointConvertYenInfoRemoteDataSource.getPointConvertYen()) {
            is Result.Success -> newInfo
            is Result.Error -> Result.Error(newInfo.exception)
        }
    }

    override suspend fun cancel() {
        pointConvertYenInfoRemoteDataSource.cancel()
    }

    companion object {

        private var INSTANCE: PointConvertYenInfoRepository? = null

        /**
         * Returns the single instance of this class, creating it if necessary.
         */
        @JvmStatic
        fun getInstance(pointConvertYenInfoRemoteDataSource: PointConvertYenInfoDataSource) =
            INSTANCE ?: PointConvertYenInfoRepository(pointConvertYenInfoRemoteDataSource).apply {
                // Once set, later getInstance calls return this instance and ignore the data
                // source passed in.
                INSTANCE = this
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
