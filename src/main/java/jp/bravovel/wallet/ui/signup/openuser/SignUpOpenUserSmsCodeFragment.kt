/*
 * Drives the SMS one-time-code step of the open-user sign-up flow from scheme URLs fired by its
 * web page. A WEB_NEXT URL stores the code and asks the presenter to check it, WEB_RETRY asks it
 * to resend the SMS, WEB_BACK pops the navigation stack, and WEB_ERROR_MESSAGE goes to the base
 * class's error hook. getTelNo and getOneTimeCd expose the phone number and code, while
 * showWebNext, requestErrorDialog and updateProgressVisibility report results. isRetryGetOnetime
 * records which of the two requests was started last, so hookRetry can repeat that same request.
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
import jp.bravovel.wallet.presentation.signup.openuser.SignUpOpenUserSmsCodeContract
import jp.bravovel.wallet.presentation.signup.openuser.SignUpOpenUserSmsCodePresenter
import jp.bravovel.wallet.util.LogUtil
import jp.bravovel.wallet.util.WalletLogger

/**
 * BRAVOVEL オープン SMS認証コード確認画面
 */
class SignUpOpenUserSmsCodeFragment : SignUpOpenUserFragmentBase(SignUpOpenUserType.SMS_CODE),
        SignUpOpenUserSmsCodeContract.View {

    /**
     * Presenter.
     */
    override lateinit var presenter: SignUpOpenUserSmsCodeContract.Presenter

    /**
     * SMS認証コードチェック　リトライフラグ.
     */
    private var isRetryGetOnetime = false

    /**
     * WebNextにセットするqueryパラメータ.
     */
    private var webNextUrl: String = ""

    /**
     * SMS-IM経由電話番号.
     */
    private var telNo: String? = ""

    /**
     * ワンタイムパスワード.
     */
    private var oneTimeCd: String? = ""

    /**
     * Called when the fragment is attached to the activity.
     * @param context Context.
     */
    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // The presenter is built only when a context is given, and the new instance is not kept
        // here. presenter must already be assigned by the time onEvent or hookRetry reads it,
        // because reading an unset lateinit property throws.
        context?.let {
            SignUpOpenUserSmsCodePresenter(
                    apiRepository = Injection.provideCheckSMSOneTimeCodeInfoRepository(),
                    smsOneTimeCodeInfoRepository = Injection.provideGetSMSOneTimeCodeInfoRepository(),
                    userEditRepository = provideOpenUserEditRepository(),
                    actionView = this)
        }
    }

    /**
     * WebViewからのScheme URLを処理する.
     *
     * @param view Web view.
     * @param url URL.
     */
    override fun onEvent(view: WebView?, url: String?) =
            when {
                url?.startsWith(SchemeType.WEB_NEXT.schemeUrl) == true -> {
                    WalletLogger.sendGaCxaCategoryActionLog(GaFbConstants.Category.AUPAY_REGISTER_SMS_CODE_CLICK.categoryName,
                            GaFbConstants.Action.AUPAY_REGISTER_SMS_CODE_NEXT.actionName, null)
                    // Clearing the flag makes a later hookRetry repeat the code check through
                    // start rather than the SMS resend.
                    isRetryGetOnetime = false
                    // The full URL is kept so showWebNext can later forward it as the scheme
                    // argument to the next destination.
                    webNextUrl = url

                    // For a URL ending in ?oneTimeCd=123456 this stores 123456. With no such
                    // parameter it stores null, and the check still starts.
                    oneTimeCd = Uri.parse(url).getQueryParameter("oneTimeCd")

                    LogUtil.d("oneTimeCd=$oneTimeCd")
                    presenter.start()

                    true
                }

                url?.startsWith(SchemeType.WEB_BACK.schemeUrl) == true -> {

                    hookWebBack()

                    // Returns false when the fragment has no view, after the back click has
                    // already been logged by hookWebBack.
                    getView()?.let { Navigation.findNavController(it).popBackStack(); true } ?: false
                }

                url?.startsWith(SchemeType.WEB_RETRY.schemeUrl) == true -> {
                    WalletLogger.sendGaCxaCategoryActionLog(GaFbConstants.Category.AUPAY_REGISTER_SMS_CODE_CLICK.categoryName,
                            GaFbConstants.Action.AUPAY_REGISTER_SMS_CODE_RESEND.actionName, null)
                    // Setting the flag makes hookRetry repeat the resend instead of the code
                    // check.
                    isRetryGetOnetime = true
                    presenter.onSMSReload()

                    true
                }

                url?.startsWith(SchemeType.WEB_ERROR_MESSAGE.schemeUrl) == true -> {

                    val uri = Uri.parse(url)

                    // The parsed URI goes to the base class's error hook, and the event counts as
                    // handled in every case.
                    hookErrorDialog(uri)

                    true
                }

                else -> false
            }

    /**
     * Web back.
     */
    override fun hookWebBack() {
        WalletLogger.sendGaCxaCategoryActionLog(GaFbConstants.Category.AUPAY_REGISTER_SMS_CODE_CLICK.categoryName,
                GaFbConstants.Action.AUPAY_REGISTER_SMS_CODE_BACK.actionName, null)
    }

    /**
     * Scheme URLのパース時に呼ばれる.
     *
     * @param uri URI.
     */
    override fun hookParseScheme(uri: Uri) {
        // Becomes null when the parsed URL has no telNo parameter, and getTelNo then returns null.
        telNo = uri.getQueryParameter("telNo")
        LogUtil.d("telNo=$telNo")
    }

    /**
     * エラー表示を要求する.
     */
    override fun requestErrorDialog(resultCd: String) {
        LogUtil.d("requestErrorDialog($resultCd)")
        // Only the result code CCA99999 opens the native SMS_CODE dialog. Any other code is passed
        // to the page's showError function, quoted as a JSON string so that quotes or backslashes
        // in it cannot break the script.
        when (resultCd) {
            "CCA99999" -> showErrorDialog(SignUpAppShowErrorType.SMS_CODE)
            else -> loadJavaScript("javascript:showError(${JSONObject.quote(resultCd)});", resultCd)
        }
    }

    /**
     * 通信リトライ時に呼ばれる.
     */
    override fun hookRetry() {

        // Repeats whichever request was started last: onSMSReload after a WEB_RETRY, otherwise
        // start after a WEB_NEXT.
        if (isRetryGetOnetime) {
            presenter.onSMSReload()
        } else {
            presenter.start()
        }
    }

    /**
     * プログレスの表示非表示制御.
     *
     * @param isVisible 表示/非表示
     */
    override fun updateProgressVisibility(isVisible: Boolean) {
        setProgressIndicator(isVisible)
    }

    /**
     * WebNextに遷移する.
     */
    override fun showWebNext() {

        // Does nothing if the view is gone. webNextUrl holds the URL from the last WEB_NEXT event,
        // or is empty if none has arrived yet.
        view?.let {

            val args = Bundle().apply { putString("scheme", webNextUrl) }
            Navigation.findNavController(it).navigate(R.id.action_next, args)
        }
    }

    override fun getTelNo() = telNo

    /**
     * Returns null when the last WEB_NEXT URL had no oneTimeCd parameter.
     */
    override fun getOneTimeCd() = oneTimeCd

}
