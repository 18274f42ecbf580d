/*
 * Shows the invoice payment portal, a menu screen that either hands a choice back to the screen
 * that started it or opens a help page in a web view. onCreate only sets the layout, and onResume
 * logs the screen view and binds each button every time the screen comes back to the front. The
 * QR-read and history buttons set a result code from
 * QrCodeDefinitionConstants.InvoicePayPortalActionResult and finish, so the caller must start this
 * screen for a result to act on them. The back key and the toolbar close icon finish without
 * setting a result.
 */
package jp.bravovel.wallet.qr.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout

import jp.bravovel.wallet.R
import jp.bravovel.wallet.activity.BaseActivity
import jp.bravovel.wallet.constants.GaFbConstants
import jp.bravovel.wallet.qr.common.QrCodeDefinitionConstants
import jp.bravovel.wallet.util.FirebaseAnalyticsHelper
import jp.bravovel.wallet.util.LogUtil
import jp.bravovel.wallet.util.WalletLogger
import jp.bravovel.wallet.util.trans.WebViewBrowserTransHelper
import jp.bravovel.wallet.view.WalletToolBar
import jp.co.evvefen.smartplatform.bridge.CoreSupport

class InvoicePayPortalActivity : BaseActivity(){
    companion object {
        /**
         * Builds a plain intent with no extras, because the screen needs no input data.
         */
        fun createIntent(context: Context): Intent{
            return Intent(context, InvoicePayPortalActivity::class.java)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        LogUtil.d("onCreate")

        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_invoice_pay_portal)

    }

    override fun onResume() {
        LogUtil.d("onResume")
        super.onResume()

        // Runs on every resume, so returning from one of the web view pages logs the portal screen
        // again.
        WalletLogger.sendGaCxaDispLog(GaFbConstants.Screen.INVOICE_PAY_PORTAL.screenName)
        FirebaseAnalyticsHelper.logScreenEvent(GaFbConstants.Screen.INVOICE_PAY_PORTAL.screenName)

        // Read without a null check, unlike the other buttons, so the layout must contain this
        // view or the next line throws.
        val moveQrReadButton = findViewById<LinearLayout>(R.id.moveQrReadButton)
        moveQrReadButton.setOnClickListener {
            // A tap that follows another too quickly is dropped, so a double tap cannot log twice
            // or call finish twice.
            if(CoreSupport.isFastDoubleClick()){
                return@setOnClickListener
            }
            WalletLogger.sendGaCxaCategoryActionLog(GaFbConstants.Category.INVOICE_PAY_PORTAL_CLICK.categoryName, GaFbConstants.Action.INVOICE_PAY_PORTAL_READ_BARCODE.actionName)
            // The caller reads this result code to open the QR reader after this screen closes.
            setResult(QrCodeDefinitionConstants.InvoicePayPortalActionResult.MOVE_QR_READ.value)
            finish()
        }

        val usageGuideButton = findViewById<LinearLayout>(R.id.usageGuideButton)
        // The safe call skips binding when the layout has no such view.
        usageGuideButton?.setOnClickListener {
            if(CoreSupport.isFastDoubleClick()){
                return@setOnClickListener
            }
            WalletLogger.sendGaCxaCategoryActionLog(GaFbConstants.Category.INVOICE_PAY_PORTAL_CLICK.categoryName, GaFbConstants.Action.INVOICE_PAY_PORTAL_USAGE_GUIDE.actionName)
            // Logs the guide as its own screen view, because the web view opened below is not
            // tracked as a separate screen here.
            WalletLogger.sendGaCxaDispLog(GaFbConstants.Screen.INVOICE_PAY_PORTAL_USAGE_GUIDE.screenName)
            FirebaseAnalyticsHelper.logScreenEvent(GaFbConstants.Screen.INVOICE_PAY_PORTAL_USAGE_GUIDE.screenName)
            // Opens the page on top of this screen without finishing it, so the user comes back
            // here and onResume runs again.
            WebViewBrowserTransHelper.moveWebView(this, getString(R.string.invoice_pay_usage_guide_url))

        }

        val availablePayeesButton = findViewById<LinearLayout>(R.id.availablePayeesButton)
        availablePayeesButton?.setOnClickListener {
            if(CoreSupport.isFastDoubleClick()){
                return@setOnClickListener
            }
            WalletLogger.sendGaCxaCategoryActionLog(GaFbConstants.Category.INVOICE_PAY_PORTAL_CLICK.categoryName, GaFbConstants.Action.INVOICE_PAY_PORTAL_AVAILABLE_PAYEES.actionName)
            WalletLogger.sendGaCxaDispLog(GaFbConstants.Screen.INVOICE_PAY_PORTAL_AVAILABLE_PAYEES.screenName)
            FirebaseAnalyticsHelper.logScreenEvent(GaFbConstants.Screen.INVOICE_PAY_PORTAL_AVAILABLE_PAYEES.screenName)
            // Opens the payee list page in the same way as the guide, leaving this screen on the
            // stack.
            WebViewBrowserTransHelper.moveWebView(this, getString(R.string.invoice_pay_available_payees_url))
        }

        val moveHistoryButton = findViewById<LinearLayout>(R.id.moveHistoryButton)
        moveHistoryButton?.setOnClickListener {
            if(CoreSupport.isFastDoubleClick()){
                return@setOnClickListener
            }
            WalletLogger.sendGaCxaCategoryActionLog(GaFbConstants.Category.INVOICE_PAY_PORTAL_CLICK.categoryName, GaFbConstants.Action.INVOICE_PAY_PORTAL_HISTORY.actionName)
            // Works like the QR-read button, but returns the history code so the caller opens the
            // history screen.
            setResult(QrCodeDefinitionConstants.InvoicePayPortalActionResult.MOVE_HISTORY.value)
            finish()
        }

        initToolBar()
    }

    /**
     * Does not call super; it only finishes, so the caller gets the default cancelled result
     * unless a result was set earlier.
     */
    override fun onBackPressed()
    {
        LogUtil.d("onBackPressed")
        finish()
    }

    private fun initToolBar() {
        LogUtil.d("initToolBar")
        (findViewById<View>(R.id.toolbar) as WalletToolBar?)?.run {
            setDisplayLeftItemEnabled(false)
            setDisplayCenterItemEnabled(true)
            setDisplayRightItemEnabled(true)

            setCenterItemType(WalletToolBar.CenterItemType.TITLE_TEXT)
            setTitleText(getString(R.string.invoice_pay_portal_title))

            setRightItemType(WalletToolBar.RightItemType.CLOSE_ICON)
            setOnCloseIconClickListener(object : WalletToolBar.OnCloseIconClickListener {
                override fun onClick() {
                    // The same double-tap guard as the buttons; the close tap is logged and then
                    // the screen finishes with no result code.
                    if(!CoreSupport.isFastDoubleClick()) {
                        LogUtil.d("onClick toolbar CLOSE_ICON")
                        WalletLogger.sendGaCxaCategoryActionLog(GaFbConstants.Category.INVOICE_PAY_PORTAL_CLICK.categoryName, GaFbConstants.Action.INVOICE_PAY_PORTAL_CLOSE.actionName)
                        finish()
                    }
                }
            })
        }
    }
}
