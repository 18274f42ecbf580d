// Stands in for the analytics SDK's PostalAddress (com.ixmefen.android), absent from the tree: the shipping and billing address of a
// purchase event.
package com.ixmefen.android;

public class PostalAddress {
    private final String text;

    public PostalAddress(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }
}
