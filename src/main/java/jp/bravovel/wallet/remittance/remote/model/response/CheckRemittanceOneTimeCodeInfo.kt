/*
 * Models the reply to a one-time code check as three optional parts: common codes, the check
 * result and user details. Each detail part pairs an HTTP status with a result code and offers
 * separate tests for status 200 and the success code. createErrorInfo builds a failure reply with
 * no parts.
 */
package jp.bravovel.wallet.remittance.remote.model.response

import jp.bravovel.wallet.model.BaseParameter
import jp.bravovel.wallet.remittance.common.RemitDefinitionConstants
import jp.bravovel.wallet.remittance.remote.model.Codeisyif
import java.net.HttpURLConnection

class CheckRemittanceOneTimeCodeInfo ( val createDate: String,
                                       val codeisyif: Codeisyif?,
                                       val oneTimeCdCheckif: OneTimeCdCheckif?,
                                       val userif: Userif?): BaseParameter() {

    data class OneTimeCdCheckif(
            val httpResCd: Int?,
            val resultCd: String?) {
        fun isHttpResCd(): Boolean {
            // A null status counts as not OK here, so a missing value never passes.
            return httpResCd != null && httpResCd == HttpURLConnection.HTTP_OK
        }
        fun isResultCd(): Boolean {
            return resultCd == RemitDefinitionConstants.RESULT_SUCCESS_CCA00000
        }
    }

    data class Userif(
            val httpResCd: Int,
            val resultCd: String?,
            val cntrctStatCd: String?,
            val useStatCd: String?,
            val wmMgNumber: String?,
            val remittanceAmount: Int?

    ) {
        fun isHttpResCd(): Boolean {
            // The status is non-null in this part, so no null guard is used, unlike the check
            // result.
            return httpResCd == HttpURLConnection.HTTP_OK
        }

        fun isResultCd(): Boolean {
            return resultCd == RemitDefinitionConstants.RESULT_SUCCESS_CCA00000
        }
    }

    companion object {
        fun createErrorInfo(resultCode: Int): CheckRemittanceOneTimeCodeInfo {
            // createDate is empty and all parts are null, so only the inherited resultCode tells
            // the caller what happened.
            return CheckRemittanceOneTimeCodeInfo("", null, null, null).apply {
                this.resultCode = resultCode
            }
        }
    }

}
