// Stands in for the analytics SDK's OperationalMode (com.ixmefen.android), absent from the tree: the mode passed to AndroidCSA.start.
package com.ixmefen.android;

public enum OperationalMode {
    LIVE
}
