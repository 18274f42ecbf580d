/*
 * Sends one use-history registration POST, turns the JSON reply into a RegistUseHistoryInfo, and
 * maps failures to numeric error codes. execute drives the flow in a fixed order: sendRequest
 * fetches the raw body, checkVtktResult reads the "codeisyif" block, and parse runs only when that
 * check returns 0. sendRequest and execute share mDate and mRedirectIndex, which let a "001010"
 * status be retried once with the server's Date header. checkVtktResult also reads and writes the
 * "RefreshVTKTStatus" system-info row, so its result can depend on earlier calls.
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
import jp.bravovel.wallet.promotion.model.RegistUseHistoryInfo
import jp.bravovel.wallet.util.DateUtil
import jp.bravovel.wallet.util.JsonUtil
import jp.bravovel.wallet.util.LogUtil
import jp.bravovel.wallet.util.OkHttpUtil
import jp.bravovel.wallet.util.StrUtil
import jp.co.evvefen.smartplatform.bridge.CoreSupport

import okhttp3.FormBody
import okhttp3.Request

import org.json.JSONException
import org.json.JSONObject

class RegistUseHistoryLogic(val mContext: Context) {
    /**
     * Counts "001010" retries within one execute call; only the first one resends the request.
     */
    private var mRedirectIndex: Int = 0
    /**
     * Holds the last Date header from the server; when set, sendRequest signs the next request
     * with it instead of the device clock.
     */
    private var mDate: String? = null

    fun execute(): BaseParameter? {
        LogUtil.dLog("debug", "${RegistUseHistoryLogic::class.java.name} : start")
        // Both fields are reset so a reused instance starts from the device clock and gets its one
        // retry again.
        mDate = null
        mRedirectIndex = 0
        val response = sendRequest()
        LogUtil.dLog("debug", "${RegistUseHistoryLogic::class.java.name} : finish, response $response")
        if (response != null) {
            val result = checkVtktResult(response)
            // A nonzero code from checkVtktResult (200, 310, 320 or 999) becomes an error info and
            // the useHistory block is not read.
            val responseInfo = if (result == 0) {
                parse(response)
            } else {
                RegistUseHistoryInfo.createErrorInfo(result)
            }
            if (responseInfo != null) {
                return responseInfo
            }
        }
        // Reached when the request gave no body (network error, non-200 HTTP, unaccepted API
        // status or a spent retry).
        return RegistUseHistoryInfo.createErrorInfo(999)
    }

    /**
     * VTKTの結果を確認する
     *
     * @param pRtnData 利用履歴登録APIのレスポンス
     * @return 結果コード
     */
    private fun checkVtktResult(pRtnData: String): Int {
        // Returns 0 when the response is usable, 200 or 999 for a bad httpResCd, and 310 or 320
        // when the token must be refreshed or the user logged out.
        val responseValidator = ResponseValidator()
        var errorCode = 0
        val codeisyif: JSONObject
        try {
            // A missing "codeisyif" object, or one with no "httpResCd" (getHttpErrorReason
            // throws), goes to the catch and yields 999.
            codeisyif = JSONObject(pRtnData).getJSONObject("codeisyif")
            val errorReason = responseValidator.getHttpErrorReason(codeisyif)
            if (!responseValidator.validateHttpResponse(codeisyif)) {
                // errorReason is the raw httpResCd here, so httpResCd "0" gives 200 and every
                // other non-200 value gives 999.
                return if ("0" == errorReason) {
                    200
                } else {
                    999
                }
            }
        } catch (e: JSONException) {
            LogUtil.e(e)
            return 999
        }

        val frozenReason = JsonUtil.getString(codeisyif, "resultCd")
        val errorInfo = ErrorConfig.getErrorByType(3, frozenReason)
        val dbManager = DbManager(mContext)
        try {
            if (errorInfo.isNormal()) {
                errorCode = 0
                SystemInfoDao(dbManager).updateSystemInfo("RefreshVTKTStatus", "0")
            } else if ("1" == errorInfo.getNeedLogout()) {
                SystemInfoDao(dbManager).updateSystemInfo("RefreshVTKTStatus", "0")
                errorCode = 320
            } else if ("2" == errorInfo.getNeedLogout()) {
                // Two-step escalation kept in the database: with a stored status of empty or "0",
                // the first such reply gives 310 and stores "1"; the next one finds "1", gives 320
                // and stores "0" again. Any other stored value leaves the code at 0 and the row
                // unchanged.
                val status = SystemInfoDao(dbManager).getSystemInfo("RefreshVTKTStatus")
                if (StrUtil.isEmpty(status) || "0" == status) {
                    errorCode = 310
                    SystemInfoDao(dbManager).updateSystemInfo("RefreshVTKTStatus", "1")
                } else if ("1" == status) {
                    errorCode = 320
                    SystemInfoDao(dbManager).updateSystemInfo("RefreshVTKTStatus", "0")
                }
            } else {
                errorCode = 0
                SystemInfoDao(dbManager).updateSystemInfo("RefreshVTKTStatus", "0")
            }
        } finally {
            // Runs whichever branch was taken, including when a DAO call throws.
            dbManager.closeDb()
        }

        return errorCode
    }

    /**
     * Returns a filled RegistUseHistoryInfo only when "useHistory" exists and its httpResCd is
     * "200"; a missing block, another code or any JSONException (such as a missing movieStatus)
     * gives an error info with 999.
     */
    private fun parse(responseJson: String): RegistUseHistoryInfo? {
        try {
            val jsonObject = JSONObject(responseJson)
            if (jsonObject.has("useHistory")) {
                val useHistory = jsonObject.getJSONObject("useHistory")
                val responseValidator = ResponseValidator()
                if (responseValidator.validateHttpResponse(useHistory)) {
                    val movieStatus = responseValidator.getMovieStatus(useHistory)
                    val maxStampCount = JsonUtil.getInt(useHistory, "maxStampCount")
                    val addStampCount = JsonUtil.getInt(useHistory, "addStampCount")
                    // The movie usage counts come from parsing the whole response again, not just
                    // the useHistory block.
                    val mvUsageCountInfo = GetMovieUsageCountLogic.ResponseParser().parse(responseJson)
                    return RegistUseHistoryInfo(movieStatus, maxStampCount, addStampCount, mvUsageCountInfo)
                }
            }
        } catch (e: JSONException) {
            LogUtil.w("Parse useHistory failed: " + e.message)
        }

        return RegistUseHistoryInfo.createErrorInfo(999)
    }

    private fun sendRequest(): String? {
        var result: String? = null
        try {
            val date: String
            // The date feeds the request hash, so the first call uses device time as yyyyMMddHHmm
            // and the retry uses the server's Date header converted by StrUtil.
            if (TextUtils.isEmpty(mDate)) {
                LogUtil.d("date null")
                date = DateUtil.convertLongToString(System.currentTimeMillis(), "yyyyMMddHHmm", false)
                LogUtil.d("現在時刻:$date")
            } else {
                date = StrUtil.convertRequestDate(mDate)
                LogUtil.d("requestDate = $date")
            }
            val builder = FormBody.Builder()
            builder.add("requestCode", WalletCommon.getRequestCode()) //リクエストコード
            builder.add("requestHash", StrUtil.getSha256(WalletCommon.getRequestKey() + date)) //リクエストハッシュ
            if (CoreSupport.isLoggedStatus()) {
                // The token is sent only while the user is logged in; otherwise the field is left
                // out.
                builder.add("vtkt", CoreSupport.getVTKT(0))
            }
            builder.add("outputType", "2")
            val shaban = WalletCommon.getEmpNoForDebug(mContext)
            if (!TextUtils.isEmpty(shaban)) {
                builder.add("shaban", shaban) //社番
            }

            val request = Request.Builder()
                    .url(GlobalConfig.getWebServiceUrl("registUseHistory"))
                    .addHeader("User-Agent", ApiHelper.getUserAgent())
                    .addHeader("Connection", "close")
                    .addHeader("Content-Type", "application/x-www-form-urlencoded")
                    .post(builder.build())
                    .build()

            val call = OkHttpUtil.getClient().newCall(request)

            val response = FirebasePerfOkHttpClient.execute(call)
            val code = response.code()
            LogUtil.d("input : HttpCode：$code")

            if (code == 200) {
                var xApiStatus: String? = ""
                val headers = response.headers()
                // Header names are compared exactly, case included; a Date header seen here stays
                // in mDate for the retry.
                for (i in 0 until headers.size()) {
                    val responseKey = headers.name(i)
                    val responseValue = headers.value(i)
                    LogUtil.d("respose Key : $responseKey ,Value : $responseValue")
                    when (responseKey) {
                        "X-API-Status" -> {
                            LogUtil.d("API Status : $responseValue")
                            xApiStatus = responseValue
                        }
                        "Date" -> {
                            mDate = responseValue
                            LogUtil.d("Date : $mDate")
                        }
                    }
                }
                // On the first "001010" with a Date header the response is closed and the request
                // is sent again with the server date. A second "001010" only raises the counter to
                // 2, so the call returns null.
                if (!TextUtils.isEmpty(xApiStatus) && "001010" == xApiStatus && mDate != null) {
                    mRedirectIndex++
                    if (mRedirectIndex == 1) {
                        LogUtil.d("再リクエスト")
                        response.close()
                        return sendRequest()
                    }
                } else if (!TextUtils.isEmpty(xApiStatus) && ("LTTE00000" == xApiStatus || "000000" == xApiStatus || "001010" == xApiStatus)) {
                    // 001010でもDateが無い場合は本文を返す
                    val body = response.body()
                    result = body?.string()
                }
            }
            response.close()
        } catch (e: Exception) {
            // Any exception, network or I/O, ends in null, which execute reports as 999.
            LogUtil.e(e)
            result = null
        }

        return result
    }
}
