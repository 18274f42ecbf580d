/*
 * Forwards point-to-yen conversion requests to an injected data source, with no caching, through a
 * process-wide singleton. getInstance creates the instance on first use and keeps returning it
 * until clearInstance drops it, even when a later call passes a different source.
 */
package jp.bravovel.wallet.top.data.repository

import jp.bravovel.wallet.core.data.source.Result
import jp.bravovel.wallet.top.data.source.PointConvertYenInfoDataSource
import jp.bravovel.wallet.top.remote.api.model.PointConvertYen

class PointConvertYenInfoRepository(
                    private val pointConvertYenInfoRemoteDataSource: PointConvertYenInfoDataSource): PointConvertYenInfoDataSource {

    companion object {
        private var instance: PointConvertYenInfoRepository? = null

        @JvmStatic
        fun getInstance(pointConvertYenInfoRemoteDataSource: PointConvertYenInfoDataSource): PointConvertYenInfoRepository {
            if (instance == null) {
                instance = PointConvertYenInfoRepository(pointConvertYenInfoRemoteDataSource)
            }
            return instance!!
        }

        @JvmStatic
        fun clearInstance() {
            instance = null
        }
    }

    /**
     * A success is returned as the same object, and an error is rebuilt around the same exception,
     * so callers get the remote outcome unchanged.
     */
    override suspend fun getPointConvertYen(): Result<PointConvertYen> {
        val newTask = pointConvertYenInfoRemoteDataSource.getPointConvertYen()
        return when (newTask) {
            is Result.Success -> newTask
            is Result.Error -> Result.Error(newTask.exception)
        }
    }

    override suspend fun cancel() {
        return pointConvertYenInfoRemoteDataSource.cancel()
    }
}
