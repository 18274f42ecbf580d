package com.ixmefen.android.automatic;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.ixmefen.android.AndroidCSA;
import com.ixmefen.android.DataCaptureType;
import com.ixmefen.android.Utils;

import java.util.ArrayList;

/**
 * OnItemTouchListener Wrapper for sending list item click event
 */
public class RecyclerViewOnItemTouchAndroidXWrapper implements RecyclerView.OnItemTouchListener, WrappedListener
{
    /*
     * Default Item Click Listener
     */
    public interface OnItemClickListener
    {
        /*
         * Called on Click
         */
        void OnItemClick(RecyclerView rView, int position);
    }

    /**
     * Kept only to build the gesture detector.
     */
    private final Context context;
    private final OnItemClickListener mListener;
    /**
     * Reports a tap only on the up event of a single tap, so drags and flings over an item send
     * nothing.
     */
    private final GestureDetector mGestureDetector;

    public RecyclerViewOnItemTouchAndroidXWrapper(RecyclerView rView, OnItemClickListener listener)
    {
        this.mListener = listener;
        this.context = rView.getContext();
        mGestureDetector = new GestureDetector(this.context, new GestureDetector.SimpleOnGestureListener()
        {
            @Override
            public boolean onSingleTapUp(MotionEvent e)
            {
                // Returning true makes the detector's onTouchEvent return true for the up event
                // that ends a tap, which triggers the item click.
                return true;
            }
        });
    }

    /**
     * Used to wrap the onItemTouchListener on this view.
     * @param rView View to check for onItemTouchListener callback.
     * @return true if:
     *  -view already has automatic callback
     *  -view has no automatic callback and wrapping has been scheduled on the main looper
     *  false if an error occurred while wrapping
     */
    public static boolean wrap(final RecyclerView rView)
    {
        try
        {
            RecyclerView.OnItemTouchListener currentListener = getCurrentOnItemTouchListener(rView);
            // The lookup yields only a WrappedListener or null, so non-null means already
            // instrumented. If the listener list can't be read, null comes back and wrapping still
            // goes ahead.
            if (currentListener != null && currentListener instanceof WrappedListener)
            {
                return Boolean.TRUE;
            }
            Runnable proc = new Runnable()
            {
                @Override
                public void run()
                {
                    OnItemClickListener l = new OnItemClickListener()
                    {
                        @Override
                        public void OnItemClick(RecyclerView lview, int position)
                        {
                            if (lview == null)
                            {
                                return;
                            }
                            String name = Utils.getName(lview);
                            String ident = Utils.getIdentifier(lview);
                            String formName = Utils.getFormName(lview);
                            String formident = Utils.getFormIdentifier(lview);
                            String value = Utils.getValueForRecyclerView(lview, position);
                            AutoUtils.getApi().sendListItemSelect(name, ident, value, formName, formident, position, DataCaptureType.AUTOMATIC);
                        }
                    };
                    // Added alongside the app's own touch listeners rather than in place of them,
                    // so unwrapping has nothing to restore.
                    rView.addOnItemTouchListener(new RecyclerViewOnItemTouchAndroidXWrapper(rView, l));
                }

            };

            // Attached later on the main looper, so true means scheduled, not yet attached.
            Utils.getIntegrationService().runOnMainLooper(proc);
        }
        catch (Throwable e)
        {
            AndroidCSA.getLogger().logThrowable(e);
            return Boolean.FALSE;
        }
        return Boolean.TRUE;
    }

    /**
     * unwraps the wrapped listener.
     * @param rView View view to unwrap.
     */
    public static void unwrap(RecyclerView rView)
    {
        try
        {
            RecyclerView.OnItemTouchListener currentListener = getCurrentOnItemTouchListener(rView);
            if (currentListener == null)
            {
                return;
            }
            if (currentListener instanceof WrappedListener)
            {
                // Removes only the first wrapper found; app listeners stay registered.
                rView.removeOnItemTouchListener(currentListener);
            }
        }
        catch (Throwable e)
        {
            AndroidCSA.getLogger().logThrowable(e);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent event)
    {
        View childView = recyclerView.findChildViewUnder(event.getX(), event.getY());
        // Touches over gaps between items find no child and are never passed to the detector.
        if (childView != null && mListener != null && mGestureDetector.onTouchEvent(event))
        {
            mListener.OnItemClick(recyclerView, recyclerView.getChildPosition(childView));
        }
        // Always false, so the listener only observes and scrolling and child clicks keep working.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView recyclerView, MotionEvent event)
    {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept)
    {
    }

    /*
     * Used to find the wrapped onItemTouchListener on this view.
     * Will return null if:
     *  -no listener is on the view
     *  -not a WrappedListener
     * Will return the listener if
     *  -a WrappedListener is already set
     *
     * Will use reflection here since RecyclerView has no way to get current OnItemTouchListeners.
     *
     * @param view View to check for View.OnItemTouchListener callback.
     * @return The OnItemTouchListener object.
     */
    static RecyclerView.OnItemTouchListener getCurrentOnItemTouchListener(RecyclerView view) throws Throwable
    {
        try
        {
            // Read by reflection from RecyclerView's private list; the field name must match the
            // RecyclerView in use.
            ArrayList<RecyclerView.OnItemTouchListener> currentListeners =
                    (ArrayList<RecyclerView.OnItemTouchListener>) AutoUtils.getListenerApiLevel1(RecyclerView.class, view, "mOnItemTouchListeners");
            for (int i = 0; i < currentListeners.size(); i++)
            {
                RecyclerView.OnItemTouchListener l = currentListeners.get(i);
                if (l instanceof WrappedListener)
                {
                    return l;
                }
            }
        }
        catch (Throwable e)
        {
            // A failed read is logged and reported as null, like a view with no wrapper.
            AndroidCSA.getLogger().logThrowable(e);
        }
        return null;
    }
}
