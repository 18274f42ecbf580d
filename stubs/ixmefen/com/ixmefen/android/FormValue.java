// Stands in for the analytics SDK's FormValue (com.ixmefen.android), absent from the tree: one field of a form
// submit event (name, id, value and control type), as AndroidCSA.sendFormValues and the app's CxaHelper use it.
package com.ixmefen.android;

import com.ixmefen.util.ControlType;

public class FormValue {
    private final CharSequence name;
    private final CharSequence id;
    private final CharSequence value;
    private final ControlType controlType;

    public FormValue(CharSequence name, CharSequence id, CharSequence value, ControlType controlType) {
        this.name = name;
        this.id = id;
        this.value = value;
        this.controlType = controlType;
    }

    public CharSequence getName() {
        return name;
    }

    public CharSequence getID() {
        return id;
    }

    public CharSequence getValue() {
        return value;
    }

    public ControlType getControlType() {
        return controlType;
    }
}
