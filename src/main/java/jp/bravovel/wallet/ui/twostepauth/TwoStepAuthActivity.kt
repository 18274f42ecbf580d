/*
 * Runs a two-step authentication flow inside a WebView and acts as the View for
 * TwoStepAuthContract. onCreate builds a TwoStepAuthPresenter from three Injection repositories
 * and wraps the WebView in a WalletWebViewClient. The presenter decides which pages load. Custom
 * scheme URLs and page-finished events from the WebView are turned back into presenter calls. The
 * shouldRestart flag is shared by the mail-setting path, page completion and the toolbar close
 * icon, and it decides whether closing restarts the flow or logs the user out. Failures become
 * non-cancelable dialogs, and reaching the closing page records verification and moves on to
 * RealTimeChargeAuthActivity.
 */
package jp.bravovel.wallet.ui.twostepauth

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.Window
import android.webkit.WebView
import android.widget.RelativeLayout

import androidx.appcompat.app.AppCompatActivity

import jp.bravovel.wallet.R
import jp.bravovel.wallet.constants.GaFbConstants
import jp.bravovel.wallet.core.extension.gone
import jp.bravovel.wallet.core.extension.isVisible
import jp.bravovel.wallet.core.extension.visible
import jp.bravovel.wallet.core.util.TwoStepAuthHelper
import jp.bravovel.wallet.data.repository.Injection
import jp.bravovel.wallet.data.source.remote.api.enum_.COCOAResultCode
import jp.bravovel.wallet.enums.LogoutReason
import jp.bravovel.wallet.enums.SchemeType
import jp.bravovel.wallet.presentation.twostepauth.TwoStepAuthContract
import jp.bravovel.wallet.presentation.twostepauth.TwoStepAuthPresenter
import jp.bravovel.wallet.ui.autocharge.RealTimeChargeAuthActivity
import jp.bravovel.wallet.util.AuIdLoginUtil
import jp.bravovel.wallet.util.WalletLogger
import jp.bravovel.wallet.util.WalletToolBarPresetComposable
import jp.bravovel.wallet.util.trans.WebViewBrowserTransHelper
import jp.bravovel.wallet.view.WalletToolBar
import jp.bravovel.wallet.view.webview.WalletWebViewClient
import jp.bravovel.wallet.view.webview.WebViewClientContract

class TwoStepAuthActivity : AppCompatActivity(), TwoStepAuthContract.View {

    /**
     * Assigned in onCreate; because it is lateinit, any access before onCreate throws.
     */
    override lateinit var presenter: TwoStepAuthContract.Presenter

    /**
     * Becomes true when the mail-setting page is opened and false whenever the presenter is
     * restarted from a page or the close icon; while true, the close icon restarts the flow
     * instead of logging out.
     */
    private var shouldRestart = false
    /**
     * Kept so isShownErrorMessage can report whether this dialog is on screen, which keeps
     * showErrorMessage from stacking a second one.
     */
    private var errorMessageDialog: Dialog? = null
    /**
     * Kept for isShownMailAddressRegistrationMessage, so a second mail-address dialog is not
     * opened over a visible one.
     */
    private var mailAddressRegistrationDialog: Dialog? = null
    /**
     * Makes onResume start the presenter only on the first resume of this instance; onPause stops
     * it, but later resumes do not start it again.
     */
    private var firstLoad = false

