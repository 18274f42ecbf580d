// Stands in for the location SDK's HttpClient (com.lanretix.android.klop), absent from the tree: the GET that Poi
// makes for its category master and POI data, on its own thread, with retries, reply to an HttpListener.
package com.lanretix.android.klop;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

class HttpClient {
    private static final String TAG = "HttpClient";

    /**
     * timeout is in seconds (Poi passes 60). Starts the request on a new thread and returns it. The listener gets the status and the body (UTF-8), or
     * status -1 and a null body when every try failed on the connection; a reply with any HTTP status ends the
     * retries.
     */
    static Thread get(final Context context, final String name, final String url, final Map<String, String> headers,
                      final int timeout, final boolean useCaches, final int retryCount, final long intervalRetry,
                      final HttpListener listener) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; ; i++) {
                    HttpURLConnection c = null;
                    try {
                        c = (HttpURLConnection) new URL(url).openConnection();
                        c.setConnectTimeout(timeout * 1000);
                        c.setReadTimeout(timeout * 1000);
                        c.setUseCaches(useCaches);
                        if (headers != null) {
                            for (Map.Entry<String, String> h : headers.entrySet()) {
                                c.setRequestProperty(h.getKey(), h.getValue());
                            }
                        }
                        int status = c.getResponseCode();
                        InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream();
                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                        if (in != null) {
                            byte[] buf = new byte[8192];
                            int n;
                            while ((n = in.read(buf)) > 0) {
                                out.write(buf, 0, n);
                            }
                            in.close();
                        }
                        listener.onResponseReceived(context, url, status, out.toString("UTF-8"));
                        return;
                    } catch (IOException e) {
                        Log.d(TAG, name + " failed: " + e);
                        if (i >= retryCount || Thread.currentThread().isInterrupted()) {
                            listener.onResponseReceived(context, url, -1, null);
                            return;
                        }
                        try {
                            Thread.sleep(intervalRetry);
                        } catch (InterruptedException ie) {
                            listener.onResponseReceived(context, url, -1, null);
                            return;
                        }
                    } finally {
                        if (c != null) {
                            c.disconnect();
                        }
                    }
                }
            }
        }, TAG + ":" + name);
        thread.start();
        return thread;
    }
}
