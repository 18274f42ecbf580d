/*
 * Last step of the login chain, handling the KPP token request. On success the token goes to KPP
 * provisioning with the LOGINED state. On error the library's message is logged and the login
 * error is shown on the Activity given at construction. No cast is needed, because the constructor
 * already requires an Activity.
 */
package jp.bravovel.wallet.model;

import android.app.Activity;

import com.lanretix.android.ast.auIdLogin;

import jp.bravovel.wallet.util.AuIdLoginUtil;
import jp.bravovel.wallet.util.KppUtil;
import jp.bravovel.wallet.util.LogUtil;

/**
 * au ID ログイン通信コールバック
 * kpp_token 取得
 * */
public class GetKppTokenCallback implements auIdLogin.IASTTokenCallback {

    /**  アクティビティ */
    private Activity mActivity;
    
    /**
     * コンストラクタ
     * 
     * @param activity アクティビティ
     */
    public GetKppTokenCallback(final Activity activity) {
        mActivity = activity;
    }

    @Override
    public void onSuccess(final String token, final String result) {

        LogUtil.d("KPP au IDトークン取得");
        // The login state is always passed as LOGINED, because this callback is only reached after
        // a token was obtained.
        KppUtil.provisioningKpp(mActivity, auIdLogin.ASTLoginState.LOGINED, token);
    }

    @Override
    public void onError(final auIdLogin.ASTResult result) {

        // result.getMessage() is used in the log before the error is shown.
        LogUtil.d("KPP au IDトークン取得失敗：%s", result.getMessage());
        AuIdLoginUtil.showASTLoginErrorIfResultError(mActivity, result);

    }

}
