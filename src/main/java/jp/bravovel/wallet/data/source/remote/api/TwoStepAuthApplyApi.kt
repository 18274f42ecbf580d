/*
 * Posts a two-step-authentication apply form and turns the JSON reply into a TwoStepAuthApply, or
 * null on any failure. getTwoStepAuthApplyInfo runs three steps in order. First,
 * createRequestParam builds the fields and a SHA-256 request hash. Then sendRequest posts them and
 * checks the HTTP code and the X-API-Status header. Last, getTwoStepAuthApply parses the body with
 * Moshi. The two fields carry state across calls on one instance: the last response's Date header,
 * which getRequestDate prefers over the device clock when hashing, and a counter that allows one
 * resend after status 001010.
 */
package jp.bravovel.wallet.data.source.remote.api

import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.Moshi
import jp.bravovel.wallet.common.GlobalConfig
import jp.bravovel.wallet.common.WalletCommon
import jp.bravovel.wallet.data.source.remote.api.model.TwoStepAuthApply
import jp.bravovel.wallet.data.source.remote.api.model.TwoStepAuthApplyRequest
import jp.bravovel.wallet.model.RequestParameter
import jp.bravovel.wallet.util.DateUtil
import jp.bravovel.wallet.util.LogUtil
import jp.bravovel.wallet.util.OkHttpUtil
import jp.bravovel.wallet.util.StrUtil
import jp.co.evvefen.smartplatform.bridge.CoreSupport
import okhttp3.FormBody
import okhttp3.Request
import okhttp3.Response
import org.json.JSONException
import java.io.IOException

class TwoStepAuthApplyApi {

    /**
     * Never reset, so an instance resends at most once over its whole life, not once per call.
     */
    private var resendCount = 0
    /**
     * Set from every 200 response, before the status check, so the resend hash can use the
     * server's date.
     */
    private var preRequestDate: String? = null

    companion object {
        private const val RESEND_LIMIT = 1
    }

    fun getTwoStepAuthApplyInfo(
        requestParameter: RequestParameter
    ): TwoStepAuthApply? {
        val request = createRequestParam(requestParameter)
        val jsonString = sendRequest(request)
        return getTwoStepAuthApply(jsonString)
    }

    @Suppress("ReturnCount")
    private fun sendRequest(
        requestParam: MutableMap<String, String>
    ): String? {
        val formBuilder = FormBody.Builder()
        for ((key, value) in requestParam) {
            formBuilder.add(key, value)
        }
        val request = Request.Builder()
            .url(
                GlobalConfig.getWebServiceUrl("twoStepAuthApply")
            )
            .addHeader("User-Agent", ApiHelper.getUserAgent())
            .addHeader("Connection", "close")
            .post(formBuilder.build())
            .tag(ApiRequestTag.TWO_STEP_AUTH_APPLY)
            .build()
        var result: String? = null
        @Suppress("TooGenericExceptionCaught")
        try {
            // Blocking call; an exception here or in any step below is caught, logged, and ends in
            // null.
            val response = FirebasePerfOkHttpClient.execute(OkHttpUtil.getClient().newCall(request))
            if (isResponseOk(response).not()) {
                LogUtil.d("input : HttpCode：${response.code()}")
                response.close()
                return null
            }
            val apiStatus = getApiStatus(response)
            preRequestDate = getRequestDate(response)
            if (isInvalidRequestDate(apiStatus)) {
                response.close()
                // リクエスト送信日時不正のため再送する
                if (preRequestDate.isNullOrEmpty().not() && ++resendCount == RESEND_LIMIT) {
                    val requestHash = StrUtil.getSha256(WalletCommon.getRequestKey() + getRequestDate())
                    requestParam.put("requestHash", requestHash)
                    result = sendRequest(requestParam)
                }
                return result
            }
            if (isInvalidApiStatus(apiStatus)) {
                // リクエスト送信日時エラー別エラーのためエラー処理へ遷移
                response.close()
                return null
            }

            result = response.body()?.string()
        } catch (e: Exception) {
            LogUtil.e(e)
        }
        return result
    }

    private fun getRequestDate(): String? {
        // With no stored Date header this uses the device clock as 12 digits (yyyyMMddHHmm);
        // otherwise it uses the stored header, even for the first hash of a later call on the same
        // instance.
        return if (
            preRequestDate.isNullOrEmpty()
        ) {
            DateUtil.convertLongToString(
                System.currentTimeMillis(),
                "yyyyMMddHHmm",
                false
            )
        } else {
            StrUtil.convertRequestDate(preRequestDate)
        }
    }

    private fun createRequestParam(
        requestParameter: RequestParameter?
    ): MutableMap<String, String> {
        val requestParam = mutableMapOf<String, String>()
        requestParam.put("requestCode", WalletCommon.getRequestCode())
        val requestHash = StrUtil.getSha256(WalletCommon.getRequestKey() + getRequestDate())
        requestParam.put("requestHash", requestHash)
        if (CoreSupport.isLoggedStatus()) {
            val vtkt = CoreSupport.getVTKT(0)
            requestParam.put("vtkt", vtkt)
        }
        requestParam.put("outputType", "2")
        // Unchecked cast outside any try: a null or another RequestParameter type throws to the
        // caller instead of giving null.
        val param = requestParameter as TwoStepAuthApplyRequest
        // Credential fields are sent only when non-null, so absent ones are left out of the form;
        // returnUrl is always sent.
        param.onetmId1?.let {
            requestParam.put("onetmId1", it)
        }
        param.onetmPwd1?.let {
            requestParam.put("onetmPwd1", it)
        }
        param.onetmId2?.let {
            requestParam.put("onetmId2", it)
        }
        param.onetmPwd2?.let {
            requestParam.put("onetmPwd2", it)
        }
        requestParam.put("returnUrl", param.returnUrl)
        return requestParam
    }

    private fun isResponseOk(
        response: Response
    ): Boolean {
        return response.code() == 200
    }

    private fun getApiStatus(
        response: Response
    ): String? {
        return response.headers().get("X-API-Status")
    }

    private fun getRequestDate(
        response: Response
    ): String? {
        return response.headers().get("Date")
    }

    private fun isInvalidRequestDate(
        apiStatus: String?
    ): Boolean {
        return apiStatus.isNullOrEmpty().not() && apiStatus == "001010"
    }

    private fun isInvalidApiStatus(
        apiStatus: String?
    ): Boolean {
        // A missing or empty status counts as failure; only LTTE00000 and 000000 let the body be
        // read.
        return apiStatus.isNullOrEmpty() || (apiStatus != "LTTE00000" && apiStatus != "000000")
    }

    @Throws(JSONException::class, JsonDataException::class, IOException::class)
    private fun getTwoStepAuthApply(
        jsonString: String?
    ): TwoStepAuthApply? {
        // Null input means sendRequest already failed; parse errors are caught, logged and also
        // give null.
        return if (jsonString == null) {
            null
        } else {
            @Suppress("TooGenericExceptionCaught")
            try {
                Moshi.Builder()
                    .build()
                    .adapter(TwoStepAuthApply::class.java)
                    .fromJson(jsonString)
            } catch (e: Exception) {
                LogUtil.e(e)
                null
            }
        }
    }
}
