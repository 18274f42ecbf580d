/*
 * Keeps a ViewGroup's children instrumented as they are added and removed. wrap installs this
 * class as the group's hierarchy-change listener, holding any listener already set as a delegate,
 * and unwrap puts that delegate back. Each add or remove is first passed to the delegate. Then an
 * added child is instrumented with listener state taken from its parent, and a removed child is
 * deinstrumented. The WebView session-sharing flag is fixed at wrap time and passed to both calls.
 */
package com.ixmefen.android.automatic;

import android.view.View;
import android.view.ViewGroup;

import com.ixmefen.android.AndroidCSA;

public final class HierarchyTreeChangeWrapper implements ViewGroup.OnHierarchyChangeListener {

    /**
     * Null when the group had no listener before wrapping, so each callback checks it first.
     */
    private final ViewGroup.OnHierarchyChangeListener delegate;

    private final boolean allowWebViewSessionSharing;

    /**
     * Wraps an existing OnHierarchyChangeListener for a view
     * @param viewGroup The view to wrap
     * @return Returns true if already wrapped or an existing listener was wrapped, otherwise false
     */
    public static boolean wrap(final ViewGroup viewGroup, final boolean allowWebViewSessionSharing) {

        try {
            ViewGroup.OnHierarchyChangeListener existingHCL = AutoUtils.getHierarchyChangeListener(viewGroup);

            // Do nothing if the listener is already wrapped
            // with an OnHierarchyChangeWrapper
            if (existingHCL instanceof HierarchyTreeChangeWrapper) {
                // A repeated wrap stops here, so the first wrapper's delegate and flag stay in
                // place and no wrapper is nested inside another.
                return true;
            }

            // Wrap the existing OnHierarchyListener
            HierarchyTreeChangeWrapper wrapper = new HierarchyTreeChangeWrapper(existingHCL, allowWebViewSessionSharing);
            AutoUtils.setOnHierarchyChangeListener(viewGroup, wrapper);

            // The wrapper is installed in both cases, so false here means only that no earlier
            // listener existed.
            return existingHCL != null;
        } catch (Throwable e) {
            AndroidCSA.getLogger().logThrowable(e);
        }
        return false;
    }

    public static void unwrap(final ViewGroup viewGroup) {

        try {
            ViewGroup.OnHierarchyChangeListener existingHCL = AutoUtils.getHierarchyChangeListener(viewGroup);

            if (existingHCL == null) {
                return;
            }

            // Only this class's wrapper is removed. Any other listener found on the group is left
            // as it is.
            if (existingHCL instanceof HierarchyTreeChangeWrapper) {
                HierarchyTreeChangeWrapper existingWrapper = (HierarchyTreeChangeWrapper) existingHCL;
                AutoUtils.setOnHierarchyChangeListener(viewGroup, existingWrapper.delegate);
            }
        } catch (Throwable e) {
            AndroidCSA.getLogger().logThrowable(e);
        }
    }

    /**
     * Constructor
     * @param delegate The delegate to wrap
     */
    private HierarchyTreeChangeWrapper(ViewGroup.OnHierarchyChangeListener delegate, boolean allowWebViewSessionSharing) {
        this.delegate = delegate;
        this.allowWebViewSessionSharing = allowWebViewSessionSharing;
    }

    // OnHierarchyChangeListener interface
    @Override
    public void onChildViewAdded(View parent, View child) {

        if (delegate != null) {
            delegate.onChildViewAdded(parent, child);
        }

        // The parent's listener state decides what may be wrapped on the new child. The fresh
        // ListenerStates is handed in for that lookup to use.
        ListenerStates wrapState =
                AutoInstrument.getListenerStateForHierarchy(parent, new ListenerStates());

        AutoInstrument.instrument(child, wrapState, allowWebViewSessionSharing);

    }

    @Override
    public void onChildViewRemoved(View parent, View child) {

        if (delegate != null) {
            delegate.onChildViewRemoved(parent, child);
        }
        // Runs after the delegate, using the same session-sharing flag as when the child was
        // added.
        AutoInstrument.deinstrument(child, allowWebViewSessionSharing);

    }

}
