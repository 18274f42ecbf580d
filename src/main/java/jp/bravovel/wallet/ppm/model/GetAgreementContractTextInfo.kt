/*
 * Holds a list of policy entries, each with a code, a text and a kiyakuNumCode, plus the
 * resultCode inherited from BaseParameter. Entries are built from JSONObjects by
 * Policy.createFromJsonObject, then read and updated by kiyakuNumCode. setDefaultPolicyList seeds
 * two entries with null text when the list is null or empty, and createErrorInfo gives an instance
 * carrying only a result code.
 */
package jp.bravovel.wallet.ppm.model

import jp.bravovel.wallet.common.ActionConstants
import jp.bravovel.wallet.model.BaseParameter
import jp.bravovel.wallet.util.JsonUtil

import org.json.JSONObject

data class GetAgreementContractTextInfo(
    var policyList: List<Policy>?
) : BaseParameter() {

    data class Policy(
        val kiyakuCode: String?,
        var kiyakuText: String?,
        val kiyakuNumCode: String?
    ) {
        companion object {
            fun createFromJsonObject(jsonObject: JSONObject) = Policy(
                kiyakuCode = JsonUtil.getString(jsonObject, "kiyakuCode"),
                kiyakuText = JsonUtil.getString(jsonObject, "kiyakuText"),
                kiyakuNumCode = JsonUtil.getString(jsonObject, "kiyakuNumCode")
            )
        }
    }

    /**
     * Returns the first matching entry's text, or null if the list is null, no entry matches, or
     * its text is null.
     */
    fun getPersonalContractText(kiyakuNumCode: String): String? {
        return policyList
            ?.find { it.kiyakuNumCode == kiyakuNumCode }
            ?.kiyakuText
    }

    /**
     * Updates only the first matching entry in place; with no match or a null list nothing
     * happens.
     */
    fun setPersonalContractText(kiyakuNumCode: String, kiyaku: String) {
        policyList
            ?.find { it.kiyakuNumCode == kiyakuNumCode }
            ?.apply {
                kiyakuText = kiyaku
            }
    }

    fun setDefaultPolicyList() {
        // An existing non-empty list is kept as it is.
        if (policyList.isNullOrEmpty()) {
            policyList = mutableListOf(
                Policy(
                    kiyakuCode = null,
                    kiyakuText = null,
                    kiyakuNumCode = "N0010"
                ),
                Policy(
                    kiyakuCode = null,
                    kiyakuText = null,
                    kiyakuNumCode = "N0020"
                )
            )
        }
    }

    fun isSuccess(): Boolean {
        return resultCode == ActionConstants.ResultCode.SUCCESS
    }

    companion object {
        /**
         * policyList stays null, so getPersonalContractText returns null until
         * setDefaultPolicyList runs.
         */
        fun createErrorInfo(resultCode: Int): GetAgreementContractTextInfo {
            return GetAgreementContractTextInfo(
                policyList = null
            ).apply {
                this.resultCode = resultCode
            }
        }
    }
}
