/*
 * Android settings screen that copies the stored push-notification preferences into a master
 * switch, a style radio group and sound, vibration and three opt-out switches. It writes them back
 * to shared preferences whenever the screen pauses. A launch security-lock switch is tied to
 * whether the device keyguard is secure, and turning it off asks for the OS credential first. Each
 * checked-change listener flips a private flag, and on back or close those flags decide which
 * analytics events are sent, after a one-time OPO post. Logged-in users also get links to ID sync,
 * privacy, bank management, Zoyi and Ponta pages.
 */
package jp.bravovel.wallet.activity;

import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import jp.bravovel.wallet.R;
import jp.bravovel.wallet.common.WalletCommon;
import jp.bravovel.wallet.constants.GaFbConstants;
import jp.bravovel.wallet.core.util.OPOHelper;
import jp.bravovel.wallet.db.DbManager;
import jp.bravovel.wallet.db.dao.PointInfoDao;
import jp.bravovel.wallet.db.entity.PointInfoEntity;
import jp.bravovel.wallet.enums.DataType;
import jp.bravovel.wallet.enums.PointStatus;
import jp.bravovel.wallet.model.CoreDataManager;
import jp.bravovel.wallet.model.callback.GetAstTokenCallbackWithRedirect;
import jp.bravovel.wallet.util.FirebaseAnalyticsHelper;
import jp.bravovel.wallet.util.PrefUtil;
import jp.bravovel.wallet.util.WalletLogger;
import jp.bravovel.wallet.util.WalletToolBarPresetComposable;
import jp.bravovel.wallet.util.WalletUtil;
import jp.bravovel.wallet.util.trans.UserAgreementTransHelper;
import jp.bravovel.wallet.view.WalletToolBar;
import jp.bravovel.wallet.zoyiklop.util.ZoyiUtil;
import jp.co.evvefen.smartplatform.bridge.CoreSupport;

/**
 * プッシュ通知受信設定画面.
 */
