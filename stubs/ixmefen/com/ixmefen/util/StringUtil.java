// Stands in for the analytics SDK's com.ixmefen.util.StringUtil, absent from the tree: the empty check Utils calls.
package com.ixmefen.util;

public final class StringUtil {
    private StringUtil() {
    }

    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }
}
