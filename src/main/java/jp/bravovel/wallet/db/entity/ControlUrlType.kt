/*
 * Gives the black-list and white-list kinds integer codes 0 and 1.
 */
package jp.bravovel.wallet.db.entity

enum class ControlUrlType(val type: Int) {
    BLACK_LIST(0),
    WHITE_LIST(1);
}
