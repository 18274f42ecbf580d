/*
 * Lists the credit card statuses; each value holds the exact status text as a string.
 */
package jp.bravovel.wallet.enums

/**
 * クレジットステータス
 *
 * @param value クレジットステータス各値
 */
enum class UserPropertyCreditType(val value: String) {

    CREDIT_CS_INQUIRY("CS問い合わせ"),
    CREDIT_FAMILY_GOLD("家族会員ゴールド"),
    CREDIT_FAMILY_REGULAR("家族会員レギュラー"),
    CREDIT_APPLY("申込中"),
    CREDIT_CORPORATE("法人契約"),
    CREDIT_NO_HOLD("未保有"),
    CREDIT_NO_HOLD_NEGATIVE("未保有（消極的）"),
    CREDIT_IN_USE_GOLD("利用中ゴールド"),
    CREDIT_IN_USE_REGULAR("利用中レギュラー"),
    CREDIT_NOT_APPLY("申込不可"),
    CREDIT_ERROR("表示不可（エラー）"),
    CREDIT_RESPONSE_LIMIT("流量制限中"),
    CREDIT_AU_ID_CANCELLATION("auID紐付け解除"),
    /**
     * The only value in English text; every other value is Japanese.
     */
    CREDIT_UNKNOWN("unknown");
}
