/*
 * Static-only class exposing setLeakCanary, which takes the Application and returns at once.
 */
package jp.bravovel.wallet.util;

import android.app.Application;

public class LeakCanaryUtil {
    private LeakCanaryUtil() {
    }

    public static void setLeakCanary(Application application) {
    }
}
