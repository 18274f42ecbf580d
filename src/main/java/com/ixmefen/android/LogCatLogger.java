/*
 * Routes each Logger callback to Android LogCat under the single tag TAG_NAME, choosing a level
 * per callback: info for API calls and unlicensed-event drops, verbose for queued events, sent
 * data and instrumented views, warning for uninitialized calls and instrumentation warnings, and
 * error for capacity drops, exceptions, unlicensed apps and disabled collection. Callbacks it does
 * not override, such as logConfigurationSent, keep the no-op base behaviour, and isLoggingEnabled
 * stays true.
 */
package com.ixmefen.android;

import android.util.Log;
import android.view.View;

/**
 * A {@link Logger} subclass that logs to LogCat.
 */
public class LogCatLogger extends Logger {
    
    
    public static final String TAG_NAME = "CelebrusForAndroid";
    
    @Override
    public void logUnlicensedEventDropped() {
        Log.i(TAG_NAME, "logUnlicensedEventDropped");
    }
    
    @Override
    public void logApiCall(String message) {
        Log.i(TAG_NAME, "logApiCall/" + message);
    }
    
    @Override
    public void logDataSent(String message) {
        // Only the byte count is logged, not the payload; getBytes uses the platform default
        // charset, so a multi-byte character adds more than one to the count, and a null message
        // counts as 0.
        final int messageLength = message == null ? 0 : message.getBytes().length;
        Log.v(TAG_NAME, "logDatatSent " + messageLength + " bytes");
    }
    
    @Override
    public void logEventQueued() {
        Log.v(TAG_NAME, "logEventQueued");
    }
    
    @Override
    public void logQueueAtCapacityEventDropped() {
        Log.e(TAG_NAME, "logQueueAtCapacityEventDropped");
    }
    
    @Override
    public void logNotInitialized(String methodName) {
        Log.w(TAG_NAME, "logCsaNotInitialized/" + methodName);
    }
    
    @Override
    public void logException(Exception e) {
        Log.e(TAG_NAME, e.getMessage(), e);
    }
    
    @Override
    public void logThrowable(Throwable t) {
        Log.e(TAG_NAME, t.getMessage(), t);
    }
    
    @Override
    public void logInstrumenting(View view) {
        Log.v(TAG_NAME, "logInstrumenting/" + view.toString());
    }
    
    @Override
    public void logInstrumentationWarning(String message) {
        Log.w(TAG_NAME, "logInstrumentationWarning/" + message);
    }
    
    @Override
    public void logUnlicensedApp(String packageName) {
        Log.e(TAG_NAME, "logUnlicensedApp/" + packageName);
    }
    
    @Override
    public void logCollectionDisabled(String packageName) {
        Log.e(TAG_NAME, "logCollectionDisabled/" + packageName);
    }
    
}
