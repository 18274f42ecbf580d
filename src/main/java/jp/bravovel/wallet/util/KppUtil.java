/*
 * Registers the device with the KPP library for the current AST login state. provisioningKpp
 * checks that the library is usable and gives it an FCM device token, taken from the
 * WalletApplication cache or fetched from FirebaseInstanceId and then cached. It then hands off to
 * provisioningKppCommunication, which asks the library whether setup is needed and chooses plain
 * registration, registration with an au ID token, or nothing. One shared callback handles the
 * outcome: a re-registration request restarts provisioningKpp, and a token error asks for a new
 * token. The Firebase trace SET_AST_PUSH covers setDeviceToken, and SET_AST_PUSH_REGISTRATION runs
 * from each register call to its callback.
 */
package jp.bravovel.wallet.util;

import android.app.Activity;
import android.content.Context;

import com.google.firebase.iid.FirebaseInstanceId;
import com.lanretix.android.ast.auIdLogin;
import com.lanretix.android.kpplib.KppLibCallback;
import com.lanretix.android.kpplib.KppLibClient;
import com.lanretix.android.kpplib.KppLibResponse;
import com.lanretix.android.kpplib.KppLibState;
import com.lanretix.android.kpplib.KppLibValidatePushResponse;

import java.util.Map;

import jp.bravovel.wallet.R;
import jp.bravovel.wallet.activity.WalletApplication;
import jp.bravovel.wallet.enums.FirebaseCustomTrace;
import jp.bravovel.wallet.model.callback.GetKppTokenCallback;
import jp.co.evvefen.smartplatform.bridge.CoreSupport;

/**
 * All members are static, and each entry point fetches KppLibClient.getInstance itself, so no
 * client is kept between calls.
 */
public class KppUtil {

    /**
     * KPP対応レベル
     */
    private static final int KPP_LIB_NOT_COVERED = 0;       //KPP非対応
    private static final int KPP_LIB_OUT_OF_SERVICE = 1;    //サービス提供時間外
    /**
     * isValidKppLib accepts only this level from getValidPushPlatformVersion; any other level
     * stops provisioning before it starts.
     */
    private static final int KPP_LIB_VALID = 2;             //KPP正常

    /**
     * au認証エラーコード
     */
    private static final int AU_ID_TOKEN_ILLEGAL = 4003;//トークンが不正
    /**
     * didFailToRegisterForKppWithError treats this code and 4003 as a bad au ID token and requests
     * a fresh one instead of giving up.
     */
    private static final int AU_ID_TOKEN_EXPIRED = 4004;//トークンの有効期限が切れている

    /**
     * KPP 初期設定処理
     */
    public static void provisioningKpp(final Activity activity, final auIdLogin.ASTLoginState astLoginState){
        // A null token makes the NECESSARY_REGISTER_AUID branch fetch an au ID token itself rather
        // than use one supplied by the caller.
        provisioningKpp(activity, astLoginState, null);
    }

    /**
     * KPP 初期設定処理
     */
    public static void provisioningKpp(final Activity activity, final auIdLogin.ASTLoginState astLoginState, final String token){

        //ライブラリの利用可否を判断
        if (!isValidKppLib(activity)){
            LogUtil.d("didFinishRegisterPushSettingWithError ProvisioningKpp終了理由：KPPライブラリ利用不可");
            return;
        }

        // astLoginState must be non-null from here on, since name() is called on it for logging
        // and for every library request.
        LogUtil.d("registerPushSetting ProvisioningKpp Start ASTLoginState：%s", astLoginState.name());

        final KppLibClient instance = KppLibClient.getInstance(activity);
        String deviceToken = WalletApplication.getInstance().getFcmDeviceToken();
        // A cached token is used at once. Otherwise the token is fetched asynchronously, and
        // provisioning continues only in the success listener; no failure listener is attached.
        if (!StrUtil.isEmpty(deviceToken)) {
            // The trace covers only the setDeviceToken call, not the later validity check or
            // registration.
            FirebasePerformanceHelper.INSTANCE.startTrace(FirebaseCustomTrace.SET_AST_PUSH);
            instance.setDeviceToken(deviceToken);
            FirebasePerformanceHelper.INSTANCE.stopTrace(FirebaseCustomTrace.SET_AST_PUSH);

            LogUtil.d("registerPushSetting [KPP] setDeviceToken deviceToken：%s", deviceToken);

            provisioningKppCommunication(activity, astLoginState, token, instance);
        } else {
            FirebaseInstanceId.getInstance().getInstanceId()
                    .addOnSuccessListener(instanceIdResult -> {
                        String newToken = instanceIdResult.getToken();
                        FirebasePerformanceHelper.INSTANCE.startTrace(FirebaseCustomTrace.SET_AST_PUSH);
                        instance.setDeviceToken(newToken);
                        FirebasePerformanceHelper.INSTANCE.stopTrace(FirebaseCustomTrace.SET_AST_PUSH);

                        LogUtil.d("registerPushSetting [KPP] setDeviceToken deviceToken：%s", newToken);

                        // Caching the fetched token lets the next call take the synchronous branch
                        // above.
                        WalletApplication.getInstance().setFcmDeviceToken(newToken);

                        provisioningKppCommunication(activity, astLoginState, token, instance);
                    });
        }
    }

