/*
 * Holds three stage info strings, each defaulting to an empty string.
 */
package jp.bravovel.wallet.db.entity

data class StageInfoEntity(
    val csType: String = "",
    val stageInfo: String = "",
    val stageInfoGetDate: String = ""
)
