package jp.bravovel.wallet.db.entity

import androidx.annotation.Keep

/**
 * POINT PROGRAM情報を格納するEntityクラス
 *
 * @param httpResCd Http response code
 * @param resultCd  受信情報 response code
 * @param badgeDate 受信情報
 */
@Keep
data class PointProgramInfoEntity(val httpResCd: Int, val resultCd: String?, val badgeDate: String?) {
    /**
     * Http response code 200
     * @return true if response code 200
     */
    val isHttpResCd: Boolean
        get() = httpResCd == 200

    /**
     * Result code "0"
     * @return true if result code "0"
     */
    val isResultCd: Boolean
        get() = resultCd == "0"
}
