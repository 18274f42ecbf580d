/*
 * Bootstraps the app process and watches its activities. onCreate runs a fixed startup sequence:
 * it starts Firebase, registers one lifecycle listener, and configures the analytics, ad and push
 * SDKs. It then copies a CA bundle and a native library into app storage, seeds preference
 * defaults and migrates lock flags. The nested WalletActivityLifecycleCallbacks records the
 * current activity and counts started minus stopped activities to derive AppStatus. On those
 * events it runs VTKT and AST checks, which can refresh tokens, restart an activity or force a
 * logout. The static getInstance, currentActivity and isReturnToForground all depend on onCreate
 * having stored the instance.
 */
package jp.bravovel.wallet.activity;

import android.app.Activity;
import android.app.Application;
import android.app.KeyguardManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.multidex.MultiDexApplication;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.LogLevel;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.perf.FirebasePerformance;
import com.lanretix.android.ast.auIdLogin;
import com.sybedor.synapse.kddi.android.library.SynapseConfig;

import io.repro.android.Repro;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import jp.bravovel.wallet.R;
import jp.bravovel.wallet.common.AdvertisingIdClient;
import jp.bravovel.wallet.common.WalletCommon;
import jp.bravovel.wallet.core.util.ACSTHelper;
import jp.bravovel.wallet.core.util.AuIdLoginHelper;
import jp.bravovel.wallet.core.util.AuPayCampaignHelper;
import jp.bravovel.wallet.core.util.TypefaceHelper;
import jp.bravovel.wallet.core.util.VTKTHelper;
import jp.bravovel.wallet.db.DbHelper;
import jp.bravovel.wallet.db.DbManager;
import jp.bravovel.wallet.enums.AuidLogoutReason;
import jp.bravovel.wallet.enums.CustomDimension;
import jp.bravovel.wallet.enums.FirebaseCustomTrace;
import jp.bravovel.wallet.enums.FirebaseEvents;
import jp.bravovel.wallet.enums.FirebaseParams;
import jp.bravovel.wallet.enums.LogoutReason;
import jp.bravovel.wallet.enums.ReproUserProfileName;
import jp.bravovel.wallet.model.CoreDataManager;
import jp.bravovel.wallet.model.callback.GetAstTokenCallbackNoRedirect;
import jp.bravovel.wallet.ui.login.AuidLoginActivity;
import jp.bravovel.wallet.ui.main.DeviceCredentialActivity;
import jp.bravovel.wallet.ui.main.DeviceCredentialSchemeActivity;
import jp.bravovel.wallet.ui.main.WalletMainActivity;
import jp.bravovel.wallet.ui.miniapp.MiniAppActivity;
import jp.bravovel.wallet.util.AppBadgeUtil;
import jp.bravovel.wallet.util.AuIdLoginUtil;
import jp.bravovel.wallet.util.CocoaUtil;
import jp.bravovel.wallet.util.DeviceCredentialHelper;
import jp.bravovel.wallet.util.FirebaseAnalyticsHelper;
import jp.bravovel.wallet.util.FirebasePerformanceHelper;
import jp.bravovel.wallet.util.LogUtil;
import jp.bravovel.wallet.util.PrefUtil;
import jp.bravovel.wallet.util.ReproUtil;
import jp.bravovel.wallet.util.StrUtil;
import jp.bravovel.wallet.util.WalletLogger;
import jp.bravovel.wallet.zoyiklop.util.KlopUtil;
import jp.bravovel.wallet.zoyiklop.util.ZoyiUtil;
import jp.co.evvefen.smartplatform.bridge.CoreSupport;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

public class WalletApplication extends MultiDexApplication {
    /**
     * One file name serves both as the asset path under jniLibs/<abi>/ and as the name of the copy
     * deployed to the files directory, so it must match the packaged asset.
     */
    private static final String SO_NAME = "lib0x000013-KSL-0x01.so";
    @Deprecated
    public WalletApplication get(Context context) {
        return (WalletApplication) context.getApplicationContext();
    }
    /**
     * Created and registered only once, lazily, by getLifecycleCallback; every activity-state
     * query in this class reads through it.
     */
    private WalletActivityLifecycleCallbacks mLifecycleCallbacks;
    /**
     * The four SDK handles are held weakly; each getter creates a fresh weak reference whenever
     * the old one is missing or cleared.
     */
    private WeakReference<Tracker> mGoogleAnalyticsWeak;
    private WeakReference<FirebaseAnalytics> mFirebaseAnalyticsWeak;
    private WeakReference<FirebaseCrashlytics> mFirebaseCrashlyticsWeak;
    private WeakReference<FirebasePerformance> mFirebasePerformanceWeak;
    private boolean mPushStarting;
    /**
     * Set at the very start of onCreate; null before that.
     */
    private static WalletApplication instance;

