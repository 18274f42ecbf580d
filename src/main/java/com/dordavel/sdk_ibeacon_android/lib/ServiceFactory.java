/*
 * Builds the two Retrofit services, signal and UUID, with the same converter, error handler and
 * log settings; they differ only in host. Any target other than PRODUCTION, including null, gets
 * the staging host.
 */
package com.dordavel.sdk_ibeacon_android.lib;

import retrofit.RestAdapter;
import retrofit.android.AndroidLog;

class ServiceFactory {
    static RetrofitService createSignalService(Target target) {
        // L.DEBUG is read once at build time, so turning it on later does not change the log level
        // of a service already created.
        return new RestAdapter.Builder()
                .setEndpoint(Target.PRODUCTION.equals(target) ? "https://signal.example" : "https://signal-staging.example")
                .setConverter(new StringConverter())
                .setLogLevel((L.DEBUG) ? RestAdapter.LogLevel.FULL : RestAdapter.LogLevel.NONE)
                .setErrorHandler(new ErrorConverter())
                .setLog(new AndroidLog("ZBeacon"))
                .build().create(RetrofitService.class);
    }

    static RetrofitService createUuidService(Target target) {
        return new RestAdapter.Builder()
                .setEndpoint(Target.PRODUCTION.equals(target) ? "https://api.example" : "https://api-staging.example")
                .setConverter(new StringConverter())
                .setErrorHandler(new ErrorConverter())
                .setLogLevel((L.DEBUG) ? RestAdapter.LogLevel.FULL : RestAdapter.LogLevel.NONE)
                .setLog(new AndroidLog("ZBeacon"))
                .build().create(RetrofitService.class);
    }
}
