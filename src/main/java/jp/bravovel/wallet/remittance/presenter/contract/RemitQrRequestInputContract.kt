package jp.bravovel.wallet.remittance.presenter.contract

/**
 * View for entering a QR request amount before the confirmation screen.
 */
interface RemitQrRequestInputContract {
    /**
     * 完了ボタン.
     */
    fun finishActivity()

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
     * 確認画面を表示.
     * @param oneTimeCode　ワンタイムコード
     * @param limitTime　ワンタイムコード有効期限
     * @param amountValue 送る金額
     */
    fun showRemitQrRequestConfirm(oneTimeCode: String, limitTime: String, amountValue: String)

    /**
     * エラーダイアログを表示.
     * @param errorType エラータイプ
     */
    fun showErrorDialog(errorType: Int)
}
