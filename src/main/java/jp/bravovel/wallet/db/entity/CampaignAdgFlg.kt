/*
 * Int flag codes; CampAdgeneEntity.toCampaignEntity sets ADG (1) on every campaign it converts.
 */
package jp.bravovel.wallet.db.entity

enum class CampaignAdgFlg(val flg: Int) {
    NONE(0),
    ADG(1)
}
