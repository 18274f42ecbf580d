/*
 * Base logging sink whose every log method is an empty no-op, so subclasses override only the
 * callbacks they care about.
 */
package com.ixmefen.android;

import android.view.View;

/**
 * Dummy class that can be subclassed to log messages. The default does nothing.
 */
public class Logger {
    
    
    /**
     * Returns true even though the base methods discard everything, so callers that check it
     * before building expensive log messages still build them unless a subclass returns false.
     */
    public boolean isLoggingEnabled() {
        return true;
    }
    
    public void logEventQueued() {
    }
    
    public void logDataSent(String urlString) {
    }
    
    public void logQueueAtCapacityEventDropped() {
    }
    
    public void logNotInitialized(String apiCallMethodName) {
    }
    
    public void logUnlicensedEventDropped() {
    }
    
    public void logException(Exception e) {
    }
    
    public void logThrowable(Throwable t) {
    }
    
    public void logInstrumenting(View view) {
    }
    
    public void logInstrumentationWarning(String msg) {
    }
    
    public void logUnlicensedApp(String packageName) {
    }
    
    public void logCollectionDisabled(String packageName) {
    }
    
    public void logConfigurationSent(String message) {
    }
    
    public void logApiCall(String string) {
    }
}
