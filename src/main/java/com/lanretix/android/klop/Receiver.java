/*
 * Routes incoming broadcasts by their action string. Alarm, geofencing, communication, boot,
 * package-replaced and package-change broadcasts pass through filters and are then forwarded to
 * KlopService. Location-update broadcasts and the two ID broadcasts go to OpoManager instead.
 * Every path to the service ends in actionBase, which copies the intent, retargets it at
 * KlopService, takes a short wake lock and starts the service. The filters differ by action:
 * tracking needs an agreed client app and master status; communication needs a matching target, a
 * URI path and a compatible library version; package events need a known client package.
 */
package com.lanretix.android.klop;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.PowerManager;

public class Receiver extends BroadcastReceiver {
    private static final String TAG = "Receiver";

    static final String ACTION_OPO_ALARM = "action_opo_alarm";
    static final String ACTION_AU_ID_CHANGE = "com.lanretix.android.auoneidsetting.AU_ID_CHANGE";
    static final String ACTION_AU_ID_LOGOUT = "com.lanretix.android.auoneidsetting.AU_ID_LOGOUT";

    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();
        Log.i(TAG, "onReceive() " + Util.dumpIntent(intent));
        // Intents without an action are only logged and dropped, and the equals chains below rely
        // on action being non-null.
        if (action == null) {
            return;
        }
        if (action.equals("com.lanretix.android.klop.ACTION_ALARM")
                || action.equals("com.lanretix.android.klop.ACTION_GEOFENCING")) {
            actionTrackingOrGeofencing(context, intent);
        } else if (action.equals("com.lanretix.android.klop.ACTION_COMMUNICATE")) {
            actionCommunicate(context, intent);
        } else if (action.equals("android.intent.action.BOOT_COMPLETED")
                || action.equals("android.intent.action.MY_PACKAGE_REPLACED")) {
            actionEvent(context, intent);
        } else if (action.equals("android.intent.action.PACKAGE_CHANGED")
                || action.equals("android.intent.action.PACKAGE_DATA_CLEARED")
                || action.equals("android.intent.action.PACKAGE_REMOVED")) {
            actionEventWithPackageCheck(context, intent);
        } else if (action.equals(ACTION_OPO_ALARM) || action.contains(".ACTION_LOCATION_UPDATE")) {
            actionOpo(context, intent);
        } else if (action.equals(ACTION_AU_ID_CHANGE) || action.equals(ACTION_AU_ID_LOGOUT)) {
            actionOpo(context, intent);
        } else {
            Log.d(TAG, "知らないAction " + action);
        }
    }

    // Service起動前に一時的にWakeLockを取得する
    private void getWakeLock(Context context) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // A partial lock keeps the CPU running while the screen may be off, which covers the
        // hand-off to startService.
        PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "klop-service");
        // The lock is acquired with a 100 ms timeout and no reference is kept, so the system
        // releases it by itself after that time.
        wakeLock.acquire(100L);
        Log.v(TAG, "Service起動用WakeLock取得 " + wakeLock.toString());
    }

    private void actionBase(Context context, Intent intent) {
        Log.v(TAG, "actionBase() ");
        // The copy keeps the original action, data and extras, while setClass replaces any
        // component the sender set with KlopService.
        Intent dstIntent = new Intent(intent);
        dstIntent.setClass(context, KlopService.class);
        getWakeLock(context);
        try {
            context.startService(dstIntent);
        } catch (IllegalStateException e) {
            Log.d(TAG, "サービス起動に失敗したので何もしない");
        }
    }

    private void actionTrackingOrGeofencing(Context context, Intent intent) {
        Log.v(TAG, "actionTrackingOrGeofencing()");
        // Checked first: with no agreed client app, neither the master check nor the service start
        // runs.
        if (!Util.isExistsAgreedApp(context)) {
            Log.d(TAG, "許諾済みのクライアントアプリが無いのでサービス起動しない");
            return;
        }
        if (!Util.isMaster(context, context.getPackageName())) {
            Log.d(TAG, "自分はMasterではないのでサービス起動しない");
            return;
        }
        actionBase(context, intent);
    }

    private void actionCommunicate(Context context, Intent intent) {
        Log.v(TAG, "actionCommunicate() ");
        ComponentName componentName = intent.getComponent();
        String selfPackage = context.getApplicationContext().getPackageName();
        // A null component, as in an implicit broadcast, passes; only an explicit target naming
        // another package is rejected.
        if (componentName != null && !selfPackage.equals(componentName.getPackageName())) {
            Log.d(TAG, "宛先が自分ではないので無視");
            return;
        }

        Uri uri = intent.getData();
        if (uri == null || uri.getPath() == null) {
            Log.d(TAG, "uri == null || uri.getPath() == null");
            return;
        }
        String libVersion = uri.getQueryParameter("libVersion");
        if (libVersion == null) {
            Log.d(TAG, "バージョンが含まれていないのでVer.01.00.00扱いとする");
            libVersion = "01.00.00";
        }
        // The version check runs only when com.lanretix.android.klop is installed; otherwise any
        // version, including the 01.00.00 default, is accepted.
        if (Util.isInstalled(context, "com.lanretix.android.klop")) {
            if (!KLoPLibProcessingEvent.isCompatible(libVersion)) {
                // KLoPアプリが居るときだけ
                Log.d(TAG, "互換性の無いバージョンからのIntentなので無視する");
                return;
            }
        }
        String path = uri.getPath();
        if (path.equals("/interface_notify_agreement_status_change")) { // 認証状態変化の通知
            // KLoPアプリが居るときだけ認証系フラグをリセットする
            if (Util.isInstalled(context, "com.lanretix.android.klop")) {
                Log.d(TAG, "Masterからの認証状態変化通知");
                // Both request flags are cleared together; a later token-update request sets
                // request_update_token back to true.
                Preference.putBoolean(context, "request_agreement", false);
                Preference.putBoolean(context, "request_update_token", false);
            }
        } else if (path.equals("/interface_request_update_token_for_auth_Client")) { // トークン更新要求
            Log.d(TAG, "トークン更新要求");
            Preference.putBoolean(context, "request_update_token", true);
        }
        // Both recognised paths and any other path still reach actionBase, so every message that
        // passed the checks above reaches the service.
        actionBase(context, intent);
    }

    private void actionEventWithPackageCheck(Context context, Intent intent) {
        final String packageName = Util.getIntentPackageName(intent);
        Log.v(TAG, "actionEventWithPackageCheck() package=" + packageName);
        // Changed, data-cleared and removed events are forwarded only for packages that Client.get
        // returns an entry for; the name comes from Util.getIntentPackageName.
        if (Client.get(context, packageName) == null) {
            Log.d(TAG, "CPリストにないアプリの削除場合は無視");
            return;
        }
        actionEvent(context, intent);
    }

    private void actionEvent(Context context, Intent intent) {
        Log.v(TAG, "actionEvent()");
        if (!Util.isExistsAgreedApp(context)) {
            Log.d(TAG, "許諾済みのクライアントアプリが無いのでサービス起動しない");
            return;
        }
        actionBase(context, intent);
    }

    private void actionOpo(Context context, Intent intent) {
        OpoManager.getInstance(context).notifyEvent(intent);
    }

}
