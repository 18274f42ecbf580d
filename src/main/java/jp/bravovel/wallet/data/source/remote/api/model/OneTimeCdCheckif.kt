package jp.bravovel.wallet.data.source.remote.api.model

import jp.bravovel.wallet.data.source.remote.api.enum_.COCOAResultCode
import jp.bravovel.wallet.data.source.remote.api.enum_.HttpStatusCode

/**
 * ワンタイムコード検証リクエスト API レスポンスモデル
 */
data class OneTimeCdCheckif(
    /**
     * HTTPコード
     */
    val httpResCd: Int,
    /**
     * APIリクエストの結果コード
     */
    val resultCd: String?,
    /**
     * API内部処理用ID
     */
    val onetmId: String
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
