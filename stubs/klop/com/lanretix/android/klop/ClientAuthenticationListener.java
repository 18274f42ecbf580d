// Stands in for the location SDK's ClientAuthenticationListener (com.lanretix.android.klop), absent from the tree:
// the callback of Core.authenticateApp (KLoPLibProcessingEvent, WaitingAuthenticate).
package com.lanretix.android.klop;

interface ClientAuthenticationListener {
    void onAuthenticated(String tag, int result, ClientAuthentication auth);
}
