/*
 * Holds the auto-charge inquiry response: creation date, result code, a Codeisyif status and
 * optional auth and auto-charge sections. AutoChargeInfo turns raw code strings into display
 * labels through private enums.
 */
package jp.bravovel.wallet.data.source.remote.api.model

import jp.bravovel.wallet.model.BaseParameter

/**
 * codeisyif has no default value, so every construction must pass it, though null is accepted.
 */
data class AutoChargeUseInquiry(
    val createDate: String = "",
    val resultCd: String = "",
    val codeisyif: Codeisyif?,
    val authif: Authif? = null,
    val autoChargeInfo: AutoChargeInfo? = null,
) : BaseParameter() {
    data class Authif(
        val authUsable: String? = null,
    )

    data class AutoChargeInfo(
        val usable: String? = null,
        val chargeMeans: String? = null,
        val chargeType: String? = null,
    ) {
        private enum class UsableType(val type: String, val value: String) {
            ON("1", "ON"),
            OFF("9", "OFF")
        }

        /**
         * Only the code "1" counts as usable; null, "9" or any other text gives false.
         */
        fun isUsable(): Boolean {
            return usable == UsableType.ON.type
        }

        private enum class ChargeMeansType(val type: String, val value: String) {
            AU_JBANK("01", "auじぶん銀行"),
            AU_EASY_PAY("02", "auかんたん決済"),
            AU_PAY_CARD("03", "au PAY カード");

            companion object {
                /**
                 * Returns the label of the first entry whose type equals the code, so "02" gives
                 * "auかんたん決済", while null or "04" give null.
                 */
                fun typeToValue(type: String?): String? {
                    return values().firstOrNull { it.type == type }?.value
                }
            }
        }

        fun getChargeMeansValue(): String? {
            return ChargeMeansType.typeToValue(chargeMeans)
        }

        private enum class ChargeType(val type: String, val value: String) {
            CERTAIN_AMOUNT_CHARGE("1", "一定額チャージ"),
            SHORTAGE_CHARGE("2", "不足額チャージ");

            companion object {
                fun typeToValue(type: String?): String? {
                    return values().firstOrNull { it.type == type }?.value
                }
            }
        }

        fun getChargeTypeValue(): String? {
            return ChargeType.typeToValue(chargeType)
        }

        /**
         * With usable "1" this gives the charge-means label, or "未取得" when chargeMeans is unknown;
         * "9" gives "未設定"; null or any other code gives "未取得".
         */
        fun getCustomDimensionValue(): String = if (usable == UsableType.ON.type) getChargeMeansValue()
            ?: "未取得" else if (usable == UsableType.OFF.type) "未設定" else "未取得"
    }

}
