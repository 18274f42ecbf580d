// Stands in for the analytics SDK's Comms (com.ixmefen.android), absent from the tree: the link to the collection server. This
// stand-in sends nothing (analytics, no network); it only keeps the operational mode.
package com.ixmefen.android;

class Comms {
    private final OperationalMode operationalMode;

    Comms(OperationalMode operationalMode) {
        this.operationalMode = operationalMode;
    }

    OperationalMode getOperationalMode() {
        return operationalMode;
    }
}
