/*
 * HTTP-style status values, of which the shown code compares only OK against a sync response's
 * result field.
 */
package com.briravio.nazs;

public class ResponseCodes {

    public static final int OK = 200;
    public static final int BAD_REQUEST = 400;
    public static final int UNAUTHORIZED = 401;
    public static final int FORBIDDEN = 403;
    public static final int NOT_FOUND = 404;
    public static final int INTERNAL_SERVER_ERROR = 500;
}
