/*
 * Handles one remote lock or unlock request per start. The static helpers build the start intent
 * with a history id and a PIN, and doStartCommand sends either action to doRemoteLock. That method
 * locks the screen through DevicePolicyManager; for lock requests it also tests NFC control by
 * switching NFC off and back on, then sends a result tagged with the history id. mHistoryId is
 * shared state: doRemoteLock sets it, sendResult copies it into the result, and doRemoteLock
 * clears it afterwards. onCreate must run before any command, because every policy call uses the
 * manager it fetches.
 */
package com.lanretix.remotellmodule.services.lock;

import android.app.KeyguardManager;
import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.nfc.NfcAdapter;
import android.nfc.NfcManager;
import android.os.Build;
import android.os.IBinder;

import androidx.legacy.content.WakefulBroadcastReceiver;

import com.lanretix.remotellmodule.RLLLog;
import com.lanretix.remotellmodule.services.RLLExtDevCtrlConsts;
import com.lanretix.remotellmodule.services.RLLServiceBase;
import com.lanretix.remotellmodule.services.lock.RLLLockResult.RLLLockStatus;
import com.lanretix.remotellmodule.services.lock.RLLLockResult.RLNfcStatus;

import java.lang.reflect.Method;
import java.util.List;

public class RLLLockService extends RLLServiceBase {

    private final static String TAG = "RLLLockService";

    /**
     * Set in onCreate and used for the admin check, the password reset and lockNow.
     */
    private DevicePolicyManager mDevicePolicyManager;

    /**
     * The action, history id and PIN extras set here are the exact keys that doStartCommand,
     * doRemoteLock and doLockScreen read back, so the key strings must stay identical on both
     * sides.
     */
    public static Intent getRequestLockIntent(Context context, String historyId, String pinCode) {
        Intent requestIntent = new Intent(context, RLLLockService.class);
        requestIntent.setAction("com.lanretix.remotellmodule.ACTION_LOCK");
        requestIntent.putExtra("com.lanretix.remotellmodule.EXTRA_HISTORY_ID", historyId);
        requestIntent.putExtra("com.lanretix.remotellmodule.EXTRA_LOCK_PIN_CODE ", pinCode);
        return requestIntent;
    }

