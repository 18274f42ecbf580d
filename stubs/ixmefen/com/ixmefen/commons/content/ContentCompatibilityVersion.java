// Stands in for the analytics SDK's com.ixmefen.commons.content.ContentCompatibilityVersion, absent from the tree:
// the content version named in the orientation event (PrivateApi.sendOrientation).
package com.ixmefen.commons.content;

public enum ContentCompatibilityVersion {
    V1("1");

    private final String name;

    ContentCompatibilityVersion(String name) {
        this.name = name;
    }

    public static ContentCompatibilityVersion getLatest() {
        return V1;
    }

    public String getName() {
        return name;
    }
}
