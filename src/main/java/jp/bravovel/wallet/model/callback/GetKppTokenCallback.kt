/*
 * Receives the KPP-scoped AST token and passes it, with the LOGINED state, to
 * KppUtil.provisioningKpp on the Activity if it is still alive. useCallback defaults to false,
 * with JVM overloads for Java callers. It decides whether failures are only logged or also shown
 * as the login error dialog.
 */
package jp.bravovel.wallet.model.callback

import android.app.Activity

import com.lanretix.android.ast.auIdLogin

import java.lang.ref.WeakReference

import jp.bravovel.wallet.util.AuIdLoginUtil
import jp.bravovel.wallet.util.KppUtil
import jp.bravovel.wallet.util.LogUtil

class GetKppTokenCallback @JvmOverloads constructor(activity: Activity?, private val useCallback: Boolean = false) : auIdLogin.IASTTokenCallback {

    private val activityRef: WeakReference<Activity?> = WeakReference(activity)

    override fun onSuccess(accessToken: String?, accessTokenSecret: String?) {
        // Validate accessToken
        if (accessToken.isNullOrEmpty()) {
            onError(AuIdLoginUtil.getAstResultIllegalStateException())
            return
        }
        // A collected Activity skips provisioning without any error.
        activityRef.get()?.let { context ->
            LogUtil.d("KPP au IDトークン取得")
            KppUtil.provisioningKpp(context, auIdLogin.ASTLoginState.LOGINED, accessToken)
        }
    }

    override fun onError(astResult: auIdLogin.ASTResult?) {
        // Callers that report their own outcome pass true, so no dialog appears here.
        if (useCallback) {
            LogUtil.d("KPP au IDトークン取得失敗 : ${astResult?.description}")
            return
        }
        activityRef.get()?.let { context ->
            LogUtil.d("KPP au IDトークン取得失敗：%s", astResult?.message)
            AuIdLoginUtil.showASTLoginErrorIfResultError(
                context,
                astResult
            )
        }
    }
}