    private lateinit var twoStepAuthWebViewClient: WalletWebViewClient;

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_two_step_auth)
        // 2ステップ認証画面のポップアップ表示時のアニメーションをなくす
        overridePendingTransition(0, 0)
        // The activity passes itself as the view, so the presenter calls back into the load, move
        // and show methods below.
        presenter = TwoStepAuthPresenter(
                Injection.provideTwoStepAuthSetInfoRepository(),
                Injection.provideTwoStepAuthApplyInfoRepository(),
                Injection.provideTwoStepSendMailReserveInfoRepository(),
                this)

        // Must run before onResume, because presenter callbacks such as loadTwoStepAuthEnableUrl
        // dereference twoStepAuthWebViewClient and would throw if it were unset.
        setWebViewClient()
        initToolBar()
    }

    override fun onResume() {
        super.onResume()
        if (!firstLoad) {
            presenter.start()
            firstLoad = true
        }
    }

    override fun onPause() {
        super.onPause()
        presenter.stop()
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.onFinish()
    }

    override fun setProgressIndicator(active: Boolean) {
        // The safe call means nothing happens if the layout has no progress view.
        findViewById<RelativeLayout>(R.id.progress_layout)?.let {
            if (active) {
                it.visible()
            } else {
                it.gone()
            }
        }
    }


    override fun loadTwoStepAuthEnableUrl() {
        twoStepAuthWebViewClient.load(getString(R.string.two_step_auth_enable))
    }

    override fun loadTwoStepAuthSettingUrl() {
        twoStepAuthWebViewClient.load(getString(R.string.two_step_auth_setting))
        // The screen-display log is sent only for the settings page, not for the enable page.
        WalletLogger.sendGaCxaDispLog(GaFbConstants.Screen.TWO_STEP_AUTH_EMAIL.screenName)
    }

    override fun loadJavaScript(javascript: String) {
        twoStepAuthWebViewClient.loadJavaScript(javascript)
    }

    override fun updateTwoStepAuthVerifiedInfo(isTwoStepAuthVerified: Boolean) {
        TwoStepAuthHelper.updateTwoStepAuthVerifiedInfo(application, isTwoStepAuthVerified)
    }

    override fun moveToNext() {
        // Finishing after starting the next screen keeps Back from returning to this flow.
        startActivity(RealTimeChargeAuthActivity.createIntent(this))
        finish()
    }

    override fun moveToRedirectUrl(redirectUrl: String?) {
        // A null redirect is ignored and the current page stays.
        redirectUrl?.let {
            twoStepAuthWebViewClient.load(redirectUrl)
        }
    }

    override fun closeTwoStepAuth() {
        finish()
    }

    override fun showErrorMessage(errorMessage: String?) {
        // If the error dialog is already showing, the new message is dropped rather than stacked.
        if (isShownErrorMessage()) {
            return
        }
        // エラーメッセージの表示
        showErrorDialog(errorMessage, DialogInterface.OnClickListener { di, _ ->
            di?.dismiss()
            // The logout reason is recorded before logging out, so the logout is attributed to the
            // two-step error.
            WalletLogger.setLogoutReason(LogoutReason.TWO_STEP_AUTH_ERROR.value)
            AuIdLoginUtil.logoutByUserAction(this)
        })
    }

    override fun showMailAddressRegistrationMessage(errorMessage: String?) {
        if (isShownMailAddressRegistrationMessage()) {
            return
        }
        // メールアドレス登録設定メッセージを表示
        showMailAddressRegistrationDialog(errorMessage, DialogInterface.OnClickListener { di, _ ->
            di?.dismiss()
            // The mail-address dialog leads to the mail-setting page opened through
            // WebViewBrowserTransHelper rather than in this WebView.
            WebViewBrowserTransHelper.moveWebView(this, R.string.two_step_auth_mail_setting)
        })
    }

    override fun showTwoStepAuthApplyErrorMessage(
            cocoaResultCode: COCOAResultCode,
            mailAddress: String?) {
        // Each result code has its own outcome. The retry-limit code lets the user keep entering a
        // code. A duplicate address offers a mail change. Every other code ends in the logout
        // dialog.
        when (cocoaResultCode) {
            COCOAResultCode.INVALID_RETRY_ONETIME_CODE -> {
                // 再送回数を超えているのに送信しようとする場合
                val errorMessage = getString(R.string.two_step_auth_onetime_code_error_message,
                        getString(R.string.two_step_auth_invalid_retry_onetime_code_error_message),
                        cocoaResultCode.code)
                // This calls showErrorDialog directly, without the isShownErrorMessage check, and
                // its button re-enables code entry in the page via JavaScript instead of logging
                // out.
                showErrorDialog(errorMessage, DialogInterface.OnClickListener { di, _ ->
                    di?.dismiss()
                    loadJavaScript("javascript:enableOneTimeCode();")
                })
            }
            COCOAResultCode.DUPLICATE_MAIL_ADDRESS -> {
                // メールアドレス重複エラーの場合。
                val errorMessage = getString(R.string.two_step_auth_mail_address_registration_message,
                        if (!mailAddress.isNullOrEmpty()) "「$mailAddress」" else "")
                showMailAddressRegistrationMessage(errorMessage)
            }
            else -> {
                // Only the invalid and expired one-time-code results get a formatted message with
                // the code appended; any other code yields null, which showErrorDialog replaces
                // with two_step_auth_error_message.
                val errorMessage = when (cocoaResultCode) {
                    COCOAResultCode.INVALID_ONETIME_CODE ->
                        // ワンタイムコードが不正な場合
                        getString(R.string.two_step_auth_onetime_code_error_message,
                                getString(R.string.two_step_auth_invalid_onetime_code_error_message),
                                cocoaResultCode.code)
                    COCOAResultCode.EXPIRED_ONETIME_CODE ->
                        // ワンタイムコードの有効期限切れの場合
                        getString(R.string.two_step_auth_onetime_code_error_message,
                                getString(R.string.two_step_auth_expired_onetime_code_error_message),
                                cocoaResultCode.code)
                    else -> null
                }
                // Closing these dialogs logs the user out through the showErrorMessage listener.
                showErrorMessage(errorMessage)
            }
        }
    }

    override fun isShownErrorMessage(): Boolean {
        // A dialog that was never created counts as not shown.
        return errorMessageDialog?.isShowing ?: false
    }

    override fun isShownMailAddressRegistrationMessage(): Boolean {
        return mailAddressRegistrationDialog?.isShowing ?: false
    }

    private fun initToolBar() {
        val toolBar = findViewById<View>(jp.bravovel.wallet.R.id.toolbar)
        if (toolBar != null) {
            // The toolbar view must be a WalletToolBar, or the cast throws; if the layout has no
            // toolbar, no close handler is set.
            WalletToolBarPresetComposable.setActionBarClose(
                    toolBar as WalletToolBar,
                    object : WalletToolBar.OnCloseIconClickListener {
                        override fun onClick() {
                            // After the mail-setting page was opened, the first close returns to
                            // the start of the flow; otherwise closing abandons authentication and
                            // logs out.
                            if (shouldRestart) {
                                presenter.start()
                                shouldRestart = false
                            } else {
                                WalletLogger.setLogoutReason(LogoutReason.TWO_STEP_AUTH_NOT_CERTIFICATED.value)
                                AuIdLoginUtil.logoutByUserAction(this@TwoStepAuthActivity)
                            }
                        }
                    }
            )
        }
    }

    private fun setWebViewClient(){
        // onEvent returning true tells WalletWebViewClient the URL was handled here; false lets
        // the WebView treat it as ordinary navigation.
        twoStepAuthWebViewClient = WalletWebViewClient(findViewById<WebView>(R.id.twoStepAuthWebView), object :WebViewClientContract {
            override fun onEvent(view: WebView?, url: String?): Boolean {
                when (url) {
                    // The next and setting schemes are matched exactly, with no query string.
                    SchemeType.TWO_STEP_AUTH_NEXT.schemeUrl -> {
                        WalletLogger.sendGaCxaCategoryActionLog(
                                GaFbConstants.Category.TWO_STEP_AUTH_ACTIVATE_CLICK.categoryName,
                                GaFbConstants.Action.TWO_STEP_AUTH_OK.actionName)
                        presenter.requestTwoStepAuthApply()
                        return true
                    }
                    SchemeType.TWO_STEP_AUTH_SETTING.schemeUrl -> {
                        loadMailSetting()
                        return true
                    }
                    else -> {
                        // The confirm scheme is matched by prefix because the codes ride on its
                        // query; a URL with code1=12&code2=34 passes "12" and "34", and a missing
                        // parameter passes null.
                        if (url?.startsWith(SchemeType.TWO_STEP_AUTH_CONFIRM.schemeUrl) == true) {
                            WalletLogger.sendGaCxaCategoryActionLog(
                                    GaFbConstants.Category.TWO_STEP_AUTH_CLICK.categoryName,
                                    GaFbConstants.Action.TWO_STEP_AUTH_SEND.actionName)
                            // 送信ボタン押下時
                            val uri = Uri.parse(url)
                            presenter.requestTwoStepAuthApply(
                                    uri.getQueryParameter("code1"),
                                    uri.getQueryParameter("code2"))
                            return true
                        }
                        // Any other URL is left to the WebView.
                        return false
                    }
                }
            }

            override fun onReceivedError(view: WebView?, errorCode: Int, description: String, failingUrl: String) {
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                // The spinner is hidden after every finished page, so a load started by the
                // presenter clears it here.
                if (findViewById<RelativeLayout>(R.id.progress_layout).isVisible) {
                    setProgressIndicator(false)
                }
                // Pages are recognised by comparing the full finished URL with string resources,
                // so redirects or added query strings will not match.
                when (url) {
                    getString(R.string.two_step_auth_enable) -> {
                        // 2ステップ認証有効化開始
                        WalletLogger.sendGaCxaDispLog(GaFbConstants.Screen.TWO_STEP_AUTH_ACTIVATE.screenName)
                        // The enable page must finish loading before the presenter sends its
                        // enable info.
                        presenter.setTwoStepAuthEnableInfo()
                    }
                    getString(R.string.two_step_auth_mail_setting_complete),
                    getString(R.string.two_step_auth_mail_setting_cancel) -> {
                        // 2ステップ認証登録画面 「完了」ボタン押下時または「キャンセル」ボタン押下時にリスタート。
                        presenter.start()
                        // Returning from mail setting by complete or cancel restarts the flow, so
                        // the close icon goes back to logging out.
                        shouldRestart = false
                    }
                    "https://app.example/contents/sp/app/two_step_close.html" -> {
                        // 2段階認証処理完了
                        updateTwoStepAuthVerifiedInfo(true)
                        // Verification is stored before the next screen starts, and moveToNext
                        // finishes this activity.
                        moveToNext()
                    }
                }
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            }

        })
    }

    /**
     * メールアドレス変更画面へ遷移する。
     */
    private fun loadMailSetting() {
        // Loaded in this WebView, so its complete and cancel pages are seen by onPageFinished.
        twoStepAuthWebViewClient.load(getString(R.string.two_step_auth_mail_setting))
        WalletLogger.sendGaCxaCategoryActionLog(
                GaFbConstants.Category.TWO_STEP_AUTH_EMAIL_CLICK.categoryName,
                GaFbConstants.Action.TWO_STEP_AUTH_EMAIL_SETTING.actionName)
        // Set after loading, so a close tap while on the mail-setting page restarts the flow
        // instead of logging out.
        shouldRestart = true
    }

    /**
     * エラーメッセージを表示する。
     */
    private fun showErrorDialog(
            errorMessage: String?,
            onClickCloseListener: DialogInterface.OnClickListener) {
        // The spinner is hidden first so it is not left showing behind the dialog.
        if (findViewById<RelativeLayout>(R.id.progress_layout).isVisible) {
            setProgressIndicator(false)
        }
        // With setCancelable(false) and setCanceledOnTouchOutside(false), only the positive button
        // can close the dialog, so its listener always runs.
        errorMessageDialog = AlertDialog.Builder(this)
                .setMessage(errorMessage ?: getString(R.string.two_step_auth_error_message))
                .setPositiveButton(R.string.dialog_close, onClickCloseListener)
                .setCancelable(false)
                .create().apply {
                    // タイトルを非表示にする
                    requestWindowFeature(Window.FEATURE_NO_TITLE)
                    setCanceledOnTouchOutside(false)
                    show()
                }
    }

    /**
     * メールアドレス変更ダイアログを表示する。
     */
    private fun showMailAddressRegistrationDialog(
            errorMessage: String?,
            onClickCloseListener: DialogInterface.OnClickListener) {
        if (findViewById<RelativeLayout>(R.id.progress_layout).isVisible) {
            setProgressIndicator(false)
        }
        // Unlike the error dialog, this one keeps a title and uses a change-mail button label.
        mailAddressRegistrationDialog = AlertDialog.Builder(this)
                .setTitle(getString(R.string.change_mail_address_title))
                .setMessage(errorMessage ?: getString(R.string.two_step_auth_mail_address_registration_message))
                .setPositiveButton(R.string.change_mail_address, onClickCloseListener)
                .setCancelable(false)
                .create()
                .apply {
                    setCanceledOnTouchOutside(false)
                    show()
                }
    }

    companion object {
        fun createIntent(context: Context): Intent {
            return Intent(context, TwoStepAuthActivity::class.java).apply {
                // CLEAR_TOP removes activities above an existing instance in the task, and
                // NEW_TASK allows a non-activity context to start it.
                flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
            }
        }
    }
}
