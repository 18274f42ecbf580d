package com.lanretix.remotellmodule.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;

import androidx.legacy.content.WakefulBroadcastReceiver;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.lanretix.extcontroldevice.IExtControlDevice;
import com.lanretix.remotellmodule.RLLConfigManager;
import com.lanretix.remotellmodule.RLLLog;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Base for services that bind to the external control device, run in the foreground and post XML
 * results to the configured URL.
 */
public abstract class RLLServiceBase extends Service {
    private static final String TAG = "RLLServiceBase";

    private static final int NOTIFICATION_ID = 0x6960;

    public enum RLLServiceStatus {
        Idle,
        Running,
    }

    protected RLLServiceStatus mStatus = RLLServiceStatus.Idle;//サービス状態

    protected IExtControlDevice mExtControlDevice;
    private Intent mRequestIntent = null;

    protected String mHistoryId;

    protected boolean isRunning() {
        return mStatus == RLLServiceStatus.Running;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        unbindExtControlDevice();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // When binding starts, the request is deferred and replayed from onServiceConnected. When
        // binding fails, the request runs now without the device, so setDeviceEnabled returns
        // false.
        if (mExtControlDevice == null) {
            boolean isBind = bindExtControlDevice();
            if (isBind) {
                // Only one deferred intent is held; a second start before the connection arrives
                // replaces the first.
                mRequestIntent = intent;
                RLLLog.i(TAG, "Wait Start : Bind to ExtControlDevice");
                return START_NOT_STICKY;
            }
        }
        startForeground();
        return doStartCommand(intent, flags, startId);
    }

    /**
     * The default releases the wake lock taken by the starting receiver and stops the service. An
     * override must do both once its work ends.
     */
    public int doStartCommand(Intent intent, int flags, int startId) {
         WakefulBroadcastReceiver.completeWakefulIntent(intent);
         stopSelf();
         return START_NOT_STICKY;
    }

    /**
     * A no-argument Handler binds to the constructing thread's looper (the main thread here), so
     * timer runnables run on the main thread.
     */
    private Handler mTimerHandler = new Handler();

    protected void startTimer(int secondTime, Runnable runnable) {
        // Seconds are converted to milliseconds, e.g. 30 becomes 30000.
        mTimerHandler.postDelayed(runnable, secondTime*1000);
    }

    protected void stopTimer() {
        // A null token removes every pending callback on this handler, not only those from the
        // last startTimer call.
        mTimerHandler.removeCallbacksAndMessages(null);
    }

    protected int getConfigIntValue(String key, int defaultValue) {
        return RLLConfigManager.getInstance(this).getConfigIntValue(key, defaultValue);
    }

    protected String getConfigStringValue(String key, String defaultValue) {
        return RLLConfigManager.getInstance(this).getConfigStringValue(key, defaultValue);
    }
    protected boolean getConfigBoolValue(String key, boolean defaultValue) {
        return RLLConfigManager.getInstance(this).getConfigBoolValue(key, defaultValue);
    }

    protected void sendResponse(final RLLResultBase result) {

        // The post runs on the shared pool, off the main thread, so several responses can be in
        // flight at once. The parameter array is ignored and the captured result is sent.
        AsyncTask<RLLResultBase, Integer, String> task = new AsyncTask<RLLResultBase, Integer, String>(){
            @Override
            protected String doInBackground(RLLResultBase[] param){
                doSendResponse(result); return null;
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
            }
        };
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void doSendResponse(RLLResultBase result) {
        // An empty string from a serialization failure is still posted.
        String retXml = result.makeResponseElements();

        // 送信先URL
        String postUrl = RLLConfigManager.getInstance(this).getNotifyResultURL();

        RLLLog.d(TAG, "i am : " + this.getApplicationContext().getPackageName() + ", Post to " + postUrl);
        RLLLog.d(TAG, "Post Data : " + retXml);

        HttpURLConnection conn = null;
        try {
            byte[] retXmlData = retXml.getBytes("UTF-8");

            byte[] outPostData = retXml.getBytes("UTF-8");

            //------------------------------------------
            //  HttpURLConnectionの設定
            //------------------------------------------
            URL url = new URL(postUrl);
            conn = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);
            // The declared length is the UTF-8 byte count of the same string written below. If the
            // body changes, both must change together, or the stream throws on a length mismatch.
            conn.setFixedLengthStreamingMode(retXmlData.length);
            conn.setRequestProperty("Content-Type", "application/xml; charset=utf8");

            // Connection: close is sent only on API 14 through 19.
            if(Build.VERSION.SDK_INT > 13 && Build.VERSION.SDK_INT <= 19){
                conn.setRequestProperty("Connection", "close");
            }
            conn.connect();

            // データを書き込む
            DataOutputStream os = new DataOutputStream (conn.getOutputStream());
            os.write(outPostData);
            os.flush();
            os.close();

            // レスポンスコードの確認
            final int responseCode = conn.getResponseCode();
            RLLLog.i(TAG, "responseCode = " + String.valueOf(responseCode));

            // The body is read only for 200; other codes are just logged. All exceptions are
            // logged and swallowed, so the caller gets no failure signal.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                // 返り値の取得
                final StringBuilder responseBody = new StringBuilder();
                final BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                String line;
                while ((line = br.readLine()) != null) {
                    responseBody.append(line);
                }
                RLLLog.d(TAG, "Response Data  " + responseBody.toString());
            }
        } catch(final Exception ex) {
            RLLLog.w(TAG, "Failure", ex);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    ServiceConnection mServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            RLLLog.d(TAG, "onServiceConnected : " + name);
            try {
                // If this throws, mExtControlDevice stays null and the deferred request is not
                // run.
                mExtControlDevice = IExtControlDevice.Stub.asInterface(service);
            } catch (Exception e) {
                RLLLog.w(TAG, "Exception occurred.");
                return;
            }

            RLLLog.i(TAG, "Wait Completed : Bind to ExtControlDevice");
            // mRequestIntent is not cleared, so every later onServiceConnected call replays the
            // same intent.
            if (mRequestIntent != null) {
                startForeground();
                doStartCommand(mRequestIntent, 0, 0);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            RLLLog.d(TAG, "onServiceDisconnected : " + name);
            // The next onStartCommand sees null and binds again.
            mExtControlDevice = null;
        }
    };

