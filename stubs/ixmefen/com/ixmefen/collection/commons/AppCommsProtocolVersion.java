// Stands in for the analytics SDK's com.ixmefen.collection.commons.AppCommsProtocolVersion, absent from the tree:
// the protocol version of a Session, which gives the index its in-page events start at.
package com.ixmefen.collection.commons;

public enum AppCommsProtocolVersion {
    V1;

    public static AppCommsProtocolVersion getLatest() {
        return V1;
    }

    /** Events are numbered from 1, or from 0 when tracking starts in the page. */
    public int getStartingInPageEventIndex(boolean isTrackingStartsInPage) {
        return isTrackingStartsInPage ? 0 : 1;
    }
}
