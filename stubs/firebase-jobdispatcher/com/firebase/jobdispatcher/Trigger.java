// Stand-in for com.firebase.jobdispatcher.Trigger (firebase-jobdispatcher, not served here): only NOW,
// the one trigger the code uses.
package com.firebase.jobdispatcher;

public final class Trigger {
    public static final Trigger NOW = new Trigger();

    private Trigger() {
    }
}
