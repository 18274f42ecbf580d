/*
 * Posts a charge request built from a SevenChargeRequest and returns the parsed SevenCharge reply.
 * The public method builds the form fields, and sendRequest posts them and, for a non-success
 * status, returns the X-API-Status value itself instead of the body. getSevenChargeInfo wraps
 * statuses found in X_API_STATUS into a SevenCharge that carries only that code as resultMessage,
 * and hands everything else to the Moshi parser. A resend counter and the server Date header, both
 * held per instance, drive a single retry when the date is rejected, and later calls on the same
 * instance hash against that stored date.
 */
package jp.bravovel.wallet.data.source.remote.api

import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import com.squareup.moshi.Moshi

import jp.bravovel.wallet.common.GlobalConfig
import jp.bravovel.wallet.common.WalletCommon
import jp.bravovel.wallet.data.source.remote.api.model.SevenCharge
import jp.bravovel.wallet.data.source.remote.api.model.SevenChargeRequest
import jp.bravovel.wallet.model.RequestParameter
import jp.bravovel.wallet.util.DateUtil
import jp.bravovel.wallet.util.LogUtil
import jp.bravovel.wallet.util.OkHttpUtil
import jp.bravovel.wallet.util.StrUtil
import jp.co.evvefen.smartplatform.bridge.CoreSupport

import okhttp3.FormBody
import okhttp3.Request
import okhttp3.Response

class SevenChargeApi {

    /**
     * Never reset in this class, so with RESEND_LIMIT of 1 only the first date rejection on this
     * instance is retried.
     */
    private var resendCount = 0
    private var preRequestDate : String? = null
    fun getSevenChargeInfo(requestParameter: RequestParameter): SevenCharge? {
        val requestParam = createRequestParam(requestParameter)
        val json = sendRequest(requestParam)
        // Error statuses returned by sendRequest are passed on as the result message
        if (X_API_STATUS.contains(json)) {
            return SevenCharge().apply { resultMessage = json }
        }
        // An unlisted status string arrives here as if it were JSON; a parse exception is logged
        // and null is returned.
        return getSevenCharge(json)
    }

    private fun sendRequest(requestParam: MutableMap<String, String>): String? {
        val body = FormBody.Builder()
        for (key in requestParam.keys) {
            val value = requestParam[key]
            body.add(key, value!!)
        }
        val request = Request.Builder()
            .url(GlobalConfig.getWebServiceUrl("sevenCharge"))
            .addHeader("User-Agent", ApiHelper.getUserAgent())
            .addHeader("Connection", "close")
            .post(body.build())
            .tag(ApiRequestTag.SEVEN_CHARGE)
            .build()
        try {
            // use closes the response on every return path, including the early nulls, the status
            // return and the retry.
            FirebasePerfOkHttpClient.execute(OkHttpUtil.client.newCall(request)).use { response ->
            if (!isResponseOk(response)) {
                LogUtil.d("input : HttpCode：${response.code()}")
                return null
            }
            val status = getApiStatus(response)
            // Saved before the date check because the retry hash below reads it through
            // getRequestDate.
            preRequestDate = getRequestDate(response)
            // The request date was rejected: retry once with a hash based on the server's date
            if (isInvalidRequestDate(status) && preRequestDate.isNullOrEmpty().not()) {
                // Pre-increment: the first rejection makes the count 1, equal to RESEND_LIMIT, and
                // sends one retry with only the hash replaced; a later rejection exceeds it and
                // returns null.
                if (++resendCount == RESEND_LIMIT) {
                    requestParam["requestHash"] = StrUtil.getSha256(WalletCommon.getRequestKey() + getRequestDate())
                    return sendRequest(requestParam)
                }
                return null
            }
            // Returns the status code in place of the body for non-success statuses, or null when
            // the header is missing; string() reads the whole body.
            return if (isInvalidApiStatus(status)) status
            else response.body()?.string()
            }
        } catch (e: Exception) {
            LogUtil.e(e)
        }
        return null
    }

    private fun getRequestDate(): String? {
        // Converted server date if one was stored, otherwise the device clock formatted as
        // yyyyMMddHHmm.
        return if (preRequestDate.isNullOrEmpty()) DateUtil.convertLongToString(System.currentTimeMillis(), "yyyyMMddHHmm", false) else StrUtil.convertRequestDate(preRequestDate)
    }

    private fun createRequestParam(requestParameter: RequestParameter): MutableMap<String, String> {
        val requestParam = mutableMapOf<String, String>()
        val requestCode = WalletCommon.getRequestCode()
        requestParam["requestCode"] = requestCode
        // SHA-256 of the request key followed by the date, so it changes once a server Date has
        // been stored.
        requestParam["requestHash"] = StrUtil.getSha256(WalletCommon.getRequestKey() + getRequestDate())
        if (CoreSupport.isLoggedStatus()) requestParam["vtkt"] = CoreSupport.getVTKT(0)
        requestParam["outputType"] = "2"
        // The cast throws for any other RequestParameter type outside any try, so the exception
        // reaches the caller.
        with(requestParameter as SevenChargeRequest) {
            // wmMgNumber and qrInfo are always sent; bankType and empNo only when non-null, with
            // empNo under the key shaban.
            requestParam["wmMgNumber"] = wmMgNumber
            requestParam["qrInfo"] = qrInfo
            bankType?.let { requestParam["bankType"] = it }
            empNo?.let { requestParam["shaban"] = it }
        }
        return requestParam
    }

    private fun isResponseOk(response: Response) = response.code() == 200

    private fun getApiStatus(response: Response) = response.headers()["X-API-Status"]
    private fun getRequestDate(response: Response) = response.headers()["Date"]
    private fun isInvalidRequestDate(status: String?) = !status.isNullOrEmpty() && status == "001010"
    /**
     * Anything but the two success codes, including a missing header, is invalid here.
     */
    private fun isInvalidApiStatus(status: String?) =
        status.isNullOrEmpty() || (status != "LTTE00000" && status != "000000")

    private fun getSevenCharge(jsonString: String?): SevenCharge? {
        var result: SevenCharge? = null
        if (jsonString != null) {
            try {
                val moshi = Moshi.Builder().build()
                val adapter = moshi.adapter(SevenCharge::class.java)
                result = adapter.fromJson(jsonString)
            } catch (e: Exception) {
                LogUtil.e(e)
            }
        }
        return result
    }

    companion object {
        private const val RESEND_LIMIT = 1
        /**
         * Statuses that getSevenChargeInfo reports back as resultMessage rather than parsing.
         */
        private val X_API_STATUS = listOf("490671", "490672", "490607", "490601", "490602", "490604")
    }

}
