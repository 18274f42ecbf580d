// Stands in for the analytics SDK's automatic.ReflectedMethod, absent from the tree: a cached reflective method lookup (valid or not)
// of the tab wrappers.
package com.ixmefen.android.automatic;

import java.lang.reflect.Method;

class ReflectedMethod {
    final boolean isValid;
    final Method method;

    ReflectedMethod(boolean isValid, Method method) {
        this.isValid = isValid;
        this.method = method;
    }
}