    private boolean bindExtControlDevice() {
        String className = "com.lanretix.extcontroldevice.ExtControlDevice";
        String pkgName = "com.lanretix.extcontroldevice";

        Intent intent = new Intent();
        intent.setClassName(pkgName, className);

        int flag = BIND_AUTO_CREATE;

        boolean result = bindService(intent, mServiceConnection, flag);
        if (result) {
            RLLLog.i(TAG, "Bind to ExtControlDevice : Success");
        } else {
            RLLLog.w(TAG, "Bind to ExtControlDevice : Failure");
        }
        return result;
    }

    private void unbindExtControlDevice() {
        unbindService(mServiceConnection);
    }

    protected boolean hasExtControlDevice() {
        return (mExtControlDevice != null);
    }

    /**
     * Tries the settings API first and falls back to the external device only when that fails. The
     * fallback blocks about 3 s, and its result must also agree with what LocationManager reports.
     */
    protected boolean setGPSEnabled(boolean enable) {
        RLLLog.d(TAG, "enabled = " + enable);

        boolean isSucceed = false;

        RLLLog.d(TAG, "Current SDK INT : " + Build.VERSION.SDK_INT);
        if (Build.VERSION.SDK_INT >= 19) {
            RLLLog.d(TAG, "WRITE_SECURE_SETTINGS Permission Granted");
            isSucceed = setGPSEnabledBySystemApi(enable);
        } else {
            RLLLog.d(TAG, "WRITE_SETTINGS Permission Granted");
            isSucceed = setGPSEnabledBySystemApiOld(enable);
        }

        if (!isSucceed) {
            RLLLog.d(TAG, "Permission Not Granted");
            RLLLog.d(TAG, "Try ExControlDevice");
            isSucceed = setDeviceEnabled(RLLExtDevCtrlConsts.DEVICE_GPS, enable);
            if (isSucceed) {
                boolean isEnable = isGPSEnable();
                if (isEnable != enable) {
                    isSucceed = false;
                }
            }
        }

        return isSucceed;
    }

    protected boolean setGPSEnabledBySystemApi(boolean enable) {
        RLLLog.d(TAG, "enabled = " + enable);

        boolean isSucceed = false;

        try {
            // Each call moves one step. Enabling turns OFF into SENSORS_ONLY and BATTERY_SAVING
            // into HIGH_ACCURACY; disabling does the reverse. Network location is never toggled,
            // and other combinations are left as they are.
            int mode = Settings.Secure.getInt(getContentResolver(), Settings.Secure.LOCATION_MODE);
            RLLLog.d(TAG, "Current Location Mode = " + mode);

            int updatedMode = mode;
            if (enable) {
                if (mode == Settings.Secure.LOCATION_MODE_OFF) {
                    RLLLog.d(TAG, "Change From LOCATION_MODE_OFF to LOCATION_MODE_SENSORS_ONLY");
                    updatedMode = Settings.Secure.LOCATION_MODE_SENSORS_ONLY;
                } else if (mode == Settings.Secure.LOCATION_MODE_BATTERY_SAVING) {
                    RLLLog.d(TAG, "Change From LOCATION_MODE_BATTERY_SAVING to LOCATION_MODE_HIGH_ACCURACY");
                    updatedMode = Settings.Secure.LOCATION_MODE_HIGH_ACCURACY;
                }
            } else {
                if (mode == Settings.Secure.LOCATION_MODE_HIGH_ACCURACY) {
                    RLLLog.d(TAG, "Change From LOCATION_MODE_HIGH_ACCURACY to LOCATION_MODE_BATTERY_SAVING");
                    updatedMode = Settings.Secure.LOCATION_MODE_BATTERY_SAVING;
                } else if (mode == Settings.Secure.LOCATION_MODE_SENSORS_ONLY) {
                    RLLLog.d(TAG, "Change From LOCATION_MODE_SENSORS_ONLY to LOCATION_MODE_OFF");
                    updatedMode = Settings.Secure.LOCATION_MODE_OFF;
                }
            }

            if (mode != updatedMode) {
                Settings.Secure.putInt(getContentResolver(), Settings.Secure.LOCATION_MODE, updatedMode);
            } else {
                RLLLog.d(TAG, "Not need change");
            }

            // Also true when no change was needed.
            isSucceed = true;

        } catch (Settings.SettingNotFoundException e) {
            RLLLog.e(TAG, "Location Mode Not Found", e);
        } catch (SecurityException e) {
            RLLLog.e(TAG, "Change Location Mode Fail", e);
        }

        RLLLog.d(TAG, "return : " + isSucceed);
        return isSucceed;
    }

