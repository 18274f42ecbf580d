/*
 * Declares the view and presenter pair for the charge screen variant that has no Jbank balance
 * update or VTKT check. The presenter loads wallet, EasyPay and smart loan data and passes it to
 * the view's update methods, while the view shows a progress indicator during that work.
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

interface ChargeUnregisteredJbankContract {

    interface View : BaseView<Presenter> {

        fun setProgressIndicator(active: Boolean)

        /**
         * The default argument is null, so an update can be requested with no conversion data.
         */
        fun updateChargePoint(pointConvertYen: PointConvertYen? = null)
        fun updateEasyPayPossibleAmount(easyPayInfo: EasyPayInfo)

        fun updateContentView(walletInfo: WalletInfo)

        fun startAuPayCardWebViewActivity(userType: UserType, walletInfo: WalletInfo?)
    }

    interface Presenter : BasePresenter {
        fun onLoad()


        /**
         * This presenter loads wallet info through its own call, since there is no separate
         * balance update on this view.
         */
        fun loadWalletInfo()
        fun loadEasyPayInfo()
        fun loadSmartLoanInfo(): SmartLoanContractStatusCode?

        fun sendOPOStatus(activity: Activity)
        fun cancelOPOStatus(applicationContext: Application)
        fun onCancel()
        fun onFinish()
        fun openAuPayCardLink(userType: UserType)
    }
}
