package jp.bravovel.wallet.qr.enums

/**
 * contract/status - ユーザーのAU契約情報レスポンス
 * 子回線ユーザの場合は親回線ユーザのAU契約情報が取得可能、子ユーザの場合はエラーが返却される。
 *
 * @property OK スマパス利用可
 * @property IDLE 初回だけScan画面に利用したステート
 * @property IN_PROGRESS スマパス登録処理中
 * @property AGREED ユーザー/デバイス未登録
 * @property NON_AGREEMENT スマパス未利用
 * @property ERROR Scan画面で利用
 * @property NEED_REFRESH_VTKT vtktの期限切れ
 * @property FORCE_LOGOUT ログアウト
 */
enum class QrAgreementStatement(val state: Int) {
    OK(0),
    IDLE(1),
    IN_PROGRESS(2),
    AGREED(3),
    NON_AGREEMENT(4),
    /**
     * Negative values are used only by ERROR, NEED_REFRESH_VTKT and FORCE_LOGOUT; keep every
     * number distinct.
     */
    ERROR(-1),
    NEED_REFRESH_VTKT(-2),
    FORCE_LOGOUT(-3)
}
