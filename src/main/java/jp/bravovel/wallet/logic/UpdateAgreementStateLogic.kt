/*
 * Sends a terms-agreement update POST and reports success or a numeric error code as an
 * UpdateAgreementState. execute refuses a null parameter object with 999, then calls sendRequest,
 * getActionResult and, only on code 0, parse, in that order. sendRequest and execute share mDate
 * and mRedirectIndex so that a "001010" reply can be resent once, signed with the server's Date
 * header. getActionResult reads and updates the "RefreshVTKTStatus" system-info row, so repeated
 * token errors escalate from a refresh code to a logout code.
 */
package jp.bravovel.wallet.logic

import android.content.Context
import android.text.TextUtils

import com.google.firebase.perf.network.FirebasePerfOkHttpClient

import java.net.HttpURLConnection

import jp.bravovel.wallet.common.ErrorConfig
import jp.bravovel.wallet.common.GlobalConfig
import jp.bravovel.wallet.common.WalletCommon
import jp.bravovel.wallet.data.source.remote.api.ApiHelper
import jp.bravovel.wallet.data.source.remote.api.ApiRequestTag
import jp.bravovel.wallet.db.DbManager
import jp.bravovel.wallet.db.dao.SystemInfoDao
import jp.bravovel.wallet.logic.param.UpdateAgreementStateParam
import jp.bravovel.wallet.model.BaseParameter
import jp.bravovel.wallet.qr.remote.model.response.UpdateAgreementState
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

/**
 * 規約同意状態を更新するロジック
 */
class UpdateAgreementStateLogic(private val mContext: Context, private val mParam: UpdateAgreementStateParam?) {
    /**
     * Last server Date header; once set, the next request hash is built from it instead of the
     * device clock.
     */
    private var mDate: String? = null
    /**
     * Number of "001010" replies seen in this execute call; the request is resent only when it
     * reaches 1.
     */
    private var mRedirectIndex: Int = 0

    fun execute(): BaseParameter? {
        LogUtil.dLog("debug", "${UpdateAgreementStateLogic::class.java.name} : start")
        // Without parameters no request is sent at all.
        if (this.mParam == null) {
            return UpdateAgreementState.createErrorInfo(999)
        }
        // Reset so each execute starts with device time and one retry available.
        this.mDate = null
        this.mRedirectIndex = 0
        val result = sendRequest()
        LogUtil.dLog("debug", "${UpdateAgreementStateLogic::class.java.name} : finish, response $result")
        if (result != null) {
            val errorCode = getActionResult(result)
            // Any nonzero code (200, 310, 320, 999) skips parse and is returned as an error info.
            val responseInfo = if (errorCode == 0) {
                parse(result)
            } else {
                UpdateAgreementState.createErrorInfo(errorCode)
            }
            if (responseInfo != null) {
                return responseInfo
            }
        }
        // Covers a null body from sendRequest: network failure, non-200 HTTP, an unaccepted API
        // status or a spent retry.
        return UpdateAgreementState.createErrorInfo(999)
    }

    private fun parse(responseJson: String): UpdateAgreementState? {
        try {
            val jsonObject = JSONObject(responseJson)
            // Success needs a "modagreements" object whose httpResCd is "200" or "201"; anything
            // else, or a JSON error, ends in 999.
            if (jsonObject.has("modagreements")) {
                val modagreements = jsonObject.getJSONObject("modagreements")
                val httpResCd = JsonUtil.getString(modagreements, "httpResCd")
                if (HttpURLConnection.HTTP_OK.toString() == httpResCd || HttpURLConnection.HTTP_CREATED.toString() == httpResCd) {
                    val info = UpdateAgreementState()
                    info.resultCode = 0
                    return info
                }
            }
        } catch (e: JSONException) {
            LogUtil.w("Parse modagreements failed: " + e.message)
        }

        return UpdateAgreementState.createErrorInfo(999)
    }

