// Stand-in for Fabric (io.fabric.sdk.android:fabric, not served here): keeps the kits it is given and
// sends nothing.
package io.fabric.sdk.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Fabric {
    private static final Fabric SINGLETON = new Fabric();
    private final List<Object> kits = new ArrayList<>();

    public static synchronized Fabric with(Context context, Object... kits) {
        SINGLETON.kits.addAll(Arrays.asList(kits));
        return SINGLETON;
    }
}
