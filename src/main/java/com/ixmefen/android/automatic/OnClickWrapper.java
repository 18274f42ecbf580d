package com.ixmefen.android.automatic;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import com.ixmefen.android.AndroidCSA;
import com.ixmefen.android.DataCaptureType;
import com.ixmefen.android.Utils;

/**
 * A class for wrapping View.OnClickListener.
 * This class will try to prevent the listener from being wrapped 2x
 * and call the wrapped listener's onClick method (or dismiss the parent dialog)
 * to preserve the original behaviour of the View.
 */

public class OnClickWrapper implements View.OnClickListener, WrappedListener {

    private final View.OnClickListener originalOnClickListener;
    private final Dialog parentDialog;

    /**
     * Wraps an existing OnClickListener for a view
     * @param view The view to wrap
     * @return Returns true if successful and false if unsuccessful
     */
    public static boolean wrap(final View view, ListenerStates state) {

        // A null dialog means a click with no original listener does nothing beyond capture.
        return wrap(view, state, null);

    }

    /**
     * parentDialog, when given, is dismissed on click if the view had no original listener.
     */
    public static boolean wrap(final View view, ListenerStates state, Dialog parentDialog) {

        try {
            View.OnClickListener existing = AutoUtils.getOnClickListener(view);

            // Do nothing if the listener is already wrapped
            // with an OnClickWrapper
            if (existing instanceof WrappedListener) {
                // Any WrappedListener counts as already wrapped, so repeated passes never stack
                // wrappers.
                return true;
            }

            if (existing != null) {

                // If the class name of the existing click listener
                // starts with "com.htc.internal", don't touch it
                try {
                    // getCanonicalName returns null for anonymous and local classes, hence the
                    // null check below.
                    String clazz = existing.getClass().getCanonicalName();

                    if ((clazz != null) && clazz.startsWith("com.htc.internal")) {
                        // True here means the listener is left untouched on purpose, not that a
                        // wrapper was installed.
                        return true;
                    }
                } catch (Throwable ignored) {
                    // GRACEFUL
                }

            }

            // Don't wrap EditText views
            if (view instanceof EditText) {
                // EditText is rejected before any click-behaviour check, so it never receives a
                // click wrapper.
                return false;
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
                // These override cases return true to mean "leave alone", unlike the false
                // returned for missing click behaviour or refused permission.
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

            // The user-listener argument is forced to true whether or not a listener existed.
            if (!state.isWrapPermitted(ListenerStates.ListenerType.CLICK, true)) {
                return false;
            }

            // Wrap the existing OnClickListener
            AutoUtils.setOnClickListener(view, new OnClickWrapper(existing, parentDialog), hasClickBehavior);

            return true;
        } catch (Throwable e) {
            AndroidCSA.getLogger().logThrowable(e);
        }
        return false;
    }


    /**
     * Returns whether the given view has an original (non-wrapper) listener.
     * @param view Target view
     * @return True if an original listener is set, directly or inside a wrapper.
     */
    public static boolean isOriginalListenerPresent(final View view) {

        try {
            View.OnClickListener listener = AutoUtils.getOnClickListener(view);
            if (listener instanceof WrappedListener) {
                // This looks through the wrapper, so a wrapper holding no original listener counts
                // as absent.
                return ((OnClickWrapper)listener).originalOnClickListener != null;
            }

            return listener != null;
        } catch (Throwable e) {
            AndroidCSA.getLogger().logThrowable(e);
            return false;
        }

    }

    /**
     * Restore original listener
     * @param view The view to unwrap
     */
    public static void unwrap(final View view) {

        try {
            View.OnClickListener existing = AutoUtils.getOnClickListener(view);

            if (existing == null) {
                return;
            }

            if (existing instanceof WrappedListener) {
                OnClickWrapper existingWrapper = (OnClickWrapper) existing;
                // The restored listener may be null, which leaves the view without a click
                // listener.
                AutoUtils.setOnClickListener(view, existingWrapper.originalOnClickListener, false);
            }
        } catch (Throwable e) {
            AndroidCSA.getLogger().logThrowable(e);
        }
    }


    public OnClickWrapper(View.OnClickListener listener) {
        this(listener, null);
    }

    public OnClickWrapper(View.OnClickListener listener, Dialog parentDialog) {
        this.originalOnClickListener = listener;
        this.parentDialog = parentDialog;
    }

    @Override
    public void onClick(View view) {

        try {
            // Capture runs before the original listener. The finally block keeps the view's
            // behaviour even if capture throws.
            AutoInstrument.updateLastInteraction(view, false);
            AutoUtils.getApi().sendClickEvent(view, DataCaptureType.AUTOMATIC);
        } catch (Throwable e) {
            AndroidCSA.getLogger().logThrowable(e);
        } finally {
            // With no original listener, a dialog button still closes its dialog as it would
            // without the wrapper.
            if (this.originalOnClickListener == null) {
                if (this.parentDialog != null) {
                    this.parentDialog.dismiss();
                }
            } else {
                // Exceptions from the original listener are not caught here and reach the caller.
                this.originalOnClickListener.onClick(view);
            }
        }

    }

}
