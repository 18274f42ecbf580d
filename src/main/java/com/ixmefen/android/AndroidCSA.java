/*
 * Gives an Android app one process-wide analytics collector. The static start methods build a
 * single AndroidCSA under a lock, and the public send methods encode each call as an attribute
 * string and add it to that instance's EventQueue. Tuning values such as session timeouts, queue
 * and batch limits, the send-now window and the WebView domain list are held in static atomics
 * that callers may change before or after start. Most entry points log the call, quietly do
 * nothing or return -1, null or 0 when no instance exists, and catch any Throwable so failures go
 * to the Logger instead of the app. stop shuts the instance down and empties the slot so a later
 * start can build a fresh one.
 */
package com.ixmefen.android;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RatingBar;
import android.widget.SeekBar;
import android.widget.Spinner;

import com.ixmefen.android.automatic.AutoUtils;
import com.ixmefen.android.events.ConsentSensitiveEvent;
import com.ixmefen.android.events.ItemSelectEvent;
import com.ixmefen.android.events.NonUserInputEvent;
import com.ixmefen.android.personalization.AbstractPersonalizationCallback;
import com.ixmefen.android.personalization.ContentPlacement;
import com.ixmefen.util.ControlType;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;

/**
 * At most one instance exists at a time, held in theInstanceRef. Instance fields are fixed when it
 * is built, while every static field is shared configuration that survives stop and start cycles.
 */
public class AndroidCSA {
    /**
     * 30 × 1000 = 30,000 ms, the starting value of the background allowance and the value
     * resetDefaults puts back.
     */
    private static final long DEFAULT_BACKGROUND_ELAPSED_TIME_BEFORE_SHUTDOWN_MILLIS = 30 * 1000l; // 30 secs
    /**
     * One PrivateApi object is shared by the manual send methods below and, through AutoUtils, by
     * automatic capture. The static block creates it first.
     */
    private static final PrivateApi PRIVATE_API;
    /**
     * 30 × 60 × 1000 = 1,800,000 ms, the starting and reset value of
     * idleSessionExpiryDurationMillisRef.
     */
    private static final long DEFAULT_IDLE_SESSION_TIMEOUT_MILLIS = 30 * 60 * 1000l; // 30 mins: break session after being idle for more than 30 mins

    /**
     * 3 × 60 × 60 × 1000 = 10,800,000 ms, the starting and reset value of
     * maxSessionDurationMillisRef.
     */
    private static final long DEFAULT_MAX_SESSION_DURATION_MILLIS = 3 * 60 * 60 * 1000l; // 3 hours

    /**
     * Starting and reset queue limit. setMaxEventQueueSize refuses anything under
     * MIN_EVENT_QUEUE_SIZE, so the stored limit stays at 50 or more.
     */
    private static final int DEFAULT_MAX_EVENT_QUEUE_SIZE = 500; // events
    private static final int MIN_EVENT_QUEUE_SIZE = 50; // events

    /**
     * 1024 × 100 = 102,400 bytes. The floor below is 1024 × 50 = 51,200, the figure quoted in the
     * exception from setMaxEventBatchSizeInBytes.
     */
    private static final int DEFAULT_MAX_EVENT_BATCH_SIZE_IN_BYTES = 1024 * 100; // 100k
    private static final int MIN_EVENT_BATCH_SIZE_IN_BYTES = 1024 * 50; // 50k

    /**
     * 60,000 ms. waitForIdle also passes this constant as its timeout, whatever value
     * setBatchedFrequencyDurationMillis has stored since.
     */
    private static final long DEFAULT_BATCHED_TRANSMIT_DURATION_MILLIS = 60 * 1000l; // 1 min

    /**
     * When set, createServices returns this object instead of building AndroidServices. It is read
     * only while a new instance is being started, and resetDefaults does not clear it.
     */
    private static final AtomicReference<Services> overrideServicesRef;
    /**
     * Never holds null, because both the static block and setLogger substitute a NullLogger.
     * Callers can use getLogger() without a null check.
     */
    private static final AtomicReference<Logger> loggerRef;
    /**
     * Serializes start, so two threads cannot both see an empty slot and build two instances.
     * Readers go straight to theInstanceRef without taking this lock.
     */
    private static final Object theInstanceLock;
    /**
     * Empty before start and after stop. A null here is what makes the send methods skip queueing
     * and log a not-initialized notice.
     */
    private static final AtomicReference<AndroidCSA> theInstanceRef;
    private static final AtomicLong idleSessionExpiryDurationMillisRef;
    private static final AtomicLong maxSessionDurationMillisRef;
    private static final AtomicInteger maxEventQueueSizeRef;
    private static final AtomicInteger maxEventBatchSizeInBytes;
    private static final AtomicLong batchedDataTransmissionFrequencyRef;
    /**
     * A value of -1 means no send-now window is open. Any other value is the wall-clock time in
     * millis of the latest sendEventsNow call.
     */
    private static final AtomicLong dataTransmissionWindowStartTimestampMillisRef;

    /**
     * The allowance is only stored here. No code in this class reads it apart from its public
     * getter.
     */
    private static final AtomicLong permittedBackgroundElapsedTimeBeforeShutdownMillisRef;
    /**
     * Starts as an empty array, which getSharedDeviceIdWithWebViewDomains reports as null. The
     * array overload of shareDeviceIdWithWebViewDomains replaces it even when no instance is
     * running.
     */
    private static final AtomicReference<String[]> domainListRef;
    /**
     * Written by setAppAndWebViewsShareSession and read by
     * isUseJavaScriptRequestForwardingForWebViews. resetDefaults leaves it as it is.
     */
    private static final AtomicBoolean appAndWebViewsShareSession;

    /**
     * Lives for the whole process. Each new instance calls init on it with its own Storage, and
     * resetDefaults clears it.
     */
    private static final ConsentApi consentApi;

    static {
        PRIVATE_API = new PrivateApi();
        // The same PrivateApi object is handed to AutoUtils before anything else is set up, so
        // automatic capture never sees a different one.
        AutoUtils.setPrivateApi(PRIVATE_API);
        overrideServicesRef = new AtomicReference<Services>();
        // Starts with a NullLogger so getLogger can be used before any setLogger call.
        loggerRef = new AtomicReference<Logger>(new NullLogger());
        theInstanceLock = new Object();
        theInstanceRef = new AtomicReference<AndroidCSA>();
        idleSessionExpiryDurationMillisRef = new AtomicLong(DEFAULT_IDLE_SESSION_TIMEOUT_MILLIS);
        maxEventQueueSizeRef = new AtomicInteger(DEFAULT_MAX_EVENT_QUEUE_SIZE);
        maxEventBatchSizeInBytes = new AtomicInteger(DEFAULT_MAX_EVENT_BATCH_SIZE_IN_BYTES);
        maxSessionDurationMillisRef = new AtomicLong(DEFAULT_MAX_SESSION_DURATION_MILLIS);
        batchedDataTransmissionFrequencyRef = new AtomicLong(DEFAULT_BATCHED_TRANSMIT_DURATION_MILLIS);
        // No send-now window is open when the class loads.
        dataTransmissionWindowStartTimestampMillisRef = new AtomicLong(-1);

        permittedBackgroundElapsedTimeBeforeShutdownMillisRef = new AtomicLong(DEFAULT_BACKGROUND_ELAPSED_TIME_BEFORE_SHUTDOWN_MILLIS);
        // Holds an empty array rather than null at load; the getter turns both into null for its
        // callers.
        domainListRef = new AtomicReference<String[]>(new String[]{});
        appAndWebViewsShareSession = new AtomicBoolean(false);

        consentApi = new ConsentApi();
    }


    /**
     * Fixed at start. isWithinDataTransmissionPermissionWindow permits sending at any time when
     * this mode is live.
     */
    private final Communications communicationsMode;
    /**
     * Comms is built from the operational mode passed to start and is handed on to both
     * Storage-independent code and the EventQueue.
     */
    private final Comms comms;
    private final Services services;
    private final Storage storage;
    /**
     * A String copy of the start argument made by String.valueOf; a null name becomes the text
     * "null".
     */
    private final String csaName;
    /**
     * A String copy of the start argument after validateCollectionUrl has trimmed it and removed
     * trailing separators.
     */
    private final String collectionUrl;
    private final EventQueue eventQueue;
    /**
     * A four-digit random id drawn once per instance by calcLoadBalancerId, so every restart gets
     * a new one.
     */
    private final String loadBalancerId;
    /**
     * The last section name given to setLastSectionName. reinit sends it again as a navigate
     * event, and stop0 clears it.
     */
    private final AtomicReference<CharSequence> lastSectionNameRef = new AtomicReference<CharSequence>();

    /**
     * Only instances started afterwards are affected, because createServices reads the override
     * during start.
     */
    static void setOverrideServices(Services services) {
        overrideServicesRef.set(services);
    }

