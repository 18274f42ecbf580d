/*
 * Pairs a View and a Presenter for a charge screen showing wallet content, balance, bank balance,
 * charge points and easy-pay possible amount. The View is bound to this Presenter type through
 * BaseView, and exposes update methods plus a progress indicator toggle. The Presenter covers
 * loading, cancelling and finishing, loading easy-pay and smart-loan info, and sending or
 * cancelling the OPO status.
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

interface ChargeRegisteredJbankContract {
    interface View : BaseView<Presenter> {
        fun updateContentView(walletInfo: WalletInfo)
        fun updateBalance(walletInfo: WalletInfo)
        fun updateJbankBalance(walletInfo: WalletInfo)
        /**
         * Null is the default, so the view can be updated without any point conversion data.
         */
        fun updateChargePoint(pointConvertYen: PointConvertYen? = null)
        fun updateEasyPayPossibleAmount(easyPayInfo: EasyPayInfo)
        fun setProgressIndicator(active: Boolean)
        /**
         * Unlike the other View methods, this returns a Boolean derived from an integer result
         * code.
         */
        fun isVTKTEnabled(resultCode: Int): Boolean
    }

    interface Presenter : BasePresenter {
        fun onLoad()
        fun onCancel()
        fun onFinish()
        fun loadEasyPayInfo()
        /**
         * Returns a nullable status code directly, so callers must handle a null result.
         */
        fun loadSmartLoanInfo(): SmartLoanContractStatusCode?
        fun sendOPOStatus(activity: Activity)
        /**
         * Cancelling takes an Application while sending takes an Activity.
         */
        fun cancelOPOStatus(applicationContext: Application)
    }
}
