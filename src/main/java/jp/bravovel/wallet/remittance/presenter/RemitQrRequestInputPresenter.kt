/*
 * Drives the amount-input web page for a QR collection request. htmlEventDetection reacts to URLs
 * loaded by the page. A back scheme logs an analytics event and closes the screen. The forward
 * scheme logs an event, reads the amount parameter, shows loading and asks
 * RemittanceOneTimeCodeUseCase for a QR-type one-time code. The answer arrives in onSuccess, which
 * sends the code, its expiry and the stored amount to the confirm screen, or in onError.
 * createInstance must be called before onPause or any forward event, since both use the lateinit
 * remote and use case.
 */
package jp.bravovel.wallet.remittance.presenter

import android.content.Context

import jp.bravovel.wallet.constants.GaFbConstants
import jp.bravovel.wallet.enums.SchemeType
import jp.bravovel.wallet.remittance.common.RemitDefinitionConstants
import jp.bravovel.wallet.remittance.enums.GetParameterType
import jp.bravovel.wallet.remittance.enums.OneTimeCodeKbn
import jp.bravovel.wallet.remittance.presenter.contract.RemitQrRequestInputContract
import jp.bravovel.wallet.remittance.presenter.contract.RemittanceOneTimeCodeContract
import jp.bravovel.wallet.remittance.presenter.usecase.RemittanceOneTimeCodeUseCase
import jp.bravovel.wallet.remittance.remote.RemitRemote
import jp.bravovel.wallet.remittance.remote.model.response.GetRemittanceOneTimeCodeInfo
import jp.bravovel.wallet.remittance.util.HtmlUtil
import jp.bravovel.wallet.util.LogUtil
import jp.bravovel.wallet.util.WalletLogger

/**
 * 送金集金申請表示 QR入力の presenter.
 *
 * @property remitQrRequestInputContract QR入力 View側 コールバック
 * @property appContext ctx
 */
class RemitQrRequestInputPresenter(
        private val remitQrRequestInputContract: RemitQrRequestInputContract,
        private val appContext: Context

) : RemittanceOneTimeCodeContract.GetRemittanceOneTimeCodeContract {

    private lateinit var remitRemote: RemitRemote
    private lateinit var remittanceOneTimeCodeUseCase: RemittanceOneTimeCodeUseCase
    private var vtktResultCode = 0

    /**
     * Carries the amount from the forward event to onSuccess, which passes it to the confirm
     * screen; it starts at "0".
     */
    private var amountValue = RemitDefinitionConstants.AMOUNT_DEFAULT

    /**
     * インスタンス生成.
     */
    fun createInstance() {
        LogUtil.d("createInstance()")
        remitRemote = RemitRemote(appContext)
        // Passes this presenter as the third argument and null as the second, the reverse of the
        // check presenters.
        remittanceOneTimeCodeUseCase = RemittanceOneTimeCodeUseCase(remitRemote, null, this)
    }

    /**
     * pause.
     */
    fun onPause() {
        // キャンセル
        remitRemote.cancelAllTasks()
        // Loading非表示
        remitQrRequestInputContract.showProgress(false)
    }

    /**
     * A missing oneTimeCdif, or a missing field inside it, becomes an empty string rather than
     * stopping the move to the confirm screen.
     */
    override fun onSuccess(getRemittanceOneTimeCodeInfo: GetRemittanceOneTimeCodeInfo) {
        LogUtil.d("onSuccess: $getRemittanceOneTimeCodeInfo")

        // Loading非表示
        remitQrRequestInputContract.showProgress(false)

        // 入力確認画面に遷移
        remitQrRequestInputContract.showRemitQrRequestConfirm(
                getRemittanceOneTimeCodeInfo.oneTimeCdif?.oneTimeCd ?: "",
                getRemittanceOneTimeCodeInfo.oneTimeCdif?.effLimitDtime ?: "",
                amountValue)
    }

    /**
     * Hides loading before the dialog so the indicator does not stay over the error.
     */
    override fun onError(errorType: Int) {
        LogUtil.d("onError: $errorType")

        // Loading非表示
        remitQrRequestInputContract.showProgress(false)

        // エラーダイアログ表示
        remitQrRequestInputContract.showErrorDialog(errorType)
    }

    override fun vtktResultCode(resultCode: Int) {
        vtktResultCode = resultCode
    }

    /**
     * VTKTの再開時の処理.
     *
     * @param resultCode
     * @return Boolean
     */
    override fun isVTKTEnabled(resultCode: Int) =
            remitQrRequestInputContract.isVTKTEnabled(resultCode)

    /**
     * VTKT実行時の選択結果を返す.
     *
     */
    fun getVtktResultCode() = vtktResultCode

    /**
     * HTML Event Detection.
     *
     * @param url URL
     * @return Boolean
     */
    fun htmlEventDetection(url: String?): Boolean {
        LogUtil.d("htmlEventDetection: " + url)
        // A null URL skips every branch and is still reported as handled.
        if (url != null) {
            when {
                // Matched by prefix, so extra query text after the scheme still matches.
                url.startsWith(SchemeType.WEB_BACK.schemeUrl) -> {
                    WalletLogger.sendGaCxaCategoryActionLog(GaFbConstants.Category.REMIT_REQUEST_QR_INPUT_CLICK.categoryName,
                            GaFbConstants.Action.REMIT_REQUEST_QR_INPUT_BACK.actionName, null)
                    LogUtil.d("htmlEventDetection: SchemeType $SchemeType.WEB_BACK.schemeUrl")
                    remitQrRequestInputContract.finishActivity()
                }
                url.startsWith(SchemeType.REMIT_REQUEST_GO_FORWARD_INPUT_QR.schemeUrl) -> {
                    WalletLogger.sendGaCxaCategoryActionLog(GaFbConstants.Category.REMIT_REQUEST_QR_INPUT_CLICK.categoryName,
                            GaFbConstants.Action.REMIT_REQUEST_QR_INPUT_OK.actionName, null)
                    // If getParam yields null or an empty string, the amount falls back to "0", so
                    // the use case always receives a non-empty value; for example "amount=" gives
                    // "0" and "amount=500" gives "500".
                    amountValue = HtmlUtil.getParam(url, GetParameterType.AMOUNT.paramType)
                            ?: RemitDefinitionConstants.AMOUNT_DEFAULT
                    if (amountValue.isEmpty()) {
                        amountValue = RemitDefinitionConstants.AMOUNT_DEFAULT
                    }
                    LogUtil.d("htmlEventDetection: amountValue: $amountValue")

                    // Loading表示
                    remitQrRequestInputContract.showProgress(true)
                    // ワンタイムコード取得
                    remittanceOneTimeCodeUseCase.getRemittanceOneTimeCode(OneTimeCodeKbn.QR.kbn, amountValue)
                    amountValue = HtmlUtil.getParam(url, GetParameterType.AMOUNT.paramType) ?: ""
                }
                else -> {
                    // NOP
                }
            }
        }
        // Returns true for every input, including null and unmatched URLs.
        return true
    }
}
