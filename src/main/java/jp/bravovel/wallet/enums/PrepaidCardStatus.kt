package jp.bravovel.wallet.enums

/**
 * プリペイドカードステータスからPrepaidCardStatusに変換
 */
enum class PrepaidCardStatus(val status: Int) {
    NO_HOLD(0),                             // 未持ち - カード申し込みなし
    APPLY(1),                               // 申込 - カード申込済（未発行）
    LOCK(2),                                // ロック - 利用停止中
    FIRST_LOCK(3),                          // 初回利用登録前 - カード発行済
    IN_USE(4),                              // ご利用可能 - ご利用可能
    USE_RESTRICTION(5),                     // ご利用制限中 - ご利用制限中
    /**
     * Codes 70 and above are response errors rather than card states; the card states are 0 to 5.
     */
    RESPONSE_LIMIT(70),                     // 応答上限額
    CORPORATE_USER(80),                     // 法人ユーザーエラー
    ERROR(90);                              // エラー

    companion object{
        /**
         * Any unlisted code, such as 6, yields ERROR.
         */
        fun valueOf(status: Int): PrepaidCardStatus {
            return PrepaidCardStatus.values().firstOrNull { it.status == status } ?: ERROR
        }
    }
}
