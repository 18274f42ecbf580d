// Stands in for the analytics SDK's com.ixmefen.commons.privacy.ConsentType, absent from the tree: the visitor's
// recorded consent, written into the P3P cookie (Utils.createCookie, WebAppInterface).
package com.ixmefen.commons.privacy;

public class ConsentType {
    private final String p3pCookieValue;

    public ConsentType(String p3pCookieValue) {
        this.p3pCookieValue = p3pCookieValue;
    }

    public String getP3pCookieValue() {
        return p3pCookieValue;
    }
}
