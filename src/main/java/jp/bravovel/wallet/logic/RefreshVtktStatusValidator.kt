/*
 * Pure predicates over a RefreshVTKTStatus value that mirror the conditions checkResuldCd tests.
 * The two never overlap, and any other value, such as "2", satisfies neither.
 */
package jp.bravovel.wallet.logic

class RefreshVtktStatusValidator {
    companion object {

        /**
         * VTKT認証更新ステータスが空または"0"の場合、VTKTリフレッシュが必要
         */
        fun isNeedRefreshVtkt(status: String): Boolean {
            return status.isEmpty() || status == "0"
        }

        /**
         * VTKT認証更新ステータスが"1"の場合、強制ログアウト
         */
        fun isForceLogout(status: String): Boolean {
            return status == "1"
        }
    }
}