    /**
     * KPP有効性のチェック
     * @return 有効ならtrue
     */
    public static boolean isValidKppLib(Context context){

        KppLibClient instance = KppLibClient.getInstance(context);
        // A missing client counts as unusable. Provisioning then stops without any library call.
        if (instance == null){
            LogUtil.e("registerPushSetting [KPP] KppLibClient is Null");
            return false;
        }

        // The core flag from AuIdLoginUtil is passed to the library, which reports the supported
        // level for that mode.
        boolean isCore = AuIdLoginUtil.isCore(context);
        return instance.getValidPushPlatformVersion(isCore) == KPP_LIB_VALID;
    }

    /**
     * 端末情報設定
     */
    public static void setDeviceToken(Context context, String deviceToken){
        KppLibClient instance = KppLibClient.getInstance(context);
        if (instance == null){
            LogUtil.e("registerPushSetting [KPP] KppLibClient is Null");
            return;
        }
        // This sets the token without the SET_AST_PUSH trace that provisioningKpp uses.
        instance.setDeviceToken(deviceToken);
    }

    /**
     * Push検証 Start
     */
    public static KppLibValidatePushResponse validatePush (Context context, auIdLogin.ASTLoginState astLoginState, Map<String, String> pushParam){

        KppLibClient instance = KppLibClient.getInstance(context);
        if (instance == null) {
            LogUtil.e("registerPushSetting [KPP] KppLibClient is Null");
            // Callers must handle null, which means no client was available; it is not a failed
            // validation.
            return null;
        }

        return instance.validatePush(astLoginState.name(), pushParam);
    }

