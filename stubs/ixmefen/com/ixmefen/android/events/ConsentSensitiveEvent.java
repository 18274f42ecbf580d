// Stands in for the analytics SDK's events.ConsentSensitiveEvent, absent from the tree: an encoded event (JSON data, commerce) that may
// carry personal data.
package com.ixmefen.android.events;

import com.ixmefen.android.DataPrivacy;

public class ConsentSensitiveEvent {
    private final String encodedEvent;
    private final DataPrivacy dataPrivacy;

    public ConsentSensitiveEvent(String encodedEvent, DataPrivacy dataPrivacy) {
        this.encodedEvent = encodedEvent;
        this.dataPrivacy = dataPrivacy;
    }

    @Override
    public String toString() {
        return encodedEvent;
    }
}
