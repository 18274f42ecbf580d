/*
 * Requests a one-time remittance code for a code kind and amount, and returns the parsed
 * GetRemittanceOneTimeCodeInfo or an error info. execute resets the state. sendRequest posts the
 * form built by createRequest and retries once on status "001010" using the server's Date header.
 * parse reads the JSON body, and checkVtktResult with checkResultCd turns the embedded codeisyif
 * into a status code. A zero code keeps the parsed data, while 999 covers a missing body, a parse
 * failure or an absent codeisyif.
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
import jp.bravovel.wallet.logic.param.GetRemittanceOneTimeCodeParam
import jp.bravovel.wallet.model.BaseParameter
import jp.bravovel.wallet.model.RequestParameter
import jp.bravovel.wallet.remittance.remote.model.Codeisyif
import jp.bravovel.wallet.remittance.remote.model.response.GetRemittanceOneTimeCodeInfo
import jp.bravovel.wallet.util.DateUtil
import jp.bravovel.wallet.util.LogUtil
import jp.bravovel.wallet.util.OkHttpUtil
import jp.bravovel.wallet.util.StrUtil
import jp.co.evvefen.smartplatform.bridge.CoreSupport

import okhttp3.FormBody
import okhttp3.Request

/**
 * ワンタイムコード発行.
 *
 */
class GetRemittanceOneTimeCodeLogic(val mContext: Context, val param: RequestParameter) {
    /** 前回のリクエスト時間.  */
    private var date: String? = null
    /**
     * Limits the recursion in sendRequest to two sends: the counter is 1 on the first "001010" and
     * 2 on a repeated one, which returns null.
     */
    private var redirectIndex: Int = 0

    /**
     * Blocks until the network call and the database access finish; the reset makes each call
     * start with the device clock.
     */
    fun execute(): BaseParameter {
        LogUtil.dLog("debug", GetRemittanceOneTimeCodeLogic::class.java.name + " : start")
        date = null
        redirectIndex = 0
        val response = sendRequest()
        LogUtil.dLog("debug", GetRemittanceOneTimeCodeLogic::class.java.name + " : finish, response " + response)
        if (response != null) {
            var info: GetRemittanceOneTimeCodeInfo? = parse(response)
            if (info == null) {
                return GetRemittanceOneTimeCodeInfo.createErrorInfo(999)
            }

            // checkVtktResult may also write RefreshVTKTStatus, so this step changes stored state
            // even when it returns 0.
            val result = checkVtktResult(info.codeisyif)
            if (result != 0) { // VTKT結果チェック異常
                info = GetRemittanceOneTimeCodeInfo.createErrorInfo(result)
            }
            if (info != null) {
                return info
            }
        }
        return GetRemittanceOneTimeCodeInfo.createErrorInfo(999)
    }

    /**
     * V-TKT履歴結果チェック.
     *
     * @param codeisyif
     * @return ステータスコード
     */
    private fun checkVtktResult(codeisyif: Codeisyif?): Int {
        if (codeisyif != null) {
            val httpResultCd = codeisyif.checkHttpResCd()
            return if (httpResultCd != 0) {
                httpResultCd
            } else checkResultCd(codeisyif)
        }
        // A response without codeisyif is reported as 999.
        return 999
    }

    /**
     * 業務処理結果チェック.
     *
     * @param codeisyif
     * @return ステータスコード
     */
    private fun checkResultCd(codeisyif: Codeisyif): Int {
        // isNormal is checked first, so a normal result resets RefreshVTKTStatus to "0" and
        // returns 0 whatever needLogout holds.
        val errorInfo = codeisyif.errorInfo
        val dbManager = DbManager(mContext)
        try {
            if (errorInfo.isNormal) {
                SystemInfoDao(dbManager).updateSystemInfo("RefreshVTKTStatus", "0")
                return 0
            }
            // needLogout values other than "1" and "2", and "2" with a stored status other than
            // empty, "0" or "1", fall through to the reset and return 0.
            when (errorInfo.needLogout) {
                "1" -> {
                    SystemInfoDao(dbManager).updateSystemInfo("RefreshVTKTStatus", "0")
                    return 320
                }
                "2" -> {
                    // Worked case: the first needLogout "2" reply sees an empty status, stores "1"
                    // and returns 310. A second such reply sees "1", writes "0" and returns 320,
                    // so a third would give 310 again.
                    val status = SystemInfoDao(dbManager).getSystemInfo("RefreshVTKTStatus")
                    if (StrUtil.isEmpty(status) || TextUtils.equals(status, "0")) {
                        // TKTリフレッシュステータス：リフレッシュ中に更新
                        SystemInfoDao(dbManager).updateSystemInfo("RefreshVTKTStatus", "1")
                        return 310
                    } else if (TextUtils.equals(status, "1")) {
                        // 1回目用の処理ずみなのでリフレッシュステータスを取り消しステータス更新
                        SystemInfoDao(dbManager).updateSystemInfo("RefreshVTKTStatus", "0")
                        return 320
                    }
                }
            }
            // TKTリフレッシュステータス：初期化
            SystemInfoDao(dbManager).updateSystemInfo("RefreshVTKTStatus", "0")
            return 0
        } finally {
            dbManager.closeDb()
        }
    }

