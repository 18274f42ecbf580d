/*
 * After a successful AST token request, builds a simple-login URL from the token and the given
 * url. It then hands that URL to another app through ACTION_VIEW. Errors show the login error
 * dialog when the context is still an Activity.
 */
package jp.bravovel.wallet.model.callback

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri

import com.lanretix.android.ast.auIdLogin

import java.lang.ref.WeakReference

import jp.bravovel.wallet.util.AuIdLoginUtil

/**
 * auID取得成功後にブラウザ遷移させるためのコールバック
 */
class GetAstTokenCallbackAfterTransBrowser(context: Context?, private val url: String) : auIdLogin.IASTTokenCallback {
    private val contextRef: WeakReference<Context?> = WeakReference(context)

    override fun onSuccess(accessToken: String?, accessTokenSecret: String?) {
        // Validate accessToken
        if (accessToken.isNullOrEmpty()) {
            // An empty token goes to onError, so no URL is opened.
            onError(AuIdLoginUtil.getAstResultIllegalStateException())
            return
        }
        // If the context has been collected, nothing opens and no error is reported.
        contextRef.get()?.let { context ->
            context.startActivity(
                Intent(
                    Intent.ACTION_VIEW, Uri.parse(
                        AuIdLoginUtil.getSimpleLoginUrl(
                            accessToken, url
                        )
                    )
                )
            )
        }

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
