/*
 * Asks the user to confirm a charge in a dialog that cannot be cancelled, then sends them to a
 * charge page that depends on the charge type. The constructor fills an AlertDialog.Builder and
 * registers this object as the listener for both buttons. Nothing appears until show() creates and
 * displays the dialog, which also logs a display event. On the positive button, onClick sends
 * CREDIT through ChromeWebViewCompat's direct opener and sends both easy-pay types to
 * WalletUtil.callWebView, then logs the click. chargeType is fixed for each instance and selects
 * the message, the URL, the route and every log label.
 */
package jp.bravovel.wallet.view.dialog

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import jp.bravovel.wallet.R
import jp.bravovel.wallet.model.callback.GetAstTokenCallbackWithRedirect
import jp.bravovel.wallet.util.ChromeWebViewCompat
import jp.bravovel.wallet.util.WalletLogger
import jp.bravovel.wallet.util.WalletUtil

/**
 * The activity is the context for inflating views, looking up strings and every navigation call
 * made from the dialog.
 */
class ChargeConfirmDialog(private val mActivity: Activity, private val chargeType: ChargeType) : DialogInterface.OnClickListener {

    /**
     * Filled once in init; each call to show() creates a new AlertDialog from this builder.
     */
    private val builder: AlertDialog.Builder = AlertDialog.Builder(mActivity)

    enum class ChargeType {
        CREDIT,
        EASY_PAY,
        UQ_EASY_PAY
    }

    /**
     * Both buttons pass this object as their listener, so a cancel tap also reaches onClick, which
     * ignores it.
     */
    init {
        val v = LayoutInflater.from(mActivity).inflate(R.layout.dialog_alert, null)

        val titleView = v.findViewById<View>(R.id.alert_dlg_title) as TextView
        titleView.setText(R.string.dialog_confirm_title)
        builder.setCustomTitle(v)
        // CREDIT has its own message, while EASY_PAY and UQ_EASY_PAY share one.
        val msg =
            when (chargeType) {
                ChargeType.CREDIT -> mActivity.getString(R.string.dialog_confirm_message_credit)
                ChargeType.EASY_PAY, ChargeType.UQ_EASY_PAY -> mActivity.getString(R.string.dialog_confirm_message_easy_pay)
            }
        builder.setMessage(msg)
        builder.setPositiveButton(mActivity.getString(R.string.dialog_charge), this)
        builder.setNegativeButton(mActivity.getString(R.string.dialog_charge_cancel), this)
    }

