/*
 * Lists contract types with the integer codes 0, 1 and 90.
 */
package jp.bravovel.wallet.data.source.remote.api.model

enum class UserContractAuType(val type: Int) {
    AU_NOT_CONTRACTED_OR_SINGLE_CONTRACTED(0),
    AU_CONTRACTED_AND_DUAL_CONTRACTED(1),
    ERROR(90)
}
