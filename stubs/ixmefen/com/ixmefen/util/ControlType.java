// Stands in for the analytics SDK's com.ixmefen.util.ControlType, absent from the tree: the kind of control an
// event comes from; getType() is its code in the event string.
package com.ixmefen.util;

public enum ControlType {
    BUTTON("button"),
    TEXT("text"),
    CHECKBOX("checkbox"),
    RADIO("radio"),
    LIST("select");

    private final String type;

    ControlType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