    /**
     * Returns the override when one is set, ignoring activity, context and both flags. Otherwise
     * it builds AndroidServices from these arguments; the start overloads pass null for whichever
     * of activity or context they lack.
     */
    static Services createServices(Activity activity, Context context,
                                   boolean isLocationCollectionEnabled, String demographicsTags) {
        Services overrideServices = overrideServicesRef.get();
        if (overrideServices != null)
            return overrideServices;

        return new AndroidServices(activity, context,
                isLocationCollectionEnabled, demographicsTags);
    }

    static PrivateApi getPrivateApi() {
        return PRIVATE_API;
    }

    CharSequence getLastSectionName() {
        return lastSectionNameRef.get();
    }

    /**
     * Package-private; whatever is stored here is what reinit replays as a navigate event.
     */
    void setLastSectionName(CharSequence lastSectionName) {
        lastSectionNameRef.set(lastSectionName);
    }

    /**
     * Restores the static tuning values to the defaults above, installs a NullLogger and a fresh
     * DefaultIntegrationService, closes any send-now window and clears consent state. It does not
     * touch the running instance, the WebView domain list, the share-session flag or any services
     * override.
     */
    static void resetDefaults() {
        // The logger is reset first, so the setter calls that follow log their API calls to the
        // new NullLogger rather than to the previous logger.
        setLogger(null);
        setIdleSessionExpiryDurationMillis(DEFAULT_IDLE_SESSION_TIMEOUT_MILLIS);
        setMaxSessionDurationMillis(DEFAULT_MAX_SESSION_DURATION_MILLIS);
        setMaxEventQueueSize(DEFAULT_MAX_EVENT_QUEUE_SIZE);
        setMaxEventBatchSizeInBytes(DEFAULT_MAX_EVENT_BATCH_SIZE_IN_BYTES);
        setBatchedFrequencyDurationMillis(DEFAULT_BATCHED_TRANSMIT_DURATION_MILLIS);
        Utils.setIntegrationService(new DefaultIntegrationService());
        setPermittedBackgroundElapsedTimeBeforeShutdownMillis(DEFAULT_BACKGROUND_ELAPSED_TIME_BEFORE_SHUTDOWN_MILLIS);
        // Same effect as clearDataTransmissionPermissionWindow.
        dataTransmissionWindowStartTimestampMillisRef.set(-1);
        getConsentApi().clear();
    }

    Services getServices() {
        return services;
    }

    /**
     * Only start calls this, while holding theInstanceLock. Each field is assigned in an order
     * that lets later steps use earlier ones: storage before consent init, and everything before
     * the EventQueue.
     */
    private AndroidCSA(Communications communicationsMode,
                       OperationalMode operationalMode, Services services,
                       CharSequence csaName, CharSequence collectionUrl,
                       boolean isLocationCollectionEnabled,
                       boolean isUniqueVisitorTrackingEnabled) {
        this.communicationsMode = communicationsMode;
        comms = new Comms(operationalMode);
        this.services = services;
        // Storage depends on the services chosen by createServices and on the unique-visitor flag.
        storage = new Storage(services, isUniqueVisitorTrackingEnabled);
        this.csaName = String.valueOf(csaName);
        // A null collectionUrl fails inside validateCollectionUrl when toString is called. start
        // catches and logs that Throwable, and no instance is stored.
        this.collectionUrl = String
                .valueOf(validateCollectionUrl(collectionUrl));
        // Drawn anew for every instance, so a stop followed by start gives a different id.
        loadBalancerId = calcLoadBalancerId();
        // Runs after storage is assigned, because getStorage() simply returns that field.
        getConsentApi().init(getStorage());
        // Built last, once every other field is set. It receives this instance together with the
        // same services, comms and storage objects.
        eventQueue = new EventQueue(services, this, comms, storage,
                isLocationCollectionEnabled);
    }

    CharSequence validateCollectionUrl(CharSequence _collectionUrl) {
        String collectionUrl = _collectionUrl.toString().trim();
        int len = collectionUrl.length();
        // Trim all trailing URL separators
        if (collectionUrl.endsWith("/")) {
            // The counter bounds the loop by the length before stripping. An all-slash string such
            // as "///" is emptied after three passes, at which point endsWith also stops the loop.
            int cnt = 0;
            while (collectionUrl.endsWith("/") && cnt < len) {
                collectionUrl = collectionUrl.substring(0,
                        collectionUrl.length() - 1);
                ++cnt;
            }
        }
        // Recomputed because the slash pass may have shortened the string.
        len = collectionUrl.length();
        // Trim all trailing file separators
        if (collectionUrl.endsWith("\\")) {
            int cnt = 0;
            // Same bounded loop as for slashes. A trailing '/' left after backslashes are removed
            // is kept, as in "a/\\" → "a/".
            while (collectionUrl.endsWith("\\") && cnt < len) {
                collectionUrl = collectionUrl.substring(0,
                        collectionUrl.length() - 1);
                ++cnt;
            }
        }
        return collectionUrl.trim();
    }

    /**
     * Opens a 30-second window in which a non-live instance may transmit. Calling it again
     * restarts the window from the new time. It only stores a timestamp, so it also works before
     * start; stop and resetDefaults close the window.
     */
    public static void sendEventsNow() {
        getLogger().logApiCall("sendEventsNow");
        dataTransmissionWindowStartTimestampMillisRef
                .set(System.currentTimeMillis());
    }

    /**
     * Stored as given, with no range check; zero or negative values are accepted.
     */
    public static void setPermittedBackgroundElapsedTimeBeforeShutdownMillis(
            long backgroundWindowMillis) {
        permittedBackgroundElapsedTimeBeforeShutdownMillisRef
                .set(backgroundWindowMillis);
    }

    public static long getPermittedBackgroundElapsedTimeBeforeShutdownMillis() {
        return permittedBackgroundElapsedTimeBeforeShutdownMillisRef.get();
    }

    /**
     * Called at the end of every stop. After this, a non-live instance reports no permission until
     * sendEventsNow runs again.
     */
    static void clearDataTransmissionPermissionWindow() {
        dataTransmissionWindowStartTimestampMillisRef.set(-1);
    }

    /**
     * Live mode is always allowed. Otherwise, sending is allowed only when sendEventsNow has
     * opened a window and the current time lies within it.
     */
    boolean isWithinDataTransmissionPermissionWindow() {
        // getMode logs a getMode API call, so every permission check writes a log entry.
        if (getMode().isLive()) return true;

        // The sentinel -1 means sendEventsNow has not been called since the last stop or reset.
        if (dataTransmissionWindowStartTimestampMillisRef.get() == -1)
            return false;
        // The window includes both ends. With a start of 10,000, any time from 10,000 through
        // 40,000 passes, 40,001 fails, and a time before 10,000 (clock moved back) also fails.
        long now = System.currentTimeMillis();
        // The window stays open for 30 seconds after sendEventsNow()
        return !(now < dataTransmissionWindowStartTimestampMillisRef.get()
                || now > dataTransmissionWindowStartTimestampMillisRef.get() + 30000L);
    }

    /**
     * Returns whatever the setter last stored, or 60,000 ms by default.
     */
    public static long getBatchedDataTransmissionDurationMillis() {
        getLogger().logApiCall("getBatchedDataTransmissionDurationMillis");
        return batchedDataTransmissionFrequencyRef.get();
    }

    /**
     * Stored as given, with no range check.
     */
    public static void setBatchedFrequencyDurationMillis(long millis) {
        getLogger().logApiCall(
                getApiCallMsg("setBatchedFrequencyDurationMillis",
                        "milliseconds", String.valueOf(millis)));
        batchedDataTransmissionFrequencyRef.set(millis);
    }

    /**
     * Logs the call and then reads the same value that getMaxEventQueueSize0 returns to package
     * code without logging.
     */
    public static int getMaxEventQueueSize() {
        getLogger().logApiCall("getMaxEventQueueSize");

        return getMaxEventQueueSize0();
    }

    /**
     * Logs on every call, including the calls made from inside
     * isWithinDataTransmissionPermissionWindow.
     */
    Communications getMode() {
        getLogger().logApiCall("getMode");
        return communicationsMode;
    }

    /**
     * Reads the limit without logging, for callers inside the package.
     */
    static int getMaxEventQueueSize0() {
        return maxEventQueueSizeRef.get();
    }

    /**
     * Reads the batch byte limit without logging; the value is always at least 51,200 because the
     * setter enforces it.
     */
    static int getMaxEventBatchSizeInBytes() {
        return maxEventBatchSizeInBytes.get();
    }

    /**
     * Shuts down services first and then the event queue, passing isForced through, and finally
     * drops the stored section name. stop calls this before it empties the instance slot.
     */
    void stop0(boolean isForced) {
        services.shutdown();
        eventQueue.shutdown(isForced);
        // Cleared so that no section name from this run is replayed after shutdown.
        lastSectionNameRef.set(null);
    }

