/*
 * Wraps the PackageManager taken from a Context and lists the names of enabled installed
 * applications whose manifest requests a given permission.
 */
package com.lanretix.remotellmodule.proxy;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.lanretix.remotellmodule.RLLLog;

import java.util.ArrayList;
import java.util.List;

public class PackageManagerProxy {

    private static final String TAG = "PackageManagerProxy";

    private PackageManager mPackageManager;

    /**
     * With a null Context the manager stays null, and the permission query below then returns null
     * instead of a list.
     */
    public PackageManagerProxy(Context ctx) {
        if (ctx == null) {
            return;
        }

        mPackageManager = ctx.getPackageManager();
    }

    public List<String> getStringListPackagesHoldingPermissions(String permission) {
        if (mPackageManager == null) {
            return null;
        }

        List<String> packageList = new ArrayList<>();

         // The installed-application scan only supplies package names; each package is queried
         // again with GET_PERMISSIONS because requestedPermissions is filled in only when that
         // flag is passed.
         List<ApplicationInfo> applicationInfoList = mPackageManager.getInstalledApplications(PackageManager.GET_META_DATA);

        for (ApplicationInfo applicationInfo : applicationInfoList) {
            // Disabled applications are skipped, so they never appear in the result.
            if (applicationInfo.enabled == false) {
                continue;
            }

            try {
                PackageInfo packageInfo = mPackageManager.getPackageInfo(applicationInfo.packageName, PackageManager.GET_PERMISSIONS);
                if (packageInfo == null || packageInfo.requestedPermissions == null) {
                    continue;
                }

                // The comparison is exact and case-sensitive, and break stops at the first match,
                // so each package is added at most once.
                for (String str : packageInfo.requestedPermissions) {
                    if (str.equals(permission)) {
                        packageList.add(applicationInfo.packageName);
                        break;
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                // A package that disappears between the two calls throws NameNotFoundException; it
                // is logged and skipped so the scan continues.
                RLLLog.w(TAG, "PackageManager.NameNotFoundException");
            }
        }

        return packageList;
    }
}
