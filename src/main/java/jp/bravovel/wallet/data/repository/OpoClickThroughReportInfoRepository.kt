package jp.bravovel.wallet.data.repository

import jp.bravovel.wallet.data.source.OpoClickThroughReportInfoDataSource
import jp.bravovel.wallet.data.source.Result
import jp.bravovel.wallet.model.OpoClickThroughReport

/**
 * Concrete implementation to load the OpoClickThroughReportInfo from the data sources.
 */
class OpoClickThroughReportInfoRepository(private val opoClickThroughReportInfoRemoteDataSource: OpoClickThroughReportInfoDataSource) : OpoClickThroughReportInfoDataSource {

    override suspend fun getOpoClickThroughReportInfo(): Result<OpoClickThroughReport> {
        // Success is returned as is and an error is rewrapped with the same exception. Nothing is
        // cached, so every call goes to the remote source.
        return when (val newInfo = opoClickThroughReportInfoRemoteDataSource.getOpoClickThroughReportInfo()) {
            is Result.Success -> newInfo
            is Result.Error -> Result.Error(newInfo.exception)
        }
    }

    override suspend fun cancel() {
        opoClickThroughReportInfoRemoteDataSource.cancel()
    }

    companion object {

        private var INSTANCE: OpoClickThroughReportInfoRepository? = null

        /**
         * Returns the single instance of this class, creating it if necessary.
         */
        @JvmStatic
        fun getInstance(opoClickThroughReportInfoRemoteDataSource: OpoClickThroughReportInfoDataSource) =
            INSTANCE ?: OpoClickThroughReportInfoRepository(opoClickThroughReportInfoRemoteDataSource).apply {
                // Once set, later getInstance calls return this instance and ignore the data
                // source they pass.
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
