package jp.bravovel.wallet.data.source.remote.api.model

/**
 * ミニアプリAPIデフォルト返却パラメータ
 * 継承：なし
 */
interface DefaultMiniApp {
    /** 結果コード */
    val resultCode:String

    /** メッセージ */
    val message:String?
}
