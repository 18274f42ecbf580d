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
public class RecyclerViewOnItemTouchWrapper implements RecyclerView.OnItemTouchListener, WrappedListener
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

    private final Context context;
    private final OnItemClickListener mListener;
    /**
     * Reports a tap only on the up event of a single tap; drags and flings over an item send
     * nothing.
     */
    private final GestureDetector mGestureDetector;

    public RecyclerViewOnItemTouchWrapper(RecyclerView rView, OnItemClickListener listener)
    {
        this.mListener = listener;
        this.context = rView.getContext();
        mGestureDetector = new GestureDetector(this.context, new GestureDetector.SimpleOnGestureListener()
        {
            @Override
            public boolean onSingleTapUp(MotionEvent e)
            {
                // True here makes the detector's onTouchEvent return true for the up event ending
                // a tap, which fires the item click.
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
            // Only a WrappedListener or null is returned, so non-null means already instrumented.
            // An unreadable listener list also gives null, and wrapping then goes ahead.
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
                    // Touch listeners are additive, so the app's own stay in place and unwrapping
                    // restores nothing.
                    rView.addOnItemTouchListener(new RecyclerViewOnItemTouchWrapper(rView, l));
                }

            };

            // Runs later on the main looper; true means scheduled, not yet attached.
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
                // Only the first wrapper found is removed; app listeners are untouched.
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
        // Touches over gaps between items have no child and never reach the detector.
        if (childView != null && mListener != null && mGestureDetector.onTouchEvent(event))
        {
            mListener.OnItemClick(recyclerView, recyclerView.getChildPosition(childView));
        }
        // Always false: the listener only observes, leaving scrolling and child clicks to work as
        // before.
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
            // Reflection on RecyclerView's private field; the name must match the RecyclerView in
            // use.
            ArrayList<RecyclerView.OnItemTouchListener> currentListeners =
                    (ArrayList<RecyclerView.OnItemTouchListener>) AutoUtils.getListenerApiLevel1(RecyclerView.class, view, "mOnItemTouchListeners");
            for (int i = 0; i < currentListeners.size(); i++)
            {
                RecyclerView.OnItemTouchListener l = currentListeners.get(i);
                // First instrumented listener in registration order; app listeners are skipped.
                if (l instanceof WrappedListener)
                {
                    return l;
                }
            }
        }
        catch (Throwable e)
        {
            // Logged and treated as null, the same as an unwrapped view.
            AndroidCSA.getLogger().logThrowable(e);
        }
        return null;
    }
}
