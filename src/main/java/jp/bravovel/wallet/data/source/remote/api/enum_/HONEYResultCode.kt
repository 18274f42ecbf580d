/*
 * Names the single success code of HONEY responses; no other code has a constant.
 */
package jp.bravovel.wallet.data.source.remote.api.enum_

enum class HONEYResultCode(val code: String) {
    SUCCESS("HNY01000")
}