    EventQueue getEventQueue() {
        return eventQueue;
    }

    /**
     * sendNavigate is static and goes through PrivateApi rather than straight to this instance's
     * queue. If no section name is stored, it is sent with null.
     */
    void reinit() {
        sendNavigate(lastSectionNameRef.get());
    }

    /**
     * floor(random × 9999 + 1) gives a whole number from 1 to 9999, because Math.random() is below
     * 1. It is then left-padded with zeros to four digits.
     */
    static String calcLoadBalancerId() {
        String idstr = String
                .valueOf(((int) Math.floor((Math.random() * 9999.0) + 1.0)));
        // Pads with zeros to four characters; for example, a draw of 0.004 gives floor(39.996 + 1)
        // = 40, which becomes "0040".
        while (idstr.length() < 4) {
            idstr = "0" + idstr;
        }
        return idstr;
    }

    String getCollectionUrl() {
        return collectionUrl;
    }

    String getLoadBalancerId() {
        return loadBalancerId;
    }

    String getCsaName() {
        return csaName;
    }

    /**
     * Returns the same value as getIdleSessionExpiryDurationMillis; the two differ only in the
     * name they log.
     */
    public static long getIdleSessionExpiryDuration() {
        getLogger().logApiCall("getIdleSessionExpiryDuration");
        return idleSessionExpiryDurationMillisRef.get();
    }

    public static long getIdleSessionExpiryDurationMillis() {
        getLogger().logApiCall("getIdleSessionExpiryDurationMillis");
        return idleSessionExpiryDurationMillisRef.get();
    }

    /**
     * Returns the same value as getMaxSessionDurationMillis; only the logged name differs.
     */
    public static long getMaxSessionDuration() {
        getLogger().logApiCall("getMaxSessionDuration");
        return maxSessionDurationMillisRef.get();
    }

    public static long getMaxSessionDurationMillis() {
        getLogger().logApiCall("getMaxSessionDurationMillis");
        return maxSessionDurationMillisRef.get();
    }

    /**
     * Writes the same field as setMaxSessionDurationMillis, with no range check; only the logged
     * name differs.
     */
    public static void setMaxSessionDuration(long maxSessionDurationMs) {
        getLogger().logApiCall(
                getApiCallMsg("setMaxSessionDuration", "durationMillis",
                        maxSessionDurationMs));
        maxSessionDurationMillisRef.set(maxSessionDurationMs);
    }

    public static void setMaxSessionDurationMillis(long maxSessionDurationMs) {
        getLogger().logApiCall(
                getApiCallMsg("setMaxSessionDurationMillis", "durationMillis",
                        maxSessionDurationMs));
        maxSessionDurationMillisRef.set(maxSessionDurationMs);
    }

    /**
     * Writes the same field as setIdleSessionExpiryDurationMillis, with no range check.
     */
    @Deprecated
    public static void setIdleSessionExpiryDuration(long sessionExpireDuration) {
        getLogger().logApiCall(
                getApiCallMsg("setIdleSessionExpiryDuration", "durationMillis",
                        sessionExpireDuration));
        idleSessionExpiryDurationMillisRef.set(sessionExpireDuration);
    }

    public static void setIdleSessionExpiryDurationMillis(
            long sessionExpireDuration) {
        getLogger()
                .logApiCall(
                        getApiCallMsg("setIdleSessionExpiryDurationMillis",
                                "durationMillis", sessionExpireDuration));
        idleSessionExpiryDurationMillisRef.set(sessionExpireDuration);
    }

    /**
     * The call is logged before the value is checked, so rejected values still appear in the log.
     * The IllegalArgumentException is not caught here and reaches the caller.
     */
    public static void setMaxEventQueueSize(int maxQueueSize) {
        getLogger().logApiCall(
                getApiCallMsg("setMaxEventQueueSize", "maxQueueSize",
                        maxQueueSize));
        // For example, 49 is rejected and 50 is stored.
        if (maxQueueSize < MIN_EVENT_QUEUE_SIZE) {
            throw new IllegalArgumentException(
                    "Cannot set max event queue size less than 50");
        }
        maxEventQueueSizeRef.set(maxQueueSize);
    }

    public static void setMaxEventBatchSizeInBytes(int maxBatchSizeInBytes) {
        getLogger().logApiCall(
                getApiCallMsg("setMaxEventBatchSizeInBytes",
                        "maxBatchSizeInBytes", maxBatchSizeInBytes));
        // For example, 51,199 is rejected and 51,200 is stored.
        if (maxBatchSizeInBytes < MIN_EVENT_BATCH_SIZE_IN_BYTES) {
            throw new IllegalArgumentException(
                    "Cannot set max event batch size less than 51200");
        }
        maxEventBatchSizeInBytes.set(maxBatchSizeInBytes);
    }

    /**
     * Stops the current instance, if there is one, and empties the slot. Any Throwable is logged
     * rather than thrown. The isForced argument appears in the log under the name isWaitRequired.
     */
    public static void stop(boolean isForced) {
        try {
            getLogger().logApiCall(
                    getApiCallMsg("stop", "isWaitRequired", isForced));
            AndroidCSA theInstance = getInstance();
            if (theInstance != null) {
                // The instance is shut down while still published, so other threads may still
                // reach it until the slot is cleared.
                theInstance.stop0(isForced);
                // compareAndSet empties the slot only if it still holds the instance that was just
                // stopped.
                theInstanceRef.compareAndSet(theInstance, null);
            } else {
                getLogger().logNotInitialized("stop");
            }
        } catch (Throwable t) {
            getLogger().logThrowable(t);
        }
        // Outside the try block, so the send-now window is closed even when nothing was started or
        // stop0 threw.
        clearDataTransmissionPermissionWindow();
    }

    /**
     * Returns false when no instance exists or the check throws; otherwise it reports the event
     * queue's own running state.
     */
    static boolean isRunning() {
        try {
            getLogger().logApiCall("isRunning");
            AndroidCSA theInstance = getInstance();
            return (theInstance != null) ? theInstance.eventQueue.isRunning()
                    : false;
        } catch (Throwable t) {
            getLogger().logThrowable(t);
        }
        return false;
    }

    /**
     * Unlike most entry points, this does nothing and logs no not-initialized notice when no
     * instance exists.
     */
    static void purgeEventQueue() {
        try {
            getLogger().logApiCall("purgeEventQueue");
            AndroidCSA theInstance = getInstance();
            if (theInstance != null) {
                theInstance.getEventQueue().purgeEventQueue();
            }
        } catch (Throwable t) {
            getLogger().logThrowable(t);
        }
    }

    /**
     * Returns -1 when no instance exists or the lookup throws; otherwise it returns the session
     * number held by the event queue's current session.
     */
    public static long getCurrentSessionNumber() {
        try {
            getLogger().logApiCall("getCurrentSessionNumber");
            AndroidCSA theInstance = getInstance();
            if (theInstance != null) {
                return theInstance.getEventQueue().getSession()
                        .getSessionNumber();
            } else {
                getLogger().logNotInitialized("getCurrentSessionNumber");
            }
        } catch (Throwable t) {
            getLogger().logThrowable(t);
        }
        return -1;
    }

    /**
     * Returns -1 in the same cases as getCurrentSessionNumber.
     */
    public static long getCurrentCSANumber() {
        try {
            getLogger().logApiCall("getCurrentCSANumber");
            AndroidCSA theInstance = getInstance();
            if (theInstance != null) {
                return theInstance.getEventQueue().getSession().getCsaNumber();
            } else {
                getLogger().logNotInitialized("getCurrentCSANumber");
            }
        } catch (Throwable t) {
            getLogger().logThrowable(t);
        }
        return -1;
    }

    /**
     * Returns null when not started; otherwise it returns the name stored at construction.
     */
    public static String getCurrentCSAName() {
        try {
            getLogger().logApiCall("getCurrentCSAName");
            AndroidCSA theInstance = getInstance();
            if (theInstance != null) {
                return theInstance.getCsaName();
            } else {
                getLogger().logNotInitialized("getCurrentCSAName");
            }
        } catch (Throwable t) {
            getLogger().logThrowable(t);
        }
        return null;
    }

    /**
     * The API call and any not-initialized notice are logged as getLoadBalancerId.
     */
    static String getCurrentLoadBalancerId() {
        try {
            getLogger().logApiCall("getLoadBalancerId");
            AndroidCSA theInstance = getInstance();
            if (theInstance != null) {
                return theInstance.getLoadBalancerId();
            } else {
                getLogger().logNotInitialized("getLoadBalancerId");
            }
        } catch (Throwable t) {
            getLogger().logThrowable(t);
        }
        return null;
    }

