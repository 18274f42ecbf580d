package jp.bravovel.wallet.enums

/**
 * 特典付与結果のコード。
 */
enum class CouponGiveResultCdType(val type: String) {

    /**
     * 成功
     */
    SUCCES("0"),

    /**
     * エラー
     */
    ERROR("1"),

    /**
     * 使用不可
     */
    DISABLE("2");
}
