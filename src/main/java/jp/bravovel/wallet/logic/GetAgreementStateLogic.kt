/*
 * Fetches the agreement list from the "agreements" web service and turns it into a
 * GetAgreementStateInfo, or into an error info carrying a numeric code. execute resets the
 * per-call state, and sendRequest posts a signed form and returns the raw body. getActionResult
 * checks the "codeisyif" block and the result code, and only a 0 from it lets parse read the
 * "allagreements" block. The two fields are shared between execute and the recursive sendRequest:
 * mDate keeps the server's Date header so a retry can sign with it, and mRedirectIndex limits that
 * retry to one.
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
import jp.bravovel.wallet.ppm.model.GetAgreementStateInfo
import jp.bravovel.wallet.ppm.model.GetAgreementStateInfo.Agreement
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
class GetAgreementStateLogic(
        private val mContext: Context) {
    /**
     * Last Date response header seen; while null or empty, the request hash is built from the
     * device clock.
     */
    private var mDate: String? = null
    /**
     * Counts retries caused by status "001010"; only the first one sends a new request.
     */
    private var mRedirectIndex = 0

    /**
     * Send request
     */
    fun execute(): BaseParameter? {
        LogUtil.dLog("debug", GetAgreementStateLogic::class.java.name + " : start")
        // Cleared here so a Date header or retry count from an earlier execute does not affect
        // this call.
        mDate = null
        mRedirectIndex = 0

        // send request
        val response = sendRequest()
        LogUtil.dLog("debug", GetAgreementStateLogic::class.java.name + " : finish, response " + response)

        var param: GetAgreementStateInfo? = null
        var resultCode = 0
        // A null response gives code 999 below. A non-zero check result, for example 310 or 320
        // from the stored status flow, becomes an error info with that code. Only 0 leads to
        // parse.
        if (response != null) {
            resultCode = getActionResult(response)
            param = if (resultCode == 0) {
                parse(response)
            } else {
                GetAgreementStateInfo.createErrorInfo(resultCode)
            }
        }

        // error check
        if (param == null) {
            // Reached when sendRequest returned null: a non-200 HTTP code, an unexpected status
            // header, an exception or a second "001010". parse itself never returns null.
            param = GetAgreementStateInfo.createErrorInfo(999)
        }
        return param
    }

    /**
     * Builds the info from the "allagreements" object. A missing key, an httpResCd other than
     * "200" or "201", or a JSONException yields code 999 instead.
     */
    private fun parse(response: String): GetAgreementStateInfo? {
        var info: GetAgreementStateInfo? = null
        try {
            val rootObject = JSONObject(response)
            var result = false
            if (rootObject.has("allagreements")) {
                val json = rootObject.getJSONObject("allagreements")
                val code = JsonUtil.getString(json, "httpResCd")
                if ("200" == code ||
                        "201" == code) {
                    result = true
                    //----------------------
                    // Data setting
                    //----------------------
                    val channelCode = JsonUtil.getString(json, "channelCode")
                    // One Agreement per array element, kept in array order.
                    val agreements: MutableList<Agreement> = ArrayList()
                    val agreementArray =
                            JsonUtil.getJsonArray(json, "agreement")
                    val size = agreementArray.length()
                    for (index in 0 until size) {
                        val item = agreementArray.getJSONObject(index)
                        val agreement = Agreement.createFromJsonObject(item)
                        agreements.add(agreement)
                    }
                    info = GetAgreementStateInfo(channelCode, agreements)
                    // Success is marked explicitly with result code 0.
                    info.resultCode = 0
                }
            }

            // error check
            if (!result || info == null) {
                info = GetAgreementStateInfo.createErrorInfo(999)
            }
        } catch (e: JSONException) {
            LogUtil.w("Parse allagreements failed: " + e.message)
            info = GetAgreementStateInfo.createErrorInfo(999)
        }
        return info
    }

    /**
     * Returns 0 when both the validator's check of "codeisyif" and the result code pass. A failing
     * validator gives 200 if its error reason is "0", else 999, and malformed JSON gives 999.
     * Otherwise the result code's needLogout value drives the stored "RefreshVTKTStatus" flag. "1"
     * gives 320 and resets the flag to "0". "2" gives 310 the first time (flag empty or "0", then
     * set to "1") and 320 on the next such reply (flag "1", reset to "0").
     */
    private fun getActionResult(response: String?): Int {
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
                // Returns early, so the stored flag is left untouched when the response-level
                // check fails.
                return result
            }
        } catch (e: JSONException) {
            LogUtil.e(e)
            return 999
        }

        //---------
        //ResultCode check
        //---------
        val resultCode = JsonUtil.getString(json, "resultCd")
        // NG
        val errorResult = ErrorConfig.getErrorByType(3, resultCode)
        // DB
        val dbMan = DbManager(mContext)
        // closeDb runs in finally on every path, including when a DAO call throws.
        try {
            if (!errorResult.isNormal) {
                // logout
                when (errorResult.needLogout) {
                    "1" -> {
                        result = 320
                        SystemInfoDao(dbMan).updateSystemInfo("RefreshVTKTStatus", "0")
                    }
                    "2" -> {
                        val currentStatus: String = SystemInfoDao(dbMan).getSystemInfo("RefreshVTKTStatus")
                        // A stored flag that is neither empty, "0" nor "1" matches neither branch,
                        // so result stays 0 and the flag is not changed.
                        if (currentStatus.isEmpty() || "0" == currentStatus) {
                            result = 310
                            SystemInfoDao(dbMan).updateSystemInfo("RefreshVTKTStatus", "1")
                        } else if ("1" == currentStatus) {
                            // logout
                            result = 320
                            SystemInfoDao(dbMan).updateSystemInfo("RefreshVTKTStatus", "0")
                        }
                    }
                    else -> {
                        // Any other needLogout value keeps result 0 but resets the flag, as a
                        // normal result does.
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
        // null is returned on every failure path, and execute maps it to error code 999.
        var results: String? = null
        try {
            var requestDate: String? = ""
            // On the first attempt mDate is empty, so the hash uses the device clock formatted as
            // yyyyMMddHHmm. On the retry it uses the server's Date header converted by
            // StrUtil.convertRequestDate.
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
            //
            //requestHash = sha256(requestKey+Date(yyyyMMddHHmm))
            //
            val builder = FormBody.Builder()
            builder.add("requestCode", WalletCommon.getRequestCode())
            // The hash is SHA-256 of the request key followed by that date string.
            builder.add("requestHash",
                    StrUtil.getSha256(WalletCommon.getRequestKey() + requestDate))
            // The vtkt field is only sent while CoreSupport reports a logged-in state.
            if (CoreSupport.isLoggedStatus()) {
                builder.add("vtkt", CoreSupport.getVTKT(0))
            }
            builder.add("idIdentifierKubun", "0")
            builder.add("channelCode", "C0020")
            builder.add("companyCode", "0001")
            builder.add("outputType", "2")
            // shaban is added only when WalletCommon.getEmpNoForDebug returns a non-empty value.
            val shaban: String? = WalletCommon.getEmpNoForDebug(mContext)
            if (!TextUtils.isEmpty(shaban)) {
                builder.add("shaban", shaban)
            }

            val url = GlobalConfig.getWebServiceUrl("agreements")
            val request: Request = Request.Builder()
                    .url(url)
                    .addHeader("User-Agent", ApiHelper.getUserAgent())
                    .addHeader("Connection", "close")
                    .addHeader("Content-Type", "application/x-www-form-urlencoded")
                    .post(builder.build())
                    .build()

            //------request
            val response: Response = FirebasePerfOkHttpClient.execute(OkHttpUtil.getClient().newCall(request))
            // Any HTTP status other than 200 ends the call with null.
            val resCode = response.code()
            LogUtil.d("input : HttpCode：$resCode")

            //HttpCode error
            if (resCode != 200) {
                // Httpヘッダーコード200以外の場合エラーとする。
                response.close()
                return results
            }

            //Header
            val headers: Headers = response.headers()
            // OkHttp's Headers.get matches the name regardless of letter case and returns the last
            // value if the header repeats.
            val statusHeader: String? = headers.get("X-API-Status")
            if (statusHeader != null) {
                LogUtil.d("API Status : $statusHeader")
            }
            // Overwritten on every response, so a retry is signed with the Date of the response
            // that asked for it.
            mDate = headers.get("Date")
            if (mDate != null) {
                LogUtil.d("Date : $mDate")
            }

            // X-API-Status:001010 Date
            if (!TextUtils.isEmpty(statusHeader)
                    && "001010" == statusHeader) {
                // Status "001010" with a Date header triggers one retry signed with that date, and
                // a second "001010" leaves results null. Without a Date header the body is
                // returned as it is, for getActionResult to check.
                if (mDate != null) {
                    response.close()
                    mRedirectIndex++
                    // 再1回リクエスト
                    if (mRedirectIndex == 1) {
                        LogUtil.d("再リクエスト")
                        // The recursive call runs with the updated mDate and mRedirectIndex, and
                        // its result becomes this call's result.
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
                // Status "LTTE00000" or "000000" returns the body; body.string() reads all of it
                // and closes it.
                val body = response.body()
                if (body != null) {
                    results = body.string()
                }
            } else {
                // Any other status, or none, closes the response and returns null.
                response.close()
            }
        } catch (e: Exception) {
            LogUtil.e(e)
            return null
        }
        return results
    }
}
