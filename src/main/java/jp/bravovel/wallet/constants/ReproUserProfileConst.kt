package jp.bravovel.wallet.constants

/**
 * Reproユーザープロファイルの定数
 */
class ReproUserProfileConst {

    /**
     * ユーザープロファイルの値。
     * The codes are those of the auto-charge setting (the same as AutoChargeUseInquiry.AutoChargeInfo's
     * chargeType / chargeMeans), read from the completion page's query.
     */
    object Value {
        /** オートチャージ手法 (chargeType) */
        val chargeTypeMap: Map<String, String> = mapOf(
            "1" to "一定額チャージ",
            "2" to "不足額チャージ"
        )

        /** オートチャージ手段 (chargeMeans) */
        val chargeMeansMap: Map<String, String> = mapOf(
            "01" to "auじぶん銀行",
            "02" to "auかんたん決済",
            "03" to "au PAY カード"
        )
    }
}