    /**
     * Same extras as the lock intent; only the action differs, and that action decides whether NFC
     * is tested and which result class is sent.
     */
    public static Intent getRequestUnlockIntent(Context context, String historyId, String pinCode) {
        Intent requestIntent = new Intent(context, RLLLockService.class);
        requestIntent.setAction("com.lanretix.remotellmodule.ACTION_UNLOCK");
        requestIntent.putExtra("com.lanretix.remotellmodule.EXTRA_HISTORY_ID", historyId);
        requestIntent.putExtra("com.lanretix.remotellmodule.EXTRA_LOCK_PIN_CODE ", pinCode);
        return requestIntent;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mDevicePolicyManager = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public int doStartCommand(Intent intent, int flags, int startId) {
        RLLLog.v(TAG, "onStartCommand");
        RLLLog.i(TAG, "Action = " + intent.getAction());

        // Any other action is ignored, but the wake lock is still released and the service still
        // stops.
        if (intent.getAction().equals("com.lanretix.remotellmodule.ACTION_LOCK") ||
                intent.getAction().equals("com.lanretix.remotellmodule.ACTION_UNLOCK")) {
            doRemoteLock(intent);
        }

        // Releases the wake lock held for this intent if a WakefulBroadcastReceiver started it, so
        // the device can sleep again after the synchronous work above.
        WakefulBroadcastReceiver.completeWakefulIntent(intent);

        stopSelf();
        // The service is stopped after each request and is not restarted, so an intent that is
        // lost to process death is not retried.
        return START_NOT_STICKY;
    }

    private void doRemoteLock(final Intent intent) {
        // Must be set before sendResult runs, since the result takes its history id from this
        // field rather than from the intent.
        mHistoryId = intent.getStringExtra("com.lanretix.remotellmodule.EXTRA_HISTORY_ID");

        // Lock Screen
        RLLLockResult.RLLLockStatus lockResult = doLockScreen(intent);

        // Lock Nfc
        RLLLockResult.RLNfcStatus nfcResult = RLLLockResult.RLNfcStatus.NotSupported;
        // Only lock requests touch NFC; unlock keeps the NotSupported default.
        if (intent.getAction().equals("com.lanretix.remotellmodule.ACTION_LOCK")) {
            nfcResult = doNfcLock();
        }

        // send notification
        if (intent.getAction().equals("com.lanretix.remotellmodule.ACTION_LOCK")) {
            // The same lock status feeds both result types. The unlock result ignores NFC and maps
            // the lock status to its own codes.
            sendResult(new RLLLockResult(RLLLockService.this, lockResult, nfcResult));
        } else if (intent.getAction().equals("com.lanretix.remotellmodule.ACTION_UNLOCK")) {
            sendResult(new RLLUnlockResult(RLLLockService.this, lockResult));
        }

        // Cleared so a later request cannot reuse a stale id.
        mHistoryId = null;
    }

    private RLLLockStatus doLockScreen(final Intent intent) {
        // The PIN is logged only as a mask so it never reaches the log in clear text.
        String password = intent.getStringExtra("com.lanretix.remotellmodule.EXTRA_LOCK_PIN_CODE ");
        RLLLog.v(TAG, "Lock Password : " + (password != null ? "****" : null));

        // The result starts as Failure, so any path that neither sets a status nor returns early
        // reports Failure. This includes an exception thrown before a status is chosen.
        boolean isAdminActive = true;
        RLLLockStatus result = RLLLockStatus.Failure;
        try {
            // Check Admin Activation
            isAdminActive = isAdminActive();
            // If no admin from this package is active, the code tries to activate one; if that
            // fails, the result is Denied and the lock is skipped.
            if (!isAdminActive) {
                RLLLog.d(TAG, "Try force activate admin");
                if (activateAdmin(true)) {
                    isAdminActive = true;
                } else {
                    isAdminActive = false;
                    result = RLLLockStatus.Denied;
                    RLLLog.d(TAG, "Force activate admin Fail");
                }
            }

            if (isAdminActive) {
                // Get OS API level
                int version = Build.VERSION.SDK_INT;
                RLLLog.d(TAG, "OS API Level : " + version);

                // Update Lock Password and Lock device
                if (password != null && !password.isEmpty()) {
                    // From API level M, a PIN is set only when the device has no secure lock yet.
                    // An existing credential is kept, and the result is SuccessNoPassChanged.
                    if (version >= Build.VERSION_CODES.M) {
                        KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
                        boolean isLock = keyguardManager.isDeviceSecure();
                        RLLLog.d(TAG, "KeyguardManager#isDeviceSecure() = " + isLock);

                        // If resetPassword returns false, the result stays Failure, but the screen
                        // is still locked below.
                        if (!isLock) {
                            // NOT locked
                            if (updateLockPassword(password)) {
                                result = RLLLockStatus.Success;
                            }
                        } else {
                            // locked (not change pattern)
                            result = RLLLockStatus.SuccessNoPassChanged;
                        }
                    } else {
                        // API Level < M(6.0)
                        if (updateLockPassword(password)) {
                            result = RLLLockStatus.Success;
                        }
                    }
                } else {
                    // A null or empty PIN gives Failure, yet lockNow still runs because the lock
                    // call sits outside the password branch.
                    RLLLog.e(TAG, "Password is Empty");
                    result = RLLLockStatus.Failure;
                }

                // Lock screen
                mDevicePolicyManager.lockNow();
            }
        } catch (Exception e) {
            RLLLog.e(TAG, "Lock Screen Fail : ", e);
        }

        return result;
    }

    private RLNfcStatus doNfcLock() {
        // The result stays NotSupported unless the device reports NFC or the package check in
        // isFelicaSupported succeeds.
        RLNfcStatus nfcStatus = RLNfcStatus.NotSupported;

        if (isNfcFelicaSupported()) {
            // Both a failed gate here and a failed switch-off count as Denied, so the status tells
            // only whether control was possible.
            if (hasExtControlDevice()) {
                // Disable NFC/FeliCa
                if (setNfcFelicaEnabled(false)) {
                    // Success means only that switching off worked. The result of switching back
                    // on is not checked, so NFC ends up enabled only if that second call succeeds.
                    nfcStatus = RLNfcStatus.Success;
                    // Re Enable NFC/FeliCa
                    setNfcFelicaEnabled(true);
                } else {
                    nfcStatus = RLNfcStatus.Denied;
                }
            } else {
                nfcStatus = RLNfcStatus.Denied;
            }
        }

        return nfcStatus;
    }

    private boolean updateLockPassword(final String newPassword) {
        boolean isPasswordUpdated = false;
        // The flags value 0 passes no reset option, so this is a plain password reset; the call's
        // boolean is returned as is.
        isPasswordUpdated = mDevicePolicyManager.resetPassword(newPassword, 0);
        RLLLog.d(TAG, "isPasswordUpdated = " + isPasswordUpdated);
        return isPasswordUpdated;
    }

    // Send Result to Server Module
    private void sendResult(final RLLLockResult result) {
        RLLLog.d(TAG, "Lock Notification to Server");
        // Copies the history id into the result so the response can be matched to the request that
        // started it.
        result.mHistoryId = mHistoryId;
        sendResponse(result);
    }

    /**
     *  Check DevicePolicyManager Admin is Activate
     * @return  true : Admin is Activated
     */
    private boolean isAdminActive() {
        boolean isActive = false;
        // Admin counts as active if any active admin component belongs to this package, whatever
        // its class name.
        List<ComponentName> admins = mDevicePolicyManager.getActiveAdmins();
        String myPackageName = this.getPackageName();
        if (admins != null) {
            for (ComponentName admin : admins) {
                if (admin.getPackageName().equals(myPackageName)) {
                    isActive = true;
                    break;
                }
            }
        }
        return isActive;
    }

    /**
     * Activate DeviceAdmin
     */
    private boolean activateAdmin(boolean refreshing) {
        boolean isActivateAdmin = false;
        // Below KitKat this returns false without trying, and doLockScreen then reports Denied.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            ComponentName myReceiver = getSelfAdminReceiver();
            RLLLog.e(TAG, "myReceiver : " + myReceiver);
            if (myReceiver != null) {
                try {
                    // setActiveAdmin is looked up and called by reflection with the receiver and
                    // the refreshing flag. Any exception during the lookup or the call leaves the
                    // result false.
                    Method m = mDevicePolicyManager.getClass().getMethod("setActiveAdmin",
                            ComponentName.class, Boolean.TYPE);
                    m.invoke(mDevicePolicyManager, myReceiver, refreshing);
                    // True means only that the call did not throw. It does not mean the admin is
                    // now confirmed active.
                    isActivateAdmin = true;
                } catch (Exception e) {
                    RLLLog.w(TAG, "activateAdmin Fail", e);
                }
            } else {
                RLLLog.e(TAG, "myReceiver is null");
            }
        } else {
            RLLLog.w(TAG, "activateAdmin Not Supported");
        }

        return isActivateAdmin;
    }

