/*
 * Declares the view and presenter pair for a screen that hosts a mini app. Requests such as a QR
 * scan, a location lookup, a balance inquiry or a push setting check go to the presenter, which
 * answers through the view's response methods as JSON strings. It also covers entity lookup by
 * scheme URL, redirect choice and opening the external browser.
 */
package jp.bravovel.wallet.presentation.miniapp

import android.content.Context
import android.net.Uri

import jp.bravovel.wallet.db.entity.ConvenientEntity
import jp.bravovel.wallet.presentation.BasePresenter
import jp.bravovel.wallet.presentation.BaseView

interface MiniAppContract {

    interface View : BaseView<Presenter> {
        fun setProgressIndicator(active: Boolean)
        fun launchScanCamera()
        fun showErrorDialog()
        /**
         * The result is passed back as a JSON string rather than a typed object.
         */
        fun responseQrCode(json: String)
        fun getLocationAddress()
        fun responseLocationAddress(json: String)
        fun responseBalanceInquiry(json: String)
        fun shouldUpdateTopScreenInquiry() : Boolean
        fun showPushSettingDialog()
        fun showPushAppSettingDialog()
        fun responsePushSettingStatus(json: String)
        fun shouldShowCloseActionModal() : Boolean
        fun clearSavedInstanceStateOnEventUrl()
        fun areNotificationsEnabled(): Boolean
        fun isPushSettingEnabled(): Boolean
        fun shouldShowPushAppSettingDialog(): Boolean
    }

    interface Presenter : BasePresenter {
        fun onLoad()
        fun onFinish()
        fun onCancel()
        fun launchScanCamera()
        fun resultQrCode(qrCode: String?)
        fun locationAddress()
        /**
         * Both coordinates default to null, so a failed location lookup can be reported with no
         * position.
         */
        fun resultLocationAddress(latitude: Double? = null, longitude: Double? = null)
        fun balanceInquiry()
        fun pushSettingStatus()
        /**
         * Returns null when no entity matches the URL or the URL itself is null.
         */
        fun findConvenientEntityByUrl(miniAppSchemeUrl: String?): ConvenientEntity?
        fun getRedirectUrl(uri: Uri?, defaultRedirectUrl: String): String?
        fun openExternalBrowser(context: Context, uri: Uri)
    }
}
