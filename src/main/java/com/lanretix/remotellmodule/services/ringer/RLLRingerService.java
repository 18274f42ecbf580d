/*
 * Plays a looping sound on the alarm stream while raising its volume step by step. It starts on a
 * start intent and stops after a configured number of seconds, on a stop intent or stop broadcast,
 * on failure, or when a non-looping play completes. startRinger lifts total Do Not Disturb silence
 * when needed, takes audio focus, prepares the player and reports Success or Failure through
 * sendResponse, tagged with the request's history id. stopRinger releases the player and focus and
 * puts back whatever ringer mode, interruption filter and volume were changed. Started and stopped
 * broadcasts are limited to the app's own package.
 */
package com.lanretix.remotellmodule.services.ringer;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.IBinder;

import androidx.legacy.content.WakefulBroadcastReceiver;

import com.lanretix.remotellmodule.RLLLog;
import com.lanretix.remotellmodule.RLLModule;
import com.lanretix.remotellmodule.services.RLLServiceBase;

import java.io.IOException;

public class RLLRingerService extends RLLServiceBase {
    private static final String TAG = "RLLRingerService";

    /**
     * Fixed to the alarm stream; the volume controller, the player and the focus request all use
     * this one value.
     */
    private final int mStreamType;
    private AudioManager mAudioManager;
    private MediaPlayer mAudioPlayer;
    private AudioManager.OnAudioFocusChangeListener mAudioFocusChangeListener;
    private RLLVolumeController mVolumeController;
    /**
     * Set only when startRinger changed the ringer mode, so stopRinger restores it just in that
     * case and then clears the flag.
     */
    private boolean mNeedsRestoreRingerMode;
    private int mPreviousRingerMode;
    /**
     * Same pattern for the interruption filter: set only when startRinger relaxed it, cleared by
     * stopRinger.
     */
    private boolean mNeedsRestoreInterruptionFilter;
    private int mPreviousInterruptionFilter;

    public RLLRingerService() {
        mStreamType = AudioManager.STREAM_ALARM;
        mNeedsRestoreRingerMode = false;
        mPreviousRingerMode = AudioManager.RINGER_MODE_NORMAL;
        mNeedsRestoreInterruptionFilter = false;
    }

    /**
     * Builds the explicit start intent; the history id rides along as an extra and is attached to
     * every result sent for this run.
     */
    public static Intent getRequestStartRingerIntent(Context context, String historyId) {
        Intent intent = new Intent(context, RLLRingerService.class);
        intent.setAction("com.lanretix.remotellmodule.ACTION_START_RINGER");
        intent.putExtra("com.lanretix.remotellmodule.EXTRA_HISTORY_ID", historyId);
        return intent;
    }

    /**
     * Has no target component, so it reaches the service only through the receiver registered in
     * onCreate.
     */
    public static Intent getRequestStopRingerIntentForBroadcast() {
        Intent intent = new Intent();
        intent.setAction("com.lanretix.remotellmodule.ACTION_STOP_RINGER");
        return intent;
    }

    @Override
    public IBinder onBind(Intent intent) {
        RLLLog.d(TAG, "onBind");
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        RLLLog.d(TAG, "onCreate");
        mAudioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
        mVolumeController = new RLLVolumeController(this, mStreamType);

        // The receiver stays registered until onDestroy and stops both the ringer and the service
        // when the stop action arrives.
        registerReceiver(mBroadcastReceiver, new IntentFilter("com.lanretix.remotellmodule.ACTION_STOP_RINGER"));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        RLLLog.d(TAG, "onDestroy");
        // Passes false because the service is already being destroyed, yet the player, focus and
        // audio state are still released and restored.
        stopRinger(false);
        unregisterReceiver(mBroadcastReceiver);
    }

    @Override
    public int doStartCommand(Intent intent, int flags, int startId) {
        RLLLog.v(TAG, "onStartCommand");
        RLLLog.i(TAG, "Action = " + intent.getAction());

        // The action is dereferenced directly, so the intent and its action must be non-null; an
        // unknown action only completes the wakeful intent.
        if (intent.getAction().equals("com.lanretix.remotellmodule.ACTION_START_RINGER")) {
            startRinger(intent);
        } else if (intent.getAction().equals("com.lanretix.remotellmodule.ACTION_STOP_RINGER")) {
            stopRinger(true);
        }
        // Releases the wake lock held for this intent by a WakefulBroadcastReceiver, whatever the
        // action was.
        WakefulBroadcastReceiver.completeWakefulIntent(intent);
        return START_NOT_STICKY;
    }

