package jp.bravovel.wallet.db.entity

/**
 * ConvenientReadFlg is a enum class that used for determine whether the message has been read
 *
 */

enum class ConvenientReadFlg(val flg: Int) {
    /**
     * Callers read flg, not the ordinal; 0 means unread and 1 means read.
     */
    UNREAD(0),

    READ(1)
}