public class UserPushSettingActivity extends BaseActivity implements
        CompoundButton.OnCheckedChangeListener {

    /**
     * onActivityResult routes only this request code, to the handler that settles the lock switch
     * after the OS credential prompt.
     */
    public static final int REQUEST_CODE_AU_PAY_SECURITY_LOCK_DISABLE_AUTH = 1001; // Au-Payセキュリティロック無効

    /**
     * 画面起動Intent生成
     *
     * @param context コンテキスト
     * @return Intent
     */
    public static Intent createIntent(Context context) {
        // FLAG_ACTIVITY_NEW_TASK lets callers start this screen from a non-activity Context such
        // as an application or service context.
        Intent intent = new Intent(context, UserPushSettingActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    private Context mContext;
    /**
     * Guards sendOpoAppPermission so the save-and-post runs at most once per instance, even if
     * back is pressed again before finish completes; onCreate resets it to false.
     */
    private boolean mCloseFlg;
    private Switch switchWhetherPush;
    private RadioButton radioStyleStatusBar;
    private RadioButton radioStyleDialog;
    private Switch switchSound;
    private Switch switchVibration;
    private Switch switchOptoutPoint;
    private Switch switchOptoutCampaign;
    private Switch switchOptoutMaintenance;
    private Switch switchSecurityLock;

    private RelativeLayout mPushLayoutStyle;
    private RelativeLayout mPushLayoutSound;
    private RelativeLayout mPushLayoutVibration;
    private LinearLayout mPushLayoutOptout;

    /**
     * The toolbar close icon goes through onBackPressed, so closing by icon saves, posts and logs
     * exactly as the back key does.
     */
    private WalletToolBar.OnCloseIconClickListener mCloseIconListener = () -> onBackPressed();


    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        WalletCommon.setActivityHistoryList(this);
        setContentView(R.layout.activity_setting_push);

        CoreDataManager.setIntentFlg(true);

        initToolBar();

        // The OPO token load at creation is paired with OPOHelper.post on back and
        // OPOHelper.cancel in onStop.
        OPOHelper.INSTANCE.loadOPOAccessToken(this);

        mCloseFlg = false;

        switchWhetherPush = findViewById(R.id.setting_push_receive_switch);
        radioStyleStatusBar = findViewById(R.id.setting_push_style_status_bar);
        radioStyleDialog = findViewById(R.id.setting_push_style_dialog);
        switchSound = findViewById(R.id.setting_push_sound_switch);
        switchVibration = findViewById(R.id.setting_push_vibration_switch);
        switchOptoutPoint = findViewById(R.id.setting_push_optout_point_switch);
        switchOptoutCampaign = findViewById(R.id.setting_push_optout_campaign_switch);
        switchOptoutMaintenance = findViewById(R.id.setting_push_optout_maintenance_switch);
        switchSecurityLock = findViewById(R.id.setting_security_lock_switch);

        mPushLayoutStyle = findViewById(R.id.push_layout_style);
        mPushLayoutSound = findViewById(R.id.push_layout_sound);
        mPushLayoutVibration = findViewById(R.id.push_layout_vibration);
        mPushLayoutOptout = findViewById(R.id.push_layout_optout);

        final TextView titleView = findViewById(R.id.setting_push_optout_point_title);
        // Once laid out, checks whether the point opt-out title's right edge (getX + width) passes
        // the switch's left edge. For example, x=16 and width=300 give 316, and a switch at x=280
        // then causes overlap, so a line break is inserted after each "/". The listener removes
        // itself only once the opt-out section is visible. If push is off at first layout, it
        // keeps checking on later layouts until the section appears.
        titleView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (mPushLayoutOptout.getVisibility() == View.VISIBLE) {
                    View switchView = findViewById(R.id.setting_push_optout_point_switch);
                    if (titleView.getX() + titleView.getWidth() > switchView.getX()) {
                        String text = getString(R.string.setting_push_optout_point_text);
                        text = text.replace("/", "/\n");
                        titleView.setText(text);
                    }
                    WalletUtil.removeOnGlobalLayoutListener(titleView.getViewTreeObserver(), this);
                }
            }
        });
        // Order matters: stored values are applied with setChecked before setListener registers
        // any listener. Restoring state therefore flips no change flags, sends no logs and opens
        // no security-lock dialog.
        initPushSettings();
        initSecurityLockSetting();
        setListener();


        LinearLayout idSyncSettingLayout = findViewById(R.id.setting_id_sync_layout);
        LinearLayout privacyPolicySettingLayout = findViewById(R.id.privacy_setting_layout);
        LinearLayout zoyiSettingLayout = findViewById(R.id.setting_zoyi_agreement_layout);
        LinearLayout pontaLayout = findViewById(R.id.pontaInfoLayout);
        LinearLayout managementRegisteredBankLayout = findViewById(R.id.setting_management_registered_bank_layout);

        // Only a logged-in state shows the five link sections; otherwise all five are hidden.
        if (CoreSupport.isLoggedStatus()) {
            idSyncSettingLayout.setVisibility(View.VISIBLE);
            TextView idSyncSettingLink = findViewById(R.id.setting_id_sync_link);
            idSyncSettingLink.setOnClickListener(v -> {
                WalletLogger.sendGaCxaCategoryActionLog("Action", "GoIDSync", null);
                UserAgreementTransHelper.INSTANCE.moveUserAgreement(this, 1, true);
            });

            privacyPolicySettingLayout.setVisibility(View.VISIBLE);
            TextView privacyPolicySettingLink = findViewById(R.id.setting_privacy_policy_link);
            privacyPolicySettingLink.setOnClickListener(v -> {
                WalletLogger.sendGaCxaCategoryActionLog("Action", "Settings_Privacy", null);
                String redirectUrl = getString(R.string.setting_privacy_policy_url);
                // The privacy page is opened in the app's web view, with a callback built from the
                // same URL.
                GetAstTokenCallbackWithRedirect callbackWithRedirect =
                        new GetAstTokenCallbackWithRedirect(UserPushSettingActivity.this, redirectUrl);
                WalletUtil.callWebView(UserPushSettingActivity.this, redirectUrl, callbackWithRedirect);
            });

            managementRegisteredBankLayout.setVisibility(View.VISIBLE);
            TextView managementRegisteredBankSettingLink = findViewById(R.id.setting_management_registered_bank_link);
            managementRegisteredBankSettingLink.setOnClickListener(v -> {
                WalletLogger.sendGaCxaCategoryActionLog(GaFbConstants.Category.SETTING_CLICK.getCategoryName(), GaFbConstants.Action.SETTING_MANAGEMENT_REGISTERED_BANK.getActionName());
                String redirectUrl = getString(R.string.setting_management_registered_bank_url);
                GetAstTokenCallbackWithRedirect callbackWithRedirect =
                        new GetAstTokenCallbackWithRedirect(UserPushSettingActivity.this, redirectUrl);
                WalletUtil.callWebView(UserPushSettingActivity.this, redirectUrl, callbackWithRedirect);
            });

            // The Zoyi link is shown only while ZoyiUtil reports it enabled; its click starts the
            // activity from ZoyiUtil.createIntent.
            if (ZoyiUtil.zoyiEnabled(getApplicationContext())) {
                zoyiSettingLayout.setVisibility(View.VISIBLE);
                TextView zoyiSettingLink = findViewById(R.id.setting_zoyi_agreement_link);
                zoyiSettingLink.setOnClickListener(v -> {
                    WalletLogger.sendGaCxaCategoryActionLog(GaFbConstants.Category.SETTING_CLICK.getCategoryName(),
                            GaFbConstants.Action.SETTING_LOCATION_INFO.getActionName());
                    startActivity(ZoyiUtil.createIntent(this));
                });
            } else {
                zoyiSettingLayout.setVisibility(View.GONE);
            }

            // shouldShowPonta reads the stored point info, so the Ponta link appears only for a
            // qualifying linked Ponta record.
            if (shouldShowPonta()) {
                pontaLayout.setVisibility(View.VISIBLE);
                TextView pontaInfoLink = findViewById(R.id.settingPontaMemberIdInfoLink);
                pontaInfoLink.setOnClickListener(v -> {
                    WalletLogger.sendGaCxaCategoryActionLog(GaFbConstants.Category.SETTING_CLICK.getCategoryName(),
                            GaFbConstants.Action.SETTING_PONTA_ID_INFO.getActionName());
                    String redirectUrl = getString(R.string.setting_ponta_member_id_info_url);
                    GetAstTokenCallbackWithRedirect callbackWithRedirect = new GetAstTokenCallbackWithRedirect(this, redirectUrl);
                    WalletUtil.callWebView(this, redirectUrl, callbackWithRedirect);
                });
            } else {
                pontaLayout.setVisibility(View.GONE);
            }
        } else {
            idSyncSettingLayout.setVisibility(View.GONE);
            privacyPolicySettingLayout.setVisibility(View.GONE);
            zoyiSettingLayout.setVisibility(View.GONE);
            pontaLayout.setVisibility(View.GONE);
            managementRegisteredBankLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Runs when focus changes, after layout, so the lock row has a real height for the mask to
     * copy. In onCreate that height would still be zero. It applies on gain and loss of focus on
     * any non-target device.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // 対象外端末はロック設定レイアウトを操作不可にする
        if (!WalletUtil.isSecurityLockTargetDevice()) {
            disableSecurityLockLayout();
        }

        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    protected final void onResume() {
        super.onResume();
        // Hides the sub-settings when the master switch is off. This matters on first display:
        // initPushSettings set the switch before the listener existed, so setPartVisibility was
        // never called for that value.
        if (!switchWhetherPush.isChecked()) {
            setPartVisibility(false);
        }
        WalletLogger.sendGaCxaDispLog(GaFbConstants.Screen.SETTING.getScreenName());
        FirebaseAnalyticsHelper.INSTANCE.logScreenEvent(GaFbConstants.Screen.SETTING.getScreenName());
    }

    @Override
    protected final void onPause() {
        super.onPause();
        // Saves both groups every time the screen leaves the foreground. That includes trips to
        // system settings or the credential prompt, and the pause that follows finish.
        setPushSettings();
        setSecurityLockSettings();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancels the OPO work started by the helper once the screen is no longer visible.
        OPOHelper.INSTANCE.cancel(getApplication());
    }

    @Override
    public final void onBackPressed() {
        // Sequence is save and post once, then the 1707 log, then per-item analytics, then finish.
        // The base back handling is not called.
        sendOpoAppPermission();
        WalletLogger.sendPushSettingOn1707(mContext);
        sendPushSettingToGA();
        finish();
    }

    private void initToolBar() {
        WalletToolBar toolbar = findViewById(R.id.toolbar);
        // Without a toolbar in the layout no close icon is wired, and only the back key closes the
        // screen.
        if (toolbar == null) return;

        WalletToolBarPresetComposable.INSTANCE.setActionBarClose(
                toolbar, mCloseIconListener);
    }

    /**
     * Each of these flags flips on every checked-change callback, so it ends true only after an
     * odd number of changes. For example, sound switched off then on flips twice, giving false,
     * and nothing is logged for sound.
     */
    private boolean mIsPushReceiveChange = false;
    private boolean mIsPushStyleChange = false;
    private boolean mIsPushSoundChange = false;
    private boolean mIsPushVibrationChange = false;
    private boolean mIsPushOptOutPoint = false;
    private boolean mIsPushOptOutCampaign = false;
    private boolean mIsPushOptOutMaintenance = false;
    private boolean mIsSecurityLock = false;

    private final void sendOpoAppPermission() {
        // Repeated calls return here, so the OPO post is never sent twice.
        if (mCloseFlg) {
            return;
        }
        mCloseFlg = true;

        CoreDataManager.setIntentFlg(true);
        // Stores the switch values before the OPO post, so preferences match the screen when post
        // runs.
        setPushSettings();
        OPOHelper.INSTANCE.post(this);
    }

    /**
     * プッシュ通知スイッチ変更イベント.
     *
     * @param view View
     */
    public final void onClickPushWhetherReceive(View view) {
        // Updates section visibility from the switch state but leaves mIsPushReceiveChange
        // untouched; that flag is flipped only in onCheckedChanged.
        boolean isChecked = ((Switch) view).isChecked();
        setPartVisibility(isChecked);
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Registered only on the master push switch, so this flag tracks that switch alone.
        setPartVisibility(isChecked);
        mIsPushReceiveChange = !mIsPushReceiveChange;
    }

    private void initPushSettings() {
        // Each key is applied only when present; a missing key leaves the control at its layout
        // default. A stored style other than 0 or 1 leaves both radios unchanged.
        if (PrefUtil.hasSpKey(mContext, "pushReceive")) {
            boolean receive = PrefUtil.getSpValBoolean(mContext, "pushReceive");
            switchWhetherPush.setChecked(receive);
        }
        if (PrefUtil.hasSpKey(mContext, "pushStyle")) {
            int style = PrefUtil.getSpValInt(mContext, "pushStyle");
            if (style == 0) {
                radioStyleStatusBar.setChecked(true);
            } else if (style == 1) {
                radioStyleDialog.setChecked(true);
            }
        }
        if (PrefUtil.hasSpKey(mContext, "pushSound")) {
            boolean sound = PrefUtil.getSpValBoolean(mContext, "pushSound");
            switchSound.setChecked(sound);
        }
        if (PrefUtil.hasSpKey(mContext, "pushVibrate")) {
            boolean vibrate = PrefUtil.getSpValBoolean(mContext, "pushVibrate");
            switchVibration.setChecked(vibrate);
        }
        if (PrefUtil.hasSpKey(mContext, "pushOptoutPoint")) {
            boolean point = PrefUtil.getSpValBoolean(mContext, "pushOptoutPoint");
            switchOptoutPoint.setChecked(point);
        }
        if (PrefUtil.hasSpKey(mContext, "pushOptoutCampaign")) {
            boolean campaign = PrefUtil.getSpValBoolean(mContext, "pushOptoutCampaign");
            switchOptoutCampaign.setChecked(campaign);
        }
        if (PrefUtil.hasSpKey(mContext, "pushOptoutMaintenance")) {
            boolean maintenance = PrefUtil.getSpValBoolean(mContext, "pushOptoutMaintenance");
            switchOptoutMaintenance.setChecked(maintenance);
        }
    }

    private void initSecurityLockSetting() {
        // On target devices the stored launch-lock flag is forced to false when the keyguard is
        // not secure, for example after the user removed the PIN. The switch then cannot show ON
        // without a device lock. Non-target devices keep the layout default and get the mask
        // instead.
        if (WalletUtil.isSecurityLockTargetDevice()) {
            if (!isSecurityLockActive()) {
                PrefUtil.putSpValBoolean(mContext, "security_lock_using_for_launch", false);
            }

            boolean isUsingSecurityLockForLaunch = PrefUtil.getSpValBoolean(mContext,
                    "security_lock_using_for_launch", false);
            switchSecurityLock.setChecked(isUsingSecurityLockForLaunch);
        }
    }

    private void disableSecurityLockLayout() {
        View maskView = findViewById(R.id.setting_security_lock_layout_mask);
        View targetView = findViewById(R.id.setting_security_lock_layout);

        // The mask takes the lock row's height and becomes visible, covering the row so its switch
        // cannot be touched.
        maskView.setMinimumHeight(targetView.getHeight());
        maskView.setVisibility(View.VISIBLE);
    }

    private void setPushSettings() {
        // Every boolean key is rewritten on each call to mirror its switch. pushStyle is written
        // only when one radio is checked; with neither checked, the previously stored style stays.
        if (switchWhetherPush.isChecked()) {
            PrefUtil.putSpValBoolean(mContext, "pushReceive", true);
        } else {
            PrefUtil.putSpValBoolean(mContext, "pushReceive", false);
        }

        if (radioStyleStatusBar.isChecked()) {
            PrefUtil.putSpValInt(mContext, "pushStyle",
                    0);
        } else if (radioStyleDialog.isChecked()) {
            PrefUtil.putSpValInt(mContext, "pushStyle",
                    1);
        }

        if (switchSound.isChecked()) {
            PrefUtil.putSpValBoolean(mContext, "pushSound", true);
        } else {
            PrefUtil.putSpValBoolean(mContext, "pushSound", false);
        }

        if (switchVibration.isChecked()) {
            PrefUtil.putSpValBoolean(mContext, "pushVibrate", true);
        } else {
            PrefUtil.putSpValBoolean(mContext, "pushVibrate", false);
        }

        if (switchOptoutPoint.isChecked()) {
            PrefUtil.putSpValBoolean(mContext, "pushOptoutPoint", true);
        } else {
            PrefUtil.putSpValBoolean(mContext, "pushOptoutPoint", false);
        }

        if (switchOptoutCampaign.isChecked()) {
            PrefUtil.putSpValBoolean(mContext, "pushOptoutCampaign", true);
        } else {
            PrefUtil.putSpValBoolean(mContext, "pushOptoutCampaign", false);
        }

        if (switchOptoutMaintenance.isChecked()) {
            PrefUtil.putSpValBoolean(mContext, "pushOptoutMaintenance",
                    true);
        } else {
            PrefUtil.putSpValBoolean(mContext, "pushOptoutMaintenance",
                    false);
        }
    }

    private void setSecurityLockSettings() {
        // Non-target devices never write the launch-lock flag.
        if (!WalletUtil.isSecurityLockTargetDevice()) return;

        PrefUtil.putSpValBoolean(mContext, "security_lock_using_for_launch",
                switchSecurityLock.isChecked());
    }

    /**
     * GONE, unlike INVISIBLE, removes the four sections from layout, so the rows below move up.
     */
    private void setPartVisibility(boolean isOn) {
        if (isOn) {
            mPushLayoutStyle.setVisibility(View.VISIBLE);
            mPushLayoutSound.setVisibility(View.VISIBLE);
            mPushLayoutVibration.setVisibility(View.VISIBLE);
            mPushLayoutOptout.setVisibility(View.VISIBLE);
        } else {
            mPushLayoutStyle.setVisibility(View.GONE);
            mPushLayoutSound.setVisibility(View.GONE);
            mPushLayoutVibration.setVisibility(View.GONE);
            mPushLayoutOptout.setVisibility(View.GONE);
        }
    }

    private void setListener() {
        // The master switch uses this activity as listener, which both toggles visibility and
        // flips its flag. The other controls only flip their own change flags.
        switchWhetherPush.setOnCheckedChangeListener(this);

        RadioGroup radioGroup = findViewById(R.id.setting_push_style);
        radioGroup.setOnCheckedChangeListener((group, checkedId) -> mIsPushStyleChange = !mIsPushStyleChange);

        switchSound.setOnCheckedChangeListener((buttonView, isChecked) -> mIsPushSoundChange = !mIsPushSoundChange);

        switchVibration.setOnCheckedChangeListener((buttonView, isChecked) -> mIsPushVibrationChange = !mIsPushVibrationChange);

        switchOptoutPoint.setOnCheckedChangeListener((buttonView, isChecked) -> mIsPushOptOutPoint = !mIsPushOptOutPoint);

        switchOptoutCampaign.setOnCheckedChangeListener((buttonView, isChecked) -> mIsPushOptOutCampaign = !mIsPushOptOutCampaign);

        switchOptoutMaintenance.setOnCheckedChangeListener((buttonView, isChecked) -> mIsPushOptOutMaintenance = !mIsPushOptOutMaintenance);

        // Turning the switch on logs the action. When logged in without a secure keyguard, it
        // shows the dialog and sets the switch back to false. That revert fires this listener
        // again with false, and since the lock is inactive no credential prompt follows. If not
        // logged in, the switch stays on.
        switchSecurityLock.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                WalletLogger.sendGaCxaCategoryActionLog(GaFbConstants.Category.SETTING_CLICK.getCategoryName(), GaFbConstants.Action.SETTING_LOCK_ON.getActionName());
                if (needToShowSetSecurityLockDialog()) {
                    showSecurityLockDialog();
                    // 端末ロック未設定のためスイッチをOFFに戻す
                    switchSecurityLock.setChecked(false);
                }
            } else {
                // ロック有効無効の判定もかねて対象端末か判定
                if (WalletUtil.isSecurityLockTargetDevice() && isSecurityLockActive()) {
                    // Turning the switch off on a target device with a secure lock asks for the OS
                    // credential, and onActivityResult then decides the final state. Otherwise it
                    // turns off with no prompt.
                    showOsLockAuthentication(REQUEST_CODE_AU_PAY_SECURITY_LOCK_DISABLE_AUTH);
                }
            }
        });
    }

    private void sendPushSettingToGA() {
        // One event per changed item, carrying the item's current value rather than the change
        // direction.
        if (mIsPushReceiveChange)
            WalletLogger.sendGaCxaCategoryActionLog("AnotherApp", "notificationSwitchChange", switchWhetherPush.isChecked() ? "On" : "Off");
        if (mIsPushStyleChange)
            WalletLogger.sendGaCxaCategoryActionLog("AnotherApp", "notificationStyleChange", radioStyleStatusBar.isChecked() ? "StatusBar" : "Dialog");
        if (mIsPushSoundChange)
            WalletLogger.sendGaCxaCategoryActionLog("AnotherApp", "notificationSoundChange", switchSound.isChecked() ? "On" : "Off");
        if (mIsPushVibrationChange)
            WalletLogger.sendGaCxaCategoryActionLog("AnotherApp", "notificationVibrationChange", switchVibration.isChecked() ? "On" : "Off");
        // The next blocks build one summary of the changed opt-out switches. Items now on are
        // joined with "+" and followed by ON, items now off are joined and followed by OFF, and
        // the two parts are joined by "+".
        boolean mOptOutOut = false;
        boolean mOptOutIn = false;

        String optOutPointOutString = "";
        String optOutPointInString = "";

        // Point, campaign and maintenance are added in that order; the "+" separator is used only
        // when the string already holds an item.
        if (mIsPushOptOutPoint) {
            if (switchOptoutPoint.isChecked()) {
                optOutPointInString += "ポイント";
                mOptOutIn = true;
            } else {
                optOutPointOutString += "ポイント";
                mOptOutOut = true;
            }
        }
        if (mIsPushOptOutCampaign) {
            if (switchOptoutCampaign.isChecked()) {
                optOutPointInString += mOptOutIn ? "+キャンペーン" : "キャンペーン";
                mOptOutIn = true;
            } else {
                optOutPointOutString += mOptOutOut ? "+キャンペーン" : "キャンペーン";
                mOptOutOut = true;
            }
        }
        if (mIsPushOptOutMaintenance) {
            if (switchOptoutMaintenance.isChecked()) {
                optOutPointInString += mOptOutIn ? "+メンテナンス" : "メンテナンス";
                mOptOutIn = true;
            } else {
                optOutPointOutString += mOptOutOut ? "+メンテナンス" : "メンテナンス";
                mOptOutOut = true;
            }
        }

        // Each suffix is added only when its side has at least one item. For example, point on,
        // campaign on and maintenance off give "ポイント+キャンペーンON+メンテナンスOFF".
        String optOutIn = "ON";
        String optOutOut = "OFF";
        optOutIn = optOutPointInString + (TextUtils.isEmpty(optOutPointInString) ? "" : optOutIn);
        optOutOut = optOutPointOutString + (TextUtils.isEmpty(optOutPointOutString) ? "" : optOutOut);

        // A "+" joins the two halves only when both are non-empty; with only changes to off, the
        // result is just the OFF half.
        String categoryAction = optOutIn + ((TextUtils.isEmpty(optOutIn) || TextUtils.isEmpty(optOutOut)) ? "" : "+") + optOutOut;

        // When no opt-out switch ended changed, the summary is empty and no event is sent.
        if (!TextUtils.isEmpty(categoryAction))
            WalletLogger.sendGaCxaCategoryActionLog("AnotherApp", "notificationSettingChange", categoryAction);
    }

    private boolean needToShowSetSecurityLockDialog() {
        // ログイン済かつ端末ロック未設定の場合のみ
        return WalletUtil.isLogin() && !isSecurityLockActive();
    }

    private boolean isSecurityLockActive() {
        if (WalletUtil.isSecurityLockTargetDevice()) {
            // getSystemService may return null, which counts as no lock. isKeyguardSecure is true
            // for a PIN, pattern or password, or a locked SIM. Non-target devices always return
            // false.
            Object obj = getSystemService(KEYGUARD_SERVICE);
            if (obj != null)
                return ((KeyguardManager) obj).isKeyguardSecure();
        }
        return false;
    }

    private void showSecurityLockDialog() {
        WalletLogger.sendGaCxaDispLog(GaFbConstants.Screen.SETTING_DIALOG.getScreenName());
        FirebaseAnalyticsHelper.INSTANCE.logScreenEvent(GaFbConstants.Screen.SETTING_DIALOG.getScreenName());

        // Either button logs its choice; only the positive one opens system settings. The caller
        // has already set the switch back to off either way.
        new AlertDialog.Builder(UserPushSettingActivity.this)
                .setTitle(R.string.dialog_security_lock_title)
                .setMessage(R.string.dialog_security_lock_body)
                .setPositiveButton(R.string.dialog_security_lock_button_yes,
                        (dialog, which) -> {
                            WalletLogger.sendGaCxaCategoryActionLog(GaFbConstants.Category.SETTING_CLICK.getCategoryName(), GaFbConstants.Action.SETTING_SECURITY_SET.getActionName());
                            showSecuritySettingApp();
                        })
                .setNegativeButton(R.string.dialog_security_lock_button_no,
                        (dialog, which) -> {
                            WalletLogger.sendGaCxaCategoryActionLog(GaFbConstants.Category.SETTING_CLICK.getCategoryName(), GaFbConstants.Action.SETTING_SECURITY_NOT_SET.getActionName());
                        })
                .show();
    }

    private void showSecuritySettingApp() {
        Intent intent = new Intent();
        // ACTION_SETTINGS opens the top-level system settings screen, not a specific lock page, so
        // the user must find the lock setting there.
        intent.setAction(Settings.ACTION_SETTINGS);
        startActivity(intent);
    }

    private void showOsLockAuthentication(int requestCode) {
        // The credential-confirmation API exists from API 21; below that no prompt starts and the
        // switch simply stays off. createConfirmDeviceCredentialIntent returns null without a
        // secure lock, so callers reach here only after isSecurityLockActive is true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            KeyguardManager keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
            Intent intent = keyguardManager.createConfirmDeviceCredentialIntent(null, null);
            startActivityForResult(intent, requestCode);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the lock-disable code is handled; other request codes fall through with just the
        // base handling.
        switch (requestCode) {
            case REQUEST_CODE_AU_PAY_SECURITY_LOCK_DISABLE_AUTH:
                onAuPaySecurityLockDisableAuthResult(resultCode);
                break;
        }
    }

    private void onAuPaySecurityLockDisableAuthResult(int resultCode) {
        // Cancel sets the switch back to true, which fires the listener with true. It logs the on
        // action, and since the lock is active no dialog appears. On success the switch is usually
        // already off, so setChecked(false) fires no callback because the state does not change.
        if (resultCode == RESULT_CANCELED) {
            // 認証キャンセル: スイッチをONに戻す
            switchSecurityLock.setChecked(true);
        } else {
            // 認証完了: スイッチOFF
            switchSecurityLock.setChecked(false);
            WalletLogger.sendGaCxaCategoryActionLog(GaFbConstants.Category.SETTING_CLICK.getCategoryName(), GaFbConstants.Action.SETTING_LOCK_OFF.getActionName());

            mIsSecurityLock = !mIsSecurityLock;
        }
    }

    private boolean shouldShowPonta() {
        // Looks up the NEW record; the link shows only when it exists, its status equals NORMAL,
        // and it is marked Ponta-linked.
        DbManager dbManager = new DbManager(getApplicationContext());
        PointInfoDao pointInfoDao = new PointInfoDao(dbManager);
        PointInfoEntity entity = pointInfoDao.getPointInfo(DataType.NEW);
        return entity != null && entity.getPointStatus() == PointStatus.NORMAL.getStatus() && entity.isPontaLinkedState();
    }
}
