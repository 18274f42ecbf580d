/*
 * Models the reply to a one-time code request: common codes plus an optional part holding the
 * issued code and its expiry time. createErrorInfo builds a failure reply that has neither part.
 */
package jp.bravovel.wallet.remittance.remote.model.response

import jp.bravovel.wallet.model.BaseParameter
import jp.bravovel.wallet.remittance.common.RemitDefinitionConstants
import jp.bravovel.wallet.remittance.remote.model.Codeisyif
import java.net.HttpURLConnection

class GetRemittanceOneTimeCodeInfo ( val createDate: String,
                               val codeisyif: Codeisyif?,
                               val oneTimeCdif: OnetimeCdif?): BaseParameter() {

    data class OnetimeCdif(
            val httpResCd: Int?,
            val resultCd: String?,
            val oneTimeCd: String?,
            val effLimitDtime: String?) {
        fun isHttpResCd(): Boolean {
            // A missing status makes this false, even if resultCd holds the success code.
            return httpResCd != null && httpResCd == HttpURLConnection.HTTP_OK
        }
        fun isResultCd(): Boolean {
            return resultCd == RemitDefinitionConstants.RESULT_SUCCESS_CCA00000
        }
    }

    companion object {
        fun createErrorInfo(resultCode: Int): GetRemittanceOneTimeCodeInfo {
            // The date is empty and both parts are null, so only resultCode carries the error.
            return GetRemittanceOneTimeCodeInfo("", null, null).apply {
                this.resultCode = resultCode
            }
        }
    }

}
