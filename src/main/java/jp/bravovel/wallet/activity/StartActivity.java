/*
 * Acts as the launch screen and routes the user to another screen as soon as it resumes. onCreate
 * sets the intent flag and the server type. Each onResume sends a one-time "Loading" display log
 * and calls startNextActivity, which branches on whether the launch came from a push notification.
 * A push launch goes to the notification detail screen, or to the main or login screen with the
 * push URL and index carried along. Other launches may first store a QR shortcut scheme, then pass
 * through two-step auth, auto-charge auth and the privacy-policy agreement check before the main
 * screen. Each route ends by finishing this activity.
 */
package jp.bravovel.wallet.activity;

import android.content.Intent;
import android.os.Bundle;

import jp.bravovel.wallet.BuildConfig;
import jp.bravovel.wallet.common.Action;
import jp.bravovel.wallet.common.GlobalConfig;
import jp.bravovel.wallet.common.WalletCommon;
import jp.bravovel.wallet.core.util.AutoChargeUseHelper;
import jp.bravovel.wallet.core.util.PaymentInfoCacheHelper;
import jp.bravovel.wallet.core.util.TwoStepAuthHelper;
import jp.bravovel.wallet.core.util.VTKTHelper;
import jp.bravovel.wallet.core.util.VersionInfoHelper;
import jp.bravovel.wallet.enums.SchemeType;
import jp.bravovel.wallet.enums.ShortCutType;
import jp.bravovel.wallet.model.Core;
import jp.bravovel.wallet.model.CoreDataManager;
import jp.bravovel.wallet.ppm.PrivacyPolicyManagerModel;
import jp.bravovel.wallet.ppm.PrivacyPolicyManagerModelImpl;
import jp.bravovel.wallet.qr.remote.model.AgreementModel;
import jp.bravovel.wallet.ui.autocharge.RealTimeChargeAuthActivity;
import jp.bravovel.wallet.ui.main.WalletMainActivity;
import jp.bravovel.wallet.ui.twostepauth.TwoStepAuthActivity;
import jp.bravovel.wallet.util.AuIdLoginUtil;
import jp.bravovel.wallet.util.FirebasePerformanceHelper;
import jp.bravovel.wallet.util.PrefUtil;
import jp.bravovel.wallet.util.ReproUtil;
import jp.bravovel.wallet.util.WalletLogger;
import jp.bravovel.wallet.util.WalletUtil;
import jp.co.evvefen.smartplatform.bridge.CoreSupport;

/**
 * スタート画面表示アクティビティ.
 */
public class StartActivity extends BaseActivity {

    /******************************************************************************************
     * 変数
     *****************************************************************************************/
    /** 初回起動フラグ */
    private boolean firstLoad = true;

    /******************************************************************************************
     * ライフサイクル＆イベント処理
     *****************************************************************************************/

    @Override
    protected final void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Passing 0 for both animations removes the transition animation when this screen appears.
        overridePendingTransition(0, 0); // アニメーション固定

        // バージョンチェックAPI処理後のリフレッシュの場合はスタート表示のスタートアクティビティには遷移しない
        // On a refresh after the version check, setup is skipped here and onResume also returns
        // early, so no navigation starts.
        if (WalletApplication.getInstance().isRefreshedVTKT()) {
            return;
        }

        // その他スタート画面の場合は常にtrue
        CoreDataManager.setIntentFlg(true);

