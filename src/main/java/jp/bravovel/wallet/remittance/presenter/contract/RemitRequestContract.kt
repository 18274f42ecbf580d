package jp.bravovel.wallet.remittance.presenter.contract

/**
 * 送る依頼 Contract
 */
interface RemitRequestContract {
    /**
     * ローディングダイアログの表示、非表示
     * @param isVisible true:表示 false:非表示
     */
    fun showProgress(isVisible: Boolean)

    /**
     * 送るアニメーション画面表示.
     */
    fun showLatteView(serialNo: String)

    /**
     * エラーダイアログを表示.
     * @param errorType エラータイプ
     */
    fun showErrorDialog(errorType: Int)

    /**
     * 送るアニメーション画面で、完了をタップ時に呼ばれるメソッド
     * RemitRequestActivityを終了させます
     */
    fun finishActivity()

    /**
     * Takes an API result code and returns whether handling of that response should go on.
     */
    fun isVTKTEnabled(resultCode: Int): Boolean
}
