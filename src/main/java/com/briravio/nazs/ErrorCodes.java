/*
 * Integer codes passed to the listeners' onError callbacks when the advertising id cannot be read
 * or sent.
 */
package com.briravio.nazs;

public class ErrorCodes {

    public static final int UNKNOWN_ERROR = 0;
    public static final int CONTEXT_NULL_ERROR = 1;
    public static final int PLAY_SERVICES_NOT_AVAILABLE_ERROR = 2;
    public static final int PLAY_SERVICES_NOT_CONNECTING_ERROR = 3;
    public static final int PLAY_SERVICES_REPAIR_ERROR = 4;
}
