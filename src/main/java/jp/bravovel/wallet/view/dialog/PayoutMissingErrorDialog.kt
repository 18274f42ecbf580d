/*
 * Offers a set of charge options as radio buttons, with a close button and a charge button. When
 * the user taps charge, the checked option decides which action is logged and where the user goes.
 * Shop, point, Lawson, jbank and smart-loan open a URL in the app's web view with a redirecting
 * token callback, while the Seven and Lawson ATM options hand off to ChargeTransHelper instead.
 * The dialog dismisses after either button. The Lawson ATM option is shown or hidden once at
 * construction from the control URL info, while the smart-loan option is decided again on each
 * show(). A global layout listener keeps the scroll view's bottom padding equal to the footer's
 * height.
 */
package jp.bravovel.wallet.view.dialog

import android.app.Activity
import android.app.AlertDialog
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.ScrollView
import android.widget.TextView
import jp.bravovel.wallet.R
import jp.bravovel.wallet.activity.WalletApplication
import jp.bravovel.wallet.constants.GaFbConstants
import jp.bravovel.wallet.core.extension.gone
import jp.bravovel.wallet.core.extension.visible
import jp.bravovel.wallet.enums.ChargeBankType
import jp.bravovel.wallet.model.callback.GetAstTokenCallbackWithRedirect
import jp.bravovel.wallet.util.ChargePayoutHelper
import jp.bravovel.wallet.util.ControlUrlInfoHelper
import jp.bravovel.wallet.util.FirebaseAnalyticsHelper
import jp.bravovel.wallet.util.WalletLogger
import jp.bravovel.wallet.util.WalletUtil
import jp.bravovel.wallet.util.trans.ChargeTransHelper

@Suppress("DEPRECATION")
class PayoutMissingErrorDialog(mActivity: Activity) : AlertDialog(mActivity) {

