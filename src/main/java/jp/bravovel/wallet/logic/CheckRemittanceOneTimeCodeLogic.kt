/*
 * Checks a one-time remittance code against a web service and turns the outcome into a
 * BaseParameter result. execute resets the retry state. sendRequest then posts a signed form built
 * by createRequest and getRequestDate, and may resend once when the server asks for it, signing
 * the resend with the server's Date header. The JSON body is read with Moshi into
 * CheckRemittanceOneTimeCodeInfo. Its codeisyif block is then checked by checkVtktResult and
 * checkResuldCd, which also keep the "RefreshVTKTStatus" flag in the local database. Any failure
 * along the way becomes an error info carrying 999 or the code those checks return.
 */
package jp.bravovel.wallet.logic

import android.content.Context
import android.text.TextUtils

import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.Moshi

import java.io.IOException

import jp.bravovel.wallet.common.GlobalConfig
import jp.bravovel.wallet.common.WalletCommon
import jp.bravovel.wallet.data.source.remote.api.ApiHelper
import jp.bravovel.wallet.db.DbManager
import jp.bravovel.wallet.db.dao.SystemInfoDao
import jp.bravovel.wallet.logic.param.CheckRemittanceOneTimeCodeParam
import jp.bravovel.wallet.model.BaseParameter
import jp.bravovel.wallet.model.RequestParameter
import jp.bravovel.wallet.remittance.remote.model.Codeisyif
import jp.bravovel.wallet.remittance.remote.model.response.CheckRemittanceOneTimeCodeInfo
import jp.bravovel.wallet.util.DateUtil
import jp.bravovel.wallet.util.LogUtil
import jp.bravovel.wallet.util.OkHttpUtil
import jp.bravovel.wallet.util.StrUtil
import jp.co.evvefen.smartplatform.bridge.CoreSupport

import okhttp3.FormBody
import okhttp3.Request

/**
 * execute reads and writes date and redirectIndex without synchronization, so one instance should
 * not run execute from two threads at once.
 */
class CheckRemittanceOneTimeCodeLogic(val mContext: Context, val param: RequestParameter?) {
    // 再リクエストの日付
    private var date: String? = null
    /**
     * Counts resends triggered by API status "001010" within one execute call; sendRequest resends
     * only while the incremented count stays below 2.
     */
    private var redirectIndex = 0

    fun execute(): BaseParameter {
        LogUtil.dLog("debug", "${CheckRemittanceOneTimeCodeLogic::class.java.name} : start")
        // Both fields are cleared first: a Date header kept from an earlier call would otherwise
        // sign the new request, and an old count would block the resend.
        date = null
        redirectIndex = 0

        val response = sendRequest()

        LogUtil.dLog("debug", "${CheckRemittanceOneTimeCodeLogic::class.java.name} : finish, response $response")

        val result: BaseParameter
        // Handle Response
        if (response != null) {
            // parse yields null on malformed JSON or a mismatched shape; that case and a null
            // response both map to error 999 below.
            val info = parse(response)
            result = if (info != null) {
                // A zero from checkVtktResult keeps the parsed info as the result; any other
                // value, such as 310 or 320, replaces it with an error info carrying that code.
                val vtktCheckErrorCode = checkVtktResult(info.codeisyif)
                if (vtktCheckErrorCode != 0) {
                    CheckRemittanceOneTimeCodeInfo.createErrorInfo(vtktCheckErrorCode)
                } else {
                    info
                }
            } else {
                // システムエラー
                CheckRemittanceOneTimeCodeInfo.createErrorInfo(999)
            }
        } else {
            // システムエラー
            result = CheckRemittanceOneTimeCodeInfo.createErrorInfo(999)
        }

        return result
    }

    /**
     * Starts from 999 so a response without a codeisyif block counts as a system error; otherwise
     * a nonzero HTTP result from checkHttpResCd wins, and only a 0 there leads on to the result
     * flags.
     */
    private fun checkVtktResult(codeisyif: Codeisyif?): Int {
        var errorCode = 999

        codeisyif?.let {
            val httpResCd = it.checkHttpResCd()
            if (httpResCd == 0) {
                errorCode = checkResuldCd(it)
            } else {
                errorCode = httpResCd
            }
        }

        return errorCode
    }