    /**
     * Returns null when no instance exists or the lookup throws.
     */
    public static String getCurrentSessionKey() {
        try {
            getLogger().logApiCall("getCurrentSessionKey");
            AndroidCSA theInstance = getInstance();
            if (theInstance != null) {
                return theInstance.getEventQueue().getSession().getSessionKey();
            } else {
                getLogger().logNotInitialized("getCurrentSessionKey");
            }
        } catch (Throwable t) {
            getLogger().logThrowable(t);
        }
        return null;
    }

    /**
     * Despite its name, this only forwards to start with real-time communications and live mode,
     * and it returns nothing.
     */
    public static void getInstance(CharSequence csaName,
                                   CharSequence collectionUrl, Activity activity,
                                   boolean isLocationCollectionEnabled,
                                   boolean isUniqueVisitorTrackingEnabled) {
        start(csaName, collectionUrl, activity, isLocationCollectionEnabled,
                isUniqueVisitorTrackingEnabled);
    }

    /**
     * Reads without the lock, so a caller sees the new instance as soon as start stores it.
     */
    static AndroidCSA getInstance() {
        return theInstanceRef.get();
    }

    public static boolean isStarted() {
        return getInstance() != null;
    }

    /**
     * Every public start overload ends here. If an instance already exists, it returns quietly,
     * having logged only the call. If anything throws, nothing is stored and the Throwable is
     * logged.
     */
    private static void start(Communications communicationsType,
                              OperationalMode operationalModel, CharSequence csaName,
                              CharSequence collectionUrl, Activity activity,
                              Context context, boolean isLocationCollectionEnabled,
                              boolean isUniqueVisitorTrackingEnabled, String demographicsTags) {
        try {
            getLogger().logApiCall(
                    getApiCallMsg("start", "communicationsType",
                            communicationsType, "operationalModel",
                            operationalModel, "csaName", csaName,
                            "collectionUrl", collectionUrl, "activity",
                            activity, "context", context,
                            "isLocationCollectionEnabled",
                            isLocationCollectionEnabled,
                            "isUniqueVisitorTrackingEnabled",
                            isUniqueVisitorTrackingEnabled));
            // The check and the store happen under one lock, so racing callers cannot both build
            // an instance.
            synchronized (theInstanceLock) {
                if (theInstanceRef.get() != null) {
                    return;
                }
                // Services are created inside the lock, so a caller that loses the race never
                // builds any.
                Services services = createServices(activity, context,
                        isLocationCollectionEnabled, demographicsTags);
                AndroidCSA theInstance = new AndroidCSA(
                        communicationsType,
                        operationalModel,
                        services,
                        csaName,
                        collectionUrl,
                        isLocationCollectionEnabled,
                        isUniqueVisitorTrackingEnabled);
                // Published only after the constructor has finished. A constructor that throws
                // leaves the slot empty.
                theInstanceRef.set(theInstance);
            }
        } catch (Throwable t) {
            getLogger().logThrowable(t);
        }
    }

    /**
     * Activity variant; the context passed on is null.
     */
    public static void start(Communications communicationsType, OperationalMode operationalModel,
                             CharSequence csaName, CharSequence collectionUrl, Activity activity,
                             boolean isLocationCollectionEnabled, boolean isUniqueVisitorTrackingEnabled, String demographicsTags) {
        start(communicationsType, operationalModel, csaName, collectionUrl, activity,
                null, isLocationCollectionEnabled, isUniqueVisitorTrackingEnabled, demographicsTags);
    }

    /**
     * Context variant; the activity passed on is null.
     */
    public static void start(Communications communicationsType, OperationalMode operationalModel,
                             CharSequence csaName, CharSequence collectionUrl, Context context,
                             boolean isLocationCollectionEnabled, boolean isUniqueVisitorTrackingEnabled, String demographicsTags) {
        start(communicationsType, operationalModel, csaName, collectionUrl, null, context,
                isLocationCollectionEnabled, isUniqueVisitorTrackingEnabled, demographicsTags);
    }

    public static void start(CharSequence csaName, CharSequence collectionUrl,
                             Activity activity, boolean isLocationCollectionEnabled,
                             boolean isUniqueVisitorTrackingEnabled) {
        // Defaults to real-time communications, live mode and no demographic tags.
        start(Communications.REAL_TIME, OperationalMode.LIVE, csaName,
                collectionUrl, activity, isLocationCollectionEnabled,
                isUniqueVisitorTrackingEnabled, null);
    }

    /**
     * Treats the data as possibly personal by default.
     */
    public static final void sendJsonData(JSONObject json) {
        sendJsonData(json, DataPrivacy.MAY_CONTAIN_PERSONAL_DATA);
    }

    /**
     * A null json fails at json.toString(); that failure is caught and logged, and nothing is
     * queued.
     */
    public static final void sendJsonData(JSONObject json,
                                          DataPrivacy dataPrivacy) {
        try {
            getLogger().logApiCall(getApiCallMsg("sendJsonData"));
            AndroidCSA theInstance = getInstance();
            if (theInstance != null) {
                // The event type is "x", and the JSON text travels as the value, with the other
                // control and form fields null.
                StringBuilder sb = EventEncodingUtils.prepareBasicEvent(
                        "x", null, null, json.toString(),
                        null, null);
                theInstance.getEventQueue().addEventToQueue(
                        new ConsentSensitiveEvent(sb.toString(), dataPrivacy));
            } else {
                getLogger().logNotInitialized("sendJsonData");
            }
        } catch (Throwable t) {
            getLogger().logThrowable(t);
        }
    }

    /**
     * The sendClickEvent, sendTextChangeEvent, sendListItemSelect and sendCheckboxSelect overloads
     * hand their arguments to the shared PRIVATE_API and mark them as manual capture.
     */
    public static void sendClickEvent(CharSequence controlName,
                                      CharSequence controlID, CharSequence value, CharSequence formName,
                                      CharSequence formID, ControlType type) {
        PRIVATE_API.sendClickEvent(controlName, controlID, value, formName,
                formID, type, DataCaptureType.MANUAL);
    }

    public static void sendClickEvent(View view) {
        PRIVATE_API.sendClickEvent(view, DataCaptureType.MANUAL);
    }

    public static void sendButtonClickEvent(CharSequence controlName,
                                            CharSequence controlID, CharSequence value, CharSequence formName,
                                            CharSequence formID) {
        PRIVATE_API.sendButtonClickEvent(controlName, controlID, value,
                formName, formID, DataCaptureType.MANUAL);
    }

    public static void sendTextChangeEvent(View view) {
        PRIVATE_API.sendTextChangeEvent(view, DataCaptureType.MANUAL);
    }

    public static void sendTextChangeEvent(CharSequence controlName,
                                           CharSequence controlID, CharSequence value, CharSequence formName,
                                           CharSequence formID, ControlType type) {
        PRIVATE_API.sendTextChangeEvent(controlName, controlID, value,
                formName, formID, type, DataCaptureType.MANUAL);
    }

    public static void sendListItemSelect(AdapterView<?> adapter, View view,
                                          int position, long id) {
        PRIVATE_API.sendListItemSelect(adapter, view, position, id,
                DataCaptureType.MANUAL);
    }

    public static void sendListItemSelect(SeekBar seekBar) {
        PRIVATE_API.sendListItemSelect(seekBar, DataCaptureType.MANUAL);
    }

    public static void sendListItemSelect(RatingBar ratingBar) {
        PRIVATE_API.sendListItemSelect(ratingBar, DataCaptureType.MANUAL);
    }

    /**
     * Unlike the other list overloads, this one builds the ItemSelectEvent here, stamped with the
     * time of the call.
     */
    public static void sendListItemSelect(CharSequence controlName,
                                          CharSequence controlID, CharSequence value, CharSequence formName,
                                          CharSequence formID, int selectedItemIdx, CharSequence selValue) {
        try {
            getLogger().logApiCall(
                    getApiCallMsg("sendListItemSelect", "controlName",
                            controlName, "controlID", controlID, "value",
                            value, "formName", formName, "formID", formID,
                            "selectedIndex", String.valueOf(selectedItemIdx),
                            "selectedValue", selValue));
            AndroidCSA theInstance = getInstance();
            if (theInstance != null) {
                theInstance.getEventQueue().addEventToQueue(
                        new ItemSelectEvent(System.currentTimeMillis(),
                                controlName, controlID, value, formName,
                                formID, selectedItemIdx, selValue,
                                DataCaptureType.MANUAL));
            } else {
                getLogger().logNotInitialized("sendListItemSelect");
            }
        } catch (Throwable t) {
            getLogger().logThrowable(t);
        }
    }

    public static void sendListItemSelect(Spinner spinner) {
        PRIVATE_API.sendListItemSelect(spinner, DataCaptureType.MANUAL);
    }

