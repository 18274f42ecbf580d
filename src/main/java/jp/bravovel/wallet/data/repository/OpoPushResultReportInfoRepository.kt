package jp.bravovel.wallet.data.repository

import jp.bravovel.wallet.data.source.OpoPushResultReportInfoDataSource
import jp.bravovel.wallet.data.source.Result
import jp.bravovel.wallet.model.OpoPushResultReport

/**
 * Concrete implementation to load the OpoPushResultReportInfo from the data sources.
 */
class OpoPushResultReportInfoRepository(
    private val opoPushResultReportInfoRemoteDataSource: OpoPushResultReportInfoDataSource
) : OpoPushResultReportInfoDataSource {

    override suspend fun getOpoPushResultReportInfo(): Result<OpoPushResultReport> {
        // Success is returned as is and an error is rewrapped with the same exception. Nothing is
        // cached, so every call goes to the remote source.
        return when (val newInfo = opoPushResultReportInfoRemoteDataSource.getOpoPushResultReportInfo()) {
            is Result.Success -> newInfo
            is Result.Error -> Result.Error(newInfo.exception)
        }
    }

    override suspend fun cancel() {
        opoPushResultReportInfoRemoteDataSource.cancel()
    }

    companion object {

        private var INSTANCE: OpoPushResultReportInfoRepository? = null

        /**
         * Returns the single instance of this class, creating it if necessary.
         */
        @JvmStatic
        fun getInstance(opoPushResultReportInfoRemoteDataSource: OpoPushResultReportInfoDataSource) =
                INSTANCE ?: OpoPushResultReportInfoRepository(opoPushResultReportInfoRemoteDataSource).apply {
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
