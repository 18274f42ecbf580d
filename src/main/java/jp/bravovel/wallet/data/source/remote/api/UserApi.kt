/*
 * Fetches the current user's status from the "userStatusInquiry" web service and turns the JSON
 * reply into a User. getUserInfo builds the form fields, sendRequest posts them and checks the
 * HTTP code and the X-API-Status header, and getUser parses the body. The server's Date header is
 * kept in preRequestDate and reused by getRequestDate to build the request hash. resendCount
 * allows one resend with a rehashed request when the server rejects the request date. Every
 * failure path ends in null rather than an exception.
 */
package jp.bravovel.wallet.data.source.remote.api

import android.content.Context
import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import jp.bravovel.wallet.common.GlobalConfig
import jp.bravovel.wallet.common.WalletCommon
import jp.bravovel.wallet.data.source.remote.api.model.User
import jp.bravovel.wallet.util.DateUtil
import jp.bravovel.wallet.util.LogUtil
import jp.bravovel.wallet.util.OkHttpUtil
import jp.bravovel.wallet.util.StrUtil
import jp.co.evvefen.smartplatform.bridge.CoreSupport
import okhttp3.FormBody
import okhttp3.Request
import okhttp3.Response
import java.net.HttpURLConnection

class UserApi {

    /**
     * Runs the network call synchronously on the calling thread, so callers must be off the main
     * thread. Null means the request failed or the body could not be parsed.
     */
    fun getUserInfo(): User? {
        val responseJson = sendRequest(createRequestParam())
        return getUser(responseJson)
    }

    private fun sendRequest(requestParam: MutableMap<String, String>): String? {
        val formBuilder = FormBody.Builder()
        for ((key, value) in requestParam) {
            formBuilder.add(key, value)
        }

        val request = Request.Builder().url(GlobalConfig.getWebServiceUrl("userStatusInquiry"))
            .addHeader("User-Agent", ApiHelper.getUserAgent())
            .addHeader("Connection", "close")
            .post(formBuilder.build())
            .tag(ApiRequestTag.USER)
            .build()

        try {
            // execute blocks until the reply arrives, and the Firebase Performance wrapper also
            // records timing around the OkHttp call.
            val response = FirebasePerfOkHttpClient.execute(OkHttpUtil.getClient().newCall(request))

            if (!isResponseOk(response)) {
                LogUtil.d("input : HttpCode：" + response.code())
                response.close()
                return null
            }

            val apiStatus = getApiStatus(response)
            // Stored on every 200 reply, not just on date errors, so later hashes built on this
            // instance use the server's clock.
            preRequestDate = getRequestDate(response)

            if (isInvalidRequestDate(apiStatus)
                && !preRequestDate.isNullOrEmpty()
            ) {
                resendCount += 1
                response.close()
                // With RESEND_LIMIT 1, the first date rejection moves the count from 0 to 1 and
                // triggers one resend with a hash of the request key plus the server date. A
                // second rejection makes it 2, which no longer matches, so null is returned. The
                // count is never reset here.
                if (resendCount == RESEND_LIMIT) {
                    val sendDate = getRequestDate()
                    val hash = StrUtil.getSha256(WalletCommon.getRequestKey() + sendDate)
                    requestParam["requestHash"] = hash
                    // The same requestParam map is reused, so only requestHash differs between the
                    // two posts.
                    return sendRequest(requestParam)
                }
                return null
            } else if (isInvalidApiStatus(apiStatus)) {
                response.close()
                return null
            }

            return response.body()?.string()

        } catch (ioe: Exception) {
            LogUtil.e(ioe)
        }
        return null
    }

    private var preRequestDate: String? = null
    private var resendCount = 0

    private fun getRequestDate(): String {
        return if (preRequestDate.isNullOrEmpty()) {
            DateUtil.convertLongToString(
                System.currentTimeMillis(),
                "yyyyMMddHHmm",
                false
            )
        } else {
            StrUtil.convertRequestDate(preRequestDate)
        }
    }

    private fun createRequestParam(): MutableMap<String, String> {
        val requestParam: MutableMap<String, String> = mutableMapOf()
        // ユーザー識別コード
        val requestCode = WalletCommon.getRequestCode()
        requestParam["requestCode"] = requestCode
        // ハッシュ値
        val requestId = WalletCommon.getRequestKey() + getRequestDate()
        val hash = StrUtil.getSha256(requestId)
        requestParam["requestHash"] = hash
        // vtkt
        if (CoreSupport.isLoggedStatus()) {
            val vtkt = CoreSupport.getVTKT(Context.MODE_PRIVATE)
            requestParam["vtkt"] = vtkt
        }
        // レスポンス種別（2:JSON形式）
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
        // リクエスト日付不正
        return !apiStatus.isNullOrEmpty()
                && apiStatus == "001010"
    }

    private fun isInvalidApiStatus(apiStatus: String?): Boolean {
        return (apiStatus.isNullOrEmpty()
                || (apiStatus != "LTTE00000"
                && apiStatus != "000000"))
    }

    /**
     * A null string yields null without parsing, and malformed JSON is logged and also yields
     * null.
     */
    private fun getUser(jsonString: String?): User? {
        var user: User? = null
        try {
            val moshi = Moshi.Builder().build()
            val userJsonAdapter: JsonAdapter<User> = moshi.adapter(User::class.java)
            if (jsonString != null) {
                user = userJsonAdapter.fromJson(jsonString)
            }
        } catch (e: Exception) {
            LogUtil.e(e)
        }
        return user
    }

    companion object {
        private const val RESEND_LIMIT = 1
    }

}
