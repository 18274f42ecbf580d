/*
 * Ties each UserType to the label used for it in this enum.
 */
package jp.bravovel.wallet.enums

import jp.bravovel.wallet.model.UserType

/**
 * ユーザーステータスを表すコード。
 */
enum class ChargeCustomDimensionUserStatus(val value: String, val type: UserType) {
    /**
     * au
     */
    AU("au", UserType.AU_USER),

    /**
     * UQ
     */
    UQ("UQ", UserType.UQ_USER),

    /**
     * オープン
     */
    OPEN("オープン", UserType.OPEN_USER);

    companion object {

        /**
         * ユーザーステータスよりユーザーのCustomDimensionを取得する。
         */
        fun getByStatus(userType: UserType): String {
            // Returns the label of the constant holding that UserType; a UserType not listed here
            // gives an empty string.
            return values().firstOrNull{
                it.type == userType
            }?.value ?: ""
        }
    }
}
