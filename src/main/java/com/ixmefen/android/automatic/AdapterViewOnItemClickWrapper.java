/*
 * Wraps an AdapterView's item click listener so that each item click is reported before the app's
 * own listener runs. wrap puts the wrapper around whatever listener is already set, and unwrap
 * puts the held listener back. isOriginalListenerPresent looks through the wrapper to see whether
 * the app set a listener of its own. Failures in these static helpers are logged rather than
 * thrown.
 */
package com.ixmefen.android.automatic;

import android.view.View;
import android.widget.AdapterView;

import com.ixmefen.android.AndroidCSA;
import com.ixmefen.android.DataCaptureType;

public class AdapterViewOnItemClickWrapper implements AdapterView.OnItemClickListener, WrappedListener {

    public static void wrap(AdapterView adapterView) {

        try {

            AdapterView.OnItemClickListener existingListener = adapterView.getOnItemClickListener();
            // An existing WrappedListener is left as it is, so repeated calls never nest wrappers.
            // A null existing listener is still wrapped, which gives reporting with nothing to
            // forward to.
            if (!(existingListener instanceof WrappedListener)) {
                adapterView.setOnItemClickListener(new AdapterViewOnItemClickWrapper(existingListener));
            }

        } catch (Throwable t) {
            AndroidCSA.getLogger().logThrowable(t);
        }

    }

    public static void unwrap(View view) {

        if (!(view instanceof AdapterView)) {
            return;
        }

        AdapterView adapterView = (AdapterView) view;

        try {

            AdapterView.OnItemClickListener listener = adapterView.getOnItemClickListener();
            if (listener == null) {
                return;
            }
            // Only a wrapper is replaced, and it is swapped for the listener it held; if that is
            // null, the listener is cleared.
            if (listener instanceof WrappedListener) {
                adapterView.setOnItemClickListener(((AdapterViewOnItemClickWrapper) listener).originalListener);
            }

        }  catch (Throwable t) {
            AndroidCSA.getLogger().logThrowable(t);
        }

    }

    public static boolean isOriginalListenerPresent(View view) {

        if (!(view instanceof AdapterView)) {
            return false;
        }

        AdapterView adapterView = (AdapterView) view;
        try {
            AdapterView.OnItemClickListener listener = adapterView.getOnItemClickListener();
            // Looks through a wrapper to the app's listener, so a wrapper around null counts as no
            // listener.
            if (listener instanceof WrappedListener) {
                return ((AdapterViewOnItemClickWrapper)listener).originalListener != null;
            } else {
                return listener != null;
            }
        } catch (Throwable t) {
            AndroidCSA.getLogger().logThrowable(t);
        }

        return false;

    }

    /**
     * Listener that was in place when wrap ran; may be null.
     */
    private final AdapterView.OnItemClickListener originalListener;

    public AdapterViewOnItemClickWrapper(AdapterView.OnItemClickListener originalListener) {
        this.originalListener = originalListener;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Passing false flushes any pending text change from an earlier EditText, so that event is
        // sent before the item select below.
        AutoInstrument.updateLastInteraction(view, false);

        AutoUtils.getApi().sendListItemSelect(parent, view, position, id, DataCaptureType.AUTOMATIC);

        // The app's listener runs last, after both events are sent.
        if (originalListener != null) {
            originalListener.onItemClick(parent, view, position, id);
        }

    }

}
