/*
 * Sends one QR payment request to the qrPay web service as a form POST and returns either the
 * parsed QrPayInfo or an error info built from a numeric code. execute resets the per-call state
 * and calls sendRequest. sendRequest builds the form through createRequest and getRequestDate,
 * posts it, filters the reply by HTTP code and the X-API-Status header, and retries once. The
 * reply is then parsed by parse and checked by checkVtktResult and checkResuldCd, which read and
 * write the RefreshVTKTStatus row of the system info table. The fields date and redirectIndex are
 * written during a call without locking, so one instance should not run execute concurrently.
 */
package jp.bravovel.wallet.logic

import android.content.Context
import android.text.TextUtils

import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.Moshi

import java.io.IOException
import java.util.concurrent.TimeUnit

import jp.bravovel.wallet.common.GlobalConfig
import jp.bravovel.wallet.common.WalletCommon
import jp.bravovel.wallet.data.source.remote.api.ApiHelper
import jp.bravovel.wallet.db.DbManager
import jp.bravovel.wallet.db.dao.SystemInfoDao
import jp.bravovel.wallet.logic.param.QrPayParam
import jp.bravovel.wallet.model.BaseParameter
import jp.bravovel.wallet.model.RequestParameter
import jp.bravovel.wallet.qr.remote.model.Codeisyif
import jp.bravovel.wallet.qr.remote.model.response.QrPayInfo
import jp.bravovel.wallet.util.DateUtil
import jp.bravovel.wallet.util.LogUtil
import jp.bravovel.wallet.util.OkHttpUtil
import jp.bravovel.wallet.util.StrUtil
import jp.co.evvefen.smartplatform.bridge.CoreSupport

import okhttp3.Call
import okhttp3.FormBody
import okhttp3.Headers
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody

/**
 * QR決済APIロジック
 */
