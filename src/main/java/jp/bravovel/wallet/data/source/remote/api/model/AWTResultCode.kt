/*
 * Names the two-character response codes; only 10 means success, and every other code starts with
 * a letter that marks its group.
 */
package jp.bravovel.wallet.data.source.remote.api.model

/**
 * AWTレスポンスコード
 */
enum class AWTResultCode(val code: String) {
    // SUCCESS
    SUCCESS("10"),

    // ERROR_LEVEL_DB
    MANAGED_NUMBER_ERROR("U1"),

    // ERROR
    PARAMETER_ERROR("P1"),
    EXISTENCE_ERROR("P2"),
    PROCESSED_ERROR("P3"),

    // ERROR_LEVEL_MOCHIMSP
    ERROR_RETRIEVABLE("E1"),
    ERROR_NO_RETRY("E2")
}
