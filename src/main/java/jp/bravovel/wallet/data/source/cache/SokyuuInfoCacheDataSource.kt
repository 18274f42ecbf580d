package jp.bravovel.wallet.data.source.cache

import android.app.Application

import jp.bravovel.wallet.data.source.SokyuuInfoDataSource
import jp.bravovel.wallet.db.DbManager
import jp.bravovel.wallet.db.dao.SokyuuDao
import jp.bravovel.wallet.model.Sokyuu

/**
 * Reads the top-screen sokyuu of each service space from the Sokyuu table (prepaid 2, credit 9,
 * easy pay 10, the spaces Sokyuu names for the top screen). The callback gets null when the space
 * has nothing to show.
 */
class SokyuuInfoCacheDataSource private constructor(val context: Application) : SokyuuInfoDataSource {
    override fun getCreditSokyuu(callback: SokyuuInfoDataSource.SokyuuInfoCallback<in Sokyuu?>) {
        callback.onFinish(getSokyuu(SPACE_NO_CREDIT))
    }

    override fun getEasyPaySokyuu(callback: SokyuuInfoDataSource.SokyuuInfoCallback<in Sokyuu?>) {
        callback.onFinish(getSokyuu(SPACE_NO_EASY_PAY))
    }

    override fun getPrepaidSokyuu(callback: SokyuuInfoDataSource.SokyuuInfoCallback<in Sokyuu?>) {
        callback.onFinish(getSokyuu(SPACE_NO_PREPAID))
    }

    override fun cancel(callback: SokyuuInfoDataSource.CancelCallback) {
        // Reads finish before the getters return, so nothing is left to stop.
        callback.onCancel()
    }

    private fun getSokyuu(spaceNo: Int): Sokyuu? =
        SokyuuDao(DbManager(context)).getSokyuuToBeDisplayedForTop(spaceNo.toString())

    companion object {
        private const val SPACE_NO_PREPAID = 2
        private const val SPACE_NO_CREDIT = 9
        private const val SPACE_NO_EASY_PAY = 10

        private var instance: SokyuuInfoCacheDataSource? = null

        @JvmStatic
        fun getInstance(context: Application): SokyuuInfoCacheDataSource {
            return instance ?: run { SokyuuInfoCacheDataSource(context).also { instance = it } }
        }
    }
}
