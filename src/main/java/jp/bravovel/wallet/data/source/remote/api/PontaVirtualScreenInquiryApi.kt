/*
 * Posts the Ponta virtual screen inquiry form and turns the JSON reply into a
 * PontaVirtualScreenInquiry, or null on any failure. The public method builds the form fields,
 * sendRequest posts them and checks the HTTP code and the X-API-Status header, and the private
 * parser reads the body with Moshi. Each instance keeps the server's last Date header and a resend
 * counter, which getRequestDate and the retry path share, so a later call on the same instance
 * hashes against the server's date rather than the device clock.
 */
package jp.bravovel.wallet.data.source.remote.api

import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import com.squareup.moshi.Moshi

import jp.bravovel.wallet.common.GlobalConfig
import jp.bravovel.wallet.common.WalletCommon
import jp.bravovel.wallet.data.source.remote.api.model.PontaVirtualScreenInquiry
import jp.bravovel.wallet.data.source.remote.api.model.PontaVirtualScreenRequest
import jp.bravovel.wallet.model.RequestParameter
import jp.bravovel.wallet.util.DateUtil
import jp.bravovel.wallet.util.LogUtil
import jp.bravovel.wallet.util.OkHttpUtil
import jp.bravovel.wallet.util.StrUtil
import jp.co.evvefen.smartplatform.bridge.CoreSupport

import okhttp3.FormBody
import okhttp3.Request
import okhttp3.Response

class PontaVirtualScreenInquiryApi {

    /**
     * Counts date rejections over the instance's whole life and is never reset in this class; with
     * RESEND_LIMIT of 1, only the first rejection ever gets a retry.
     */
    private var resendCount = 0
    /**
     * Raw Date header of the last 200 response; null until one arrives, and set back to null when
     * a response lacks the header.
     */
    private var preRequestDate : String? = null
    fun getPontaVirtualScreenInquiry(
        requestParameter: RequestParameter
    ): PontaVirtualScreenInquiry? {
        val requestParam = createRequestParam(requestParameter)
        val json = sendRequest(requestParam)
        return getPontaVirtualScreenInquiry(json)
    }

    /**
     * Returns the response body on success, or null for a non-200 code, a rejected or non-success
     * status, a second date rejection or any exception, which is only logged.
     */
    private fun sendRequest(requestParam: MutableMap<String, String>): String? {
        val body = FormBody.Builder()
        for (key in requestParam.keys) {
            val value = requestParam[key]
            body.add(key, value!!)
        }
        val request = Request.Builder()
            .url(GlobalConfig.getWebServiceUrl("pontaVirtualScreenInquiry"))
            .addHeader("User-Agent", ApiHelper.getUserAgent())
            .addHeader("Connection", "close")
            .post(body.build())
            .tag(ApiRequestTag.PONTA_VIRTUAL_SCREEN_INQUIRY)
            .build()
        try {
            // Executes synchronously through the Firebase Performance wrapper, so the calling
            // thread blocks until the reply or an exception.
            val response = FirebasePerfOkHttpClient.execute(OkHttpUtil.client.newCall(request))
            if (!isResponseOk(response)) {
                LogUtil.d("input : HttpCode：${response.code()}")
                response.close()
                return null
            }
            val status = getApiStatus(response)
            // Stored before the date check so that getRequestDate in the retry builds the hash
            // from the server's Date header.
            preRequestDate = getRequestDate(response)
            // The request date was rejected: retry once with a hash based on the server's date
            if (isInvalidRequestDate(status) && preRequestDate.isNullOrEmpty().not()) {
                response.close()
                // Pre-increment: the first rejection makes the count 1, equal to RESEND_LIMIT, so
                // one retry is sent; a second rejection makes it 2 and returns null, which ends
                // the recursion.
                if (++resendCount == RESEND_LIMIT) {
                    // Only the hash is replaced; requestCode, vtkt and the other fields are sent
                    // again unchanged.
                    requestParam["requestHash"] = StrUtil.getSha256(WalletCommon.getRequestKey() + getRequestDate())
                    return sendRequest(requestParam)
                }
                return null
            }
            // A missing header or any status other than the two success codes discards the body;
            // string() reads the body to the end and closes it.
            return if (isInvalidApiStatus(status)) { response.close(); null }
            else response.body()?.string()
        } catch (e: Exception) {
            LogUtil.e(e)
        }
        return null
    }

    private fun getRequestDate(): String? {
        // Uses the converted server date once one is known, otherwise the device clock as twelve
        // digits in yyyyMMddHHmm form.
        return if (preRequestDate.isNullOrEmpty()) DateUtil.convertLongToString(System.currentTimeMillis(), "yyyyMMddHHmm", false) else StrUtil.convertRequestDate(preRequestDate)
    }

    /**
     * The cast below throws ClassCastException for any other RequestParameter type, and since this
     * runs outside sendRequest's try, it reaches the caller.
     */
    private fun createRequestParam(requestParameter: RequestParameter): MutableMap<String, String> {
        val requestParam = mutableMapOf<String, String>()
        val requestCode = WalletCommon.getRequestCode()
        requestParam["requestCode"] = requestCode
        // SHA-256 of the request key followed by the date string, so it depends on preRequestDate
        // at the moment of the call.
        requestParam["requestHash"] = StrUtil.getSha256(WalletCommon.getRequestKey() + getRequestDate())
        // vtkt is sent only while logged in.
        if (CoreSupport.isLoggedStatus()) requestParam["vtkt"] = CoreSupport.getVTKT(0)
        requestParam["outputType"] = "2"

        val param = requestParameter as PontaVirtualScreenRequest
        param.maid?.let { requestParam["maid"] = it }

        return requestParam
    }

    private fun isResponseOk(response: Response) = response.code() == 200

    private fun getApiStatus(response: Response) = response.headers()["X-API-Status"]
    private fun getRequestDate(response: Response) = response.headers()["Date"]
    private fun isInvalidRequestDate(status: String?) = !status.isNullOrEmpty() && status == "001010"
    /**
     * Null or empty counts as invalid, so a reply without the header yields null.
     */
    private fun isInvalidApiStatus(status: String?) =
        status.isNullOrEmpty() || (status != "LTTE00000" && status != "000000")

    /**
     * Returns null for null input or when Moshi throws; the exception is logged, not rethrown.
     */
    private fun getPontaVirtualScreenInquiry(jsonString: String?): PontaVirtualScreenInquiry? {
        LogUtil.d("getPontaVirtualScreenInquiry(jsonString $jsonString)")
        var result: PontaVirtualScreenInquiry? = null
        if (jsonString != null) {
            try {
                val moshi = Moshi.Builder().build()
                val adapter = moshi.adapter(PontaVirtualScreenInquiry::class.java)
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
