// Stands in for the analytics SDK's events.FormSubmitEvent, absent from the tree: the submit of a form with its field values.
package com.ixmefen.android.events;

import com.ixmefen.android.DataCaptureType;
import com.ixmefen.android.EventEncodingUtils;
import com.ixmefen.android.FormValue;

public class FormSubmitEvent {
    private final String encodedEvent;
    private final DataCaptureType dataCaptureType;

    public FormSubmitEvent(long time, CharSequence formName, CharSequence formID, DataCaptureType dataCaptureType,
                           FormValue... formValues) {
        StringBuilder sb = EventEncodingUtils.prepareBasicEvent("F", null, null, null, formName, formID);
        if (formValues != null) {
            for (int i = 0; i < formValues.length; i++) {
                if (formValues[i] != null) {
                    EventEncodingUtils.appendAttribute(sb, "fn" + i, formValues[i].getName());
                    EventEncodingUtils.appendAttribute(sb, "fi" + i, formValues[i].getID());
                    EventEncodingUtils.appendAttribute(sb, "fv" + i, formValues[i].getValue());
                }
            }
        }
        encodedEvent = sb.toString();
        this.dataCaptureType = dataCaptureType;
    }

    @Override
    public String toString() {
        return encodedEvent;
    }
}
