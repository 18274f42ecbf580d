/*
 * Continues a re-login once an AST access token arrives. A non-empty token becomes a redirecting
 * simple-login URL, which opens in the WebView screen with the VTKT fetch request type. After
 * that, the core intent flag is cleared and a Login/Execute log is sent. For an Activity context,
 * it then requests a second token with the KPP client id and passes it to GetKppTokenCallback.
 * Errors show the login error dialog, and nothing happens once the context has been collected.
 */
package jp.bravovel.wallet.model.callback

import android.app.Activity
import android.content.Context
import android.content.Intent

import com.lanretix.android.ast.auIdLogin

import java.lang.ref.WeakReference

import jp.bravovel.wallet.R
import jp.bravovel.wallet.constants.WebRequestConst
import jp.bravovel.wallet.model.CoreDataManager
import jp.bravovel.wallet.util.AuIdLoginUtil
import jp.bravovel.wallet.util.WalletLogger
import jp.bravovel.wallet.util.WalletUtil

/**
 * au IDアクセストークン取得コンバック（再ログイン）
 *
 */
class GetAstTokenCallback(context: Context?) : auIdLogin.IASTTokenCallback {

    private val contextRef: WeakReference<Context?> = WeakReference(context)

    override fun onSuccess(accessToken: String?, accessTokenSecret: String?) {
        // Validate accessToken
        if (accessToken.isNullOrEmpty()) {
            // A null or empty token takes the error path, so the dialog appears instead of a
            // launch.
            onError(AuIdLoginUtil.getAstResultIllegalStateException())
            return
        }

        contextRef.get()?.let { context ->

            // 簡単ログイン(リダイレクションあり)URLを生成
            AuIdLoginUtil.getSimpleLoginUrl(accessToken, "https://wallet.example/").also { url ->
                // WebView Activity用Intent取得
                WalletUtil.getIntentForWebView(context, url)?.also { intent ->
                    intent.putExtra("REQUEST_TYPE", WebRequestConst.WEBVIEW_FLG_GET_VTKT)
                    // NEW_TASK lets a non-Activity context, such as the application, start the
                    // screen.
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    context.startActivity(intent)
                    CoreDataManager.setIntentFlg(false)
                    WalletLogger.sendGaCxaCategoryActionLog("Login", "Execute", null)
                }
            }
            // This runs even when getIntentForWebView produced no Intent.
            if (context is Activity) {
                AuIdLoginUtil.getAuidToken(context, context.getString(R.string.kpp_cp_id), false, GetKppTokenCallback(context))
            }
        }
    }

    override fun onError(astResult: auIdLogin.ASTResult?) {
        contextRef.get()?.let { context ->
            if (context is Activity) {
                AuIdLoginUtil.showASTLoginErrorIfResultError(
                    context,
                    astResult,
                    true
                )
            }
        }
    }
}
