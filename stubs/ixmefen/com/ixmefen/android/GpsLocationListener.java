// Stands in for the analytics SDK's GpsLocationListener (com.ixmefen.android), absent from the tree: the one-time location callback
// of Services.
package com.ixmefen.android;

interface GpsLocationListener {
    void location(double latitude, double longitude);
}
