/*
 * Models the HTTP and result codes of a registration request and sorts the result code into
 * success, one-time code error or other error. hasError is built from the two checks below it.
 */
package jp.bravovel.wallet.data.source.remote.api.model

import jp.bravovel.wallet.data.source.remote.api.enum_.COCOAResultCode
import jp.bravovel.wallet.data.source.remote.api.enum_.HttpStatusCode

/**
 * au ID登録申請 API レスポンスモデル
 */
data class OnetmIdif(
    /**
     * HTTPコード
     */
    val httpResCd: Int,
    /**
     * APIリクエストの結果コード
     */
    val resultCd: String = ""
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

    /**
     * APIリクエストの結果コードエラーチェック
     */
    fun hasError(): Boolean {
        // True whenever the result code is not the success code. The HTTP status is not
        // considered.
        return hasOneTimeCodeError() || !isResultCodeSuccess
    }

    /**
     * OneTimeCodeエラーの場合
     */
    fun hasOneTimeCodeError(): Boolean {
        // Matches exactly three codes: invalid with retry, invalid and expired one-time code. Any
        // other value returns false.
        return  (this.resultCd == COCOAResultCode.INVALID_RETRY_ONETIME_CODE.code
                || this.resultCd == COCOAResultCode.INVALID_ONETIME_CODE.code
                || this.resultCd == COCOAResultCode.EXPIRED_ONETIME_CODE.code)

    }
}
