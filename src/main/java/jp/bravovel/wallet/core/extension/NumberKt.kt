package jp.bravovel.wallet.core.extension

import android.content.res.Resources
import java.text.NumberFormat
import java.util.Locale

/** 3桁区切りのカンマ付き文字列 (例: 1234567 -> "1,234,567") */
fun Int.toStringWithComma(): String = NumberFormat.getNumberInstance(Locale.JAPAN).format(this)

/** 3桁区切りのカンマ付き文字列 (例: 1234567 -> "1,234,567") */
fun Long.toStringWithComma(): String = NumberFormat.getNumberInstance(Locale.JAPAN).format(this)

/** dp を px に変換 (端末の画面密度で換算し、小数点以下は切り捨て) */
val Int.toPx: Int
    get() = (this * Resources.getSystem().displayMetrics.density).toInt()

/** レスポンスのフラグ値 (1: true, それ以外: false) */
fun Int.responseParameterToBoolean(): Boolean = this == 1

/** リクエストのフラグ値 (true: "1", false: "0") */
fun Boolean.requestParameterToString(): String = if (this) "1" else "0"
