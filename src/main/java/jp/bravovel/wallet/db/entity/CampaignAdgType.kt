/*
 * Int codes for adgType; the CampAdgeneEntity constructor defaults adgType to IMAGE_TXT (0).
 */
package jp.bravovel.wallet.db.entity

enum class CampaignAdgType(val type: Int) {
    IMAGE_TXT(0),
    IMAGE(1)
}
