/*
 * Callback for a normal login's token request. On success it turns the token into a simple-login
 * URL for the wallet base address and opens it in the web view with the GET_VTKT request type. It
 * then clears the intent flag, logs the login, and, when the context is an Activity, requests a
 * KPP token that is handled by GetKppTokenCallback. On error it shows the login error, but only
 * when the context is an Activity.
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
import jp.bravovel.wallet.util.WalletLogger;
import jp.bravovel.wallet.util.WalletUtil;

/**
 * au ID トークン取得コールバック
 * au ID - 通常ログインパターン
 * AstToken 取得後の処理
 * */
public class GetAstTokenCallback implements auIdLogin.IASTTokenCallback {

    /**
     * コンテキスト
     */
    private Context mContext;

    /**
     * コンストラクタ
     *
     * @param context コンテキスト
     */
    public GetAstTokenCallback(final Context context) {
        mContext = context;
    }

    @Override
    public void onSuccess(final String token, final String result) {
        String url = AuIdLoginUtil.getSimpleLoginUrl(token, "https://wallet.example/");
        final Intent intent = WalletUtil.getIntentForWebView(mContext, url);
        // A null intent skips the web view and the login log, but the KPP request below still
        // runs.
        if (intent != null) {
            intent.putExtra("REQUEST_TYPE", WebRequestConst.WEBVIEW_FLG_GET_VTKT);
            // setFlags replaces any flags the helper set, leaving only NEW_TASK, so the start also
            // works from a non-Activity context.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
            // 起動画面以外からの遷移スタックを制御するフラグ
            CoreDataManager.setIntentFlg(false);
            WalletLogger.sendGaCxaCategoryActionLog("Login", "Execute", null);
        }
        try {
            // A non-Activity context throws ClassCastException here; it is logged and the KPP
            // token request is skipped.
            final Activity activity = (Activity) mContext;

            // KPP用のau IDトークンを取得
            AuIdLoginUtil.getAuidToken(
                    activity,
                    activity.getString(R.string.kpp_cp_id),
                    false,
                    new GetKppTokenCallback(activity));

        } catch (ClassCastException e) {
            LogUtil.e(e);
        }
    }

    @Override
    public void onError(final auIdLogin.ASTResult result) {
        // エラー結果の場合はログインエラーを表示する
        try {
            final Activity activity = (Activity) mContext;

            // The extra true is passed only by this callback; the other callbacks use the
            // two-argument overload.
            AuIdLoginUtil.showASTLoginErrorIfResultError(activity, result, true);

        } catch (ClassCastException e) {
            LogUtil.e(e);
        }
    }
}
