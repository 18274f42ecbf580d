/*
 * Drives the confirmation step of the sign-up flow by reacting to custom-scheme URLs from a web
 * page. A "next" URL is stored and the presenter started; when the presenter later calls
 * showWebNext, the stored URL is forwarded to the next screen. When the page finishes loading, the
 * presenter is asked to load JSON and then to check completion, and javascriptJsonLoad and
 * showCompleted push the results into the page. A completed-scheme URL finishes the activity with
 * success. Once the presenter reports completion, back presses are refused.
 */
package jp.bravovel.wallet.ui.signup.openuser

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.webkit.WebView
import org.json.JSONObject

import androidx.navigation.Navigation

import jp.bravovel.wallet.R
import jp.bravovel.wallet.constants.GaFbConstants
import jp.bravovel.wallet.data.repository.Injection
import jp.bravovel.wallet.enums.SchemeType
import jp.bravovel.wallet.enums.SignUpAppShowErrorType
import jp.bravovel.wallet.enums.SignUpOpenUserType
import jp.bravovel.wallet.presentation.signup.openuser.SignUpOpenUserConfirmationContract
import jp.bravovel.wallet.presentation.signup.openuser.SignUpOpenUserConfirmationPresenter
import jp.bravovel.wallet.util.LogUtil
import jp.bravovel.wallet.util.WalletLogger

/**
 * au PAYの会員登録をする画面
 */
class SignUpOpenUserConfirmationFragment :
        SignUpOpenUserFragmentBase(SignUpOpenUserType.CONFIRMATION),
        SignUpOpenUserConfirmationContract.View {

    override lateinit var presenter: SignUpOpenUserConfirmationContract.Presenter

    /**
     * Holds the last URI passed to hookParseScheme and is exposed through getSchemeUri. It is null
     * until a scheme has been parsed.
     */
    private var schemeUri: Uri? = null

    /**
     * Carries the "next" URL from onEvent to showWebNext, which run at different times.
     */
    private var webNextUrl = ""

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        context?.let {
            SignUpOpenUserConfirmationPresenter(
                    Injection.provideUserStatusEditInfoRepository(),
                    Injection.provideQrUseStartInfoRepository(),
                    Injection.provideUpdateAgreementStateRepository(),
                    provideOpenUserEditRepository(),
                    this
            )
        }
    }

    override fun onEvent(view: WebView?, url: String?): Boolean {
        if (url != null) {
            if (url.startsWith(SchemeType.WEB_NEXT.schemeUrl)) {
                // GA「次へ」通知
                WalletLogger.sendGaCxaCategoryActionLog(
                        GaFbConstants.Category.AUPAY_REGISTER_CONFIRM_CLICK.categoryName,
                        GaFbConstants.Action.AUPAY_REGISTER_CONFIRM_NEXT.actionName,
                        null)
                // The URL is stored before start, so showWebNext can forward the same URL when the
                // presenter calls it.
                webNextUrl = url
                presenter.start()
            } else if (url.startsWith(SchemeType.WEB_BACK.schemeUrl)) {
                // The back event is logged before the view check, so it is sent even when the
                // method then returns false.
                hookWebBack()
                val fragmentView = getView() ?: return false
                Navigation.findNavController(fragmentView)
                        .popBackStack()
            } else if (url.startsWith(SchemeType.WEB_ERROR_MESSAGE.schemeUrl)) {
                val uri = Uri.parse(url)
                hookErrorDialog(uri)
            } else if (url.startsWith(SchemeType.SIGN_UP_OPEN_USER_COMPLETED.schemeUrl)) {
                // GA「au PAYを使う」通知
                WalletLogger.sendGaCxaCategoryActionLog(
                        GaFbConstants.Category.AUPAY_REGISTER_CONFIRM_CLICK.categoryName,
                        GaFbConstants.Action.AUPAY_REGISTER_CONFIRM_USE_AUPAY.actionName,
                        null)
                finishSuccessActivity()
            } else {
                return false
            }
            // True means one of the schemes above was handled. Unmatched and null URLs return
            // false.
            return true
        }

        return false
    }

    override fun hookWebBack() {
        // GAイベント送信
        WalletLogger.sendGaCxaCategoryActionLog(
                GaFbConstants.Category.AUPAY_REGISTER_CONFIRM_CLICK.categoryName,
                GaFbConstants.Action.AUPAY_REGISTER_CONFIRM_BACK.actionName,
                null)
    }

    override fun qrUseStartErrorDialog(resultCode: String) {
        showErrorDialog(SignUpAppShowErrorType.QR_USE_START, resultCode)
    }

    override fun requestErrorDialog(resultCd: String) {
        LogUtil.d("requestErrorDialog($resultCd)")
        // Only "CCA99999" gets a native dialog. Other codes reach the page's showError as a
        // JSON-quoted literal, for example "E01" as showError("E01").
        when (resultCd) {
            "CCA99999" -> {
                showErrorDialog(SignUpAppShowErrorType.USER_STATUS_EDIT)
            }
            else -> {
                loadJavaScript("javascript:showError(${JSONObject.quote(resultCd)});", resultCd)
            }
        }
    }

    override fun hookRetry() {
        // A retry re-runs the same presenter start that a "next" URL triggers.
        presenter.start()
    }

    override fun hookParseScheme(uri: Uri) {
        super.hookParseScheme(uri)
        // The base class parses first, then the URI is kept so getSchemeUri can return it.
        schemeUri = uri
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)

        // JSON loading is requested before the completion check.
        presenter.onLoadJson()
        presenter.onCompleted()
    }

    override fun javascriptJsonLoad(json: String?) {
        LogUtil.d("javascriptJsonLoad($json)")
        // JSの文字列リテラルに埋め込むためエスケープする
        val escapedJson = json?.replace("\\", "\\\\")?.replace("'", "\\'")
        loadJavaScript("javascript:setInitValueConfirmation('$escapedJson');")
    }

    override fun showWebBack() {
        // The navigation is skipped when the fragment has no view.
        view?.let {
            val bundle = Bundle()
            Navigation.findNavController(it)
                    .navigate(R.id.registrationFragment, bundle)
        }
    }

    override fun updateProgressVisibility(isVisible: Boolean) {
        setProgressIndicator(isVisible)
    }

    override fun showWebNext() {
        view?.let {
            val bundle = Bundle()
            // Passes on the URL stored when the "next" scheme arrived.
            bundle.putString("scheme", webNextUrl)
            Navigation.findNavController(it)
                    .navigate(R.id.action_next, bundle)
        }
    }

    override fun getSchemeUri(): Uri? {
        return schemeUri
    }

    override fun showCompleted() {
        LogUtil.d("showCompleted()")
        loadJavaScript("javascript:showCompleted();")
    }

    override fun canBackKeyPressed(): Boolean {
        // After completion the back key is always refused; before it, the base class decides.
        if (presenter.hasCompleted()) return false

        return super.canBackKeyPressed()
    }
}
