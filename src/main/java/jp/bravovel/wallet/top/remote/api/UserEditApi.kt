/*
 * Sends edited user details to the "userStatusEdit" web service and parses the JSON reply into a
 * UserEdit. createRequestParam combines the fixed signing fields with whichever optional user
 * fields are set. sendRequest posts them and returns the body only for HTTP 200 with an accepted
 * X-API-Status. The requestHash field is the SHA-256 of the request key plus a date from the
 * device clock, or from the server's Date header once one has been seen. After a date-based
 * rejection the form is re-signed with that server date and posted once more, reusing the same
 * user fields.
 */
package jp.bravovel.wallet.top.remote.api

import com.squareup.moshi.Moshi
import jp.bravovel.wallet.common.GlobalConfig
import jp.bravovel.wallet.common.WalletCommon
import jp.bravovel.wallet.data.source.remote.api.ApiHelper
import jp.bravovel.wallet.data.source.remote.api.ApiRequestTag
import jp.bravovel.wallet.model.RequestParameter
import jp.bravovel.wallet.top.remote.api.model.UserEdit
import jp.bravovel.wallet.top.remote.api.model.UserEditRequest
import jp.bravovel.wallet.util.DateUtil
import jp.bravovel.wallet.util.LogUtil
import jp.bravovel.wallet.util.OkHttpUtil
import jp.bravovel.wallet.util.StrUtil
import jp.co.evvefen.smartplatform.bridge.CoreSupport
import okhttp3.FormBody
import okhttp3.Request
import okhttp3.Response

/**
 * ユーザー情報更新APIの実行
 */
class UserEditApi {
    companion object {
        /**
         * Resending happens only when resendCount reaches exactly this value.
         */
        private const val RESEND_LIMIT = 1
    }

    /**
     * Server Date header of the most recent response; it drives the date used by getRequestDate().
     */
    private var preRequestDate: String? = null
    /**
     * Counts date rejections for this instance without resetting, so a later rejection no longer
     * resends.
     */
    private var resendCount = 0

    /**
     * Builds the form from requestParameter, posts it and parses the reply; null on any failure.
     */
    fun sendUserEditInfo(requestParameter: RequestParameter): UserEdit? {
        return getUserEdit(sendRequest(createRequestParam(requestParameter)))
    }

    private fun sendRequest(requestParam: MutableMap<String, String>): String? {
        var jsonString: String? = null

        val formBody = FormBody.Builder()
        // Fields go into the form in map insertion order, so signing fields come before user
        // fields.
        requestParam.forEach { (key, value) ->
            formBody.add(key, value)
        }

        val request = Request.Builder()
            .url(GlobalConfig.getWebServiceUrl("userStatusEdit"))
            .addHeader("User-Agent", ApiHelper.getUserAgent())
            .addHeader("Connection", "close")
            .post(formBody.build())
            .tag(ApiRequestTag.USER_EDIT)
            .build()
        try {
            val response = OkHttpUtil.getClient().newCall(request).execute()

            if (!isResponseOk(response)) {
                LogUtil.d("input : HttpCode：" + response.code())
                response.close()
                return jsonString
            }

            val apiStatus = getApiStatus(response)
            // Saved before checking the status so that a resend can be hashed with the server's
            // date.
            preRequestDate = getRequestDate(response)

            // Resend request
            if (isInvalidRequestDate(apiStatus) && !preRequestDate.isNullOrEmpty()) {
                // Example: on the first rejection the count becomes 1, equal to RESEND_LIMIT, so
                // the same map with a new hash is posted again; if that is rejected, the count
                // becomes 2 and null is returned.
                ++resendCount
                response.close()
                if (resendCount == RESEND_LIMIT) {
                    val key = WalletCommon.getRequestKey()
                    // Only requestHash changes; all user fields in requestParam are sent again
                    // unchanged.
                    val requestHash = StrUtil.getSha256(key + getRequestDate())
                    requestParam["requestHash"] = requestHash
                    jsonString = sendRequest(requestParam)
                }
                return jsonString
            }

            // A resend status without a Date header lands here and returns null.
            if (isInvalidApiStatus(apiStatus)) {
                response.close()
                return jsonString
            }

            val responseBody = response.body()
            if (responseBody != null) {
                jsonString = responseBody.string()
            }

        } catch (e: Exception) {
            // Logs and falls through, returning null unless the body had already been read.
            LogUtil.e(e)
        }
        return jsonString
    }

