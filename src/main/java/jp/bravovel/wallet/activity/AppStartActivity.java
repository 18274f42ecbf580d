/*
 * Splash screen that routes the user to the next screen 500 ms after each resume. onCreate asks
 * the login library for a token in the background when the user is signed in but not yet logged in
 * there; it also sets the intent flag and server type and logs the display. onPause cancels the
 * pending post, so leaving the screen within the delay stops the navigation. The delayed
 * startNextActivity sends push launches to the notification detail, main or login screen with the
 * push extras attached. Other launches, after an optional QR shortcut scheme is saved, go to
 * two-step auth, privacy policy, main or login. Each of these routes finishes this activity.
 */
package jp.bravovel.wallet.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.lanretix.android.ast.auIdLogin;

import jp.bravovel.wallet.BuildConfig;
import jp.bravovel.wallet.R;
import jp.bravovel.wallet.common.Action;
import jp.bravovel.wallet.common.GlobalConfig;
import jp.bravovel.wallet.common.WalletCommon;
import jp.bravovel.wallet.core.util.TwoStepAuthHelper;
import jp.bravovel.wallet.core.util.VersionInfoHelper;
import jp.bravovel.wallet.enums.SchemeType;
import jp.bravovel.wallet.enums.ShortCutType;
import jp.bravovel.wallet.model.Core;
import jp.bravovel.wallet.model.CoreDataManager;
import jp.bravovel.wallet.ppm.PrivacyPolicyManagerModelImpl;
import jp.bravovel.wallet.ui.main.WalletMainActivity;
import jp.bravovel.wallet.ui.twostepauth.TwoStepAuthActivity;
import jp.bravovel.wallet.util.AuIdLoginUtil;
import jp.bravovel.wallet.util.PrefUtil;
import jp.bravovel.wallet.util.ReproUtil;
import jp.bravovel.wallet.util.WalletLogger;
import jp.bravovel.wallet.util.WalletUtil;
import jp.co.evvefen.smartplatform.bridge.CoreSupport;

/**
 * 起動時画面を表すクラス
 */
public class AppStartActivity extends BaseActivity {

    /** 画面遷移遅延開始クラス */
    private Handler mHandler = new Handler();

    /**
     * 遷移が0.5秒で行われるためのタイマー設定
     */
    private static final int SPLASH_LENGTH = 500;

    /** 遷移間隔をとるための制御子 */
    private Runnable runnable = new Runnable() {

        // Runs on the looper of the thread that built this activity, so navigation happens on the
        // UI thread.
        @Override
        public void run() {
            startNextActivity();
        }
    };

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // サインイン状態、かつ、au IDログイン状態がログイン済みでないときだけトークンを取得する
        if (CoreSupport.isLoggedStatus()
                && AuIdLoginUtil.getASTLoginState(this)!= auIdLogin.ASTLoginState.LOGINED){
            // Both callbacks do nothing, so the launch flow never waits for this token request or
            // reacts to its result.
            AuIdLoginUtil.getAuthToken(this,
                    getString(R.string.cp_id),
                    "bravovel_url",
                    false,
                    new auIdLogin.IASTTokenCallback() {
                        @Override
                        public void onSuccess(String authToken, String transferResult) {
                            //何もしない
                        }

                        @Override
                        public void onError(auIdLogin.ASTResult result) {
                            // 何もしない
                        }
                    });
        }

        // 起動画面とそれ以外の強制遷移ルートの区別用フラグ
        CoreDataManager.setIntentFlg(true);
        // サーバー種別を設定する
        GlobalConfig.setServerType(BuildConfig.SERVER_MODE);

