// Stands in for the in-app messaging SDK's internal Stats (io.repro.android), absent from the tree: the image
// load/fetch counters that ImageFetcher records, kept in memory.
package io.repro.android;

import java.util.EnumMap;
import java.util.Map;

public final class Stats {
    public enum LoadResult { FailedBeforeDownload, Cached, DownloadSuccess, DownloadFailure }

    public enum FetchOutcome { OK, Failed, Timeout, Cancelled }

    private static final Map<LoadResult, Integer> loads = new EnumMap<>(LoadResult.class);
    private static final Map<FetchOutcome, Integer> fetches = new EnumMap<>(FetchOutcome.class);
    private static int diskCacheCount;
    private static int retries;
    private static long displayTimeTotal;
    private static long downloadTimeTotal;

    private Stats() {
    }

    public static synchronized void setDiskCacheCount(int count) {
        diskCacheCount = count;
    }

    public static synchronized void recordDisplayTime(long millis) {
        displayTimeTotal += millis;
    }

    public static synchronized void recordDownloadTime(long millis) {
        downloadTimeTotal += millis;
    }

    public static synchronized void recordLoad(LoadResult result) {
        if (result != null) {
            loads.put(result, loads.containsKey(result) ? loads.get(result) + 1 : 1);
        }
    }

    public static synchronized void recordFetch(FetchOutcome outcome) {
        fetches.put(outcome, fetches.containsKey(outcome) ? fetches.get(outcome) + 1 : 1);
    }

    public static synchronized void recordRetry() {
        retries++;
    }
}
