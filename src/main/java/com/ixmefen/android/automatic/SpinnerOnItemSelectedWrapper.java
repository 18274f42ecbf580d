package com.ixmefen.android.automatic;

import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Spinner;

import com.ixmefen.android.AndroidCSA;
import com.ixmefen.android.DataCaptureType;

/**
 * Class that can add/remove an internal {@link android.widget.AdapterView.OnItemSelectedListener} on a {@link android.widget.Spinner} so that we can capture item clicks on spinner,
 * while not clearing out the original developer set {@link android.widget.AdapterView.OnItemSelectedListener}.
 */
public class SpinnerOnItemSelectedWrapper implements OnItemSelectedListener, WrappedListener
{
    /**
     * Used to wrap the onItemSelectedListener on this view.  The original listener is kept inside the wrapper and is still called
     * for every event the wrapper receives.  Does nothing if the view is already wrapped.
     */
    public static void wrap(Spinner sView)
    {
        try
        {
            // The app's listener, possibly null, is read first so the wrapper keeps forwarding to
            // it.
            OnItemSelectedListener currentListener = sView.getOnItemSelectedListener();
            // Stops a wrapper being wrapped, which would send each selection twice.
            if (currentListener instanceof WrappedListener)
            {
                return;
            }
            sView.setOnItemSelectedListener(new SpinnerOnItemSelectedWrapper(currentListener));
        }
        catch (Throwable e)
        {
            AndroidCSA.getLogger().logThrowable(e);
        }
    }

    /**
     * unwraps the wrapped listener.
     * @param view View to unwrap.
     */
    public static void unwrap(View view)
    {
        if (!(view instanceof Spinner))
        {
            return;
        }
        try
        {
            Spinner spinner = (Spinner)view;
            OnItemSelectedListener currentListener = spinner.getOnItemSelectedListener();
            if (currentListener == null)
            {
                return;
            }
            if (currentListener instanceof WrappedListener)
            {
                // Restores the app's original listener, which may be null. Any WrappedListener on
                // a spinner is taken to be this class; another type fails the cast and is only
                // logged.
                spinner.setOnItemSelectedListener(((SpinnerOnItemSelectedWrapper)currentListener).originalListener);
            }
        }
        catch (Throwable e)
        {
            AndroidCSA.getLogger().logThrowable(e);
        }
    }

    /**
     * Used to check if the wrapped listener has an existing listener on on view.  Will not return
     * true for an automatic listener, only the original, non-automatic listener.
     * @param view View to check.
     * @return true if an original listener is present.
     */
    public static boolean isOriginalListenerPresent(View view)
    {
        if (!(view instanceof Spinner))
        {
            return false;
        }
        try
        {
            Spinner spinner = (Spinner) view;
            OnItemSelectedListener currentListener = spinner.getOnItemSelectedListener();
            if (currentListener instanceof WrappedListener)
            {
                // A wrapper holding no app listener counts as no original listener.
                return ((SpinnerOnItemSelectedWrapper)currentListener).originalListener != null;
            }
            else if (currentListener != null)
            {
                return true;
            }
        }
        catch (Throwable e)
        {
            AndroidCSA.getLogger().logThrowable(e);
        }
        return false;
    }

    private final OnItemSelectedListener originalListener;

    /**
     * Constructor for click listener on a specific {@link android.widget.Spinner}.  Wraps an existing {@link android.widget.AdapterView.OnItemSelectedListener} if it exists.
     * @param listener The original listener, may be null
     */
    public SpinnerOnItemSelectedWrapper(OnItemSelectedListener listener)
    {
        this.originalListener = listener;
    }

    /*
     * (non-Javadoc)
     * @see android.widget.AdapterView.OnItemSelectedListener#onItemSelected(android.widget.AdapterView, android.view.View, int, long)
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
    {
        // Capture runs before the app's listener, so it is recorded even if that listener throws.
        AutoInstrument.updateLastInteraction(view, Boolean.FALSE);
        AutoUtils.getApi().sendClickEvent(parent, DataCaptureType.AUTOMATIC);
        if (this.originalListener != null)
        {
            this.originalListener.onItemSelected(parent, view, position, id);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent)
    {
        // Nothing is sent when the selection clears; the call is only forwarded.
        if (this.originalListener != null)
        {
            this.originalListener.onNothingSelected(parent);
        }
    }
}