    private void setupRinger() throws IOException {
        mAudioPlayer = new MediaPlayer();
        mAudioPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                RLLLog.d(TAG, "onCompletion");
                // setupRinger turns looping on, so this branch stops the ringer only if looping
                // has been switched off.
                if (!mAudioPlayer.isLooping()) {
                    stopRinger(true);
                }
            }
        });

        AssetFileDescriptor assetFileDescriptor = getRingerAssetFd();

        // The asset descriptor is closed in finally whether or not setting the data source throws.
        try {
            mAudioPlayer.setAudioStreamType(mStreamType);
            // The AssetFileDescriptor overload exists from API 24; older levels pass the
            // descriptor, start offset and length separately.
            if (Build.VERSION.SDK_INT >= 24) {
                mAudioPlayer.setDataSource(assetFileDescriptor);
            } else {
                mAudioPlayer.setDataSource(assetFileDescriptor.getFileDescriptor(),
                                           assetFileDescriptor.getStartOffset(),
                                           assetFileDescriptor.getLength());
            }
        } finally {
            assetFileDescriptor.close();
        }

        mAudioPlayer.setLooping(true);
        // prepare() blocks until ready, so getDuration is valid when startRinger reads it right
        // after.
        mAudioPlayer.prepare();
    }

    private void configRinger() {
        // Speaker config
        mAudioManager.setSpeakerphoneOn(true);
        mAudioManager.setBluetoothScoOn(false);
    }

    private void startRinger(Intent intent) {
        // A new start while ringing tears down the previous run without stopping the service, and
        // the new history id replaces the old one.
        if (isRunning()) {
            stopRinger(false);
        }

        mStatus = RLLServiceStatus.Running;
        mHistoryId = intent.getStringExtra("com.lanretix.remotellmodule.EXTRA_HISTORY_ID");
        mNeedsRestoreRingerMode = false;
        mNeedsRestoreInterruptionFilter = false;
        // Saved before anything changes so that stopRinger can put it back.
        mPreviousRingerMode = mAudioManager.getRingerMode();

        RLLLog.i(TAG, "Current Ringer Mode : " + mPreviousRingerMode);

        NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        try {
            if (Build.VERSION.SDK_INT >= 23) {
                // Android 6.0 or later
                boolean isAccessGranted = notificationManager.isNotificationPolicyAccessGranted();
                RLLLog.i(TAG, "isNotificationPolicyAccessGranted : " + isAccessGranted);

                mPreviousInterruptionFilter = notificationManager.getCurrentInterruptionFilter();
                RLLLog.i(TAG, "Current Interruption Filter: " + mPreviousInterruptionFilter);

                // Only total silence is handled. With policy access the filter is relaxed to
                // alarms only; otherwise the ringer mode is forced to normal. Either branch sets
                // its restore flag.
                if (mPreviousInterruptionFilter == NotificationManager.INTERRUPTION_FILTER_NONE) {
                    if (isAccessGranted) {
                        // Let alarms through DND mode
                        RLLLog.i(TAG, "Change Interruption Filter form " + mPreviousInterruptionFilter + " to " + "4");
                        notificationManager.setInterruptionFilter(NotificationManager.INTERRUPTION_FILTER_ALARMS);
                        mNeedsRestoreInterruptionFilter = true;
                    } else {
                        // Set Ringer Silent to Ringer Normal
                        RLLLog.i(TAG, "Change Ringer Mode form " + mPreviousRingerMode + " to " + AudioManager.RINGER_MODE_NORMAL);
                        mAudioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                        mNeedsRestoreRingerMode = true;
                    }
                }

                // Polls up to 10 times at 100 ms, about one second, for the filter to leave none,
                // since the change may not show at once.
                if (mNeedsRestoreInterruptionFilter || mNeedsRestoreRingerMode) {
                    for (int i = 0; i < 10; i++) {
                        if (notificationManager.getCurrentInterruptionFilter() != NotificationManager.INTERRUPTION_FILTER_NONE) {
                            break;
                        }

                        Thread.sleep(100);
                    }
                }

                // The filter is still none here, which silences alarms too, so the run reports
                // Failure and stops the service before playing.
                if (notificationManager.getCurrentInterruptionFilter() == NotificationManager.INTERRUPTION_FILTER_NONE) {
                    RLLLog.w(TAG, "Interruption Filter remained INTERRUPTION_FILTER_NONE");

                    sendResult(new RLLRingerResult(this, RLLRingerResult.SMRingerStatus.Failure));
                    stopRinger(true);

                    return;
                }

            } else {
                // Before Android 6.0
                mAudioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                // Below API 23 the mode is forced to normal every time and marked for restoring.
                mNeedsRestoreRingerMode = true;
            }

            // Focus changes are only logged; losing focus does not stop the ringer.
            mAudioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
                @Override
                public void onAudioFocusChange(int focusChange) {
                    RLLLog.d(TAG, "focusChange = " + focusChange);
                }
            };

            int focusResult;
            // Exclusive transient focus exists from API 19; earlier levels fall back to plain
            // transient focus.
            if (Build.VERSION.SDK_INT >= 19) {
                focusResult = mAudioManager.requestAudioFocus(mAudioFocusChangeListener, mStreamType, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE);
            } else {
                focusResult = mAudioManager.requestAudioFocus(mAudioFocusChangeListener, mStreamType, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
            }

            if (focusResult == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                // Config
                configRinger();

                // Setup
                setupRinger();
                // Uses the sound's duration in milliseconds as the step interval, so the volume
                // rises about once per play of the sound.
                mVolumeController.setInterval(mAudioPlayer.getDuration());
                mVolumeController.startStepUp();

                // Start
                mAudioPlayer.start();

                // Success is sent only once playback has started. The timer then stops the ringer
                // after the RingerSeconds config value, or the module default.
                sendResult(new RLLRingerResult(this, RLLRingerResult.SMRingerStatus.Success));
                sendRingerStatusBroadcast("com.lanretix.remotellmodule.ACTION_RINGER_STARTED");

                // Setup Timer
                startTimer(getConfigIntValue("RingerSeconds", RLLModule.RLL_MODULE_CONFIG_RINGER_SECONDS_DEFAULT),
                           new Runnable() {
                               @Override
                               public void run() {
                                   stopRinger(true);
                               }
                           });
            } else {
                // Focus was denied, so Failure is reported and the service stops without playing.
                sendResult(new RLLRingerResult(this, RLLRingerResult.SMRingerStatus.Failure));
                stopRinger(true);
            }

        } catch (Exception e) {
            // Any exception lands here and reports Failure before stopping, including an
            // IOException from a missing asset or an interrupted sleep.
            RLLLog.e(TAG, "startRinger Fail : ", e);

            sendResult(new RLLRingerResult(this, RLLRingerResult.SMRingerStatus.Failure));
            stopRinger(true);
        }
    }

    /**
     * Can run when nothing is playing. The stopped broadcast and the volume restore happen only if
     * a player existed, and each restore depends on its own flag.
     */
    private void stopRinger(boolean needsStopSelf) {
        stopTimer();
        mVolumeController.stopStepUp();

        if (mAudioPlayer != null) {
            mAudioPlayer.stop();
            mAudioPlayer.release();

            sendRingerStatusBroadcast("com.lanretix.remotellmodule.ACTION_RINGER_STOPPED");
            mVolumeController.restoreVolume();
        }
        mAudioPlayer = null;

        mAudioManager.abandonAudioFocus(mAudioFocusChangeListener);
        mAudioFocusChangeListener = null;

        mStatus = RLLServiceStatus.Idle;
        mHistoryId = null;

        // The filter is restored only if policy access is still granted at stop time; the flag is
        // cleared either way.
        if (mNeedsRestoreInterruptionFilter) {
            if (Build.VERSION.SDK_INT >= 23) {
                NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
                boolean isAccessGranted = notificationManager.isNotificationPolicyAccessGranted();
                RLLLog.i(TAG, "isNotificationPolicyAccessGranted : " + isAccessGranted);

                if (isAccessGranted) {
                    // Restore DND mode
                    RLLLog.i(TAG, "Change Interruption Filter to mPreviousInterruptionFilter");
                    notificationManager.setInterruptionFilter(mPreviousInterruptionFilter);
                }
            }
            mNeedsRestoreInterruptionFilter = false;
        }

        if (mNeedsRestoreRingerMode) {
            mAudioManager.setRingerMode(mPreviousRingerMode);
            mNeedsRestoreRingerMode = false;
        }

        if (needsStopSelf) {
            stopSelf();
        }
    }

    private void sendResult(RLLRingerResult result) {
        RLLLog.d(TAG, "Ringing Notification to Server");
        // The history id is copied in at send time, so results must be sent before stopRinger
        // clears it, as every failure path does.
        result.mHistoryId = mHistoryId;
        sendResponse(result);
    }

    private AssetFileDescriptor getRingerAssetFd() throws IOException {
        // The asset name comes from the RingerFilename config value, defaulting to ringer.mp3; a
        // missing asset throws IOException into startRinger's catch.
        String filename = getConfigStringValue("RingerFilename", "ringer.mp3");
        return getResources().getAssets().openFd(filename);
    }

    private void sendRingerStatusBroadcast(String action) {
        Intent intent = new Intent(action);
        // setPackage limits delivery to receivers in this app's package.
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    private final BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.lanretix.remotellmodule.ACTION_STOP_RINGER")) {
                stopRinger(true);
            }
        }
    };
}
