/*
 * Gives each string result code of a response a name; the values run from 0 to 9, with 4 and 5 not
 * used.
 */
package jp.bravovel.wallet.data.source.remote.api.enum_

/**
 * コンビニレスポンスコード
 */
enum class BiscuitResultCode(val code: String) {
    SUCCESS("0"),
    AUTHORIZATION_ERROR("1"),
    PARAMETER_ERROR("2"),
    SYSTEM_ERROR("3"),
    COCOA_MAINTENANCE("6"),
    COCOA_INTERNAL_NETWORK_ERROR("7"),
    DATA_NOT_ARRIVED("8"),
    EVA_MAINTENANCE("9")
}
