// Stand-in for com.sybedor.synapse.kddi.android.library.SynapseListCallback (Synapse SDK, not served here).
package com.sybedor.synapse.kddi.android.library;

import java.util.List;

public interface SynapseListCallback {
    void onLoadingListFinished(List<SynapseAppItem> list);
}
