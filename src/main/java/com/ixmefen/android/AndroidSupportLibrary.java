/*
 * Answers runtime permission questions and creates optional instrumentation helpers through
 * reflective class lookup. Each instrumentation getter instantiates its helper only when the
 * widget class it depends on can be loaded, and returns null otherwise. The fragment and list
 * helpers answer only for androidx Fragment or RecyclerView objects. The permission checks and
 * these helpers catch any Throwable, log it, and fall back to false, null or an empty string.
 */
package com.ixmefen.android;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

@SuppressWarnings("deprecation")
public class AndroidSupportLibrary implements SupportLibrary {

    @Override
    public boolean isLocationAccessPermitted(Context context) {
        try {
            return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED;
        } catch (Throwable t) {
            AndroidCSA.getLogger().logThrowable(t);
        }
        return false;
    }

    @Override
    public boolean isNetworkAccessPermitted(Context context) {
        // True only when network-state access is granted; an error during the check is logged and
        // yields false.
        try {
            return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_NETWORK_STATE)
                    == PackageManager.PERMISSION_GRANTED;
        } catch (Throwable t) {
            AndroidCSA.getLogger().logThrowable(t);
        }
        return false;
    }

    @Override
    public Object getTabAutoInstrumentationObject() {
        Object result = null;
        // The tab helper is instantiated by name only if the material TabLayout class is present
        // on the classpath.
        if (Utils.getSafeClassForName("com.google.android.material.tabs.TabLayout") != null) {
            result = Utils.getSafeClassInstanceForName("com.ixmefen.android.automatic.TabSelectedAutoinstrumentationImpl");
        }
        return result;
    }

    @Override
    public Object getRecyclerAutoInstrumentationObject() {
        Object result = null;
        if (Utils.getSafeClassForName("androidx.recyclerview.widget.RecyclerView") != null) {
            result = Utils.getSafeClassInstanceForName("com.ixmefen.android.automatic.RecyclerViewItemTouchAutoinstrumentationImpl");
        }
        return result;
    }

    @Override
    public String getValueForRecyclerView(Object parent, int position) {
        String value = "";
        try {
            // Returns the holder's toString() for a position that has a current holder. A parent
            // that is not a RecyclerView, a position with no holder, or an error gives an empty
            // string.
            if (parent instanceof RecyclerView) {
                RecyclerView.ViewHolder viewHolder
                        = ((RecyclerView) parent).findViewHolderForPosition(position);
                value = viewHolder != null ? viewHolder.toString() : "";
            }
        } catch (Throwable t) {
            AndroidCSA.getLogger().logThrowable(t);
        }
        return value;
    }

    @Override
    public Object getFragmentLifecycleAutoInstrumentationObject() {
        Object result = null;
        if (Utils.getSafeClassForName("androidx.fragment.app.FragmentActivity") != null) {
            result = Utils.getSafeClassInstanceForName("com.ixmefen.android.automatic.FragmentLifecycleCallbacksImpl");
        }
        return result;
    }

    @Override
    public String getTitleForFragment(Object fragment) {
        String title = null;
        try {
            if (fragment instanceof Fragment) {
                // The fragment's runtime simple class name serves as its title, and objects that
                // are not Fragments give null.
                title = fragment.getClass().getSimpleName();
            }
        } catch (Throwable t) {
            AndroidCSA.getLogger().logThrowable(t);
        }
        return title;
    }

    @Override
    public boolean isSendNavigateAllowedForFragment(Object fragment) {
        boolean result = false;
        try {
            // Sending navigation is allowed only for androidx Fragment instances; any other
            // object, including null, gives false.
            if (fragment instanceof Fragment) {
                result = true;
            }
        } catch (Throwable t) {
            AndroidCSA.getLogger().logThrowable(t);
        }
        return result;
    }
}
