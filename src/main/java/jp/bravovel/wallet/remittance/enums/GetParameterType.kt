package jp.bravovel.wallet.remittance.enums

/**
 * http request時に使うgetパラメータ.
 *
 * @property paramType request値
 */
enum class GetParameterType(val paramType: String) {
    /**
     * Each paramType is the literal query key read from or written to URLs, so renaming one
     * changes what the web side sees.
     */
    AMOUNT("amount"),
    MESSAGE("message"),
    URL("url"),
    SERIAL("serial"),
}
