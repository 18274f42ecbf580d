/*
 * Retrofit endpoints for the beacon backend, each returning the raw response body as a String
 * Observable built by StringConverter. The two GET calls authenticate with an email header and a
 * token header.
 */
package com.dordavel.sdk_ibeacon_android.lib;

import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.Headers;
import retrofit.http.POST;
import retrofit.mime.TypedString;

import rx.Observable;

interface RetrofitService {
    @GET("/api/v1/square_ibeacons")
    @Headers("Content-Type: application/json")
    Observable<String> getBeaconUuid(@Header("X-User-Email") String dstId, @Header("X-User-Token") String token);

    /**
     * The body is sent as given, as JSON that is already serialized.
     */
    @POST("/api/v1/ibeacon_signals")
    @Headers("Content-Type: application/json")
    Observable<String> sendSignal(@Body TypedString body);

    @GET("/api/v1/plugins/android")
    @Headers("Content-Type: application/json")
    Observable<String> getVersion(@Header("X-User-Email") String dstId, @Header("X-User-Token") String token);

}
