/*
 * Reads the device advertising id through Google Play services on a background task. It then posts
 * the id, a caller-supplied hashed id and the current time to a sync endpoint. The public sendId
 * starts getAdId, whose result reaches the main thread in onPostExecute. On success the
 * four-argument sendId builds the JSON body and queues a GsonRequestPost on a fresh Volley queue,
 * which is stopped once either callback runs. Failures at any step end in onError of the optional
 * ISendIdListener, with an ErrorCodes value or a non-OK server result.
 */
package com.briravio.nazs;

import android.content.Context;
import android.os.AsyncTask;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.briravio.nazs.model.RequestBody;
import com.briravio.nazs.model.Response;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Nazs {

    private static final String DATE_TIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ssZZZZZ";
    private static final int APP_TYPE = 2;
    private static final String SEND_ID_API = "/api/sync";

    private static void getAdId(final Context context, final IAdvertisingIdListener listener) {
        // A null context is reported at once on the calling thread, and no background task is
        // started.
        if (context == null) {
            if (listener != null) {
                LogUtils.e(new StringBuilder().append("Error code: ").append(ErrorCodes.CONTEXT_NULL_ERROR).toString());
                listener.onError(ErrorCodes.CONTEXT_NULL_ERROR);
            }
            return;
        }
        // The id lookup blocks, so it runs in doInBackground, and ResponseWrapper carries the id
        // or error code back to onPostExecute on the main thread.
        new AsyncTask<Void, Void, ResponseWrapper>() {
            @Override
            protected ResponseWrapper doInBackground(Void... params) {
                ResponseWrapper wrapper = new ResponseWrapper();
                try {
                    AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                    // With limited ad tracking an empty id is reported instead of the real one
                    if (adInfo.isLimitAdTrackingEnabled()) {
                        wrapper.data = "";
                    } else {
                        wrapper.data = adInfo.getId();
                    }
                } catch (Exception e) {
                    // An exception with no message is logged as UNKNOWN_ERROR, but setError still
                    // picks the code from the exception type.
                    if (e.getMessage() != null) {
                        LogUtils.e("Error:\n" + e.getMessage());
                    } else {
                        LogUtils.e(new StringBuilder().append("Error code: ").append(ErrorCodes.UNKNOWN_ERROR).toString());
                    }
                    setError(wrapper, e);
                }
                return wrapper;
            }

            @Override
            protected void onPostExecute(ResponseWrapper wrapper) {
                if (listener != null) {
                    // Any code other than NONE_ERROR (-1) counts as a failure, including
                    // UNKNOWN_ERROR (0).
                    if (wrapper.error != ResponseWrapper.NONE_ERROR) {
                        listener.onError(wrapper.error);
                    } else {
                        listener.onReceiveId(wrapper.data);
                    }
                }
                super.onPostExecute(wrapper);
            }
        }.execute();
    }

    /**
     * DEBUG lets through both levels this package calls, d and e, while NONE drops everything.
     */
    public static void setLogEnabled(boolean enabled) {
        LogUtils.setLogLevel(enabled ? LogUtils.Level.DEBUG : LogUtils.Level.NONE);
    }

    private static void setError(ResponseWrapper wrapper, Exception e) {
        // An IOException is mapped to the not-connecting code, and any exception type not listed
        // falls to UNKNOWN_ERROR.
        if (e instanceof IOException) {
            wrapper.error = ErrorCodes.PLAY_SERVICES_NOT_CONNECTING_ERROR;
        } else if (e instanceof GooglePlayServicesNotAvailableException) {
            wrapper.error = ErrorCodes.PLAY_SERVICES_NOT_AVAILABLE_ERROR;
        } else if (e instanceof GooglePlayServicesRepairableException) {
            wrapper.error = ErrorCodes.PLAY_SERVICES_REPAIR_ERROR;
        } else {
            wrapper.error = ErrorCodes.UNKNOWN_ERROR;
        }
    }

    /**
     * This public entry has no listener, so the outcome is not reported back to the caller.
     */
    public static void sendId(final Context context, final String hashedId) {
        sendId(context, hashedId, null);
    }

    private static void sendId(final Context context, final String hashedId, final ISendIdListener listener) {
        getAdId(context, new IAdvertisingIdListener() {
            @Override
            public void onReceiveId(String data) {
                // The received advertising id goes in as adId, ahead of hashedId, matching the
                // four-argument overload.
                sendId(context, data, hashedId, listener);
            }

            @Override
            public void onError(int error) {
                if (listener != null) {
                    listener.onError(error);
                }
            }
        });
    }

    private static void sendId(final Context context,String adId, final String hashedId, final ISendIdListener listener) {
        // A new queue is built for each call and stopped in both callbacks, so its threads end
        // after the single request.
        final RequestQueue queue = Volley.newRequestQueue(context);
        // The timestamp uses the device's default locale and time zone.
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_TIME_FORMAT);
        String currentDateTime = sdf.format(new Date());

        RequestBody requestBody = new RequestBody(APP_TYPE, hashedId, adId, currentDateTime);
        // serializeNulls writes a null hashedId or adId into the JSON as null instead of dropping
        // the key.
        Gson gson = new GsonBuilder().serializeNulls().create();

        GsonRequestPost<Response> gsonRequest = new GsonRequestPost<>(
                "https://adsync.example" + SEND_ID_API,
                Response.class,
                gson.toJson(requestBody),
                new com.android.volley.Response.Listener<Response>() {
                    @Override
                    public void onResponse(Response response) {
                        queue.stop();
                        if (listener != null) {

                            // Only a result equal to OK (200) is success. Other server values,
                            // such as 400, are passed on unchanged, so onError can receive
                            // HTTP-style codes as well as ErrorCodes values.
                            if (response.result == ResponseCodes.OK) {
                                listener.onSuccess();
                            } else {
                                listener.onError(response.result);
                            }
                        }
                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Every Volley failure, including a ParseError from GsonRequestPost, is
                        // reported as UNKNOWN_ERROR.
                        LogUtils.e(new StringBuilder().append("Error code: ").append(ErrorCodes.UNKNOWN_ERROR).toString());
                        if (error.getMessage() != null) {
                            LogUtils.e("Error:\n" + error.getMessage());
                        }
                        queue.stop();
                        if (listener != null) {
                            listener.onError(ErrorCodes.UNKNOWN_ERROR);
                        }
                    }
                }
        );
        queue.add(gsonRequest);
    }
}
