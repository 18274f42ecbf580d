// Stands in for the analytics SDK's EventQueue (com.ixmefen.android), absent from the tree: the queue of captured
// events. Plain stand-in (analytics, no network): events are kept in memory up to the maximum queue size and never
// sent; a web page's session request is answered at once with the (null) session; callbacks are only recorded.
package com.ixmefen.android;

import android.app.Activity;

import com.ixmefen.android.events.NonUserInputEvent;
import com.ixmefen.android.events.SessionInformationRequest;
import com.ixmefen.android.personalization.AbstractPersonalizationCallback;
import com.ixmefen.android.personalization.ContentPlacement;

import java.util.ArrayDeque;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

class EventQueue {
    private final ArrayDeque<Object> events = new ArrayDeque<>();
    private final Session session = Session.createNullSession();
    private final Map<AbstractPersonalizationCallback, ContentPlacement[]> personalizationCallbacks =
            new ConcurrentHashMap<>();
    private volatile AbstractPersonalizationCallback defaultContentLoadingCallback;
    private volatile boolean running = true;

    EventQueue(Services services, AndroidCSA csa, Comms comms, Storage storage, boolean isLocationCollectionEnabled) {
    }

    void addEventToQueue(Object event) {
        if (!running) {
            return;
        }
        if (event instanceof SessionInformationRequest) {
            SessionInformationRequest request = (SessionInformationRequest) event;
            try {
                request.getWebAppInterface().receiveSessionInformationFromEventQueue(null, request.getWindowId(),
                        request.isInitialRequest());
            } catch (Exception e) {
                AndroidCSA.getLogger().logException(e);
            }
            return;
        }
        synchronized (events) {
            if (events.size() >= AndroidCSA.getMaxEventQueueSize0()) {
                AndroidCSA.getLogger().logQueueAtCapacityEventDropped();
                return;
            }
            events.add(event);
        }
        AndroidCSA.getLogger().logEventQueued();
    }

    void queueLocationEvent(double latitude, double longitude, String demographicsTags) {
        StringBuilder sb = new StringBuilder();
        EventEncodingUtils.appendAttribute(sb, "aE", "G");
        EventEncodingUtils.appendAttribute(sb, "aD", System.currentTimeMillis());
        EventEncodingUtils.appendAttribute(sb, "lat", latitude);
        EventEncodingUtils.appendAttribute(sb, "lon", longitude);
        EventEncodingUtils.appendAttribute(sb, "dt", demographicsTags);
        addEventToQueue(new NonUserInputEvent(sb.toString(), DataCaptureType.MANUAL, -1));
    }

    int getEventQueueSize() {
        synchronized (events) {
            return events.size();
        }
    }

    void purgeEventQueue() {
        synchronized (events) {
            events.clear();
        }
    }

    Session getSession() {
        return session;
    }

    boolean isRunning() {
        return running;
    }

    /** Nothing is ever being sent. */
    boolean isIdle() {
        return true;
    }

    void activityStarted(Activity activity) {
    }

    void activityStopped(Activity activity) {
    }

    void registerPersonalizationCallback(AbstractPersonalizationCallback callback, ContentPlacement... placements) {
        personalizationCallbacks.put(callback, placements != null ? placements : new ContentPlacement[0]);
    }

    void unregisterPersonalizationCallback(AbstractPersonalizationCallback callback) {
        personalizationCallbacks.remove(callback);
    }

    void registerDefaultContentLoadingCallback(AbstractPersonalizationCallback callback) {
        defaultContentLoadingCallback = callback;
    }

    void unregisterDefaultContentLoadingCallback() {
        defaultContentLoadingCallback = null;
    }

    void shutdown(boolean isForced) {
        running = false;
        purgeEventQueue();
        personalizationCallbacks.clear();
        defaultContentLoadingCallback = null;
    }
}
