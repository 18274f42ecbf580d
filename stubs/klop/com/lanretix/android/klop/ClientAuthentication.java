// Stands in for the location SDK's ClientAuthentication (com.lanretix.android.klop), absent from the tree: the
// outcome of a client app's authentication handed to ClientAuthenticationListener (token, and the object the
// caller passed in, a WaitingAuthenticate).
package com.lanretix.android.klop;

class ClientAuthentication {
    String mIpdbToken;
    Object mObject;

    ClientAuthentication(String ipdbToken, Object object) {
        mIpdbToken = ipdbToken;
        mObject = object;
    }
}
