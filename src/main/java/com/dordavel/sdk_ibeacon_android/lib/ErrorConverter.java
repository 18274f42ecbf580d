/*
 * Turns each Retrofit failure into an ErrorWrapper holding a status code and a message. Network
 * failures and missing responses get fixed codes. Otherwise the message is taken from the JSON
 * body, first in the form {"errors":[{"message":…}]} and then in the form {"error":{"message":…}}.
 */
package com.dordavel.sdk_ibeacon_android.lib;

import org.json.JSONObject;

import retrofit.ErrorHandler;
import retrofit.RetrofitError;
import retrofit.mime.TypedByteArray;

class ErrorConverter implements ErrorHandler {
    @Override
    public Throwable handleError(RetrofitError cause) {
        // Checked before the response, so a network failure always maps to 999 even when a
        // response object exists.
        if (cause.getKind() == RetrofitError.Kind.NETWORK) {
            return new ErrorWrapper(999, "Request timeout (Network error)");
        }
        if (cause.getResponse() == null) {
            return new ErrorWrapper(0, "No response");
        }
        try {
            String responseBody = new String(((TypedByteArray) cause
                    .getResponse().getBody()).getBytes());
            JSONObject root = new JSONObject(responseBody);
            String message = root.getJSONArray("errors").getJSONObject(0)
                    .getString("message");
            return new ErrorWrapper(cause.getResponse().getStatus(), message);
        } catch (Exception e) {
            // fall back to the single "error" object format below
        }
        try {
            String responseBody = new String(((TypedByteArray) cause
                    .getResponse().getBody()).getBytes());
            JSONObject root = new JSONObject(responseBody);
            String message = root.getJSONObject("error").getString("message");
            return new ErrorWrapper(cause.getResponse().getStatus(), message);
        } catch (Exception e) {
            // Reached when the body is not a TypedByteArray, is not JSON, or has neither shape;
            // the HTTP status is dropped in this case.
            return new ErrorWrapper(999, "Unknown error");
        }
    }
}
