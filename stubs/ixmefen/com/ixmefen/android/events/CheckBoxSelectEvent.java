// Stands in for the analytics SDK's events.CheckBoxSelectEvent, absent from the tree: a check box ticked or cleared.
package com.ixmefen.android.events;

import com.ixmefen.android.DataCaptureType;
import com.ixmefen.android.EventEncodingUtils;

public class CheckBoxSelectEvent {
    private final String encodedEvent;
    private final DataCaptureType dataCaptureType;

    public CheckBoxSelectEvent(long time, CharSequence controlName, CharSequence controlID, CharSequence value, CharSequence formName,
              CharSequence formID, boolean isChecked, DataCaptureType dataCaptureType) {
        StringBuilder sb = EventEncodingUtils.prepareBasicEvent("K", controlName, controlID, value, formName, formID);
        EventEncodingUtils.appendAttribute(sb, "aS", isChecked);
        encodedEvent = sb.toString();
        this.dataCaptureType = dataCaptureType;
    }

    @Override
    public String toString() {
        return encodedEvent;
    }
}
