package jp.bravovel.wallet.qr.enums

/**
 * 更新サーバー通信/status
 *
 * @property SMAPSU ゴールド会員
 * @property SMAPRE シルバー会員
 * @property NO_MEMBER 会員ではない
 * @property WITH_DRAWAL 解約
 */
enum class QrBuContractBuFlg(val state: String) {
    SMAPSU("1"),
    SMAPRE("2"),
    NO_MEMBER("9"),
    WITH_DRAWAL("99");

    companion object {
        /**
         * Matches the raw string exactly, so "01" or " 1" is not recognised, and an empty string
         * returns false.
         */
        fun contains(state: String): Boolean {
            for (v in QrBuContractBuFlg.values()) if (v.state == state) return true
            return false
        }
    }
}
