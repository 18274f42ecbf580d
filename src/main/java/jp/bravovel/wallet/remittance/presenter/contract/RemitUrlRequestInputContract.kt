package jp.bravovel.wallet.remittance.presenter.contract

/**
 * View for entering a URL request, which adds a message for the receiver.
 */
interface RemitUrlRequestInputContract {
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
     * @param message 受け取り者へのメッセージ
     */
    fun showRemitUrlRequestConfirm(oneTimeCode: String, limitTime: String, amountValue: String,  message: String)

    /**
     * エラーダイアログを表示.
     * @param errorType エラータイプ
     */
    fun showErrorDialog(errorType: Int)
}
