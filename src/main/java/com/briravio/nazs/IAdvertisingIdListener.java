/*
 * Callback for an advertising id lookup, which gets either the id or an ErrorCodes value.
 */
package com.briravio.nazs;

public interface IAdvertisingIdListener {

    void onReceiveId(String data);
    void onError(int error);
}
