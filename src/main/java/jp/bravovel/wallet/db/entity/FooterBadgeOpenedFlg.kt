package jp.bravovel.wallet.db.entity

/**
 * FooterBadgeOpenedFlg is a enum class that is used for determine the badge on the footer has been opened
 *
 */
enum class FooterBadgeOpenedFlg(val flg: Int) {
    /**
     * UNOPENED.flg is the default openedFlg, because that field is transient and never parsed.
     */
    UNOPENED(0),

    OPENED(1)
}