    /**
     * All listeners are attached to the inflated view before setView, so the content is complete
     * by the time the dialog is first shown.
     */
    init {
        val v = LayoutInflater.from(mActivity).inflate(R.layout.dialog_payout_missing_error, null)
        val payoutText = v.findViewById<View>(R.id.payout_missing_error_text) as TextView
        // The description resource is passed through WalletUtil.fromHtml, so markup in it is
        // rendered rather than shown as text.
        payoutText.text =
            WalletUtil.fromHtml(mActivity.getString(R.string.dialog_payout_missing_error_description))

        // Close only logs POPUP_CLOSE and dismisses, with no navigation.
        v.findViewById<View>(R.id.dialog_close_button).setOnClickListener {
            WalletLogger.sendGaCxaCategoryActionLog(
                GaFbConstants.Category.PREPAID_PAYOUT_CLICK.categoryName,
                GaFbConstants.Action.POPUP_CLOSE.actionName,
                null
            )
            dismiss()
        }

        // movedToAtmCharge marks the options that navigate by themselves, so the web view call
        // below is skipped for them.
        v.findViewById<View>(R.id.charge_button).setOnClickListener {
            var url = ""
            var movedToAtmCharge = false

            // The checked id is read when the button is tapped, not when the selection changes;
            // each branch logs its own action before choosing a destination.
            when ((v.findViewById<View>(R.id.charge_select_radio_group) as RadioGroup).checkedRadioButtonId) {
                R.id.charge_select_radio_au_shop -> {
                    WalletLogger.sendGaCxaCategoryActionLog(
                        GaFbConstants.Category.PREPAID_PAYOUT_CLICK.categoryName,
                        GaFbConstants.Action.POPUP_STORE.actionName,
                        null
                    )
                    url = mActivity.getString(R.string.charge_shop_url)
                }

                R.id.charge_select_radio_point -> {
                    WalletLogger.sendGaCxaCategoryActionLog(
                        GaFbConstants.Category.PREPAID_PAYOUT_CLICK.categoryName,
                        GaFbConstants.Action.POPUP_POINT.actionName,
                        null
                    )
                    url = mActivity.getString(R.string.charge_point_url)
                }

                R.id.charge_select_radio_lawson -> {
                    WalletLogger.sendGaCxaCategoryActionLog(
                        GaFbConstants.Category.PREPAID_PAYOUT_CLICK.categoryName,
                        GaFbConstants.Action.POPUP_LAWSON.actionName,
                        null
                    )
                    url = mActivity.getString(R.string.charge_lawson_url)
                }

                R.id.charge_select_radio_jbank -> {
                    WalletLogger.sendGaCxaCategoryActionLog(
                        GaFbConstants.Category.PREPAID_PAYOUT_CLICK.categoryName,
                        GaFbConstants.Action.POPUP_JBANK.actionName,
                        null
                    )
                    url = mActivity.getString(R.string.charge_jbank_url)
                }

                // Each ATM option passes its ChargeBankType to transitionAtmCharge and leaves url
                // unset.
                R.id.chargeSelectRadioSevenBank -> {
                    WalletLogger.sendGaCxaCategoryActionLog(
                        GaFbConstants.Category.PREPAID_PAYOUT_CLICK.categoryName,
                        GaFbConstants.Action.POPUP_SEVEN.actionName,
                        null
                    )
                    ChargeTransHelper.transitionAtmCharge(mActivity, ChargeBankType.SEVEN.type)
                    movedToAtmCharge = true
                }

                R.id.chargeSelectRadioLawsonBank -> {
                    WalletLogger.sendGaCxaCategoryActionLog(
                        GaFbConstants.Category.PREPAID_PAYOUT_CLICK.categoryName,
                        GaFbConstants.Action.POPUP_LAWSON_ATM.actionName,
                        null
                    )
                    ChargeTransHelper.transitionAtmCharge(mActivity, ChargeBankType.LAWSON.type)
                    movedToAtmCharge = true
                }

                // Smart loan is the only option logged under REMITTANCE_PAYOUT_CLICK; all others
                // use PREPAID_PAYOUT_CLICK.
                R.id.chargeSelectRadioSmartLoan -> {
                    WalletLogger.sendGaCxaCategoryActionLog(
                        GaFbConstants.Category.REMITTANCE_PAYOUT_CLICK.categoryName,
                        GaFbConstants.Action.POPUP_SMART_LOAN.actionName,
                        null
                    )
                    url = mActivity.getString(R.string.charge_smart_loan_charge_url)
                }
            }

            // Only the URL-based options reach the web view, and the callback is given the same
            // URL that is opened.
            if (!movedToAtmCharge) WalletUtil.callWebView(
                mActivity,
                url,
                GetAstTokenCallbackWithRedirect(mActivity, url)
            )

            // The dialog dismisses after every path, including the ATM transitions.
            dismiss()
        }

        // This is decided only once, so a change in the control info shows up only in a newly
        // constructed dialog.
        if (isLawsonAtmChargeEnabled()) {
            v.findViewById<RadioButton>(R.id.chargeSelectRadioLawsonBank).visible()
        } else {
            v.findViewById<RadioButton>(R.id.chargeSelectRadioLawsonBank).gone()
        }

        // The footer's height is known only after layout, so the padding is set inside this
        // listener, which runs on every layout pass. Left, top and right padding are kept, and
        // only the bottom padding changes to match the footer.
        v.viewTreeObserver.addOnGlobalLayoutListener {
            findViewById<ScrollView>(R.id.scrollView).setPadding(
                findViewById<ScrollView>(R.id.scrollView).paddingLeft,
                findViewById<ScrollView>(R.id.scrollView).paddingTop,
                findViewById<ScrollView>(R.id.scrollView).paddingRight,
                findViewById<FrameLayout>(R.id.footer).height
            )
        }

        setView(v)
    }

    /**
     * The screen is logged to both analytics channels before the dialog appears.
     */
    override fun show() {
        WalletLogger.sendGaCxaDispLog(GaFbConstants.Screen.DIALOG_100YEN_LESS.screenName)
        FirebaseAnalyticsHelper.logScreenEvent(GaFbConstants.Screen.DIALOG_100YEN_LESS.screenName)
        super.show()

        // This runs after super.show() on every display, so the smart-loan option follows
        // canBrowseSmartLoanSite() each time the dialog is shown.
        findViewById<RadioButton>(R.id.chargeSelectRadioSmartLoan).visibility =
            if (ChargePayoutHelper.canBrowseSmartLoanSite()) View.VISIBLE else View.GONE
    }

    /**
     * Returns false when getControlUrlInfo gives null; otherwise returns hasWhiteList for the
     * "lawson_atm_charge_enabled" key.
     */
    private fun isLawsonAtmChargeEnabled(): Boolean {
        return ControlUrlInfoHelper.getControlUrlInfo(
            WalletApplication.getInstance()
        )?.hasWhiteList("lawson_atm_charge_enabled") ?: false
    }
}
