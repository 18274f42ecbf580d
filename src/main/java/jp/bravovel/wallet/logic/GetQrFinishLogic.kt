/*
 * Posts a QR payment-completion request and turns the reply into a GetQrFinishInfo result. execute
 * clears the retry state, and sendRequest builds the form through createRequest and
 * getRequestDate, checks the HTTP code and the X-API-Status header, and returns the body text or
 * null. parse maps that text with Moshi. checkVtktResult and checkResuldCd then reduce its
 * codeisyif part to a status code and keep the RefreshVTKTStatus row in the database up to date.
 * Any nonzero code, or a missing or unreadable reply, is returned as an error info instead of the
 * parsed data.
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
import jp.bravovel.wallet.logic.param.GetQrFinishParam
import jp.bravovel.wallet.model.BaseParameter
import jp.bravovel.wallet.model.RequestParameter
import jp.bravovel.wallet.qr.remote.model.Codeisyif
import jp.bravovel.wallet.qr.remote.model.response.GetQrFinishInfo
import jp.bravovel.wallet.util.DateUtil
import jp.bravovel.wallet.util.LogUtil
import jp.bravovel.wallet.util.OkHttpUtil
import jp.bravovel.wallet.util.StrUtil
import jp.co.evvefen.smartplatform.bridge.CoreSupport

import okhttp3.FormBody
import okhttp3.Request

/**
 * 決済完了.
 *
 */
