// Stands in for the analytics SDK's events.RadioSelectEvent, absent from the tree: a radio button chosen.
package com.ixmefen.android.events;

import com.ixmefen.android.DataCaptureType;
import com.ixmefen.android.EventEncodingUtils;

public class RadioSelectEvent {
    private final String encodedEvent;
    private final DataCaptureType dataCaptureType;

    public RadioSelectEvent(long time, CharSequence controlName, CharSequence controlID, CharSequence value, CharSequence formName,
              CharSequence formID, boolean wasSelection, DataCaptureType dataCaptureType) {
        StringBuilder sb = EventEncodingUtils.prepareBasicEvent("R", controlName, controlID, value, formName, formID);
        EventEncodingUtils.appendAttribute(sb, "aS", wasSelection);
        encodedEvent = sb.toString();
        this.dataCaptureType = dataCaptureType;
    }

    @Override
    public String toString() {
        return encodedEvent;
    }
}
