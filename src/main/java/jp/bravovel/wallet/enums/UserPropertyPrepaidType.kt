/*
 * Lists the prepaid card statuses; each value holds the exact status text.
 */
package jp.bravovel.wallet.enums

/**
 * プリペイドステータス
 *
 * @param value プリペイドステータス各値
 */
enum class UserPropertyPrepaidType(val value: String) {

    PREPAID_LOCKED("一時停止中"),
    PREPAID_USE_RESTRICTION("決済利用制限中"),
    PREPAID_APPLY("申込中"),
    PREPAID_FIRST_LOCKED("初回ロック中"),
    PREPAID_CORPORATE("法人契約"),
    PREPAID_NO_HOLD("未保有"),
    PREPAID_IN_USE("利用中"),
    PREPAID_ERROR("エラー"),
    PREPAID_RESPONSE_LIMIT("流量制限中"),
    PREPAID_UNKNOWN("unknown");
}
