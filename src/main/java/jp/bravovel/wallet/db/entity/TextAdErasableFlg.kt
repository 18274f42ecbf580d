/*
 * Maps DISABLE and ENABLE to the integer flags 0 and 1.
 */
package jp.bravovel.wallet.db.entity

enum class TextAdErasableFlg(val flg: Int) {
    DISABLE(0),
    ENABLE(1)
}
