/*
 * Maps server contract-status code strings to enum constants.
 */
package jp.bravovel.wallet.data.source.remote.api.model

/**
 * スマートローン契約状況コード
 */
enum class SmartLoanContractStatusCode(val code: String) {
    // 申込受付
    ENTRY_ACCEPT("0"),
    // 申込
    APPLY("2"),
    // 取消申込
    ENTRY_CANCEL("3"),
    // 有効
    VALID("4"),
    // 取消
    CANCEL("9"),
    ;

    companion object {
        /**
         * Linear search over values(); a null or unknown code, e.g. "1", yields null rather than
         * throwing, unlike valueOf.
         */
        fun valueOfCode(code: String?): SmartLoanContractStatusCode? {
            values().forEach {
                if (it.code == code) {
                    return it
                }
            }
            return null
        }
    }
}
