/*
 * Maps integer identity status codes to entries; valueOf(Int) returns ERROR (90) for any unknown
 * code, such as 5.
 */
package jp.bravovel.wallet.enums

enum class JbankStatus constructor(val status: Int) {
    // 未確認
    IDENTITY_UNCONFIRMED(1),

    // 申込中
    IDENTITY_APPLY(2),

    // 確認済み
    IDENTITY_CONFIRMED(3),

    // 振込対象外
    ACCOUNT_TRANSFER_IMPOSSIBLE(4),

    RESPONSE_LIMIT(70),

    // エラー
    ERROR(90);

    companion object {
        fun valueOf(status: Int): JbankStatus {
            return values().firstOrNull { it.status == status } ?: ERROR
        }
    }
}
