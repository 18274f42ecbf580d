/*
 * Trade-reservation response parsed by Moshi; @Json maps snake_case keys to the fields, while
 * unannotated httpResCd binds by its own name.
 */
package jp.bravovel.wallet.data.source.remote.api.model

import com.squareup.moshi.Json

import jp.bravovel.wallet.data.source.remote.api.enum_.HttpStatusCode

data class Tradingreserveif(
    val httpResCd: Int,
    @field:Json(name = "result_code")
    val resultCode: String = "",
    @field:Json(name = "result_code_detail")
    val resultCodeDetail: String = "",
    @field:Json(name = "reserve_id")
    val reserveId: String = ""
) {
    /** 取引予約リクエストのHTTPレスポンス成功判定 */
    fun isHttpResponseOk(): Boolean {
        return HttpStatusCode.OK.code == this.httpResCd
    }

    /** 取引予約リクエストの結果コード判定 */
    fun isResultCodeSuccess(): Boolean {
        // Compares resultCode only; resultCodeDetail and reserveId are not checked.
        return AWTResultCode.SUCCESS.code == this.resultCode
    }
}
