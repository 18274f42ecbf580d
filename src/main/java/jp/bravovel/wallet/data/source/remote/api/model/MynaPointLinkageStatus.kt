package jp.bravovel.wallet.data.source.remote.api.model

/**
 * マイナポイント状態
 */
enum class MynaPointLinkageStatus {
    /**
     * マイナポイント未連携＜連携登録＞
     */
    REGISTRATION,

    /**
     * マイナポイント＜連携済＞
     */
    REGISTERED,

    /**
     * マイナポイント＜連携終了＞
     */
    REGISTRATION_CLOSED,

    /**
     * エラー
     */
    ERROR
}