        // APIサーバ種別設定
        GlobalConfig.setServerType(BuildConfig.SERVER_MODE);
    }

    @Override
    protected final void onResume() {
        super.onResume();

        // バージョンチェックAPI処理後のリフレッシュの場合はスタート表示のスタートアクティビティには遷移しない
        if (WalletApplication.getInstance().isRefreshedVTKT()) return;

        // GAのログを送信
        if (firstLoad) {
            WalletLogger.sendGaCxaDispLog("Loading");
            firstLoad = false;
        }

        //　自動遷移処理
        startNextActivity();
    }

    @Override
    protected final void onPause() {
        super.onPause();

        // When AuIdLoginUtil reports ALML enabled, the screen finishes as soon as it leaves the
        // foreground, so returning to the app cannot resume it and route a second time.
        if (AuIdLoginUtil.isALMLEnabled(this)) {
            this.finish();
        }
    }

    @Override
    public final void onStop() {
        super.onStop();

        if (AuIdLoginUtil.isALMLEnabled(this)) {
            this.finish();
        }
    }

    @Override
    protected final void onDestroy() {
        super.onDestroy();

        this.finish();
    }

    @Override
    public final void onBackPressed() {
        // Back runs a CLEAN_CACHE action through Core and finishes without starting any other
        // screen.
        clearCache();
        finish();
    }

    /**
     * スタート画面の最終画面に遷移する.
     */
    private void startNextActivity() {
        ReproUtil.sendLoginStatusProfile();

        // 画面遷移インターバルの時刻を初期化
        CoreDataManager.initIntervalTime();

        // バージョン情報のモデルクラスを更新する
        VersionInfoHelper.INSTANCE.updateVersionInfo(new WalletApplication().get(this));

        // プッシュ通知から起動された場合はPush通知用の遷移処理を行う
        if (WalletCommon.isOpenFromPush(this)) {
            startNextActivityFromPush();
        } else { // プッシュ通知以外の場合
            // ショートカットから起動された場合は、スキーマを設定
            Intent intent = getIntent();
            if (intent != null) {
                // shortcut_start is compared with the two QR shortcut ids. On a match, that
                // shortcut's scheme URL is saved under the "scheme" preference key and the cached
                // pay code is cleared. Any other value, or a missing extra, leaves both untouched,
                // and moveToWalletTop runs in every case.
                String shortcut = intent.getStringExtra("shortcut_start");
                if (ShortCutType.QR_PAY.getShortCutId().equals(shortcut)) {
                    PrefUtil.putSpValStr(this, "scheme", SchemeType.QR_PAY.getSchemeUrl());
                    PaymentInfoCacheHelper.INSTANCE.clearPayCode();
                } else if (ShortCutType.QR_READ.getShortCutId().equals(shortcut)) {
                    PrefUtil.putSpValStr(this, "scheme", SchemeType.QR_READ.getSchemeUrl());
                    PaymentInfoCacheHelper.INSTANCE.clearPayCode();
                }
            }
            // TOPへ
            moveToWalletTop();
        }
    } // startNextActivity

    private void clearCache() {
        // キャッシュクリア
        Core core = new Core(StartActivity.this, null, null, Action.CLEAN_CACHE);
        core.execute();
    }

    /**************************************************
     * プッシュ通知から起動した場合のスタート画面から遷移するアクティビティ
     **************************************************
     * プッシュ通知の詳細情報取得先URLからスキームタイプを取得し<br>
     * スキームタイプに応じて遷移するアクティビティを切り替える<br>
     * スキームタイプが詳細画面の場合は<br>
     * ・ログイン済 ・ログイン待ちに関わらず詳細画面に遷移
     **************************************************/
    private void startNextActivityFromPush() {
        // getStringExtra gives null for an absent extra; both values are passed on as they are.
        Intent intent = getIntent();
        // Push通知受信時に設定された情報取得先URL取得
        final String infoOutUrl = intent.getStringExtra("infoOutUrlFromPush");
        // Push通知受信時に設定された通知ID取得
        final String notificationIndex = intent.getStringExtra("NOTIFICATION_INDEX");

        // スキームタイプ取得
        SchemeType schemeType = SchemeType.getLoginScheme(infoOutUrl);

        // スキームタイプが詳細画面の場合は詳細画面オープン
        if (SchemeType.DETAIL == schemeType) {
            // The detail screen opens whatever the login state; the current state from WalletUtil
            // and false are passed to its intent.
            startActivity(NotificationDetailActivity.createIntent(getApplicationContext(),
                    notificationIndex, WalletUtil.getLoginState(), false));
            finish();
        } // Push通知経由先の表示画面に遷移
        else {
            moveToWalletTopFromPush(infoOutUrl, notificationIndex);
        }

    } // startNextActivityFromPush

    /**
     * ウォレットトップ画面へ遷移する.
     */
    private void moveToWalletTop() {
        // A logged-in user faces three checks in a fixed order: two-step auth, then auto-charge
        // verification, then agreement expiry. The first check that fails sends the user to its
        // own screen and returns, so a later check runs only after the earlier ones pass.
        if (CoreSupport.isLoggedStatus()) {
            if (!TwoStepAuthHelper.INSTANCE.getTwoStepAuthVerifiedInfo(getApplication()).getTwoStepAuthVerified()) {
                // Start traces are cancelled before each route from this method except the direct
                // move to the main screen in the non-expired branch, which does not cancel them.
                FirebasePerformanceHelper.INSTANCE.cancelAppStartTraces();
                startActivity(TwoStepAuthActivity.Companion.createIntent(this));
                finish();
                return;
            }

            if (!AutoChargeUseHelper.INSTANCE.getAutoChargeUseInfo(getApplication()).getAutoChargeVerified()) {
                FirebasePerformanceHelper.INSTANCE.cancelAppStartTraces();
                startActivity(RealTimeChargeAuthActivity.Companion.createIntent(this));
                finish();
                return;
            }

            // 規約バージョン番号を保存
            AgreementModel.INSTANCE.setTermsLastAgreedAppVersion();

            // 最終規約同意日から期限を過ぎているかチェック
            PrivacyPolicyManagerModel ppmModel = new PrivacyPolicyManagerModelImpl(getApplicationContext());
            if (ppmModel.isLastAgreementDateExpired()) {

                FirebasePerformanceHelper.INSTANCE.cancelAppStartTraces();

                // 画面遷移前に規約の同意状態を取得する
                ppmModel.getAgreementStateInfoAsync((response) -> {

                    // 失敗時はメイン画面へ。
                    if (response.isError() || !VTKTHelper.INSTANCE.isVTKTEnabled(this, response.getResultCode())) {
                        moveTo(WalletMainActivity.Companion.createIntent(this));
                        return;
                    }

                    // If reading the A014A flag's status throws anything, null is stored under the
                    // same key in place of a status.
                    try {
                        // QR別途の規約ステータスを保存する
                        PrefUtil.putSpValStr(WalletApplication.getInstance(), "keyPpmQrAgreementStatus",
                                response.getValidAgreementFlag("A014A").getStatus());
                    } catch (Exception e) {
                        PrefUtil.putSpValStr(WalletApplication.getInstance(),
                                "keyPpmQrAgreementStatus", null);
                    }


                    // 同意が必要な場合は同意画面へ。
                    if (response.shouldShowAgreement()) {
                        moveTo(PrivacyPolicyManagerActivity.Companion.createIntent(this));
                    }
                    // そうでなければメイン画面へ。
                    else {
                        // Only this branch updates the last agreement date before moving on; the
                        // agreement screen path leaves it unchanged.
                        ppmModel.updateLastAgreementDate(); // 最終同意日を更新
                        moveTo(WalletMainActivity.Companion.createIntent(this));
                    }
                }); // ~ getAgreementStateInfoAsync
            } else { // 期限内なら即メイン画面を表示。
                moveTo(WalletMainActivity.Companion.createIntent(this));
            }
        } // ~ if(isLoggedStatus)
        else {
            FirebasePerformanceHelper.INSTANCE.cancelAppStartTraces();
            // A user who is not logged in skips all the checks and goes to the login screen.
            moveTo(new Intent(this, UserLoginActivity.class));
        }
    }

    /**
     * Push通知経由画面起動時の処理
     *
     * @param infoOutUrl        情報取得先URL
     * @param notificationIndex Push通知ID
     */
    private void moveToWalletTopFromPush(final String infoOutUrl, final String notificationIndex) {
        // プッシュ通知タップ時のインテント復元
        Intent mNewIntent;

        // 自動ログイン状態チェック
        if (CoreSupport.isLoggedStatus()) {
            mNewIntent = new Intent(this, WalletMainActivity.class);
        } else {
            mNewIntent = new Intent(this, UserLoginActivity.class);
        }

        // 次画面遷移時前に前画面との連続遷移を防ぐためフラグを設定(画面遷移インターバルチェック時使用)
        CoreDataManager.setIntentFlg(true);

        // 新規タスクで起動し、上位のアクティビティをクリアする
        mNewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Push通知を受信時に設定された通知ID、URLを復元
        mNewIntent.putExtra("infoOutUrlFromPush", infoOutUrl);
        // The same extra keys that startNextActivityFromPush read are written back, so the next
        // screen receives the push URL and index unchanged.
        mNewIntent.putExtra("NOTIFICATION_INDEX", notificationIndex);

        // ウォレットTOP画面起動(一般起動)
        startActivity(mNewIntent);
        finish();
    } // moveToWalletTopFromPush

    /**
     * Shared exit: sets the intent flag, starts the target and finishes, so this screen is not
     * left on the back stack.
     */
    private void moveTo(Intent intent) {
        CoreDataManager.setIntentFlg(true);
        startActivity(intent);
        finish();
    }


} // StartActivity
