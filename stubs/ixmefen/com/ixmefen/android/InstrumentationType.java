// Stands in for the analytics SDK's InstrumentationType (com.ixmefen.android), absent from the tree: how much of a view the
// automatic instrumentation may capture (AbstractIntegrationService.getInstrumentationPermitted).
package com.ixmefen.android;

public enum InstrumentationType {
    ALL,
    NONE
}
