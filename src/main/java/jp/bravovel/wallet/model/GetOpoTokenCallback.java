/*
 * Token callback for OPO push consent. On success it saves the token in preferences under
 * "pushOPOAccessToken" and, if an event was supplied, posts it on the default EventBus. On error
 * it shows the login error when the context is an Activity and otherwise logs the cast failure.
 */
package jp.bravovel.wallet.model;

import android.app.Activity;
import android.content.Context;

import com.lanretix.android.ast.auIdLogin;

import jp.bravovel.wallet.util.AuIdLoginUtil;
import jp.bravovel.wallet.util.LogUtil;
import jp.bravovel.wallet.util.PrefUtil;

import org.greenrobot.eventbus.EventBus;

/**
 * OPO プッシュ許諾用トークン取得コールバック
 */
public class GetOpoTokenCallback<T> implements auIdLogin.IASTTokenCallback {

    private Context mContext;
    /**
     * Event of any type to post after a successful save; stays null with the one-argument
     * constructor.
     */
    private T mPostEvent;

    public GetOpoTokenCallback(final Context context) {
        mContext = context;
    }

    public GetOpoTokenCallback(final Context context, final T postEvent) {
        mContext = context;
        mPostEvent = postEvent;
    }

    @Override
    public void onSuccess(final String token, final String result) {

        // The save happens before the post, so subscribers that handle the event can already read
        // the new token.
        PrefUtil.putSpValStr(mContext, "pushOPOAccessToken", token);
        LogUtil.d("OPO_許諾通知 AccessToken取得");
        // With the one-argument constructor the token is only stored and no event is posted.
        if (mPostEvent != null) {
            EventBus.getDefault().post(mPostEvent);
        }
    }

    @Override
    public void onError(final auIdLogin.ASTResult astResult) {
            // A non-Activity context such as an application context is logged rather than shown as
            // an error.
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
