package com.ixmefen.android.automatic;

import android.view.View;
import android.widget.EditText;

import com.ixmefen.android.AndroidCSA;
import com.ixmefen.android.DataCaptureType;
import com.ixmefen.android.Utils;

/**
 * A class for wrapping View.OnLongClickListener.
 * This class will try to prevent the listener from being wrapped 2x
 * and call the wrapped listener's onLongClick method to preserve the original behaviour
 * of the View. It will also send click events for handled long clicks.
 */

public class OnLongClickWrapper implements View.OnLongClickListener, WrappedListener {

    private final View.OnLongClickListener originalListener;

    /**
     * Wrap an existing OnLongClickListener for a view
     * @param view The view to wrap
     * @return Returns true if successful and false if unsuccessful
     */
    public static boolean wrap(final View view, ListenerStates listenerState) {

        try {
            View.OnLongClickListener existing = AutoUtils.getOnLongClickListener(view);

            // Do nothing if the listener is already wrapped
            // with an OnLongClickWrapper
            if (existing instanceof WrappedListener) {
                // Any WrappedListener means this view was already processed, so the method returns
                // without adding another layer.
                return true;
            }

            if (existing != null) {

                // If the class name of the existing long click listener
                // starts with "com.htc.internal", don't touch it
                try {
                    // Anonymous and local classes give a null canonical name, which the check
                    // below allows for.
                    String clazz = existing.getClass().getCanonicalName();

                    if ((clazz != null) && clazz.startsWith("com.htc.internal")) {
                        // A listener from that package is left untouched, and true is still
                        // reported.
                        return true;
                    }
                } catch (Throwable ignored) {
                    // GRACEFUL
                }

            }

            // Determine if this view has click behavior
            boolean hasClickBehavior =
                    Utils.getIntegrationService().isButton(view) ||
                            (AutoUtils.hasExistingClickListener(view));

            if (!hasClickBehavior) {
                return false;
            }

            // Don't try to wrap views that override onDraw
            if (AutoUtils.isOverriddenOnDrawMethodPresent(view)) {
                // The override checks return true to mean "skip", in contrast to false for views
                // with no click behaviour.
                return true;
            }

            // Don't try to wrap views that override onTouchEvent
            if (AutoUtils.isOverriddenOnTouchMethodPresent(view)) {
                return true;
            }

            // Don't try to wrap views that override onDragEvent
            if (AutoUtils.isOverriddenOnDragMethodPresent(view)) {
                return true;
            }

            // Both CLICK and LONG_CLICK must be permitted before a long-click wrapper is
            // installed.
            if (!listenerState.isWrapPermitted(ListenerStates.ListenerType.CLICK, true)) {
                return false;
            }

            if (!listenerState.isWrapPermitted(ListenerStates.ListenerType.LONG_CLICK, true)) {
                return false;
            }

            // Wrap the existing OnLongClickListener, except for EditText views
            if (!(view instanceof EditText)) {
                OnLongClickWrapper wrapper = new OnLongClickWrapper(existing);

                AutoUtils.setOnLongClickListener(view, wrapper);
            }

            // EditText passes every check and gets true here, although its long-click listener is
            // never wrapped.
            return true;
        } catch (Throwable e) {
            AndroidCSA.getLogger().logThrowable(e);
        }
        return false;
    }

    /**
     * Restore original listener
     * @param view The view to unwrap
     */
    public static void unwrap(final View view) {

        try {
            View.OnLongClickListener existing = AutoUtils.getOnLongClickListener(view);

            if (existing == null) {
                return;
            }

            if (existing instanceof WrappedListener) {
                OnLongClickWrapper existingWrapper = (OnLongClickWrapper) existing;
                // The restored listener may be null, clearing the view's long-click listener.
                AutoUtils.setOnLongClickListener(view, existingWrapper.originalListener);
            }
        } catch (Throwable e) {
            AndroidCSA.getLogger().logThrowable(e);
        }
    }

    /**
     * Returns whether the given view has an original (non-wrapper) listener.
     * @param view Target view
     * @return True if an original listener is set, directly or inside a wrapper.
     */
    public static boolean isOriginalListenerPresent(final View view) {

        try {
            View.OnLongClickListener listener = AutoUtils.getOnLongClickListener(view);
            if (listener instanceof WrappedListener) {
                return ((OnLongClickWrapper)listener).originalListener != null;
            }

            return listener != null;
        } catch (Throwable e) {
            AndroidCSA.getLogger().logThrowable(e);
            return false;
        }

    }

    /**
     * Constructor.
     * @param listener An optional listener to delegate to
     */
    public OnLongClickWrapper(View.OnLongClickListener listener) {
        this.originalListener = listener;
    }

    @Override
    public boolean onLongClick(View view) {

        boolean result = false;
        // The interaction is recorded for every long click, whether or not one is later reported.
        AutoInstrument.updateLastInteraction(view, false);

        // Call the original handler
        if (this.originalListener != null) {
            // With no original listener the result stays false, so no event is sent.
            result = this.originalListener.onLongClick(view);
        }

        // Only long clicks the original handler consumed send a click event. Unconsumed ones
        // return false, so the framework carries on as if unwrapped.
        if (!result) {
            return result;
        }

        try {
            // The event is sent after the original handler, so a failure here cannot block it.
            AutoUtils.getApi().sendClickEvent(view, DataCaptureType.AUTOMATIC);
        } catch (Throwable e) {
            AndroidCSA.getLogger().logThrowable(e);
        }

        return result;

    }
}
