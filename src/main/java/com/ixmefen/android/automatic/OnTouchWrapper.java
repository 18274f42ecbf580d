package com.ixmefen.android.automatic;

import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.ixmefen.android.AndroidCSA;
import com.ixmefen.android.DataCaptureType;

/**
 * Wrapper for Views to send click events to the server.
 */
public class OnTouchWrapper implements View.OnTouchListener, WrappedListener {

    /**
     * Null when the view had no touch listener; the wrapper then only reports touches.
     */
    private final View.OnTouchListener originalOnTouchListener;

    /**
     * Wraps the view so the server can collect information about click events of the view.
     * Using android reflection, if needed, it will:
     * 1.) Retrieve the original OnTouchListener (if any)
     * 2.) Wraps it with this OnTouchListener interface wrapper via overriding the onTouch method
     * 3.) Sets the wrapper as the new OnTouchListener for the View (so event data is still passed to the original OnTouchListener).
     * If the view already has the wrapper it will just return, otherwise it will wrap the view.
     * @param v the view to wrap
     * @param listenerStates state of listener wrap/unwrap permissions applied since session start.
     * @return true if the view does have a OnTouchListener,
     *         false otherwise, if the view already has a wrapper it will return true (even if the wrapper doesn't have an original interface to call, but it will not wrap it)
     */
    public static boolean wrap(View v, ListenerStates listenerStates) {
        
        try {
            final View.OnTouchListener original = AutoUtils.getOnTouchListener(v);

            //If already wrapped, then we don't need to rewrap, so just return
            if (original instanceof WrappedListener) {
                // An existing wrapper counts as a listener and is not wrapped again.
                return true;
            }

            try {
                if (original != null) {
                    //if in a HTC phone or the like, ignore it, e.g., com.htc.internal
                    String canonicalName = original.getClass().getCanonicalName();
                    // getCanonicalName returns null for anonymous and local classes. Listeners
                    // from com.htc.internal are left in place but reported as present.
                    if (canonicalName != null && canonicalName.startsWith("com.htc.internal")) {
                        return true;
                    }
                }
            }
            catch (Throwable ignoredException) {
                //ignore failures reading the listener class name
            }

            //Check we can actually wrap (if possible, is return value)
            final boolean result = (v instanceof Button) || (AutoUtils.hasExistingClickListener(v));
            if (!result) {
                return false;
            }

            // Views overriding onDraw, onTouch or onDrag are reported as having a listener but are
            // not wrapped.
            if(AutoUtils.isOverriddenOnDrawMethodPresent(v)) {
                return true;
            }

			//if overriding onTouch just return that it has an onTouch listener
            if(AutoUtils.isOverriddenOnTouchMethodPresent(v)) {
            	return true;
            }

			//if overriding onDrag just return that it has a drag listener
            if(AutoUtils.isOverriddenOnDragMethodPresent(v)) {
            	return true;
            }

            // The permission check always states that a listener exists.
            if(!listenerStates.isWrapPermitted(ListenerStates.ListenerType.CLICK, true)) {
                return false;
            }

            //declare new wrapper with original as param, EditTexts are not wrapped
            if(!(v instanceof EditText)) {
                AutoUtils.setOnTouchListener(v, new OnTouchWrapper(original));
            }

            return true;
        }
        catch (Throwable th) {
            AndroidCSA.getLogger().logThrowable(th);
        }
        return false;
    }

    /**
     * Unwraps the onTouchListener from the given view by restoring the original set OnTouchListener to it.
     * @param v The View.
     */
    public static void unwrap(View v) {

        try {
            final View.OnTouchListener original = AutoUtils.getOnTouchListener(v);

            if (original == null) {
                return;
            }

            if (original instanceof WrappedListener) {
                //restore the wrapped original
                AutoUtils.setOnTouchListener(v, ((OnTouchWrapper) original).originalOnTouchListener);
            }
        }
        catch (Throwable th) {
            AndroidCSA.getLogger().logThrowable(th);
        }
    }

    /**
     * Determines if the original onTouchListener is present for the given view.
     * @param v The View.
     * @return true if the original onTouchListener is present for the given view, false otherwise.
     */
    public static boolean isOriginalListenerPresent(View v) {
        try {
            final View.OnTouchListener original = AutoUtils.getOnTouchListener(v);

            if (original instanceof WrappedListener) {
                return ((OnTouchWrapper) original).originalOnTouchListener != null;
            }
            return (original != null);
        }
        catch (Throwable th) {
            AndroidCSA.getLogger().logThrowable(th);
        }
        return false;
    }

    public OnTouchWrapper(View.OnTouchListener originalOnTouchListener) {
        this.originalOnTouchListener = originalOnTouchListener;
    }

    /**
     * Sends a click event for touch down events of the view to the api.
     * @param v The view.
     * @param event The event that occurred.
     * @return True if the event was consumed, false if the event should be processed still.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // With no original listener this returns false, so the touch is not consumed and the view
        // handles it normally.
        boolean result = false;

        //only a touch down is reported as a click
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            try {
                AutoInstrument.updateLastInteraction(v, false);

                AutoUtils.getApi().sendClickEvent(v, DataCaptureType.AUTOMATIC);

            }
            catch (Throwable th) {
                // Reporting failures are only logged, so the original listener is still called
                // below.
                AndroidCSA.getLogger().logThrowable(th);
            }
        }

        // call through to the original event
        if (originalOnTouchListener != null) {
            result = originalOnTouchListener.onTouch(v, event);
        }

        return result;
    }
}