    private fun parse(response: String): GetRemittanceOneTimeCodeInfo? {
        try {
            val moshi = Moshi.Builder().build()
            val jsonAdapter = moshi.adapter(GetRemittanceOneTimeCodeInfo::class.java)
            // Malformed JSON and type mismatches throw and are caught below, giving null.
            return jsonAdapter.fromJson(response)
        } catch (e: IOException) {
            LogUtil.e(e)
            return null
        } catch (e: JsonDataException) {
            LogUtil.e(e)
            return null
        }

    }

    private fun createRequest(): Request {
        // Computed before any field is added; requestHash concatenates the request key with this
        // exact string before hashing it with SHA-256.
        var requestDate = getRequestDate()

        // パラメータセット
        val formBody = FormBody.Builder()
        val empNo = WalletCommon.getEmpNoForDebug(mContext)
        if (!TextUtils.isEmpty(empNo)) {
            formBody.add("shaban", empNo)
        }

        formBody.add("requestCode", WalletCommon.getRequestCode())
        formBody.add("requestHash", StrUtil.getSha256(WalletCommon.getRequestKey() + requestDate))
        //  SPサービス接続チェック
        val loggedStatus = CoreSupport.isLoggedStatus()

        if (loggedStatus) {
            formBody.add("vtkt", CoreSupport.getVTKT(0))
        }

        formBody.add("outputType", "2")

        // onetmCdKbn and remittanceAmount are added unconditionally for this parameter type; any
        // other RequestParameter subtype sends only the common fields.
        if (param is GetRemittanceOneTimeCodeParam) {
            formBody.add("onetmCdKbn", param.onetmCdKbn)
            formBody.add("remittanceAmount", param.remittanceAmount)
        }

        // リクエスト作成
        return Request.Builder()
                .url(GlobalConfig.getWebServiceUrl("getRemittanceOneTimeCode"))
                .addHeader("User-Agent", ApiHelper.getUserAgent())
                .addHeader("Connection", "close")
                .addHeader("Content-Type", "application/x-www-form-urlencoded")
                .post(formBody.build())
                .build()
    }

    private fun getRequestDate(): String {
        var requestDate: String
        // Once a Date header has been captured, the retry takes its time from the server through
        // StrUtil.convertRequestDate instead of from the device clock formatted as yyyyMMddHHmm.
        if (date == null || date!!.isEmpty()) {
            // 現在時刻を使用
            LogUtil.d("date null")
            requestDate = DateUtil.convertLongToString(System.currentTimeMillis(), "yyyyMMddHHmm", false)
            LogUtil.d("現在時刻: $requestDate")
        } else {
            requestDate = StrUtil.convertRequestDate(date)
            LogUtil.d("requestDate = $requestDate")
        }
        return requestDate
    }

    private fun sendRequest(): String? {
        try {
            val request = createRequest()

            val call = OkHttpUtil.getClient().newCall(request)
            val response = FirebasePerfOkHttpClient.execute(call)

            // ステータスコードチェック
            val statusCode = response.code()
            LogUtil.d("input : HttpCode: $statusCode")
            var statusResponse: String? = null
            // Any status other than 200 closes the response and yields null.
            if (statusCode == 200) {
                // ヘッダーチェック
                val headers = response.headers()
                var key: String
                var data: String
                // The empty default makes a missing X-API-Status header fall into the final else
                // branch and return null.
                statusResponse = ""
                run {
                    var i = 0
                    val l = headers.size()
                    while (i < l) {
                        key = headers.name(i)
                        data = headers.value(i)
                        LogUtil.d("response Key : $key, Value : $data")
                        if ("X-API-Status" == key) {
                            statusResponse = data
                            LogUtil.d("API Status : $data")
                        } else if ("Date" == key) {
                            date = data
                            LogUtil.d("Date : $data")
                        }
                        i++
                    }
                }
            } else {
                response.close()
                return null
            }

            // "LTTE00000" or "000000" returns the body. "001010" with a Date header retries once
            // and then returns null, while "001010" without Date also returns the body. Anything
            // else returns null.
            if (TextUtils.equals("001010", statusResponse)) {
                // 再リクエスト
                if (null != date) {
                    redirectIndex++
                    response.close()
                    // タイムスタンプ不正リクエストは1回のみ
                    if (redirectIndex == 1) {
                        LogUtil.d("再リクエスト")

                        // 再度リクエストを送信
                        return sendRequest()
                    }
                    return null
                }
            } else if (!TextUtils.equals("LTTE00000", statusResponse)
                    && !TextUtils.equals("000000", statusResponse)) {
                response.close()
                return null
            }
            val body = response.body()
            // A null body gives null, and execute then returns 999 without parsing.
            return body?.string()
        } catch (e: Exception) {
            // Network, I/O and request-building exceptions end here and produce null.
            LogUtil.e(e)
        }

        return null
    }

}