    protected boolean setGPSEnabledBySystemApiOld(boolean enable) {
        RLLLog.d(TAG, "enabled = " + enable);

        boolean isSucceed = false;

        try {
            // The value is a comma-separated provider list. Enabling turns "network" into
            // "network,gps", and disabling turns "network,gps" back into "network".
            String providers = Settings.Secure.getString(getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            if (providers == null) {
                RLLLog.w(TAG, "No Value");
                providers = "";
            }

            boolean isEnabledGpsProvider = false;
            for (String provider : providers.split(",")) {
                RLLLog.d(TAG, "Current Enabled Location Provider : " + provider);
                if (provider.equals(LocationManager.GPS_PROVIDER)) {
                    isEnabledGpsProvider = true;
                }
            }

            String newProviders = null;
            if (enable && !isEnabledGpsProvider) {
                RLLLog.d(TAG, "Need Change GPS Provider to Enable");
                newProviders = providers + "," + LocationManager.GPS_PROVIDER;
            } else if (!enable && isEnabledGpsProvider) {
                RLLLog.d(TAG, "Need Change GPS Provider to Disable");
                String elements = "";
                for (String provider : providers.split(",")) {
                    if (!provider.equals(LocationManager.GPS_PROVIDER)) {
                        // Adds a separator only between kept entries, so the result has no leading
                        // comma.
                        if (elements.length() != 0)
                            elements += ",";
                        elements += provider;
                    }
                }
                newProviders = elements;
            }

            if (newProviders != null) {
                RLLLog.d(TAG, "Change to " + newProviders);
                Settings.Secure.putString(getContentResolver(),
                        Settings.Secure.LOCATION_PROVIDERS_ALLOWED,
                        newProviders);
            } else {
                RLLLog.d(TAG, "Not need change");
            }

            isSucceed = true;
            
        } catch (SecurityException e) {
            RLLLog.e(TAG, "Change Location Mode Fail", e);
        }

        RLLLog.d(TAG, "return : " + isSucceed);
        return isSucceed;
    }


    protected boolean setDeviceEnabled(int device, boolean enable) {
        RLLLog.d(TAG, "enabled = " + enable);

        if (mExtControlDevice == null) {
            RLLLog.w(TAG, "mExtControlDevice is Null");
            return false;
        }

        try {
            mExtControlDevice.setStatus(device, (enable ? RLLExtDevCtrlConsts.STATUS_ENABLED : RLLExtDevCtrlConsts.STATUS_DISABLED));
            // Gives the device time to apply the change before reading it back; this blocks the
            // calling thread for 3 s.
            Thread.sleep(3000);
            // STATUS_UNSUPPORTED matches neither check below, so it yields false.
            int status = mExtControlDevice.getStatus(device);
            if (enable && status == RLLExtDevCtrlConsts.STATUS_ENABLED) {
                return true;
            }
            if (!enable && status == RLLExtDevCtrlConsts.STATUS_DISABLED) {
                return true;
            }

        } catch (Exception e) {
            // Any failure, including a remote call error or an interrupted sleep, yields false.
            RLLLog.w(TAG, "Device Auth Fail ", e);
        }

        return false;
    }

    boolean isGPSEnable() {
        LocationManager locMan = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        return locMan.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    private void startForeground() {
        RLLLog.i(TAG, "startForeground");
        Notification notification;
        // The channel is created only on API 27 and above; API 26 uses a bare Notification, and
        // older versions skip the foreground call. The fixed ID means repeated calls reuse one
        // notification, and SECRET visibility keeps it off the lock screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            NotificationChannel channel = new NotificationChannel("remotellmodule_channel_id", "紛失対策サービス通知", NotificationManager.IMPORTANCE_LOW);
            channel.enableLights(false);
            channel.enableVibration(false);
            channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
            Notification.Builder builder = new Notification.Builder(this, "remotellmodule_channel_id");
            builder.setSmallIcon(android.R.drawable.ic_menu_mylocation);
            notification = builder.build();
            startForeground(NOTIFICATION_ID, notification);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notification = new Notification();
            startForeground(NOTIFICATION_ID, notification);
        }
    }
}
