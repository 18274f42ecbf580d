/*
 * Token callback that refreshes the login in the web view without a redirect. It follows the same
 * steps as GetAstTokenCallback, but it sets the request type REFRESH_NO_REDIRECT, sends no
 * analytics log, and passes true rather than false as the KPP request's boolean. As in that class,
 * the web view is opened only when the helper returns an intent, and the KPP request and error
 * display need an Activity context.
 */
package jp.bravovel.wallet.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.lanretix.android.ast.auIdLogin;

import jp.bravovel.wallet.R;
import jp.bravovel.wallet.constants.WebRequestConst;
import jp.bravovel.wallet.util.AuIdLoginUtil;
import jp.bravovel.wallet.util.LogUtil;
import jp.bravovel.wallet.util.WalletUtil;

public class GetAstTokenCallbackNoRedirect implements auIdLogin.IASTTokenCallback {

    /** コンテキスト */
    private Context mContext;

    public GetAstTokenCallbackNoRedirect(final Context context) {
        mContext = context;
    }

    @Override
    public void onSuccess(final String token, final String accessTokenSecret) {
        // The token is combined with the fixed wallet base address; the result depends only on the
        // token.
        String url = AuIdLoginUtil.getSimpleLoginUrl(token, "https://wallet.example/");
        final Intent intent = WalletUtil.getIntentForWebView(mContext, url);
        if (intent != null) {
            // setFlags replaces the helper's flags with NEW_TASK alone, so any Context can start
            // the web view.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("REQUEST_TYPE", WebRequestConst.WEBVIEW_FLG_REFRESH_NO_REDIRECT);
            mContext.startActivity(intent);
            // 起動画面以外からの遷移スタックを制御するフラグ
            CoreDataManager.setIntentFlg(false);
        }
        // Runs whether or not the web view was started; a non-Activity context is logged and the
        // KPP request is skipped.
        try {
            final Activity activity = (Activity) mContext;

            // KPP用のau IDトークンを取得
            AuIdLoginUtil.getAuidToken(
                    activity,
                    activity.getString(R.string.kpp_cp_id),
                    true,
                    new GetKppTokenCallback(activity));

        } catch (ClassCastException e) {
            LogUtil.e(e);
        }
    }

    @Override
    public void onError(final auIdLogin.ASTResult astResult) {
        // Error path: the login error is shown only for an Activity context.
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
