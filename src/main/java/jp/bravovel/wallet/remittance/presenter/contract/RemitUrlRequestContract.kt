/*
 * Screen callbacks: a finish step that defaults to doing nothing, and an error dialog.
 */
package jp.bravovel.wallet.remittance.presenter.contract

interface RemitUrlRequestContract {

    /**
     * RemitUrlRequestForceの終了処理.
     */
    fun finishRemitUrlRequest() { }

    /**
     * エラーダイアログ表示.
     * @param errorType エラータイプ
     */
    fun showErrorDialog(errorType: Int)
}
