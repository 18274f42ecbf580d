/*
 * Immutable pairing of a selected value and its index; sendListItemSelect wraps single selections
 * in it before building an ItemSelectEvent.
 */
package com.ixmefen.android;

public class SelectedItem {
    
    private final CharSequence selectedValue;
    private final int selectedIndex;
    
    public SelectedItem(CharSequence selectedValue, int selectedIndex) {
        this.selectedValue = selectedValue;
        this.selectedIndex = selectedIndex;
    }
    
    public CharSequence getSelectedValue() {
        return selectedValue;
    }
    
    public int getSelectedIndex() {
        return selectedIndex;
    }
    
}
