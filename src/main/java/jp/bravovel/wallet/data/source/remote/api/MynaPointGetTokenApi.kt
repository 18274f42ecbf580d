/*
 * Requests a token from the mynaPointGetToken web service and parses the JSON reply into a
 * MynaPointGetToken, returning null on failure. getMynaPointGetTokenInfo chains
 * createRequestParam, sendRequest and the Moshi parser. Each request carries a SHA-256 hash of the
 * request key joined with a minute-precision date. The date is taken from the device clock, or
 * from the last server Date header once one is stored in preRequestDate. On the date-rejection
 * status, sendRequest recomputes the hash from the server date and resends, once per instance
 * lifetime.
 */
package jp.bravovel.wallet.data.source.remote.api

import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import com.squareup.moshi.Moshi
import jp.bravovel.wallet.common.GlobalConfig
import jp.bravovel.wallet.common.WalletCommon
import jp.bravovel.wallet.data.source.remote.api.model.MynaPointGetToken
import jp.bravovel.wallet.util.DateUtil
import jp.bravovel.wallet.util.LogUtil
import jp.bravovel.wallet.util.OkHttpUtil
import jp.bravovel.wallet.util.StrUtil
import jp.co.evvefen.smartplatform.bridge.CoreSupport
import java.net.HttpURLConnection
import okhttp3.FormBody
import okhttp3.Request
import okhttp3.Response

class MynaPointGetTokenApi {

    /**
     * Incremented on each date rejection and never reset. Only the transition from 0 to 1 equals
     * RESEND_LIMIT, so at most one resend ever happens per instance.
     */
    private var resendCount = 0

    /**
     * Holds the last server Date header seen, or null; it is overwritten on every HTTP 200
     * response, even one whose status then fails.
     */
    private var preRequestDate: String? = null

    fun getMynaPointGetTokenInfo(): MynaPointGetToken? {
        val response = sendRequest(createRequestParam())
        return response?.let { getMynaPointGetToken(it) }
    }

    /**
     * Non-200 codes, rejected statuses and exceptions all end in null; only a 200 response with an
     * accepted status yields the body.
     */
    @Suppress("ReturnCount")
    private fun sendRequest(requestParam: MutableMap<String, String>): String? {
        val formBody = FormBody.Builder()
        requestParam.forEach {
            formBody.add(it.key, it.value)
        }
        val request: Request = Request.Builder()
            .url(GlobalConfig.getWebServiceUrl("mynaPointGetToken"))
            .addHeader("User-Agent", ApiHelper.getUserAgent())
            .addHeader("Connection", "close")
            .post(formBody.build())
            .tag(ApiRequestTag.MYNA_POINT_GET_TOKEN)
            .build()
        try {
            val response = FirebasePerfOkHttpClient.execute(OkHttpUtil.getClient().newCall(request))
            if (!isResponseOk(response)) {
                LogUtil.d("input : HttpCode：${response.code()}")
                response.close()
                return null
            }
            val apiStatus = getApiStatus(response)
            // Captured before the date check so the resend branch can hash with the server's time.
            preRequestDate = getRequestDate(response)
            if (isInvalidRequestDate(apiStatus) && !preRequestDate.isNullOrEmpty()) {
                response.close()
                // Rebuilds only requestHash in the existing map and recurses. The nested call sees
                // resendCount already at 1, so it cannot resend again.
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
            return response.body()?.string()
        } catch (e: Exception) {
            LogUtil.e(e)
        }
        return null
    }

    /**
     * Formats the current device time to the minute when no server date is stored; otherwise
     * converts the stored header with StrUtil.convertRequestDate.
     */
    private fun getRequestDate(): String {
        return if (preRequestDate.isNullOrEmpty()) {
            DateUtil.convertLongToString(System.currentTimeMillis(), "yyyyMMddHHmm", false)
        } else {
            StrUtil.convertRequestDate(this.preRequestDate)
        }
    }

    private fun createRequestParam(): MutableMap<String, String> {
        val requestParam = LinkedHashMap<String, String>()
        val requestCode = WalletCommon.getRequestCode()
        requestParam["requestCode"] = requestCode
        val requestHash = StrUtil.getSha256(WalletCommon.getRequestKey() + getRequestDate())
        requestParam["requestHash"] = requestHash
        if (CoreSupport.isLoggedStatus()) {
            val vtkt = CoreSupport.getVTKT(0)
            // vtkt is included only when logged in and non-empty.
            if (!vtkt.isNullOrEmpty()) {
                requestParam["vtkt"] = vtkt
            }
        }
        requestParam["outputType"] = "2"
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
     * Treats a null or empty status, or any code besides the two accepted ones, as failure.
     */
    private fun isInvalidApiStatus(apiStatus: String?): Boolean {
        return (apiStatus.isNullOrEmpty() ||
            (apiStatus != "LTTE00000" && apiStatus != "000000"))
    }

    /**
     * A new Moshi instance is built on every call; any parse exception is logged and mapped to
     * null.
     */
    private fun getMynaPointGetToken(jsonString: String): MynaPointGetToken? {
        return try {
            var moshi = Moshi.Builder().build()
            val adapter = moshi.adapter(MynaPointGetToken::class.java)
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
