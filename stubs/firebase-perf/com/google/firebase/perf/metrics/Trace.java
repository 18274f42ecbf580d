// Stand-in for com.google.firebase.perf.metrics.Trace (firebase-perf, not served here): keeps the start
// and stop times and attributes in memory; nothing is sent.
package com.google.firebase.perf.metrics;

import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

public class Trace {
    private final String name;
    private final Map<String, String> attributes = new HashMap<>();
    private long startMs = -1;
    private long stopMs = -1;

    public Trace(String name) {
        this.name = name;
    }

    public void start() {
        if (startMs < 0) {
            startMs = SystemClock.elapsedRealtime();
        }
    }

    public void stop() {
        if (startMs >= 0 && stopMs < 0) {
            stopMs = SystemClock.elapsedRealtime();
        }
    }

    public void putAttribute(String attribute, String value) {
        attributes.put(attribute, value);
    }

    public String getAttribute(String attribute) {
        return attributes.get(attribute);
    }

    public String getName() {
        return name;
    }
}
