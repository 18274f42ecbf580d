/*
 * Holds the HTTP status and result code returned by the mail address registration or change call,
 * and answers yes or no checks by comparing them with enum codes. None of the result code checks
 * look at the HTTP status.
 */
package jp.bravovel.wallet.data.source.remote.api.model

import jp.bravovel.wallet.data.source.remote.api.enum_.COCOAResultCode
import jp.bravovel.wallet.data.source.remote.api.enum_.HttpStatusCode

/**
 * メールアドレス登録・変更IFの結果判定を行うための情報
 */
data class MailAddressif(val httpResCd: Int, val resultCd: String = "") {
    /**
     * HTTPレスポンスが正常かどうか
     */
    fun isHttpResponseOk(): Boolean {
        return this.httpResCd == HttpStatusCode.OK.code
    }

    /**
     * 結果コードが正常かどうか
     */
    fun isResultCodeSuccess(): Boolean {
        return this.resultCd == COCOAResultCode.SUCCESS.code
    }

    /**
     * 処理が異常終了したかどうか
     */
    fun hasError(): Boolean {
        return hasMailAddressError() || !isResultCodeSuccess()
    }

    /**
     * メールアドレスの登録・変更処理が異常終了したかどうか
     */
    fun hasMailAddressError(): Boolean {
        // The expired one-time code and duplicate address codes are named, but any code other than
        // success also returns true, so hasError gives the same answer as this method.
        return (resultCd == COCOAResultCode.EXPIRED_ONETIME_CODE.code
                || resultCd == COCOAResultCode.DUPLICATE_MAIL_ADDRESS.code) || !isResultCodeSuccess()
    }
}
