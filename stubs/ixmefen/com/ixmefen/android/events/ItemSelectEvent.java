// Stands in for the analytics SDK's events.ItemSelectEvent, absent from the tree: the choice of items in a list or spinner.
package com.ixmefen.android.events;

import com.ixmefen.android.DataCaptureType;
import com.ixmefen.android.EventEncodingUtils;
import com.ixmefen.android.SelectedItem;

public class ItemSelectEvent {
    private final String encodedEvent;
    private final DataCaptureType dataCaptureType;

    public ItemSelectEvent(long time, CharSequence controlName, CharSequence controlID, CharSequence formName,
                           CharSequence formID, SelectedItem[] selectedItems, DataCaptureType dataCaptureType) {
        StringBuilder sb = EventEncodingUtils.prepareBasicEvent("S", controlName, controlID,
                getSelectedValuesStringNoObfuscation(selectedItems), formName, formID);
        EventEncodingUtils.appendAttribute(sb, "aX", getSelectedIndicesString(selectedItems));
        encodedEvent = sb.toString();
        this.dataCaptureType = dataCaptureType;
    }

    public ItemSelectEvent(long time, CharSequence controlName, CharSequence controlID, CharSequence value,
                           CharSequence formName, CharSequence formID, int selectedIndex, CharSequence selectedValue,
                           DataCaptureType dataCaptureType) {
        this(time, controlName, controlID, formName, formID,
                new SelectedItem[]{new SelectedItem(selectedValue, selectedIndex)}, dataCaptureType);
    }

    public static String getSelectedValuesStringNoObfuscation(SelectedItem[] items) {
        StringBuilder sb = new StringBuilder();
        if (items != null) {
            for (SelectedItem item : items) {
                if (sb.length() > 0) {
                    sb.append(',');
                }
                sb.append(item.getSelectedValue());
            }
        }
        return sb.toString();
    }

    public static String getSelectedIndicesString(SelectedItem[] items) {
        StringBuilder sb = new StringBuilder();
        if (items != null) {
            for (SelectedItem item : items) {
                if (sb.length() > 0) {
                    sb.append(',');
                }
                sb.append(item.getSelectedIndex());
            }
        }
        return sb.toString();
    }

    @Override
    public String toString() {
        return encodedEvent;
    }
}
