/*
 * Link states of the value service, each with a display label and a numeric status.
 */
package jp.bravovel.wallet.enums

/**
 * バリューの連携ステータスを表すコード。
 */
enum class ChargeCustomDimensionJbankStatus(val value: String, val status: Int) {
    /**
     * 連携前
     */
    UNREGISTERED("連携前", 1),

    /**
     * 連携中
     */
    IN_PROGRESS("連携中", 2),

    /**
     * 連携後
     */
    REGISTERED("連携後", 3);

    companion object {

        /**
         * 連携ステータス値よりバリューのCustomDimensionを取得する。
         */
        fun getByStatus(status: Int): String {
            // Statuses 1 to 3 give their label; any other number returns an empty string rather
            // than null.
            return values().firstOrNull{
                it.status == status
            }?.value ?: ""
        }
    }
}