    /**
     * Filled either by a caller of setFcmDeviceToken or by the asynchronous success listener in
     * initRepro.
     */
    private String fcmDeviceToken = null;
    /**
     * Set by the first refreshAstCore call and never reset in this class, so the AST core refresh
     * runs at most once per process.
     */
    private boolean isRefreshedAstCore = false;
    /**
     * Guard for refreshVTKT; like the AST flag it is set once and never cleared here, so only the
     * first start activity with an invalid VTKT triggers a refresh.
     */
    private boolean isRefreshedVTKTInit = false;
    /**
     * True from the start of a VTKT refresh until its callback calls disableRefreshedVTKT on
     * either finish or error.
     */
    private boolean isRefreshedVTKT = false;
    /**
     * Set true by the Adjust deep-link listener on every deep link; only setFromCollaborationApp
     * can change it back.
     */
    private boolean isFromCollaborationApp = false;

    public FirebaseCrashlytics getFirebaseCrashlytics() {
        // Rebuilds the weak reference when it was never made or its referent was collected.
        if (mFirebaseCrashlyticsWeak == null || mFirebaseCrashlyticsWeak.get() == null) {
            FirebaseCrashlytics mFirebaseCrashlytics = FirebaseCrashlytics.getInstance();
            mFirebaseCrashlyticsWeak = new WeakReference<>(mFirebaseCrashlytics);
        }

        return mFirebaseCrashlyticsWeak.get();
    }

    public FirebaseAnalytics getFirebaseAnalytics() {
        if (mFirebaseAnalyticsWeak == null || mFirebaseAnalyticsWeak.get() == null) {
            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(WalletApplication.this);
            mFirebaseAnalyticsWeak = new WeakReference<>(mFirebaseAnalytics);
        }

        return mFirebaseAnalyticsWeak.get();
    }

    public FirebasePerformance getFirebasePerformance() {
        if (mFirebasePerformanceWeak == null || mFirebasePerformanceWeak.get() == null) {
            FirebasePerformance mFirebasePerformance = FirebasePerformance.getInstance();
            mFirebasePerformanceWeak = new WeakReference<>(mFirebasePerformance);
        }

        return mFirebasePerformanceWeak.get();
    }

