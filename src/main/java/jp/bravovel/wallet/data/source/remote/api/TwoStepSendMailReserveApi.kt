/*
 * Posts the caller's mail addresses in a form to the twoStepSendMailReserve service and parses the
 * JSON reply into a TwoStepSendMailReserve, or null on any failure. getTwoStepSendMailReserveInfo
 * calls createRequestParam, sendRequest and getTwoStepSendMailReserve in that order. Inside it,
 * sendRequest filters on HTTP 200 and the X-API-Status header before the body is read. The
 * instance keeps the last response's Date header, which replaces the device clock in the SHA-256
 * request hash. It also keeps a counter that lets a 001010 status trigger one resend.
 */
package jp.bravovel.wallet.data.source.remote.api

import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.Moshi
import jp.bravovel.wallet.common.GlobalConfig
import jp.bravovel.wallet.common.WalletCommon
import jp.bravovel.wallet.data.source.remote.api.model.TwoStepSendMailReserve
import jp.bravovel.wallet.data.source.remote.api.model.TwoStepSendMailReserveRequest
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

class TwoStepSendMailReserveApi {

    /**
     * Never reset: one resend per instance lifetime, not per call.
     */
    private var resendCount = 0
    /**
     * Raw Date header from the latest 200 response, or null before any such response.
     */
    private var preRequestDate: String? = null

    companion object {
        private const val RESEND_LIMIT = 1
    }

    fun getTwoStepSendMailReserveInfo(
        requestParameter: RequestParameter
    ): TwoStepSendMailReserve? {
        val request = createRequestParam(requestParameter)
        val jsonString = sendRequest(request)
        return getTwoStepSendMailReserve(jsonString)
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
                GlobalConfig.getWebServiceUrl("twoStepSendMailReserve")
            )
            .addHeader("User-Agent", ApiHelper.getUserAgent())
            .addHeader("Connection", "close")
            .post(formBuilder.build())
            .tag(ApiRequestTag.TWO_STEP_SEND_MAIL_RESERVE)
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
            // Must come before the resend branch, whose new hash reads this value through
            // getRequestDate().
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
        // The 12-digit yyyyMMddHHmm device time is used only while no Date header is stored.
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
        // caller.
        val param = requestParameter as TwoStepSendMailReserveRequest
        // Each address is added only when non-null, so the form may hold none, one or both.
        param.csMailAddr1?.let {
            requestParam.put("csMailAddr1", it)
        }
        param.csMailAddr2?.let {
            requestParam.put("csMailAddr2", it)
        }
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
    private fun getTwoStepSendMailReserve(
        jsonString: String?
    ): TwoStepSendMailReserve? {
        // Parse errors are caught and logged, so every failure reaches the caller as null.
        return if (jsonString == null) {
            null
        } else {
            @Suppress("TooGenericExceptionCaught")
            try {
                Moshi.Builder()
                    .build()
                    .adapter(TwoStepSendMailReserve::class.java)
                    .fromJson(jsonString)
            } catch (e: Exception) {
                LogUtil.e(e)
                null
            }
        }
    }
}
