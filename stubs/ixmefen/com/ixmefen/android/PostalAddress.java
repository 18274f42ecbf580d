// Stands in for the analytics SDK's PostalAddress (com.ixmefen.android), absent from the tree: the shipping and billing address of a
// purchase event.
package com.ixmefen.android;

public class PostalAddress {
    private final String text;

    public PostalAddress(String text) {
        this.text = text;
    }

    /** The address with its role ("shipping", "billing") for a purchase event. */
    String toValue(String role) {
        return role + ":" + text;
    }
}
