/*
 * Lists the bank-link statuses; each value holds the exact status text.
 */
package jp.bravovel.wallet.enums

/**
 * じぶん銀行ステータス
 *
 * @param value じぶん銀行ステータス各値
 */
enum class UserPropertyJbankType(val value: String) {

    JBANK_NO_HOLD("プリペ未保有"),
    JBANK_BEFORE_COOPERATE("じぶん銀行連携前"),
    JBANK_AFTER_COOPERATE("じぶん銀行連携後"),
    JBANK_IN_COOPERATE("じぶん銀行連携中"),
    JBANK_ERROR("表示不可（エラー）"),
    JBANK_ACCOUNT_TRANSFER_IMPOSSIBLE("口座振替不可ユーザ"),
    JBANK_RESPONSE_LIMIT("流量制限中"),
    JBANK_UNKNOWN("unknown");
}