    public static void sendListItemSelect(CharSequence controlName,
                                          CharSequence controlID, CharSequence value, CharSequence formName,
                                          CharSequence formID, int selectedItemIdx) {
        PRIVATE_API.sendListItemSelect(controlName, controlID, value, formName,
                formID, selectedItemIdx, DataCaptureType.MANUAL);
    }

    public static void sendListItemSelect(CharSequence controlName,
                                          CharSequence controlID, CharSequence value, CharSequence formName,
                                          SelectedItem[] selectedItems) {
        PRIVATE_API.sendListItemSelect(controlName, controlID, value, formName,
                selectedItems, DataCaptureType.MANUAL);
    }

    public static void sendCheckboxSelect(CharSequence controlName,
                                          CharSequence controlID, CharSequence value, CharSequence formName,
                                          CharSequence formID, boolean isSelected) {
        PRIVATE_API.sendCheckboxSelect(controlName, controlID, value, formName,
                formID, isSelected, DataCaptureType.MANUAL);
    }

    /**
     * Calls a static method on PrivateApi rather than one on the shared PRIVATE_API object.
     */
    public static void sendRadioSelect(CharSequence controlName,
                                       CharSequence controlID, CharSequence value, CharSequence formName,
                                       CharSequence formID, boolean isSelected) {
        PrivateApi.sendRadioSelect(controlName, controlID, value, formName,
                formID, isSelected, DataCaptureType.MANUAL);
    }

    /**
     * Also used by reinit to replay the last section name.
     */
    public static void sendNavigate(CharSequence sectionName) {
        getPrivateApi().sendNavigate(sectionName, DataCaptureType.MANUAL);
    }

    /**
     * Writes the prefix shared by basket, product and purchase events: key FE set to T, aE set to
     * the given action, and aD set to the current time in millis.
     */
    private static StringBuilder prepareBasicBasketEvent(CharSequence aE) {
        StringBuilder sb = new StringBuilder();
        EventEncodingUtils.appendAttribute(sb, "FE", "T");
        EventEncodingUtils.appendAttribute(sb, "aE", aE);
        EventEncodingUtils.appendAttribute(sb, "aD",
                System.currentTimeMillis());
        return sb;
    }

    /**
     * Writes an "add" action without the ap key, followed by four product fields.
     */
    public static void sendBasketAdd(CharSequence productId,
                                     CharSequence value, CharSequence currency,
                                     CharSequence productDisplayName) {
        try {
            getLogger().logApiCall(
                    getApiCallMsg("sendBasketAdd", "productID", productId,
                            "value", value, "currency", currency,
                            "displayName", productDisplayName));
            AndroidCSA theInstance = getInstance();
            if (theInstance != null) {
                StringBuilder sb = prepareBasicBasketEvent("add");
                EventEncodingUtils.appendAttribute(sb, "productID", productId);
                EventEncodingUtils.appendAttribute(sb, "value", value);
                EventEncodingUtils.appendAttribute(sb, "currency", currency);
                EventEncodingUtils.appendAttribute(sb, "productDisplayName",
                        productDisplayName);
                theInstance.getEventQueue().addEventToQueue(
                        new ConsentSensitiveEvent(sb.toString(),
                                DataPrivacy.MAY_CONTAIN_PERSONAL_DATA));
            } else {
                getLogger().logNotInitialized("sendBasketAdd");
            }
        } catch (Throwable t) {
            getLogger().logThrowable(t);
        }
    }

    /**
     * Sends no addresses, so the vv and vw keys are left out.
     */
    public static void sendBasketCheckout(CharSequence totalValue,
                                          CharSequence currency,
                                          CharSequence basketId,
                                          CharSequence shippingCost, CharSequence tax,
                                          CharSequence deliveryType, CharSequence paymentType) {
        sendBasketCheckout(totalValue, currency, basketId, shippingCost, tax,
                deliveryType, paymentType, null, null);
    }

    /**
     * Shares sendBasketAction with sendBasketView; the only difference is the aE action name.
     */
    public static void sendBasketCheckout(CharSequence totalValue,
                                          CharSequence currency,
                                          CharSequence basketId,
                                          CharSequence shippingCost, CharSequence tax,
                                          CharSequence deliveryType, CharSequence paymentType,
                                          PostalAddress shippingAddr, PostalAddress billingAddr) {
        sendBasketAction("basketCheckout", totalValue, currency, basketId,
                shippingCost, tax, deliveryType, paymentType, shippingAddr,
                billingAddr);
    }

    public static void sendBasketView(CharSequence totalValue,
                                      CharSequence currency, CharSequence basketId,
                                      CharSequence shippingCost, CharSequence tax,
                                      CharSequence deliveryType, CharSequence paymentType,
                                      PostalAddress shippingAddr, PostalAddress billingAddr) {
        sendBasketAction("basketView", totalValue, currency, basketId,
                shippingCost, tax, deliveryType, paymentType, shippingAddr,
                billingAddr);
    }

    /**
     * Builds the basket prefix plus seven basket fields and up to two addresses, then queues the
     * result as a consent-sensitive event that may hold personal data.
     */
    private static void sendBasketAction(CharSequence aE,
                                         CharSequence totalValue, CharSequence currency,
                                         CharSequence basketId, CharSequence shippingCost,
                                         CharSequence tax, CharSequence deliveryType,
                                         CharSequence paymentType, PostalAddress shippingAddr,
                                         PostalAddress billingAddr) {
        try {
            getLogger().logApiCall(
                    getApiCallMsg(aE, "totalValue", totalValue, "currency",
                            currency, "basketID", basketId, "shippingCost",
                            shippingCost, "tax", tax, "deliveryType",
                            deliveryType, "paymentType", paymentType,
                            "shippingAddress", shippingAddr, "billingAddress",
                            billingAddr));
            AndroidCSA theInstance = getInstance();
            if (theInstance != null) {
                StringBuilder sb = prepareBasicBasketEvent(aE);
                EventEncodingUtils.appendAttribute(sb, "totalValue", totalValue);
                EventEncodingUtils.appendAttribute(sb, "currency", currency);
                EventEncodingUtils.appendAttribute(sb, "basketID", basketId);
                EventEncodingUtils.appendAttribute(sb, "shippingCost",
                        shippingCost);
                EventEncodingUtils.appendAttribute(sb, "tax", tax);
                EventEncodingUtils.appendAttribute(sb, "deliveryType",
                        deliveryType);
                EventEncodingUtils.appendAttribute(sb, "paymentType",
                        paymentType);
                // Each address is optional and written only when non-null: shipping under vv and
                // billing under vw, each encoded by toValue with its own label.
                if (shippingAddr != null)
                    EventEncodingUtils.appendAttribute(sb, "vv",
                            shippingAddr.toValue("shipping"));
                if (billingAddr != null)
                    EventEncodingUtils.appendAttribute(sb, "vw",
                            billingAddr.toValue("billing"));
                theInstance.getEventQueue().addEventToQueue(
                        new ConsentSensitiveEvent(sb.toString(),
                                DataPrivacy.MAY_CONTAIN_PERSONAL_DATA));
            } else {
                getLogger().logNotInitialized("sendBasketAdd");
            }
        } catch (Throwable t) {
            getLogger().logThrowable(t);
        }
    }

    /**
     * Formats a log line as name(key=value, key=value) from alternating key and value arguments.
     * For example, ("f", "a", 1, "b", 2) gives "f(a=1, b=2)". A null argument prints as "null".
     */
    static String getApiCallMsg(CharSequence apiName, Object... args) {
        Logger logger = getLogger();
        // Returns at once when logging is off, so callers pay nothing for building the message.
        if (!logger.isLoggingEnabled())
            return "";

        StringBuilder logMsg = new StringBuilder();
        logMsg.append(apiName).append("(");
        // With no arguments, lastArgIdx is -1 and the loop is skipped, giving "name()".
        int lastArgIdx = args.length - 1;
        for (int i = 0; i <= lastArgIdx; ++i) {
            if (i % 2 == 0) {
                // A separator goes before each key after the first, as long as a value follows it
                // in the list.
                if (i > 0 && i < lastArgIdx) {
                    logMsg.append(", ");
                }
            } else {
                logMsg.append("=");
            }
            logMsg.append(String.valueOf(args[i]));
        }
        logMsg.append(")");

        return logMsg.toString();
    }

    /**
     * Shares sendAddProductEvent with sendWishlistAdd; only the container name differs.
     */
    public static void sendBasketAdd(CharSequence productID,
                                     CharSequence value, CharSequence currency,
                                     CharSequence productDisplayName, CharSequence groupID,
                                     CharSequence quantity, boolean valuePerItem) {
        sendAddProductEvent("basket", productID, value, currency,
                productDisplayName, groupID, quantity, valuePerItem);
    }

