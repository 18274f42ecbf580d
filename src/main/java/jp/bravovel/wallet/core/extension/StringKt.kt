/*
 * Extension functions on String that convert text: hex to bytes, URL encoding and decoding, date
 * parsing, fixed-width grouping of invoice and Ponta ID strings, and a SHA-256 digest via StrUtil.
 * Several of them wrap their work in runCatching, so bad input gives null or an empty string
 * instead of an exception. None of them share state.
 */
package jp.bravovel.wallet.core.extension

import java.net.URLDecoder
import java.net.URLEncoder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import jp.bravovel.wallet.util.StrUtil

/**
 * <pre>
 * 16進数文字列 を ByteArray に変換
 *
 * @return ByteArray
 * </pre>
 */
fun String.hexStringToByteArray(): ByteArray {
    // Each pair of characters becomes one byte, so "0aff" gives [10, -1] because 255 wraps to -1.
    // An odd length parses the last single character alone. A non-hex character throws, since
    // nothing catches it here.
    return this.chunked(2).map { it.toInt(16).toByte() }.toByteArray()
}

/**
 * <pre>
 * 文字列をデコードします。
 *
 * @return デコードされた文字列
 * </pre>
 */
fun String.decode(): String {
    // A failed decode returns "", so callers cannot tell it apart from empty input.
    return runCatching {
        URLDecoder.decode(this, "UTF-8")
    }.getOrNull() ?: ""
}

/**
 * <pre>
 * 文字列をエンコードします。
 *
 * @return エンコードされた文字列
 * </pre>
 */
fun String.encode(): String {
    return runCatching {
        URLEncoder.encode(this, "UTF-8")
    }.getOrNull() ?: ""
}

/**
 * <pre>
 * 指定された日付フォーマットに従って文字列をDate型に変換します。
 *
 * @param dateFormat 日付のフォーマット文字列
 * @return 変換されたDate型のオブジェクト、フォーマットが一致しない場合はnull
 * </pre>
 */
fun String.toDate(dateFormat: String): Date? {
    return runCatching {
        SimpleDateFormat(dateFormat, Locale.JAPAN).parse(this)
    }.getOrNull()
}

fun String.toInvoiceFormat(): String? {
    return runCatching {
        // The widths sum to 44, the length isInvoiceBarcode requires. Shorter input makes
        // substring throw, which gives null. Longer input has its extra characters dropped.
        val listStr = listOf(2, 6, 21, 1, 6, 1, 6, 1)
        var i = 0
        val listStrFormat = ArrayList<String>()
        listStr.forEach { n ->
            listStrFormat.add(this.substring(i, i + n))
            i += n
        }
        "(${listStrFormat[0]}) ${listStrFormat[1]}-${listStrFormat[2]}-${listStrFormat[3]}-${listStrFormat[4]}-${
            listStrFormat[5]
        }-${listStrFormat[6]}-${listStrFormat[7]}"
    }.getOrNull()
}

fun String.isInvoiceBarcode(): Boolean {
    // Digits are not checked here; isNumeric does that separately.
    return this.length == 44 && this.startsWith("91")
}

fun String.isNumeric(): Boolean {
    // An empty string returns true. isDigit also accepts non-ASCII Unicode digits.
    return this.all { c -> c.isDigit() }
}

fun String.restrictLength(max: Int): String {
    // A negative max makes substring throw.
    return if (this.length >= max) this.substring(0, max) else this
}

fun String.toPontaIdFormat(): String? {
    return runCatching {
        // The widths sum to 15, and groups are joined by two spaces: "123456789012345" becomes
        // "1234  5678  9012  345".
        val listStr = listOf(4, 4, 4, 3)
        var i = 0
        val listStrFormat = ArrayList<String>()
        listStr.forEach { n ->
            listStrFormat.add(this.substring(i, i + n))
            i += n
        }
        "${listStrFormat[0]}  ${listStrFormat[1]}  ${listStrFormat[2]}  ${listStrFormat[3]}"
    }.getOrNull()
}

fun String.toSHA256(): String? {
    return runCatching {
        StrUtil.getSha256(this)
    }.getOrNull()
}
