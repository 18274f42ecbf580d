/*
 * Uses an AST token to refresh VTKT without a redirect, optionally reporting the outcome. On
 * success it opens AuidLoginActivity with a non-redirecting simple-login URL and the
 * REFRESH_NO_REDIRECT request type. When a Callback is given, it waits on RxBus for a success or
 * error string, then ends the subscription before calling onFinish or onError. Without a Callback,
 * failures fall back to the login error dialog.
 */
package jp.bravovel.wallet.model.callback

import android.app.Activity
import android.content.Context

import com.lanretix.android.ast.auIdLogin

import java.lang.ref.WeakReference

import jp.bravovel.wallet.R
import jp.bravovel.wallet.activity.WalletApplication
import jp.bravovel.wallet.core.util.NetworkHelper
import jp.bravovel.wallet.core.util.RxBus
import jp.bravovel.wallet.enums.AuIdLoginRequestType
import jp.bravovel.wallet.enums.AuidLogoutReason
import jp.bravovel.wallet.model.CoreDataManager
import jp.bravovel.wallet.ui.login.AuidLoginActivity
import jp.bravovel.wallet.util.AuIdLoginUtil
import jp.bravovel.wallet.util.LogUtil

import rx.Subscription

class GetAstTokenCallbackNoRedirect(context: Context?, val callback: Callback?) : auIdLogin.IASTTokenCallback {

    private val contextRef: WeakReference<Context?> = WeakReference(context)

    /**
     * Set only while waiting for the bus result after onSuccess; null otherwise.
     */
    private var subscription: Subscription? = null

    /**
     * Ends any pending subscription when the object is finalized.
     */
    protected fun finalize() {
        subscription?.unsubscribe()
        subscription = null
    }

    override fun onSuccess(accessToken: String?, accessTokenSecret: String?) {
        // Validate accessToken
        if (accessToken.isNullOrEmpty()) {
            onError(AuIdLoginUtil.getAstResultIllegalStateException())
            return
        }

        contextRef.get()?.let { context ->

            // 簡単ログイン(リダイレクションなし)URLを生成
            AuIdLoginUtil.getSimpleLoginUrl(accessToken, "https://wallet.example/").also { url ->
                // H5 Activity起動
                val intent = AuidLoginActivity.createIntent(context, url)
                intent.putExtra("AUID_LOGIN_REQUEST_TYPE", AuIdLoginRequestType.REFRESH_NO_REDIRECT.requestType)
                context.startActivity(intent)
                CoreDataManager.setIntentFlg(false)

                if (callback != null) {
                    // Every bus event reaches this handler. Anything other than the success
                    // string, or a string starting with the error prefix, is ignored and waiting
                    // continues.
                    subscription = RxBus.getInstance().toObservable().subscribe({ obj ->
                        if (obj == "VTKT_ACTION_SUCCESS") {
                            // Unsubscribing before calling back keeps a later duplicate event from
                            // causing a second call.
                            subscription?.unsubscribe()
                            subscription = null
                            callback.onFinish()
                        } else if (obj is String && (obj).startsWith("VTKT_ACTION_ERROR")) {
                            subscription?.unsubscribe()
                            subscription = null

                            // VTKT更新失敗
                            val errorCode =
                                if (obj.indexOf("-") != -1) obj.split("-")[1] else AuidLogoutReason.OTHER.value
                            // errorCode is the text after the first dash. For example,
                            // VTKT_ACTION_ERROR-5 gives 5, and A-B-C gives only B. With no dash,
                            // the OTHER value is used.
                            callback.onError(AuidLogoutReason.valueOf(errorCode))
                        }
                    }, { throwable ->
                        LogUtil.e(throwable)
                        // A stream error also ends waiting and is reported as UNEXPECTED_ERROR.
                        subscription?.unsubscribe()
                        subscription = null
                        callback.onError(AuidLogoutReason.UNEXPECTED_ERROR)
                    })
                    // The KPP request is made only when a Callback exists and the context is an
                    // Activity. useCallback is therefore true, so KPP failures are only logged.
                    if (context is Activity) {
                        AuIdLoginUtil.getAuidToken(context, context.getString(R.string.kpp_cp_id), true, GetKppTokenCallback(context, callback != null))
                    }
                }
            }
        }
    }

    override fun onError(astResult: auIdLogin.ASTResult?) {
        // With a Callback, errors go to it instead of a dialog. VTKT refresh is disabled first,
        // then NET_ERROR is reported when offline; otherwise the description is logged and
        // AST_ERROR is reported.
        if (callback != null) {
            WalletApplication.getInstance().disableRefreshedVTKT()
            if (!NetworkHelper.isConnected(WalletApplication.getInstance())) {
                callback.onError(AuidLogoutReason.NET_ERROR)
            } else {
                LogUtil.d("AST Error: " + astResult?.description)
                callback.onError(AuidLogoutReason.AST_ERROR)
            }
            return
        }
        contextRef.get()?.let { context ->
            if (context is Activity) {
                // au IDのエラーメッセージポップアップを表示
                AuIdLoginUtil.showASTLoginErrorIfResultError(
                    context,
                    astResult
                )
            }
        }
    }

    interface Callback {
        /**
         * [VTKT]更新成功
         */
        fun onFinish()

        /**
         * [VTKT]更新失敗
         *
         * @param reason [VTKT]更新失敗理由
         */
        fun onError(reason: AuidLogoutReason?)
    }
}
