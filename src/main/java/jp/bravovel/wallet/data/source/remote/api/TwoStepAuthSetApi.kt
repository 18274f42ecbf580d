/*
 * Posts a two-step-authentication setting inquiry form and parses the JSON reply into a
 * TwoStepAuthSet, returning null on any failure. getTwoStepAuthSetInfo builds the fields, which
 * carry no caller input. Then sendRequest posts them and checks the HTTP code and X-API-Status
 * header, and getTwoStepAuthSet parses the body with Moshi. Across calls on one instance, the last
 * response's Date header feeds the request hash, and a counter allows a single resend after status
 * 001010.
 */
package jp.bravovel.wallet.data.source.remote.api

import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.Moshi
import jp.bravovel.wallet.common.GlobalConfig
import jp.bravovel.wallet.common.WalletCommon
import jp.bravovel.wallet.data.source.remote.api.model.TwoStepAuthSet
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

class TwoStepAuthSetApi {

    /**
     * Never reset, so a resend happens at most once per instance, not once per call.
     */
    private var resendCount = 0
    private var preRequestDate: String? = null

    companion object {
        private const val RESEND_LIMIT = 1
    }

    fun getTwoStepAuthSetInfo(
    ): TwoStepAuthSet? {
        val request = createRequestParam()
        val jsonString = sendRequest(request)
        return getTwoStepAuthSet(jsonString)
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
                GlobalConfig.getWebServiceUrl("twoStepAuthSetInquiry")
            )
            .addHeader("User-Agent", ApiHelper.getUserAgent())
            .addHeader("Connection", "close")
            .post(formBuilder.build())
            .tag(ApiRequestTag.TWO_STEP_AUTH_SET)
            .build()
        var result: String? = null
        @Suppress("TooGenericExceptionCaught")
        try {
            val response = FirebasePerfOkHttpClient.execute(OkHttpUtil.getClient().newCall(request))
            if (isResponseOk(response).not()) {
                LogUtil.d("input : HttpCode：${response.code()}")
                response.close()
                return null
            }
            val apiStatus = getApiStatus(response)
            // Saved before the status check; getRequestDate() then hashes with this server date
            // instead of the device clock.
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

            // Reached only for LTTE00000 or 000000; string() reads the whole body and closes it.
            result = response.body()?.string()
        } catch (e: Exception) {
            LogUtil.e(e)
        }
        return result
    }

    private fun getRequestDate(): String? {
        // Uses the device clock as 12 digits (yyyyMMddHHmm) until a Date header is stored. After
        // that it uses the stored header, also for the first hash of later calls.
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
    ): MutableMap<String, String> {
        val requestParam = mutableMapOf<String, String>()
        requestParam.put("requestCode", WalletCommon.getRequestCode())
        val requestHash = StrUtil.getSha256(WalletCommon.getRequestKey() + getRequestDate())
        requestParam.put("requestHash", requestHash)
        if (CoreSupport.isLoggedStatus()) {
            val vtkt = CoreSupport.getVTKT(0)
            // vtkt is sent only when the user is logged in and the value is non-empty.
            if (vtkt.isNullOrEmpty().not()) {
                requestParam.put("vtkt", vtkt)
            }
        }
        requestParam.put("outputType", "2")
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
        // A missing or empty status is a failure; only LTTE00000 and 000000 pass.
        return apiStatus.isNullOrEmpty() || (apiStatus != "LTTE00000" && apiStatus != "000000")
    }

    @Throws(JSONException::class, JsonDataException::class, IOException::class)
    private fun getTwoStepAuthSet(
        jsonString: String?
    ): TwoStepAuthSet? {
        // Null input means the request failed; parse errors are logged and also give null.
        return if (jsonString == null) {
            null
        } else {
            @Suppress("TooGenericExceptionCaught")
            try {
                Moshi.Builder()
                    .build()
                    .adapter(TwoStepAuthSet::class.java)
                    .fromJson(jsonString)
            } catch (e: Exception) {
                LogUtil.e(e)
                null
            }
        }
    }
}
