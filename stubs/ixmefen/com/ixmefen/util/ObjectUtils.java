// Stands in for the analytics SDK's com.ixmefen.util.ObjectUtils, absent from the tree: null-safe equality.
package com.ixmefen.util;

public final class ObjectUtils {
    private ObjectUtils() {
    }

    public static boolean safeEquals(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }
}
