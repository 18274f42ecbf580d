// Stands in for the analytics SDK's ConnectivityListener (com.ixmefen.android), absent from the tree: the online/offline callback of
// Services.
package com.ixmefen.android;

interface ConnectivityListener {
    void connectivityStatus(boolean isOnline);
}