    /**
     * Only BUTTON_POSITIVE triggers navigation and logging; the negative button does nothing here
     * beyond the dialog's standard close on click.
     */
    override fun onClick(dialog: DialogInterface?, which: Int) {
        if (which == AlertDialog.BUTTON_POSITIVE) {
            // Each of the three types has its own URL resource, even though the two easy-pay types
            // share a message.
            val url = when (chargeType) {
                ChargeType.CREDIT -> mActivity.getString(R.string.charge_credit_card_url)
                ChargeType.EASY_PAY -> mActivity.getString(R.string.charge_decide_amount_url)
                ChargeType.UQ_EASY_PAY -> mActivity.getString(R.string.uq_easypay_url)
            }
            when (chargeType) {
                ChargeType.CREDIT -> {
                    // The lambda receives an ErrorType and opens a follow-up dialog for each
                    // handled case; the delegate receives the Chrome intent instead of it being
                    // launched here.
                    ChromeWebViewCompat.openUrlWithTlsV12Directly(
                        mActivity,
                        Uri.parse(url),
                        { errorType ->
                            when (errorType) {
                                // CHROME_NOT_FOUND and UNSUPPORTED_CHROME_VERSION show the same
                                // update dialog with identical log labels.
                                ChromeWebViewCompat.ErrorType.CHROME_NOT_FOUND -> {
                                    ChromeWebViewCompat.showChromeUpdateDialog(
                                        mActivity,
                                        "PV_New_Charge_Chrome_Download1",
                                        "New_Charge_Chrome_Download1",
                                        "New_Charge_Chrome_Download1_Cancel"
                                    )
                                }
                                ChromeWebViewCompat.ErrorType.DISABLED -> {
                                    ChromeWebViewCompat.showChromeEnabledSettingsDialog(
                                        mActivity,
                                        "PV_New_Charge_Chrome_Config",
                                        "New_Charge_Chrome_Config",
                                        "New_Charge_Chrome_Config_Cancel"
                                    )
                                }
                                ChromeWebViewCompat.ErrorType.UNSUPPORTED_CHROME_VERSION -> {
                                    ChromeWebViewCompat.showChromeUpdateDialog(
                                        mActivity,
                                        "PV_New_Charge_Chrome_Download1",
                                        "New_Charge_Chrome_Download1",
                                        "New_Charge_Chrome_Download1_Cancel"
                                    )
                                }
                                // INVALID_SIGNATURE gets a separate dialog with "Download2"
                                // labels; any other ErrorType falls into the empty else and does
                                // nothing.
                                ChromeWebViewCompat.ErrorType.INVALID_SIGNATURE -> {
                                    ChromeWebViewCompat.showInvalidChromeDialog(
                                        mActivity,
                                        "PV_New_Charge_Chrome_Download2",
                                        "New_Charge_Chrome_Download2",
                                        "New_Charge_Chrome_Download2_Cancel"
                                    )
                                }
                                else -> {
                                }
                            }
                        },
                        object : ChromeWebViewCompat.ChromeDelegate {
                            // The Chrome intent is handed to a confirmation dialog, which receives
                            // it along with its log labels.
                            override fun handleChromeIntent(chromeIntent: Intent) {
                                ChromeWebViewCompat.showCreditCardChargeConfirmationDialog(
                                    mActivity,
                                    chromeIntent,
                                    "PV_New_Charge_Chrome_Attention",
                                    "New_Charge_Chrome_Attention"
                                )
                            }
                        }
                    )
                }
                // Both easy-pay types open in the app's web view, with a
                // GetAstTokenCallbackWithRedirect built from the same URL.
                ChargeType.EASY_PAY, ChargeType.UQ_EASY_PAY -> {
                    WalletUtil.callWebView(
                        mActivity,
                        url,
                        GetAstTokenCallbackWithRedirect(mActivity, url)
                    )
                }
            }
            // The click label only tells credit apart from easy pay, so UQ_EASY_PAY logs the same
            // as EASY_PAY.
            val label =
                when (chargeType) {
                    ChargeType.CREDIT -> "AlertPopup_Charge_CreditCard"
                    ChargeType.EASY_PAY, ChargeType.UQ_EASY_PAY -> "AlertPopup_Charge_EasyAccount"
                }
            WalletLogger.sendGaCxaCategoryActionLog("Browse", label, null)
        }
    }

    fun show() {
        val alertDialog = builder.create()
        // With both flags off, neither an outside touch nor the back key closes the dialog, so the
        // user must tap one of the two buttons.
        alertDialog.setCanceledOnTouchOutside(false)
        alertDialog.setCancelable(false)
        alertDialog.show()

        // android.R.id.message can only be found after show() has built the dialog, so this lookup
        // must stay below show(); the size is in sp.
        val messageView = alertDialog.findViewById<View>(android.R.id.message) as TextView
        messageView.textSize = 14f
        // The display labels ("NotCharged") differ from the click labels that onClick sends.
        val label =
            when (chargeType) {
                ChargeType.CREDIT -> "AlertPopup_NotCharged_CreditCard"
                ChargeType.EASY_PAY, ChargeType.UQ_EASY_PAY -> "AlertPopup_NotCharged_EasyAccount"
            }
        WalletLogger.sendGaCxaDispLog(label)
    }
}
