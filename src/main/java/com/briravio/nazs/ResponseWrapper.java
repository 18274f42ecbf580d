/*
 * Carries either the id or an error code from the background task, and error defaults to
 * NONE_ERROR.
 */
package com.briravio.nazs;

public class ResponseWrapper {

    public static final int NONE_ERROR = -1;

    public String data;
    public int error = NONE_ERROR;
}
