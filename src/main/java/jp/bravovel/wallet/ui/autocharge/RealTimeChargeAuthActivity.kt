/*
 * Activity that checks whether auto charge can start, then shows either the authentication web
 * page, an error dialog, or moves on to the home or privacy policy screen, depending on which view
 * callback the presenter invokes. retryType records how far that check has got, so onResume runs
 * presenter.start() once, calls retryExecuteAutoChargeApi while no result has arrived, and does
 * nothing after a result. dialogData holds the last error type; it is written to the saved state
 * bundle and read back in onCreate, so the same dialog is rebuilt after the screen is recreated.
 * When the web page finishes loading the completion URL, the stored auto charge use info is
 * updated and presenter.executeAgreements() is called. The back key at the root of the web
 * history, the toolbar close icon and the dialog logout buttons all log the user out, each with
 * its own logout reason.
 */
package jp.bravovel.wallet.ui.autocharge

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.widget.FrameLayout

import androidx.appcompat.app.AppCompatActivity

import java.io.Serializable

import jp.bravovel.wallet.R
import jp.bravovel.wallet.activity.PrivacyPolicyManagerActivity
import jp.bravovel.wallet.activity.WalletApplication
import jp.bravovel.wallet.constants.GaFbConstants
import jp.bravovel.wallet.core.extension.gone
import jp.bravovel.wallet.core.extension.shouldUpdate
import jp.bravovel.wallet.core.extension.visible
import jp.bravovel.wallet.core.util.AutoChargeUseHelper
import jp.bravovel.wallet.core.util.VTKTHelper
import jp.bravovel.wallet.data.repository.Injection
import jp.bravovel.wallet.enums.LogoutReason
import jp.bravovel.wallet.presentation.autocharge.RealTimeChargeAuthInquiryContract
import jp.bravovel.wallet.presentation.autocharge.RealTimeChargeAuthPresenter
import jp.bravovel.wallet.ui.main.WalletMainActivity
import jp.bravovel.wallet.util.AuIdLoginUtil
import jp.bravovel.wallet.util.FirebaseAnalyticsHelper
import jp.bravovel.wallet.util.LogUtil
import jp.bravovel.wallet.util.WalletLogger
import jp.bravovel.wallet.view.WalletToolBar
import jp.bravovel.wallet.view.webview.WalletWebViewClient
import jp.bravovel.wallet.view.webview.WebViewClientContract
import jp.co.evvefen.smartplatform.bridge.CoreSupport

/**
 * 自動チャージ開始可否確認に関する制御クラス
 */
class RealTimeChargeAuthActivity : AppCompatActivity(), RealTimeChargeAuthInquiryContract.View {

    companion object {
        /**
         * FLAG_ACTIVITY_NEW_TASK allows starting from a non-activity context, and
         * FLAG_ACTIVITY_CLEAR_TOP removes any activities stacked above an existing instance of
         * this screen in the task.
         */
        fun createIntent(context: Context): Intent {
            val intent = Intent(context, RealTimeChargeAuthActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            return intent
        }
    }

    /**
     * Assigned in onCreate before onResume first uses it; reading it earlier throws because it is
     * lateinit.
     */
    override lateinit var presenter: RealTimeChargeAuthInquiryContract.Presenter

    /**
     * The last built dialog. onPause dismisses it but keeps the reference, which is what makes
     * onResume show it again; only the retry button sets it back to null.
     */
    private var errorDialog: AlertDialog? = null

    /**
     * NONE before the first inquiry, AUTO_CHARGE_USE_INQUIRY while a request may still be pending,
     * and AUTO_CHARGE_USE_INQUIRY_FINISH once any result callback (error dialog, authentication
     * page, home, privacy policy) has run.
     */
    private var retryType = ApiRequestRetryTypeCode.NONE.state

    /**
     * Non-null means an error dialog is owed to the user; it survives recreation through the
     * "autoChargeUsedialogData" bundle key.
     */
    private var dialogData: DialogData? = null

    /**
     * Created in setWebViewClient during onCreate and used by showAuthenticationPage.
     */
    private lateinit var autoChargeWebViewClient: WalletWebViewClient

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_real_time_charge_auth)
        // Zero resource ids turn off the enter transition animation.
        overridePendingTransition(0, 0)

