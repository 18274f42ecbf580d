/*
 * Checks an SMS one-time code with the server. createRequestParam builds a form of request code,
 * SHA-256 request hash, VTKT when logged in, output type, phone number and code; sendRequest POSTs
 * it, and the JSON reply is parsed into CheckSMSOneTimeCode. A failed HTTP status, a rejected
 * X-API-Status, exceptions and bad JSON all give null. The reply's Date header is kept per
 * instance, and a 001010 status triggers one resend with a hash rebuilt from that date.
 */
package jp.bravovel.wallet.data.source.remote.api

import com.squareup.moshi.JsonDataException
import com.squareup.moshi.Moshi

import java.io.IOException

import jp.bravovel.wallet.common.GlobalConfig
import jp.bravovel.wallet.common.WalletCommon
import jp.bravovel.wallet.data.source.remote.api.model.CheckSMSOneTimeCode
import jp.bravovel.wallet.data.source.remote.api.model.CheckSMSOneTimeCodeRequest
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

/**
 * SMSワンタイムコード一致確認API
 */
class CheckSMSOneTimeCodeApi {
    /**
     * Only the first 001010 reply on this instance is resent, since the count is never reset and
     * RESEND_LIMIT is 1.
     */
    private var resendCount = 0
    private var preRequestDate: String? = null

    fun checkSMSOneTimeCodeInfo(requestParameter: RequestParameter): CheckSMSOneTimeCode? {
        val param: MutableMap<String, String> = createRequestParam(requestParameter)
        return getSMSOneTimeCode(sendRequest(param))
    }

    private fun sendRequest(requestParam: MutableMap<String, String>): String? {
        val formBuilder = FormBody.Builder()
        for (entry in requestParam.entries) {
            formBuilder.add(entry.key, entry.value)
        }
        // No Content-Type header is added here; OkHttp's FormBody supplies
        // application/x-www-form-urlencoded.
        val request: Request = Request.Builder()
            .url(GlobalConfig.getWebServiceUrl("checkOneTimeCode"))
            .addHeader("User-Agent", ApiHelper.getUserAgent())
            .addHeader("Connection", "close")
            .post(formBuilder.build())
            .tag(ApiRequestTag.CHECK_SMS_ONE_TIME_CODE)
            .build()
        try {
            val response = OkHttpUtil.getClient().newCall(request).execute()
            if (!isResponseOk(response)) {
                LogUtil.d("input : HttpCode：" + response.code())
                response.close()
                return null
            }
            val apiStatus = getApiStatus(response)
            // Kept before the retry so the new hash below is built from the server's date,
            // converted by StrUtil.convertRequestDate.
            preRequestDate = getRequestDate(response)
            // On a second 001010, resendCount reaches 2, this branch fails, and the else-if
            // returns null.
            if (isInvalidRequestDate(apiStatus) &&
                !preRequestDate.isNullOrEmpty() &&
                ++resendCount == RESEND_LIMIT
            ) {
                // 一度だけリクエストを行う。
                val hash = StrUtil.getSha256(WalletCommon.getRequestKey() + getRequestDate())
                requestParam["requestHash"] = hash
                response.close()
                return sendRequest(requestParam)
            } else if (isInvalidApiStatus(apiStatus)) {
                response.close()
                return null
            }
            return response.body()?.string()
        } catch (e: Exception) {
            LogUtil.e(e)
        }
        return null
    }

    private fun getRequestDate(): String {
        return if (preRequestDate.isNullOrEmpty()) {
            // 年月日時分のフォーマット
            DateUtil.convertLongToString(System.currentTimeMillis(), "yyyyMMddHHmm", false)
        } else {
            StrUtil.convertRequestDate(preRequestDate)
        }
    }

    private fun createRequestParam(requestParameter: RequestParameter): MutableMap<String, String> {
        val param: MutableMap<String, String> = mutableMapOf()
        // requestCode
        param["requestCode"] = WalletCommon.getRequestCode()

        // requestHash
        val hash = StrUtil.getSha256(WalletCommon.getRequestKey() + getRequestDate())
        param["requestHash"] = hash

        // VTKT is sent only while logged in; otherwise the form goes without it.
        if (CoreSupport.isLoggedStatus()) {
            val vtkt = CoreSupport.getVTKT(0)
            param["vtkt"] = vtkt
        }
        param["outputType"] = "2"

        // The caller must pass a CheckSMSOneTimeCodeRequest; the cast throws for any other
        // RequestParameter, outside any try.
        val request = requestParameter as CheckSMSOneTimeCodeRequest
        param["telNo"] = request.telNo
        param["oneTimeCd"] = request.oneTimeCd

        return param
    }

    private fun isResponseOk(response: Response): Boolean {
        return response.code() == 200
    }

    private fun getApiStatus(response: Response): String? {
        return response.headers().get("X-API-Status")
    }

    private fun getRequestDate(response: Response): String? {
        return response.headers().get("Date")
    }

    private fun isInvalidRequestDate(apiStatus: String?): Boolean {
        return !apiStatus.isNullOrEmpty() && "001010" == apiStatus
    }

    private fun isInvalidApiStatus(apiStatus: String?): Boolean {
        // True for a missing status or any status other than LTTE00000 and 000000.
        return apiStatus.isNullOrEmpty() || "LTTE00000" != apiStatus && "000000" != apiStatus
    }

    @Throws(JSONException::class, JsonDataException::class, IOException::class)
    private fun getSMSOneTimeCode(jsonString: String?): CheckSMSOneTimeCode? {
        var result: CheckSMSOneTimeCode? = null
        if (jsonString != null) {
            try {
                val moshi = Moshi.Builder().build()
                result = moshi.adapter(CheckSMSOneTimeCode::class.java).fromJson(jsonString)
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
