package jp.bravovel.wallet.remittance.presenter.contract

/**
 * View for the QR request screen; it declares no progress or isVTKTEnabled hooks.
 */
interface RemitQrRequestContract {

    /**
     * 戻るをした時.
     */
    fun backEvent()

    /**
     * エラーダイアログを表示.
     * @param errorType エラータイプ
     */
    fun showErrorDialog(errorType: Int)
}
