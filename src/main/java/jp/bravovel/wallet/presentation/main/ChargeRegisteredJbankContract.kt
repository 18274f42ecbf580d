/*
 * Declares the view and presenter pair for a charge screen that also shows a Jbank balance. The
 * presenter loads wallet, EasyPay, point and smart loan data and hands each result to a matching
 * update method on the view. The view shows a progress indicator while that work runs and opens
 * the card web view activity when asked to.
 */
package jp.bravovel.wallet.presentation.main

import android.app.Activity
import android.app.Application

import jp.bravovel.wallet.data.source.remote.api.model.PointConvertYen
import jp.bravovel.wallet.data.source.remote.api.model.SmartLoanContractStatusCode
import jp.bravovel.wallet.model.UserType
import jp.bravovel.wallet.model.WalletInfo
import jp.bravovel.wallet.model.easypay.EasyPayInfo
import jp.bravovel.wallet.presentation.BasePresenter
import jp.bravovel.wallet.presentation.BaseView

interface ChargeRegisteredJbankContract {

    interface View : BaseView<Presenter> {

        fun setProgressIndicator(active: Boolean)

        fun updateBalance(walletInfo: WalletInfo)
        /**
         * Calling this with no argument passes a null conversion, so implementations must handle a
         * missing value.
         */
        fun updateChargePoint(pointConvertYen: PointConvertYen? = null)
        fun updateEasyPayPossibleAmount(easyPayInfo: EasyPayInfo)
        fun updateJbankBalance(walletInfo: WalletInfo)

        fun updateContentView(walletInfo: WalletInfo)

        fun isVTKTEnabled(resultCode: Int): Boolean

        fun startAuPayCardWebViewActivity(userType: UserType, walletInfo: WalletInfo?)
    }

    interface Presenter : BasePresenter {
        fun onLoad()
        fun loadEasyPayInfo()
        fun sendOPOStatus(activity: Activity)
        fun cancelOPOStatus(applicationContext: Application)
        /**
         * Unlike the other loaders, this returns its status directly, and the result can be null.
         */
        fun loadSmartLoanInfo(): SmartLoanContractStatusCode?
        fun onCancel()
        fun onFinish()
        fun openAuPayCardLink(userType: UserType)
    }
}
