package jp.bravovel.wallet.core.extension

import okhttp3.Request
import okhttp3.Response
import okio.Buffer

/** リクエストボディの文字列 (ボディがなければ null)。送信するボディはそのまま残る。 */
fun Request.bodyToString(): String? {
    val body = body() ?: return null
    return try {
        Buffer().also { body.writeTo(it) }.readUtf8()
    } catch (e: Exception) {
        null
    }
}

/** レスポンスボディの文字列 (ボディがなければ null)。peekBody で読むので呼出し元のボディは読まれないまま残る。 */
fun Response.bodyToString(): String? {
    if (body() == null) return null
    return try {
        peekBody(Long.MAX_VALUE).string()
    } catch (e: Exception) {
        null
    }
}
