// Stands in for the analytics SDK's Communications (com.ixmefen.android), absent from the tree: how events are sent (real time or
// batched); AndroidCSA asks isLive().
package com.ixmefen.android;

public enum Communications {
    REAL_TIME,
    BATCHED;

    boolean isLive() {
        return this == REAL_TIME;
    }
}
