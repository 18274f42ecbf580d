/*
 * Fetches balance data from the topScreen web service and parses it into a MiniAppBalanceInquiry,
 * or null on failure. getMiniAppBalanceInquiry builds fixed form fields, posts them via
 * sendRequest, and parses the returned body with Moshi. The hash sent with each request is a
 * SHA-256 of the request key and a date string. The date starts as the device clock and switches
 * to the server's Date header once one has been seen. A single date-rejection status triggers one
 * rehashed resend per instance lifetime.
 */
package jp.bravovel.wallet.data.source.remote.api

import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import com.squareup.moshi.Moshi
import jp.bravovel.wallet.common.GlobalConfig
import jp.bravovel.wallet.common.WalletCommon
import jp.bravovel.wallet.data.source.remote.api.model.MiniAppBalanceInquiry
import jp.bravovel.wallet.util.DateUtil
import jp.bravovel.wallet.util.LogUtil
import jp.bravovel.wallet.util.OkHttpUtil
import jp.bravovel.wallet.util.StrUtil
import jp.co.evvefen.smartplatform.bridge.CoreSupport
import java.net.HttpURLConnection
import okhttp3.FormBody
import okhttp3.Request
import okhttp3.Response

class MiniAppBalanceInquiryApi {

    /**
     * Never reset, so only the first date rejection seen by this instance takes the resend path;
     * later ones return null at once.
     */
    private var resendCount = 0

    /**
     * Set from every HTTP 200 response, so a later call on the same instance hashes with the last
     * server date instead of the device clock.
     */
    private var preRequestDate: String? = null

    fun getMiniAppBalanceInquiry(): MiniAppBalanceInquiry? {
        val response = sendRequest(createRequestParam())
        return response?.let { getMiniAppBalanceInquiry(it) }
    }

    /**
     * Returns the body only for HTTP 200 with an accepted X-API-Status; all other outcomes return
     * null, and exceptions are logged.
     */
    @Suppress("ReturnCount")
    private fun sendRequest(requestParam: MutableMap<String, String>): String? {
        val formBody = FormBody.Builder()
        requestParam.forEach {
            formBody.add(it.key, it.value)
        }
        val request: Request = Request.Builder()
            .url(GlobalConfig.getWebServiceUrl("topScreen"))
            .addHeader("User-Agent", ApiHelper.getUserAgent())
            .addHeader("Connection", "close")
            .post(formBody.build())
            .tag(ApiRequestTag.MINI_APP_BALANCE_INQUIRY)
            .build()
        try {
            val response = FirebasePerfOkHttpClient.execute(OkHttpUtil.getClient().newCall(request))
            if (!isResponseOk(response)) {
                LogUtil.d("input : HttpCode：${response.code()}")
                response.close()
                return null
            }
            val apiStatus = getApiStatus(response)
            // Must be read before the resend branch, because getRequestDate() in that branch
            // depends on it.
            preRequestDate = getRequestDate(response)
            if (isInvalidRequestDate(apiStatus) && !preRequestDate.isNullOrEmpty()) {
                response.close()
                // The recursive call reuses the same map with only requestHash overwritten.
                // Because resendCount is already 1, a second rejection on that call returns null
                // instead of recursing again.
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
            // Reading the body as a string consumes and closes it.
            return response.body()?.string()
        } catch (e: Exception) {
            LogUtil.e(e)
        }
        return null
    }

    private fun getRequestDate(): String {
        return if (preRequestDate.isNullOrEmpty()) {
            DateUtil.convertLongToString(System.currentTimeMillis(), "yyyyMMddHHmm", false)
        } else {
            StrUtil.convertRequestDate(this.preRequestDate)
        }
    }

    private fun createRequestParam(): MutableMap<String, String> {
        // LinkedHashMap keeps insertion order, so the form fields are sent in the order they are
        // added below.
        val requestParam = LinkedHashMap<String, String>()
        val requestCode = WalletCommon.getRequestCode()
        requestParam["requestCode"] = requestCode
        val requestHash = StrUtil.getSha256(WalletCommon.getRequestKey() + getRequestDate())
        requestParam["requestHash"] = requestHash
        if (CoreSupport.isLoggedStatus()) {
            val vtkt = CoreSupport.getVTKT(0)
            // An empty or null vtkt is left out of the form entirely rather than sent as a blank
            // field.
            if (!vtkt.isNullOrEmpty()) {
                requestParam["vtkt"] = vtkt
            }
        }
        requestParam["outputType"] = "2"
        // getPrepaidFlg is sent on every call; these fields are identical across calls except
        // requestHash and vtkt.
        requestParam["getPrepaidFlg"] = "1"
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
     * Fails on a missing status or any code outside the two accepted ones, including a date
     * rejection that arrived without a Date header.
     */
    private fun isInvalidApiStatus(apiStatus: String?): Boolean {
        return (apiStatus.isNullOrEmpty() ||
            (apiStatus != "LTTE00000" && apiStatus != "000000"))
    }

    /**
     * Parse errors are logged and turned into null, so callers cannot tell them apart from HTTP or
     * status failures.
     */
    private fun getMiniAppBalanceInquiry(jsonString: String): MiniAppBalanceInquiry? {
        return try {
            var moshi = Moshi.Builder().build()
            val adapter = moshi.adapter(MiniAppBalanceInquiry::class.java)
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
