/*
 * Handles the SMS-sent page's WEB_NEXT scheme URL by logging a click event and navigating along
 * action_next, with the whole URL passed as the scheme argument. Other URLs return false and stay
 * unhandled.
 */
package jp.bravovel.wallet.ui.signup.openuser

import android.os.Bundle
import android.webkit.WebView

import androidx.navigation.Navigation

import jp.bravovel.wallet.R
import jp.bravovel.wallet.constants.GaFbConstants
import jp.bravovel.wallet.enums.SchemeType
import jp.bravovel.wallet.enums.SignUpOpenUserType
import jp.bravovel.wallet.util.WalletLogger

/**
 * BRAVOVEL オープン SMS送信完了画面
 */
class SignUpOpenUserSmsEndFragment : SignUpOpenUserFragmentBase(SignUpOpenUserType.SMS_END) {

    /**
     * WebViewからのScheme URLを処理する.
     *
     * @param view Web view.
     * @param url URL.
     */
    override fun onEvent(view: WebView?, url: String?) =
            when {
                url?.startsWith(SchemeType.WEB_NEXT.schemeUrl) == true -> {
                    // When the fragment has no view, nothing is logged or navigated and the event
                    // reports false.
                    getView()?.let {
                        WalletLogger.sendGaCxaCategoryActionLog(GaFbConstants.Category.AUPAY_REGISTER_SMS_END_CLICK.categoryName,
                                GaFbConstants.Action.AUPAY_REGISTER_SMS_END_NEXT.actionName, null)
                        // The destination receives the unchanged scheme URL under the "scheme"
                        // key, the same key the other steps use for their next screen.
                        Navigation.findNavController(it)
                                .navigate(R.id.action_next, Bundle().apply { putString("scheme", url) })
                        true
                    } ?: false
                }

                else -> false
            }
}
