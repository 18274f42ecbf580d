/*
 * Fetches prepaid, credit and EasyPay sokyuu data, and handles cancel, by forwarding each call to
 * a SokyuuInfoCacheDataSource. Each call wraps the caller's callback in an anonymous callback that
 * hands the result straight back. The repository holds no state of its own, so results come only
 * from the cache source. One instance is shared through getInstance until clearInstance.
 */
package jp.bravovel.wallet.data.repository

import jp.bravovel.wallet.data.source.SokyuuInfoDataSource
import jp.bravovel.wallet.data.source.cache.SokyuuInfoCacheDataSource
import jp.bravovel.wallet.model.Sokyuu

class SokyuuInfoRepository(
    private val sokyuuInfoCacheDataSource: SokyuuInfoCacheDataSource
) : SokyuuInfoDataSource {

    /**
     * プリペイドの訴求情報をキャッシュから取得
     */
    override fun getPrepaidSokyuu(callback: SokyuuInfoDataSource.SokyuuInfoCallback<in Sokyuu?>) {
        // The caller's callback is declared with `in Sokyuu?`, so it may accept a wider type. The
        // wrapper passed on has the exact type SokyuuInfoCallback<Sokyuu?>.
        sokyuuInfoCacheDataSource.getPrepaidSokyuu(
            object : SokyuuInfoDataSource.SokyuuInfoCallback<Sokyuu?> {
                override fun onFinish(result: Sokyuu?) {
                    // A null result is passed on unchanged, so the caller must handle a missing
                    // sokyuu.
                    callback.onFinish(result)
                }
            })
    }

    /**
     * クレジットの訴求情報をキャッシュから取得
     */
    override fun getCreditSokyuu(callback: SokyuuInfoDataSource.SokyuuInfoCallback<in Sokyuu?>) {
        sokyuuInfoCacheDataSource.getCreditSokyuu(
            object : SokyuuInfoDataSource.SokyuuInfoCallback<Sokyuu?> {
                override fun onFinish(result: Sokyuu?) {
                    callback.onFinish(result)
                }
            })
    }

    /**
     * EasyPay の訴求情報をキャッシュから取得
     */
    override fun getEasyPaySokyuu(callback: SokyuuInfoDataSource.SokyuuInfoCallback<in Sokyuu?>) {
        sokyuuInfoCacheDataSource.getEasyPaySokyuu(
            object : SokyuuInfoDataSource.SokyuuInfoCallback<Sokyuu?> {
                override fun onFinish(result: Sokyuu?) {
                    callback.onFinish(result)
                }
            })
    }

    override fun cancel(callback: SokyuuInfoDataSource.CancelCallback) {
        // Cancel completion reaches the caller only when the cache source calls onCancel.
        sokyuuInfoCacheDataSource.cancel(
            object : SokyuuInfoDataSource.CancelCallback {
                override fun onCancel() {
                    callback.onCancel()
                }
            })
    }

    companion object {
        @JvmStatic
        private var instance: SokyuuInfoRepository? = null

        @JvmStatic
        fun getInstance(sokyuuInfoCacheDataSource: SokyuuInfoCacheDataSource)
                : SokyuuInfoRepository {
            // The cache source argument matters only on the first call, or on the first call after
            // clearInstance.
            return instance ?: SokyuuInfoRepository(sokyuuInfoCacheDataSource).apply {
                instance = this
            }
        }

        @JvmStatic
        fun clearInstance() {
            instance = null
        }
    }
}
