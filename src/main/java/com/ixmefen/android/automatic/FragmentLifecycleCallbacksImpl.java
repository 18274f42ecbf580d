package com.ixmefen.android.automatic;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.ixmefen.android.AndroidCSA;

/**
 * A class for registering Fragment lifecycle callbacks with a FragmentManager
 */

public class FragmentLifecycleCallbacksImpl implements ReflectedAutoinstrumentationImpl {

    /**
     * Register Fragment lifecycle callbacks with the Activity's FragmentManager
     * @param activity The Activity which hosts the Fragments
     * @return Returns true if successful and false if unsuccessful
     */
    @Override
    public boolean instrument(Object activity) {

        // Stays null unless the argument is a FragmentActivity; in that case nothing is registered
        // and false is returned.
        FragmentManager fragmentManager = null;
        try {

            if (activity instanceof FragmentActivity) {
                fragmentManager = ((FragmentActivity)activity).getSupportFragmentManager();
            }

            if (fragmentManager != null) {

                // Passing true also covers nested Fragments in child FragmentManagers, not only
                // direct children of the activity.
                fragmentManager.registerFragmentLifecycleCallbacks(new FragmentLifecycleCallbacksListener(), true);
                return true;

            }

        } catch (Throwable e) {
            // Both Errors and exceptions end here, are logged, and yield false.
            AndroidCSA.getLogger().logThrowable(e);
        }

        return false;

    }

}
