/*
 * Raises an audio stream's volume in steps on a Handler timer, from a start level up to the
 * stream's maximum, and can put the earlier volume back. startStepUp saves the current volume,
 * sets the start level and schedules the first step. stopStepUp cancels pending steps, and
 * restoreVolume reapplies the saved level once.
 */
package com.lanretix.remotellmodule.services.ringer;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;

import com.lanretix.remotellmodule.RLLLog;

public class RLLVolumeController {
    private static final String TAG = "RLLVolumeController";

    private static final int START_VOLUME_DEFAULT = 3;
    private static final int END_VOLUME_DEFAULT = 7;
    private static final int STEP_VOLUME_DEFAULT = 2;
    private Context mContext;
    private AudioManager mAudioManager;
    private int mStreamType;
    /**
     * -1 means no volume has been saved, so restoreVolume does nothing until startStepUp has run.
     */
    private int mPreviousVolume = -1;
    private int mStartVolume = START_VOLUME_DEFAULT;
    private int mEndVolume = END_VOLUME_DEFAULT;
    private int mStepVolume = STEP_VOLUME_DEFAULT;
    private int mInterval = 4545;

    private Handler mHandler;
    /**
     * Each tick adds the step, capped at the end volume, and reschedules itself, ending once the
     * end volume is reached. With maximum 15, start 6 and step 4 the levels are 6, 10, 14, 15,
     * then it stops.
     */
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            // Get Current Volume
            int currentVolume = mAudioManager.getStreamVolume(mStreamType);

            RLLLog.d(TAG, "Current Volume : " + currentVolume);
            RLLLog.d(TAG, "End Volume : " + mEndVolume);

            if (currentVolume < mEndVolume) {
                int stepVolume = currentVolume + mStepVolume;
                if (stepVolume > mEndVolume) {
                    stepVolume = mEndVolume;
                }

                RLLLog.i(TAG, "Next Step Volume : " + stepVolume);
                mAudioManager.setStreamVolume(mStreamType, stepVolume, 0);
                nextStep();
            } else {
                RLLLog.i(TAG, "Already End Volume");
                stopStepUp();
            }
        }
    };

    public RLLVolumeController(Context context, int streamType) {
        mContext = context;
        mAudioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
        mStreamType = streamType;
        updateVolume();

        // A Handler built this way is tied to the constructing thread's looper, so the steps run
        // on that thread.
        mHandler = new Handler();
    }

    private void updateVolume() {
        int maxVolume = mAudioManager.getStreamMaxVolume(mStreamType);
        // Scales defaults meant for a 7-level stream to the real maximum. With maximum 15 the
        // factor is about 2.14, giving start round(6.43)=6 and step round(4.29)=4; the end level
        // is the maximum itself.
        float current = maxVolume / (float)7;

        mStartVolume = Math.round(START_VOLUME_DEFAULT * current);
        mStepVolume = Math.round(STEP_VOLUME_DEFAULT * current);
        mEndVolume = maxVolume;
    }

    public void setStreamType(int streamType) {
        mStreamType = streamType;
        updateVolume();
    }

    public void setInterval(int interval) {
        mInterval = interval;
    }

    public void startStepUp() {
        // Get Current Volume
        mPreviousVolume = mAudioManager.getStreamVolume(mStreamType);

        // Set start Volume
        if (mStartVolume > mEndVolume) {
            // Clamps the start level so a stream with a small maximum never gets a volume above
            // it.
            mStartVolume = mEndVolume;
        }
        mAudioManager.setStreamVolume(mStreamType, mStartVolume, 0);

        nextStep();
    }

    private void nextStep() {
        // Start Timer
        mHandler.postDelayed(mRunnable, mInterval);
    }

    public void stopStepUp() {
        RLLLog.i(TAG, "stopStepUp");

        mHandler.removeCallbacks(mRunnable);
    }

    public void restoreVolume() {
        // Restore Volume
        if (mPreviousVolume != -1) {
            mAudioManager.setStreamVolume(mStreamType, mPreviousVolume, 0);
            mPreviousVolume = -1;
        }
    }
}
