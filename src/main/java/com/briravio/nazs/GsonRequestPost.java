/*
 * Volley POST request that sends a JSON string body with fixed headers and turns the response body
 * into an instance of a given class with Gson. Volley calls parseNetworkResponse on a worker
 * thread. A success result then goes to deliverResponse, which forwards it to the listener. A
 * ParseError goes to the error listener instead.
 */
package com.briravio.nazs;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class GsonRequestPost<T> extends JsonRequest<T> {

    private final Gson gson = new Gson();
    private final Class<T> clazz;
    private final Map<String, String> headers;
    private final Response.Listener<T> listener;

    public GsonRequestPost(String url, Class<T> clazz, String requestBody, Response.Listener<T> listener,
                           Response.ErrorListener errorListener) {
        // Calling toString on a String gives the same text, so the body passes through unchanged,
        // and a null body stays null.
        super(Method.POST, url, (requestBody == null) ? null : requestBody.toString(), listener, errorListener);
        this.clazz = clazz;
        this.headers = new HashMap<>();
        this.headers.put("User-agent", getUserAgent());
        this.headers.put("Content-Type", "application/json; charset=utf-8");

        this.listener = listener;
        LogUtils.d("Request url: " + url);
        LogUtils.d("Request header: " + this.headers.toString());
        LogUtils.d("Request body: " + requestBody);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // The constructor sets headers and nothing clears it, so this always returns the fixed
        // map.
        return (this.headers != null) ? this.headers : super.getHeaders();
    }

    @Override
    protected void deliverResponse(T response) {
        listener.onResponse(response);
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            // The charset comes from the response's Content-Type header, with Volley's default
            // charset when none is given.
            String json = new String(
                    response.data, HttpHeaderParser.parseCharset(response.headers));
            LogUtils.d("Response: " + json);
            return Response.success(
                    gson.fromJson(json, clazz), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JsonSyntaxException e) {
            return Response.error(new ParseError(e));
        }
    }

    private String getUserAgent() {
        return System.getProperty("http.agent") + " nazs-android/1.0.1";
    }
}
