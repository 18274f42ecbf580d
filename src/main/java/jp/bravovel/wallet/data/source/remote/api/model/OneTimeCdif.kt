package jp.bravovel.wallet.data.source.remote.api.model

import jp.bravovel.wallet.data.source.remote.api.enum_.COCOAResultCode
import jp.bravovel.wallet.data.source.remote.api.enum_.HttpStatusCode

/**
 * ワンタイムコードリクエスト API レスポンスモデル
 */
data class OneTimeCdif(
    /**
     *  HTTPコード
     */
    val httpResCd: Int,
    /**
     *  APIリクエストの結果コード
     */
    val resultCd: String?
) {
    /**
     * HTTPコードチェック
     */
    val isHttpResponseOk: Boolean
        get() = this.httpResCd == HttpStatusCode.OK.code

    /**
     * APIリクエストの結果コードチェック
     */
    val isResultCodeSuccess: Boolean
        get() = this.resultCd == COCOAResultCode.SUCCESS.code
}
