/*
 * Turns a string link status into a PontaLink value.
 */
package jp.bravovel.wallet.enums

/**
 * Ponta連携状況からPontaLinkに変換
 */
enum class PontaLink (val status: String) {
    NOT_LINKED("0"),  // 未連携
    LINKED("1");  // 連携済み

    companion object{
        fun valueOfStatus(pontaLinkStatus: String): PontaLink {
            // Any string other than "0" or "1", such as "2", yields NOT_LINKED.
            return PontaLink.values().firstOrNull { it.status == pontaLinkStatus } ?: NOT_LINKED
        }
    }
}