    private static void provisioningKppCommunication(Activity activity, final auIdLogin.ASTLoginState astLoginState, String token, KppLibClient instance) {
        // The library's state is checked before anything else. If a registration is already
        // PROVISIONING, the method returns so that a second one is not started.
        KppLibResponse isKppSettingValidResponse = instance.isKppSettingValid(astLoginState.name());
        if (isKppSettingValidResponse.getLibState() == KppLibState.PROVISIONING){
            LogUtil.d("registerPushSetting KPPライブラリプロビ処理：プロビ処理中 ASTLoginState：%s", astLoginState.name());
            return;
        }

        //プロビ処理用のコールバック生成
        KppLibCallback callback = new KppLibCallback() {
            @Override
            public void shouldRegisterAuidForKpp() {
                LogUtil.d("didFinishRegisterPushSettingWithRetry KPPライブラリプロビ処理：再プロビ");
                // The login state is read again from the activity instead of using the captured
                // parameter, so the retry uses the current state.
                auIdLogin.ASTLoginState astLoginState = AuIdLoginUtil.getASTLoginState(activity);
                // The two-argument overload passes a null token, so a retry that reaches the au ID
                // branch fetches a fresh token.
                provisioningKpp(activity, astLoginState);
            }

            @Override
            public void didRegisterForKpp(int i) {
                LogUtil.d("didFinishRegisterPushSetting KPPライブラリプロビ処理：成功");
                FirebasePerformanceHelper.INSTANCE.stopTrace(FirebaseCustomTrace.SET_AST_PUSH_REGISTRATION);
            }

            @Override
            public void didFailToRegisterForKppWithError(int i) {
                LogUtil.d("didFinishRegisterPushSettingWithError KPPライブラリプロビ処理失敗：%d", i);
                // The trace is cancelled rather than stopped, so failed registrations are not
                // recorded as timings.
                FirebasePerformanceHelper.INSTANCE.cancelTrace(FirebaseCustomTrace.SET_AST_PUSH_REGISTRATION);

                //トークン不正・期限切れの場合はトークンを再取得する
                if (i == AU_ID_TOKEN_ILLEGAL || i == AU_ID_TOKEN_EXPIRED){
                    // Unlike the first fetch below, this passes true as the third argument. The
                    // result goes to GetKppTokenCallback instead of being registered inline here.
                    AuIdLoginUtil.getAuidToken(activity, activity.getString(R.string.kpp_cp_id), true, new GetKppTokenCallback(activity));
                }
            }
        };

        LogUtil.d("didFinishRegisterPushSetting KppLibResponse：%s", isKppSettingValidResponse.getResponseCode().name());

        // Any response code not listed falls through with only the log line above.
        switch (isKppSettingValidResponse.getResponseCode()){
            //KPP有効性 正常
            case UNNECESSARY_REGISTER:
                LogUtil.d("didFinishRegisterPushSettingWithError KPPライブラリ有効性チェック 有効：プロビ済のため処理不要");
                break;

            case NECESSARY_REGISTER_AUID:
                // Without a logged-in CoreSupport status, nothing is registered and no token is
                // requested.
                if (!CoreSupport.isLoggedStatus()){
                    LogUtil.d("didFinishRegisterPushSetting Not Login");
                    return;
                }

                // With no supplied token, a token is fetched and registration happens in
                // onSuccess. With a supplied token, registration starts at once.
                if (token == null) {
                    //au ID トークン取得
                    AuIdLoginUtil.getAuidToken(activity, activity.getString(R.string.kpp_cp_id), false, new auIdLogin.IASTTokenCallback() {
                        @Override
                        public void onSuccess(String auidToken, String auId) {
                            LogUtil.d("didFinishRegisterPushSetting KPP au IDトークン取得：%s", auidToken);

                            //KPPライブラリでプロビ処理
                            FirebasePerformanceHelper.INSTANCE.startTrace(FirebaseCustomTrace.SET_AST_PUSH_REGISTRATION);
                            // The trace starts only after the token arrives, so it measures
                            // registration alone, up to the callback.
                            instance.registerAuidForKpp(astLoginState.name(), auidToken, callback);
                        }

                        @Override
                        public void onError(auIdLogin.ASTResult astResult) {
                            LogUtil.d("didFinishRegisterPushSettingWithError KPP au IDトークン取得失敗：%s", astResult.getMessage());

                            // A token failure does not start registration, so the registration
                            // trace is never started in this path.
                            AuIdLoginUtil.showASTLoginErrorIfResultError(activity, astResult);
                        }
                    });
                } else {
                    LogUtil.d("didFinishRegisterPushSetting KPP registerAuidForKpp KPP Token ：%s", token);

                    //KPPライブラリでプロビ処理
                    FirebasePerformanceHelper.INSTANCE.startTrace(FirebaseCustomTrace.SET_AST_PUSH_REGISTRATION);
                    instance.registerAuidForKpp(astLoginState.name(), token, callback);
                }
                break;

            case NECESSARY_REGISTER:
                LogUtil.d("didFinishRegisterPushSetting KPP registerForKpp ASTLoginState ：%s", astLoginState.name());
                //KPPライブラリでプロビ処理
                FirebasePerformanceHelper.INSTANCE.startTrace(FirebaseCustomTrace.SET_AST_PUSH_REGISTRATION);
                // This registration needs no au ID token, so the login check above is not applied.
                instance.registerForKpp(astLoginState.name(), callback);
                break;

            //KPP有効性 異常
            case FAILED_INVALID_PARAM:
                //パラメータ不正
                LogUtil.d("didFinishRegisterPushSettingWithError KPPライブラリ有効性チェック 無効：パラメータ不正");
                break;
            case FAILED_UNSUPPORTED:
                //OS未対応
                LogUtil.d("didFinishRegisterPushSettingWithError KPPライブラリ有効性チェック 無効：OSがM未満");
                break;
        }
    }
}
