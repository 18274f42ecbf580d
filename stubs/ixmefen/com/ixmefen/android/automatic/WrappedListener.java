// Stands in for the analytics SDK's automatic.WrappedListener, absent from the tree: marks a listener installed by the automatic
// capture, so a view is never wrapped twice.
package com.ixmefen.android.automatic;

public interface WrappedListener {
}
