/*
 * Wraps the two one-time code calls of RemitRemote and turns each raw response into onSuccess or
 * onError on the callback passed in for that call. Each request builds a new response callback.
 * When the response arrives, its result code is first handed to vtktResultCode, then isVTKTEnabled
 * decides whether handling goes on. A success result code with a passing inner check block gives
 * onSuccess, and the other cases map to error types. Either callback may be null, and then
 * responses for that call are dropped.
 */
package jp.bravovel.wallet.remittance.presenter.usecase

import jp.bravovel.wallet.common.ActionConstants
import jp.bravovel.wallet.remittance.common.RemitDefinitionConstants
import jp.bravovel.wallet.remittance.presenter.contract.RemittanceOneTimeCodeContract
import jp.bravovel.wallet.remittance.remote.RemitRemote
import jp.bravovel.wallet.remittance.remote.model.response.CheckRemittanceOneTimeCodeInfo
import jp.bravovel.wallet.remittance.remote.model.response.GetRemittanceOneTimeCodeInfo
import jp.bravovel.wallet.util.LogUtil

/**
 * 送金ワンタイムコードを取り扱う
 */
class RemittanceOneTimeCodeUseCase(
    /**
     * 送金関連のAPIを実行するクラス
     */
    private val remitRemote: RemitRemote,

    /**
     * 送金ワンタイムコード 照合 Callback
     */
    private val checkRemittanceOneTimeCode: RemittanceOneTimeCodeContract
    .CheckRemittanceOneTimeCodeContract?,

    /**
     * 送金・リクエスト用ワンタイムコード取得 Callback
     */
    private val getRemittanceOneTimeCode: RemittanceOneTimeCodeContract
    .GetRemittanceOneTimeCodeContract?
) {
    /**
     * 送金ワンタイムコード 照合
     * @param oneTimeCode 送金・リクエストワンタイムコード
     */
    fun checkRemittanceOneTimeCode(oneTimeCode: String) {
        LogUtil.d("checkRemittanceOneTimeCode()")
        // RemitRemote cancels any earlier check task still held before it starts this one.
        remitRemote.checkRemittanceOneTimeCode(checkRemittanceOneTimeCodeCallBack(), oneTimeCode)
    }

    /**
     * 送金・リクエスト用ワンタイムコード取得
     * @param amountValue 送金・請求金額
     */
    fun getRemittanceOneTimeCode(oneTimeCodeKbn: String, amountValue: String) {
        LogUtil.d("getRemittanceOneTimeCode()")
        remitRemote.getRemittanceOneTimeCode(getRemittanceOneTimeCodeCallBack(), oneTimeCodeKbn, amountValue)
    }

    /**
     * 送金ワンタイムコード 照合 CallBack
     * @return CheckRemittanceOneTimeCode取得結果
     */
    private fun checkRemittanceOneTimeCodeCallBack() =
        object : RemitRemote.RemitCallback<CheckRemittanceOneTimeCodeInfo?> {
            override fun onFinish(result: CheckRemittanceOneTimeCodeInfo?) {
                LogUtil.d("checkRemittanceOneTimeCode() : $result")
                // A null result or a missing callback ends handling here, with no success or error
                // reported.
                if (checkRemittanceOneTimeCode != null && result != null) {
                    // This runs before the gate below, so vtktResultCode sees every non-null
                    // result, including ones that isVTKTEnabled then stops.
                    checkRemittanceOneTimeCode.vtktResultCode(result.resultCode)
                    // When isVTKTEnabled returns false, neither onSuccess nor onError is called
                    // for this response.
                    if (!checkRemittanceOneTimeCode.isVTKTEnabled(result.resultCode)) {
                        LogUtil.d("isVTKTEnabled Error")
                        return
                    }

                    // The inner check block is read only when the outer code is SUCCESS. Any other
                    // outer code is reported as a network error. When the inner block is null, no
                    // callback method runs.
                    if (result.resultCode == ActionConstants.ResultCode.SUCCESS) {
                        result.oneTimeCdCheckif?.let { checkif ->
                            if (checkif.isHttpResCd() && checkif.isResultCd()) {
                                checkRemittanceOneTimeCode.onSuccess(result)
                            } else {
                                // The failure code is compared whichever of the two inner checks
                                // failed. RESULT_FAILURE_CCA54009 becomes the timeout error type,
                                // and every other code becomes the generic one-time code error.
                                if (checkif.resultCd == RemitDefinitionConstants.RESULT_FAILURE_CCA54009) {
                                    checkRemittanceOneTimeCode.onError(RemitDefinitionConstants.RESULT_ONETIME_CODE_TIMEOUT_ERROR)
                                } else {
                                    checkRemittanceOneTimeCode.onError(RemitDefinitionConstants.RESULT_ONETIME_CODE_ERROR)
                                }
                            }
                        }
                    } else {
                        checkRemittanceOneTimeCode.onError(RemitDefinitionConstants.RESULT_NETWORK_ERROR)
                    }
                }
            }
        }

    /**
     * 送金・リクエスト用ワンタイムコード取得 CallBack
     * @return GetRemittanceOneTimeCode取得結果
     */
    private fun getRemittanceOneTimeCodeCallBack() =
        object : RemitRemote.RemitCallback<GetRemittanceOneTimeCodeInfo?> {
            override fun onFinish(result: GetRemittanceOneTimeCodeInfo?) {
                LogUtil.d("getRemittanceOneTimeCode() : $result")
                // Same gating as the check path: a null callback or null result drops the
                // response, and the result code reaches vtktResultCode before isVTKTEnabled is
                // asked.
                if (getRemittanceOneTimeCode != null && result != null) {
                    getRemittanceOneTimeCode.vtktResultCode(result.resultCode)
                    if (!getRemittanceOneTimeCode.isVTKTEnabled(result.resultCode)) {
                        LogUtil.d("isVTKTEnabled Error")
                        return
                    }

                    // Unlike the check path, there is no timeout case here. Any failed inner check
                    // gives RESULT_ONETIME_CODE_ERROR, and a null oneTimeCdif gives no callback at
                    // all.
                    if (result.resultCode == ActionConstants.ResultCode.SUCCESS) {
                        result.oneTimeCdif?.let { oneTimeCdif ->
                            if (oneTimeCdif.isHttpResCd() && oneTimeCdif.isResultCd()) {
                                getRemittanceOneTimeCode.onSuccess(result)
                            } else {
                                getRemittanceOneTimeCode.onError(RemitDefinitionConstants.RESULT_ONETIME_CODE_ERROR)
                            }
                        }
                    } else {
                        getRemittanceOneTimeCode.onError(RemitDefinitionConstants.RESULT_NETWORK_ERROR)
                    }
                }
            }
        }
}
