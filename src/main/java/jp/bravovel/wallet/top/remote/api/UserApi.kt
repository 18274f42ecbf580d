/*
 * Retrieves user status by posting a signed form to the "userStatusInquiry" web service and
 * parsing the JSON body into a User. The public call builds the form fields, sends them, then
 * parses the reply. sendRequest passes a body on only when the HTTP code is 200 and X-API-Status
 * holds one of two accepted values. The request hash joins the request key with a date taken from
 * the device clock or from the last response's Date header. One date-based rejection per instance
 * is answered by re-signing with the server date and sending again.
 */
package jp.bravovel.wallet.top.remote.api

import com.squareup.moshi.Moshi
import jp.bravovel.wallet.common.GlobalConfig
import jp.bravovel.wallet.common.WalletCommon
import jp.bravovel.wallet.data.source.remote.api.ApiHelper
import jp.bravovel.wallet.data.source.remote.api.ApiRequestTag
import jp.bravovel.wallet.top.remote.api.model.User
import jp.bravovel.wallet.util.DateUtil
import jp.bravovel.wallet.util.LogUtil
import jp.bravovel.wallet.util.OkHttpUtil
import jp.bravovel.wallet.util.StrUtil
import jp.co.evvefen.smartplatform.bridge.CoreSupport
import okhttp3.FormBody
import okhttp3.Request
import okhttp3.Response

/**
 * ユーザ情報取得APIの実行
 */
class UserApi {
    companion object {
        /**
         * The resend branch fires only when resendCount equals this value exactly.
         */
        private const val RESEND_LIMIT = 1
    }

    /**
     * Last response's Date header; read by getRequestDate() so a re-signed request uses the
     * server's date.
     */
    private var preRequestDate: String? = null
    /**
     * Grows on every date-rejected reply and is never reset here, so at most one resend happens
     * over this instance's life.
     */
    private var resendCount = 0

    /**
     * Returns null if sending fails, the server status is not accepted, or the JSON cannot be
     * parsed.
     */
    fun getUserInfo(): User? {
            return getUser(sendRequest(createRequestParam()))
    }

    private fun sendRequest(requestParam: MutableMap<String, String>): String? {
        var jsonString: String? = null

        val formBody = FormBody.Builder()
        // LinkedHashMap iteration keeps the fields in the order createRequestParam added them.
        requestParam.forEach { (key, value) ->
            formBody.add(key, value)
        }

        val request = Request.Builder()
            .url(GlobalConfig.getWebServiceUrl("userStatusInquiry"))
            .addHeader("User-Agent", ApiHelper.getUserAgent())
            .addHeader("Connection", "close")
            .post(formBody.build())
            .tag(ApiRequestTag.USER)
            .build()
        try {
            val response = OkHttpUtil.getClient().newCall(request).execute()

            if (!isResponseOk(response)) {
                LogUtil.d("input : HttpCode：" + response.code())
                response.close()
                return jsonString
            }

            val apiStatus = getApiStatus(response)
            // Overwritten on every response that passes the HTTP check, including a reply without
            // a Date header, which leaves it null.
            preRequestDate = getRequestDate(response)

            // Resend request
            if (isInvalidRequestDate(apiStatus) && !preRequestDate.isNullOrEmpty()) {
                // Example: resendCount goes from 0 to 1, matches RESEND_LIMIT, and the request is
                // re-signed and sent recursively; a second rejection makes it 2, so that call
                // returns null without recursing.
                ++resendCount
                response.close()
                if (resendCount == RESEND_LIMIT) {
                    val key = WalletCommon.getRequestKey()
                    // The date part now comes from the stored server Date header rather than the
                    // device clock.
                    val requestHash = StrUtil.getSha256(key + getRequestDate())
                    requestParam["requestHash"] = requestHash
                    jsonString = sendRequest(requestParam)
                }
                return jsonString
            }

            // Also catches the resend status when no Date header came with it.
            if (isInvalidApiStatus(apiStatus)) {
                response.close()
                return jsonString
            }

            val responseBody = response.body()
            if (responseBody != null) {
                jsonString = responseBody.string()
            }

        } catch (e: Exception) {
            // Any exception is logged rather than thrown, so callers see only a null result.
            LogUtil.e(e)
        }
        return jsonString
    }

    /**
     * Device time formatted as yyyyMMddHHmm is used while no server date is stored; otherwise the
     * stored header is passed through StrUtil.convertRequestDate.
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

        // The vtkt field is included only in a logged-in state.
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
        // Because && binds before ||, the result is true for null or empty, and for any value
        // other than the two listed.
        return apiStatus.isNullOrEmpty() || apiStatus != "LTTE00000" && apiStatus != "000000"
    }

    /**
     * Parses with a fresh Moshi adapter; null input or a parse exception gives null.
     */
    private fun getUser(jsonString: String?): User? {
        if (jsonString != null) {
            try {
                val moshi = Moshi.Builder().build()
                val adapter = moshi.adapter(User::class.java)
                return adapter.fromJson(jsonString)
            } catch (e: Exception) {
                LogUtil.e(e)
            }
        }
        return null
    }

}
