/*
 * Runs the screen shown before login: a six-page swipeable introduction, a login button and a side
 * menu drawer. On create and on resume it starts background Core requests whose listeners chain
 * the start-up dialogs: the version result leads to a forced or recommended update dialog or to
 * the push setting dialog, and that dialog leads to the notice request and notice dialog.
 * canDispDialog keeps these dialogs from stacking, while mAppCheckRet, isPushDialogOpened and the
 * CoreDataManager intent flag decide which requests a resume starts. The login button starts login
 * directly or through a selection dialog, checking SIM state for the contract-based choices.
 */
package jp.bravovel.wallet.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.sybedor.synapse.kddi.android.library.SynapseAnalytics;

import java.util.ArrayList;
import java.util.List;

import jp.bravovel.wallet.R;
import jp.bravovel.wallet.common.Action;
import jp.bravovel.wallet.common.WalletCommon;
import jp.bravovel.wallet.constants.GaFbConstants;
import jp.bravovel.wallet.constants.WebRequestConst;
import jp.bravovel.wallet.core.util.AppVersionHelper;
import jp.bravovel.wallet.core.util.AuIdLoginHelper;
import jp.bravovel.wallet.core.util.NetworkHelper;
import jp.bravovel.wallet.core.util.PermissionHelper;
import jp.bravovel.wallet.core.util.QuicheConnectStatusHelper;
import jp.bravovel.wallet.core.util.TwoStepAuthHelper;
import jp.bravovel.wallet.data.helper.SignUpCampaignInfoHelper;
import jp.bravovel.wallet.enums.ReproEventName;
import jp.bravovel.wallet.enums.SchemeType;
import jp.bravovel.wallet.enums.SideMenuAdgShowType;
import jp.bravovel.wallet.model.BaseParameter;
import jp.bravovel.wallet.model.Core;
import jp.bravovel.wallet.model.CoreDataManager;
import jp.bravovel.wallet.model.Notification;
import jp.bravovel.wallet.model.VersionInfo;
import jp.bravovel.wallet.ui.login.AuIdSettingTypeDialog;
import jp.bravovel.wallet.ui.login.CreateAuIdTypeDialog;
import jp.bravovel.wallet.ui.login.LoginTypeDialog;
import jp.bravovel.wallet.ui.sidemenu.SideMenuAdapter;
import jp.bravovel.wallet.ui.sidemenu.model.SideMenuItem;
import jp.bravovel.wallet.util.AuIdLoginUtil;
import jp.bravovel.wallet.util.CocoaUtil;
import jp.bravovel.wallet.util.FirebaseAnalyticsHelper;
import jp.bravovel.wallet.util.LogUtil;
import jp.bravovel.wallet.util.LogoutStatusHelper;
import jp.bravovel.wallet.util.PrefUtil;
import jp.bravovel.wallet.util.ReproUtil;
import jp.bravovel.wallet.util.SideMenuHelper;
import jp.bravovel.wallet.util.StrUtil;
import jp.bravovel.wallet.util.WalletLogger;
import jp.bravovel.wallet.util.WalletUtil;
import jp.bravovel.wallet.view.WalletToolBar;
import jp.co.evvefen.smartplatform.bridge.CoreSupport;

import kotlin.Unit;

/**
 * Dialog references are kept as fields for two reasons: canDispDialog reads their isShowing state,
 * and onDestroy dismisses and clears them.
 */
public class UserLoginActivity extends AppCompatActivity {
    /** 共通処理 */
    private Context mContext;
    /**
     * Application context handed to most Core requests started here; dialogs, views and animations
     * use mContext, which is the activity itself.
     */
    private Context mApplicationContext;

    private ViewGroup mDecView;
    /**
     * Checked by showPromotionReviewDialog to skip the review dialog; onStop and onDestroy reset
     * it to false.
     */
    private boolean mMoveDispFlg = false;
    private boolean mDrawerSlideFlag = false;

    /** ダイアログ */
    private AlertDialog mAppDialog;
    /**
     * Recommended-update dialog; unlike mAppDialog, its cancel button and a back cancel both
     * continue to the push setting dialog.
     */
    private AlertDialog mAppDialogReco;
    /**
     * Shared by both SIM-absent error kinds (dispDialog kinds 3 and 4); only one can appear at a
     * time because dispDialog asks canDispDialog first.
     */
    private AlertDialog mAbsentSimErrorDialog;

    /** ログイン時SIM未挿入エラー */
    private static final int LOGIN_ABSENT_SIM_ERROR = 3;
    /** au ID作成時SIM未挿入エラー */
    private static final int CREATE_ABSENT_SIM_ERROR = 4;

    /**
     * 新着情報
     */
    private AlertDialog mNewNoticeDialog;
    /**
     * Last successful notice result, stored by checkNewNotification and read by
     * dispDialog(NEW_NOTICE_INFO) when the notice dialog is built.
     */
    private Notification mNewNoticeInfo;
    /**
     * The dialog kinds passed to dispDialog (0 forced update, 1 recommended update, 2 notice, 3
     * and 4 SIM errors) must stay distinct; NOT_SETTING (-1) matches none of them, so dispDialog
     * does nothing for it.
     */
    private static final int NEW_NOTICE_INFO = 2;
    private AlertDialog mAuIdAuthErrorDialog;

    /**
     * Manifest agreement dialog; onPause dismisses it so the copy rebuilt by the next onResume
     * does not stack on an old one, and canDispDialog does not consult it.
     */
    private AlertDialog mPermissionAlertDialog = null;
    private AlertDialog mPushSettingAlertDialog = null;

    /**
     * Fragment-based selection dialogs, added through the support fragment manager; onDestroy
     * dismisses each one only when its inner Dialog exists and is showing.
     */
    private LoginTypeDialog mLoginTypeDialog;

    private AuIdSettingTypeDialog mAuIdSettingTypeDialog;

    private CreateAuIdTypeDialog mCreateAuIdTypeDialog;

    /** 未設定状態         */
    private static final int NOT_SETTING = -1;
    /** 更新必須           */
    private static final int FORCE_APP_VER_UP = 0;
    /** 更新推奨           */
    private static final int RECOMM_APP_VER_UP = 1;

    /** 非同期処理 */
    private Core mTopScreenInfoCore;
    /**
     * Each request field gets a new Core before every execute; onPause cancels whichever are set
     * through cancelCore.
     */
    private Core mUpdataVersionCore;
    private Core mNewInfoCore;

    // プッシュ設定ダイアログ表示中かどうか
    private boolean isPushDialogOpened;
    // アプリバージョンチェックの判定結果
    private int mAppCheckRet;

    /**
     * Holds one ImageView per introduction page; the displayed child index is the current page,
     * from 0 to mTotalPage - 1.
     */
    private ViewFlipper mIntroductionFlipper ;
    /**
     * One indicator ImageView per page, in the same order as the flipper children, so indicator i
     * marks page i.
     */
    private LinearLayout mPageCtrlLayout ;

    /**
     * Previous and next arrows; the previous arrow is hidden on the first page and the next arrow
     * on the last page, and onFling looks both up again.
     */
    private ImageView mTutorialLeftIcon ;
    private ImageView mTutorialRightIcon ;

    /**
     * Built by initPromotionReviewCallback just before the review dialog is shown; running it
     * clears isPromotionReviewDialogShown.
     */
    private WalletCommon.DialogCallback mPromotionReviewCallback;
    // プロモーションレビュー表示中かどうかのフラグ
    private boolean isPromotionReviewDialogShown;

    /**
     * Highest page index reached in the introduction; the slide helpers and onFling only ever
     * raise it.
     */
    private int mReadPage = 0 ;
    /**
     * Number of introduction pages, 6 after initIntroductionView; a value of 1 disables flinging
     * and hides the next arrow and the indicators.
     */
    private int mTotalPage = 0 ;

