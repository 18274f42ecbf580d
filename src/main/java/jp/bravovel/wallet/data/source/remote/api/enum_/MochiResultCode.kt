/*
 * Names the string response codes, which begin with 1 for success and run up to 8 for registered.
 */
package jp.bravovel.wallet.data.source.remote.api.enum_

/**
 * M2M決済レスポンスコード
 */
enum class MochiResultCode(val code: String) {
    SUCCESS("1"),
    INVALID_ID("2"),
    REGISTRATION_CLOSED("3"),
    PARAMETER_ERROR("4"),
    SYSTEM_ERROR("5"),
    MAINTENANCE("6"),
    INFRASTRUCTURE_FAILURE("7"),
    REGISTERED("8"),
}