        // Logs the display of the "Loading" screen.
        WalletLogger.sendGaCxaDispLog("Loading");
    }

    @Override
    protected final void onResume() {
        // Every resume posts a new delayed run; onPause removes it, so there is at most one
        // pending navigation per resumed period.
        super.onResume();
        // 0.5秒後に画面遷移する
        mHandler.postDelayed(runnable, SPLASH_LENGTH);
    }

    @Override
    protected final void onPause() {
        // If the screen is paused before 500 ms have passed, the runnable never runs, and resuming
        // starts the full delay again.
        super.onPause();
        // タイマーを切って画面を遷移させない
        mHandler.removeCallbacks(runnable);

        // ALML有効時は画面を閉じる
        if (AuIdLoginUtil.isALMLEnabled(this)) {
            // With ALML enabled the splash closes instead of waiting for the user to return.
            finish();
        }
    }

    @Override
    public final void onStop() {
        super.onStop();

        // ALML有効時は画面を閉じる
        if (AuIdLoginUtil.isALMLEnabled(this)) {
            // Same closing rule on stop, for the case where onPause did not already finish the
            // activity.
            finish();
        }
    }

    @Override
    protected final void onDestroy() {
        super.onDestroy();
        // 閉じる
        finish();
    }

    @Override
    public final void onBackPressed() {
        // Back clears the cache through a Core command and closes the app start, without going to
        // any next screen.
        clearCache();
        finish();
    }

    /*
     * 次の画面に移るためのメソッド
     */
    private void startNextActivity() {

        // Runs once the delay has passed: first the profile and interval updates, then one of the
        // two routing paths.
        ReproUtil.sendLoginStatusProfile();

        // インターバル時間の初期化と設定処理
        CoreDataManager.initIntervalTime();

        VersionInfoHelper.INSTANCE.updateVersionInfo(new WalletApplication().get(this));

        // Push通知からの起動か。
        if (WalletCommon.isOpenFromPush(this)) {
            startNextActivityFromPush();
        } else {
            Intent intent = getIntent();
            if (intent != null) {
                // The constant is the receiver of equals, so a missing "shortcut_start" extra
                // (null) matches neither type and leaves the "scheme" preference unchanged.
                String shortCutID = intent.getStringExtra("shortcut_start");
                if (ShortCutType.QR_PAY.getShortCutId().equals(shortCutID)) {
                    // 強制遷移フラグの設定 スキームを設定
                    PrefUtil.putSpValStr(this, "scheme", SchemeType.QR_PAY.getSchemeUrl());
                } else if (ShortCutType.QR_READ.getShortCutId().equals(shortCutID)) {
                    // QR read shortcut stores its own scheme URL under the same "scheme" key; both
                    // shortcut cases still go on to moveToWalletTop.
                    PrefUtil.putSpValStr(this, "scheme", SchemeType.QR_READ.getSchemeUrl());
                }
            }
            moveToWalletTop();
        }
    }

    /*
     *  キャッシュをクリアするメソッド
     */
    private void clearCache() {
        // Builds a Core command with no extra arguments and the CLEAN_CACHE action, then runs it.
        Core clearCacheCmd = new Core(this, null, null, Action.CLEAN_CACHE);
        clearCacheCmd.execute();
    }

    /**
     * Push起動時の画面遷移をする
     */
    private void startNextActivityFromPush() {
        Intent intent = getIntent();
        // The port URL and notification index both come from the push-launch intent and may be
        // null if the extras are absent.
        String port = intent.getStringExtra("infoOutUrlFromPush");
        String index = intent.getStringExtra("NOTIFICATION_INDEX");
        // Only a port resolving to the DETAIL scheme opens the detail screen directly; any other
        // value, null included, goes through moveToWalletTopFromPush.
        if (SchemeType.getLoginScheme(port) == SchemeType.DETAIL) {
            // 通知センター詳細画面へ
            startActivity(NotificationDetailActivity.createIntent(getApplicationContext(), index, WalletUtil.getLoginState(), false));
            // The detail screen is started without the NEW_TASK and CLEAR_TOP flags used by the
            // other routes.
            finish();
        } else {
            // 指定のポートへ
            moveToWalletTopFromPush(port, index);
        }
    }

    /**
     * 二段階認証判定後、Walletトップに遷移する
     */
    private void moveToWalletTop() {

        Intent intent;
        // Checks run in order: login, then two-step verification, then privacy-policy expiry; the
        // first failing check chooses the target.
        if (CoreSupport.isLoggedStatus()) {
            // 「ログイン中」フラグがある場合

            // 二段階認証済みかを確認する
            boolean isVerified = TwoStepAuthHelper.INSTANCE.getTwoStepAuthVerifiedInfo(getApplication()).getTwoStepAuthVerified();

            if (!isVerified) {
                // 未認証の場合は、二段階認証画面へ遷移
                startActivity(TwoStepAuthActivity.Companion.createIntent(this));
                //Activityを閉じる
                finish();
                // Returning here skips the intent flag and stack flags set below; the two-step
                // screen is started with whatever flags its own factory sets.
                return;
            }

            // プライバシーポリシー最終同意日時が期限切れの時は、プライバシーポリシー画面を表示する
            final PrivacyPolicyManagerModelImpl model = new PrivacyPolicyManagerModelImpl(getApplicationContext());
            if (model.isLastAgreementDateExpired()) {
                // プライバシーポリシー同意画面へ遷移
                intent = new Intent(this, PrivacyPolicyManagerActivity.class);
            } else {
                // メイン画面へ遷移
                intent = new Intent(this, WalletMainActivity.class);
            }
        } else {
            // ログイン画面へ遷移
            intent = new Intent(this, UserLoginActivity.class);
        }
        CoreDataManager.setIntentFlg(true);
        // NEW_TASK with CLEAR_TOP removes any activities above an existing instance of the target,
        // so the target opens without stale screens stacked over it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * Push通知からの場合、指定のポート先へ遷移する
     * @param port インテントに渡すポートURL
     * @param notificationIndex 通知センターのindex
     */
    private void moveToWalletTopFromPush(final String port, final String notificationIndex) {

        Intent intent;
        if (CoreSupport.isLoggedStatus()) {
            // "ログイン中"フラグがある場合、 メイン画面へ遷移
            intent = new Intent(this, WalletMainActivity.class);
        } else {
            // "ログイン中"フラグがない場合、 ログイン画面へ遷移
            intent = new Intent(this, UserLoginActivity.class);
        }
        
        CoreDataManager.setIntentFlg(true);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The push extras are forwarded under the same keys, so main or login receives the port
        // and index this screen received.
        intent.putExtra("infoOutUrlFromPush", port);
        intent.putExtra("NOTIFICATION_INDEX", notificationIndex);
        startActivity(intent);
        finish();
    }
}
