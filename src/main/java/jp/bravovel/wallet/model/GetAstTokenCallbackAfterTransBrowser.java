/*
 * Callback that sends the user to an external browser after a token is obtained. On success it
 * builds a simple-login URL that redirects to the URL given at construction and opens it with
 * ACTION_VIEW. No web view is used and no KPP token is requested. On error it shows the login
 * error when the context is an Activity and otherwise logs the cast failure.
 */
package jp.bravovel.wallet.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.lanretix.android.ast.auIdLogin;

import jp.bravovel.wallet.util.AuIdLoginUtil;
import jp.bravovel.wallet.util.LogUtil;

public class GetAstTokenCallbackAfterTransBrowser implements auIdLogin.IASTTokenCallback {

    /** コンテキスト */
    private Context mContext;
    /**
     * Redirect target handed to getSimpleLoginUrl, in place of the fixed wallet address used by
     * the other callbacks.
     */
    private String mUrl;

    public GetAstTokenCallbackAfterTransBrowser(final Context context, final String url) {
        mContext = context;
        mUrl = url;
    }

    @Override
    public void onSuccess(final String token, final String accessTokenSecret) {
        String url = AuIdLoginUtil.getSimpleLoginUrl(token, mUrl); // 指定リダイレクト先URLを渡す
        // ブラウザ遷移
        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // FLAG_ACTIVITY_NEW_TASK is set for a non-Activity context. Android requires that flag when starting an activity
        // from a non-Activity context.
        if (!(mContext instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        mContext.startActivity(intent);
    }

    @Override
    public void onError(final auIdLogin.ASTResult astResult) {
        // The cast sits inside the call arguments, so a non-Activity context is logged and no
        // error is shown.
        try {
            // エラー結果の場合はログインエラーを表示する
            AuIdLoginUtil.showASTLoginErrorIfResultError(
                    (Activity) mContext,
                    astResult);
        } catch (ClassCastException e) {
            LogUtil.e(e);
        }
    }
}