    /**
     * yyyyMMddHHmm device time is used until a server date exists, then the stored header is
     * converted by StrUtil.
     */
    private fun getRequestDate(): String? {
        return if (preRequestDate.isNullOrEmpty()) {
            DateUtil.convertLongToString(System.currentTimeMillis(), "yyyyMMddHHmm", false)
        } else {
            StrUtil.convertRequestDate(preRequestDate)
        }
    }

    private fun createRequestParam(requestParameter: RequestParameter): MutableMap<String, String> {
        val requestParam: MutableMap<String, String> = LinkedHashMap()

        val requestCode = WalletCommon.getRequestCode()
        requestParam["requestCode"] = requestCode

        val requestKey = WalletCommon.getRequestKey()
        val requestDate = getRequestDate()
        requestParam["requestHash"] = StrUtil.getSha256(requestKey + requestDate)

        // vtkt is added only when CoreSupport reports the user as logged in.
        if (CoreSupport.isLoggedStatus()) {
            val vtkt = CoreSupport.getVTKT(0)
            // only Logged.
            requestParam["vtkt"] = vtkt
        }

        requestParam["outputType"] = "2"

        // The argument must be a UserEditRequest; any other RequestParameter makes this cast throw
        // before any request is sent, and the throw is outside sendRequest's try block.
        val param = requestParameter as UserEditRequest

        // Each user field below is added only when non-null, so unset fields are left out of the
        // form instead of being sent empty.
        val userNameKanjiLast = param.userNameKanjiLast
        if (userNameKanjiLast != null) {
            requestParam["userNameKanjiLast"] = userNameKanjiLast
        }

        val userNameKanjiFirst = param.userNameKanjiFirst
        if (userNameKanjiFirst != null) {
            requestParam["userNameKanjiFirst"] = userNameKanjiFirst
        }

        val userNameKanaLast = param.userNameKanaLast
        if (userNameKanaLast != null) {
            requestParam["userNameKanaLast"] = userNameKanaLast
        }

        val userNameKanaFirst = param.userNameKanaFirst
        if (userNameKanaFirst != null) {
            requestParam["userNameKanaFirst"] = userNameKanaFirst
        }

        val userMobileTelNo = param.userMobileTelNo
        if (userMobileTelNo != null) {
            requestParam["userMobileTelNo"] = userMobileTelNo
        }

        val userZipCode = param.userZipCode
        if (userZipCode != null) {
            requestParam["userZipCode"] = userZipCode
        }

        val userAddress = param.userAddress
        if (userAddress != null) {
            requestParam["userAddress"] = userAddress
        }

        val userSex = param.userSex
        if (userSex != null) {
            requestParam["userSex"] = userSex
        }

        val userBirthday = param.userBirthday
        if (userBirthday != null) {
            requestParam["userBirthday"] = userBirthday
        }

        // Sent as a form field alongside the others when present.
        val csPwd = param.csPwd
        if (csPwd != null) {
            requestParam["csPwd"] = csPwd
        }

        val onetmId = param.onetmId
        if (onetmId != null) {
            requestParam["onetmId"] = onetmId
        }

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
        // With && before ||: null or empty gives true, and so does any value that matches neither
        // listed string.
        return apiStatus.isNullOrEmpty() || apiStatus != "LTTE00000" && apiStatus != "000000"
    }

    /**
     * A new Moshi adapter is built per call; null input or a parsing exception gives null.
     */
    private fun getUserEdit(jsonString: String?): UserEdit? {
        if (jsonString != null) {
            try {
                val moshi = Moshi.Builder().build()
                val adapter = moshi.adapter(UserEdit::class.java)
                return adapter.fromJson(jsonString)
            } catch (e: Exception) {
                LogUtil.e(e)
            }
        }
        return null
    }

}
