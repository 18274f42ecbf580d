/*
 * Maps the held HTTP code string to an int: "200" gives 0, "0" gives 200, anything else gives 999.
 */
package jp.bravovel.wallet.model.flyer

/**
 * コード表示判定Kコード
 */
data class Codeisyif(
    val httpResCd: String,
    val resultCd: String?
) {
    // Result判定
    fun checkHttpResCd(): Int {
        return when (httpResCd) {
            200.toString() -> 0
            "0" -> 200
            else -> 999
        }
    }
}
