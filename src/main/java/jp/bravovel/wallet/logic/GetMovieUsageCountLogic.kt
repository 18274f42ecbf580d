/*
 * Fetches the movie usage count from the "movieUsageCount" web service and returns a
 * MovieUsageInfo, or an error info with a numeric code. execute clears the per-call state, and
 * sendRequest posts a signed form and returns the raw body. checkVtktResult validates the
 * "codeisyif" block and updates the stored "RefreshVTKTStatus" flag, and only a 0 from it hands
 * the body to ResponseParser. mDate and mRedirectIndex are shared between execute and the
 * recursive sendRequest so that a "001010" reply is retried once with the server's Date.
 */
package jp.bravovel.wallet.logic

import android.content.Context
import android.text.TextUtils

import com.google.firebase.perf.network.FirebasePerfOkHttpClient

import jp.bravovel.wallet.common.ErrorConfig
import jp.bravovel.wallet.common.GlobalConfig
import jp.bravovel.wallet.common.WalletCommon
import jp.bravovel.wallet.data.source.remote.api.ApiHelper
import jp.bravovel.wallet.db.DbManager
import jp.bravovel.wallet.db.dao.SystemInfoDao
import jp.bravovel.wallet.model.BaseParameter
import jp.bravovel.wallet.promotion.model.MovieUsageInfo
import jp.bravovel.wallet.util.DateUtil
import jp.bravovel.wallet.util.JsonUtil
import jp.bravovel.wallet.util.LogUtil
import jp.bravovel.wallet.util.OkHttpUtil
import jp.bravovel.wallet.util.StrUtil
import jp.co.evvefen.smartplatform.bridge.CoreSupport

import okhttp3.FormBody
import okhttp3.Headers
import okhttp3.Request
import okhttp3.Response

import org.json.JSONException
import org.json.JSONObject

/**
 * WebService
 */
class GetMovieUsageCountLogic(val mContext: Context) {

    /**
     * Date header value from the latest response; while empty, the hash uses the device clock.
     */
    private var mDate: String? = null
    /**
     * Counts retries after status "001010"; only the first triggers a new request.
     */
    private var mRedirectIndex = 0

    /**
     * Send request
     */
    fun execute(): BaseParameter? {
        LogUtil.dLog("debug", GetMovieUsageCountLogic::class.java.name + " : start")
        // Reset so each execute starts without a previous call's Date or retry count.
        mDate = null
        mRedirectIndex = 0

        // send request
        val response = sendRequest()
        LogUtil.dLog("debug", GetMovieUsageCountLogic::class.java.name + " : finish, response " + response)

        var param: MovieUsageInfo? = null
        var resultCode = 0
        when {
            response == null -> {
                // nothing
            }
            // also stores the check result in resultCode before the comparison, so the else branch
            // can report it, for example 310 or 320.
            checkVtktResult(response).also { resultCode = it } == 0 -> {
                param = ResponseParser().parse(response)
            }
            else -> {
                param = MovieUsageInfo.createErrorInfo(resultCode)
            }
        }

        // error check
        if (param == null) {
            // Covers a null body from sendRequest; ResponseParser itself always returns a non-null
            // info.
            param = MovieUsageInfo.createErrorInfo(999)
        }
        return param
    }

    /**
     * Returns 0 when the validator accepts "codeisyif" and the result code is normal. A rejected
     * block gives 200 if its error reason is "0", else 999, and malformed JSON gives 999. For an
     * abnormal result code, needLogout "1" gives 320. "2" gives 310 and sets the flag to "1" when
     * it was empty or "0", or gives 320 and resets it when it was "1". For example, two successive
     * "2" replies give 310 and then 320.
     */
    private fun checkVtktResult(response: String): Int {
        var result = 999
        val validator = ResponseValidator()
        val json: JSONObject
        try {
            val rootObject = JSONObject(response)
            json = rootObject.getJSONObject("codeisyif")

            //HTTP response check
            val errorCode = validator.getHttpErrorReason(json)
            if (validator.validateHttpResponse(json)) {
                result = 0
            } else {
                if ("0" == errorCode) {
                    result = 200
                }
                // The early return skips the database step, leaving the flag as it was.
                return result
            }
        } catch (e: JSONException) {
            LogUtil.e(e)
            return 999
        }

        // resultCode Check
        val resultCode = JsonUtil.getString(json, "resultCd")

        //---------
        //ResultCode check
        //---------
        // NG
        val errorResult = ErrorConfig.getErrorByType(3, resultCode)
        // DB
        val dbMan = DbManager(mContext)
        // closeDb runs in finally, so the DbManager is released even if a DAO call throws.
        try {
            if (!errorResult.isNormal) {
                // logout
                when (errorResult.needLogout) {
                    "1" -> {
                        result = 320
                        SystemInfoDao(dbMan).updateSystemInfo("RefreshVTKTStatus", "0")
                    }
                    "2" -> {
                        val currentStatus = SystemInfoDao(dbMan).getSystemInfo("RefreshVTKTStatus")
                        // A stored value other than empty, "0" or "1" matches neither branch,
                        // leaving result 0 and the flag unchanged.
                        if (StrUtil.isEmpty(currentStatus) || "0" == currentStatus) {
                            result = 310
                            SystemInfoDao(dbMan).updateSystemInfo("RefreshVTKTStatus", "1")
                        } else if ("1" == currentStatus) {
                            // logout
                            result = 320
                            SystemInfoDao(dbMan).updateSystemInfo("RefreshVTKTStatus", "0")
                        }
                    }
                    else -> {
                        // Other needLogout values keep result 0 and reset the flag to "0".
                        SystemInfoDao(dbMan).updateSystemInfo("RefreshVTKTStatus", "0")
                    }
                }
            } else {
                //0 OK
                SystemInfoDao(dbMan).updateSystemInfo("RefreshVTKTStatus", "0")
            }
        } finally {
            dbMan.closeDb()
        }
        return result
    }

