/*
 * Registers a Crashlytics kit with Fabric for the given Application. The private constructor keeps
 * the class static-only.
 */
package jp.bravovel.wallet.util;

import android.app.Application;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

public class CrashlyticsUtil {
    private CrashlyticsUtil() {
    }

    public static void setCrashlytics(Application application) {
        Fabric.with(application, new Crashlytics());
    }
}
