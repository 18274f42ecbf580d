package jp.bravovel.wallet.remittance.presenter.contract

import jp.bravovel.wallet.remittance.remote.model.response.CheckRemittanceOneTimeCodeInfo

/**
 * View side of the QR reader screen; showLatteView receives the whole check response, not just a
 * serial number.
 */
interface RemitQrReaderContract {

    /**
     * Takes an API result code and returns whether handling of that response should go on.
     */
    fun isVTKTEnabled(resultCode: Int): Boolean

    /**
     * 通信中のサークルを表示・非表示.
     * @param isVisible true:表示 false:非表示
     */
    fun showProgress(isVisible: Boolean)

    /**
     * 送ルーチアニメーション画面へ遷移.
     * @param checkRemittanceOneTimeCodeInfo WALクレジット接続ワンタイムコード確認 API response
     */
    fun showLatteView(checkRemittanceOneTimeCodeInfo: CheckRemittanceOneTimeCodeInfo)

    /**
     * エラーダイアログ表示.
     * @param errorType エラータイプ
     */
    fun showError(errorType: Int)
}
