package jp.bravovel.wallet.remittance.enums

/**
 * 種別区分.
 *
 * @property kbn 区分
 */
enum class OneTimeCodeKbn(val kbn: String) {
    /**
     * kbn is the type string sent with a one-time code request; QR screens pass "1".
     */
    QR("1"),
    URL("2") }
