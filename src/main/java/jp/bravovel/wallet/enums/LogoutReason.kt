/*
 * Lists the causes of a logout, each holding a Japanese label in value.
 */
package jp.bravovel.wallet.enums

enum class LogoutReason(val value: String) {
    /**
     * This value and VTKT_NOT_EXISTS hold a %s placeholder, so they must be formatted with one
     * argument before use; the other labels are plain text.
     */
    VTKT_INVALID("VTKTエラー_%s"),
    VTKT_NOT_EXISTS("VTKTなし_%s"),
    COCOA_EXCESSIVE_ACCESS("Cocoa過剰アクセス（Androidのみ）"),
    POINT_INFO_FAILURE("お知らせ詳細画面_ポイント情報取得失敗（Androidのみ）"),
    PPM_CANCEL("PPM未同意"),
    USER_ACTION("サイドメニューログアウト（Androidのみ）"),// ログアウト
    TWO_STEP_AUTH_ERROR("二段階認証設定確認情報読込失敗時"),
    TWO_STEP_AUTH_NOT_CERTIFICATED("二段階認証未認証"),
    AUTH_CHARGE_CANCEL_TAP("オートチャージ利用状況失敗：エラーダイアログ - キャンセルタップ"),
    AUTO_CHARGE_ERROR_WITH_RECOVER("オートチャージ利用状況失敗：リカバリ設定 - 有"),
    AUTO_CHARGE_AUTH_WEB_VIEW_CLOSE("オートチャージ認証Webviewバツ閉じ"),
    AUTO_CHARGE_CANCEL_BACK_KEY_TAP("オートチャージ利用状況 - バックキータップ（Androidのみ）"),
    VTKT_REFRESH_ERROR("VTKTリフレッシュ失敗"),
    OTHER("その他"),// 上記に当てはまらないもの
}
