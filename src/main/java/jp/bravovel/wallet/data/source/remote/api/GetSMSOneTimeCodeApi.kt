/*
 * Posts a phone number to the getSMSOneTimeCode web service and parses the JSON reply into a
 * GetSMSOneTimeCode, returning null on any failure. getSMSOneTimeCodeInfo builds form fields with
 * createRequestParam, sends them through sendRequest, then hands the body text to the Moshi
 * parser. The request hash is a SHA-256 of the request key plus a request date. That date comes
 * from the device clock until a response carries a Date header; after that, preRequestDate holds
 * the server's value. When the server answers with the date-rejection status, sendRequest rehashes
 * with the server date and resends once, tracked by resendCount.
 */
package jp.bravovel.wallet.data.source.remote.api

import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import com.squareup.moshi.Moshi
import jp.bravovel.wallet.common.GlobalConfig
import jp.bravovel.wallet.common.WalletCommon
import jp.bravovel.wallet.data.source.remote.api.model.GetSMSOneTimeCode
import jp.bravovel.wallet.data.source.remote.api.model.GetSMSOneTimeCodeRequest
import jp.bravovel.wallet.model.RequestParameter
import jp.bravovel.wallet.util.DateUtil
import jp.bravovel.wallet.util.LogUtil
import jp.bravovel.wallet.util.OkHttpUtil
import jp.bravovel.wallet.util.StrUtil
import jp.co.evvefen.smartplatform.bridge.CoreSupport
import java.net.HttpURLConnection
import okhttp3.FormBody
import okhttp3.Request
import okhttp3.Response

class GetSMSOneTimeCodeApi {

    /**
     * Counts date-rejection responses over the instance's whole lifetime and is never reset. With
     * RESEND_LIMIT of 1, only the first rejection (0 becomes 1) triggers a resend; any later one
     * (1 becomes 2) returns null.
     */
    private var resendCount = 0

    /**
     * Raw Date header of the most recent HTTP 200 response, or null before one arrives;
     * getRequestDate() reads it when building the hash.
     */
    private var preRequestDate: String? = null

    fun getSMSOneTimeCodeInfo(requestParameter: RequestParameter): GetSMSOneTimeCode? {
        val response = sendRequest(createRequestParam(requestParameter))
        return response?.let { getSMSOneTimeCode(it) }
    }

    /**
     * Returns the body only for HTTP 200 with an accepted X-API-Status. Every other outcome
     * returns null, including an exception, which is logged.
     */
    @Suppress("ReturnCount")
    private fun sendRequest(requestParam: MutableMap<String, String>): String? {
        val formBody = FormBody.Builder()
        requestParam.forEach {
            formBody.add(it.key, it.value)
        }
        val request: Request = Request.Builder()
            .url(GlobalConfig.getWebServiceUrl("getSMSOneTimeCode"))
            .addHeader("User-Agent", ApiHelper.getUserAgent())
            .addHeader("Connection", "close")
            .post(formBody.build())
            .tag(ApiRequestTag.GET_SMS_ONE_TIME_CODE)
            .build()
        try {
            val response = FirebasePerfOkHttpClient.execute(OkHttpUtil.getClient().newCall(request))
            if (!isResponseOk(response)) {
                LogUtil.d("input : HttpCode：${response.code()}")
                response.close()
                return null
            }
            val apiStatus = getApiStatus(response)
            // Stored before the status check so the resend below hashes with the server's clock
            // rather than the device's.
            preRequestDate = getRequestDate(response)
            if (isInvalidRequestDate(apiStatus) && !preRequestDate.isNullOrEmpty()) {
                response.close()
                // Only requestHash is replaced; requestCode, vtkt and telNo are reused from the
                // first attempt in the same map.
                if (++resendCount == RESEND_LIMIT) {
                    val requestHash = StrUtil.getSha256(
                        WalletCommon.getRequestKey() + getRequestDate()
                    )
                    requestParam["requestHash"] = requestHash
                    return sendRequest(requestParam)
                }
                return null
            }
            if (isInvalidApiStatus(apiStatus)) {
                response.close()
                return null
            }
            // string() reads the whole body and closes it, so this path needs no explicit close.
            return response.body()?.string()
        } catch (e: Exception) {
            LogUtil.e(e)
        }
        return null
    }

    /**
     * Uses device time formatted to the minute when no server date is known; otherwise uses the
     * stored Date header converted by StrUtil.convertRequestDate.
     */
    private fun getRequestDate(): String {
        return if (preRequestDate.isNullOrEmpty()) {
            DateUtil.convertLongToString(System.currentTimeMillis(), "yyyyMMddHHmm", false)
        } else {
            StrUtil.convertRequestDate(this.preRequestDate)
        }
    }

    private fun createRequestParam(requestParameter: RequestParameter): MutableMap<String, String> {
        val requestParam = mutableMapOf<String, String>()
        val requestCode = WalletCommon.getRequestCode()
        requestParam["requestCode"] = requestCode
        val requestHash = StrUtil.getSha256(WalletCommon.getRequestKey() + getRequestDate())
        requestParam["requestHash"] = requestHash
        // vtkt is added only for a logged-in session, and its value is not checked for emptiness.
        if (CoreSupport.isLoggedStatus()) {
            val vtkt = CoreSupport.getVTKT(0)
            requestParam["vtkt"] = vtkt
        }
        requestParam["outputType"] = "2"
        // Any RequestParameter other than GetSMSOneTimeCodeRequest throws ClassCastException here.
        // This happens outside sendRequest's try block, so the exception reaches the caller.
        requestParam["telNo"] = (requestParameter as GetSMSOneTimeCodeRequest).telNo
        return requestParam
    }

    private fun isResponseOk(response: Response): Boolean {
        return response.code() == HttpURLConnection.HTTP_OK
    }

    private fun getApiStatus(response: Response): String? {
        return response.headers()["X-API-Status"]
    }

    private fun getRequestDate(response: Response): String? {
        return response.headers()["Date"]
    }

    private fun isInvalidRequestDate(apiStatus: String?): Boolean {
        return (!apiStatus.isNullOrEmpty() && apiStatus == "001010")
    }

    /**
     * A missing status, or any code other than the two listed, counts as failure. This includes
     * the date-rejection code when its response had no Date header.
     */
    private fun isInvalidApiStatus(apiStatus: String?): Boolean {
        return (apiStatus.isNullOrEmpty() ||
            (apiStatus != "LTTE00000" && apiStatus != "000000"))
    }

    /**
     * Creates a new Moshi instance per call; malformed JSON is logged and yields null, the same as
     * a network failure.
     */
    private fun getSMSOneTimeCode(jsonString: String): GetSMSOneTimeCode? {
        return try {
            var moshi = Moshi.Builder().build()
            val adapter = moshi.adapter(GetSMSOneTimeCode::class.java)
            adapter.fromJson(jsonString)
        } catch (e: Exception) {
            LogUtil.e(e)
            null
        }
    }

    companion object {
        private const val RESEND_LIMIT = 1
    }
}
