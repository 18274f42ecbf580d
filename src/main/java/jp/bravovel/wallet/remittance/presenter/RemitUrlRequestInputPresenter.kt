/*
 * Turns taps inside the remittance-request input WebView into actions, and fetches a one-time code
 * for a URL remittance request. Taps arrive as scheme URLs through htmlEventDetection. A back tap
 * closes the screen. An OK tap reads the amount and message from the URL, shows progress and asks
 * RemittanceOneTimeCodeUseCase for a code. The use case reports back through the onSuccess,
 * onError and VTKT callbacks, which hide progress and then show either the confirmation or an
 * error dialog. createInstance must run before onPause or htmlEventDetection, because both touch
 * lateinit fields that it alone assigns.
 */
package jp.bravovel.wallet.remittance.presenter

import android.content.Context

import jp.bravovel.wallet.constants.GaFbConstants
import jp.bravovel.wallet.enums.SchemeType
import jp.bravovel.wallet.remittance.common.RemitDefinitionConstants
import jp.bravovel.wallet.remittance.enums.GetParameterType
import jp.bravovel.wallet.remittance.enums.OneTimeCodeKbn
import jp.bravovel.wallet.remittance.presenter.contract.RemitUrlRequestInputContract
import jp.bravovel.wallet.remittance.presenter.contract.RemittanceOneTimeCodeContract
import jp.bravovel.wallet.remittance.presenter.usecase.RemittanceOneTimeCodeUseCase
import jp.bravovel.wallet.remittance.remote.RemitRemote
import jp.bravovel.wallet.remittance.remote.model.response.GetRemittanceOneTimeCodeInfo
import jp.bravovel.wallet.remittance.util.HtmlUtil
import jp.bravovel.wallet.util.LogUtil
import jp.bravovel.wallet.util.WalletLogger

class RemitUrlRequestInputPresenter(
        private val remitUrlRequestInputContract: RemitUrlRequestInputContract,
        private val appContext: Context
) : RemittanceOneTimeCodeContract.GetRemittanceOneTimeCodeContract {
    /**
     * Assigned only in createInstance; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var remitRemote: RemitRemote
    private lateinit var remittanceOneTimeCodeUseCase: RemittanceOneTimeCodeUseCase

    /**
     * Set only through the vtktResultCode callback from the use case; outside code can read it but
     * not write it.
     */
    var vtktResultCode: Int = 0
        private set
    /**
     * Holds the message and amount from the last OK tap so onSuccess can pass them to the
     * confirmation screen.
     */
    private var message: String = ""
    private var amountValue: String = RemitDefinitionConstants.AMOUNT_DEFAULT

    /**
     * インスタンス生成処理
     */
    fun createInstance() {
        LogUtil.d("createInstance()")
        // リモートインスタンス生成
        remitRemote = RemitRemote(appContext)
        // The presenter passes itself as the callback, so the use case's results come back to
        // onSuccess, onError and the VTKT methods below.
        remittanceOneTimeCodeUseCase = RemittanceOneTimeCodeUseCase(remitRemote, null, this)
    }

    /**
     * 一時停止時の処理
     */
    fun onPause() {
        // Cancels any pending one-time-code request and then hides the spinner, which may have
        // been left showing by an OK tap whose reply will no longer arrive.
        remitRemote.cancelAllTasks()
        remitUrlRequestInputContract.showProgress(false)
    }

    override fun onSuccess(getRemittanceOneTimeCodeInfo: GetRemittanceOneTimeCodeInfo) {
        LogUtil.d("onSuccess: $getRemittanceOneTimeCodeInfo")
        remitUrlRequestInputContract.showProgress(false)
        // A missing oneTimeCdif block gives empty strings rather than a crash, so the confirmation
        // screen still opens with blank code and expiry.
        val oneTimeCd = getRemittanceOneTimeCodeInfo.oneTimeCdif?.oneTimeCd ?: ""
        val effLimitDtime = getRemittanceOneTimeCodeInfo.oneTimeCdif?.effLimitDtime ?: ""
        remitUrlRequestInputContract.showRemitUrlRequestConfirm(
                oneTimeCd,
                effLimitDtime,
                amountValue,
                message)
    }

    override fun onError(errorType: Int) {
        LogUtil.d("onError: $errorType")
        remitUrlRequestInputContract.showProgress(false)
        remitUrlRequestInputContract.showErrorDialog(errorType)
    }

    /**
     * Lets the view decide the VTKT check for the use case; the presenter adds no logic of its
     * own.
     */
    override fun isVTKTEnabled(resultCode: Int): Boolean {
        return remitUrlRequestInputContract.isVTKTEnabled(resultCode)
    }

    override fun vtktResultCode(resultCode: Int) {
        vtktResultCode = resultCode
    }

    /**
     * WebViewからのスキームURLを処理する
     */
    fun htmlEventDetection(url: String?): Boolean {
        LogUtil.d("htmlEventDetection: $url")
        // A null URL, or one matching neither scheme, does nothing.
        if (url != null) {
            when {
                // 戻るボタン押下処理
                url.startsWith(SchemeType.WEB_BACK.schemeUrl) -> {
                    WalletLogger.sendGaCxaCategoryActionLog(
                            GaFbConstants.Category.REMIT_REQUEST_URL_INPUT_CLICK.categoryName,
                            GaFbConstants.Action.REMIT_REQUEST_URL_INPUT_BACK.actionName,
                            null)
                    remitUrlRequestInputContract.finishActivity()
                }
                // OKボタン押下処理
                url.startsWith(SchemeType.REMIT_REQUEST_GO_FORWARD_INPUT_URL.schemeUrl) -> {
                    WalletLogger.sendGaCxaCategoryActionLog(
                            GaFbConstants.Category.REMIT_REQUEST_URL_INPUT_CLICK.categoryName,
                            GaFbConstants.Action.REMIT_REQUEST_URL_INPUT_OK.actionName,
                            null)
                    // Both a missing amount and an empty one fall back to AMOUNT_DEFAULT. For
                    // example, no amount parameter gives AMOUNT_DEFAULT, an empty amount parameter
                    // also gives AMOUNT_DEFAULT, and an amount of 1000 stays 1000.
                    amountValue = HtmlUtil.getParam(url, GetParameterType.AMOUNT.paramType)
                            ?: RemitDefinitionConstants.AMOUNT_DEFAULT
                    if (amountValue.isEmpty()) {
                        amountValue = RemitDefinitionConstants.AMOUNT_DEFAULT
                    }
                    // A missing message parameter becomes an empty string.
                    message = HtmlUtil.getParam(url, GetParameterType.MESSAGE.paramType) ?: ""
                    LogUtil.d("htmlEventDetection: amountValue: $amountValue message: $message")
                    // Progress is shown before the request, and it is hidden again in onSuccess,
                    // onError or onPause.
                    remitUrlRequestInputContract.showProgress(true)
                    // 送金用ワンタイムコード取得APIコール
                    remittanceOneTimeCodeUseCase.getRemittanceOneTimeCode(
                            OneTimeCodeKbn.URL.kbn, amountValue)
                    amountValue = HtmlUtil.getParam(url, GetParameterType.AMOUNT.paramType) ?: ""
                }
            }
        }
        // Returns true in every case, including a null or unmatched URL.
        return true
    }
}