    public static void sendWishlistAdd(CharSequence productID,
                                       CharSequence value, CharSequence currency,
                                       CharSequence productDisplayName, CharSequence groupID,
                                       CharSequence quantity, boolean valuePerItem) {
        sendAddProductEvent("wishlist", productID, value, currency,
                productDisplayName, groupID, quantity, valuePerItem);
    }

    /**
     * Both basket and wishlist adds use the "add" action. The container is visible only through
     * the ap key, which is written for wishlists alone.
     */
    private static void sendAddProductEvent(String eventContainer,
                                            CharSequence productID, CharSequence value, CharSequence currency,
                                            CharSequence displayName, CharSequence skuNumber,
                                            CharSequence quantity, boolean isValuePerItem) {
        try {
            getLogger()
                    .logApiCall(
                            getApiCallMsg("sendAddProduct", "eventContainer",
                                    eventContainer, "productID", productID,
                                    "value", value, "currency", currency,
                                    "displayName", displayName, "skuNumber",
                                    skuNumber, "quantity", quantity,
                                    "isValuePerItem", isValuePerItem));
            AndroidCSA theInstance = getInstance();
            if (theInstance != null) {
                StringBuilder sb = prepareBasicBasketEvent("add");
                // Basket adds omit ap, so they match the shape of the four-argument sendBasketAdd
                // apart from the extra fields.
                if ("wishlist".equals(eventContainer))
                    EventEncodingUtils.appendAttribute(sb, "ap", eventContainer);
                EventEncodingUtils.appendAttribute(sb, "productID", productID);
                EventEncodingUtils.appendAttribute(sb, "value", value);
                EventEncodingUtils.appendAttribute(sb, "currency", currency);
                EventEncodingUtils.appendAttribute(sb, "productDisplayName",
                        displayName);
                EventEncodingUtils.appendAttribute(sb, "skuNumber", skuNumber);
                EventEncodingUtils.appendAttribute(sb, "quantity", quantity);
                // Concatenating with "" turns the boolean into the text "true" or "false".
                EventEncodingUtils.appendAttribute(sb, "valuePerItem",
                        isValuePerItem + "");
                theInstance.getEventQueue().addEventToQueue(
                        new ConsentSensitiveEvent(sb.toString(),
                                DataPrivacy.MAY_CONTAIN_PERSONAL_DATA));
            } else {
                getLogger().logNotInitialized("sendBasketAdd");
            }
        } catch (Throwable t) {
            getLogger().logThrowable(t);
        }
    }

    /**
     * Queues a "failedAdd" action with the product id and the message under errorMessage.
     */
    public static void sendBasketAddFailure(CharSequence productID,
                                            CharSequence message) {
        try {
            getLogger().logApiCall(
                    getApiCallMsg("sendBasketAddFailure", "productID",
                            productID, "message", message));
            AndroidCSA theInstance = getInstance();
            if (theInstance != null) {
                StringBuilder sb = prepareBasicBasketEvent("failedAdd");
                EventEncodingUtils.appendAttribute(sb, "productID", productID);
                EventEncodingUtils.appendAttribute(sb, "errorMessage", message);
                theInstance.getEventQueue().addEventToQueue(
                        new ConsentSensitiveEvent(sb.toString(),
                                DataPrivacy.MAY_CONTAIN_PERSONAL_DATA));
            } else {
                getLogger().logNotInitialized("sendBasketAddFailure");
            }
        } catch (Throwable t) {
            getLogger().logThrowable(t);
        }
    }

    /**
     * Queues an "amend" action with the product id and its new quantity.
     */
    public static void sendBasketAmend(CharSequence productID,
                                       CharSequence newQuantity) {
        try {
            getLogger().logApiCall(
                    getApiCallMsg("sendBasketAmend", "productID", productID,
                            "newQuantity", newQuantity));
            AndroidCSA theInstance = getInstance();
            if (theInstance != null) {
                StringBuilder sb = prepareBasicBasketEvent("amend");
                EventEncodingUtils.appendAttribute(sb, "productID", productID);
                EventEncodingUtils.appendAttribute(sb, "newQuantity",
                        newQuantity);
                theInstance.getEventQueue().addEventToQueue(
                        new ConsentSensitiveEvent(sb.toString(),
                                DataPrivacy.MAY_CONTAIN_PERSONAL_DATA));
            } else {
                getLogger().logNotInitialized("sendBasketAmend");
            }
        } catch (Throwable t) {
            getLogger().logThrowable(t);
        }
    }

    /**
     * Shares sendRemoveEvent with sendWishlistRemove; only the container differs.
     */
    public static void sendBasketRemove(CharSequence productID) {
        sendRemoveEvent(productID, "basket");
    }

    public static void sendWishlistRemove(CharSequence productID) {
        sendRemoveEvent(productID, "wishlist");
    }

    private static void sendRemoveEvent(CharSequence productID,
                                        CharSequence eventContainer) {
        try {
            getLogger().logApiCall(
                    getApiCallMsg("sendRemoveProduct", "eventContainer",
                            eventContainer, "productID", productID));
            AndroidCSA theInstance = getInstance();
            if (theInstance != null) {
                StringBuilder sb = prepareBasicBasketEvent("remove");
                // contentEquals compares the characters, so any CharSequence spelling "wishlist"
                // adds the ap key; basket removes carry no ap.
                if ("wishlist".contentEquals(eventContainer))
                    EventEncodingUtils.appendAttribute(sb, "ap", eventContainer);

                EventEncodingUtils.appendAttribute(sb, "productID", productID);
                theInstance.getEventQueue().addEventToQueue(
                        new ConsentSensitiveEvent(sb.toString(),
                                DataPrivacy.MAY_CONTAIN_PERSONAL_DATA));
            } else {
                getLogger().logNotInitialized("sendBasketRemove");
            }
        } catch (Throwable t) {
            getLogger().logThrowable(t);
        }
    }

    /**
     * Queues a "basketTotal" action carrying the total value and currency.
     */
    public static void sendBasketTotal(CharSequence totalValue,
                                       CharSequence currency) {
        try {
            getLogger().logApiCall(
                    getApiCallMsg("sendBasketTotal", "totalValue", totalValue,
                            "currency", currency));
            AndroidCSA theInstance = getInstance();
            if (theInstance != null) {
                StringBuilder sb = prepareBasicBasketEvent("basketTotal");
                EventEncodingUtils.appendAttribute(sb, "totalValue", totalValue);
                EventEncodingUtils.appendAttribute(sb, "currency", currency);
                theInstance.getEventQueue().addEventToQueue(
                        new ConsentSensitiveEvent(sb.toString(),
                                DataPrivacy.MAY_CONTAIN_PERSONAL_DATA));
            } else {
                getLogger().logNotInitialized("sendBasketTotal");
            }
        } catch (Throwable t) {
            getLogger().logThrowable(t);
        }
    }

    /**
     * Queues a "clear" action with the reason. Unlike add and remove, it always writes ap as
     * basket.
     */
    public static void sendBasketClear(CharSequence reason) {
        try {
            getLogger().logApiCall(
                    getApiCallMsg("sendBasketClear", "reason", reason));
            AndroidCSA theInstance = getInstance();
            if (theInstance != null) {
                StringBuilder sb = prepareBasicBasketEvent("clear");
                EventEncodingUtils.appendAttribute(sb, "reason", reason);
                EventEncodingUtils.appendAttribute(sb, "ap", "basket");
                theInstance.getEventQueue().addEventToQueue(
                        new ConsentSensitiveEvent(sb.toString(),
                                DataPrivacy.MAY_CONTAIN_PERSONAL_DATA));
            } else {
                getLogger().logNotInitialized("sendBasketClear");
            }
        } catch (Throwable t) {
            getLogger().logThrowable(t);
        }
    }

    /**
     * The productView, productInBasket and productInWishlist calls all go through
     * sendProductEvent, which uses the event type as the aE action.
     */
    public static void sendProductView(CharSequence productID,
                                       CharSequence displayName, CharSequence groupID,
                                       CharSequence currency, CharSequence quantity,
                                       CharSequence skuNumber, CharSequence value,
                                       CharSequence availabilityMsg, CharSequence shippingMsg,
                                       CharSequence specialOfferMsg) {
        sendProductEvent("productView", productID, displayName, groupID,
                currency, quantity, skuNumber, value, availabilityMsg,
                shippingMsg, specialOfferMsg);
    }

    public static void sendProductInBasket(CharSequence productID,
                                           CharSequence displayName, CharSequence groupID,
                                           CharSequence currency, CharSequence quantity,
                                           CharSequence skuNumber, CharSequence value,
                                           CharSequence availabilityMsg, CharSequence shippingMsg,
                                           CharSequence specialOfferMsg) {
        sendProductEvent("productInBasket", productID, displayName, groupID,
                currency, quantity, skuNumber, value, availabilityMsg,
                shippingMsg, specialOfferMsg);
    }

