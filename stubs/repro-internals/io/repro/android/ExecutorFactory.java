// Stands in for the in-app messaging SDK's internal ExecutorFactory (io.repro.android), absent from the tree:
// HttpRequests takes one named single-thread executor from it.
package io.repro.android;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ExecutorFactory {
    private ExecutorFactory() {
    }

    public static ExecutorService createExecutor(final String name) {
        return Executors.newSingleThreadExecutor(r -> {
            Thread t = new Thread(r, name);
            t.setDaemon(true);
            return t;
        });
    }
}
