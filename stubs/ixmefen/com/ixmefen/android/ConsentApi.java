// Stands in for the analytics SDK's ConsentApi (com.ixmefen.android), absent from the tree: the visitor's consent as read from Storage
// when the SDK starts (AndroidCSA, WebAppInterface).
package com.ixmefen.android;

import com.ixmefen.commons.privacy.ConsentType;

public class ConsentApi {
    private volatile ConsentType consent;

    void init(Storage storage) {
        String value = storage.getConsent();
        consent = (value == null || value.length() == 0) ? null : new ConsentType(value);
    }

    void clear() {
        consent = null;
    }

    public ConsentType getConsent() {
        return consent;
    }
}