    public static void sendProductInWishlist(CharSequence productID,
                                             CharSequence displayName, CharSequence groupID,
                                             CharSequence currency, CharSequence skuNumber,
                                             CharSequence value) {
        // Wishlist items are sent with quantity "1" and no availability, shipping or offer
        // messages.
        sendProductEvent("productInWishlist", productID, displayName, groupID,
                currency, "1", skuNumber, value, null, null, null);
    }

    /**
     * Writes the basket prefix and then ten product fields in a fixed order, and queues the result
     * as a consent-sensitive event.
     */
    private static void sendProductEvent(String eventType,
                                         CharSequence productID, CharSequence displayName,
                                         CharSequence groupID, CharSequence currency,
                                         CharSequence quantity, CharSequence skuNumber,
                                         CharSequence value, CharSequence availabilityMsg,
                                         CharSequence shippingMsg, CharSequence specialOfferMsg) {
        getLogger().logApiCall(
                getApiCallMsg("sendProductEvent", "eventType", eventType,
                        "productID", productID, "productDisplayName",
                        displayName, "group", groupID, "currency", currency,
                        "quantity", quantity, "skuNumber", skuNumber, "value",
                        value, "availabilityMsg", availabilityMsg,
                        "shippingMsg", shippingMsg, "savingMsg", specialOfferMsg));
        AndroidCSA theInstance = getInstance();
        if (theInstance != null) {
            StringBuilder sb = prepareBasicBasketEvent(eventType);
            EventEncodingUtils.appendAttribute(sb, "productID", productID);
            EventEncodingUtils.appendAttribute(sb, "productDisplayName",
                    displayName);
            EventEncodingUtils.appendAttribute(sb, "group", groupID);
            EventEncodingUtils.appendAttribute(sb, "currency", currency);
            EventEncodingUtils.appendAttribute(sb, "quantity", quantity);
            EventEncodingUtils.appendAttribute(sb, "skuNumber", skuNumber);
            EventEncodingUtils.appendAttribute(sb, "value", value);
            EventEncodingUtils.appendAttribute(sb, "availabilityMsg",
                    availabilityMsg);
            EventEncodingUtils.appendAttribute(sb, "shippingMsg", shippingMsg);
            // The caller's special-offer message is written under the key savingMsg.
            EventEncodingUtils.appendAttribute(sb, "savingMsg", specialOfferMsg);
            theInstance.getEventQueue().addEventToQueue(
                    new ConsentSensitiveEvent(sb.toString(),
                            DataPrivacy.MAY_CONTAIN_PERSONAL_DATA));
        } else {
            getLogger().logNotInitialized("sendBasketTotal");
        }
    }

    /**
     * Queues a "purchase" action with the order number, total value and currency.
     */
    public static void sendPurchase(CharSequence orderNumber,
                                    CharSequence totalValue, CharSequence currency) {
        try {
            getLogger().logApiCall(
                    getApiCallMsg("sendPurchase", "orderNumber", orderNumber,
                            "totalValue", totalValue, "currency", currency));
            AndroidCSA theInstance = getInstance();
            if (theInstance != null) {
                StringBuilder sb = prepareBasicBasketEvent("purchase");
                EventEncodingUtils.appendAttribute(sb, "orderNumber",
                        orderNumber);
                EventEncodingUtils.appendAttribute(sb, "totalValue", totalValue);
                EventEncodingUtils.appendAttribute(sb, "currency", currency);
                theInstance.getEventQueue().addEventToQueue(
                        new ConsentSensitiveEvent(sb.toString(),
                                DataPrivacy.MAY_CONTAIN_PERSONAL_DATA));
            } else {
                getLogger().logNotInitialized("sendPurchase");
            }
        } catch (Throwable t) {
            getLogger().logThrowable(t);
        }
    }

    /**
     * Calls a static PrivateApi method, marking the form values as manual capture.
     */
    public static void sendFormValues(CharSequence formName,
                                      CharSequence formKey, FormValue... FormValues) {
        PrivateApi.sendFormValues(formName, formKey, DataCaptureType.MANUAL,
                FormValues);
    }

    /**
     * Forwards the activity to the event queue; when not started, it only logs.
     */
    public static void startActivity(Activity activity) {
        try {
            getLogger().logApiCall(
                    getApiCallMsg("startActivity", "activity", activity));
            AndroidCSA theInstance = getInstance();
            if (theInstance != null) {
                theInstance.eventQueue.activityStarted(activity);
            } else {
                getLogger().logNotInitialized("startActivity");
            }
        } catch (Throwable t) {
            getLogger().logThrowable(t);
        }
    }

    /**
     * Polls every 100 ms until the queue stops running or becomes idle, or the deadline passes.
     * The deadline is checked after each sleep, so it can be overrun by up to one delay. With
     * 60,000 ms, that is about 600 polls at most.
     */
    private void waitForIdle0(long timeoutMillis) {
        long deadline = System.currentTimeMillis() + timeoutMillis;
        while (eventQueue.isRunning() && !eventQueue.isIdle()) {
            Utils.delay(100);
            if (System.currentTimeMillis() > deadline) break;
        }
    }

    Comms getComms() {
        return comms;
    }

    /**
     * Waits at most the 60,000 ms default, and returns at once when not started.
     */
    static void waitForIdle() {
        try {
            getLogger().logApiCall("waitForIdle");
            AndroidCSA theInstance = getInstance();
            if (theInstance != null) {
                theInstance.waitForIdle0(DEFAULT_BATCHED_TRANSMIT_DURATION_MILLIS);
            }
        } catch (Throwable t) {
            getLogger().logThrowable(t);
        }
    }

    /**
     * The counterpart of startActivity, forwarding the stopped activity to the event queue.
     */
    public static void stopActivity(Activity activity) {
        try {
            getLogger().logApiCall(
                    getApiCallMsg("stopActivity", "activity", activity));
            AndroidCSA theInstance = getInstance();
            if (theInstance != null) {
                theInstance.eventQueue.activityStopped(activity);
            } else {
                getLogger().logNotInitialized("stopActivity");
            }
        } catch (Throwable t) {
            getLogger().logThrowable(t);
        }
    }

    public static void setLogger(Logger logger) {
        // A null logger is replaced with a NullLogger, which keeps getLogger free of null.
        loggerRef.set((logger != null) ? logger : new NullLogger());
    }

    public static Logger getLogger() {
        return loggerRef.get();
    }

    /**
     * Has no catch of its own. It returns 0 when not started, which looks the same as an empty
     * queue.
     */
    public static int getEventQueueSize() {
        AndroidCSA theInstance = getInstance();
        if (theInstance != null) {
            return theInstance.getEventQueue().getEventQueueSize();
        } else {
            getLogger().logNotInitialized("getEventQueueSize");
        }
        return 0;
    }

    public static void shareDeviceIdWithWebViewDomains(String domainsStr) {
        try {
            getLogger().logApiCall(
                    getApiCallMsg("shareDeviceIdWithWebViewDomains",
                            "domains", domainsStr));
            // A null string is ignored, leaving the stored domain list unchanged.
            if (domainsStr != null) {
                String[] domains = Utils.getDomains(domainsStr);
                shareDeviceIdWithWebViewDomains(domains);
            }
        } catch (Throwable t) {
            getLogger().logThrowable(t);
        }
    }

    /**
     * Stores the domains whether or not an instance runs. It shares the device id only when one
     * runs and its unique-visitor value is non-empty.
     */
    static void shareDeviceIdWithWebViewDomains(String[] domains) {
        try {
            AndroidCSA theInstance = getInstance();
            domainListRef.set(domains);
            if (theInstance != null) {
                String uvt = theInstance.getStorage().getUvt();
                // No sharing happens while the unique-visitor value is null or empty.
                if (uvt != null && uvt.length() > 0) {
                    Utils.shareDeviceIdWithWebViewDomains(domains, uvt);
                }
            }
        } catch (Throwable t) {
            getLogger().logThrowable(t);
        }
    }

    public static ConsentApi getConsentApi() {
        return consentApi;
    }

    Storage getStorage() {
        return storage;
    }

    public static String[] getSharedDeviceIdWithWebViewDomains() {
        getLogger().logApiCall("getSharedDeviceIdWithWebViewDomains");
        String[] domains = domainListRef.get();
        // An empty or missing list is reported as null.
        if (domains == null || domains.length == 0)
            return null;
        // Returns a copy, so callers cannot alter the stored array.
        return domains.clone();
    }

    /**
     * Logs nothing, and returns null when not started.
     */
    public static String getUniqueVisitorTrackingCookie() {
        AndroidCSA theInstance = getInstance();
        if (theInstance != null) {
            return theInstance.getStorage().getUvt();
        } else {
            return null;
        }
    }

