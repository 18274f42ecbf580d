package jp.bravovel.wallet.db.entity

/**
 * TextAdClosedFlg is a enum class that used for determine the text ad has been closed
 *
 */
enum class TextAdClosedFlg(val flg: Int) {
    /**
     * Integer flag: 0 means not closed, 1 means closed.
     */
    UNCLOSED(0),

    CLOSED(1)
}
