/*
 * Handles the SMS verification step of the sign-up web flow. onEvent reads scheme URLs from the
 * page: send and resend ask the presenter for a code, next stores the entered code and starts
 * verification, back pops the stack, and error-message URLs go to the base error dialog. The phone
 * number and code are parsed from query parameters, and the presenter reads them back through
 * getTelNo and getOneTimeCd. isLastRequestCodeCheck records which request ran last, so hookRetry
 * can repeat it. Values sent back to the page are escaped before being embedded in JavaScript.
 */
package jp.bravovel.wallet.ui.signup.openuser

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.webkit.WebView

import androidx.navigation.Navigation

import jp.bravovel.wallet.R
import jp.bravovel.wallet.constants.GaFbConstants.Action
import jp.bravovel.wallet.constants.GaFbConstants.Category
import jp.bravovel.wallet.data.repository.Injection
import jp.bravovel.wallet.enums.SchemeType
import jp.bravovel.wallet.enums.SignUpAppShowErrorType
import jp.bravovel.wallet.enums.SignUpOpenUserType
import jp.bravovel.wallet.presentation.signup.openuser.SignUpOpenUserSmsContract
import jp.bravovel.wallet.presentation.signup.openuser.SignUpOpenUserSmsPresenter
import jp.bravovel.wallet.util.LogUtil
import jp.bravovel.wallet.util.WalletLogger

class SignUpOpenUserSmsFragment : SignUpOpenUserFragmentBase(SignUpOpenUserType.SMS), SignUpOpenUserSmsContract.View {

    //region properties
    override lateinit var presenter: SignUpOpenUserSmsContract.Presenter

    private var webNextUrl: String = ""
    /**
     * Null when the send URL carries no telNo parameter. A resend reuses whatever the last send
     * stored, since the retry scheme does not parse the URL.
     */
    private var telNo: String? = ""
    /**
     * Null when the next URL has no oneTimeCd parameter.
     */
    private var oneTimeCd: String? = ""
    /**
     * True after a next tap (code check) and false after a send or resend. hookRetry uses it to
     * replay the same kind of request.
     */
    private var isLastRequestCodeCheck: Boolean = false
    //endregion properties

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // the presenter registers itself on this view
        SignUpOpenUserSmsPresenter(
            Injection.provideCheckSMSOneTimeCodeInfoRepository(),
            Injection.provideGetSMSOneTimeCodeInfoRepository(),
            provideOpenUserEditRepository(),
            this
        )
    }

    override fun onPause() {
        super.onPause()
        // Stops presenter work whenever the fragment leaves the foreground.
        presenter.stop()
    }

    override fun onDestroy() {
        // Presenter cleanup runs before the fragment's own teardown.
        presenter.onDestroy()
        super.onDestroy()
    }

    override fun onEvent(view: WebView?, url: String?): Boolean {
        var isEvent = false
        if(url==null){
            return isEvent
        }
        when {
            url.startsWith(SchemeType.WEB_SEND.schemeUrl) -> {
                // [SMS認証] 送信ボタン
                webNextUrl = url
                val uri = Uri.parse(url)
                telNo = uri.getQueryParameter("telNo")
                LogUtil.d("telNo=$telNo")
                isLastRequestCodeCheck = false
                presenter.onSMSCodeLoad()
                isEvent = true
                WalletLogger.sendGaCxaCategoryActionLog(Category.AUPAY_REGISTER_SMS_CLICK.categoryName,Action.AUPAY_REGISTER_SMS_SEND.actionName,null)
            }
            url.startsWith(SchemeType.WEB_NEXT.schemeUrl) -> {
                // [SMS認証] 次へボタン
                webNextUrl = url
                val uri = Uri.parse(url)
                oneTimeCd = uri.getQueryParameter("oneTimeCd")
                LogUtil.d("oneTimeCd=$oneTimeCd")
                isLastRequestCodeCheck = true
                presenter.start()
                isEvent = true
                WalletLogger.sendGaCxaCategoryActionLog(Category.AUPAY_REGISTER_SMS_CLICK.categoryName,Action.AUPAY_REGISTER_SMS_NEXT.actionName,null)
            }
            url.startsWith(SchemeType.WEB_BACK.schemeUrl) -> {
                // [SMS認証] 戻るボタン
                hookWebBack()
                // Without a view, the back tap is still logged but is reported as unhandled.
                val navigationView = getView() ?: return false
                Navigation.findNavController(navigationView).popBackStack()
                isEvent = true
            }
            url.startsWith(SchemeType.WEB_RETRY.schemeUrl) -> {
                // [SMS認証] 再送信
                WalletLogger.sendGaCxaCategoryActionLog(Category.AUPAY_REGISTER_SMS_CLICK.categoryName,Action.AUPAY_REGISTER_SMS_RESEND.actionName,null)
                isLastRequestCodeCheck = false
                presenter.onSMSCodeLoad()
                isEvent = true
            }
            // Error-message URLs are always consumed, and the parsed URI goes to the base class's
            // hookErrorDialog.
            url.startsWith(SchemeType.WEB_ERROR_MESSAGE.schemeUrl) -> {
                isEvent = true
                val uri = Uri.parse(url)
                hookErrorDialog(uri)
            }
            else -> isEvent = false
        }
        return isEvent
    }

    override fun hookWebBack(){
        WalletLogger.sendGaCxaCategoryActionLog(Category.AUPAY_REGISTER_SMS_CLICK.categoryName,Action.AUPAY_REGISTER_SMS_BACK.actionName,null)
    }

    override fun requestErrorDialog(resultCd: String) {
        // One specific result code opens the SMS error dialog. Any other code is escaped and
        // passed to the page's showError, with the raw resultCd also handed to loadJavaScript as a
        // second argument.
        LogUtil.d("requestErrorDialog($resultCd)")
        // [SMS認証] SMS認証コード入力エラー
        when (resultCd) {
            "CCA99999" -> showErrorDialog(SignUpAppShowErrorType.SMS)
            else -> loadJavaScript("javascript:showError('${toJsStringLiteralContent(resultCd)}');", resultCd)
        }
    }

    override fun showWebSmsAuth() {
        // The phone number is escaped because it is placed inside a single-quoted JavaScript
        // string.
        loadJavaScript("javascript:showSmsAuth('${toJsStringLiteralContent(telNo)}');")
    }

    private fun toJsStringLiteralContent(value: String?): String {
        val builder = StringBuilder()
        value.toString().forEach { c ->
            if (c.toInt() < 128 && c.isLetterOrDigit()) {
                builder.append(c)
            } else {
                builder.append(String.format("\\u%04x", c.toInt()))
            }
        }
        return builder.toString()
    }

    override fun showTelNoExistAskDialog() {
        showErrorDialog(SignUpAppShowErrorType.SMS_TEL_EXIST_NEXT)
    }

    /**
     * Repeats the last request: the code check if next was tapped last, otherwise the code send.
     */
    override fun hookRetry() {
        if (isLastRequestCodeCheck) {
            presenter.start()
        } else {
            presenter.onSMSCodeLoad()
        }
    }

    override fun getTelNo(): String? {
        return telNo
    }

    override fun getOneTimeCd(): String? {
        return oneTimeCd
    }

    override fun updateProgressVisibility(isVisible: Boolean) {
        setProgressIndicator(isVisible)
    }

    override fun showWebNext() {
        view?.let {
            val bundle = Bundle().apply { putString("scheme", webNextUrl) }
            Navigation.findNavController(it).navigate(R.id.action_next, bundle)
        }
    }


}
