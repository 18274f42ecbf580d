/*
 * Implements the Logger callbacks by printing one line per event to standard output instead of the
 * Android log. Each public callback picks a severity letter and a message, and the private level
 * helpers forward both to logStdOut. logStdOut stamps the line with the current time and prints
 * any attached exception's stack trace after it. The formatter and Date are shared by each
 * instance, so every write goes through the synchronized logStdOut.
 */
package com.ixmefen.android;

import android.view.View;

import java.text.SimpleDateFormat;
import java.util.Date;

public class StdOutLogger extends Logger {

    public static final String TAG_NAME = "CelebrusForAndroid";
    private static final String TEST_STRING = "StdOutLogger";

    /**
     * SimpleDateFormat and the reused Date below both hold mutable state, which is why logStdOut
     * is synchronized on this instance.
     */
    private final SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSZ");
    private final Date date = new Date();

    @Override
    public void logUnlicensedEventDropped() {
        logInfo(TAG_NAME, "logUnlicensedEventDropped");
    }

    @Override
    public void logApiCall(String methodName) {
        logInfo(TAG_NAME, "logApiCall/" + methodName);
    }

    @Override
    public void logEventQueued() {
        logVerbose(TAG_NAME, "logEventQueued");
    }

    @Override
    public void logQueueAtCapacityEventDropped() {
        logError(TAG_NAME, "logQueueAtCapacityEventDropped");
    }

    @Override
    public void logNotInitialized(String methodName) {
        logWarning(TAG_NAME, "logNotInitialized/" + methodName);
    }

    @Override
    public void logException(Exception e) {
        // The exception's message becomes the line text and may be null, in which case logStdOut
        // prints only the timestamp, tag and level.
        logError(TAG_NAME, e.getMessage(), e);
    }

    @Override
    public void logThrowable(Throwable t) {
        logError(TAG_NAME, t.getMessage(), t);
    }

    @Override
    public void logUnlicensedApp(String casesiteKey) {
        logError(TAG_NAME, "logUnlicensedApp/" + casesiteKey);
    }

    @Override
    public void logDataSent(String data) {
        // Reports size instead of content; the count uses the platform default charset, so "abc"
        // gives 3 bytes and a null payload gives 0.
        logVerbose(TAG_NAME, "logDataSent/" + (data == null ? 0 : data.getBytes().length) + " bytes");
    }

    @Override
    public void logInstrumenting(View view) {
        logVerbose(TAG_NAME, "logInstrumenting/" + view);
    }

    @Override
    public void logInstrumentationWarning(String s) {
        logWarning(TAG_NAME, "logInstrumentationWarning/" + s);
    }

    @Override
    public void logCollectionDisabled(String s) {
        logError(TAG_NAME, "logCollectionDisabled/" + s);
    }

    private void logInfo(final String tag, final String msg) {
        logStdOut("I", tag, msg);
    }

    private void logVerbose(final String tag, final String msg) {
        logStdOut("V", tag, msg);
    }

    private void logWarning(final String tag, final String msg) {
        logStdOut("W", tag, msg);
    }

    private void logError(final String tag, final String msg) {
        logStdOut("E", tag, msg);
    }

    private void logError(final String tag, final String msg, final Exception e) {
        logStdOut("E", tag, msg, e);
    }

    /**
     * The Throwable is wrapped in a new Exception so it fits logStdOut, and the line is marked
     * with level T instead of E; the printed trace shows the wrapper with the original as its
     * cause.
     */
    private void logError(final String tag, final String msg, final Throwable t) {
        logStdOut("T", tag, msg, new Exception(t));
    }

    private synchronized void logStdOut(final String level, final String tag, final String msg) {
        logStdOut(level, tag, msg, null);
    }

    private synchronized void logStdOut(final String level, final String tag, final String msg, final Exception e) {
        final StringBuilder sb = new StringBuilder();
        date.setTime(System.currentTimeMillis());
        sb.append(fmt.format(date));
        // Line layout is timestamp, tag, level letter, then message, each separated by one space.
        sb.append(" " + tag + " " + level);
        if (msg != null) {
            sb.append(" " + msg);
        }

        System.out.println(sb.toString());

        if (e != null) {
            e.printStackTrace();
        }
    }

    public static String getTestString() {
        return TEST_STRING;
    }
}
