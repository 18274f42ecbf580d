/*
 * Central logging: each level method checks a constant flag, and when it is enabled, println
 * writes one line through android.util.Log. setNames finds the caller's stack frame and stores its
 * package, class, method and line in static fields. getCallerInfo turns those fields into a
 * "Class.method[line]:" prefix, and the caller's package is used as the tag. With the flags as
 * set, only e(Throwable) has any effect, sending the exception to Firebase Crashlytics. The other
 * level methods either have empty bodies or are gated off.
 */
package jp.bravovel.wallet.util;

import android.util.Log;

import jp.bravovel.wallet.activity.WalletApplication;

/**
 * Logを吐く１つのクラスに集約する。
 */
public class LogUtil {

    /**
     * now CLASS NAME
     */
    private static String clsName;
    /**
     * now METHOD NAME
     */
    private static String mtdName;
    /**
     * now PACKAGE NAME
     */
    private static String pkgName;
    /**
     * now LINE NUMBER
     */
    private static int lineNumber;

    /**
     * ログ種別ごとの出力可否
     */
    private static final boolean ENABLE_VERBOSE = false;
    /**
     * While false, d and dLog print nothing, so every LogUtil.d call in the other utilities is a
     * no-op.
     */
    private static final boolean ENABLE_DEBUG   = false;
    private static final boolean ENABLE_ERROR   = true;

    private static final boolean ENABLE_INFO    = true;
    private static final boolean ENABLE_WARN    = true;

    /**
     * Not Instance
     */
    private LogUtil() {
    }

    /**
     * Firebase Crashlytics に例外を発行する。<br>
     * <br>
     * @param t 例外
     */
    public static final void e(Throwable t) {

        // Any exception from Crashlytics is swallowed, so recording an error can never throw back
        // into the caller.
        try {
            WalletApplication.getInstance().getFirebaseCrashlytics().recordException(t);
        } catch (Exception e) {
            // 記録に失敗しても処理は継続する
        }
    }

    /**
     * 出力をセットアップする。<br>
     * <br>
     * @param type 出力タイプ（VERBOSE/DEBUG/INFO/WARN/ERROR）
     * @param objs 出力する文字列
     * @return 出力した文字数
     */
    private static int println(int type, Object... objs) {

        int length = 0;

        // setNames must run first because getCallerInfo only reads the static fields it fills.
        setNames();
        String logText = getCallerInfo();

        // Append input objects.
        switch (objs.length) {
            // With no objects only the prefix is logged. With one object it is appended as is, and
            // null becomes the marker. With two or more, the first is a format string: ("id:%s",
            // "x") appends "id:x".
            case 0:
                break;
            case 1:
                if (objs[0] == null) {
                    logText += "<< NULL >>";
                } else {
                    logText += objs[0];
                }
                break;
            default:
                String format = String.valueOf(objs[0]);
                Object[] args = new Object[objs.length - 1];
                for (int i = 0; i < args.length; i++) {
                    args[i] = objs[i + 1];
                }
                logText += String.format(format, args);
                break;
        }

        // Log.println's return value, the number of bytes written, is passed back to the caller.
        length = Log.println(type, pkgName, logText);

        return length;
    }

    /**
     * 発生元の情報を生成する。
     *
     * @return 発生元の情報
     */
    private static String getCallerInfo() {
        // For example, a call from KppUtil.isValidKppLib produces a prefix such as
        // "KppUtil.isValidKppLib[93]:".
        return String.format("%s.%s[%d]:", clsName, mtdName, lineNumber);
    }

    /**
     * 関連する現在のパッケージ名、クラス名、メソッド名、ライン番号を設定する。<br>
     */
    private static void setNames() {

        pkgName = LogUtil.class.getPackage().getName();
        clsName = LogUtil.class.getSimpleName();
        mtdName = "";
        lineNumber = 0;

        // スタックトレースから呼び出し元を特定する
        try {
            // The exception is thrown and caught only to capture the current stack trace.
            throw new Exception();
        } catch (Exception ee) {

            StackTraceElement[] trace = ee.getStackTrace();
            if (trace == null) {
                return;
            }

            // The first frame whose class is not LogUtil is taken as the caller, which skips
            // setNames, println and the level method. If Class.forName fails, the loop moves on to
            // the next frame.
            for (int i = 0; i < trace.length; i++) {
                try {
                    if (!trace[i].getClassName().equals(LogUtil.class.getName())) {

                        Class<?> callerClass = Class.forName(trace[i]
                                .getClassName());
                        pkgName = callerClass.getPackage().getName();
                        clsName = callerClass.getSimpleName();
                        // getSimpleName is empty for anonymous classes, so the fully qualified
                        // name with its package removed is used instead, giving a name like
                        // Outer$1.
                        if (clsName == null || clsName.length() == 0) {
                            clsName = trace[i].getClassName().replace(
                                    pkgName + ".", "");
                        }
                        mtdName = trace[i].getMethodName();
                        lineNumber = trace[i].getLineNumber();
                        break;
                    }
                } catch (ClassNotFoundException e) {
                }
            }
        }
    }

    // ---------------------------------------------------------------//

    /**
     * Verbose ログを出力する。<br>
     * <br>
     * @param objs 出力する文字列
     */
    public static final void v(Object... objs) {
        // While ENABLE_VERBOSE is false, the arguments are ignored and println is never reached.
        if (ENABLE_VERBOSE) {
            println(Log.VERBOSE, objs);
        }
    }

    /**
     * Debug ログを出力する。<br>
     * <br>
     * @param objs 出力する文字列
     */
    public static final void d(Object... objs) {
        if (ENABLE_DEBUG) {
            println(Log.DEBUG, objs);
        }
    }

    /**
     * Info ログ（出力は無効）。<br>
     * <br>
     * @param objs 出力する文字列
     */
    public static final void i(Object... objs) {
    }

    /**
     * Warn ログ（出力は無効）。<br>
     * <br>
     * @param objs 出力する文字列
     */
    public static final void w(Object... objs) {
    }

    /**
     * Error ログ（出力は無効）。<br>
     * <br>
     * @param objs 出力する文字列
     */
    public static final void e(Object... objs) {
    }

    /**
     * タグを指定して Debug ログを出力する。<br>
     *
     * @param tag
     * @param text
     */
    public static final void dLog(String tag, String text) {
        if (ENABLE_DEBUG) {
            // The caller's tag and text are passed straight to Log.d without the caller prefix.
            Log.d(tag, text);
        }
    }
}
