// Stands in for the analytics SDK's DataCaptureType (com.ixmefen.android), absent from the tree: whether an event was captured by the
// automatic instrumentation or sent through the API.
package com.ixmefen.android;

public enum DataCaptureType {
    AUTOMATIC,
    MANUAL
}