    /**
     * Drives a two-step state kept under "RefreshVTKTStatus", where "0" means no refresh is
     * pending and "1" means one refresh was already requested. For needLogout "2", a first call
     * with status "0" stores "1" and returns 310; if the next response is again "2", status "1" is
     * reset to "0" and 320 is returned. needLogout "1" always returns 320, and every path
     * returning 0 or 320 resets the flag to "0".
     */
    private fun checkResuldCd(codeisyif: Codeisyif): Int {
        val errorInfo = codeisyif.errorInfo

        val dbManager = DbManager(mContext)
        // The finally block closes the database on every return path, including the early returns
        // inside the when.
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

            // A needLogout other than "1" or "2", or a "2" whose stored status is not empty, "0"
            // or "1", falls through to the reset below and returns 0.
            when (errorInfo.needLogout) {
                "1" -> {
                    // VTKTの更新が不要な場合
                    // リクエストステータスを初期化
                    SystemInfoDao(dbManager).updateSystemInfo(
                        "RefreshVTKTStatus",
                        "0"
                    )
                    return 320
                }
                "2" -> {
                    val requestStatus = SystemInfoDao(dbManager).getSystemInfo(
                        "RefreshVTKTStatus"
                    )

                    // An absent value counts the same as "0", so a device with no stored flag
                    // enters the first refresh.
                    if (StrUtil.isEmpty(requestStatus) || requestStatus == "0") {
                        // 初回のVTKT更新が必要な場合
                        // リクエストステータスを「VTKTの更新中」で更新
                        SystemInfoDao(dbManager).updateSystemInfo(
                            "RefreshVTKTStatus",
                            "1"
                        )
                        return 310
                    }

                    if (requestStatus == "1") {
                        // VTKTの更新回数判定をオーバーした場合
                        // リクエストステータスを初期化
                        SystemInfoDao(dbManager).updateSystemInfo(
                            "RefreshVTKTStatus",
                            "0"
                        )
                        return 320
                    }
                }
            }
            // VTKTの更新が不要な場合
            // リクエストステータスを初期化
            SystemInfoDao(dbManager).updateSystemInfo(
                "RefreshVTKTStatus",
                "0"
            )
            return 0
        } finally {
            dbManager.closeDb()
        }
    }

    /**
     * fromJson can also return null when the body is the JSON literal null, which execute treats
     * like a parse failure.
     */
    private fun parse(response: String): CheckRemittanceOneTimeCodeInfo? {
        return try {
            Moshi.Builder()
                .build()
                .adapter(CheckRemittanceOneTimeCodeInfo::class.java)
                .fromJson(response)
        } catch (e: IOException) {
            LogUtil.e(e)
            null
        } catch (e: JsonDataException) {
            LogUtil.e(e)
            null
        }
    }

    /**
     * requestHash is the SHA-256 of the request key followed by the request date. A resend after
     * "001010" is therefore signed with the server's time rather than the device clock. vtkt is
     * added only while the platform reports a logged-in state, and oneTimeCd only when the
     * parameter is a CheckRemittanceOneTimeCodeParam.
     */
    private fun createRequest(): Request {
        val requestDate = getRequestDate()

        val builder = FormBody.Builder()

        val empNo = WalletCommon.getEmpNoForDebug(mContext)
        if (!TextUtils.isEmpty(empNo)) {
            builder.add("shaban", empNo)
        }

        builder.add("requestCode", WalletCommon.getRequestCode())
        builder.add(
            "requestHash",
            StrUtil.getSha256(WalletCommon.getRequestKey() + requestDate)
        )
        if (CoreSupport.isLoggedStatus()) {
            builder.add("vtkt", CoreSupport.getVTKT(0))
        }
        builder.add("outputType", "2")

        param?.let {
            when (it) {
                is CheckRemittanceOneTimeCodeParam -> {
                    builder.add("oneTimeCd", it.oneTimeCd)
                }
                else -> {}
            }
        }

        val url = GlobalConfig.getWebServiceUrl("checkRemittanceOneTimeCode")

        return Request.Builder()
            .url(url)
            .addHeader("User-Agent", ApiHelper.getUserAgent())
            .addHeader("Connection", "close")
            .addHeader("Content-Type", "application/x-www-form-urlencoded")
            .post(builder.build())
            .build()
    }

    /**
     * With no stored server Date, the device clock is formatted to the minute as a 12-digit year,
     * month, day, hour and minute string. After a "001010" response, the stored Date header value
     * is converted by StrUtil.convertRequestDate instead.
     */
    private fun getRequestDate(): String {
        return if (date.isNullOrEmpty()) {
            LogUtil.d("date null")
            val d = DateUtil.convertLongToString(
                System.currentTimeMillis(),
                "yyyyMMddHHmm",
                false)

            LogUtil.d("現在時刻: $d")
            d
        } else {
            val d = StrUtil.convertRequestDate(date)
            LogUtil.d("requestDate = $d")
            d
        }
    }

    /**
     * Returns the body text for HTTP 200 with API status "LTTE00000" or "000000", and null for a
     * non-200 code, an unlisted status or an exception; header names are compared case-sensitively
     * here.
     */
    private fun sendRequest(): String? {
        try {
            val request = createRequest()
            val response = FirebasePerfOkHttpClient.execute(OkHttpUtil.getClient().newCall(request))

            // HTTPステータス
            val httpCode = response.code()
            LogUtil.d("input : HttpCode：$httpCode")

            // The response is closed before each early return so its connection is released.
            if (httpCode != 200) {
                response.close()
                return null
            }

            val headers = response.headers()
            // APIステータス
            var apiStatus = ""
            val size = headers.size()
            for (i in 0 until size) {
                val key = headers.name(i)
                val value = headers.value(i)

                LogUtil.d("respose Key : $key ,Value : $value")

                if ("X-API-Status" == key) {
                    LogUtil.d("API Status : $value")
                    apiStatus = value
                } else if ("Date" == key) {
                    // Kept in the field so the resend below, through getRequestDate, is signed
                    // with the server's time.
                    date = value
                    LogUtil.d("Date : $value")
                }
            }

            when (apiStatus) {
                "001010" -> if (date != null) {
                    response.close()
                    // Pre-increment: the first "001010" makes the count 1 and resends, while a
                    // second one in the same execute makes it 2 and returns null, so at most two
                    // requests go out.
                    if (++redirectIndex < 2) {
                        // 再リクエストする
                        LogUtil.d("再リクエスト")

                        return sendRequest()
                    }
                    return null
                }
                "LTTE00000", "000000" -> {
                }
                else -> {
                    response.close()
                    return null
                }
            }

            var responseBody: String? = null
            // ResponseBody.string reads the whole body and closes it.
            response.body()?.let {
                responseBody = it.string()
            }

            return responseBody
        } catch (e: Exception) {
            LogUtil.e(e)
            return null
        }
    }
}
