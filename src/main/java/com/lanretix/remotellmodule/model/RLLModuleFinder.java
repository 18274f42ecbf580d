/*
 * Builds an ordered list of installed packages that request the module's USE_REMOTELL permission,
 * with one fixed package moved to the head. It then answers which package comes first and which
 * package follows a given one.
 */
package com.lanretix.remotellmodule.model;

import com.lanretix.remotellmodule.RLLLog;
import com.lanretix.remotellmodule.proxy.PackageManagerProxy;

import java.io.Serializable;
import java.util.List;

public class RLLModuleFinder implements Serializable {

    private List<String> mPackageStringList;
    private static final String TAG = "RLLModuleFinder";

    public RLLModuleFinder(PackageManagerProxy pm) {
        if (pm == null) {
            return;
        }
        mPackageStringList = pm.getStringListPackagesHoldingPermissions("com.lanretix.remotellmodule.permission.USE_REMOTELL");

        // Moving this package to index 0 makes it the one getMostPriorityApp returns, and remove
        // then add(0) keeps a single copy, e.g. [a, app001, b] becomes [app001, a, b].
        if (mPackageStringList.contains("com.lanretix.cs.app001")) {
            RLLLog.i(TAG, "replace MyAu app to top of the list");
            mPackageStringList.remove("com.lanretix.cs.app001");
            mPackageStringList.add(0, "com.lanretix.cs.app001");
        }
    }

    public List<String> getPackages() {
        return mPackageStringList;
    }

    public String getMostPriorityApp() {
        if (mPackageStringList == null) {
            return null;
        }
        if (mPackageStringList.size() == 0) {
            return null;
        }
        return mPackageStringList.get(0);
    }

    /**
     * Walks the order one step: returns the entry after pkg, or null when pkg is absent or last,
     * or when the list was never built; with [x, y], x gives y and y gives null.
     */
    public String getNextPriorityPackage(String pkg) {
        if (mPackageStringList == null) {
            return null;
        }
        int idx = mPackageStringList.indexOf(pkg);
        if (idx == -1) {
            return null;
        }
        idx++;
        if (idx == mPackageStringList.size()) {
            return null;
        }
        return mPackageStringList.get(idx);
    }
}
