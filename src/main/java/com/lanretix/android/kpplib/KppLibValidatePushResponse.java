/*
 * Immutable result of a push validation holding the validity and isOpoPush flags, both fixed by
 * the package-private constructor.
 */
package com.lanretix.android.kpplib;

public final class KppLibValidatePushResponse {
    private final boolean mIsValid;
    private final boolean mIsOpoPush;

    KppLibValidatePushResponse(boolean isValid, boolean isOpoPush) {
        mIsValid = isValid;
        mIsOpoPush = isOpoPush;
    }

    public boolean isValid() {
        return mIsValid;
    }

    public boolean isOpoPush() {
        return mIsOpoPush;
    }
}
