/*
 * Routes app logging through static helpers keyed by level constants, prefixing tags with "LK_"
 * for logcat and building tab-separated records for a log file. Instances act as an
 * android.util.Printer that forwards each line to the static method for the level given at
 * construction. File paths and FILE_OUT are fixed when the class loads, FILE_OUT taking makeDir's
 * result. registUncaughtException chains a handler that logs crash stack traces through e before
 * passing them on.
 */
package com.lanretix.android.klop;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.util.Printer;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * ログ出力
 */
class Log implements Printer {
    /**
     * These values index CHR: 2 is V, 3 D, 4 W, 5 I, 6 E, 7 A.
     */
    static final int DEBUG = 3;

    private static final String TAG = "Klop";

    static final int VERBOSE = 2;
    static final int WARN = 4;
    static final int INFO = 5;
    static final int ERROR = 6;
    static final int ASSERT = 7;
    /**
     * Threshold used by on(); set to ERROR.
     */
    private static final int LEVEL = ERROR;
    static final int PERFORMANCE = VERBOSE;

    /** Whether messages of this level are written (only ERROR and up, as LEVEL says). */
    static boolean on(int level) {
        // Example: on(ERROR) and on(ASSERT) are true, on(WARN) is false.
        return level >= LEVEL;
    }

    private String mTag = TAG;
    /**
     * Instances built without a level print through v.
     */
    private int mLevel = VERBOSE;

    /**
     * Underscore plus the last package segment, e.g. "com.lanretix.android.klop" gives "_klop".
     * FILE_NAME then becomes model + "_klop.log".
     */
    static final String PACKAGE_NAME = '_' + Log.class.getPackage().getName().
            substring(Log.class.getPackage().getName().lastIndexOf('.') + 1);
    static final String FILE_NAME = Build.MODEL + PACKAGE_NAME + ".log";  //機種名_パッケージ末尾.log
    static final String DIR_NAME = "LocationTest";
    static final String DIR = Environment.getDataDirectory().getPath();
    static final String FILE = DIR + FILE_NAME;
    /**
     * Evaluated once at class load; makeDir returns false, so DIR_EXIST and FILE_OUT are false.
     */
    static final boolean DIR_EXIST = makeDir(DIR);
    /** ログをファイルに出力する場合はtrue、コンソールへの出力のみはfalse */
    static final boolean FILE_OUT = DIR_EXIST;
    static String sAppName = "";
    /**
     * Indexed directly by level, so level must be 0 to 7.
     */
    private static final char[] CHR = {'0', '0', 'V', 'D', 'W', 'I', 'E', 'A'};
    static final String NEWLINE = "\r\n";
    /**
     * Shared by every thread, so each use must lock on it.
     */
    static final SimpleDateFormat FORMAT = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS", Locale.JAPAN);

    Log() {
    }

    Log(String tag) {
        mTag = tag;
    }

    Log(String tag, int level) {
        mTag = tag;
        mLevel = level;
    }

    @Override
    public void println(String x) {
        // ASSERT and any unknown level fall through to verbose.
        switch (mLevel) {
            case Log.DEBUG:
                d(mTag, x);
                break;
            case Log.INFO:
                i(mTag, x);
                break;
            case Log.WARN:
                w(mTag, x);
                break;
            case Log.ERROR:
                e(mTag, x);
                break;
            case Log.VERBOSE:
            default:
                v(mTag, x);
                break;
        }
    }

    static boolean makeDir(String path) {
        return false;
    }

    static void fileWrite(String fileName, String text) {
    }

    static void v(String tag, String msg) {
    }

    static void d(String tag, String msg) {
    }

    /**
     * Prints the stack trace into a string so it can go through the plain message path.
     */
    static void d(String tag, Exception e) {
        StringWriter writer = new StringWriter();
        PrintWriter out = new PrintWriter(writer);
        e.printStackTrace(out);
        out.flush();
        d(tag, writer.toString());
    }

    static void i(String tag, String msg) {
    }

    static void w(String tag, String msg) {
    }

    static void e(String tag, String msg) {
        // Prefixes the tag for logcat and passes level 6 to makeMessage, which maps it to 'E'.
        android.util.Log.e(TAG_PREFIX + tag, msg);
        fileWrite(FILE, makeMessage(6, TAG_PREFIX + tag, msg));
    }

    static void e(String tag, Exception e) {
        StringWriter writer = new StringWriter();
        PrintWriter out = new PrintWriter(writer);
        e.printStackTrace(out);
        out.flush();
        e(tag, writer.toString());
    }

    //タグにLK_ を付与する
    private static final String TAG_PREFIX = "LK_";

    static void openLog(Context context) {

    }

    static String makeMessage(int level, String tag, String msg) {
        String now;
        // SimpleDateFormat is not thread-safe, so formatting is serialised on the shared instance.
        synchronized (FORMAT) {
            now = FORMAT.format(new Date());
        }
        // Fields: level letter, time, app name, thread id, thread name, tag and message, ended
        // with CRLF.
        String result = CHR[level]
                + "\t" + now
                + "\t" + sAppName
                + "\t" + Thread.currentThread().getId()
                + "\t" + Thread.currentThread().getName()
                + "\t" + tag
                + "\t" + msg
                + NEWLINE;
        return result;
    }

    static void deleteLog(Context context) {
        deleteLog(context, FILE);
    }

    static void deleteLog(Context context, String file) {
    }

    static void registUncaughtException() {
        // Captured before replacing, so the new handler can pass the crash on.
        final Thread.UncaughtExceptionHandler savedUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.UncaughtExceptionHandler eh = new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable ex) {
                StringWriter writer = new StringWriter();
                PrintWriter out = new PrintWriter(writer);
                ex.printStackTrace(out);
                out.flush();
                Log.e(TAG, writer.toString());
                // Passes the crash to the previously installed handler after logging it.
                savedUncaughtExceptionHandler.uncaughtException(thread, ex);
            }
        };
        Thread.setDefaultUncaughtExceptionHandler(eh);
    }

}
