/*
 * Handles entry to a collection request from a URL scheme. start takes the URL fragment as the
 * one-time code, shows loading and asks RemittanceOneTimeCodeUseCase to check it. On success, the
 * user info becomes amount and serial parameters for the detail view; on failure, an error dialog
 * is shown. start must run before anything else, since it sets the lateinit remote, use case and
 * fragment.
 */
package jp.bravovel.wallet.remittance.presenter

import android.content.Context

import jp.bravovel.wallet.remittance.enums.GetParameterType
import jp.bravovel.wallet.remittance.presenter.contract.RemitRequestContract
import jp.bravovel.wallet.remittance.presenter.contract.RemittanceOneTimeCodeContract
import jp.bravovel.wallet.remittance.presenter.usecase.RemittanceOneTimeCodeUseCase
import jp.bravovel.wallet.remittance.remote.RemitRemote
import jp.bravovel.wallet.remittance.remote.model.response.CheckRemittanceOneTimeCodeInfo
import jp.bravovel.wallet.remittance.util.HtmlUtil
import jp.bravovel.wallet.util.LogUtil

/**
 * 送金集金申請 エントリーの presenter.
 *
 * @property remitRequestContract エントリー View側 コールバック
 * @property appContext ctx
 */
class RemitRequestPresenter(
        private val remitRequestContract: RemitRequestContract,
        private val appContext: Context
) : RemittanceOneTimeCodeContract.CheckRemittanceOneTimeCodeContract {

    private lateinit var remitRemote: RemitRemote
    private lateinit var remittanceOneTimeCodeUseCase: RemittanceOneTimeCodeUseCase
    private lateinit var uriFragment: String

    /**
     * Set by vtktResultCode, starts at 0, and is read through getVtktResultCode.
     */
    private var vtktResultCode = 0

    /**
     * インスタンス生成とワンタイムコードのチェック.
     *
     * @param urlScheme URLスキーム
     */
    fun start(urlScheme: String) {
        LogUtil.d("start(): $urlScheme")
        remitRemote = RemitRemote(appContext)
        remittanceOneTimeCodeUseCase = RemittanceOneTimeCodeUseCase(remitRemote, this, null)
        // A URL without a fragment sends an empty string to the check instead of failing here.
        uriFragment = HtmlUtil.getUrlFragment(urlScheme) ?: ""
        remitRequestContract.showProgress(true)
        remittanceOneTimeCodeUseCase.checkRemittanceOneTimeCode(uriFragment)
    }

    override fun onSuccess(checkRemittanceOneTimeCodeInfo: CheckRemittanceOneTimeCodeInfo) {
        remitRequestContract.showProgress(false)
        // Latte画面表示URL生成
        checkRemittanceOneTimeCodeInfo.userif?.let {
            // Passes a map with "amount" and "serial" keys to HtmlUtil.makeParam, which produces
            // the parameter string handed to the detail view.
            val param = HtmlUtil.makeParam(mapOf(
                    GetParameterType.AMOUNT.paramType to it.remittanceAmount.toString(),
                    GetParameterType.SERIAL.paramType to it.wmMgNumber.toString()
            ))
            remitRequestContract.showLatteView(param)
        }
    }

    override fun onError(errorType: Int) {
        remitRequestContract.showProgress(false)
        remitRequestContract.showErrorDialog(errorType)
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
    override fun isVTKTEnabled(resultCode: Int) = remitRequestContract.isVTKTEnabled(resultCode)

    /**
     * VTKT実行時の選択結果を返す.
     *
     */
    fun getVtktResultCode() = vtktResultCode

}
