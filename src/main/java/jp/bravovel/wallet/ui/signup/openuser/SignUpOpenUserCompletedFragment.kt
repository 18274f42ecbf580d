/*
 * Handles the completion page's scheme URLs. A WEB_NEXT URL logs an analytics click event,
 * finishes the activity as a success and returns true. Any other URL returns false and is left
 * unhandled.
 */
package jp.bravovel.wallet.ui.signup.openuser

import android.webkit.WebView

import jp.bravovel.wallet.constants.GaFbConstants
import jp.bravovel.wallet.enums.SchemeType
import jp.bravovel.wallet.enums.SignUpOpenUserType
import jp.bravovel.wallet.util.WalletLogger

/**
 * BRAVOVEL オープン完了＆aupay利用可否画面
 */
class SignUpOpenUserCompletedFragment : SignUpOpenUserFragmentBase(SignUpOpenUserType.COMPLETED) {

    /**
     * WebViewからのScheme URLを処理する.
     *
     * @param view Web view.
     * @param url URL.
     */
    override fun onEvent(view: WebView?, url: String?) =
            when {
                url?.startsWith(SchemeType.WEB_NEXT.schemeUrl) == true -> {
                    WalletLogger.sendGaCxaCategoryActionLog(GaFbConstants.Category.AUPAY_REGISTER_COMPLETED_CLICK.categoryName,
                            GaFbConstants.Action.AUPAY_REGISTER_COMPLETED_USE_AUPAY.actionName, null)
                    // The analytics event is sent before the activity is finished, so the click is
                    // logged even though this screen closes.
                    finishSuccessActivity()
                    true
                }

                else -> false
            }
}
