/*
 * Fetches smart loan data by posting a signed form to the "smartLoanInquiry" web service and
 * parsing the JSON reply into a SmartLoan. createRequestParam builds the fields, sendRequest posts
 * them and checks the HTTP code and the X-API-Status header, and getSmartLoan parses the body with
 * Moshi. A failure at any step ends in null. Each request carries requestHash, the SHA-256 of the
 * request key joined to a request date. That date comes from the device clock at first and from
 * the server's Date header once a response has arrived, which lets a date-rejected request be
 * signed again and resent once.
 */
package jp.bravovel.wallet.top.remote.api

import com.squareup.moshi.Moshi
import jp.bravovel.wallet.common.GlobalConfig
import jp.bravovel.wallet.common.WalletCommon
import jp.bravovel.wallet.data.source.remote.api.ApiHelper
import jp.bravovel.wallet.data.source.remote.api.ApiRequestTag
import jp.bravovel.wallet.top.remote.api.model.SmartLoan
import jp.bravovel.wallet.util.DateUtil
import jp.bravovel.wallet.util.LogUtil
import jp.bravovel.wallet.util.OkHttpUtil
import jp.bravovel.wallet.util.StrUtil
import jp.co.evvefen.smartplatform.bridge.CoreSupport
import okhttp3.FormBody
import okhttp3.Request
import okhttp3.Response

class SmartLoanApi {
    companion object {
        /**
         * Number of date-rejected replies after which sendRequest resends; the resend happens only
         * when resendCount equals this exact value.
         */
        private const val RESEND_LIMIT = 1
    }

    /**
     * Date header of the latest response, read by getRequestDate() when signing; stays null until
     * a response arrives and becomes null again if a response lacks the header.
     */
    private var preRequestDate: String? = null
    /**
     * Counts date-rejected replies over this instance's life and is not reset, so with a limit of
     * 1 only the first rejection leads to a resend.
     */
    private var resendCount = 0

    /**
     * Returns null when the call fails, the status is not accepted, or the body does not parse.
     */
    fun getSmartLoanInfo(): SmartLoan? {
        return getSmartLoan(
            sendRequest(createRequestParam())
        )
    }

    private fun sendRequest(requestParam: MutableMap<String, String>): String? {
        var jsonString: String? = null

        val formBody = FormBody.Builder()
        // The map's insertion order becomes the field order of the posted form.
        requestParam.forEach { (key, value) ->
            formBody.add(key, value)
        }

        val request = Request.Builder()
            .url(GlobalConfig.getWebServiceUrl("smartLoanInquiry"))
            .addHeader("User-Agent", ApiHelper.getUserAgent())
            .addHeader("Connection", "close")
            .post(formBody.build())
            .tag(ApiRequestTag.SMART_LOAN)
            .build()
        try {
            val response = OkHttpUtil.getClient().newCall(request).execute()

            if (!isResponseOk(response)) {
                LogUtil.d("input : HttpCode：" + response.code())
                response.close()
                return jsonString
            }

            val apiStatus = getApiStatus(response)
            // Stored before the status checks so that a resend can be signed with the server's
            // date rather than the device clock.
            preRequestDate = getRequestDate(response)

            // Resend request
            if (isInvalidRequestDate(apiStatus) && !preRequestDate.isNullOrEmpty()) {
                // Example: the first rejection makes the count 1, equal to RESEND_LIMIT, so the
                // hash is rebuilt and the call recurses; if that reply is rejected too, the count
                // becomes 2, no further call is made and null comes back.
                ++resendCount
                response.close()
                if (resendCount == RESEND_LIMIT) {
                    val key = WalletCommon.getRequestKey()
                    // getRequestDate() now converts preRequestDate; replacing the key in the
                    // LinkedHashMap keeps requestHash at its original position in the form.
                    val requestHash = StrUtil.getSha256(key + getRequestDate())
                    requestParam["requestHash"] = requestHash
                    jsonString = sendRequest(requestParam)
                }
                return jsonString
            }

            // A resend status whose reply had no Date header also ends here, because the branch
            // above requires that header.
            if (isInvalidApiStatus(apiStatus)) {
                response.close()
                return jsonString
            }

            val responseBody = response.body()
            if (responseBody != null) {
                jsonString = responseBody.string()
            }

        } catch (e: Exception) {
            // Exceptions from the call or from reading the body are logged, and the method returns
            // jsonString, which is null unless the body was already read.
            LogUtil.e(e)
        }
        return jsonString
    }

    /**
     * Uses device time formatted as yyyyMMddHHmm until a server Date is known, then that header
     * converted by StrUtil.
     */
    private fun getRequestDate(): String? {
        return if (preRequestDate.isNullOrEmpty()) {
            DateUtil.convertLongToString(System.currentTimeMillis(), "yyyyMMddHHmm", false)
        } else {
            StrUtil.convertRequestDate(preRequestDate)
        }
    }

    private fun createRequestParam(): MutableMap<String, String> {
        val requestParam: MutableMap<String, String> = LinkedHashMap()

        val requestCode = WalletCommon.getRequestCode()
        requestParam["requestCode"] = requestCode

        val requestKey = WalletCommon.getRequestKey()
        val requestDate = getRequestDate()
        requestParam["requestHash"] = StrUtil.getSha256(requestKey + requestDate)

        // vtkt is sent only while CoreSupport reports a logged-in state.
        if (CoreSupport.isLoggedStatus()) {
            val vtkt = CoreSupport.getVTKT(0)
            // only Logged.
            requestParam["vtkt"] = vtkt
        }

        requestParam["outputType"] = "2"

        return requestParam
    }

    private fun isResponseOk(response: Response): Boolean {
        return response.code() == 200
    }

    private fun getApiStatus(response: Response): String? {
        return response.headers()["X-API-Status"]
    }

    private fun getRequestDate(response: Response): String? {
        return response.headers()["Date"]
    }

    private fun isInvalidRequestDate(apiStatus: String?): Boolean {
        return !apiStatus.isNullOrEmpty() && apiStatus == "001010"
    }

    private fun isInvalidApiStatus(apiStatus: String?): Boolean {
        // && binds tighter than ||, so null or empty fails and any other value fails unless it
        // equals one of the two listed strings.
        return apiStatus.isNullOrEmpty() || apiStatus != "LTTE00000" && apiStatus != "000000"
    }

    /**
     * Builds a new Moshi adapter on each call; returns null for null input or when parsing throws.
     */
    private fun getSmartLoan(jsonString: String?): SmartLoan? {
        if (jsonString != null) {
            try {
                val moshi = Moshi.Builder().build()
                val adapter = moshi.adapter(SmartLoan::class.java)
                return adapter.fromJson(jsonString)
            } catch (e: Exception) {
                LogUtil.e(e)
            }
        }
        return null
    }

}
