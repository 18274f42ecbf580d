package jp.bravovel.wallet.db.entity

/**
 * キャンペーンを読んだかどうか
 */
enum class CampaignReadFlg(val flg: Int) {
    // 未表示
    UNREAD(0),
    // 未読表示
    DISPLAY_UNREAD(1),
    // 済読
    READ(2)
}
