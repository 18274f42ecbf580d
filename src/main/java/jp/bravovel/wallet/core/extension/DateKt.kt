package jp.bravovel.wallet.core.extension

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/** 指定フォーマットの日付文字列 (例: "yyyy/MM/dd") */
fun Date.formatToString(pattern: String): String = SimpleDateFormat(pattern, Locale.JAPAN).format(this)

/** 指定日数後(負なら前)の日時 */
fun Date.addDays(days: Int): Date = Calendar.getInstance().apply {
    time = this@addDays
    add(Calendar.DAY_OF_MONTH, days)
}.time
