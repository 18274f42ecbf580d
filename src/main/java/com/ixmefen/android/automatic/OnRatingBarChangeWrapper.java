package com.ixmefen.android.automatic;

import android.view.View;
import android.widget.RatingBar;

import com.ixmefen.android.AndroidCSA;
import com.ixmefen.android.DataCaptureType;

/**
 * Wraps a RatingBar's change listener and reports each rating change as a list item select, then
 * forwards the change to the original listener.
 */
public class OnRatingBarChangeWrapper implements RatingBar.OnRatingBarChangeListener, WrappedListener {

    private final RatingBar.OnRatingBarChangeListener originalListener;

    public OnRatingBarChangeWrapper(RatingBar.OnRatingBarChangeListener originalListener) {
        this.originalListener = originalListener;
    }

    /**
     * Wraps an existing OnRatingBarChangeListener for a RatingBar
     * @param view The RatingBar to wrap
     * @return Returns true if already wrapped or an existing listener was wrapped, otherwise false
     */
    public static boolean wrap(final View view, ListenerStates state) {

        // Non-RatingBar views are rejected before any reflection is attempted.
        if (!(view instanceof RatingBar)) {
            return false;
        }

        RatingBar ratingBar = (RatingBar)view;

        try {
            RatingBar.OnRatingBarChangeListener existing = AutoUtils.getOnRatingBarChangeListener(ratingBar);

            // Do nothing if the listener is already wrapped with an OnRatingBarChangeWrapper
            if (existing instanceof WrappedListener) {
                // An existing wrapper means the bar was already processed, so no second layer is
                // added.
                return true;
            }

            boolean hasUserSetListener = existing != null;

            // Rating changes are permission-checked as ITEM_SELECT, using whether the app set its
            // own listener.
            if (!state.isWrapPermitted(ListenerStates.ListenerType.ITEM_SELECT, hasUserSetListener)) {
                return false;
            }

            // Wrap the existing OnRatingBarChangeListener
            AutoUtils.setOnRatingBarChangeListener(
                    ratingBar,
                    new OnRatingBarChangeWrapper(existing));

            // The wrapper is installed even without a prior listener, but then false is returned.
            return hasUserSetListener;
        } catch (Throwable e) {
            AndroidCSA.getLogger().logThrowable(e);
        }

        return false;
    }

    /**
     * Restore original listener
     * @param view The RatingBar to unwrap
     */
    public static void unwrap(View view) {

        if (!(view instanceof RatingBar)) {
            return;
        }

        RatingBar ratingBar = (RatingBar)view;

        try {
            RatingBar.OnRatingBarChangeListener existing = AutoUtils.getOnRatingBarChangeListener(ratingBar);

            if (existing == null) {
                return;
            }

            if (existing instanceof WrappedListener) {
                OnRatingBarChangeWrapper existingWrapper = (OnRatingBarChangeWrapper) existing;
                // The restored listener may be null, which removes the listener entirely.
                AutoUtils.setOnRatingBarChangeListener(ratingBar, existingWrapper.originalListener);
            }
        } catch (Throwable e) {
            AndroidCSA.getLogger().logThrowable(e);
        }
    }

    /**
     * Returns whether the given RatingBar has an original (non-wrapper) listener.
     * @param view Target RatingBar
     * @return True if an original listener is set, directly or inside a wrapper.
     */
    public static boolean isOriginalListenerPresent(final View view) {

        if (!(view instanceof RatingBar)) {
            return false;
        }

        RatingBar ratingBar = (RatingBar)view;

        try {
            RatingBar.OnRatingBarChangeListener listener = AutoUtils.getOnRatingBarChangeListener(ratingBar);
            if (listener instanceof WrappedListener) {
                // A wrapper holding no original listener is reported as no listener.
                return ((OnRatingBarChangeWrapper)listener).originalListener != null;
            }

            return listener != null;
        } catch (Throwable e) {
            AndroidCSA.getLogger().logThrowable(e);
            return false;
        }

    }

    @Override
    public void onRatingChanged(RatingBar ratingBar, float value, boolean fromUser) {

        try {
            if (fromUser) {
                AutoInstrument.updateLastInteraction(ratingBar, false);
                // Only rating changes made by the user are reported.
                AutoUtils.getApi().sendListItemSelect(ratingBar, DataCaptureType.AUTOMATIC);
            }
        } catch (Throwable e) {
            AndroidCSA.getLogger().logThrowable(e);
        } finally {
            // The finally block guarantees the original listener still sees the change if capture
            // throws.
            if (this.originalListener != null) {
                this.originalListener.onRatingChanged(ratingBar, value, fromUser);
            }
        }

    }

}
