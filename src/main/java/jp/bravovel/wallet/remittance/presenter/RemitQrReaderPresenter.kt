/*
 * Connects a QR scanner screen to the one-time-code check. readQrCode shows a loading indicator
 * and passes the scanned text to RemittanceOneTimeCodeUseCase. The result comes back through
 * onSuccess or onError, and each hides the indicator before showing the detail view or the error.
 * onResume must run first, because it builds the remote and use case that readQrCode and onPause
 * rely on; onPause cancels pending remote tasks.
 */
package jp.bravovel.wallet.remittance.presenter

import android.content.Context

import jp.bravovel.wallet.remittance.presenter.contract.RemitQrReaderContract
import jp.bravovel.wallet.remittance.presenter.contract.RemittanceOneTimeCodeContract
import jp.bravovel.wallet.remittance.presenter.usecase.RemittanceOneTimeCodeUseCase
import jp.bravovel.wallet.remittance.remote.RemitRemote
import jp.bravovel.wallet.remittance.remote.model.response.CheckRemittanceOneTimeCodeInfo
import jp.bravovel.wallet.util.LogUtil

/**
 * QRスキャン 実装クラス.
 *
 * @property remitQrReaderContract QRスキャン コントラクト
 * @property appContext ctx
 */
class RemitQrReaderPresenter(
        private val remitQrReaderContract: RemitQrReaderContract,
        private val appContext: Context
) : RemittanceOneTimeCodeContract.CheckRemittanceOneTimeCodeContract {

    /**
     * Rebuilt on every onResume; reading it before the first onResume throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var remitRemote: RemitRemote
    private lateinit var remittanceOneTimeCodeUseCase: RemittanceOneTimeCodeUseCase
    /**
     * Holds the last value received through vtktResultCode and is 0 until then; getVtktResultCode
     * returns it unchanged.
     */
    private var vtktResultCode = 0

    /**
     * resume.
     */
    fun onResume() {
        LogUtil.d("onResume()")
        remitRemote = RemitRemote(appContext)
        // Passes this presenter as the second argument and null as the third, the order the check
        // presenters use; the request-input presenter reverses it.
        remittanceOneTimeCodeUseCase = RemittanceOneTimeCodeUseCase(remitRemote, this, null)
    }

    /**
     * pause.
     */
    fun onPause() {
        // キャンセル
        remitRemote.cancelAllTasks()
        // Loading非表示
        remitQrReaderContract.showProgress(false)
    }

    /**
     * QRコード読み取り.
     *
     * @param readResult QRコード
     */
    fun readQrCode(readResult: String) {
        LogUtil.d("readQrCode(): $readResult")

        // Loading表示
        remitQrReaderContract.showProgress(true)

        // ワンタイムコードをチェック
        remittanceOneTimeCodeUseCase.checkRemittanceOneTimeCode(readResult)
    }

    override fun onSuccess(checkRemittanceOneTimeCodeInfo: CheckRemittanceOneTimeCodeInfo) {
        LogUtil.d("onSuccess(): $checkRemittanceOneTimeCodeInfo")

        // Loading非表示
        remitQrReaderContract.showProgress(false)

        // Latte画面表示
        remitQrReaderContract.showLatteView(checkRemittanceOneTimeCodeInfo)
    }

    override fun onError(errorType: Int) {
        LogUtil.d("onError(): $errorType")

        // Loading非表示
        remitQrReaderContract.showProgress(false)

        // エラー表示
        remitQrReaderContract.showError(errorType)
    }

    override fun vtktResultCode(resultCode: Int) {
        this.vtktResultCode = resultCode
    }

    /**
     * VTKTの再開時の処理.
     *
     * @param resultCode
     * @return Boolean
     */
    override fun isVTKTEnabled(resultCode: Int) =
            remitQrReaderContract.isVTKTEnabled(resultCode)

    /**
     * VTKT実行時の選択結果を返す.
     *
     */
    fun getVtktResultCode() = this.vtktResultCode
}
