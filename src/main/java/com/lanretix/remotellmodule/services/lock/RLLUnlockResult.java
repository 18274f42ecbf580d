/*
 * Gives the unlock response: it reuses the lock result's XML output but sends service type "03"
 * and maps only the lock status to its own codes. NFC is fixed to NotSupported. mServiceType is
 * set after the super call, which first sets "02", so that order matters.
 */
package com.lanretix.remotellmodule.services.lock;

import android.content.Context;

class RLLUnlockResult extends RLLLockResult {
    public RLLUnlockResult(Context context, RLLLockResult.RLLLockStatus lockResult) {
        super(context, lockResult, RLLLockResult.RLNfcStatus.NotSupported);
        mServiceType = "03";
    }

    @Override
    protected String getResultCode() {
        String code = "";
        // Any status other than the three checked, Failure included, falls through to "DUNL50002".
        if (mResult == RLLLockResult.RLLLockStatus.Success) {
            code = "DUNL20002";
        } else if (mResult == RLLLockResult.RLLLockStatus.SuccessNoPassChanged) {
            code = "DUNL20001";
        } else if (mResult == RLLLockResult.RLLLockStatus.Denied) {
            code = "DUNL50001";
        } else { // Failure
            code = "DUNL50002";
        }

        return code;
    }
}