    /**
     * sendRequest
     */
    private fun sendRequest(): String? {
        var results: String? = null
        try {
            var requestDate: String? = ""
            // The first attempt signs with the current time as yyyyMMddHHmm; a retry signs with
            // the server Date converted by StrUtil.convertRequestDate.
            if (TextUtils.isEmpty(mDate)) {
                LogUtil.d("date null")
                requestDate = DateUtil.convertLongToString(System.currentTimeMillis(),
                        "yyyyMMddHHmm", false)
                LogUtil.d("現在時刻:$requestDate")
            } else {
                requestDate = StrUtil.convertRequestDate(mDate)
                LogUtil.d("requestDate = $requestDate")
            }

            //     (FormBody) input

            val builder = FormBody.Builder()
            builder.add("requestCode", WalletCommon.getRequestCode())
            // requestHash is SHA-256 of the request key followed by the date string.
            builder.add("requestHash",
                    StrUtil.getSha256(WalletCommon.getRequestKey() + requestDate))
            // vtkt is sent only while CoreSupport reports a logged-in state.
            if (CoreSupport.isLoggedStatus()) {
                builder.add("vtkt", CoreSupport.getVTKT(0))
            }
            builder.add("outputType", "2")
            val shaban: String? = WalletCommon.getEmpNoForDebug(mContext)
            if (!TextUtils.isEmpty(shaban)) {
                builder.add("shaban", shaban)
            }

            val url = GlobalConfig.getWebServiceUrl("movieUsageCount")
            val request: Request = Request.Builder()
                    .url(url)
                    .addHeader("User-Agent", ApiHelper.getUserAgent())
                    .addHeader("Connection", "close")
                    .addHeader("Content-Type", "application/x-www-form-urlencoded")
                    .post(builder.build())
                    .build()

            //------request
            val response: Response = FirebasePerfOkHttpClient.execute(OkHttpUtil.getClient().newCall(request))
            // A status other than 200 returns null.
            val resCode = response.code()
            LogUtil.d("input : HttpCode：$resCode")

            //HttpCode error
            if (resCode != 200) {
                // Httpヘッダーコード200以外の場合エラーとする。
                response.close()
                return results
            }

            val headers: Headers = response.headers()
            // Starts empty, so a missing X-API-Status header matches no branch below and the call
            // returns null.
            var statusHeader: String? = ""
            val size = headers.size()
            // Names are compared exactly, including letter case, and a repeated header leaves its
            // last value.
            for (i in 0 until size) {
                val key = headers.name(i)
                val value = headers.value(i)
                LogUtil.d("respose Key : $key ,Value : $value")
                if ("X-API-Status" == key) {
                    statusHeader = value
                    LogUtil.d("API Status : $statusHeader")
                } else if ("Date" == key) {
                    // mDate is only replaced when the response carries Date; otherwise it keeps
                    // its previous value.
                    mDate = value
                    LogUtil.d("Date : $mDate")
                }
            }

            // X-API-Status:001010 Date
            if (!TextUtils.isEmpty(statusHeader)
                    && "001010" == statusHeader) {
                // "001010" with a known date retries once, and a second "001010" leaves results
                // null. With no date the body is returned unchanged.
                if (mDate != null) {
                    mRedirectIndex++
                    response.close()
                    // 再リクエスト
                    if (mRedirectIndex == 1) {
                        LogUtil.d("再リクエスト")
                        // The nested call uses the date just stored and returns its own body as
                        // this call's result.
                        results = sendRequest()
                    }
                } else {
                    val body = response.body()
                    if (body != null) {
                        results = body.string()
                    }
                }
            } else if (!TextUtils.isEmpty(statusHeader) &&
                    ("LTTE00000" == statusHeader ||
                            "000000" == statusHeader)) {
                // Status "LTTE00000" or "000000" returns the full body text.
                val body = response.body()
                if (body != null) {
                    results = body.string()
                }
            }
            // Closing runs on every path that reaches here, including those that return no body.
            response.close()
        } catch (e: Exception) {
            LogUtil.e(e)
            return null
        }
        return results
    }

    /**
     * Turns a response already passed by checkVtktResult into a MovieUsageInfo from its
     * "movieUseCount" object, which is validated again with ResponseValidator.
     */
    class ResponseParser {
        /**
         * Returns the info on success. A missing "movieUseCount", a failed validation or a
         * JSONException all fall through to an error info with code 999.
         */
        fun parse(response: String): MovieUsageInfo? {
            try {
                val rootObject = JSONObject(response)
                if (rootObject.has("movieUseCount")) {
                    val jsonObject = rootObject.getJSONObject("movieUseCount")
                    val validator = ResponseValidator()
                    if (validator.validateHttpResponse(jsonObject)) {
                        return MovieUsageInfo(
                                validator.getMovieStatus(jsonObject),
                                if (jsonObject.isNull("explainText")) {
                                    null
                                } else {
                                    JsonUtil.getString(jsonObject, "explainText")
                                },
                                JsonUtil.getInt(jsonObject, "maxStampCount"),
                                JsonUtil.getInt(jsonObject, "stampCount"),
                                JsonUtil.getInt(jsonObject, "remainingUseCount"),
                                JsonUtil.getInt(jsonObject, "limitUseCount"))
                    }
                }
            } catch (e: JSONException) {
                LogUtil.w("Parse movieUseCount failed: " + e.message)
            }
            return MovieUsageInfo.createErrorInfo(999)
        }
    }
}
