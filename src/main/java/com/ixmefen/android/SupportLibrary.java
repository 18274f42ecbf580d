/*
 * Declares lookups on tab, RecyclerView and fragment objects plus network and location permission
 * checks, typing those objects as Object so callers can pass them without naming their classes.
 */
package com.ixmefen.android;

import android.content.Context;

public interface SupportLibrary {

    Object getTabAutoInstrumentationObject();

    String getValueForRecyclerView(Object recyclerView, int position);

    Object getFragmentLifecycleAutoInstrumentationObject();

    boolean isNetworkAccessPermitted(Context context);

    boolean isLocationAccessPermitted(Context context);

    String getTitleForFragment(Object fragment);

    boolean isSendNavigateAllowedForFragment(Object fragment);

    Object getRecyclerAutoInstrumentationObject();
}
