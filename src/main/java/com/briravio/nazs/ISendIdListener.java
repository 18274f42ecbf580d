/*
 * Callback for the sync request, which gets success or an ErrorCodes value or server result code.
 */
package com.briravio.nazs;

public interface ISendIdListener {

    void onSuccess();
    void onError(int error);
}
