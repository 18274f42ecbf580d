/*
 * Gates a repeating fetch: callers ask needToFetch, call startFetch before the request, and call
 * stopFetch with the outcome after it. Each failure moves one step along DELAY_TIME, a wait in
 * minutes measured against the microsecond clock, capped at 89 minutes. A success stops further
 * fetches until reset or an overwrite.
 */
package com.dordavel.sdk_ibeacon_android.lib;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

class FetchBlocker {
    private final long MINUTE_TO_MICROSECOND = 1000 * 60 * 1000L;
    private final int[] DELAY_TIME = {0, 1, 1, 2, 3, 5, 8, 13, 21, 34, 55, 89};

    private AtomicBoolean isFetching = new AtomicBoolean(false);
    private AtomicInteger delayCounter = new AtomicInteger(0);
    private Long lastFetchTry = 0L;

    private boolean isFetched = false;

    boolean needToFetch() {
        return needToFetch(false);
    }

    boolean needToFetch(boolean overwrite) {
        Long now = Utils.getMicroSecond();
        // After two failures the counter is 2, so more than one minute must pass since the last
        // failed try.
        return (!isFetched || overwrite) && !isFetching.get() && ((now - lastFetchTry) > DELAY_TIME[delayCounter.get()] * MINUTE_TO_MICROSECOND);
    }

    void startFetch() {
        isFetching.set(true);
    }

    void stopFetch(boolean success) {
        isFetching.set(false);

        if (success) {
            isFetched = true;
            delayCounter.set(0);
        } else {
            lastFetchTry = Utils.getMicroSecond();
            delayCounter.set(Math.min(DELAY_TIME.length - 1, delayCounter.get() + 1));
        }
    }

    public boolean isFetched() {
        return isFetched;
    }

    public Long getLastFetchTry() {
        return lastFetchTry;
    }

    public void reset() {
        isFetching.set(false);
        delayCounter.set(0);
        lastFetchTry = 0L;
        isFetched = false;
    }
}
