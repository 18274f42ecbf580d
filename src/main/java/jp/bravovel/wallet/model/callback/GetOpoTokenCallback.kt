/*
 * Handles the result of an OPO access token request. A non-empty token stops the performance
 * trace, is saved to preferences under "pushOPOAccessToken", and then OPOHelper.post is called. A
 * null or empty token goes to onError instead. onError cancels the trace, logs the message and
 * lets AuIdLoginUtil show any login error. The Activity is held weakly, so once it has been
 * collected both paths return early without saving or showing anything.
 */
package jp.bravovel.wallet.model.callback

import android.app.Activity
import com.lanretix.android.ast.auIdLogin
import java.lang.ref.WeakReference
import jp.bravovel.wallet.core.util.OPOHelper
import jp.bravovel.wallet.enums.FirebaseCustomTrace
import jp.bravovel.wallet.util.AuIdLoginUtil
import jp.bravovel.wallet.util.FirebasePerformanceHelper
import jp.bravovel.wallet.util.LogUtil
import jp.bravovel.wallet.util.PrefUtil

/**
 * OPOアクセストークン取得結果のコールバック
 */
class GetOpoTokenCallback(activity: Activity) : auIdLogin.IASTTokenCallback {
    private val activityRef: WeakReference<Activity> = WeakReference(activity)

    override fun onSuccess(opoToken: String?, secret: String?) {
        if (opoToken.isNullOrEmpty()) {
            // Because this goes through onError, an empty token cancels the trace instead of
            // stopping it.
            onError(AuIdLoginUtil.getAstResultIllegalStateException())
            return
        }

        // The trace is stopped before the Activity check, so it ends even when the Activity is
        // already gone.
        FirebasePerformanceHelper.stopTrace(FirebaseCustomTrace.GET_AST_OPO_TOKEN)

        activityRef.get().also {
            val context = it ?: return
            // Preferenceにユーザーのacccessトークンを保存する
            PrefUtil.putSpValStr(context, "pushOPOAccessToken", opoToken)
            LogUtil.d("OPO_許諾通知 AccessToken取得")

            OPOHelper.post(context)
        }
    }

    override fun onError(astResult: auIdLogin.ASTResult?) {
        FirebasePerformanceHelper.cancelTrace(FirebaseCustomTrace.GET_AST_OPO_TOKEN)
        activityRef.get().also {
            val context = it ?: return
            LogUtil.d("OPO_許諾通知 AccessToken取得失敗：%s", astResult?.message)
            AuIdLoginUtil.showASTLoginErrorIfResultError(context, astResult)
        }
    }
}
