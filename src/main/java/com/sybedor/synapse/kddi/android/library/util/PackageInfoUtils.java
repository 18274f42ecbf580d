/*
 * Package lookups: isInstalled asks the PackageManager for an application's info and treats a
 * NameNotFoundException as not installed.
 */
package com.sybedor.synapse.kddi.android.library.util;

import android.content.Context;
import android.content.pm.PackageManager;

public final class PackageInfoUtils {
    private PackageInfoUtils() {
    }

    public static boolean isInstalled(Context context, String packageName) {
        // A null context, a null or empty name, or a missing PackageManager all count as not
        // installed.
        if (context == null || StringUtils.isNullOrEmpty(packageName)) {
            return false;
        }

        final PackageManager pm = context.getPackageManager();
        if (pm == null) {
            return false;
        }

        try {
            pm.getApplicationInfo(packageName, 0);
            return true;
        }
        catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static int getVersionCode() {
        // A fixed value, not read from the installed package.
        return 12;
    }
}
