// Stands in for the beacon SDK's ErrorWrapper, absent from the tree: the error that ErrorConverter makes of a
// failed server call (HTTP status and message), read by ZBeaconManager.
package com.dordavel.sdk_ibeacon_android.lib;

class ErrorWrapper extends RuntimeException {
    private final int status;

    ErrorWrapper(int status, String message) {
        super(message);
        this.status = status;
    }

    int getStatus() {
        return status;
    }
}
