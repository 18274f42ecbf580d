/*
 * Turns gravity and orientation sensor readings into a device orientation, pairs it with the app's
 * current orientation, and reports both with the display size when either has changed. Each call
 * to onSensorChanged updates the current-orientation fields, asks isTimeToSend whether more than
 * 1000 ms have passed since lastSentTimestampMillis, and then compares against the last-sent pair.
 * The current and last-sent fields persist across events, so readings that arrive between sends
 * overwrite one another and only the latest pair is reported. getStatusBarHeight supplies the
 * height deducted for the usable-area figures.
 */
package com.ixmefen.android.automatic;

import android.content.Context;
import android.content.res.Resources;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.view.Display;
import android.view.WindowManager;

import com.ixmefen.android.AndroidCSA;
import com.ixmefen.util.OrientationType;

public class SensorEventListenerImpl implements SensorEventListener
{
    /** Current application context. */
    private final Context context;
    /**
     * Last orientation sent.
     */
    private OrientationType lastSentDeviceOrientation = null;
    /**
     * Last application orientation sent.
     */
    private OrientationType lastSentAppOrientation = null;
    /**
     * Current device orientation received.
     */
    private OrientationType currentDeviceOrientation = null;
    /**
     * Current App orientation received.
     */
    private OrientationType currentAppOrientation = null;
    /** Last time stamp in which orientation information was sent. */
    private long lastSentTimestampMillis = -1;
    /** Window manager for the application. */
    private final WindowManager windowManager;
    /** Android resources. */
    private final Resources resources;
    /**
     * Constructor
     *
     * @param context
     */
    SensorEventListenerImpl(Context context)
    {
        this.context = context;
        this.windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
        this.resources = this.context.getResources();
    }

    @Override
    public void onSensorChanged(SensorEvent event)
    {
        // The first event only starts the clock, so nothing is sent until more than 1000 ms later;
        // e.g. a first event at t=5000 blocks sending until t>6000.
        if (lastSentTimestampMillis == -1)
        {
            lastSentTimestampMillis = System.currentTimeMillis();
        }

        try
        {
            if (event.sensor.getType() == Sensor.TYPE_GRAVITY)
            {
                // Gravity on z near +9.8 means screen up and near -9.8 screen down; values between
                // -9 and 9 leave the previous device orientation in place.
                float z_axis = event.values[2];
                if ((z_axis >= 9))
                {
                    currentDeviceOrientation = OrientationType.FACEUP;
                }
                else if (z_axis <= -9)
                {
                    currentDeviceOrientation = OrientationType.FACEDOWN;
                }
            }
            else if (event.sensor.getType() == Sensor.TYPE_ORIENTATION)
            {
                float y_axis = event.values[1];
                float z_axis = event.values[2];
                // Pitch is tested before roll, so it wins; e.g. y=-90 gives PORTRAIT, while y=10,
                // z=60 gives LANDSCAPE, and a reading matching no range keeps the old value.
                if (y_axis < -45 && y_axis > -135)
                {
                    currentDeviceOrientation = OrientationType.PORTRAIT;
                }
                else if (y_axis > 45 && y_axis < 135)
                {
                    currentDeviceOrientation = OrientationType.PORTRAITREVERSE;
                }
                else if (z_axis > 45)
                {
                    currentDeviceOrientation = OrientationType.LANDSCAPE;
                }
                else if (z_axis < -45)
                {
                    currentDeviceOrientation = OrientationType.LANDSCAPEREVERSE;
                }
            }
            // Refreshed on every event of either sensor type; a null result keeps the previously
            // known app orientation.
            OrientationType aOrientation = AutoUtils.getAppOrientation(context);
            if (aOrientation != null)
            {
                currentAppOrientation = aOrientation;
            }

            if (!isTimeToSend())
            {
                return;
            }
            // Nothing is reported until both orientations have been determined at least once.
            if (currentDeviceOrientation == null || currentAppOrientation == null)
            {
                return;
            }

            // The timestamp is reset only when something is sent, so after a quiet second the next
            // change goes out at once.
            if (lastSentDeviceOrientation != currentDeviceOrientation ||
                    lastSentAppOrientation != currentAppOrientation)
            {
                Display d = windowManager.getDefaultDisplay();
                int width = d.getWidth();
                int height = d.getHeight();
                int statusBarHeight = getStatusBarHeight();
                // The second size pair removes the status bar; e.g. a 1080x1920 display with a 63
                // px bar reports 1080x1857.
                AutoUtils.getApi().sendOrientation(currentDeviceOrientation, currentAppOrientation,
                        width, height, width, height - statusBarHeight);
                lastSentDeviceOrientation = currentDeviceOrientation;
                lastSentAppOrientation = currentAppOrientation;
                lastSentTimestampMillis = System.currentTimeMillis();
            }
        }
        catch (Throwable e)
        {
            AndroidCSA.getLogger().logThrowable(e);
        }


    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy)
    {
    }

    private boolean isTimeToSend()
    {
        // abs makes a clock moved backwards by more than a second also count as time to send.
        if (Math.abs(System.currentTimeMillis() - lastSentTimestampMillis) > 1000)
        {
            return true;
        }

        return false;
    }

    public int getStatusBarHeight ()
    {
        int statusBarHeight = 0;
        // A resource ID of 0 means the platform dimension was not found, leaving the height at 0.
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0)
        {
            statusBarHeight = resources.getDimensionPixelSize(resourceId);
        }
        return statusBarHeight;

    }
}
