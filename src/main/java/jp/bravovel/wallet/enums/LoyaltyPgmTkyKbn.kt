package jp.bravovel.wallet.enums

/**
 * The codes are the strings "1" to "3", so compare them with status, not with the ordinal.
 */
enum class LoyaltyPgmTkyKbn (val status: String) {
    APPLYING("1"),  // 連携中
    APPLY("2"),  // 連携済み
    NOT_APPLY("3"); // 未申込
}
