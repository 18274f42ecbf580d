/*
 * Uses an AST token to refresh VTKT in the WebView screen, which then goes to url. The three
 * constructors differ only in what they add: nothing, an Intent launched beneath the WebView
 * screen, or string extras copied onto it. On success it also starts a KPP token request for an
 * Activity context. Errors show the login error dialog for an Activity context.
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
import jp.bravovel.wallet.util.WalletUtil

/**
 * au IDアクセストークン取得コンバック（リダイレクション付き）
 *
 */
class GetAstTokenCallbackWithRedirect : auIdLogin.IASTTokenCallback {

    private val contextRef: WeakReference<Context?>
    private val url: String
    /**
     * Screen placed beneath the WebView in the same launch; set only by the Intent constructor.
     */
    private var multiLaunchIntent: Intent? = null
    private var extraParam: Map<String, String>? = null

    constructor(context: Context?, url: String) {
        contextRef = WeakReference(context)
        this.url = url
    }

    constructor(context: Context?, url: String, intent: Intent) {
        contextRef = WeakReference(context)
        this.url = url
        multiLaunchIntent = intent
    }

    constructor(context: Context?, url: String, param: Map<String, String>) {
        contextRef = WeakReference(context)
        this.url = url
        extraParam = param
    }

    override fun onSuccess(accessToken: String?, accessTokenSecret: String?) {
        // Validate accessToken
        if (accessToken.isNullOrEmpty()) {
            onError(AuIdLoginUtil.getAstResultIllegalStateException())
            return
        }

        contextRef.get()?.let { context ->

            // 簡単ログイン(リダイレクションあり)URLを生成
            AuIdLoginUtil.getSimpleLoginUrl(accessToken, "https://wallet.example/").also { simpleLoginUrl ->
                // WebView Activity用Intent取得
                WalletUtil.getIntentForWebView(context, simpleLoginUrl)?.also { webViewIntent ->
                    webViewIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    webViewIntent.putExtra("REQUEST_TYPE", WebRequestConst.WEBVIEW_FLG_REFRESH_VTKT)
                    webViewIntent.putExtra("MANUAL_REDIRECT_URL", url)

                    // The map is applied after the fixed extras. A REQUEST_TYPE or
                    // MANUAL_REDIRECT_URL key in it therefore replaces them.
                    extraParam?.forEach { (key, value) -> webViewIntent.putExtra(key, value) }

                    if (multiLaunchIntent != null) {
                        // The last array entry ends up on top, so the WebView shows over
                        // multiLaunchIntent. In this case the core intent flag is set true rather
                        // than cleared.
                        context.startActivities(arrayOf(multiLaunchIntent!!, webViewIntent))
                        CoreDataManager.setIntentFlg(true)
                    } else {
                        startActivity(context, webViewIntent)
                    }
                }
            }

            if (context is Activity) {
                AuIdLoginUtil.getAuidToken(context, context.getString(R.string.kpp_cp_id), true, GetKppTokenCallback(context))
            }
        }
    }

    /**
     * Single-screen launch, which clears the core intent flag as the other callbacks do.
     */
    private fun startActivity(context: Context, intent: Intent) {
        context.startActivity(intent)
        CoreDataManager.setIntentFlg(false)
    }

    override fun onError(astResult: auIdLogin.ASTResult?) {
        contextRef.get()?.let { context ->
            if (context is Activity) {
                AuIdLoginUtil.showASTLoginErrorIfResultError(
                    context,
                    astResult
                )
            }
        }
    }

}
