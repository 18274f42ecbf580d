/*
 * Pairs a response code with a library state for return to callers. Public code can only read the
 * pair, while package code can change it through the setters. Given only one part, the
 * constructors default the state to NONE or the code to FAILED.
 */
package com.lanretix.android.kpplib;

/**
 * Response.
 */
public final class KppLibResponse {

    /**
     * These initializers are always overwritten, because every constructor ends in the
     * two-argument one.
     */
    private KppLibResponseCode mCode = KppLibResponseCode.FAILED;
    private KppLibState mState = KppLibState.NONE;

    KppLibResponse(KppLibResponseCode code, KppLibState state) {
        mCode = code;
        mState = state;
    }

    KppLibResponse(KppLibResponseCode code) {
        this(code, KppLibState.NONE);
    }

    KppLibResponse(KppLibState state) {
        this(KppLibResponseCode.FAILED, state);
    }

    void setResponseCode(KppLibResponseCode code) {
        mCode = code;
    }

    void setLibState(KppLibState state) {
        mState = state;
    }

    /**
     * Get Response Code.
     * @return Response Code
     */
    public KppLibResponseCode getResponseCode() {
        return mCode;
    }

    /**
     * Get KPP-Library State.
     * @return KPP-Library State
     */
    public KppLibState getLibState() {
        return mState;
    }
}
