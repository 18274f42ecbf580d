/*
 * Drives the phone-number step of the open-user sign-up flow. A WEB_NEXT scheme URL from the page
 * supplies telNo and starts the presenter's request. The URL is kept in webNextUrl so showWebNext
 * can forward it to the next destination. WEB_BACK pops the stack, and WEB_ERROR_MESSAGE goes to
 * the base class's error hook. The presenter is stopped on every pause and destroyed before the
 * base class's own onDestroy. hookRetry always reruns start, since start is the only request this
 * fragment triggers.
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
import jp.bravovel.wallet.presentation.signup.openuser.SignUpOpenUserSmsTelContract
import jp.bravovel.wallet.presentation.signup.openuser.SignUpOpenUserSmsTelPresenter
import jp.bravovel.wallet.util.LogUtil
import jp.bravovel.wallet.util.WalletLogger

/**
 * BRAVOVEL オープン SMS-IM獲得画面
 */
class SignUpOpenUserSmsTelFragment :
        SignUpOpenUserFragmentBase(SignUpOpenUserType.SMS_TEL),
        SignUpOpenUserSmsTelContract.View {

    /**
     * Presenter.
     */
    override lateinit var presenter: SignUpOpenUserSmsTelContract.Presenter

    /**
     * WebNextにセットするqueryパラメータ.
     */
    private var webNextUrl: String = ""

    /**
     * SMS-IM経由電話番号.
     */
    private var telNo: String? = ""

    /**
     * Fragmentがアタッチされた際に呼ばれる.
     *
     * @param context Context.
     */
    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // The presenter is built only when a context is given, and the instance is not stored
        // here. presenter must be assigned before onPause, onEvent or hookRetry reads it, or the
        // lateinit access throws.
        context?.let {
            SignUpOpenUserSmsTelPresenter(
                    apiRepository = Injection.provideGetSMSOneTimeCodeInfoRepository(),
                    userEditRepository = provideOpenUserEditRepository(),
                    actionView = this)
        }
    }

    /**
     * 通信をキャンセルする.
     */
    override fun onPause() {
        super.onPause()
        // Runs on every pause, so a request started by WEB_NEXT is stopped whenever the fragment
        // leaves the foreground. Nothing in this fragment starts it again on resume.
        presenter.stop()
    }

    /**
     * Fragmentが破棄される際に呼ばれる.
     */
    override fun onDestroy() {
        presenter.onDestroy()
        super.onDestroy()
    }

    /**
     * WebViewからのScheme URLを処理する.
     *
     * @param view Web view.
     * @param url URL.
     */
    override fun onEvent(view: WebView?, url: String?): Boolean {
        // Without a view, every scheme URL, errors included, is reported unhandled before any
        // logging or presenter call.
        val fragmentView = getView() ?: return false
        return when {
            url?.startsWith(SchemeType.WEB_NEXT.schemeUrl) == true -> {
                WalletLogger.sendGaCxaCategoryActionLog(GaFbConstants.Category.AUPAY_REGISTER_SMS_TEL_CLICK.categoryName,
                        GaFbConstants.Action.AUPAY_REGISTER_SMS_TEL_NEXT.actionName, null)
                // Stored first so that showWebNext can forward this exact URL once the presenter
                // moves the flow on.
                webNextUrl = url
                // A URL ending in ?telNo=123 yields 123. If the parameter is absent, telNo becomes
                // null and start still runs.
                telNo = Uri.parse(webNextUrl).getQueryParameter("telNo")
                LogUtil.d("telNo=$telNo")
                presenter.start()
                true
            }

            url?.startsWith(SchemeType.WEB_BACK.schemeUrl) == true -> {
                hookWebBack()
                Navigation.findNavController(fragmentView).popBackStack()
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
    }

    /**
     * Web back.
     */
    override fun hookWebBack() {
        WalletLogger.sendGaCxaCategoryActionLog(GaFbConstants.Category.AUPAY_REGISTER_SMS_TEL_CLICK.categoryName,
                GaFbConstants.Action.AUPAY_REGISTER_SMS_TEL_BACK.actionName, null)
    }

    /**
     * エラー表示を要求する.
     */
    override fun requestErrorDialog(resultCd: String) {
        LogUtil.d("requestErrorDialog($resultCd)")

        // Only CCA99999 opens the native SMS_TEL dialog. Other codes go to the page's showError
        // function, JSON-quoted so the value stays a single string literal inside the script.
        when (resultCd) {
            "CCA99999" -> showErrorDialog(SignUpAppShowErrorType.SMS_TEL)
            else -> loadJavaScript("javascript:showError(${JSONObject.quote(resultCd)});", resultCd)
        }
    }

    /**
     * 電話番号登録済み時の確認ダイアログを表示する.
     */
    override fun showSmsTelExitAskDialog() {
        // Uses a native dialog of type SMS_TEL_EXIST_NEXT, not the page's showError function.
        showErrorDialog(SignUpAppShowErrorType.SMS_TEL_EXIST_NEXT)
    }

    /**
     * 通信リトライ時に呼ばれる.
     */
    override fun hookRetry() {
        presenter.start()
    }

    /**
     * SMS-IM経由電話番号を取得する.
     */
    override fun getTelNo() = telNo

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

        // Does nothing if the view is gone. webNextUrl is the last WEB_NEXT URL, or empty if no
        // such event has arrived.
        view?.let {
            val args = Bundle().apply { putString("scheme", webNextUrl) }
            Navigation.findNavController(it).navigate(R.id.action_next, args)
        }
    }
}
