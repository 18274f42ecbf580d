// Stands in for the in-app messaging SDK's internal ErrorReporter (io.repro.android), absent from the tree: the
// report call of HttpRequests and ImageFetcher; reports go to the log (no network).
package io.repro.android;

public final class ErrorReporter {
    private ErrorReporter() {
    }

    public static void report(String message) {
        Log2.warn("ErrorReporter: " + message);
    }
}
