// Stands in for the analytics SDK's com.ixmefen.util.OrientationType, absent from the tree: device and screen
// orientation of the orientation event (SensorEventListenerImpl, PrivateApi.sendOrientation).
package com.ixmefen.util;

public enum OrientationType {
    PORTRAIT("portrait", false),
    PORTRAITREVERSE("portrait", true),
    LANDSCAPE("landscape", false),
    LANDSCAPEREVERSE("landscape", true),
    FACEUP("faceup", false),
    FACEDOWN("facedown", true);

    private final String type;
    private final boolean reversed;

    OrientationType(String type, boolean reversed) {
        this.type = type;
        this.reversed = reversed;
    }

    public String getType() {
        return type;
    }

    public boolean isReversed() {
        return reversed;
    }

    public OrientationType getNonReversedOrientation() {
        switch (this) {
            case PORTRAITREVERSE:
                return PORTRAIT;
            case LANDSCAPEREVERSE:
                return LANDSCAPE;
            case FACEDOWN:
                return FACEUP;
            default:
                return this;
        }
    }
}
