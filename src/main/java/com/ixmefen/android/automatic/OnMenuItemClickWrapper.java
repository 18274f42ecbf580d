package com.ixmefen.android.automatic;

import android.view.MenuItem;

import com.ixmefen.android.AndroidCSA;
import com.ixmefen.android.DataCaptureType;

/**
 * A wrapper for an OnMenuItemClickListener
 */
public class OnMenuItemClickWrapper implements MenuItem.OnMenuItemClickListener, WrappedListener {

    private final MenuItem.OnMenuItemClickListener originalListener;

    public OnMenuItemClickWrapper(MenuItem.OnMenuItemClickListener originalListener) {
        this.originalListener = originalListener;
    }

    /**
     * Wraps an existing OnMenuItemClickListener
     * @param menuItem The MenuItem to wrap
     * @return Returns true if successful and false if unsuccessful
     */
    public static boolean wrap(MenuItem menuItem) {

        try {
            // Read by reflection, because MenuItem offers no getter for its click listener.
            MenuItem.OnMenuItemClickListener existing = getOnMenuItemClickListener(menuItem);

            // Do nothing if the listener is already wrapped with an OnMenuItemClickWrapper
            if (existing instanceof WrappedListener) {
                return true;
            }

            // Unlike the view wrappers, this wraps even when no listener exists and still returns
            // true.
            menuItem.setOnMenuItemClickListener(new OnMenuItemClickWrapper(existing));

            return true;
        } catch (Throwable e) {
            AndroidCSA.getLogger().logThrowable(e);
        }

        return false;
    }

    /**
     * Restore original listener
     * @param menuItem The MenuItem to unwrap
     */
    public static void unwrap(MenuItem menuItem) {

        try {
            MenuItem.OnMenuItemClickListener existing = getOnMenuItemClickListener(menuItem);

            if (existing == null) {
                return;
            }

            if (existing instanceof WrappedListener) {
                OnMenuItemClickWrapper existingWrapper = (OnMenuItemClickWrapper) existing;
                menuItem.setOnMenuItemClickListener(existingWrapper.originalListener);
            }
        } catch (Throwable e) {
            AndroidCSA.getLogger().logThrowable(e);
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {

        boolean handled = false;
        try {
            // A menu item click has no View to record, so null is passed.
            AutoInstrument.updateLastInteraction(null, false);
            AutoUtils.getApi().sendMenuItemClick(menuItem, DataCaptureType.AUTOMATIC);
        } catch (Throwable e) {
            AndroidCSA.getLogger().logThrowable(e);
        } finally {
            if (this.originalListener != null) {
                // The original listener's return value is passed back to the menu.
                handled = this.originalListener.onMenuItemClick(menuItem);
            }
        }

        // False when there is no original listener, so the click continues to the normal menu
        // handling unless the original listener consumed it.
        return handled;

    }

    static MenuItem.OnMenuItemClickListener getOnMenuItemClickListener(MenuItem menuItem) throws Throwable {
        // Reads the field named mClickListener from the item's own runtime class. A missing field
        // throws, and callers log it.
        return (MenuItem.OnMenuItemClickListener)AutoUtils.getListenerApiLevel1(
                menuItem.getClass(),
                menuItem,
                "mClickListener");
    }

}