        if (savedInstanceState != null) {
            val tempDialogData = savedInstanceState.getSerializable("autoChargeUsedialogData")
            // The type check guards the cast; any other value leaves dialogData null, so no dialog
            // is restored.
            if (tempDialogData != null && tempDialogData is DialogData) {
                this.dialogData = tempDialogData
            }
        }

        presenter = RealTimeChargeAuthPresenter(
            Injection.provideAutoChargeInquiryInfoRepository(WalletApplication.getInstance()),
            this
        )
        // setWebViewClient must run here, before the first onResume calls the presenter, because
        // showAuthenticationPage loads through autoChargeWebViewClient.
        initToolBar()
        setWebViewClient()
        WalletLogger.sendGaCxaDispLog(GaFbConstants.Screen.REAL_TIME_CHARGE_PRE_CERTIFICATION_REGISTRATION_LEAD.screenName)
        FirebaseAnalyticsHelper.logScreenEvent(GaFbConstants.Screen.REAL_TIME_CHARGE_PRE_CERTIFICATION_REGISTRATION_LEAD.screenName)
    }

    override fun onResume() {
        super.onResume()
        // A non-null errorDialog or dialogData means an error was already reported. onPause dismissed
        // it, or the screen was recreated, so it is rebuilt from dialogData and shown again instead
        // of sending another inquiry.
        if (errorDialog != null || dialogData != null) {
            showErrorDialog()
            return
        }
        //自動チャージお申し込み状況確認の通信が成功していない場合は、お申し込み状況確認の通信を行う。
        if (retryType == ApiRequestRetryTypeCode.NONE.state) {
            presenter.start()
            // Marked as in progress right after starting, so if the screen pauses before a result
            // arrives, the next onResume takes the retry branch instead of calling start() again.
            retryType = ApiRequestRetryTypeCode.AUTO_CHARGE_USE_INQUIRY.state
        } else if (retryType == ApiRequestRetryTypeCode.AUTO_CHARGE_USE_INQUIRY.state) {
            //再度お申し込み状況確認に対して、リトライして通信する。
            presenter.retryExecuteAutoChargeApi()
        }
    }

    override fun onPause() {
        super.onPause()
        // Each pause stops the presenter; the following onResume either retries or re-shows the
        // dialog, depending on retryType and dialogData.
        presenter.stop()
        // Only hides the dialog; errorDialog stays non-null for onResume.
        dismissDialog()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // When dialogData is null, null is stored, and the type check in onCreate ignores it.
        outState.putSerializable("autoChargeUsedialogData", dialogData)
    }

    override fun onBackPressed() {
        // The back key first walks the WebView history; at its root it logs out with the back key
        // reason. Only when the view is missing does the default back behaviour run.
        val webView = findViewById<WebView>(R.id.autoChargeOnWebView)
        if (webView != null) {
            if (webView.canGoBack()) {
                webView.goBack()
            } else {
                WalletLogger.setLogoutReason(LogoutReason.AUTO_CHARGE_CANCEL_BACK_KEY_TAP.value)
                AuIdLoginUtil.logoutByUserAction(this)
            }
        } else {
            super.onBackPressed()
        }
    }

    override fun isVTKTEnabled(resultCode: Int): Boolean {
        LogUtil.d("isVTKTEnabled() $resultCode")
        return VTKTHelper.isVTKTEnabled(this, resultCode)
    }

    /**
     * The progressDialog view is shown or hidden through the visible and gone extensions rather
     * than through a Dialog.
     */
    override fun setProgressIndicator(isShowingProgressIndicator: Boolean) {
        if (isShowingProgressIndicator) {
            findViewById<View>(R.id.progressDialog).visible()
        } else {
            findViewById<View>(R.id.progressDialog).gone()
        }
    }

    override fun showErrorDialog(errorType: Int) {
        // State is recorded before the already-showing check, so a second error still updates
        // dialogData to the latest type and stops onResume from sending the inquiry again.
        retryType = ApiRequestRetryTypeCode.AUTO_CHARGE_USE_INQUIRY_FINISH.state
        dialogData = DialogData(errorType)
        setProgressIndicator(false)
        // Prevents stacking a second dialog over one that is on screen.
        if (errorDialog != null && errorDialog!!.isShowing) {
            return
        }
        val builder = AlertDialog.Builder(this)
        // Not cancelable, so the user can leave only through one of the buttons.
        builder.setCancelable(false)
        // errorType -1 gives the communication error message with retry and logout buttons; any
        // other value, such as 0, gives the recovery error message with a logout button only.
        if (errorType == -1) {
            builder.setMessage(getString(R.string.auto_charge_error_message))
            WalletLogger.sendGaCxaDispLog(GaFbConstants.Screen.REAL_TIME_CHARGE_CORRESPONDENCE_ERROR_DIALOG.screenName)
            FirebaseAnalyticsHelper.logScreenEvent(GaFbConstants.Screen.REAL_TIME_CHARGE_CORRESPONDENCE_ERROR_DIALOG.screenName)
            builder.setNegativeButton(getString(R.string.auto_charge_retry_button),
                object : DialogInterface.OnClickListener {
                    override fun onClick(di: DialogInterface, i: Int) {
                        // Ignores a tap that follows another too closely, so the retry is not sent
                        // twice.
                        if (CoreSupport.isFastDoubleClick()) {
                            return
                        }
                        WalletLogger.sendGaCxaCategoryActionLog(
                            GaFbConstants.Category.REAL_TIME_CHARGE_CLICK.categoryName,
                            GaFbConstants.Action.REAL_TIME_CHARGE_RE_TRY.actionName, null)
                        di.dismiss()
                        // Clearing both stops onResume from showing this dialog again while the
                        // retry is pending.
                        errorDialog = null
                        dialogData = null
                        // A dialog shown again after a pause sits on the presenter's cancelled job, so the
                        // retry starts a new one.
                        presenter.retryExecuteAutoChargeApi()
                        // Returns the state to in progress, so a pause before the result leads
                        // onResume to retry again.
                        retryType = ApiRequestRetryTypeCode.AUTO_CHARGE_USE_INQUIRY.state
                    }
                })
            builder.setPositiveButton(getString(R.string.global_auid_logout),
                object : DialogInterface.OnClickListener {
                    override fun onClick(di: DialogInterface, i: Int) {
                        if (CoreSupport.isFastDoubleClick()) {
                            return
                        }
                        WalletLogger.sendGaCxaCategoryActionLog(
                            GaFbConstants.Category.REAL_TIME_CHARGE_CLICK.categoryName,
                            GaFbConstants.Action.REAL_TIME_CHARGE_LOGOUT.actionName, null)
                        di.dismiss()
                        // Only this logout call is wrapped; if it throws, the exception is logged
                        // and the user stays on this screen with the dialog closed.
                        try {
                            WalletLogger.setLogoutReason(LogoutReason.AUTO_CHARGE_ERROR_WITH_RECOVER.value)
                            AuIdLoginUtil.logoutByUserAction(this@RealTimeChargeAuthActivity)
                        } catch (e: Exception) {
                            LogUtil.e("error Exception$e")
                        }
                    }
                })
        } else {
            builder.setMessage(getString(R.string.auto_charge_recovery_error_message))
            WalletLogger.sendGaCxaDispLog(GaFbConstants.Screen.REAL_TIME_CHARGE_CERTIFICATION_ERROR_DIALOG.screenName)
            FirebaseAnalyticsHelper.logScreenEvent(GaFbConstants.Screen.REAL_TIME_CHARGE_CERTIFICATION_ERROR_DIALOG.screenName)
            builder.setPositiveButton(getString(R.string.global_auid_logout),
                object : DialogInterface.OnClickListener {
                    override fun onClick(di: DialogInterface, i: Int) {
                        if (CoreSupport.isFastDoubleClick()) {
                            return
                        }
                        WalletLogger.sendGaCxaCategoryActionLog(
                            GaFbConstants.Category.REAL_TIME_CHARGE_CLICK.categoryName,
                            GaFbConstants.Action.REAL_TIME_CHARGE_LOGOUT.actionName, null)
                        di.dismiss()
                        // This branch logs out with a different reason from the communication
                        // error's logout button.
                        WalletLogger.setLogoutReason(LogoutReason.AUTH_CHARGE_CANCEL_TAP.value)
                        AuIdLoginUtil.logoutByUserAction(this@RealTimeChargeAuthActivity)
                    }
                })
        }
        // The dialog is built even when it cannot be shown now. If lifecycle.shouldUpdate() is
        // false it stays unshown, and the next onResume finds errorDialog non-null and rebuilds it
        // from dialogData.
        errorDialog = builder.create()
        if (!lifecycle.shouldUpdate()) {
            return
        }
        errorDialog?.show()
    }

    override fun showAuthenticationPage() {
        // Marks the inquiry finished, so returning from the background does not query again while
        // the web page is open.
        retryType = ApiRequestRetryTypeCode.AUTO_CHARGE_USE_INQUIRY_FINISH.state
        LogUtil.d("start showAuthenticationPage method")
        findViewById<WebView>(R.id.autoChargeOnWebView).visible()
        val autoChargeUrl = getString(R.string.real_time_charge_auth_url)
        autoChargeWebViewClient.load(autoChargeUrl)
        WalletLogger.sendGaCxaDispLog(GaFbConstants.Screen.REAL_TIME_CHARGE_CERTIFICATION_REGISTRATION_LEAD.screenName)
        FirebaseAnalyticsHelper.logScreenEvent(GaFbConstants.Screen.REAL_TIME_CHARGE_CERTIFICATION_REGISTRATION_LEAD.screenName)
    }

    override fun moveToHome() {
        setProgressIndicator(false)
        retryType = ApiRequestRetryTypeCode.AUTO_CHARGE_USE_INQUIRY_FINISH.state
        findViewById<WebView>(R.id.autoChargeOnWebView).visible()
        // finish() removes this screen, so going back from the next screen does not return here.
        startActivity(WalletMainActivity.createIntent(this))
        finish()
    }

    override fun moveToPrivacyPolicy() {
        setProgressIndicator(false)
        retryType = ApiRequestRetryTypeCode.AUTO_CHARGE_USE_INQUIRY_FINISH.state
        findViewById<WebView>(R.id.autoChargeOnWebView).visible()
        startActivity(PrivacyPolicyManagerActivity.createIntent(this))
        finish()
    }

    private fun initToolBar() {
        val webViewTool = findViewById<View>(R.id.toolbar)
        if (webViewTool != null) {
            // The cast assumes the layout's toolbar view is a WalletToolBar.
            val toolbar = webViewTool as WalletToolBar
            toolbar.setDisplayLeftItemEnabled(false)
            toolbar.setDisplayRightItemEnabled(true)
            toolbar.setRightItemType(WalletToolBar.RightItemType.CLOSE_ICON)
            // The close icon is the only toolbar action; tapping it logs out with the web view
            // close reason.
            toolbar.setOnCloseIconClickListener(object : WalletToolBar.OnCloseIconClickListener {
                override fun onClick() {
                    if (CoreSupport.isFastDoubleClick()) {
                        return
                    }
                    WalletLogger.setLogoutReason(LogoutReason.AUTO_CHARGE_AUTH_WEB_VIEW_CLOSE.value)
                    AuIdLoginUtil.logoutByUserAction(this@RealTimeChargeAuthActivity)
                }
            })
        }
    }

    private fun onSetErrorLayout() {
        // A load error swaps the WebView for a tappable error layout. A tap hides that layout,
        // shows progress and reloads the current page.
        findViewById<WebView>(R.id.autoChargeOnWebView).gone()
        findViewById<FrameLayout>(R.id.internet_error_webview_layout).visible()
        val internetErrorLayout = findViewById<FrameLayout>(R.id.internet_error_webview_layout)
        internetErrorLayout.isClickable = true
        findViewById<FrameLayout>(R.id.internet_error_webview_layout).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                if (CoreSupport.isFastDoubleClick()) {
                    return
                }
                findViewById<FrameLayout>(R.id.internet_error_webview_layout).gone()
                setProgressIndicator(true)
                findViewById<WebView>(R.id.autoChargeOnWebView).reload()
            }
        })
    }

    /**
     * ダイアログを表示する。
     * 残っていた場合のみ
     */
    private fun showErrorDialog() {
        // Does nothing when dialogData is null; otherwise it rebuilds the dialog through the
        // public overload, which also sets retryType to finished.
        dialogData?.let { showErrorDialog(it.errorType) }
    }

    /**
     * ダイアログを閉じる
     */
    private fun dismissDialog() {
        // Dismisses without clearing the reference, which onResume relies on.
        if (errorDialog != null && errorDialog!!.isShowing) {
            errorDialog!!.dismiss()
        }
    }

    /**
     * WebViewの設定処理
     */
    private fun setWebViewClient() {
        autoChargeWebViewClient = WalletWebViewClient(findViewById(R.id.autoChargeOnWebView),
            object : WebViewClientContract {
                // Every reported load error hides progress and shows the retry layout, whatever
                // the error code.
                override fun onReceivedError(view: WebView?, errorCode: Int, description: String, url: String) {
                    setProgressIndicator(false)
                    onSetErrorLayout()
                }

                override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                    LogUtil.d("onPageStarted url=$url")
                    setProgressIndicator(true)
                }

                override fun onPageFinished(view: WebView?, url: String?) {
                    LogUtil.d("onPageFinished url :$url")
                    if (url != null) {
                        // This is a prefix match, so the completion URL followed by a query string
                        // or a deeper path also counts as completed.
                        if (url.startsWith(getString(R.string.certification_completed_url))) {
                            // The use info is set to true before executeAgreements is called, so
                            // it is recorded whatever the agreements step returns.
                            AutoChargeUseHelper.updateAutoChargeUseInfo(
                                WalletApplication.getInstance(), true)
                            WalletLogger.sendGaCxaDispLog(
                                GaFbConstants.Screen
                                    .REAL_TIME_CHARGE_COMPLETE_CERTIFICATION_REGISTRATION_LEAD.screenName
                            )
                            FirebaseAnalyticsHelper.logScreenEvent(
                                GaFbConstants.Screen
                                    .REAL_TIME_CHARGE_COMPLETE_CERTIFICATION_REGISTRATION_LEAD.screenName
                            )
                            presenter.executeAgreements()
                        }
                    }
                    // Progress is hidden after every finished page, whether or not it is the
                    // completion URL.
                    setProgressIndicator(false)
                }

                // Returns false for every URL.
                override fun onEvent(view: WebView?, url: String?): Boolean = false
            }
        )
    }

    /**
     * 自動チャージ認証を行う画面のエラーダイアログ表示用クラス
     */
    private data class DialogData(val errorType: Int) : Serializable

    /**
     * state values are the Ints stored in retryType; NONE is -1, so it cannot clash with the two
     * inquiry states.
     */
    enum class ApiRequestRetryTypeCode(val state: Int) {
        AUTO_CHARGE_USE_INQUIRY(0),
        AUTO_CHARGE_USE_INQUIRY_FINISH(1),
        NONE(-1)
    }

}
