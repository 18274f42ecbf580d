package com.ixmefen.android.automatic;

import android.view.View;

import com.ixmefen.android.AndroidCSA;
import com.ixmefen.android.DataCaptureType;
import com.ixmefen.android.Utils;

/**
 * A class for wrapping View.OnFocusChangeListener.
 * This class will try to prevent the listener from being wrapped 2x
 * and call the wrapped listener's onFocusChange method to preserve the original behaviour
 * of the View.
 */

public class OnFocusChangeWrapper implements View.OnFocusChangeListener, WrappedListener {

    private final View.OnFocusChangeListener originalListener;

    /**
     * Baseline value taken when focus is gained and compared when focus is lost. It is held per
     * wrapper, so per view.
     */
    private String originalValue = null;

    /**
     * Constructor.
     * @param originalListener An optional listener to delegate for
     */
    public OnFocusChangeWrapper(View.OnFocusChangeListener originalListener) {
        this.originalListener = originalListener;
    }

    /**
     * Wrap an existing OnFocusChangeListener for a view
     * @param view The view to wrap
     * @return Returns true if already handled or an existing listener was wrapped, otherwise false
     */
    public static boolean wrap(View view, ListenerStates listenerState) {

        try {
            View.OnFocusChangeListener existing = AutoUtils.getOnFocusChangeListener(view);

            // Do nothing if the listener is already wrapped
            // with an OnFocusChangeWrapper
            if (existing instanceof WrappedListener) {
                // Any wrapper type counts as already wrapped, so focus wrappers are never nested.
                return true;
            }

            // Taken before wrapping, because the permission check and the return value both depend
            // on whether the app set its own listener.
            boolean hasUserSetListener = existing != null;

            // Don't try to wrap views that override onFocusChanged
            if (AutoUtils.isOverriddenOnFocusChangedPresent(view)) {
                // Returns true without wrapping, so callers treat such views as handled.
                return true;
            }

            if (!listenerState.isWrapPermitted(ListenerStates.ListenerType.FOCUS, hasUserSetListener)) {
                return false;
            }

            OnFocusChangeWrapper wrapper = new OnFocusChangeWrapper(existing);
            AutoUtils.setOnFocusChangeListener(view, wrapper);

            // The wrapper is installed even without a user listener, but then false is returned.
            return hasUserSetListener;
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
            View.OnFocusChangeListener existing = AutoUtils.getOnFocusChangeListener(view);

            if (existing == null) {
                return;
            }

            if (existing instanceof WrappedListener) {
                OnFocusChangeWrapper existingWrapper = (OnFocusChangeWrapper) existing;
                // Restoring may set null when the wrapper had no original listener.
                AutoUtils.setOnFocusChangeListener(view, existingWrapper.originalListener);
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
            View.OnFocusChangeListener listener = AutoUtils.getOnFocusChangeListener(view);
            if (listener instanceof WrappedListener) {
                // A wrapper with no original inside counts as no listener.
                return ((OnFocusChangeWrapper)listener).originalListener != null;
            }

            return listener != null;
        } catch (Throwable e) {
            AndroidCSA.getLogger().logThrowable(e);
            return false;
        }

    }

    // View.OnFocusChangeListener interface
    @Override
    public void onFocusChange(View view, boolean hasFocus) {

        // The baseline is read before the original listener runs, so changes that listener makes
        // on focus gain count as edits.
        if (hasFocus) {
            // Get the original value when the view gains focus
            this.originalValue = Utils.getValue(view);
        }

        try {
            AutoInstrument.updateLastInteraction(view, true);

            if (this.originalListener != null) {
                this.originalListener.onFocusChange(view, hasFocus);
            }
        } catch (Throwable e) {
            AndroidCSA.getLogger().logThrowable(e);
        }

        // On focus gain there is nothing to compare yet.
        if (hasFocus) {
            // Only check the value when the view loses focus
            return;
        }

        // If we're here, this view is losing focus

        try {
            // Check the value
            String value = Utils.getValue(view);

            // If the value hasn't changed, there is nothing to update
            if (Utils.isEquals(this.originalValue, value)) {
                // Both values are compared through Utils.isEquals, so two nulls or equal strings
                // count as no change.
                return;
            }

            // The current value becomes the baseline for the next focus loss, and the change is
            // reported.
            this.originalValue = value;
            AutoUtils.getApi().sendTextChangeEvent(view, DataCaptureType.AUTOMATIC);
        } catch (Throwable e) {
            AndroidCSA.getLogger().logThrowable(e);
        }

    }

}
