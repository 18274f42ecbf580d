// Stands in for the analytics SDK's events.NonUserInputEvent, absent from the tree: an event the SDK encodes itself (orientation,
// personalization), with its capture type and feature flag.
package com.ixmefen.android.events;

import com.ixmefen.android.DataCaptureType;

public class NonUserInputEvent {
    private final String encodedEvent;
    private final DataCaptureType dataCaptureType;
    private final long featureFlag;

    public NonUserInputEvent(String encodedEvent, DataCaptureType dataCaptureType, long featureFlag) {
        this.encodedEvent = encodedEvent;
        this.dataCaptureType = dataCaptureType;
        this.featureFlag = featureFlag;
    }

    @Override
    public String toString() {
        return encodedEvent;
    }
}
