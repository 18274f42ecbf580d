/*
 * Serves QR agreement info from an in-memory copy and calls the remote data source only while that
 * copy is flagged dirty. A successful fetch stores the data and clears the flag, and refresh sets
 * the flag again so the next get refetches. The singleton keeps this cache across callers until
 * clearInstance drops it, after which a new instance starts dirty.
 */
package jp.bravovel.wallet.top.data.repository

import android.content.Context
import jp.bravovel.wallet.core.data.source.Result
import jp.bravovel.wallet.qr.remote.model.response.QrAgreementInfo
import jp.bravovel.wallet.top.data.source.QrAgreementInfoDataSource

class QrAgreementInfoRepository(
    private val qrAgreementInfoRemoteDataSource: QrAgreementInfoDataSource
) : QrAgreementInfoDataSource {

    companion object {
        private var instance: QrAgreementInfoRepository? = null

        @JvmStatic
        fun getInstance(qrAgreementRemoteDataSource: QrAgreementInfoDataSource): QrAgreementInfoRepository {
            if (instance == null) {
                instance = QrAgreementInfoRepository(qrAgreementRemoteDataSource)
            }
            return instance!!
        }

        @JvmStatic
        fun clearInstance() {
            instance = null
        }
    }

    /**
     * Starts true, so the first get calls the API even before refresh() is called.
     */
    private var cacheIsDirty = true
    /**
     * This default object is never returned by get, because refreshCache replaces it before it
     * clears the dirty flag.
     */
    private var cachedQrAgreementInfo: QrAgreementInfo = QrAgreementInfo()

    /**
     * A clean cache is returned without looking at agreementType, so a call with another type gets
     * the data stored for the earlier one.
     */
    override suspend fun getQrAgreementInfo(context: Context, agreementType: String): Result<QrAgreementInfo> {
        if (!cacheIsDirty) {
            return Result.Success(cachedQrAgreementInfo)
        }

        // キャッシュがそのまま使用できない場合はAPIからデータを取得
        return when (val newTask = qrAgreementInfoRemoteDataSource.getQrAgreementInfo(context, agreementType)) {
            is Result.Success -> {
                refreshCache(newTask.data)
                Result.Success(cachedQrAgreementInfo)
            }
            is Result.Error -> {
                // The cache and flag stay untouched on failure, so the next call tries the API
                // again.
                Result.Error(newTask.exception)
            }
        }
    }

    override suspend fun refresh() {
        cacheIsDirty = true
    }

    override suspend fun cancel() {
        return qrAgreementInfoRemoteDataSource.cancel()
    }

    private fun refreshCache(qrAgreementInfo: QrAgreementInfo) {
        cachedQrAgreementInfo = qrAgreementInfo
        cacheIsDirty = false
    }
}
