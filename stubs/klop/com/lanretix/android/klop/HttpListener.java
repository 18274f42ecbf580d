// Stands in for the location SDK's HttpListener (com.lanretix.android.klop), absent from the tree: the reply
// callback of HttpClient.get (Poi).
package com.lanretix.android.klop;

import android.content.Context;

interface HttpListener {
    int onResponseReceived(Context context, String url, int responseCode, String body);
}
