/*
 * Callback that receives the KppLibHttpResponse when an HTTP request completes.
 */
package com.lanretix.android.kpplib;

interface KppLibHttpConnectionListener {
    void Completed(KppLibHttpResponse response);
}