    public Tracker getGoogleAnalytics() {
        if (mGoogleAnalyticsWeak == null || mGoogleAnalyticsWeak.get() == null) {
            // Each time the weak reference is cleared, a new tracker is built from the
            // R.xml.app_tracker configuration, so tracker-level settings applied by callers do not
            // carry over.
            Tracker mGoogleAnalytics = GoogleAnalytics.getInstance(WalletApplication.this).
                    newTracker(R.xml.app_tracker);
            mGoogleAnalyticsWeak = new WeakReference<>(mGoogleAnalytics);

        }

        return mGoogleAnalyticsWeak.get();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Stored first so that the static helpers already work for anything later in onCreate that
        // calls them.
        instance = this;
        // Firebase is initialised before the performance traces and Crashlytics setup that follow,
        // because both fetch Firebase instances.
        initFirebase();
        // Both startup traces keep running until something ends them; onActivityStopped cancels
        // all traces when the started-activity count falls to zero.
        FirebasePerformanceHelper.INSTANCE.startTrace(FirebaseCustomTrace.APP_START_HOME);
        FirebasePerformanceHelper.INSTANCE.startTrace(FirebaseCustomTrace.SHORTCUT_APP_START_QR);
        // ActivityのライフサイクルCallbackを登録しておく
        getLifecycleCallback();
        setCrashlytics();
        // ZoyiUtilの初期化
        ZoyiUtil.zoyiInit(this);
        KlopUtil.klopInit(this.getApplicationContext());
        initAdjust();
        CoreSupport.init(this);
        // Runs after CoreSupport.init because the destination directory comes from CoreSupport; an
        // existing cacert.pem is kept as it is.
        copyFile(R.raw.cacert, CoreSupport.getDocumentDirectoryPath(), "cacert.pem");
        initDatabase();
        initPreference();
        fixPathKSLFile();
        loadLibraryFromAssets();
        initAST();
        initSynapse();
        initAdvertisingID();
        CocoaUtil.init(getApplicationContext());
        setNotificationChannel();
        initRepro();
        // Must follow initRepro, since the profiles are sent through the Repro SDK that initRepro
        // sets up.
        sendReproUserProfiles(getApplicationContext());
        TypefaceHelper.INSTANCE.initialize(getApplicationContext());

        // Every process start resets the logged user status to the before-login state; a later
        // login is expected to change it.
        WalletLogger.setUserStatus(CustomDimension.Companion.getByStatus(CustomDimension.STARTUP_BEFORE_LOGIN.getStatus()), false);

        // ダークモード向け
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);

    }

    protected void setCrashlytics() {
        // Collection is switched on and any reports still queued from earlier runs are sent on
        // every launch.
        getFirebaseCrashlytics().setCrashlyticsCollectionEnabled(true);
        getFirebaseCrashlytics().sendUnsentReports();
    }

    protected void initAST() {
        // Failures are only logged, so startup continues even if AST initialisation throws.
        try {
            AuIdLoginUtil.init(this);
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

    private WalletActivityLifecycleCallbacks getLifecycleCallback() {
        // The null check keeps registration to one instance, even though currentActivity and
        // isReturnToForground call this method repeatedly.
        if (mLifecycleCallbacks == null) {
            WalletActivityLifecycleCallbacks callbacks = new WalletActivityLifecycleCallbacks();
            registerActivityLifecycleCallbacks(callbacks);
            mLifecycleCallbacks = callbacks;
        }

        return mLifecycleCallbacks;
    }

    private void initFirebase() {
        FirebaseApp.initializeApp(this);
    }

    private void initRepro() {
        // in-app-message のactivityの自動消去を抑止する処理
        Repro.disableInAppMessagesOnForegroundTransition();
        // Called after the in-app-message setting above; the app token is read from string
        // resources.
        Repro.setup(this, getBaseContext().getString(R.string.repro_app_token));

        // A token already held is reused and no Firebase request is made.
        String deviceToken = getFcmDeviceToken();
        if (!StrUtil.isEmpty(deviceToken)) {
            LogUtil.d("registerPushSetting [Repro] setPushRegistrationID deviceToken：%s", deviceToken);
            Repro.setPushRegistrationID(deviceToken);
            return;
        }

        // If either Firebase object is null, the method returns without a token, so Repro keeps no
        // push registration ID from this call.
        if (FirebaseInstanceId.getInstance() == null || FirebaseInstanceId.getInstance().getInstanceId() == null) {
            return;
        }

        FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(result -> {
            String token;
            // A null result becomes an empty string, which is both sent to Repro and stored as the
            // device token.
            if (result == null) {
                token = "";
            } else {
                token = result.getToken();
            }
            Repro.setPushRegistrationID(token);
            LogUtil.d("registerPushSetting [Repro] setPushRegistrationID deviceToken：%s", token);
            setFcmDeviceToken(token);
        });
    }

    /**
     * Repro各種情報の送信。
     */
    private void sendReproUserProfiles(Context context) {
        ReproUtil.sendUserProfile(ReproUserProfileName.ANDROID_VERSION, Build.VERSION.RELEASE);
        // The app version is sent as a constant integer rather than read from the package info.
        ReproUtil.sendUserProfile(ReproUserProfileName.APP_VERSION, 9040400);
        ReproUtil.sendUserProfile(ReproUserProfileName.DEVICE_NAME, Build.MODEL);

        ReproUtil.sendPushSettingProfile(context);
        ReproUtil.sendControlGroupFlagProfile(context);
    }

    @Override
    public FileInputStream openFileInput(String name) throws FileNotFoundException {
        return super.openFileInput(name);
    }


    public final boolean getPushStarting() {
        return mPushStarting;
    }

    public final void setPushStarting(boolean pushStarting) {
        mPushStarting = pushStarting;
    }

    public String getFcmDeviceToken() {
        return fcmDeviceToken;
    }

    public void setFcmDeviceToken(String fcmDeviceToken) {
        this.fcmDeviceToken = fcmDeviceToken;
    }


    /**
     * Copies a raw resource only when the target is missing, so an existing file is never
     * replaced, even by a newer resource; mkdir creates only the last directory level, so the
     * grandparent must already exist.
     */
    public final void copyFile( int resid, String dir, String filename) {
        File file = new File(dir, filename);
        if ( file.exists() ) return;

        Resources res = getResources();
		/* 保存するディレクトリ作成 */
        File parentDir = file.getParentFile();
        parentDir.mkdir();
		/* ファイルコピー */
        try (InputStream in = res.openRawResource(resid);
             OutputStream out = new FileOutputStream(file)) {
            // Copies in 4 KiB chunks until read returns -1.
            byte[] buff = new byte[1024 * 4];
            int read = 0;
            while ((read = in.read(buff)) != -1) {
                out.write(buff, 0, read);
            }
            in.close();
            out.close();
        } catch ( FileNotFoundException e ) {
            LogUtil.e(e);
        } catch ( IOException e ) {
            LogUtil.e(e);
            file.delete();
        }
    }

    private void initDatabase() {
        // The DbHelper.getInstance return value is not used.
        DbManager dbManager = new DbManager(getApplicationContext());
        DbHelper.getInstance(getApplicationContext());
        try {
            // Opening a writable database here forces creation or upgrade at startup instead of at
            // the first query; any failure is logged and startup goes on.
            dbManager.getWritableDatabase();
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

    /**
     * Each default is written only when its key is absent, so values the user already chose
     * survive restarts; for example, a missing pushReceive becomes true, while a stored false
     * stays false.
     */
    private void initPreference() {
        Context context = getApplicationContext();

		/* Push設定ダイアログ表示済みフラグ */
        if ( !PrefUtil.hasSpKey(context, "displayedPushSettingDialog") ) {
            PrefUtil.putSpValBoolean(context, "displayedPushSettingDialog", false);
        }

        // Push通知受信フラグ
        if ( !PrefUtil.hasSpKey(context, "pushReceive")) {
            PrefUtil.putSpValBoolean(getApplicationContext(), "pushReceive", true);
        }
        // Push通知受信スタイル
        if ( !PrefUtil.hasSpKey(context, "pushStyle")) {
            PrefUtil.putSpValInt(getApplicationContext(), "pushStyle", 0);
        }
        // Push通知音
        if ( !PrefUtil.hasSpKey(context, "pushSound")) {
            PrefUtil.putSpValBoolean(getApplicationContext(), "pushSound", true);
        }
        // Push通知の時にバイブ
        if ( !PrefUtil.hasSpKey(context, "pushVibrate")) {
            PrefUtil.putSpValBoolean(getApplicationContext(), "pushVibrate", true);
        }
        // Push通知の時にAUポイントに関する不要な通知
        if ( !PrefUtil.hasSpKey(context, "pushOptoutPoint")) {
            PrefUtil.putSpValBoolean(getApplicationContext(), "pushOptoutPoint", true);
        }
        // Push通知の時にキャンペーンに関する不要な通知
        if ( !PrefUtil.hasSpKey(context, "pushOptoutCampaign")) {
            PrefUtil.putSpValBoolean(getApplicationContext(), "pushOptoutCampaign", true);
        }
        // Push通知の時にメンテナンスに関する不要な通知
        if ( !PrefUtil.hasSpKey(context, "pushOptoutMaintenance")) {
            PrefUtil.putSpValBoolean(getApplicationContext(), "pushOptoutMaintenance", true);
        }

        /*
          QR決済/ポイント利用ロックキーのマージ
        */
        if (!PrefUtil.getSpValBoolean(context, "security_lock_key_merged")) {
            // マージ未実行の場合、マージを実行
            if ((PrefUtil.getSpValBoolean(context, "security_lock_using_for_au_pay")) ||
                    (PrefUtil.getSpValBoolean(context, "security_lock_using_for_pfm"))) {
                // PFMもしくはAuPayロックは使用時、LaunchをON
                PrefUtil.putSpValBoolean(context, "security_lock_using_for_launch", true);
                PrefUtil.putSpValBoolean(context, "security_lock_using_for_pfm", false);
                PrefUtil.putSpValBoolean(context, "security_lock_using_for_au_pay", false);
            }
            PrefUtil.putSpValBoolean(context, "security_lock_key_merged", true);
        }

    }

    private void initSynapse() {
        SynapseConfig.setMenuName("au_wallet_side_menu");
        SynapseConfig.setEnglishLocale(false);
        SynapseConfig.setDmpTargetingEnabled(true);
        // Debug mode and logging both follow the inverse of isProduction.
        boolean isDebug = !WalletCommon.isProduction();
        SynapseConfig.setDebugMode(isDebug);
        SynapseConfig.setLogEnabled(isDebug);
        SynapseConfig.setCacheEnabled(true);
    }

    private void initAdvertisingID() {
        // Runs on a new thread so onCreate does not wait. Preferences are updated later, so
        // readers of advertisingID early in startup may still see the previous or an absent value.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    AdvertisingIdClient.AdInfo adInfo = AdvertisingIdClient.getAdvertisingIdInfo(getApplicationContext());
                    String advertisingId = adInfo.getId();
                    final boolean isLAT = adInfo.isLimitAdTrackingEnabled();
                    // An empty ID, a null ID or any exception stores a null ID with opt-out false,
                    // overwriting whatever value was stored before.
                    if ( advertisingId != null && advertisingId.length() > 0) {
                        LogUtil.d("IdSync : success obtained advertisingId " + advertisingId);
                        SynapseConfig.setPlayAdvertisingId(advertisingId, isLAT);
                        setAdvertisingIdOnPreference(advertisingId, isLAT);
                    } else {
                        setAdvertisingIdOnPreference(null, false);
                    }
                } catch (Exception e) {
                    LogUtil.e(e);
                    setAdvertisingIdOnPreference(null, false);
                }

            }
            private void setAdvertisingIdOnPreference(String value, boolean isLAT) {
                Context context = getApplicationContext();
                PrefUtil.putSpValStr(context, "advertisingID", value);
                PrefUtil.putSpValBoolean(context, "advertisingOptOutEnabled", isLAT);
            }
        });
        thread.start();
    }

    /**
     * Called only when the started count goes from 0 to 1, so it counts foreground entries rather
     * than process starts; the count is capped at 50. For example, 49 becomes 50, and 50 stays 50.
     */
    private void setNumberOfStarts() {
        if (PrefUtil.hasSpKey(getApplicationContext(), "promotionReview")) {
            // 値の+1
            int nowCount = PrefUtil.getSpValInt(getApplicationContext(), "promotionReview");
            if (nowCount < 50) {
                nowCount = nowCount + 1;
                LogUtil.d("レビュー促進 アプリ起動回数：" + nowCount);
                PrefUtil.putSpValInt(getApplicationContext(), "promotionReview", nowCount);
            }
        } else {
            // 1回目のアプリ起動
            PrefUtil.putSpValInt(getApplicationContext(), "promotionReview", 1);
        }
    }

    /**
     * The setting "wallet.server.url" (a system property, e.g. http://127.0.0.1:8089) sends every request of the
     * app's clients to that server instead of the hosts of GlobalConfig: the wallet servers' stand-in in stubs/.
     * It is read at each request (the clients are built once; the setting may come or change later).
     */
    public void addNetworkInterceptor(OkHttpClient.Builder builder) {
        builder.addInterceptor(chain -> {
            final HttpUrl server = HttpUrl.parse(System.getProperty("wallet.server.url", ""));
            return chain.proceed(server == null ? chain.request() : chain.request().newBuilder().url(chain.request().url()
                    .newBuilder().scheme(server.scheme()).host(server.host()).port(server.port()).build()).build());
        });
    }
    public static WalletApplication getInstance() {
        return instance;
    }
    public static Activity currentActivity() {
        // Null until the first activity is created; never cleared, because onActivityDestroyed
        // does nothing, so it can refer to an activity that has already finished.
        return getInstance().getLifecycleCallback().currentActivity;
    }
    public static boolean isReturnToForground() {
        // True only from the start that moves the count from 0 to 1 until another activity start
        // raises it further.
        return getInstance().getLifecycleCallback().getAppStatus() == AppStatus.RETURNED_TO_FOREGROUND ;
    }

    public void setLogoutListener() {
        // Both listener callbacks do nothing when no activity is current; a login event forces a
        // logout first and then starts a fresh login on that activity.
        auIdLogin.ASTResult result = AuIdLoginUtil.addASTListener(new auIdLogin.IASTListener() {
            @Override
            public void onLogout() {
                LogUtil.d("ast_listener logout: " + getLifecycleCallback().currentActivity);
                if (getLifecycleCallback().currentActivity == null) {
                    return;
                }
                AuIdLoginHelper.INSTANCE.forceLogout(getLifecycleCallback().currentActivity);
            }

            @Override
            public void onLogin() {
                LogUtil.d("ast_listener login: " + getLifecycleCallback().currentActivity);
                if (getLifecycleCallback().currentActivity == null) {
                    return;
                }
                AuIdLoginHelper.INSTANCE.forceLogout(getLifecycleCallback().currentActivity);
                AuIdLoginHelper.INSTANCE.startLogin(getLifecycleCallback().currentActivity);
            }
        });
        // The result of adding the listener is passed on with the current activity, which may be
        // null at this point.
        AuIdLoginUtil.showASTLoginErrorIfResultError(getLifecycleCallback().currentActivity, result);
    }

    /**
     * 端末設定のセキュリティが有効であること、アプリのセキュリティが有効であること。
     */
    public boolean isQrSecurityLockAlive() {
        // Requires both the app-level flag, which defaults to false when unset, and a secured
        // device.
        boolean isAppLockActive = PrefUtil.getSpValBoolean(getApplicationContext(), "security_lock_using_for_au_pay", false);
        return isAppLockActive && isDeviceSecurityLockActive();
    }

    /**
     * 端末設定のセキュリティを取得。
     */
    private boolean isDeviceSecurityLockActive() {
        // Below Lollipop neither branch runs, so the result is false; M and later use
        // isDeviceSecure, and Lollipop up to M uses isKeyguardSecure.
        boolean isDeviceKeyguardActive = false;
        Object object = getSystemService(Context.KEYGUARD_SERVICE);
        if (object == null) {
            return false;
        }
        KeyguardManager km = (KeyguardManager) object;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            isDeviceKeyguardActive = km.isDeviceSecure();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            isDeviceKeyguardActive = km.isKeyguardSecure();
        }
        return isDeviceKeyguardActive;
    }

    /**
     * 共同アプリ相互作用のアプリから起動されたか
     */
    public boolean getFromCollaborationApp() {
        return isFromCollaborationApp;
    }

    public void setFromCollaborationApp(boolean isFromCollabApp) {
        isFromCollaborationApp = isFromCollabApp;
    }

    /**
     * AST coreライブラリのリフレッシュ
     */
    private void refreshAstCore(Activity activity) {
        // Flag is set before the refresh call, so even a failing refresh is not retried during
        // this process.
        if (isRefreshedAstCore) {
            return;
        }
        isRefreshedAstCore = true;
        LogUtil.d("refreshAstCore() " + activity.getLocalClassName());
        AuIdLoginHelper.INSTANCE.refreshAstCore(activity);
    }

    /**
     * VTKT期限切れのリフレッシュ
     */
    private void refreshVTKT(Activity activity) {
        if (isRefreshedVTKTInit) {
            return;
        }
        isRefreshedVTKTInit = true;
        isRefreshedVTKT = true;
        LogUtil.d("[VTKT refresh flow] refreshVTKT() " + activity.getLocalClassName());
        // The integer 310 is passed through unchanged. On finish, the activity is relaunched with
        // its own intent; on error, the logout reason is recorded and the user is
        // force-logged-out. Both paths clear isRefreshedVTKT first.
        VTKTHelper.INSTANCE.isVTKTEnabled(activity, 310, new GetAstTokenCallbackNoRedirect.Callback() {
            @Override
            public void onFinish() {
                LogUtil.d("[VTKT refresh flow] refreshVTKT(" + activity.getLocalClassName() + ") onFinish");
                disableRefreshedVTKT();
                // Activityを再起動する
                Intent restartMainIntent = activity.getIntent();
                activity.finish();
                activity.startActivity(restartMainIntent);
            }

            @Override
            public void onError(AuidLogoutReason reason) {
                LogUtil.d("[VTKT refresh flow] refreshVTKT(" + activity.getLocalClassName() + ") onError reason=" + reason.getValue());
                disableRefreshedVTKT();
                WalletLogger.setLogoutReason(LogoutReason.VTKT_REFRESH_ERROR.getValue());
                AuIdLoginHelper.INSTANCE.forceLogout(activity);
            }
        });
    }

    public boolean isRefreshedVTKT() {
        return this.isRefreshedVTKT;
    }

    public void disableRefreshedVTKT() {
        this.isRefreshedVTKT = false;
    }

    private boolean isStartActivity(Activity activity) {
        if ( activity instanceof StartActivity ||
                activity instanceof SchemeActivity ) {
            return true;
        }
        return false;
    }
    /**
     * Returns false for start, scheme, login, credential and mini-app screens, so
     * onActivityResumed never logs out from those screens on a VTKT check.
     */
    private boolean checkInvalidVTKT(Activity activity) {
        if ( activity instanceof StartActivity ||
                activity instanceof SchemeActivity ||
                activity instanceof UserLoginActivity ||    // 再認証処理
                activity instanceof AuidLoginActivity ||
                activity instanceof DeviceCredentialSchemeActivity ||
                activity instanceof MiniAppActivity ||
                activity instanceof DeviceCredentialActivity ) {
            return false;
        }
        LogUtil.d("checkInvalidVTKT(" + activity.getLocalClassName() + ") call");
        return VTKTHelper.INSTANCE.isInvalidVTKT(activity);
    }

    /**
     * ASTのログイン状態を確認する
     */
    private void checkAstLoginState(Activity activity) {
        // This list matches checkInvalidVTKT's except that UserLoginActivity is not skipped here;
        // exceptions from the AST check are dropped.
        if ( activity instanceof StartActivity ||
                activity instanceof SchemeActivity ||
                activity instanceof AuidLoginActivity ||
                activity instanceof DeviceCredentialSchemeActivity ||
                activity instanceof MiniAppActivity ||
                activity instanceof DeviceCredentialActivity ) {
            return;
        }
        LogUtil.d("checkAstLoginState(" + activity.getLocalClassName() + ") call");

        try {
            AuIdLoginUtil.checkASTLoginState(activity);
        } catch (Exception e) {
            // 例外は無視する
        }
    }

    /**
     * KSLファイルを旧位置から新しい位置に移動する
     */
    private void fixPathKSLFile() {
        // Both the VTKT and the ACST files are moved, each by the same path rule.
        moveTo(VTKTHelper.INSTANCE.getFullPath(this));
        moveTo(ACSTHelper.INSTANCE.getFullPath(this));
    }

    /**
     * For example, /d/files/ksl/v.dat maps back to the old path /d/files/kslv.dat. The path needs
     * at least one slash, because with none substring(0, -1) throws. renameTo's result is not
     * checked, so a failed move leaves the old file where it is.
     */
    private void moveTo(String newLocalPathFile) {
        // 旧パスは新パスから最後の "/" を取り除いたもの
        int externalIndex = newLocalPathFile.lastIndexOf("/");
        String oldLocalPathFile = newLocalPathFile.substring(0, externalIndex) + newLocalPathFile.substring(externalIndex + 1);

        if (new File(oldLocalPathFile).exists()) {
            new File(oldLocalPathFile).renameTo(new File(newLocalPathFile));
        }
    }

    /**
     * assetsからKSLライブラリをコピーしてロードする
     */
    private void loadLibraryFromAssets() {

        // OSバージョン毎に1回ファイルが読み込めて正しく動くかを確認
        boolean isLoadable = PrefUtil.getSpValBoolean(this, "os_ver_" + android.os.Build.VERSION.SDK_INT);

        // Flow: drop a file deployed before the 64-bit check, reuse the deployed file if it loaded
        // before on this OS level and loads now, otherwise copy the ABI-matching asset over it,
        // then record per SDK level whether it loads.
        AssetManager assets = getAssets();
        String deployFilePath = getFilesDir().getAbsolutePath() + "/" + SO_NAME;
        File deployFile = new File(deployFilePath);

        boolean hasArm64Abi = is64Bit();
        if (hasArm64Abi) {
            // os_check_64 is written after this check, so the deletion happens at most once, on
            // the first 64-bit launch that finds an existing file.
            if (!PrefUtil.getSpValBoolean(this, "os_check_64") && deployFile.exists()) {
                // 64bit判定前に配置されたファイルは削除する
                deployFile.delete();
            }
            PrefUtil.putSpValBoolean(this, "os_check_64", true);
        }

        // canLoadKslLibrary actually calls System.load, so a successful check leaves the library
        // loaded and the method returns early.
        if (deployFile.exists() && isLoadable) {
            if (canLoadKslLibrary(deployFilePath)) {
                return; // 正しく読み込めて使えている為にコピー処理不要
            }
            // A file that fails to load, or that was never verified on this OS level, is deleted
            // and then recopied.
            deployFile.delete();
        }

        try {
            InputStream is;
            if (hasArm64Abi) {
                is = assets.open("jniLibs/arm64-v8a/" + SO_NAME);
            } else {
                is = assets.open("jniLibs/armeabi-v7a/" + SO_NAME);
            }
            try (BufferedInputStream bis = new BufferedInputStream(is)) {
                if (!deployFile.exists()) {
                    deployFile.createNewFile();
                }

                try (FileOutputStream fos = new FileOutputStream(deployFilePath)) {
                    byte[] data = new byte[2048];
                    int read;
                    // Copies in 2 KiB chunks until read returns a count of zero or less.
                    while ((read = bis.read(data)) > 0) {
                        fos.write(data, 0, read);
                    }
                    bis.close();
                    fos.close();
                }
            }
        } catch (IOException e) {
            LogUtil.e(e);
        }

        // ロード可否をOSバージョン毎に保存する
        isLoadable = canLoadKslLibrary(deployFilePath);
        PrefUtil.putSpValBoolean(this, "os_ver_" + Build.VERSION.SDK_INT, isLoadable);
    }

    // KSLライブラリをロードできるか確認する
    private boolean canLoadKslLibrary(String deployFilePath) {
        // UnsatisfiedLinkError is an Error, not an Exception, so it needs its own catch; both
        // paths return false, but the link error is only debug-logged.
        boolean result = true;
        try {
            System.load(deployFilePath);
        } catch (Exception e) {
            result = false;
            LogUtil.e(e);
        } catch (UnsatisfiedLinkError e) {
            result = false;
            LogUtil.d("canLoadKslLibrary: " + e);
        }
        return result;
    }

    // Supports ARM 64 bits
    private boolean is64Bit() {
        // True for any 64-bit ABI, not only arm64, and that decides which asset directory is used.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.SUPPORTED_64_BIT_ABIS.length > 0;
    }

    // Adjustの導入
    private void initAdjust () {
        AdjustConfig config = new AdjustConfig(this, "YOUR_ADJUST_APP_TOKEN", AdjustConfig.ENVIRONMENT_PRODUCTION);
        // Configured for the production environment with SDK logging suppressed.
        config.setLogLevel(LogLevel.SUPRESS);

        // On every deep link, whether or not it has a source, the listener sets top_tutorial_show
        // and the collaboration flag, then updates the campaign ID. Returning false tells Adjust
        // not to open the deferred deep link itself.
        config.setOnDeeplinkResponseListener( (uri) -> {
            // ディープリンクソースを取得
            String deepLinkSource = uri.getQueryParameter("source"); // パラメータ名:source
            if (!TextUtils.isEmpty(deepLinkSource)) {
                Map<String, String> defaultParameters = new HashMap<>();
                defaultParameters.put(FirebaseParams.DEEP_LINK.getParamName(), deepLinkSource);
                FirebaseAnalyticsHelper.INSTANCE.logEvents(FirebaseEvents.DEEP_LINK_SOURCE.getEventName(), defaultParameters);
            }
            //共同アプリ相互作用で起動したらtrueにする
            PrefUtil.putSpValBoolean(this, "top_tutorial_show", true);
            setFromCollaborationApp(true);
            updateCampaignId(uri);
            return false;
        });

        // Starts the SDK with this configuration; the lifecycle callbacks then report resume and
        // pause to Adjust.
        Adjust.onCreate(config);
    }

    /**
     * android os8.0以降のプッシュ通知設定のチャンネル設定
     */
    private void setNotificationChannel() {
        // ANDROID OSVが8.0以上か判定する
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Runs only on Android O or later; creating the channel again with the same ID on each
            // launch is allowed by the platform.
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            if (notificationManager == null) {
                return;
            }
            String channelId = getString(R.string.notification_channel_id);
            String channelName = getString(R.string.notification_channel_name);

            NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);

            notificationManager.createNotificationChannel(notificationChannel);
        }
    }

    // campaign_idの更新
    private void updateCampaignId(Uri uri) {
        String campaignId = uri.getQueryParameter("campaign_id");
        // Only a missing parameter is skipped; an empty campaign_id is still passed on.
        if (campaignId != null) {
            AuPayCampaignHelper.INSTANCE.updateCampaignId(this, campaignId);
        }
    }

    public class WalletActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
        /**
         * Counts activities started minus activities stopped; AppStatus is derived from the
         * transitions of this count.
         */
        private int running = 0;
        Activity currentActivity = null;
        /**
         * Reads FOREGROUND until the first start changes it.
         */
        private AppStatus mAppStatus = AppStatus.FOREGROUND;

        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {
            currentActivity = activity;
            WalletLogger.initCxa(currentActivity);
            // 起動時のActivityでAST coreのリフレッシュ
            if (isStartActivity(activity)) {
                if (VTKTHelper.INSTANCE.isInvalidVTKT(activity)) {
                    // VTKT更新処理
                    refreshVTKT(activity);
                } else {
                    refreshAstCore(activity);
                }
            }
        }

        @Override
        public void onActivityStarted(Activity activity) {
            currentActivity = activity;
            // A background-return trace starts only for the main activity, and only when its home
            // or QR tab is selected.
            if (mAppStatus == AppStatus.BACKGROUND && activity instanceof WalletMainActivity) {
                int currentTab = ((WalletMainActivity) activity).getCurrentFooterTabId();
                if (currentTab == R.id.navigation_home) {
                    //ホームタブ
                    FirebasePerformanceHelper.INSTANCE.startTrace(FirebaseCustomTrace.RETURN_BG_HOME);
                } else if (currentTab == R.id.navigation_qr) {
                    //QRタブ
                    FirebasePerformanceHelper.INSTANCE.startTrace(FirebaseCustomTrace.RETURN_BG_QR);
                }
            }
            WalletLogger.initCxa(activity);
            WalletLogger.sendGaCxaDispLog("Application_Active");
            // 保存済みのACSTがあれば送信する
            String oldOotb = ACSTHelper.INSTANCE.decrypt(activity.getApplication());
            if (!StrUtil.isEmpty(oldOotb)) {
                ACSTHelper.INSTANCE.send(oldOotb);
            }

            ++running;
            // For example, launching A takes the count from 0 to 1 and sets
            // RETURNED_TO_FOREGROUND; A opening B takes it to 2 and sets FOREGROUND; A stopping
            // brings it back to 1 with no change of status. The first launch also takes the 0-to-1
            // path.
            if (running == 1) {
                mAppStatus = AppStatus.RETURNED_TO_FOREGROUND;
                if (activity instanceof WalletMainActivity) {
                    // The intent flag is cleared only when the first visible activity is the main
                    // activity.
                    CoreDataManager.setIntentFlg(false);
                }
                setNumberOfStarts();
                // アプリアイコンバッジの解除
                if (AppBadgeUtil.hasAppBadge(getApplicationContext())) {
                    WalletLogger.sendGaCxaDispLog("Loading(AppIconBadgeOn)");
                    AppBadgeUtil.removeAppBadge(getApplicationContext());
                    NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    notificationManager.cancel(6);
                } else {
                    WalletLogger.sendGaCxaDispLog("Loading(AppIconBadgeOff)");
                }
            } else if (running > 1) {
                mAppStatus = AppStatus.FOREGROUND;
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
            currentActivity = activity;
            Adjust.onResume();
            // An invalid VTKT logs the user out and deletes the stored VTKT; only a valid VTKT
            // leads on to the AST login-state check.
            if (checkInvalidVTKT(activity)) {
                LogUtil.d("onActivityResumed(" + activity.getLocalClassName() + ") logged out.");
                WalletLogger.setLogoutReason(String.format(LogoutReason.VTKT_NOT_EXISTS.getValue(), activity.getLocalClassName()));
                AuIdLoginUtil.logoutByUserAction(activity);
                VTKTHelper.INSTANCE.delete(WalletApplication.this);
            } else {
                checkAstLoginState(activity);
            }

            // The credential screen is requested on every resume while the status is still
            // RETURNED_TO_FOREGROUND, not only on the first resume.
            if ((AppStatus.RETURNED_TO_FOREGROUND == mAppStatus) &&
                    (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)) {
                // バックグラウンドから復帰時の端末ロック解除処理
                DeviceCredentialHelper.INSTANCE.startDeviceCredentialActivity(activity);
            }
            // メニュー表示状態は必ずフラグをfalseにしておく
            AuIdLoginHelper.INSTANCE.updateAstMenuShownStatus(false);
        }

        @Override
        public void onActivityPaused(Activity activity) {
            currentActivity = activity;
            Adjust.onPause();
        }

        @Override
        public void onActivityStopped(Activity activity) {
            // Reaching zero marks the app as BACKGROUND and cancels all traces, including the
            // startup traces begun in onCreate if they are still running.
            --running;
            if (running == 0) {
                mAppStatus = AppStatus.BACKGROUND;
                //トレース中止
                FirebasePerformanceHelper.INSTANCE.cancelAll();
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }

        public AppStatus getAppStatus() {
            return mAppStatus;
        }
    }

    /**
     * Derived only from the started-activity count kept by WalletActivityLifecycleCallbacks.
     */
    public enum AppStatus {
        BACKGROUND, // 背景
        RETURNED_TO_FOREGROUND, // 背景から戻った時の状態
        FOREGROUND, // 最前面
    }
}
