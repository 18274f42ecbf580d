/*
 * Token callback that opens the web view with request type REFRESH_VTKT and hands the caller's URL
 * to it as MANUAL_REDIRECT_URL. Each constructor sets at most one of the two optional fields, the
 * launch intent or the extra-parameter map, and leaves the other null. Any map entries are copied
 * onto the web view intent. If a launch intent was given, both screens start as one stack and the
 * intent flag is set true; otherwise only the web view starts and the flag is set false. A KPP
 * token request and Activity-only error display follow, as in the sibling callbacks.
 */
package jp.bravovel.wallet.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.lanretix.android.ast.auIdLogin;

import java.util.Map;

import jp.bravovel.wallet.R;
import jp.bravovel.wallet.constants.WebRequestConst;
import jp.bravovel.wallet.util.AuIdLoginUtil;
import jp.bravovel.wallet.util.LogUtil;
import jp.bravovel.wallet.util.WalletUtil;

public class GetAstTokenCallbackWithRedirect implements auIdLogin.IASTTokenCallback {

    /** コンテキスト */
    private Context mContext;
    /**
     * Target sent to the web view as MANUAL_REDIRECT_URL; the login URL itself always uses the
     * wallet base address.
     */
    private String mUrl;
    /**
     * Activity placed beneath the web view when both are started together; null in the two- and
     * map-argument constructors.
     */
    private Intent mMultiLaunchIntent;

    /**
     * Extra string pairs to add to the web view intent; null unless the map constructor was used.
     */
    private Map<String, String> mExtraParam;

    public GetAstTokenCallbackWithRedirect(final Context context, final String url) {
        mContext = context;
        mUrl = url;
    }

    public GetAstTokenCallbackWithRedirect(final Context context, final String url, final Intent multiLaunchIntent) {
        mContext = context;
        mUrl = url;
        mMultiLaunchIntent = multiLaunchIntent;
    }

    public GetAstTokenCallbackWithRedirect(final Context context, final String url, final Map<String, String> extraParam) {
        mContext = context;
        mUrl = url;
        mExtraParam = extraParam;
    }


    @Override
    public void onSuccess(final String token, final String accessTokenSecret) {
        // Redirects to the fixed wallet address; mUrl travels separately as an extra.
        String url = AuIdLoginUtil.getSimpleLoginUrl(token, "https://wallet.example/"); // ウォレットリダイレクト先URLを設定
        final Intent intent = WalletUtil.getIntentForWebView(mContext, url);
        if (intent != null) {

            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("REQUEST_TYPE", WebRequestConst.WEBVIEW_FLG_REFRESH_VTKT);
            intent.putExtra("MANUAL_REDIRECT_URL", mUrl);

            // Map entries are written after the fixed extras, so a key such as
            // "MANUAL_REDIRECT_URL" in the map replaces the value set above.
            if (mExtraParam != null) {
                for(String key : mExtraParam.keySet()) {
                    intent.putExtra(key, mExtraParam.get(key));
                }
            }

            if (mMultiLaunchIntent != null) {
                // startActivities puts the last intent on top, so the web view is shown first and
                // back returns to the multi-launch activity.
                mContext.startActivities(new Intent[]{mMultiLaunchIntent ,intent});
                // This route sets the flag true, unlike the single-start route, which sets it
                // false.
                CoreDataManager.setIntentFlg(true);
            } else {
                mContext.startActivity(intent);
                // 起動画面以外からの遷移スタックを制御するフラグ
                CoreDataManager.setIntentFlg(false);
            }
        }
        // Runs even when the helper returned no intent; a non-Activity context skips the KPP
        // request.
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