class QrPayLogic(
    val mContext: Context,
    val param: RequestParameter?
) {
    /**
     * Holds the Date header of the latest response; when set, getRequestDate builds the request
     * date from it instead of the device clock.
     */
    private var date: String? = null
    /**
     * Counts 001010 replies within one execute; only the first one triggers another request.
     */
    private var redirectIndex = 0
    fun execute(): BaseParameter? {
        LogUtil.dLog(
            "debug",
            QrPayLogic::class.java.name + " : start"
        )
        // Both are reset so that every execute starts from the device clock and has its single
        // retry available again.
        date = null
        redirectIndex = 0
        val response: String? = sendRequest()
        LogUtil.dLog(
            "debug",
            QrPayLogic::class.java.name + " : finish, response " + response
        )
        // A null response covers a non-200 code, an unaccepted API status, a second 001010, and
        // any exception; all of these end in the 999 error below.
        if (response != null) {
            var qrPayInfo: QrPayInfo? = parse(response)
            if (qrPayInfo == null) {
                // Reached when Moshi fails on the body or the body is the JSON literal null.
                return QrPayInfo.createErrorInfo(999)
            }
            // A nonzero code replaces the parsed info completely, so the caller sees only the
            // error code and none of the response fields.
            val errorCd: Int = checkVtktResult(qrPayInfo.codeisyif)
            if (errorCd != 0) {
                qrPayInfo = QrPayInfo.createErrorInfo(errorCd)
            }
            if (qrPayInfo != null) {
                return qrPayInfo
            }
        }
        return QrPayInfo.createErrorInfo(999)
    }

    /**
     * A missing Codeisyif gives 999. A nonzero checkHttpResCd result is returned unchanged and
     * skips checkResuldCd, so the RefreshVTKTStatus row is not touched on that path.
     */
    private fun checkVtktResult(codeisyif: Codeisyif?): Int {
        if (codeisyif != null) {
            // HttpReqCdチェック
            val errorCd: Int = codeisyif.checkHttpResCd()
            if (errorCd != 0) {
                return errorCd
            }
            // ResultCdチェック
            return checkResuldCd(codeisyif)
        }
        return 999
    }

    /**
     * ResultCdチェックメソッド。
     *
     * @param codeisyif Codeisyif
     * @return エラー情報
     */
    private fun checkResuldCd(codeisyif: Codeisyif): Int {
        val errorInfo = codeisyif.getErrorInfo()
        // The database is opened here and closed in the finally block, which runs on every return,
        // including the returns inside the when.
        val dbManager = DbManager(mContext)
        try {
            if (errorInfo.isNormal()) {
                val systemInfoDao = SystemInfoDao(dbManager)
                systemInfoDao.updateSystemInfo(
                    "RefreshVTKTStatus",
                    "0"
                )
                return 0
            } else {
                // Traced outcomes: needLogout "1" clears the flag and returns 320. Two successive
                // "2" replies return 310 and set the flag to "1", then return 320 and reset it to
                // "0". If the flag holds any other value, or needLogout is null or another value,
                // control falls through to the reset below.
                val needLogout: String? = errorInfo.needLogout
                if (needLogout != null) {
                    when (needLogout) {
                        "1" -> {
                            val systemInfoDao = SystemInfoDao(dbManager)
                            systemInfoDao.updateSystemInfo(
                                "RefreshVTKTStatus",
                                "0"
                            )
                            return 320
                        }
                        "2" -> {
                            val systemInfoDao = SystemInfoDao(dbManager)
                            var vtktStatus = systemInfoDao.getSystemInfo(
                                "RefreshVTKTStatus"
                            )
                            if (StrUtil.isEmpty(vtktStatus) || "0" == vtktStatus) {
                                // VTKT更新処理を行っていない場合、VTKT更新処理を行う
                                SystemInfoDao(dbManager).updateSystemInfo(
                                    "RefreshVTKTStatus",
                                    "1"
                                )
                                return 310
                            } else if ("1" == vtktStatus) {
                                // VTKT更新処理済みの場合、状態をリセットする
                                SystemInfoDao(dbManager).updateSystemInfo(
                                    "RefreshVTKTStatus",
                                    "0"
                                )
                                return 320
                            }
                        }
                    }
                }
                // An abnormal result that none of the cases above handles still resets the flag,
                // and execute keeps the parsed info because the method returns 0.
                val systemInfoDao = SystemInfoDao(dbManager)
                systemInfoDao.updateSystemInfo(
                    "RefreshVTKTStatus",
                    "0"
                )
            }
        } finally {
            dbManager.closeDb()
        }
        return 0
    }

    /**
     * Malformed JSON surfaces as an IOException and type mismatches as a JsonDataException; both
     * give null. Other runtime exceptions are not caught here and propagate out of execute.
     */
    private fun parse(response: String): QrPayInfo? {
        var qrPayInfo: QrPayInfo? = null
        try {
            val moshi = Moshi.Builder().build()
            val jsonAdapter: JsonAdapter<QrPayInfo> = moshi.adapter(QrPayInfo::class.java)
            qrPayInfo = jsonAdapter.fromJson(response)
        } catch (e: IOException) {
            LogUtil.e(e)
            return null
        } catch (e: JsonDataException) {
            LogUtil.e(e)
            return null
        }
        return qrPayInfo
    }

    /**
     * リクエストモデルを作成する
     *
     * @return Request
     */
    private fun createRequest(): Request {
        // 日付を作成
        val requestDate: String = getRequestDate()
        // The form always carries requestCode, requestHash and outputType. The remaining fields
        // depend on debug settings, login state and the parameter type.
        val builder = FormBody.Builder()
        //デバッグ用社番
        val shabanForDebug: String? = WalletCommon.getEmpNoForDebug(mContext)
        if (!TextUtils.isEmpty(shabanForDebug)) {
            builder.add("shaban", shabanForDebug)
        }
        builder.add("requestCode", WalletCommon.getRequestCode())
        // The hash covers the request key followed by requestDate. On a retry, requestDate comes
        // from the server's Date header, so the hash is computed against server time rather than
        // device time.
        builder.add(
            "requestHash", StrUtil.getSha256(
                WalletCommon.getRequestKey() + requestDate
            )
        )
        // vtkt is sent only while CoreSupport reports a logged-in status.
        val status: Boolean = CoreSupport.isLoggedStatus()
        if (status) {
            builder.add(
                "vtkt", CoreSupport.getVTKT(
                    0
                )
            )
        }
        builder.add("outputType", "2")
        // For a null param or any other RequestParameter type, only the common fields are sent.
        // procNo and onetmQrCd are always added, while the other three fields are skipped when
        // empty.
        if (param is QrPayParam) {
            builder.add("procNo", param.procNo)
            builder.add("onetmQrCd", param.onetmQrCd)
            if (param.payAmt.length > 0) {
                builder.add("payAmt", param.payAmt)
            }
            if (param.cid.length > 0) {
                builder.add("cid", param.cid)
            }
            if (param.isInvoicePay.length > 0) {
                builder.add("isInvoicePay", param.isInvoicePay)
            }
        }

        // リクエストモデルを作成する
        return Request.Builder()
            .url(GlobalConfig.getWebServiceUrl("qrPay"))
            .addHeader("User-Agent", ApiHelper.getUserAgent())
            .addHeader("Connection", "close")
            .addHeader("Content-Type", "application/x-www-form-urlencoded")
            .post(builder.build())
            .build()
    }

    /**
     * リクエスト日付を取得する
     *
     * @return date
     */
    private fun getRequestDate(): String {
        var requestDate: String
        // On the first attempt date is null, so the device clock is formatted to a 12-digit,
        // minute-precision yyyyMMddHHmm string.
        if (date == null || date!!.isEmpty()) {
            LogUtil.d("date null")
            requestDate = DateUtil.convertLongToString(
                System.currentTimeMillis(),
                "yyyyMMddHHmm", false
            )
            LogUtil.d("現在時刻: $requestDate")
        } else {
            requestDate = StrUtil.convertRequestDate(date)
            LogUtil.d("requestDate = $requestDate")
        }
        return requestDate
    }

    /**
     * リクエスト処理を実行する
     *
     * @return String(処理成功時のみ)
     */
    private fun sendRequest(): String? {
        // Any exception thrown while building the request, during network I/O or while reading the
        // body is logged and turned into null.
        try {
            // リクエストモデルを作成する
            val request: Request = createRequest()
            // リクエスト処理を実行する
            val call: Call = OkHttpUtil.getClient()
                .newBuilder()
                .readTimeout(25000, TimeUnit.MILLISECONDS)
                .build()
                .newCall(request)
            // This is a blocking call, so execute must run off the Android main thread.
            val response: Response = FirebasePerfOkHttpClient.execute(call)
            val httpCode: Int = response.code()
            LogUtil.d("input : HttpCode：$httpCode")
            if (httpCode != 200) {
                response.close()
                return null
            }
            // リクエスト処理結果にAPI status、Date値があるかついて判断する
            // API statusが001010でDateを持っている場合は、再度リクエスト処理を一回だけ実行する
            var status: String? = ""
            val headers: Headers = response.headers()
            val headerCount: Int = headers.size()
            // Header names are compared with exact case. A later header with the same name
            // overwrites an earlier one, and Date is stored even when the status is not 001010.
            for (i in 0 until headerCount) {
                val headerKey: String = headers.name(i)
                val headerValue: String = headers.value(i)
                LogUtil.d("respose Key : $headerKey ,Value : $headerValue")
                if ("X-API-Status" == headerKey) {
                    LogUtil.d("API Status : $headerValue")
                    status = headerValue
                } else if ("Date" == headerKey) {
                    date = headerValue
                    LogUtil.d("Date : $headerValue")
                }
            }
            // Case table: 001010 with a Date header retries once, and a second 001010 returns
            // null. 001010 without any Date header falls through and reads the body. LTTE00000 and
            // 000000 read the body. Any other status, including a missing header (still ""),
            // returns null.
            if ("001010" == status) {
                if (date != null) {
                    redirectIndex++
                    if (redirectIndex == 1) {
                        LogUtil.d("再リクエスト")
                        response.close()
                        // The recursive call rebuilds the form with the stored date. redirectIndex
                        // stays at 1 across it, so another 001010 raises it to 2 and ends in null.
                        return sendRequest()
                    }
                    response.close()
                    return null
                }
            } else if ("LTTE00000" != status) {
                if ("000000" != status) {
                    response.close()
                    return null
                }
            }
            val responseBody: ResponseBody? = response.body()
            // string() reads the whole body and closes the response.
            return responseBody?.string()
        } catch (e: Exception) {
            LogUtil.e(e)
            return null
        }
    }
}
