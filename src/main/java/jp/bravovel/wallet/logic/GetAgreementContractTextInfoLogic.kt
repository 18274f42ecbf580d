/*
 * Fetches agreement and contract policy texts from the "policy" web service and returns them as a
 * GetAgreementContractTextInfo. execute checks the parameter and resets the retry fields.
 * sendRequest then posts a signed form with the parameter's own key-value pairs, resending once if
 * the server returns API status "001010". getActionResult reads the codeisyif block, maps its
 * resultCd through ErrorConfig and updates the "RefreshVTKTStatus" flag in the local database.
 * Only a 0 result lets parse build the policy list; any other outcome becomes an error info with
 * 999 or the code from getActionResult.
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
import jp.bravovel.wallet.db.DbManager
import jp.bravovel.wallet.db.dao.SystemInfoDao
import jp.bravovel.wallet.logic.param.GetAgreementContractTextParam
import jp.bravovel.wallet.model.BaseParameter
import jp.bravovel.wallet.ppm.model.GetAgreementContractTextInfo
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
 * mDate holds the server's Date header after a response and mRedirectIndex counts resends; both
 * are reset per execute and changed without synchronization.
 */
class GetAgreementContractTextInfoLogic(private val mContext: Context, private val mParam: GetAgreementContractTextParam?) {
    private var mDate: String? = null
    private var mRedirectIndex = 0

    fun execute(): BaseParameter {
        LogUtil.dLog("debug",
            GetAgreementContractTextInfoLogic::class.java.name + " : start")

        // A null parameter returns 999 before any network call or database access.
        if (mParam == null) {
            return GetAgreementContractTextInfo.createErrorInfo(
                999
            )
        }

        mDate = null
        mRedirectIndex = 0

        val response = sendRequest()

        LogUtil.dLog(
            "debug",
            GetAgreementContractTextInfoLogic::class.java.name + " : finish, response " + response
        )

        var info: GetAgreementContractTextInfo? = null

        if (response != null) {
            // A nonzero code here, such as 310, 320 or 200, skips parsing and becomes the error
            // code of the result.
            val resultCode = getActionResult(response)

            if (resultCode == 0) {
                info = parse(response)
            } else {
                info = GetAgreementContractTextInfo.createErrorInfo(resultCode)
            }
        }

        // Covers a null response only, since parse returns an error info rather than null on its
        // failure paths.
        if (info == null) {
            info = GetAgreementContractTextInfo.createErrorInfo(999)
        }

        return info
    }

    /**
     * Only a "policies" object whose httpResCd is "200" or "201" yields data, and each entry of
     * its "policy" array becomes one Policy, in order. A missing "policies" key, any other
     * httpResCd or malformed JSON all end in error 999.
     */
    private fun parse(response: String): GetAgreementContractTextInfo? {
        try {
            val json = JSONObject(response)
            if (json.has("policies")) {
                val policies = json.getJSONObject("policies")
                val httpResCode = JsonUtil.getString(policies, "httpResCd")
                if (HttpURLConnection.HTTP_OK.toString() == httpResCode || HttpURLConnection.HTTP_CREATED.toString() == httpResCode) {
                    val responsePolicies = ArrayList<GetAgreementContractTextInfo.Policy>()
                    val arrayPolicy = JsonUtil.getJsonArray(policies, "policy")
                    // The range is empty when the array has no entries, giving an info with an
                    // empty list and result 0.
                    for (i in 0..arrayPolicy.length() - 1) {
                        val jsonPolicy = arrayPolicy.getJSONObject(i)
                        val policy = GetAgreementContractTextInfo.Policy.createFromJsonObject(jsonPolicy)
                        responsePolicies.add(policy)
                    }
                    val info = GetAgreementContractTextInfo(responsePolicies)
                    info.resultCode = 0
                    return info
                }
            }
        } catch (e: JSONException) {
            LogUtil.w("Parse policies failed: ${e.message}")
        }

        return GetAgreementContractTextInfo.createErrorInfo(999)
    }

