package com.ixmefen.android.automatic;

import android.view.View;
import android.widget.SeekBar;

import com.ixmefen.android.AndroidCSA;
import com.ixmefen.android.DataCaptureType;

/**
 * Wrapper for SeekBars to send seekBar action events to the server.
 */
public class OnSeekBarChangeWrapper implements SeekBar.OnSeekBarChangeListener, WrappedListener {

    /**
     * May be null when the SeekBar had no listener before wrapping; the wrapper then only reports
     * progress changes.
     */
    private final SeekBar.OnSeekBarChangeListener originalListener;

    /**
     * Wraps the SeekBar so the server can collect information about seekBar action events of the SeekBar.
     * Using android reflection, if needed, it will: 
     * 1.) Retrieve the original SeekBarChangeListener (if any),
     * 2.) Wrap it with this SeekBarChangeListener interface wrapper via overriding the onProgressChanged, onStartTrackingTouch and onStopTrackingTouch methods, and
     * 3.) Set the wrapper as the new SeekBarChangeListener for the SeekBar (so the seekBar action event is still passed to the original SeekBarChangeListener).
     * If the SeekBar already has the wrapper it will just return, otherwise it will wrap the SeekBar .
     * @param v the SeekBar to wrap
     * @param listenerStates state of listener wrap/unwrap permissions applied since session start.
     * @return true if the SeekBar does have a SeekBarChangeListener, false otherwise, if the SeekBar already has a wrapper it will return true (even if the wrapper doesn't have an original interface to call, but it will not wrap it)
     */
    public static boolean wrap(View v, ListenerStates listenerStates) {
        // Views other than SeekBars are never wrapped and count as having no listener.
        if(!(v instanceof SeekBar)) {
            return false;
        }
        final SeekBar seekBar = (SeekBar)v;

        try {
            final SeekBar.OnSeekBarChangeListener original = AutoUtils.getOnSeekBarChangeListener(seekBar);

            // A listener that is already a wrapper is left alone, so wrapping twice never reports
            // each progress change twice.
            if(original instanceof WrappedListener) {
                return true; //already wrapped so just return that it does have a listener
            }

            // The permission check is told whether an original listener exists.
            if(!listenerStates.isWrapPermitted(ListenerStates.ListenerType.SEEK, original != null)) {
                return false;
            }

            //wrap it
            AutoUtils.setOnSeekBarChangeListener(seekBar, new OnSeekBarChangeWrapper(original));

            // A SeekBar with no original listener is still wrapped, yet this returns false.
            return (original != null); //return that it does have a listener depending on whether there is an original listener or not
        }
        catch (Throwable th) {
            // Any failure leaves the current listener as it was and reports false.
            AndroidCSA.getLogger().logThrowable(th);
        }
        return false;
    }

    /**
     * Unwraps the onSeekBarChangeListener from the given view by restoring the original set OnSeekBarChangeListener to it.
     * @param v The View.
     */
    public static void unwrap(View v) {
        if(!(v instanceof SeekBar)) {
            return;
        }
        final SeekBar seekBar = (SeekBar)v;

        try {
            final SeekBar.OnSeekBarChangeListener original = AutoUtils.getOnSeekBarChangeListener(seekBar);

            if (original == null) {
                return;
            }

            // Restoring a null original leaves the SeekBar with no listener at all.
            if (original instanceof WrappedListener) {
                //restore the wrapped original
                AutoUtils.setOnSeekBarChangeListener(seekBar, ((OnSeekBarChangeWrapper) original).originalListener);
            }
        }
        catch (Throwable th) {
            AndroidCSA.getLogger().logThrowable(th);
        }
    }

    /**
     * Determines if the original onSeekBarChangeListener is present for the given view.
     * @param v The View.
     * @return true if the original onSeekBarChangeListener is present for the given view, false otherwise.
     */
    public static boolean isOriginalListenerPresent(View v) {
        if(!(v instanceof SeekBar)) {
            return false;
        }
        final SeekBar seekBar = (SeekBar)v;

        try {
            final SeekBar.OnSeekBarChangeListener original = AutoUtils.getOnSeekBarChangeListener(seekBar);

            if (original instanceof WrappedListener) {
                // A wrapper holding no original listener counts as no listener present.
                return ((OnSeekBarChangeWrapper) original).originalListener != null;
            }

            return (original != null);
        }
        catch (Throwable th) {
            AndroidCSA.getLogger().logThrowable(th);
        }

        return false;
    }

    public OnSeekBarChangeWrapper(SeekBar.OnSeekBarChangeListener originalListener) {
        this.originalListener = originalListener;
    }

    /**
     * Tracking start and stop are not reported; they are only passed on.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        //call through
        if(originalListener != null) {
            originalListener.onStartTrackingTouch(seekBar);
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        //call through
        if(originalListener != null) {
            originalListener.onStopTrackingTouch(seekBar);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        try {
            // Only progress changes made by the user are reported.
            if (fromUser) {
                AutoInstrument.updateLastInteraction(seekBar, false);

                AutoUtils.getApi().sendListItemSelect(seekBar, DataCaptureType.AUTOMATIC);
            }

        } catch (Throwable th) {
            // Reporting failures are only logged, so the original listener below still receives
            // the change.
            AndroidCSA.getLogger().logThrowable(th);
        } finally {
            //call through regardless
            if(originalListener != null) {
                originalListener.onProgressChanged(seekBar, progress, fromUser);
            }
        }
    }
}
