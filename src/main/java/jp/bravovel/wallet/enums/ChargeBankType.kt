package jp.bravovel.wallet.enums

/**
 * au Walletに登録されている銀行情報
 */
enum class ChargeBankType(val type: String) {
    /**
     * セブン銀行
     */
    SEVEN("01"),
    /**
     * ローソン銀行
     */
    LAWSON("02")
}
