// Stands in for the analytics SDK's NullLogger (com.ixmefen.android), absent from the tree: the logger AndroidCSA uses when none is
// set; it logs nothing.
package com.ixmefen.android;

class NullLogger extends Logger {
    @Override
    public boolean isLoggingEnabled() {
        return false;
    }
}