class GetQrFinishLogic(val mContext: Context,
                       val param: RequestParameter?) {
    /** 前回のリクエスト時間.  */
    private var date: String? = null
    /**
     * Counts retries after an "001010" status within one execute call; only the first one sends
     * again.
     */
    private var redirectIndex: Int = 0

    /**
     * Clears date and redirectIndex first, so a server time or retry count left from an earlier
     * call on this instance is not reused.
     */
    fun execute(): BaseParameter {
        LogUtil.dLog("debug", GetQrFinishLogic::class.java.name + " : start")
        date = null
        redirectIndex = 0
        val response = sendRequest()
        LogUtil.dLog("debug", GetQrFinishLogic::class.java.name + " : finish, response " + response)
        if (response != null) {
            var info = parse(response)
            // A null from parse means the JSON could not be read; it becomes code 999 without
            // touching the stored refresh status.
            info ?: return GetQrFinishInfo.createErrorInfo(999)

            // A nonzero code discards the parsed data: for example, needLogout "1" yields 320 and
            // the caller gets createErrorInfo(320).
            val result = checkVtktResult(info!!.codeisyif)
            if (result != 0) { // VTKT結果チェック異常
                info = GetQrFinishInfo.createErrorInfo(result)
            }
            if (info != null) {
                return info!!
            }
        }
        return GetQrFinishInfo.createErrorInfo(999)
    }

    /**
     * V-TKT履歴結果チェック.
     *
     * @param codeisyif
     * @return ステータスコード
     */
    private fun checkVtktResult(codeisyif: Codeisyif?): Int {
        // A nonzero code from checkHttpResCd wins; only zero goes on to the business check, and a
        // missing codeisyif counts as 999.
        if (codeisyif != null) {
            val httpResultCd = codeisyif.checkHttpResCd()
            return if (httpResultCd != 0) {
                httpResultCd
            } else checkResuldCd(codeisyif)

        }
        return 999
    }

    /**
     * 業務処理結果チェック.
     *
     * @param codeisyif
     * @return ステータスコード
     */
    private fun checkResuldCd(codeisyif: Codeisyif): Int {
        // The finally block closes this DbManager on every return path below.
        val errorInfo = codeisyif.getErrorInfo()
        val dbManager = DbManager(mContext)
        try {
            if (errorInfo.isNormal) {
                SystemInfoDao(dbManager).updateSystemInfo("RefreshVTKTStatus", "0")
                return 0
            }
            // For needLogout "2", a stored status that is empty or "0" becomes "1" and returns
            // 310, and a later call that sees "1" writes "0" and returns 320. Other needLogout
            // values, and "2" with any other stored status, fall through to the reset and return
            // 0.
            when (errorInfo.needLogout) {
                "1" -> {
                    SystemInfoDao(dbManager).updateSystemInfo("RefreshVTKTStatus", "0")
                    return 320
                }
                "2" -> {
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

    private fun parse(response: String): GetQrFinishInfo? {
        try {
            val moshi = Moshi.Builder().build()
            val jsonAdapter = moshi.adapter(GetQrFinishInfo::class.java)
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
        // The same string goes into requestHash; on a retry it comes from the server's Date header
        // rather than the device clock.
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

        // vtkt is attached only while CoreSupport reports a logged-in state.
        if (loggedStatus) {
            formBody.add("vtkt", CoreSupport.getVTKT(0))
        }
        formBody.add("outputType", "2")

        // Any other parameter type, including null, sends only the common fields; payAmt and
        // payDateTime are always sent here, and the rest only when non-empty.
        if (param is GetQrFinishParam) {
            formBody.add("payAmt", param.payAmt)
            formBody.add("payDateTime", param.payDateTime)
            if (param.merchantId.isNotEmpty()) {
                formBody.add("merchantId", param.merchantId)
            }
            if (param.paySerNo.isNotEmpty()) {
                formBody.add("paySerNo", param.paySerNo)
            }
            if (param.userStatusCode.isNotEmpty()) {
                formBody.add("userStatusCode", param.userStatusCode)
            }
            if (param.onetmQrCd.isNotEmpty()) {
                formBody.add("onetmQrCd", param.onetmQrCd)
            }
            if (param.storeId.isNotEmpty()) {
                formBody.add("storeId", param.storeId)
            }
        }

        // リクエスト作成
        return Request.Builder()
                .url(GlobalConfig.getWebServiceUrl("getQrFinish"))
                .addHeader("User-Agent", ApiHelper.getUserAgent())
                .addHeader("Connection", "close")
                .addHeader("Content-Type", "application/x-www-form-urlencoded")
                .post(formBody.build())
                .build()
    }

    private fun getRequestDate(): String {
        var requestDate: String
        // A null or empty date means no Date header has been captured yet, as on the first send,
        // so the device time formatted as yyyyMMddHHmm is used; otherwise the header is converted
        // by StrUtil.convertRequestDate.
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
            LogUtil.d("input : HttpCode： $statusCode")

            var statusResponse: String? = null
            when (statusCode) {
                200 -> {
                    // ヘッダーチェック
                    val headers = response.headers()
                    var key: String
                    var data: String
                    // Starting from "" means a 200 reply without an X-API-Status header fails the
                    // status check below and returns null.
                    statusResponse = ""
                    run {
                        var i = 0
                        val l = headers.size()
                        // Names are compared case-sensitively, and a repeated header keeps its
                        // last value; the saved Date feeds getRequestDate on the retry.
                        while (i < l) {
                            key = headers.name(i)
                            data = headers.value(i)
                            LogUtil.d("respose Key : $key ,Value : $data")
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
                }
                else -> {
                    response.close()
                    return null
                }
            }
            // With "001010" and a captured Date, the first occurrence recurses with the server
            // time and the second returns null; without a Date header, control falls through and
            // the body is returned.
            if (TextUtils.equals("001010", statusResponse)) {
                // 再リクエスト
                if (null != date) {
                    response.close()
                    redirectIndex++
                    // タイムスタンプ不正リクエストは1回のみ
                    if (redirectIndex == 1) {
                        LogUtil.d("再リクエスト")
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
            return body?.string()
        } catch (e: Exception) {
            // Any exception, including network failures and errors while reading the body, is
            // logged and ends in null, which execute reports as 999.
            LogUtil.e(e)
        }

        return null
    }
}
