// Stands in for the analytics SDK's automatic.ReflectedAutoinstrumentationImpl, absent from the tree: an optional instrumentation
// (tabs, recycler views, fragment lifecycle) loaded by reflection in AutoInstrument.
package com.ixmefen.android.automatic;

public interface ReflectedAutoinstrumentationImpl {
    boolean instrument(Object subject);
}