    /**
     * 　規約状態判断情報処理
     *
     * @param pRtnData データ
     * @return 実行結果
     */
    private fun getActionResult(pRtnData: String): Int {
        // Gives 0 for a usable response, 200 or 999 for a bad httpResCd, and 310 or 320 when the
        // token must be refreshed or the user logged out.
        val responseValidator = ResponseValidator()
        var errorCode = 0
        val codeisyif: JSONObject
        try {
            // No "codeisyif" object, or no "httpResCd" in it (getHttpErrorReason throws), goes to
            // the catch and returns 999.
            codeisyif = JSONObject(pRtnData).getJSONObject("codeisyif")
            val errorReason = responseValidator.getHttpErrorReason(codeisyif)
            if (!responseValidator.validateHttpResponse(codeisyif)) {
                // errorReason holds the non-200 httpResCd itself, so only "0" maps to 200; every
                // other value maps to 999.
                return if (errorReason == "0") {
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
        val dbManager = DbManager(this.mContext)
        try {
            if (errorInfo.isNormal) {
                errorCode = 0
                SystemInfoDao(dbManager).updateSystemInfo("RefreshVTKTStatus", "0")
            } else if (errorInfo.isNeedForceLogout) {
                SystemInfoDao(dbManager).updateSystemInfo("RefreshVTKTStatus", "0")
                errorCode = 320
            } else if (errorInfo.isNeedRefreshVtktOrNeedForceLogout) {
                // The stored status decides the code: when the validator asks for a refresh, the
                // result is 310 and "1" is stored; when it reports a forced logout, the result is
                // 320 and "0" is stored. If neither holds, the code stays 0 and nothing is
                // written.
                val status = SystemInfoDao(dbManager).getSystemInfo("RefreshVTKTStatus")
                if (RefreshVtktStatusValidator.isNeedRefreshVtkt(status)) {
                    errorCode = 310
                    SystemInfoDao(dbManager).updateSystemInfo("RefreshVTKTStatus", "1")
                } else if (RefreshVtktStatusValidator.isForceLogout(status)) {
                    errorCode = 320
                    SystemInfoDao(dbManager).updateSystemInfo("RefreshVTKTStatus", "0")
                }
            } else {
                errorCode = 0
                SystemInfoDao(dbManager).updateSystemInfo("RefreshVTKTStatus", "0")
            }
        } finally {
            // The database is closed even when a DAO call throws.
            dbManager.closeDb()
        }

        return errorCode
    }


    private fun sendRequest(): String? {
        var result: String? = null
        try {
            val requestDate: String
            // The request hash depends on this date: device time as yyyyMMddHHmm on the first
            // send, the converted server Date header on the retry.
            if (TextUtils.isEmpty(this.mDate)) {
                LogUtil.d("date null")
                requestDate = DateUtil.convertLongToString(System.currentTimeMillis(), "yyyyMMddHHmm", false)
                LogUtil.d("現在時刻:$requestDate")
            } else {
                requestDate = StrUtil.convertRequestDate(this.mDate)
                LogUtil.d("requestDate = $requestDate")
            }
            val builder = FormBody.Builder()
            builder.add("requestCode", WalletCommon.getRequestCode()) //リクエストコード
            builder.add("requestHash", StrUtil.getSha256(WalletCommon.getRequestKey() + requestDate)) //リクエストハッシュ
            if (CoreSupport.isLoggedStatus()) {
                // The token is added only for a logged-in user.
                builder.add("vtkt", CoreSupport.getVTKT(0))
            }
            builder.add("idIdentifierKubun", "0")
            builder.add("channelCode", "C0020")
            builder.add("companyCode", "0001")
            // Caller-supplied fields are added between the fixed fields; a key that is already
            // present is added again, not replaced.
            val params = mParam?.getParameters()
            if (params != null) {
                for ((key, value) in params.entries) {
                    builder.add(key, value)
                }
            }
            builder.add("agreementMethodCode", "MA001")
            builder.add("outputType", "2")
            val shaban = WalletCommon.getEmpNoForDebug(this.mContext)
            if (!TextUtils.isEmpty(shaban)) {
                builder.add("shaban", shaban) //社番
            }
            val body = builder.build()

            val request = Request.Builder()
                    .url(GlobalConfig.getWebServiceUrl("modAgreements"))
                    .addHeader("User-Agent", ApiHelper.getUserAgent())
                    .addHeader("Connection", "close")
                    .addHeader("Content-Type", "application/x-www-form-urlencoded")
                    .post(body)
                    .tag(ApiRequestTag.UPDATE_AGREEMENT_STATE)
                    .build()

            val call = OkHttpUtil.getClient().newCall(request)

            val response = FirebasePerfOkHttpClient.execute(call)
            val code = response.code()
            LogUtil.d("input : HttpCode：$code")

            if (code == 200) {
                var xApiStatus: String? = ""
                val headers = response.headers()
                // OkHttp's Headers.get matches the name without regard to case and returns the
                // last value; a missing status becomes "" so the checks below treat it as empty.
                xApiStatus = headers.get("X-API-Status")
                if (xApiStatus != null) {
                    LogUtil.d("API Status : $xApiStatus")
                } else {
                    xApiStatus = ""
                }
                val date = headers.get("Date")
                if (date != null) {
                    this.mDate = date
                    LogUtil.d("Date : $mDate")
                }
                // The first "001010" with a known date closes this response and resends once; a
                // second "001010" raises the counter to 2 and the method returns null.
                if (!TextUtils.isEmpty(xApiStatus) && "001010" == xApiStatus && this.mDate != null) {
                    this.mRedirectIndex++
                    if (this.mRedirectIndex == 1) {
                        LogUtil.d("再リクエスト")
                        response.close()
                        return sendRequest()
                    }
                } else if (!TextUtils.isEmpty(xApiStatus) && ("LTTE00000" == xApiStatus || "000000" == xApiStatus || "001010" == xApiStatus)) {
                    // 001010でもDateが無い場合は本文を返す
                    val responseBody = response.body()
                    result = responseBody?.string()
                }
            }
            response.close()
        } catch (e: Exception) {
            // Every exception, including I/O and a failing body read, results in null, which
            // execute turns into 999.
            LogUtil.e(e)
            result = null
        }

        return result
    }
}