    /**
     * Get Self Admin Receiver Information
     */
    private ComponentName getSelfAdminReceiver() {
        ComponentName myAdminReceiver = null;
        String myPackageName = this.getPackageName();
        try {
            Intent intent = new Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_ENABLED);
            // Lists the receivers that handle the device-admin-enabled broadcast, using the flag
            // value shown.
            List<ResolveInfo> resInfos = getPackageManager().queryBroadcastReceivers(intent, 32896);
            for (ResolveInfo info : resInfos) {
                // The first receiver from this package wins. The result is null if none matches or
                // the query throws.
                if (info.activityInfo.packageName.equals(myPackageName)) {
                    myAdminReceiver = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
                    break;
                }
            }
        } catch (Exception e) {
            RLLLog.w(TAG, "getSelfAdminReceiver Fail", e);
        }

        RLLLog.i(TAG, "myAdminReceiver : " + myAdminReceiver);
        return myAdminReceiver;
    }

    /**
     * Check NFC or FeliCa is supporting this device.
     */
    private boolean isNfcFelicaSupported() {
        // The NFC feature flag is checked first; the package lookup runs only when that flag is
        // absent.
        boolean isSupported = isNfcSupported();

        if (!isSupported) {
            isSupported = isFelicaSupported();
        }

        return isSupported;
    }

    /**
     * Check NFC is supporting this device.
     */
    private boolean isNfcSupported() {
        return getPackageManager().hasSystemFeature(PackageManager.FEATURE_NFC);
    }

    /**
     * Check FeliCa Mobile Lock is supporting this device.
     */
    private boolean isFelicaSupported() {
        boolean isSupported = false;
        try {
            // getPackageInfo throws NameNotFoundException when the package is not installed, and
            // the catch turns that into false.
            isSupported = getPackageManager().getPackageInfo("com.felicanetworks.mfc", 0) != null;
        } catch (PackageManager.NameNotFoundException ignored) {}

        return isSupported;
    }

    /**
     * Enabled/disable NFC or FeliCa Mobile Lock
     * @param enabled Enabled = true, Disabled = false
     */
    private boolean setNfcFelicaEnabled(boolean enabled) {
        RLLLog.d(TAG, "enabled = " + enabled);
        // setDeviceEnabled comes from the base class and controls the device through the
        // DEVICE_NFC constant. Its answer is used as is when the device lacks the NFC feature.
        boolean isUpdated = setDeviceEnabled(RLLExtDevCtrlConsts.DEVICE_NFC, enabled);

        // On devices with the NFC feature, success is checked again against the adapter state. For
        // example, disabling reports true only if isNfcEnabled() then returns false.
        if (isUpdated && isNfcSupported()) {
            if (isNfcEnabled() == enabled) {
                isUpdated = true;
            } else {
                isUpdated = false;
            }
        }

        return isUpdated;
    }

    boolean isNfcEnabled() {
        NfcManager manager = (NfcManager)getSystemService(Context.NFC_SERVICE);
        // A missing NFC service counts as disabled.
        if (manager == null) return false;
        NfcAdapter adapter = manager.getDefaultAdapter();
        return adapter.isEnabled();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is used only through start intents.
        return null;
    }

}
