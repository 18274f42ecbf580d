// Stands in for the location SDK's ProcessingEventBase (com.lanretix.android.klop), absent from the tree: the
// processing state (initial / waiting for authentication) that KLoPLibProcessingEvent sets.
package com.lanretix.android.klop;

import android.content.Context;

class ProcessingEventBase {
    enum processState { STATUS_INITIAL, STATUS_WAIT_AUTHENTICATE }

    private static ProcessingEventBase sInstance;
    private processState mStatus = processState.STATUS_INITIAL;

    static synchronized ProcessingEventBase getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ProcessingEventBase();
        }
        return sInstance;
    }

    synchronized void setStatus(processState status) {
        Log.v("ProcessingEventBase", "setStatus() " + mStatus + " -> " + status);
        mStatus = status;
    }

    synchronized processState getStatus() {
        return mStatus;
    }
}
