/*
 * Maps integer status codes to named states: normal is 0 and the error codes run from 71 to 94.
 */
package jp.bravovel.wallet.enums

enum class MovieStatus(val status: Int) {
    NORMAL(0),                              // 通常
    MAINTENANCE_ERROR(71),                  // システムメンテナンス時
    NO_POINT_PROGRAM_ERROR(90),             // ポイントプログラムに属してない場合
    USER_ERROR(91),                         // ユーザーエラー
    SYSTEM_ERROR(92),                       // システムエラー
    COMPANY_USER_ERROR(93),                 // 法人ユーザーエラー
    CONNECTION_ERROR(94);                   // 接続エラー

    companion object{
        /**
         * Scans every constant for a matching code; an unknown code such as 50 returns
         * SYSTEM_ERROR instead of throwing.
         */
        fun valueOf(status: Int): MovieStatus {
            return values().firstOrNull { it.status == status } ?: SYSTEM_ERROR
        }
    }
}
