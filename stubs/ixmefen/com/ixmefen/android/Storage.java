// Stands in for the analytics SDK's Storage (com.ixmefen.android), absent from the tree: the values the SDK keeps across runs through
// Services (the unique-visitor token, when unique-visitor tracking is on, and the consent).
package com.ixmefen.android;

import java.util.UUID;

class Storage {
    private static final String KEY_UVT = "uvt";
    private static final String KEY_CONSENT = "consent";
    private final Services services;
    private final boolean isUniqueVisitorTrackingEnabled;

    Storage(Services services, boolean isUniqueVisitorTrackingEnabled) {
        this.services = services;
        this.isUniqueVisitorTrackingEnabled = isUniqueVisitorTrackingEnabled;
    }

    /** The unique-visitor token, made on first use; null when unique-visitor tracking is off. */
    synchronized String getUvt() {
        if (!isUniqueVisitorTrackingEnabled) {
            return null;
        }
        String uvt = services.getPersistedValue(KEY_UVT);
        if (uvt == null || uvt.length() == 0) {
            uvt = UUID.randomUUID().toString();
            services.putPersistedValue(KEY_UVT, uvt);
        }
        return uvt;
    }

    String getConsent() {
        return services.getPersistedValue(KEY_CONSENT);
    }
}