    /**
     * Starts the version check and the top screen info request in parallel. Their listeners may
     * finish in either order, which is why the notice request waits until mAppCheckRet holds a
     * result.
     */
    @Override
    protected final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_login);
        // Intentによる遷移カウント用フラグの初期化
        CoreDataManager.setIntentFlg(true);

        // 画面遷移履歴のリストにアクティビティを登録する
        WalletCommon.setActivityHistoryList(this);

        // 起動状態の変更
        PrefUtil.putSpValInt(this, "DuringStartup", 2);
        mContext = this;
        mApplicationContext = this.getApplicationContext();

        mDecView = (ViewGroup)getWindow().getDecorView();

        Button loginBtn = (Button)findViewById(R.id.login);
        loginBtn.setOnClickListener(mOnClickListener);

        // A result passed by the launching screen lets isCheckedAppVersion answer before this
        // screen's own check returns; without the extra it stays NOT_SETTING (-1), so notices wait
        // for mVersionListener.
        final Intent activityIntent = getIntent();
        /** アプリバージョンチェック判定結果 */
        mAppCheckRet = activityIntent.getIntExtra("UPDATE_CHECK_RET",NOT_SETTING);

        // アプリバージョンチェックWebAPI 呼び出し
        mUpdataVersionCore = new Core(mApplicationContext, null, mVersionListener, Action.CHECK_VERSION);
        mUpdataVersionCore.execute();

        mTopScreenInfoCore = new Core(mApplicationContext, null, mTopScreenInfoListener, Action.GET_TOP_SCREEN_INFO);
        mTopScreenInfoCore.execute();

        // Must run after setContentView, since it finds the flipper, the indicator layout and the
        // arrows by id.
        initIntroductionView();

        // Wires the toolbar's menu icon to updateSideMenu and the drawer close event to
        // sideMenuAdgStop.
        initToolBar();

        // GA送信
        WalletLogger.sendGaCxaDispLog("Top(Pre-Login)");
    }

    @Override
    public final void onStart() {
        super.onStart();
    }

    @Override
    public final void onRestart() {
        super.onRestart();
    }

    /**
     * Trigger when the screen is displayed again
     */
    @Override
    protected final void onResume() {
        // onCreate sets the intent flag to true, so the first resume after creation takes the
        // in-app branch below and clears the flag. A later resume with nothing having set the
        // flag, such as a return from another app, refetches the version and the top screen info.
        super.onResume();
        onResumeFromBaseActivity();

        // An unexpected logout is recognised by a non-empty stored logoutReason on a device that
        // has logged in before; the reason goes with the screen log and to Crashlytics.
        String logoutReason = PrefUtil.getSpValStr(WalletApplication.getInstance(),  "logoutReason", "");
        if (PrefUtil.getSpValBoolean(this, "keyAlreadyLoggedIn") && !logoutReason.isEmpty()) {
            // 予期せぬログアウト後に、ログイン画面を表示する場合
            WalletLogger.sendLoggingOutScreenView(GaFbConstants.Screen.BEFORE_LOGIN_UNEXPECTED.getScreenName(), logoutReason);
            FirebaseAnalyticsHelper.INSTANCE.logScreenEvent(GaFbConstants.Screen.BEFORE_LOGIN_UNEXPECTED.getScreenName());
            LogoutStatusHelper.INSTANCE.getLogoutStatus(WalletApplication.getInstance())
                    .setLogoutStatusToCrashlytics(WalletApplication.getInstance().getFirebaseCrashlytics(), logoutReason);
        } else {
            // 予期せぬログアウト以外 (初回など)
            // GA送信
            WalletLogger.sendGaCxaDispLog(GaFbConstants.Screen.BEFORE_LOGIN.getScreenName());

            // FB Logging
            FirebaseAnalyticsHelper.INSTANCE.logScreenEvent(GaFbConstants.Screen.BEFORE_LOGIN.getScreenName());
        }
        // The version check is repeated only while no tracked dialog is showing, so a visible
        // update dialog is not replaced; top screen info is refetched in every case.
        if (!CoreDataManager.getmIntentTransFlg()) {
            // 外部からアプリ遷移を行った場合
            if (canDispDialog()) {
                mUpdataVersionCore = new Core(mApplicationContext, null, mVersionListener, Action.CHECK_VERSION);
                mUpdataVersionCore.execute();
            }

            mTopScreenInfoCore = new Core(mApplicationContext, null, mTopScreenInfoListener, Action.GET_TOP_SCREEN_INFO);
            mTopScreenInfoCore.execute();
        } else {

            // 内部(アプリ内)から遷移時に表示を行う
            if (null != mAuIdAuthErrorDialog ) {
                mAuIdAuthErrorDialog.show();
            }
            // Same gate as mTopScreenInfoListener: notices are fetched only once a version result
            // exists, no update is pending and the push dialog is closed, so the notice dialog
            // waits for those dialogs.
            if (isCheckedAppVersion() && !isUpdateAppVersion() && !isPushDialogOpened) {
                // アップデートが不要の場合は、新着情報を表示する
                mNewInfoCore = new Core(mApplicationContext, null, mNewInfoFinListener, Action.GET_NEWNOTIFICATION);
                mNewInfoCore.execute();
            }
            // intentによる遷移フラグをfalseにする
            CoreDataManager.setIntentFlg(false);
        }
        // mVersionListener records the check time through setVersionInfoIntervalTime; when
        // CoreDataManager later reports that a refresh is due, the check reruns on either branch,
        // again only while no dialog is showing.
        if (CoreDataManager.isUpdateVersionInfo()) {
            // バージョン情報の更新が必要な場合
            if (canDispDialog()) {
                mUpdataVersionCore = new Core(mApplicationContext, null, mVersionListener, Action.CHECK_VERSION);
                mUpdataVersionCore.execute();
            }
        }

        // URL Scheme によるアプリ起動に対応する
        checkSchemeCall();

        // Push通知経由でのアプリ起動に対応する（URL Scheme によるアプリ起動の後に実施する必要がある）
        checkPushCall();

        // マニフェスト書き換えによる内容に同意するか
        showManifestAgreementDialog();

        // プロモーションレビューへの同意
        showPromotionReviewDialog();

        // ダイアログが表示されていないときにrepro観点のアプリ起動イベントを発生させる
        if (canDispDialog()) {
            if (!isPromotionReviewDialogShown) {
                // Repro観点のアプリ起動イベントの条件（システムダイアログ以外が全て表示されていない）を一番最後に設置する
                // また、プロモーションレビューの設定によってダイアログが表示できないパターンも考慮するためこのロジックも上記に含める
                ReproUtil.sendEventTracking(ReproEventName.EVENT_SHOW_APP_MESSAGE_NOT_LOGIN);
            }
        }

        // Each resume reloads the side menu with the default Adg show type.
        updateSideMenu(SideMenuAdgShowType.DEFAULT.getType());

    }

    /**
     * BaseActivityから移動した処理一覧
     */
    private void onResumeFromBaseActivity() {

        // The application's push-start flag is true only when the launching intent has extras and
        // a non-empty pushUrl is stored; every other case sets it to false.
        Intent intent  = getIntent();
        if (intent.getExtras() != null) {
            String pushUrl = PrefUtil.getSpValStr(this, "pushUrl");

            WalletApplication wallet = (WalletApplication)this.getApplication();
            if (pushUrl.isEmpty()) {
                wallet.setPushStarting(false);
            } else {
                wallet.setPushStarting(true);
            }
        } else {
            WalletApplication wallet = (WalletApplication)this.getApplication();
            wallet.setPushStarting(false);
        }

        // This local mContext is the application context and shadows the field for the rest of the
        // method.
        Context mContext = getApplicationContext();

        // アプリケーションレビュー表示条件を満たすかどうか
        if (PrefUtil.getSpValBoolean(mContext, "promotionReviewForPointGacha")) {
            // The gacha review dialog is shown when the major version has changed, and the flag is
            // then cleared; without a version change the flag stays set for a later resume.
            String newVersion = AppVersionHelper.INSTANCE.getMajorVersion();
            // アップデートしているの場合はレビュー表示
            if (WalletCommon.updateMajorVersion(mContext, newVersion)) {
                WalletCommon.showPromotionReviewDialog(this, "AppReviewGacha");
                PrefUtil.putSpValBoolean(mContext, "promotionReviewForPointGacha", false);
            }
        }
        CocoaUtil.checkCocoaAccess(this);
    }

    /**
     * Consumes a stored scheme once: it is cleared before being compared, so the next resume does
     * not handle it again. The top and bare wallet schemes need no action because this is already
     * the top screen.
     */
    private void checkSchemeCall() {
        String scheme = PrefUtil.getSpValStr(this, "scheme");
        if (scheme != null) {
            // 一時的に使用したスキームを削除する
            PrefUtil.putSpValStr(this, "scheme", null);

            if (scheme.equals(getString(R.string.scheme_wallettop))
                    || scheme.equals(getString(R.string.scheme_wallet))) {
                // URLが一致した場合は何もしない(現在の画面なので内部に余計な処理をさせない)
                return;
            } else if (scheme.startsWith(getString(R.string.scheme_wallet))) {
                // ネイティブの画面を表示する(現在は未使用)
                String moveSource = scheme.substring(getString(R.string.scheme_wallet).length());
                // Example: a scheme made of the wallet prefix followed by "coupon?id=1" gives
                // moveSource "coupon?id=1" and paramStr "coupon".
                int indexSep = moveSource.indexOf("?");
                if (indexSep != -1) {
                    String paramStr = moveSource.substring(0, indexSep);
                }
            }
        }
    }

    /**
     * Reads the push URL and title left in preferences. A URL classified as TOP or DEFAULT for the
     * logged-out state is logged as a top-screen push open. An http or https URL opens in the
     * in-app web view in a new task; any other value, including an empty one, clears both stored
     * values.
     */
    private void checkPushCall() {
        // Push起動判定
        Intent intent  = getIntent();

        String pushTitle = PrefUtil.getSpValStr(this, "pushTitle");
        String url = PrefUtil.getSpValStr(this, "pushUrl");
        SchemeType type = SchemeType.getNotLoginScheme(url);
        if (type == SchemeType.TOP || type == SchemeType.DEFAULT) {
            // Top
            WalletLogger.sendGaCxaDispLog("Top_Push_" + pushTitle);
        }
        if (!StrUtil.isEmpty(url) && (url.contains("http://") || url.contains("https://"))) {
            // ブラウザを開く
            Intent it = WalletUtil.getIntentForWebView(mContext, url);
            if (it != null ) {
                it.putExtra("REQUEST_TYPE", WebRequestConst.WEBVIEW_FLG_NEED_VTKT);
                it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(it);
            }
        } else {
            // push起動を初期化
            PrefUtil.putSpValStr(this, "pushUrl", "");
            PrefUtil.putSpValStr(this, "pushTitle", "");
        }
    }

    /**
     * Shows the push setting dialog on first run, when the displayedPushSettingDialog key is
     * missing or false, and otherwise goes straight to the notice request. The isPushDialogOpened
     * guard stops a second caller, such as the recommended-update cancel path, from opening
     * another copy.
     */
    private void showPushSettingDialogIfNeeded() {
        if (isPushDialogOpened) {
            return;
        }
        if (PrefUtil.hasSpKey(this, "displayedPushSettingDialog")) {
            if (!PrefUtil.getSpValBoolean(this, "displayedPushSettingDialog")) {
                // 初回アプリ起動時のみ
                isPushDialogOpened = true;
                showPushSettingDialog();
            } else {
                mNewInfoCore = new Core(mApplicationContext, null, mNewInfoFinListener, Action.GET_NEWNOTIFICATION);
                mNewInfoCore.execute();
            }
        } else {
            // 初回アプリ起動時のみ
            isPushDialogOpened = true;
            showPushSettingDialog();
        }
    }

    /**
     * プッシュ設定ダイアログを表示
     */
    private void showPushSettingDialog() {
        // Both buttons mark the dialog as shown, clear isPushDialogOpened and then request
        // notices, continuing the dialog chain. Back and outside touch cannot cancel this dialog,
        // so one of the two buttons has to be chosen.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setMessage(getString(R.string.push_setting_popup_content));
        builder.setCancelable(false);
        // OKボタン
        builder.setPositiveButton(getString(R.string.push_setting_popup_ok), (dialog, which) -> {
            PrefUtil.putSpValBoolean(mContext, "displayedPushSettingDialog", true);
            // 全ての設定をtrueにする
            PrefUtil.putSpValBoolean(mContext, "pushReceive", true);
            // The OK path turns on receipt, sound, vibration and all three opt-out categories and
            // sets pushStyle to 0; the settings path below turns on only receipt and leaves the
            // rest to the settings screen.
            PrefUtil.putSpValInt(mContext, "pushStyle", 0);
            PrefUtil.putSpValBoolean(mContext, "pushSound", true);
            PrefUtil.putSpValBoolean(mContext, "pushVibrate", true);
            PrefUtil.putSpValBoolean(mContext, "pushOptoutPoint", true);
            PrefUtil.putSpValBoolean(mContext, "pushOptoutCampaign", true);
            PrefUtil.putSpValBoolean(mContext, "pushOptoutMaintenance", true);

            //ログを送る
            WalletLogger.sendPushSettingOn1707(mContext);

            dialog.dismiss();
            isPushDialogOpened = false;
            // 新着情報を表示する
            mNewInfoCore = new Core(mApplicationContext, null, mNewInfoFinListener, Action.GET_NEWNOTIFICATION);
            mNewInfoCore.execute();

        });

        // 設定ボタン
        builder.setNegativeButton(getString(R.string.push_setting_popup_setting)
                , (dialog, which) -> {
                    // プッシュ設定画面に遷移
                    final Intent it = new Intent(mContext, UserPushSettingActivity.class);
                    it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // Starting the settings screen pauses this one, and onPause cancels pending
                    // Core requests, so the notice request below may not finish. The intent flag
                    // set next makes the following onResume take its in-app branch, which requests
                    // notices again.
                    startActivity(it);

                    // intentによる遷移フラグをtrueにする
                    CoreDataManager.setIntentFlg(true);
                    PrefUtil.putSpValBoolean(mContext, "displayedPushSettingDialog", true);
                    // Push許可はONした状態
                    PrefUtil.putSpValBoolean(mContext, "pushReceive", true);
                    dialog.dismiss();
                    isPushDialogOpened = false;
                    // 新着情報を表示する
                    mNewInfoCore = new Core(mApplicationContext, null, mNewInfoFinListener, Action.GET_NEWNOTIFICATION);
                    mNewInfoCore.execute();

                });

        // ダイアログを表示する。
        mPushSettingAlertDialog = builder.create();
        mPushSettingAlertDialog.setCanceledOnTouchOutside(false);
        // Shown only while the activity is not finishing, because showing a dialog on a finishing
        // activity can fail with a bad window token.
        if (!isFinishing()) {
            mPushSettingAlertDialog.show();
            WalletLogger.sendGaCxaDispLog(GaFbConstants.Screen.PUSH_NOTIFICATION_DIALOG.getScreenName());
        }
    }

    /**
     * Trigger when the Home button is pressed to hide the screen
     */
    @Override
    public final void onStop() {
        super.onStop();
        mMoveDispFlg = false;
    }

    /**
     * App just before the drop
     */
    @Override
    protected final void onDestroy() {


        // DuringStartup returns to 0 here after onCreate set it to 2. Each dialog still showing is
        // dismissed before its reference is dropped, since a dialog left showing when its activity
        // is destroyed leaks its window.
        super.onDestroy();

        // 起動状態の変更
        PrefUtil.putSpValInt(this, "DuringStartup", 0);

        mMoveDispFlg = false;

        if (null != mAppDialog && mAppDialog.isShowing()) {
            mAppDialog.dismiss();
        }
        if (null != mAppDialogReco && mAppDialogReco.isShowing()) {
            mAppDialogReco.dismiss();
        }
        if (null != mAbsentSimErrorDialog && mAbsentSimErrorDialog.isShowing()) {
            mAbsentSimErrorDialog.dismiss();
        }
        if (null != mNewNoticeDialog && mNewNoticeDialog.isShowing()) {
            mNewNoticeDialog.dismiss();
        }
        if (null != mPushSettingAlertDialog && mPushSettingAlertDialog.isShowing()) {
            mPushSettingAlertDialog.dismiss();
        }
        if (null != mLoginTypeDialog) {
            // A DialogFragment's getDialog is null until its dialog is created, so both checks are
            // needed before calling isShowing.
            if (null != mLoginTypeDialog.getDialog()) {
                if (mLoginTypeDialog.getDialog().isShowing()) {
                    mLoginTypeDialog.dismiss();
                }
            }
        }
        if (null != mAuIdSettingTypeDialog) {
            if (null != mAuIdSettingTypeDialog.getDialog()) {
                if (mAuIdSettingTypeDialog.getDialog().isShowing()) {
                    mAuIdSettingTypeDialog.dismiss();
                }
            }
        }
        if (null != mCreateAuIdTypeDialog) {
            if (null != mCreateAuIdTypeDialog.getDialog()) {
                if (mCreateAuIdTypeDialog.getDialog().isShowing()) {
                    mCreateAuIdTypeDialog.dismiss();
                }
            }
        }

        mDecView = null;
        mAppDialog = null;
        mAppDialogReco = null;
        mAbsentSimErrorDialog = null;
        mNewNoticeInfo = null;
        mNewNoticeDialog = null;
        mAuIdAuthErrorDialog = null;
        mPermissionAlertDialog = null;
        mPushSettingAlertDialog = null;
        mLoginTypeDialog = null;
        mAuIdSettingTypeDialog = null;
        mCreateAuIdTypeDialog = null;
        mTopScreenInfoCore = null;
        mUpdataVersionCore = null;
        mNewInfoCore = null;
        mPermissionAlertDialog = null;

        mIntroductionFlipper = null;
        mPageCtrlLayout = null;
    }

    /**
     * Closing the drawer and cancelling requests here means the next resume starts with a closed
     * menu and with the requests that onResume starts again.
     */
    @Override
    protected final void onPause() {
        super.onPause();

        // 画面遷移
        SynapseAnalytics.send(this);

        cancelCore();

        // Dismissing the manifest agreement dialog here lets onResume rebuild it, without two
        // copies stacking, while agreement is still missing.
        if (null != mPermissionAlertDialog) {
            mPermissionAlertDialog.dismiss();
        }

        // サイドメニューが開いている場合は閉じる
        final DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        }
    }


    /**
     * The intent flag is set even when the press only closes the drawer, so the next onResume
     * takes the in-app branch instead of refetching.
     */
    @Override
    public final void onBackPressed() {
        // 画面遷移フラグ
        CoreDataManager.setIntentFlg(true);
        final DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * The menu key is consumed on both down and up, so the system never handles it; only the up
     * event clicks the toolbar's left item, which gives one menu action per press.
     */
    @Override
    public final boolean dispatchKeyEvent(KeyEvent event) {
        // サイドメニュー追加のためmenuキー押下時にサイドメニューを表示するようにする
        if (KeyEvent.KEYCODE_MENU == event.getKeyCode()) {
            WalletToolBar toolbar = (WalletToolBar) findViewById(R.id.toolbar);
            if (toolbar != null && event.getAction() == KeyEvent.ACTION_UP) {
                toolbar.onClick(findViewById(R.id.left_item));
            }
            return true;
        }

        return super.dispatchKeyEvent(event);
    }

    /**
     *  アプリバージョンチェック完了時の処理
     */
    private Core.FinishedListener mVersionListener = new Core.FinishedListener() {
        // Maps the result code to a dialog kind: 1 is a forced update, 3 is a recommended update
        // unless one was already shown this session, and any other code means none. Example: code
        // 3 with the session flag unset gives RECOMM_APP_VER_UP; a second code 3 in the same
        // session gives NOT_SETTING and moves on to the push setting dialog.
        @Override
        public final void finished(final BaseParameter param) {
            final VersionInfo info = (VersionInfo)param;

            // Storing the code first lets isCheckedAppVersion and isUpdateAppVersion gate later
            // notice requests.
            mAppCheckRet = info.getAppCheckResultCode();
            // アップデート必須判定
            int appVerUpFlg = NOT_SETTING;

            // 更新必須の場合
            if (1 == mAppCheckRet) {
                appVerUpFlg = FORCE_APP_VER_UP;
            } else if (3 == mAppCheckRet
                    && !WalletCommon.getRecommendAppVersionUpFlg()) {
                /* 　更新推奨かつ本セッション中で当該表示未実施の場合   */
                appVerUpFlg = RECOMM_APP_VER_UP;
            }

            // 次回のアップデートダイアログの表示可否判定用時間を更新
            CoreDataManager.setVersionInfoIntervalTime();

            // ダイアログ表示判断
            dispDialog(appVerUpFlg);
            // The push setting dialog follows here only when no update dialog is due; for a
            // recommended update it follows when that dialog is cancelled, and a forced update has
            // no such path.
            if (appVerUpFlg == NOT_SETTING && canDispDialog()) {
                showPushSettingDialogIfNeeded();
            }
        }
    };

    /**
     * Ignores rapid repeat taps and shows a connection error when offline. Otherwise it starts a
     * LOG_OUT request with no listener, begins login, clears the stored connection and campaign
     * state, and logs the click under a category that depends on whether this device has logged in
     * before.
     */
    private View.OnClickListener mOnClickListener = view -> {
        int viewId = view.getId();
        if (viewId == R.id.login) {
            if (!CoreSupport.isFastDoubleClick()) {
                if (!NetworkHelper.INSTANCE.isConnected(this)) {
                    AuIdLoginUtil.showConnectError(this);
                } else {
                    Core logoutCore = new Core(mApplicationContext, null, null, Action.LOG_OUT);
                    logoutCore.execute();
                    // Login starts right after the logout request is queued, without waiting for
                    // that request to finish.
                    loginOrShowSelectDialog();
                    QuicheConnectStatusHelper.INSTANCE.removeQuicheConnectStatus(WalletApplication.getInstance());
                    // remove campaign info
                    SignUpCampaignInfoHelper.INSTANCE.removeSignUpCampaignInfo();
                    //ログインStart
                    if (PrefUtil.getSpValBoolean(this, "keyAlreadyLoggedIn")) {
                        // 一度ログインしている場合
                        WalletLogger.sendGaCxaCategoryActionLog(GaFbConstants.Category.BEFORE_LOGIN_UNEXPECTED_CLICK.getCategoryName(), GaFbConstants.Action.BEFORE_LOGIN_LOGIN.getActionName());
                    } else {
                        // 一度もログインしていない場合
                        WalletLogger.sendGaCxaCategoryActionLog(GaFbConstants.Category.BEFORE_LOGIN_CLICK.getCategoryName(), GaFbConstants.Action.BEFORE_LOGIN_LOGIN.getActionName());
                        // 一度ログインしている場合に設定する preference の値を更新
                        PrefUtil.putSpValBoolean(this, "keyAlreadyLoggedIn", true);
                    }
                }
            }
        }
    };

    /**
     * Runs when top screen info arrives. It sends the login-status profile and requests notices
     * only if the version result is known to need no update and the push dialog is closed; while
     * the version check is still pending, mVersionListener continues the chain instead.
     */
    private Core.FinishedListener mTopScreenInfoListener = new Core.FinishedListener() {

        @Override
        public final void finished(final BaseParameter param) {
            // repro send
            ReproUtil.sendLoginStatusProfile();
            if (isCheckedAppVersion() && !isUpdateAppVersion() && !isPushDialogOpened) {
                    // アップデートが不要の場合は、新着情報を表示する
                mNewInfoCore = new Core(mContext, null, mNewInfoFinListener, Action.GET_NEWNOTIFICATION);
                mNewInfoCore.execute();
            }
            return;
        }
    };

    /**
     * 新着情報の取得完了時の処理です。
     */
    private Core.FinishedListener mNewInfoFinListener = param -> {
        // A notice is shown only for a non-null result with result code 0; any other result ends
        // the dialog chain without a dialog.
        final Notification notice = (Notification) param;
        if (checkNewNotification(notice)) {
            dispDialog(NEW_NOTICE_INFO);
        }
    };

    /**
     * 新着情報があるかチェックします。
     *
     * @param notice
     * 新着情報の取得結果
     *
     * @return 新着情報ある判定
     */
    private boolean checkNewNotification(final Notification notice) {
        boolean ret = false;
        if (null != notice) {
            if (0 == notice.getResultCode()) {
                mNewNoticeInfo = notice;
                ret = true;
            }
        }
        return ret;
    }

    /**
     * ダイアログが表示可能かどうかの判断
     *
     * @return boolean
     *            trueの場合dispDialogでダイアログ表示可能
     */
    private boolean canDispDialog() {
        // Returns false while any of the six tracked AlertDialogs is showing: auth error, forced
        // update, recommended update, SIM error, notice or push setting. The manifest agreement
        // dialog, the review dialog and the fragment dialogs are not counted, so they can appear
        // alongside these.
        boolean isCanDispDialog = true;
        if (null != mAuIdAuthErrorDialog
                && mAuIdAuthErrorDialog.isShowing()) {
            isCanDispDialog = false;
        } else if (null != mAppDialog
                && mAppDialog.isShowing()) {
            // アップデート必須ダイアログ表示中
            isCanDispDialog = false;
        } else if (null != mAppDialogReco
                && mAppDialogReco.isShowing()) {
            // アップデート推奨ダイアログ表示中
            isCanDispDialog = false;
        } else if (null != mAbsentSimErrorDialog
                && mAbsentSimErrorDialog.isShowing()) {
            // SIM未挿入エラーダイアログ表示中
            isCanDispDialog = false;
        } else if (null != mNewNoticeDialog
                && mNewNoticeDialog.isShowing()) {
            // 新着情報表示ダイアログ表示中
            isCanDispDialog = false;
        } else if (null != mPushSettingAlertDialog
                && mPushSettingAlertDialog.isShowing()) {
            // Push通知設定ダイアログ表示中
            isCanDispDialog = false;
        }

        return isCanDispDialog;
    }

    /**
    * ダイアログ表示を実行します。
    *
    * @param appVerUpFlg
    *   表示するダイアログの種別
    */
    private void dispDialog(final int appVerUpFlg) {
        // Builds and shows one dialog of the given kind, only when canDispDialog allows it and the
        // activity is not finishing; a kind blocked by a visible dialog is dropped, not queued.
        if (FORCE_APP_VER_UP == appVerUpFlg) {
            if (canDispDialog()) {
                // 更新必須の場合ダイアログを表示する
                mAppDialog = WalletCommon.getAppVersionDialog(mContext).create();
                mAppDialog.setCanceledOnTouchOutside(false);
                // The forced update dialog can be cancelled with back but not by an outside touch,
                // and no cancel listener is attached to it here.
                mAppDialog.setCancelable(true);
                // ダイアログ表示状態の保持
                if (!UserLoginActivity.this.isFinishing()) {
                    mAppDialog.show();
                    WalletLogger.sendGaCxaDispLog("Popup_Force_Verup");
                    FirebaseAnalyticsHelper.INSTANCE.logScreenEvent(GaFbConstants.Screen.POPUP_FORCE_VERUP.getScreenName());
                }
            }
        } else if (RECOMM_APP_VER_UP == appVerUpFlg) {
            if (canDispDialog()) {
                final AlertDialog.Builder appVersionDialogRecoBuilder = WalletCommon.getAppVersionDialogReco(mContext);
                // The cancel button and a back cancel (the listener below) both continue to the
                // push setting dialog.
                appVersionDialogRecoBuilder.setNegativeButton(R.string.app_cancel_button, (dialog, which) -> showPushSettingDialogIfNeeded());
                // 更新推奨の場合ダイアログを表示する
                mAppDialogReco = appVersionDialogRecoBuilder.create();
                mAppDialogReco.setCanceledOnTouchOutside(false);
                mAppDialogReco.setCancelable(true);
                mAppDialogReco.setOnCancelListener(dialog -> showPushSettingDialogIfNeeded());

                // 同一セッションでの当該ダイアログ表示状態の保持
                WalletCommon.setRecommendAppVersionUpFlg();
                // The session flag was set just before this check, so the recommendation is not
                // offered again this session even if the activity is finishing and the dialog is
                // skipped.
                if (!UserLoginActivity.this.isFinishing()) {
                    mAppDialogReco.show();
                    WalletLogger.sendGaCxaDispLog("Popup_Recommend_Verup");
                    FirebaseAnalyticsHelper.INSTANCE.logScreenEvent(GaFbConstants.Screen.POPUP_RECOMMEND_VERUP.getScreenName());
                }
            }
        } else if (NEW_NOTICE_INFO == appVerUpFlg) {
            // The side menu is refreshed whenever notices arrive, even when the notice dialog
            // itself is blocked.
            updateSideMenu(SideMenuAdgShowType.DEFAULT.getType());
            if (canDispDialog()) {
                // 新着情報のダイアログを表示する
                final AlertDialog.Builder screen112DialogBuilder = WalletCommon.getNoticeInfoDialog(this, mNewNoticeInfo,
                        1);
                // A null builder from getNoticeInfoDialog means no notice dialog is shown for this
                // result.
                if (null != screen112DialogBuilder) {
                    mNewNoticeDialog = screen112DialogBuilder.create();
                    mNewNoticeDialog.setCanceledOnTouchOutside(false);
                    // Neither back nor an outside touch closes the notice dialog.
                    mNewNoticeDialog.setCancelable(false);
                    // ダイアログ表示状態の保持
                    if (!UserLoginActivity.this.isFinishing()) {
                        mNewNoticeDialog.show();
                    }
                }
            }
        } else if (LOGIN_ABSENT_SIM_ERROR == appVerUpFlg) {
            if (canDispDialog()) {
                // Both SIM error kinds share mAbsentSimErrorDialog and differ only in their
                // message.
                mAbsentSimErrorDialog = getLoginAbsentSimErrorDialog().create();
                mAbsentSimErrorDialog.setCanceledOnTouchOutside(false);
                mAbsentSimErrorDialog.setCancelable(true);
                if (!UserLoginActivity.this.isFinishing()) {
                    mAbsentSimErrorDialog.show();
                }
            }

        } else if (CREATE_ABSENT_SIM_ERROR == appVerUpFlg) {
            if (canDispDialog()) {

                mAbsentSimErrorDialog = getCreateAbsentSimErrorDialog().create();
                mAbsentSimErrorDialog.setCanceledOnTouchOutside(false);
                mAbsentSimErrorDialog.setCancelable(true);
                if (!UserLoginActivity.this.isFinishing()) {
                    mAbsentSimErrorDialog.show();
                }

            }
        }
    }

    /**
     * ログイン時のSIM未挿入エラーダイアログを返す
     *
     * @return ダイアログのビルダー
     */
    public AlertDialog.Builder getLoginAbsentSimErrorDialog() {
        // メッセージを作成
        String message = getString(R.string.dialog_login_absent_sim_error_title);

        //ダイアログ作成
        final AlertDialog.Builder loginAbsentSimErrorDialogBuilder = new AlertDialog.Builder(this);

        loginAbsentSimErrorDialogBuilder.setMessage(message);
        // A null button listener means the OK button simply closes the dialog.
        loginAbsentSimErrorDialogBuilder.setPositiveButton(getString(R.string.dialog_ok), null);

        return loginAbsentSimErrorDialogBuilder;
    }

    /**
     * au ID作成時のSIM未挿入エラーダイアログを返す
     *
     * @return ダイアログのビルダー
     */
    public AlertDialog.Builder getCreateAbsentSimErrorDialog() {
        // メッセージを作成
        String message = getString(R.string.dialog_create_absent_sim_error_title);

        //ダイアログ作成
        final AlertDialog.Builder createAbsentSimErrorDialogBuilder = new AlertDialog.Builder(this);

        createAbsentSimErrorDialogBuilder.setMessage(message);
        // Same layout as the login variant, with the au ID creation message.
        createAbsentSimErrorDialogBuilder.setPositiveButton(getString(R.string.dialog_ok), null);

        return createAbsentSimErrorDialogBuilder;
    }

    /**
     * Cancels each request created so far; the fields keep their Core objects until onResume or
     * the listeners replace them.
     */
    private void cancelCore() {
         // Core処理の中断
        if (null != mTopScreenInfoCore) {
            mTopScreenInfoCore.cancel();
        }

        if (null != mUpdataVersionCore) {
            mUpdataVersionCore.cancel();
        }
        if (null != mNewInfoCore) {
            mNewInfoCore.cancel();
        }
    }

    /**
     * プロモーションレビューダイアログを表示
     * 条件：起動回数50回以上かつメジャーバージョンアップ時
     *
     */
    private void showPromotionReviewDialog() {
        // ダイアログ表示中、あるいは、ダイアログ表示可能画面の移動中の場合はレビューダイアログを表示しない
        if (mMoveDispFlg) {
            return;
        }
        // Example: a stored count of 50 or more together with a major version change shows the
        // review dialog and resets the count to 1; a count of 49, or no version change, leaves the
        // count as it is. Without the promotionReview key the dialog is not considered at all.
        if (PrefUtil.hasSpKey(mContext, "promotionReview")) {
            int count = PrefUtil.getSpValInt(mContext, "promotionReview");

            // メジャーバージョンアップが発生しているかどうか
            String newVersion = AppVersionHelper.INSTANCE.getMajorVersion();
            boolean isUpdate = WalletCommon.updateMajorVersion(mContext, newVersion);

            if (count >= 50 && isUpdate) {
                // ダイアログが表示されることをフラグで検知する
                isPromotionReviewDialogShown = true;
                initPromotionReviewCallback();
                WalletCommon.showPromotionReviewDialog(this, "AppReview",
                        mPromotionReviewCallback);
                // 表示回数リセット
                PrefUtil.putSpValInt(mContext, "promotionReview", 1);
            }
        }
    }

    /**
     * プロモーションレビューダイアログのコールバックを初期化
     */
    private void initPromotionReviewCallback() {
        // Clearing the flag when the review dialog reports back lets later resumes send the
        // app-start tracking event again.
        mPromotionReviewCallback = () -> {
            // ダイアログが表示されたかの状態を false にする
            isPromotionReviewDialogShown = false;
        };
    }

    /**
     * アプリバージョンチェックの結果、取得に成功したかどうか
     * @return
     */
    private boolean isCheckedAppVersion() {
        // アップデートの有無に関してのcallbackより先に、別asyncに呼び出されている別メソッドの結果で画面描画をしてしまう可能性があるので対応
        if (mAppCheckRet == NOT_SETTING) {
            // NOT_SETTING means neither the launch extra nor mVersionListener has supplied a
            // result yet.
            return false;
        }
        return true;
    }

    /**
     * アップデートが必要か
     * @return
     */
    private boolean isUpdateAppVersion() {
        // Codes 1 and 3 both count, even when the recommended dialog was already shown this
        // session; in that case notices arrive only through mVersionListener and
        // showPushSettingDialogIfNeeded.
        if (1 == mAppCheckRet || 3 == mAppCheckRet) {
            return true;
        }
        return false;
    }

    /**
     * 書き直ししているマニフェストに同意
     */
    private void showManifestAgreementDialog() {
        // Shown on every resume until the user agrees; disagreeing or pressing back finishes the
        // activity, and outside touches do not dismiss it.
        if (PrefUtil.getSpValBoolean(this, "manifest_agreement")) {
            return;
        }

        final AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(getString(R.string.permission));

        // レイアウト取得
        final View view = getLayoutInflater().inflate(R.layout.dialog_manifest_agreement, null);
        dialog.setView(view);

        // OKボタン
        dialog.setPositiveButton(getString(R.string.permission_agree), (dlg, whichButton) -> {
            PrefUtil.putSpValBoolean(this, "manifest_agreement", true);
            WalletLogger.sendGaCxaCategoryActionLog(GaFbConstants.Category.PERMISSION_DIALOG_CLICK.getCategoryName(), GaFbConstants.Action.PERMISSION_AGREE.getActionName());

            dlg.dismiss();
        });

        // キャンセルボタン
        dialog.setNegativeButton(getString(R.string.permission_disagree), (dlg, whichButton) -> {
            WalletLogger.sendGaCxaCategoryActionLog(GaFbConstants.Category.PERMISSION_DIALOG_CLICK.getCategoryName(), GaFbConstants.Action.PERMISSION_DISAGREE.getActionName());

            dlg.dismiss();
            finish();
        });

        // Back is handled in the key listener, so it finishes the activity instead of only
        // cancelling the dialog.
        dialog.setOnKeyListener((dlg, keyCode, event) -> {
            // 戻るキー押下
            if (KeyEvent.KEYCODE_BACK == keyCode) {
                dlg.dismiss();
                finish();
                return true;
            }

            return false;
        });

        // ダイアログを表示
        mPermissionAlertDialog = dialog.create();
        mPermissionAlertDialog.setCanceledOnTouchOutside(false);
        mPermissionAlertDialog.show();

        WalletLogger.sendGaCxaDispLog(GaFbConstants.Screen.PERMISSION_DIALOG.getScreenName());
    }

    /**
     * onDown must return true: onTouch returns the detector's result, and a false for the down
     * event would stop the flipper receiving the rest of the gesture, so onFling would never run.
     */
    private GestureDetector.OnGestureListener mOnGestureListener = new GestureDetector.OnGestureListener() {

        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public void onShowPress(MotionEvent e) {

        }
        // スクロールイベント処理
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return false;
        }
        // イベント処理
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {

        }

        // フリック操作
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

            // With a single page a fling is consumed without moving.
            if (mTotalPage == 1) {
                return true;
            }

            mTutorialLeftIcon = findViewById(R.id.tutorial_left_icon);
            mTutorialRightIcon = findViewById(R.id.tutorial_right_icon);

            // 横方向のフリックの場合
            if (Math.abs(velocityX) > Math.abs(velocityY)) {
                // Only flings faster horizontally than vertically turn pages; other flings return
                // false.
                int displayedChild = mIntroductionFlipper.getDisplayedChild();

                if (mReadPage < displayedChild) {
                    mReadPage = displayedChild;
                }
                //右へフリック
                if (e1.getX() < e2.getX()) {

                    // Flinging right goes back one page. On page 1 it moves to page 0 and hides
                    // the previous arrow; on page 0 it does not move, since showPrevious would
                    // wrap to the last page; on any other page it moves back and shows both
                    // arrows, so with 6 pages, page 3 goes to page 2.
                    if (displayedChild == 0 || displayedChild == 1) {
                        if(displayedChild != 0) {
                            slideBannerFromLeftInRight();
                        }
                        mTutorialLeftIcon.setVisibility(View.INVISIBLE);
                        mTutorialRightIcon.setVisibility(View.VISIBLE);
                    } else {
                        slideBannerFromLeftInRight();
                        mTutorialLeftIcon.setVisibility(View.VISIBLE);
                        mTutorialRightIcon.setVisibility(View.VISIBLE);
                    }
                return true;
                //左へフリック
                } else {
                    // Flinging left mirrors this at the end: with 6 pages, page 4 moves to page 5
                    // and hides the next arrow, page 5 stays put so showNext does not wrap to page
                    // 0, and pages 0 to 3 advance with both arrows shown.
                    if (displayedChild == mTotalPage - 2 || displayedChild == mTotalPage - 1) {
                        if(displayedChild != mTotalPage - 1) {
                            slideBannerFromRightInLeft();
                        }
                        mTutorialLeftIcon.setVisibility(View.VISIBLE);
                        mTutorialRightIcon.setVisibility(View.INVISIBLE);
                    } else {
                        slideBannerFromRightInLeft();
                        mTutorialLeftIcon.setVisibility(View.VISIBLE);
                        mTutorialRightIcon.setVisibility(View.VISIBLE);
                    }
                return true;
                }
            }
            return false;
        }
    };

    /**
     * Builds the introduction: one flipper image and one indicator per banner, page 0 marked,
     * indicator updates driven by layout passes, a square flipper, and swipes handled through a
     * GestureDetector.
     */
    private void initIntroductionView() {

        mTutorialLeftIcon = findViewById(R.id.tutorial_left_icon);
        mTutorialRightIcon = findViewById(R.id.tutorial_right_icon);

        mTutorialLeftIcon.setVisibility(View.INVISIBLE);

        // The arrow handlers read getDisplayedChild after sliding because showPrevious and
        // showNext change the displayed child at once; for example, pressing previous on page 1
        // lands on page 0 and hides this arrow.
        mTutorialLeftIcon.setOnClickListener(v -> {
            slideBannerFromLeftInRight();
            if (mIntroductionFlipper.getDisplayedChild() == 0) {
                mTutorialLeftIcon.setVisibility(View.INVISIBLE);
                mTutorialRightIcon.setVisibility(View.VISIBLE);
            } else {
                mTutorialLeftIcon.setVisibility(View.VISIBLE);
                mTutorialRightIcon.setVisibility(View.VISIBLE);
            }

        });

        mTutorialRightIcon.setOnClickListener(v -> {
            slideBannerFromRightInLeft();
            // With 6 pages, pressing next on page 4 lands on page 5 and hides the next arrow.
            if (mIntroductionFlipper.getDisplayedChild() == mTotalPage - 1) {
                mTutorialLeftIcon.setVisibility(View.VISIBLE);
                mTutorialRightIcon.setVisibility(View.INVISIBLE);
            } else {
                mTutorialLeftIcon.setVisibility(View.VISIBLE);
                mTutorialRightIcon.setVisibility(View.VISIBLE);
            }

        });

        mIntroductionFlipper = findViewById(R.id.introduction_flipper) ;
        mPageCtrlLayout = findViewById(R.id.layout_banner_page_ctrl) ;
        // Both views are required; without either one no pages are built.
        if (mIntroductionFlipper == null || mPageCtrlLayout == null) {

            return ;
        }

        // Clearing both first keeps flipper children and indicators in step at exactly one per
        // banner.
        mIntroductionFlipper.removeAllViews() ;
        mPageCtrlLayout.removeAllViews() ;
        // 画像データ
        ArrayList<Integer> bannerList = new ArrayList<>();
        bannerList.add(R.drawable.tutorial_01);
        bannerList.add(R.drawable.tutorial_02);
        bannerList.add(R.drawable.tutorial_03);
        bannerList.add(R.drawable.tutorial_04);
        bannerList.add(R.drawable.tutorial_05);
        bannerList.add(R.drawable.tutorial_06);

        // Six banners give mTotalPage 6, which means pages 0 to 5.
        mTotalPage = bannerList.size();

        for (int nextViewId: bannerList) {
            // バナー画像表示用View

            LinearLayout.LayoutParams flipperParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            flipperParams.gravity = Gravity.CENTER_HORIZONTAL;
            // ImageView を生成
            ImageView bannerView = new ImageView(mContext);
            // ImageView にリソースIDから取得したDrawable を設定
            bannerView.setImageDrawable(getResources().getDrawable(nextViewId));
            // LayoutParams を設定 (必須)
            bannerView.setLayoutParams(flipperParams);
            // ViewFlipper に View を追加
            mIntroductionFlipper.addView(bannerView);

            LinearLayout.LayoutParams pageParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // setMargins takes pixels, so the 7-pixel spacing is not scaled for screen density.
            pageParams.setMargins(7, 7, 7, 0);
            ImageView pageView = new ImageView(mContext);
            pageView.setBackgroundResource(R.drawable.and_1080_otoku_07);
            pageView.setLayoutParams(pageParams);

            // ページインジケータを追加
            mPageCtrlLayout.addView(pageView);

        }

        //初期表示ページの設定
        changeBannerPage(0);

        // ViewFlipperがめくれる毎に表示ページのインジケータを更新
        final View.OnLayoutChangeListener listener = (v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
            // Runs on every layout pass of the flipper, so the indicator follows page changes made
            // by the arrows and by flings alike.
            int i = mIntroductionFlipper.getDisplayedChild();
            changeBannerPage(i);
        };

        mIntroductionFlipper.addOnLayoutChangeListener(listener);

        // 縦横端末それぞれの画面幅を取得
        Display display = getWindowManager().getDefaultDisplay();
        // Pointオブジェクトサイズ保持用
        Point size = new Point();
        display.getSize(size);
        // The flipper height is set to the display width, giving a square banner area; for
        // example, a 1080-pixel-wide display gives a 1080-pixel-high flipper.
        int width = size.x;
        // for banner
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, width);
        mIntroductionFlipper.setLayoutParams(params);

        // A single page hides the next arrow and the indicator row; the previous arrow is already
        // hidden above.
        if (mTotalPage == 1) {
            mTutorialRightIcon.setVisibility(View.INVISIBLE);
            mPageCtrlLayout.setVisibility(View.INVISIBLE);
        } else {
            mTutorialRightIcon.setVisibility(View.VISIBLE);
            mPageCtrlLayout.setVisibility(View.VISIBLE);
        }
        final GestureDetector gd = new GestureDetector(this, mOnGestureListener);
        mIntroductionFlipper.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gd.onTouchEvent(event);
            }

        });
    }


    /**
     * Shows the previous page sliding in from the left; mReadPage records the page being left, so
     * it keeps the furthest page reached. Callers avoid page 0, where showPrevious would wrap to
     * the last page.
     */
    private void slideBannerFromLeftInRight() {
        if (null == mIntroductionFlipper) {

            return;
        }
        int currentPage = mIntroductionFlipper.getDisplayedChild();

        if (mReadPage < currentPage) {
            mReadPage = currentPage;
        }

        Animation slideInLeft = AnimationUtils.loadAnimation(mContext, R.anim.slide_in_from_left);
        Animation slideOutRight = AnimationUtils.loadAnimation(mContext, R.anim.slide_out_to_right);

        mIntroductionFlipper.setInAnimation(slideInLeft);
        mIntroductionFlipper.setOutAnimation(slideOutRight);
        mIntroductionFlipper.showPrevious();

    }

    /**
     * Shows the next page sliding in from the right and records the page about to appear, so from
     * page 2 mReadPage becomes at least 3. Callers avoid the last page, where showNext would wrap
     * to page 0.
     */
    private void slideBannerFromRightInLeft() {
        if (null == mIntroductionFlipper) {

            return;
        }
        int currentPage = mIntroductionFlipper.getDisplayedChild() + 1;

        if (mReadPage < currentPage) {
            mReadPage = currentPage;
        }

        Animation slideInRight = AnimationUtils.loadAnimation(mContext, R.anim.slide_in_from_right);
        Animation slideOutLeft = AnimationUtils.loadAnimation(mContext, R.anim.slide_out_to_left);

        mIntroductionFlipper.setInAnimation(slideInRight);
        mIntroductionFlipper.setOutAnimation(slideOutLeft);
        mIntroductionFlipper.showNext();

    }

    /**
     * Gives the indicator at position the selected background and every other indicator the normal
     * one; a position outside 0 to childCount - 1 leaves none selected.
     */
    private void changeBannerPage(int position) {
        if (null == mPageCtrlLayout) {

            return;
        }
        int childCount = mPageCtrlLayout.getChildCount();
        for (int i = 0; i < childCount; i++) {
            ImageView child = (ImageView) mPageCtrlLayout.getChildAt(i);
            if (i == position) {
                child.setBackgroundResource(R.drawable.and_1080_otoku_08);
            } else {
                child.setBackgroundResource(R.drawable.and_1080_otoku_07);
            }

        }
    }

    /**
     * Request code 0 continues login only when exactly one result came back and it was granted; a
     * denial or an empty result shows the contact info dialog instead. Other request codes are
     * ignored.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull final String[] permissions, @NonNull final int[] grantResults) {
        switch (requestCode) {
            case 0:
                if (grantResults.length == 1  && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    AuIdLoginHelper.INSTANCE.startLogin(this);
                } else {
                    PermissionHelper.INSTANCE.showGetAccountsContactInfoDialog(this);
                }
                break;
            default:
                break;
        }
    }

    /**
     * The contract login choice needs a SIM: with SIM_STATE_ABSENT it shows the login SIM error,
     * otherwise it sets ALML mode, marks the user as not open-login and logs in or requests
     * permission. The open login choice sets core mode, marks the user as open-login and starts
     * login without a SIM check.
     */
    public void showLoginTypeDialog() {
        mLoginTypeDialog = new LoginTypeDialog();
        mLoginTypeDialog.setCallback(new LoginTypeDialog.DialogListener() {
            @Override
            public void onAuContractLoginButton() {
                TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
                if (tm.getSimState() != TelephonyManager.SIM_STATE_ABSENT) {
                    AuIdLoginUtil.setAstALMLMode(mContext);
                    AuIdLoginUtil.updateOpenUserForALML(mContext,false);
                    AuIdLoginHelper.INSTANCE.loginOrRequestPermission(UserLoginActivity.this);
                } else {
                    dispDialog(LOGIN_ABSENT_SIM_ERROR);
                }
            }

            @Override
            public void onOpenLoginButton() {
                AuIdLoginUtil.setAstCoreMode(mContext);
                AuIdLoginUtil.updateOpenUserForALML(mContext,true);
                AuIdLoginHelper.INSTANCE.startLogin(UserLoginActivity.this);
            }
        });
        if (!isFinishing()) {
            // commitAllowingStateLoss avoids the IllegalStateException that a plain commit throws
            // after the activity state has been saved.
            getSupportFragmentManager().beginTransaction().add(mLoginTypeDialog, "login_type").commitAllowingStateLoss();
        }
    }

    /**
     * Uses the same SIM check as showLoginTypeDialog, but both choices open the setting menu and
     * pass its result to showASTLoginErrorIfResultError; an absent SIM shows the login SIM error
     * message.
     */
    public void showAuIdSettingTypeDialog() {
        mAuIdSettingTypeDialog = new AuIdSettingTypeDialog();
        mAuIdSettingTypeDialog.setCallback(new AuIdSettingTypeDialog.DialogListener() {
            @Override
            public void onAuContractSettingButton() {
                TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
                if (tm.getSimState() != TelephonyManager.SIM_STATE_ABSENT) {
                    AuIdLoginUtil.setAstALMLMode(mContext);
                    AuIdLoginUtil.updateOpenUserForALML(mContext,false);
                    AuIdLoginUtil.showSettingMenu(UserLoginActivity.this, result -> AuIdLoginUtil.showASTLoginErrorIfResultError(UserLoginActivity.this, result));
                } else {
                    dispDialog(LOGIN_ABSENT_SIM_ERROR);
                }
            }

            @Override
            public void onOpenSettingButton() {
                AuIdLoginUtil.setAstCoreMode(mContext);
                AuIdLoginUtil.updateOpenUserForALML(mContext,true);
                AuIdLoginUtil.showSettingMenu(UserLoginActivity.this, result -> AuIdLoginUtil.showASTLoginErrorIfResultError(UserLoginActivity.this, result));
            }
        });
        if (!isFinishing()) {
            getSupportFragmentManager().beginTransaction().add(mAuIdSettingTypeDialog, "au_id_setting_type").commitAllowingStateLoss();
        }
    }

    /**
     * Contract creation follows the login path but shows the creation-specific SIM error; the
     * other two choices open their creation pages in the web view with REQUEST_TYPE set and
     * without the NEW_TASK flag used in checkPushCall.
     */
    private void showCreateAuIdTypeDialog() {
        mCreateAuIdTypeDialog = new CreateAuIdTypeDialog();
        mCreateAuIdTypeDialog.setCallback(new CreateAuIdTypeDialog.DialogListener() {
            @Override
            public void onAuContractCreateButton() {
                TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
                if (tm.getSimState() != TelephonyManager.SIM_STATE_ABSENT) {
                    AuIdLoginUtil.setAstALMLMode(mContext);
                    AuIdLoginUtil.updateOpenUserForALML(mContext,false);
                    AuIdLoginHelper.INSTANCE.loginOrRequestPermission(UserLoginActivity.this);
                } else {
                    dispDialog(CREATE_ABSENT_SIM_ERROR);
                }
            }

            @Override
            public void onUqLoginCreateButton() {
                Intent in = WalletUtil.getIntentForWebView(mContext, getString(R.string.create_au_id_uq_url));
                if (in != null) {
                    in.putExtra("REQUEST_TYPE", WebRequestConst.WEBVIEW_FLG_NEED_VTKT);
                    startActivity(in);
                }
            }

            @Override
            public void onOpenLoginCreateButton() {
                // au ID発行画面へ遷移
                Intent in = WalletUtil.getIntentForWebView(mContext, getString(R.string.create_au_id_open_url));
                if (in != null) {
                    in.putExtra("REQUEST_TYPE", WebRequestConst.WEBVIEW_FLG_NEED_VTKT);
                    startActivity(in);
                }
            }
        });
        if (!isFinishing()) {
            getSupportFragmentManager().beginTransaction().add(mCreateAuIdTypeDialog, "create_au_id_type").commitAllowingStateLoss();
        }
    }

    /**
     * Closes the drawer first so the dialog or login screen does not appear over an open menu, and
     * resets the two-step auth verified state before any login starts. With ALML enabled the user
     * chooses a login type; otherwise login starts directly.
     */
    public void loginOrShowSelectDialog() {

        // Sidemenu をクローズする
        final DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer != null) {
            if (drawer.isDrawerOpen(GravityCompat.START)) {
                drawer.closeDrawer(GravityCompat.START);
            }
        }

        TwoStepAuthHelper.INSTANCE.updateTwoStepAuthVerifiedInfo(this.getApplication(), false);
        if (AuIdLoginUtil.isALMLEnabled(mContext)) {
            showLoginTypeDialog();
        } else {
            AuIdLoginHelper.INSTANCE.startLogin(this);
        }
    }

    /**
     * Same drawer handling as loginOrShowSelectDialog; with ALML enabled the user picks a setting
     * type, otherwise the setting menu opens directly.
     */
    public void startAuIdSetting() {
        // Sidemenu をクローズする
        final DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer != null) {
            if (drawer.isDrawerOpen(GravityCompat.START)) {
                drawer.closeDrawer(GravityCompat.START);
            }
        }
        if (AuIdLoginUtil.isALMLEnabled(mContext)) {
            showAuIdSettingTypeDialog();
        } else {
            AuIdLoginUtil.showSettingMenu(UserLoginActivity.this, result -> AuIdLoginUtil.showASTLoginErrorIfResultError(UserLoginActivity.this, result));
        }
    }

    /**
     * Redraws the hamburger badge after menu items load; it does nothing when there is no toolbar.
     */
    private void updateBadgeToHamburger() {
        WalletToolBar toolbar = (WalletToolBar) findViewById(R.id.toolbar);
        if (toolbar == null) {
            return;
        }
        toolbar.updateBadgeToHamburger();
    }

    /**
     * SideMenuItemを渡して、navigation bar を表示する
     */
    private void createDrawer(DrawerLayout drawer, List<? extends SideMenuItem> sideMenuItems) {
        // Locking the drawer closed stops swipes from opening it, while code can still open it;
        // the adapter is built only when the navigation view and its list both exist.
        if (drawer == null) {
            return;
        }
        // drawerを閉じた状態で固定
        drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        if (navigationView == null) {
            return;
        }
        RecyclerView listView = navigationView.findViewById(R.id.side_menu_list);
        if (listView == null) return;
        SideMenuAdapter menuAdapter = SideMenuHelper.INSTANCE.createMenuAdapter(this, drawer, sideMenuItems);
        SideMenuHelper.INSTANCE.setMenuAdapter(this, listView, menuAdapter);
    }

    /**
     * The menu icon reloads the side menu with the Adg shown when online and hidden when offline;
     * closing the drawer stops the Adg.
     */
    private void initToolBar() {
        WalletToolBar toolbar = (WalletToolBar) findViewById(R.id.toolbar);
        if (toolbar == null) {
            return;
        }
        DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        toolbar.setWithDrawerLayout(drawerLayout);
        toolbar.setLeftItemType(WalletToolBar.LeftItemType.GLOBAL_MENU_ICON);
        toolbar.setOnMenuIconClickListener(new WalletToolBar.OnMenuIconClickListener() {
            @Override
            public void onClick() {
                if (NetworkHelper.INSTANCE.isConnected(mContext)) {
                    updateSideMenu(SideMenuAdgShowType.SHOW.getType());
                } else {
                    updateSideMenu(SideMenuAdgShowType.HIDE.getType());
                }
            }
        });
        toolbar.setOnDrawerLayoutCloseListener(new WalletToolBar.OnDrawerLayoutCloseListener() {
            @Override
            public void onClose() {
                sideMenuAdgStop();
            }
        });
    }

    /**
     * サイドメニューの広告を停止する
     */
    private void sideMenuAdgStop() {
        // Stops the current adapter's Adg only when the drawer is actually closed. A missing view
        // or adapter ends the method early, and exceptions are only logged, so a failure here does
        // not propagate out of the close listener.
        try {
            NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
            if (navigationView == null) {
                return;
            }
            RecyclerView recyclerView = (RecyclerView)navigationView.findViewById(R.id.side_menu_list);
            if (recyclerView == null) {
                return;
            }
            SideMenuAdapter adapter = (SideMenuAdapter) recyclerView.getAdapter();
            if (adapter == null) {
                return;
            }
            SideMenuItem adgItem = adapter.getAdgItems();
            DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
            if (adgItem != null && adgItem.getAdg() != null && !drawer.isDrawerOpen(GravityCompat.START)) {
                adgItem.getAdg().stop();
            }
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

    /**
     * サイドメニューのアイテム一覧を取得する
     */
    private ArrayList<SideMenuItem> getSideMenuItems() {
        // Returns null when the navigation view, the list or the adapter is missing, as happens
        // before createDrawer has set an adapter.
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        if (navigationView == null) {
            return null;
        }
        RecyclerView recyclerView = (RecyclerView)navigationView.findViewById(R.id.side_menu_list);
        if (recyclerView == null) {
            return null;
        }
        SideMenuAdapter adapter = (SideMenuAdapter) recyclerView.getAdapter();
        if (adapter == null) {
            return null;
        }
        return adapter.getItems();
    }

    /**
     * サイドメニューのアイテムがあるかどうかを判定する
     */
    private Boolean hasItem() {
        // Declared as a boxed Boolean, but each path returns a plain true or false and never null.
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        if (navigationView == null) {
            return false;
        }
        RecyclerView recyclerView = (RecyclerView)navigationView.findViewById(R.id.side_menu_list);
        if (recyclerView == null) {
            return false;
        }
        SideMenuAdapter adapter = (SideMenuAdapter) recyclerView.getAdapter();
        if (adapter == null) {
            return false;
        }
        if (adapter.getItemCount() > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Applies the new items to the existing adapter through diffUpdate instead of replacing the
     * adapter.
     */
    private void updateDrawer(List<? extends SideMenuItem> sideMenuItems) {
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        if (navigationView == null) {
            return;
        }
        RecyclerView recyclerView = (RecyclerView)navigationView.findViewById(R.id.side_menu_list);
        if (recyclerView == null) {
            return;
        }
        SideMenuAdapter adapter = (SideMenuAdapter) recyclerView.getAdapter();
        if (adapter == null) {
            return;
        }
        adapter.diffUpdate(sideMenuItems);
    }

    /**
     * Loads menu items for the given Adg show type, passing the current items, which are null
     * before the first load. In the callback, the first load builds the drawer adapter and later
     * loads diff-update it; the badge is refreshed in both cases, and Unit.INSTANCE is returned
     * because the callback is a Kotlin function type.
     */
    private void updateSideMenu(int showType) {
        DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        SideMenuHelper.AdgItem adgItem = new SideMenuHelper.AdgItem(showType, getSideMenuItems());
        SideMenuHelper.INSTANCE.loadMenuItems(this, null, adgItem, items -> {
            if (hasItem()) {
                updateDrawer(items);
            } else {
                createDrawer(drawerLayout, items);
            }
            updateBadgeToHamburger();
            return Unit.INSTANCE;
        });
    }
}
