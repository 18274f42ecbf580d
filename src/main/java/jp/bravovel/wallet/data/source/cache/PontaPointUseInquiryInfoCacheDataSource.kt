package jp.bravovel.wallet.data.source.cache

import android.app.Application

import jp.bravovel.wallet.data.source.CacheDataNotFoundException
import jp.bravovel.wallet.data.source.PontaPointUseInquiryInfoDataSource
import jp.bravovel.wallet.data.source.Result
import jp.bravovel.wallet.data.source.remote.api.model.PontaPointUseInquiry
import jp.bravovel.wallet.db.DbManager
import jp.bravovel.wallet.db.dao.PointInfoDao
import jp.bravovel.wallet.db.entity.PointInfoEntity
import jp.bravovel.wallet.enums.PointStatus
import jp.bravovel.wallet.model.RequestParameter

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Writes the point balance of a Ponta point use inquiry into the PointInfo table, the way the
 * top-screen download stores its point section: balances only for NORMAL, the status alone
 * otherwise. The last inquiry written is also kept in memory.
 */
class PontaPointUseInquiryInfoCacheDataSource private constructor(val context: Application) :
    PontaPointUseInquiryInfoDataSource {
    private var pontaPointUseInquiry: PontaPointUseInquiry? = null

    override suspend fun getPontaPointUseInquiryInfo(requestParameter: RequestParameter): Result<PontaPointUseInquiry> {
        return pontaPointUseInquiry?.let { Result.Success(it) } ?: Result.Error(CacheDataNotFoundException())
    }

    override suspend fun refreshCache() {
        // The repository decides when the table is rewritten; nothing is held for that here.
    }

    override suspend fun refreshCachePointInfo(pontaPointUseInquiry: PontaPointUseInquiry) {
        this.pontaPointUseInquiry = pontaPointUseInquiry
        // Without a readable point status there is nothing to store.
        val pointif = pontaPointUseInquiry.pointif ?: return
        val status = pointif.pointStatus.toIntOrNull() ?: return
        val result = pointif.processResult
        val pointInfo = PointInfoEntity().apply {
            pointStatus = status
            useableCmnPoint = result?.useableCmnPoint ?: 0
            useableAuIdPoint = result?.useableAuIdPoint ?: 0
            useablePontaPoint = result?.useablePontaPoint ?: 0
            useablePointTotal = result?.useablePointTotal ?: 0
            tempObtnPoint = result?.tempObtnPoint ?: 0
            pointUseable = result?.pointUseable?.toIntOrNull() ?: 0
            pontaLinkStatus = result?.pontaLink
        }
        withContext(Dispatchers.Default) {
            val dao = PointInfoDao(DbManager(context))
            val checkStatus = PointStatus.valueOf(status)
            if (checkStatus == PointStatus.NORMAL) {
                dao.refreshPointInfo(pointInfo)
            } else {
                dao.updateStatusIfExistsElseInsert(checkStatus)
            }
        }
    }

    override suspend fun cancel() {
        // Table writes are not cancelled.
    }

    override suspend fun refresh() {
        // The repository keeps its own dirty flag; nothing is held for that here.
    }

    companion object {

        private var instance: PontaPointUseInquiryInfoCacheDataSource? = null

        @JvmStatic
        fun getInstance(context: Application): PontaPointUseInquiryInfoCacheDataSource {
            return instance ?: run { PontaPointUseInquiryInfoCacheDataSource(context).also { instance = it } }
        }
    }
}
