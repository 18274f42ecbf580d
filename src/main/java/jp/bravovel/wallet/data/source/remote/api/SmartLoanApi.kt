/*
 * Posts the smart loan inquiry form, which carries only the shared authentication fields and no
 * caller input, and parses the JSON reply into a SmartLoan, or null on any failure.
 * getSmartLoanInfo builds the fields, sendRequest posts them and checks the HTTP code and the
 * X-API-Status header, and getSmartLoan reads the body with Moshi. The instance keeps the last
 * server Date header and a resend counter; a rejected date triggers one resend hashed with the
 * server date, and that stored date also feeds the hash of later calls on the same instance.
 */
package jp.bravovel.wallet.data.source.remote.api

import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import com.squareup.moshi.Moshi

import jp.bravovel.wallet.common.GlobalConfig
import jp.bravovel.wallet.common.WalletCommon
import jp.bravovel.wallet.data.source.remote.api.model.SmartLoan
import jp.bravovel.wallet.util.DateUtil
import jp.bravovel.wallet.util.LogUtil
import jp.bravovel.wallet.util.OkHttpUtil
import jp.bravovel.wallet.util.StrUtil
import jp.co.evvefen.smartplatform.bridge.CoreSupport

import okhttp3.FormBody
import okhttp3.Request
import okhttp3.Response

class SmartLoanApi {

    /**
     * Never reset in this class, so across calls on one instance only the first date rejection is
     * retried.
     */
    private var resendCount = 0
    /**
     * Last Date header seen; null when none has arrived or the latest 200 response had none.
     */
    private var preRequestDate : String? = null
    fun getSmartLoanInfo(): SmartLoan? {
        val requestParam = createRequestParam()
        val json = sendRequest(requestParam)
        return getSmartLoan(json)
    }

    /**
     * Returns the body text on success and null on a non-200 code, a rejected status, a repeated
     * date rejection or a logged exception.
     */
    private fun sendRequest(requestParam: MutableMap<String, String>): String? {
        val body = FormBody.Builder()
        for (key in requestParam.keys) {
            val value = requestParam[key]
            body.add(key, value!!)
        }
        val request = Request.Builder()
            .url(GlobalConfig.getWebServiceUrl("smartLoanInquiry"))
            .addHeader("User-Agent", ApiHelper.getUserAgent())
            .addHeader("Connection", "close")
            .post(body.build())
            .tag(ApiRequestTag.SMART_LOAN)
            .build()
        try {
            // Blocks the calling thread until the call completes or throws.
            val response = FirebasePerfOkHttpClient.execute(OkHttpUtil.client.newCall(request))
            if (!isResponseOk(response)) {
                LogUtil.d("input : HttpCode：${response.code()}")
                response.close()
                return null
            }
            val status = getApiStatus(response)
            // Assigned before the check so the retry hash uses the server's date.
            preRequestDate = getRequestDate(response)
            // The request date was rejected: retry once with a hash based on the server's date
            if (isInvalidRequestDate(status) && preRequestDate.isNullOrEmpty().not()) {
                response.close()
                // The first rejection brings the count to 1, equal to RESEND_LIMIT, and retries;
                // any later one returns null, which stops the recursion.
                if (++resendCount == RESEND_LIMIT) {
                    requestParam["requestHash"] = StrUtil.getSha256(WalletCommon.getRequestKey() + getRequestDate())
                    return sendRequest(requestParam)
                }
                return null
            }
            // Closes the response and yields null for a missing or non-success status; otherwise
            // string() reads the body and closes it.
            return if (isInvalidApiStatus(status)) { response.close(); null }
            else response.body()?.string()
        } catch (e: Exception) {
            LogUtil.e(e)
        }
        return null
    }

    private fun getRequestDate(): String? {
        // Device clock in yyyyMMddHHmm form until a server date is stored, then the converted
        // server date.
        return if (preRequestDate.isNullOrEmpty()) DateUtil.convertLongToString(System.currentTimeMillis(), "yyyyMMddHHmm", false) else StrUtil.convertRequestDate(preRequestDate)
    }

    private fun createRequestParam(): MutableMap<String, String> {
        val requestParam = mutableMapOf<String, String>()
        val requestCode = WalletCommon.getRequestCode()
        requestParam["requestCode"] = requestCode
        // Hash of the request key and the date string, recomputed only on retry.
        requestParam["requestHash"] = StrUtil.getSha256(WalletCommon.getRequestKey() + getRequestDate())
        // vtkt is added only while logged in.
        if (CoreSupport.isLoggedStatus()) requestParam["vtkt"] = CoreSupport.getVTKT(0)
        requestParam["outputType"] = "2"
        return requestParam
    }

    private fun isResponseOk(response: Response) = response.code() == 200

    private fun getApiStatus(response: Response) = response.headers()["X-API-Status"]
    private fun getRequestDate(response: Response) = response.headers()["Date"]
    private fun isInvalidRequestDate(status: String?) = !status.isNullOrEmpty() && status == "001010"
    private fun isInvalidApiStatus(status: String?) =
        status.isNullOrEmpty() || (status != "LTTE00000" && status != "000000")

    /**
     * Null input or a Moshi exception, which is logged, gives null.
     */
    private fun getSmartLoan(jsonString: String?): SmartLoan? {
        var result: SmartLoan? = null
        if (jsonString != null) {
            try {
                val moshi = Moshi.Builder().build()
                val adapter = moshi.adapter(SmartLoan::class.java)
                result = adapter.fromJson(jsonString)
            } catch (e: Exception) {
                LogUtil.e(e)
            }
        }
        return result
    }

    companion object {
        private const val RESEND_LIMIT = 1
    }

}
