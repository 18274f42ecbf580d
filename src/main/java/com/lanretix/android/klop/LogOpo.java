/*
 * Writes timestamped lines to a separate per-model "_opo.txt" file only when FILE_OUT is set, and
 * deletes that file through Log's deleteLog.
 */
package com.lanretix.android.klop;

import android.content.Context;
import android.os.Build;

import java.util.Date;

/**
 * デバッグログ
 *
 */

class LogOpo extends Log {

    static final String FILE_OPO = DIR + (Build.MODEL + PACKAGE_NAME + "_opo") + ".txt";  //機種名_パッケージ末尾_opo.txt

    static void write(String tag, String value) {
        if (FILE_OUT) {
            fileWrite(FILE_OPO, FORMAT.format(new Date()) + '\t' + value + NEWLINE);
        }
    }

    static void deleteLogCell(Context context) {
        deleteLog(context, FILE_OPO);
    }
}
