/*
 * Handles the agreement step of the sign-up flow, where a web page reports user actions through
 * custom-scheme URLs that onEvent inspects. A "next" URL has two outcomes, chosen by the prepaid
 * card status: the fragment navigates onward and passes the URL along, or it asks the presenter to
 * start QR use. An error-message URL opens an error dialog whose result closes the activity. Once
 * the page has finished loading, the presenter is told to load. It then calls back into this view
 * to toggle the progress indicator, put initial values into the page or report error codes.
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
import jp.bravovel.wallet.enums.PrepaidCardStatus
import jp.bravovel.wallet.enums.SchemeType
import jp.bravovel.wallet.enums.SignUpActionResultCode
import jp.bravovel.wallet.enums.SignUpAppShowErrorType
import jp.bravovel.wallet.enums.SignUpOpenUserType
import jp.bravovel.wallet.presentation.signup.openuser.SignUpOpenUserAgreementContract
import jp.bravovel.wallet.presentation.signup.openuser.SignUpOpenUserAgreementPresenter
import jp.bravovel.wallet.util.LogUtil
import jp.bravovel.wallet.util.WalletLogger

/**
 * au PAY会員登録の同意画面
 */
class SignUpOpenUserAgreementFragment :
        SignUpOpenUserFragmentBase(SignUpOpenUserType.AGREEMENT),
        SignUpOpenUserAgreementContract.View {

    override lateinit var presenter: SignUpOpenUserAgreementContract.Presenter

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // The presenter receives this fragment as its view. This method does not keep the created
        // instance.
        context?.let {
            SignUpOpenUserAgreementPresenter(
                    Injection.provideUserStatusInfoRepository(),
                    Injection.provideQrUseStartInfoRepository(),
                    Injection.provideUpdateAgreementStateRepository(),
                    provideOpenUserEditRepository(),
                    this
            )
        }
    }

    override fun onEvent(view: WebView?, url: String?): Boolean {
        if (url != null) {
            // With no view there is nothing to navigate from, so the URL is reported as unhandled.
            val fragmentView = getView() ?: return false
            if (url.startsWith(SchemeType.WEB_NEXT.schemeUrl)) {
                // GA「次へ」通知
                WalletLogger.sendGaCxaCategoryActionLog(
                        GaFbConstants.Category.AUPAY_REGISTER_AGREEMENT_CLICK.categoryName,
                        GaFbConstants.Action.AUPAY_REGISTER_AGREEMENT_NEXT.actionName,
                        null)
                // Only a user holding no prepaid card moves to the next screen, with the URL under
                // the "scheme" key. Every other status starts QR use through the presenter
                // instead.
                if (getPrepaidStatus() == PrepaidCardStatus.NO_HOLD) {
                    val bundle = Bundle()
                    bundle.putString("scheme", url)
                    Navigation.findNavController(fragmentView)
                            .navigate(R.id.action_next, bundle)
                } else {
                    presenter.onQrUseStart()
                }
            } else if (url.startsWith(SchemeType.WEB_ERROR_MESSAGE.schemeUrl)) {
                val uri = Uri.parse(url)
                hookErrorDialog(uri, SignUpActionResultCode.CLOSE_ACTIVITY)
            } else {
                return false
            }
            // The result is true only when the URL matched one of the schemes above. Unmatched and
            // null URLs give false.
            return true
        }

        return false
    }

    override fun requestErrorDialog(resultCd: String) {
        LogUtil.d("requestErrorDialog($resultCd)")
        // Only "99999" gets a native dialog. Any other code goes to the page's showError as a
        // JSON-quoted string, so quotes in the code cannot break the script. For example, E01
        // becomes javascript:showError("E01");.
        when (resultCd) {
            "99999" -> {
                showErrorDialog(SignUpAppShowErrorType.AGREEMENT)
            }
            else -> {
                loadJavaScript("javascript:showError(${JSONObject.quote(resultCd)});", resultCd)
            }
        }
    }

    override fun hookRetry() {
        presenter.start()
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)

        // The presenter is only asked to load after the page has finished, so its callbacks that
        // run JavaScript act on a loaded page.
        presenter.onLoad()
    }

    override fun updateProgressVisibility(isVisible: Boolean) {
        setProgressIndicator(isVisible)
    }

    override fun setAgreement() {
        LogUtil.d("setAgreement()")
        loadJavaScript("javascript:setInitValueAgreement();")
    }
}
