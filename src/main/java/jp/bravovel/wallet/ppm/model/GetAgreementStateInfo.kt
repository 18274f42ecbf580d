/*
 * Holds an agreement-state response: a channel code and a list of per-terms entries, each built
 * from JSON by Agreement.createFromJsonObject. getNumCode and getValidAgreementFlag use the first
 * entry whose kiyakuCode matches, and throw IllegalStateException through checkNotNull when the
 * list is null, nothing matches or the field is null. getValidAgreementFlag also throws
 * NoSuchElementException if no AgreementType status equals the flag. shouldShowAgreement scans the
 * list for entries still needing consent, and createErrorInfo builds an empty instance that
 * carries only a result code.
 */
package jp.bravovel.wallet.ppm.model

import jp.bravovel.wallet.common.ActionConstants
import jp.bravovel.wallet.enums.AgreementType
import jp.bravovel.wallet.model.BaseParameter
import jp.bravovel.wallet.util.JsonUtil
import org.json.JSONObject

data class GetAgreementStateInfo(
    val channelCode: String?,
    val agreementList: List<Agreement>?
) : BaseParameter() {

    /**
     * Compares the resultCode inherited from BaseParameter, so any code but SUCCESS counts as an
     * error.
     */
    val isError: Boolean get() = resultCode != ActionConstants.ResultCode.SUCCESS

    /**
     * kiyakuCodeに一致する利用規約をもとに
     * 最新のnumCodeを文字列で取得する
     */
    fun getNumCode(kiyakuCode: String?) = checkNotNull(
        agreementList?.firstOrNull { it.kiyakuCode == kiyakuCode }?.kiyakuLatestNumCode
    ) {
        "規約コード(${kiyakuCode})が一致しない、もしくはagreementListがNullです"
    }

    /**
     * kiyakuCodeに一致する利用規約をもとに
     * 有効な同意フラグをAgreementTypeで取得する
     */
    fun getValidAgreementFlag(kiyakuCode: String?) = checkNotNull(
        agreementList?.firstOrNull { it.kiyakuCode == kiyakuCode }?.validAgreementFlag
    ) {
        "規約コード(${kiyakuCode})が一致しない、もしくはagreementListがNullです"
    }.let { flag ->
        AgreementType.values().first { it.status == flag }
    }

    /**
     * Returns true at the first entry that needs showing; a null or empty list gives false.
     */
    fun shouldShowAgreement(): Boolean {
        agreementList?.forEach { item ->
            when {
                // For these five codes, any flag other than ACCEPTED, null included, triggers; the
                // when has no else, so other codes fall through and the loop continues.
                item.kiyakuCode == "A011A" && item.validAgreementFlag != AgreementType.ACCEPTED.status -> return true
                item.kiyakuCode == "A013A" && item.validAgreementFlag != AgreementType.ACCEPTED.status -> return true
                item.kiyakuCode == "Y001A" && item.validAgreementFlag != AgreementType.ACCEPTED.status -> return true
                item.kiyakuCode == "Y004A" && item.validAgreementFlag != AgreementType.ACCEPTED.status -> return true
                item.kiyakuCode == "Y005A" && item.validAgreementFlag != AgreementType.ACCEPTED.status -> return true
                // Y001B triggers only on UNSELECTED, so other non-accepted flags on it do not.
                item.kiyakuCode == "Y001B" && item.validAgreementFlag == AgreementType.UNSELECTED.status -> return true
            }
        }
        return false
    }

    data class Agreement(
        val kiyakuCode: String?,
        val kiyakuName: String?,
        val kiyakuLatestNumCode: String?,
        val kiyakuLatestNumName: String?,
        val optOutKahiFlag: String?,
        val agreementStartDate: String?,
        val agreementChannelName: String?,
        val validAgreementFlag: String?
    ) {
        companion object {
            /**
             * Each field is read by its own key through JsonUtil.getString, so a value's
             * nullability follows that helper.
             */
            fun createFromJsonObject(jsonObject: JSONObject): Agreement {
                return Agreement(
                    kiyakuCode = JsonUtil.getString(jsonObject, "kiyakuCode"),
                    kiyakuName = JsonUtil.getString(jsonObject, "kiyakuName"),
                    kiyakuLatestNumCode = JsonUtil.getString(jsonObject, "kiyakuLatestNumCode"),
                    kiyakuLatestNumName = JsonUtil.getString(jsonObject, "kiyakuLatestNumName"),
                    optOutKahiFlag = JsonUtil.getString(jsonObject, "optOutKahiFlag"),
                    agreementStartDate = JsonUtil.getString(jsonObject, "agreementStartDate"),
                    agreementChannelName = JsonUtil.getString(jsonObject, "agreementChannelName"),
                    validAgreementFlag = JsonUtil.getString(jsonObject, "validAgreementFlag")
                )
            }
        }
    }

    companion object {
        /**
         * Both fields are null here, so the lookups throw and shouldShowAgreement returns false on
         * this instance.
         */
        fun createErrorInfo(resultCode: Int) = GetAgreementStateInfo(null, null).also {
            it.resultCode = resultCode
        }
    }
}
