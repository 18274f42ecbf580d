package com.ixmefen.android.automatic;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.ixmefen.android.AndroidCSA;

/**
 * A class for registering Fragment lifecycle callbacks with a FragmentManager
 */

public class FragmentLifecycleCallbacksAndroidXImpl implements ReflectedAutoinstrumentationImpl {

    /**
     * Register Fragment lifecycle callbacks with the Activity's FragmentManager
     * @param activity The Activity which hosts the Fragments
     * @return Returns true if successful and false if unsuccessful
     */
    @Override
    public boolean instrument(Object activity) {

        // Any object that is not a FragmentActivity leaves this null, so the method falls through
        // to false without registering anything.
        FragmentManager fragmentManager = null;
        try {

            if (activity instanceof FragmentActivity) {
                fragmentManager = ((FragmentActivity)activity).getSupportFragmentManager();
            }

            if (fragmentManager != null) {

                // The true flag makes the registration recursive, so Fragments hosted by child
                // FragmentManagers are reported too.
                fragmentManager.registerFragmentLifecycleCallbacks(new FragmentLifecycleCallbacksAndroidXListener(), true);
                return true;

            }

        } catch (Throwable e) {
            // Catching Throwable turns Errors as well as exceptions into a logged false return.
            AndroidCSA.getLogger().logThrowable(e);
        }

        return false;

    }

}