    private fun getActionResult(response: String): Int {
        // codeisyif is required: when it is absent, getJSONObject throws and the method returns
        // 999.
        val validator = ResponseValidator()

        try {
            val codeisyif = JSONObject(response).getJSONObject("codeisyif")
            val reason = validator.getHttpErrorReason(codeisyif)
            // When the HTTP part of codeisyif fails validation, a reason of "0" maps to 200 and
            // any other reason to 999; both are nonzero, so execute reports them as errors.
            if (!validator.validateHttpResponse(codeisyif)) {
                return if ("0" == reason) {
                    200
                } else {
                    999
                }
            }

            val resultCd = JsonUtil.getString(codeisyif, "resultCd")
            // resultCd is looked up with type 3, and the returned entry drives the checks below in
            // order: normal first, then forced logout, then refresh-or-logout.
            val errorInfo = ErrorConfig.getErrorByType(3, resultCd)

            val dbManager = DbManager(mContext)
            try {
                if (errorInfo.isNormal) {
                    // VTKTの更新が不要な場合
                    // リクエストステータスを初期化
                    SystemInfoDao(dbManager).updateSystemInfo(
                        "RefreshVTKTStatus",
                        "0"
                    )
                    return 0
                }

                if (errorInfo.isNeedForceLogout) {
                    // VTKTの更新が不要な場合
                    // リクエストステータスを初期化
                    SystemInfoDao(dbManager).updateSystemInfo(
                        "RefreshVTKTStatus",
                        "0"
                    )
                    return 320
                }

                // When RefreshVtktStatusValidator says a refresh is needed, "1" is stored and 310
                // returned; when it says force logout, the flag is reset and 320 returned. If
                // neither holds, 0 is returned and the stored flag is left unchanged.
                if (errorInfo.isNeedRefreshVtktOrNeedForceLogout) {
                    val requestStatus = SystemInfoDao(dbManager).getSystemInfo(
                        "RefreshVTKTStatus"
                    )

                    if (RefreshVtktStatusValidator.isNeedRefreshVtkt(requestStatus)) {
                        // 初回のVTKT更新が必要な場合
                        // リクエストステータスを「VTKTの更新中」で更新
                        SystemInfoDao(dbManager).updateSystemInfo(
                            "RefreshVTKTStatus",
                            "1"
                        )
                        return 310
                    }

                    if (RefreshVtktStatusValidator.isForceLogout(requestStatus)) {
                        // VTKTの更新回数判定をオーバーした場合
                        // リクエストステータスを初期化
                        SystemInfoDao(dbManager).updateSystemInfo(
                            "RefreshVTKTStatus",
                            "0"
                        )
                        return 320
                    }

                    return 0
                }

                // VTKTの更新が不要な場合
                // リクエストステータスを初期化
                SystemInfoDao(dbManager).updateSystemInfo(
                    "RefreshVTKTStatus",
                    "0"
                )
                return 0
            } finally {
                // Closing in finally covers every return inside the block, including the early
                // ones.
                dbManager.closeDb()
            }

        } catch (e: JSONException) {
            LogUtil.e(e)
        }

        return 999
    }

    private fun sendRequest(): String? {
        var result: String? = null
        try {
            // 日付
            val requestDate: String
            // With no stored server Date, the device clock formatted to the minute as yyyyMMddHHmm
            // is used; on a resend the server's Date header is converted instead, so the hash is
            // built from the server's time.
            if (TextUtils.isEmpty(mDate)) {
                LogUtil.d("date null")

                requestDate = DateUtil.convertLongToString(
                    System.currentTimeMillis(),
                    "yyyyMMddHHmm",
                    false
                )

                LogUtil.d("現在時刻:$requestDate")
            } else {
                requestDate = StrUtil.convertRequestDate(mDate)
                LogUtil.d("requestDate = $requestDate")
            }

            val builder = FormBody.Builder()

            builder.add("requestCode", WalletCommon.getRequestCode())
            // The hash is SHA-256 over the request key followed by the date string, so a different
            // date gives a different hash.
            builder.add(
                "requestHash",
                StrUtil.getSha256(WalletCommon.getRequestKey() + requestDate)
            )
            if (CoreSupport.isLoggedStatus()) {
                builder.add("vtkt", CoreSupport.getVTKT(0))
            }

            builder.add("channelCode", "C0020")
            // Each entry supplied by the parameter becomes a form field; FormBody.Builder.add
            // appends, so a key that repeats a fixed field is sent twice.
            val data = mParam?.getParameters()
            if (data != null) {
                for ((key, value) in data) {
                    builder.add(key, value)
                }
            }
            builder.add("outputType", "2")

            val empNo = WalletCommon.getEmpNoForDebug(mContext)
            if (!TextUtils.isEmpty(empNo)) {
                builder.add("shaban", empNo)
            }

            val requestURL = GlobalConfig.getWebServiceUrl("policy")
            val request = Request.Builder()
                .url(requestURL)
                .addHeader("User-Agent", ApiHelper.getUserAgent())
                .addHeader("Connection", "close")
                .addHeader("Content-Type", "application/x-www-form-urlencoded")
                .post(builder.build())
                .build()

            val response = FirebasePerfOkHttpClient.execute(OkHttpUtil.getClient().newCall(request))
            val httpCode = response.code()

            LogUtil.d("input : HttpCode：$httpCode")

            if (httpCode != 200) {
                response.close()
                return null
            }

            var apiStatus = ""

            val headers = response.headers()

            // Headers.get matches the name ignoring case and returns the last value when the
            // header repeats.
            val headerApiStatus = headers.get("X-API-Status")
            if (headerApiStatus != null) {
                apiStatus = headerApiStatus
                LogUtil.d("API Status : $apiStatus")
            }
            val xdate = headers.get("Date")
            if (xdate != null) {
                LogUtil.d("Date : $mDate")
                // Stored before the status check so that the resend below signs with this server
                // time.
                mDate = xdate
            }

            // The first "001010" raises the count to 1 and resends; a second one raises it to 2,
            // skips the resend and returns the still-null result, so at most two requests are
            // made.
            if (!TextUtils.isEmpty(apiStatus) && "001010" == apiStatus) {
                if (mDate != null) {
                    response.close()
                    mRedirectIndex++
                    if (mRedirectIndex < 2) {
                        // 再リクエストする
                        LogUtil.d("再リクエスト")

                        result = sendRequest()
                    }
                    return result
                }
            } else if (TextUtils.isEmpty(apiStatus) || ("LTTE00000" != apiStatus && "000000" != apiStatus)) {
                response.close()
                return result
            }

            // ResponseBody.string reads the whole body and closes it; an exception anywhere above
            // leaves result null.
            val body = response.body()
            if (body != null) {
                result = body.string()
            }

        } catch (e: Exception) {
            LogUtil.e(e)

        }

        return result
    }

}
