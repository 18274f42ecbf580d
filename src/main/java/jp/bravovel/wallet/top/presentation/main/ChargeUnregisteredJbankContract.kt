/*
 * Pairs a View and a Presenter for a charge screen variant. Compared with
 * ChargeRegisteredJbankContract, its View has no balance or bank-balance updates and no VTKT
 * check, and its Presenter adds loadWalletInfo.
 */
package jp.bravovel.wallet.top.presentation.main

import android.app.Activity
import android.app.Application
import jp.bravovel.wallet.core.presentation.base.BasePresenter
import jp.bravovel.wallet.core.presentation.base.BaseView
import jp.bravovel.wallet.model.WalletInfo
import jp.bravovel.wallet.model.easypay.EasyPayInfo
import jp.bravovel.wallet.top.remote.api.model.PointConvertYen
import jp.bravovel.wallet.top.remote.api.model.SmartLoanContractStatusCode

interface ChargeUnregisteredJbankContract {
    interface View : BaseView<Presenter> {
        fun updateContentView(walletInfo: WalletInfo)
        /**
         * Null is the default, letting the view refresh charge points with no conversion data.
         */
        fun updateChargePoint(pointConvertYen: PointConvertYen? = null)
        fun updateEasyPayPossibleAmount(easyPayInfo: EasyPayInfo)
        fun setProgressIndicator(active: Boolean)
    }

    interface Presenter : BasePresenter {
        fun onLoad()
        fun onCancel()
        fun onFinish()
        fun loadWalletInfo()
        fun loadEasyPayInfo()
        /**
         * Returns a nullable status code directly instead of through the View, so callers must
         * handle null.
         */
        fun loadSmartLoanInfo(): SmartLoanContractStatusCode?
        fun sendOPOStatus(activity: Activity)
        fun cancelOPOStatus(applicationContext: Application)
    }
}
