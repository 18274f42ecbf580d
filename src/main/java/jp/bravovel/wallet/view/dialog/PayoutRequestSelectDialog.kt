/*
 * Shows a dialog offering a QR-code or URL remittance request screen. The constructor inflates the
 * layout, wires the two choice buttons and a close button, then sets the view; each call to show
 * logs the screen display first.
 */
package jp.bravovel.wallet.view.dialog

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.view.LayoutInflater
import android.view.View

import jp.bravovel.wallet.R
import jp.bravovel.wallet.constants.GaFbConstants
import jp.bravovel.wallet.model.CoreDataManager
import jp.bravovel.wallet.remittance.ui.activity.RemitQrRequestInputActivity
import jp.bravovel.wallet.remittance.ui.activity.RemitUrlRequestInputActivity
import jp.bravovel.wallet.util.WalletLogger
import jp.co.evvefen.smartplatform.bridge.CoreSupport

/**
 * 送金リクエストQR・URL選択ダイアログ.
 * @param mActivity 対象Activity
 */
class PayoutRequestSelectDialog(private val mActivity: Activity) : AlertDialog(mActivity) {

    /**
     * Runs once at construction, so the listeners are attached before any show call.
     */
    init {
        val inflater = LayoutInflater.from(mActivity)
        val view = inflater.inflate(R.layout.dialog_payout_request_select, null)

        // QRコード表示ボタン
        view.findViewById<View>(R.id.displayQrCodeButton).setOnClickListener {
            // Skips the tap when it counts as a fast double click, so one quick double tap cannot
            // start the activity twice.
            if (!CoreSupport.isFastDoubleClick()) {
                // Sets the flag before starting the activity; the URL button does the same.
                CoreDataManager.setIntentFlg(true)
                val intent = Intent(mActivity, RemitQrRequestInputActivity::class.java)
                mActivity.startActivity(intent)
                dismiss()
            }
        }
        // URL表示ボタン
        view.findViewById<View>(R.id.noticeUrlButton).setOnClickListener {
            if (!CoreSupport.isFastDoubleClick()) {
                CoreDataManager.setIntentFlg(true)
                val intent = Intent(mActivity, RemitUrlRequestInputActivity::class.java)
                mActivity.startActivity(intent)
                dismiss()
            }
        }
        // 閉じるボタン
        view.findViewById<View>(R.id.dialog_close_button).setOnClickListener {
            // Close is not guarded and sets no flag.
            dismiss()
        }
        setView(view)
    }

    override fun show() {
        // Logs before super.show, so every repeated show is logged.
        WalletLogger.sendGaCxaDispLog(GaFbConstants.Screen.REMIT_REQUEST_DIALOG_SELECT.screenName)
        super.show()
    }
}
