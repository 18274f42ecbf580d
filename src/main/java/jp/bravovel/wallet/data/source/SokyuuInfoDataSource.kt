/*
 * Declares callback-based, non-suspending fetches of three Sokyuu kinds, each delivering a
 * possibly null Sokyuu through onFinish, while cancel reports completion through onCancel.
 */
package jp.bravovel.wallet.data.source

import jp.bravovel.wallet.model.Sokyuu

interface SokyuuInfoDataSource {
    fun getCreditSokyuu(callback: SokyuuInfoCallback<in Sokyuu?>)
    fun getEasyPaySokyuu(callback: SokyuuInfoCallback<in Sokyuu?>)
    fun getPrepaidSokyuu(callback: SokyuuInfoCallback<in Sokyuu?>)
    fun cancel(callback: CancelCallback)

    interface SokyuuInfoCallback<T> {
        fun onFinish(result: T)
    }

    interface CancelCallback {
        fun onCancel()
    }
}
