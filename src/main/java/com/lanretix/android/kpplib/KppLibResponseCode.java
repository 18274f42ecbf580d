/*
 * Outcome codes that library calls return: success, several kinds of failure, and the
 * register-related codes.
 */
package com.lanretix.android.kpplib;

/**
 * Response code.
 */
public enum KppLibResponseCode {
    SUCCESS,
    FAILED,
    FAILED_UNSUPPORTED,
    FAILED_INVALID_PARAM,
    FAILED_INVALID_STATE,
    UNNECESSARY_REGISTER,
    NECESSARY_REGISTER,
    NECESSARY_REGISTER_AUID
}