    public static void showSessionIdentificationAlert(Activity activity) {
        try {
            getLogger().logApiCall(
                    getApiCallMsg("showSessionIdentificationAlert", "activity",
                            activity));
            AndroidCSA theInstance = getInstance();
            if (theInstance != null) {
                // Both values are read again through the static getters, which give -1 and null if
                // the instance has been stopped in the meantime.
                Utils.showSessionIdentificationAlert(activity, String
                        .valueOf(getCurrentSessionNumber()), getCurrentSessionKey()
                );
            } else {
                getLogger().logNotInitialized("getSessionIdentifierPopup");
            }
        } catch (Throwable t) {
            getLogger().logThrowable(t);
        }
    }

    public static void sendPosition(double latitude, double longitude) {
        sendPosition(latitude, longitude, null);
    }

    /**
     * Queues a location event through the event queue, with optional demographic tags.
     */
    public static void sendPosition(double latitude, double longitude, String demographicsTags) {
        try {
            getLogger().logApiCall(
                    getApiCallMsg("sendPosition", "latitude", String.valueOf(latitude), "longitude",
                            String.valueOf(longitude), "demographicsTags", demographicsTags));
            AndroidCSA theInstance = getInstance();
            if (theInstance != null) {
                theInstance.getEventQueue().queueLocationEvent(latitude,
                        longitude, demographicsTags);
            } else {
                getLogger().logNotInitialized("sendPosition");
            }
        } catch (Throwable t) {
            getLogger().logThrowable(t);
        }
    }

    /**
     * Builds a content-loading JSON event, registers the callback for the given placements and
     * then sends the JSON as ordinary data.
     */
    public static void contentLoading(String contentName,
                                      AbstractPersonalizationCallback callback, boolean currentVisit,
                                      String visitData, String contentInteractionPoint, String contentContext,
                                      ContentPlacement... contentPlacements) {
        try {
            // The check avoids converting the placements to JSON for a message that would not be
            // logged.
            if (getLogger().isLoggingEnabled())
                getLogger().logApiCall(
                        getApiCallMsg("contentLoading", "contentName",
                                contentName, "callback", callback, "isEnabled",
                                String.valueOf(currentVisit), "contentHints", visitData,
                                "contentInteractionPoint",
                                contentInteractionPoint, "contentLanguage",
                                contentContext, "placements",
                                Utils.toJsonString(contentPlacements)));
            AndroidCSA theInstance = getInstance();
            if (theInstance != null) {
                JSONObject json = com.ixmefen.android.Utils
                        .createContentLoadingJsonEvent(contentName,
                                currentVisit, visitData,
                                contentInteractionPoint, contentContext,
                                contentPlacements);
                // Registered before sendJsonData queues the request, so the callback is already in
                // place when the event can go out.
                theInstance.getEventQueue().registerPersonalizationCallback(
                        callback, contentPlacements);
                // sendJsonData looks up the instance again and logs its own call, treating the
                // data as possibly personal.
                sendJsonData(json);
            } else {
                getLogger().logNotInitialized("contentLoading");
            }
        } catch (Throwable t) {
            getLogger().logThrowable(t);
        }
    }

    /**
     * Registers the default content loading callback with the event queue.
     */
    public static void addDefaultContentLoadingCallback(
            AbstractPersonalizationCallback callback) {
        // Unlike most entry points, this logs no API call.
        try {
            AndroidCSA theInstance = getInstance();
            if (theInstance != null) {
                theInstance.getEventQueue().registerDefaultContentLoadingCallback(callback);
            } else {
                getLogger().logNotInitialized(
                        "addDefaultContentLoadingCallback");
            }
        } catch (Throwable t) {
            getLogger().logThrowable(t);
        }
    }

    /**
     * Removes the default callback, if any, that was previously set through
     * {@link #addDefaultContentLoadingCallback(AbstractPersonalizationCallback)}.
     */
    public static void removeDefaultContentLoadingCallback() {
        try {
            AndroidCSA theInstance = getInstance();
            if (theInstance != null) {
                // Also logs no API call; when not started, only the notice is written.
                theInstance.getEventQueue().unregisterDefaultContentLoadingCallback();
            } else {
                getLogger().logNotInitialized(
                        "removeDefaultContentLoadingCallback");
            }
        } catch (Throwable t) {
            getLogger().logThrowable(t);
        }
    }

    /**
     * Stops listening for future content callbacks.
     */
    public static void unregisterPersonalizationCallback(
            AbstractPersonalizationCallback callback) {
        try {
            // Only the method name is logged, as "unregisterPersonalizationCallback()", without
            // the callback.
            getLogger().logApiCall(getApiCallMsg("unregisterPersonalizationCallback"));
            AndroidCSA theInstance = getInstance();
            if (theInstance != null) {
                theInstance.getEventQueue().unregisterPersonalizationCallback(callback);
            } else {
                getLogger().logNotInitialized("unregisterPersonalizationCallback");
            }
        } catch (Throwable t) {
            getLogger().logThrowable(t);
        }
    }

    /**
     * Builds its own event without the basket prefix: action f with the current time, the two
     * execution ids under uz and uy, the content id under va and the parameters under we.
     */
    public static void contentActioned(String executionRuleUUID,
                                       String executionActionUUID, String contentUUID,
                                       String contentParameters) {
        try {
            getLogger().logApiCall(
                    getApiCallMsg("contentActioned", "executionRuleUUID",
                            executionRuleUUID, "executionActionUUID",
                            executionActionUUID, "contentUUID", contentUUID,
                            "contentParameters", contentParameters));
            AndroidCSA theInstance = getInstance();
            if (theInstance != null) {
                StringBuilder sb = new StringBuilder();
                EventEncodingUtils.appendAttribute(sb, "aE", "f");
                EventEncodingUtils.appendAttribute(sb, "aD",
                        System.currentTimeMillis());
                EventEncodingUtils.appendAttribute(sb, "uz", executionRuleUUID);
                EventEncodingUtils.appendAttribute(sb, "uy",
                        executionActionUUID);
                EventEncodingUtils.appendAttribute(sb, "va", contentUUID);
                EventEncodingUtils.appendAttribute(sb, "we", contentParameters);
                // Queued as a non-user-input event marked as manual capture, with -1 as its last
                // argument.
                theInstance.getEventQueue().addEventToQueue(
                        new NonUserInputEvent(sb.toString(),
                                DataCaptureType.MANUAL, -1));
            } else {
                getLogger().logNotInitialized("contentActioned");
            }
        } catch (Throwable t) {
            getLogger().logThrowable(t);
        }
    }

    /**
     * Starts from a "C" event carrying the control and form fields, then adds the same four
     * content keys that contentActioned writes.
     */
    public static void contentClicked(CharSequence controlName,
                                      CharSequence controlID, CharSequence value, CharSequence formName,
                                      CharSequence formID, String executionRuleUUID,
                                      String executionActionUUID, String contentUUID,
                                      String contentParameters) {
        try {
            getLogger().logApiCall(
                    getApiCallMsg("contentClicked", "controlName", controlName,
                            "controlID", controlID, "value", value, "formName",
                            formName, "formID", formID, "executionRuleUUID",
                            executionRuleUUID, "executionActionUUID",
                            executionActionUUID, "executionContentUUID",
                            contentUUID, "contentParameters", contentParameters));
            AndroidCSA theInstance = getInstance();
            if (theInstance != null) {
                StringBuilder sb = EventEncodingUtils.prepareBasicEvent(
                        "C", controlName, controlID, value,
                        formName, formID);
                EventEncodingUtils.appendAttribute(sb, "uz", executionRuleUUID);
                EventEncodingUtils.appendAttribute(sb, "uy",
                        executionActionUUID);
                EventEncodingUtils.appendAttribute(sb, "va", contentUUID);
                EventEncodingUtils.appendAttribute(sb, "we", contentParameters);
                theInstance.getEventQueue().addEventToQueue(
                        new NonUserInputEvent(sb.toString(),
                                DataCaptureType.MANUAL, -1));
            } else {
                getLogger().logNotInitialized("contentClicked");
            }
        } catch (Throwable t) {
            getLogger().logThrowable(t);
        }
    }

    /**
     * Reads the same flag that setAppAndWebViewsShareSession writes; false until set.
     */
    public static boolean isUseJavaScriptRequestForwardingForWebViews() {
        return appAndWebViewsShareSession.get();
    }

    /**
     * Takes effect at once for every later read, whether or not an instance is running.
     */
    public static void setAppAndWebViewsShareSession(boolean appAndWebViewsShareSession) {
        getLogger().logApiCall(getApiCallMsg("setAppAndWebViewsShareSession", "value", appAndWebViewsShareSession));
        AndroidCSA.appAndWebViewsShareSession.set(appAndWebViewsShareSession);
    }

}
