// Stands in for the analytics SDK's events.TextChangeEvent, absent from the tree: a change of a text field's value.
package com.ixmefen.android.events;

import com.ixmefen.android.DataCaptureType;
import com.ixmefen.android.EventEncodingUtils;
import com.ixmefen.util.ControlType;

public class TextChangeEvent {
    private final String encodedEvent;
    private final DataCaptureType dataCaptureType;

    public TextChangeEvent(long time, CharSequence controlName, CharSequence controlID, CharSequence value, CharSequence formName,
              CharSequence formID, ControlType controlType, DataCaptureType dataCaptureType) {
        StringBuilder sb = EventEncodingUtils.prepareBasicEvent("T", controlName, controlID, value, formName, formID);
        EventEncodingUtils.appendAttribute(sb, "aT", controlType != null ? controlType.getType() : null);
        encodedEvent = sb.toString();
        this.dataCaptureType = dataCaptureType;
    }

    @Override
    public String toString() {
        return encodedEvent;
    }
}
