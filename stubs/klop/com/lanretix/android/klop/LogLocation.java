// Stands in for the location SDK's LogLocation (com.lanretix.android.klop), absent from the tree: the location
// log line TrackingPassive writes, sent to the SDK's Log.
package com.lanretix.android.klop;

class LogLocation {
    static void write(String tag, String msg) {
        Log.i(tag, "LOCATION\t" + msg);
    }
}
