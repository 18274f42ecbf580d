/*
 * Posts a scanned QR code to the readQrCode web service and returns a ReadQrCodeInfo, or an error
 * info with a numeric code. execute clears per-call state and calls sendRequest, which builds a
 * signed form through createRequest and getRequestDate and sends it with a 25-second read timeout.
 * sendRequest may resend once on status 001010 with a Date header, and it reports statuses 460507
 * and 460508 as plain strings. execute maps those strings to error codes. Otherwise it parses the
 * body and runs the VTKT result check, which updates RefreshVTKTStatus in the database.
 */
package jp.bravovel.wallet.logic

import android.content.Context
import android.os.Build
import android.text.TextUtils

import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.Moshi

import java.io.IOException
import java.util.concurrent.TimeUnit

import jp.bravovel.wallet.common.GlobalConfig
import jp.bravovel.wallet.common.WalletCommon
import jp.bravovel.wallet.data.source.remote.api.ApiHelper
import jp.bravovel.wallet.db.DbManager
import jp.bravovel.wallet.db.dao.SystemInfoDao
import jp.bravovel.wallet.logic.param.ReadQrCodeParam
import jp.bravovel.wallet.model.BaseParameter
import jp.bravovel.wallet.model.RequestParameter
import jp.bravovel.wallet.qr.remote.model.Codeisyif
import jp.bravovel.wallet.qr.remote.model.response.ReadQrCodeInfo
import jp.bravovel.wallet.util.DateUtil
import jp.bravovel.wallet.util.LogUtil
import jp.bravovel.wallet.util.OkHttpUtil
import jp.bravovel.wallet.util.StrUtil
import jp.co.evvefen.smartplatform.bridge.CoreSupport

import okhttp3.FormBody
import okhttp3.Request
import okhttp3.Response

/**
 * QR情報取得を行うクラス. <br></br>
 *
 */

class ReadQrCodeLogic
/**
 * コンストラクタ.
 *
 * @param mContext
 */
(val mContext: Context, val param: RequestParameter?) {
    /** Redirect回数  */
    private var redirectIndex: Int = 0

    // Holds the Date header of the last 200 response; once it is set, getRequestDate signs with it
    // instead of the device clock.
    private var date: String? = null

    /**
     * リクエストを送信します
     */
    fun execute(): BaseParameter {
        LogUtil.dLog("debug", ReadQrCodeLogic::class.java.name + " : start")
        // Clearing both fields first keeps a previous call's Date and retry count from affecting
        // this call.
        date = null
        redirectIndex = 0
        val response = sendRequest()
        LogUtil.dLog("debug", ReadQrCodeLogic::class.java.name + " : finish, response " + response)
        return if (response != null) {
            // The two status strings are compared before parsing, so these statuses never reach
            // parse or the VTKT check. Each is returned with the same number as its error code.
            if (response == "460507") {
                ReadQrCodeInfo.createErrorInfo(460507)
            } else if (response == "460508") {
                ReadQrCodeInfo.createErrorInfo(460508)
            } else {

                val resultInfo = parse(response)
                if (resultInfo == null) {
                    ReadQrCodeInfo.createErrorInfo(999)
                } else {
                    // A nonzero code from the VTKT check replaces the parsed info; a 0 returns
                    // resultInfo itself.
                    val vtktResultCd = checkVtktResult(resultInfo.codeisyif)
                    val result = if (vtktResultCd != 0) {
                        ReadQrCodeInfo.createErrorInfo(vtktResultCd)
                    } else resultInfo
                    result ?: ReadQrCodeInfo.createErrorInfo(999)
                }
            }
        } else {
            // A null result from sendRequest becomes 999. It comes from a non-200 code, an
            // unhandled status, an exception or a second redirect.
            ReadQrCodeInfo.createErrorInfo(999)
        }

    }

    /**
     * VTKTリフレッシュ結果が正しいかチェックする
     *
     * @param codeisyif
     * @return 結果
     */
    private fun checkVtktResult(codeisyif: Codeisyif?): Int {
        return if (codeisyif != null) {
            // A nonzero HTTP result code is returned directly, skipping the database work in
            // checkResuldCd.
            val httpResultCode = codeisyif.checkHttpResCd()
            if (httpResultCode != 0) {
                httpResultCode
            } else checkResuldCd(codeisyif)
        } else {
            999
        }
    }

    /**
     * 結果コードのチェック
     *
     * @param codeisyif
     * @return 結果コード
     */
    private fun checkResuldCd(codeisyif: Codeisyif): Int {
        // ログアウトのフラグチェック
        val errorInfo = codeisyif.getErrorInfo()
        // RefreshVTKTStatus is a stored toggle. needLogout "2" with status empty or "0" sets "1"
        // and returns 310; with status "1" it resets to "0" and returns 320. needLogout "1" resets
        // and returns 320, and every other case resets to "0" and returns 0.
        val dbManager = DbManager(mContext)

        try {
            if (errorInfo.isNormal()) {
                SystemInfoDao(dbManager).updateSystemInfo("RefreshVTKTStatus", "0")
            } else {
                val needLogout = errorInfo.needLogout
                if (needLogout != null) {
                    when (needLogout) {
                        "1" -> {
                            SystemInfoDao(dbManager).updateSystemInfo("RefreshVTKTStatus", "0")
                            return 320
                        }

                        "2" -> {
                            val vtktRefreshStatus = SystemInfoDao(dbManager).getSystemInfo("RefreshVTKTStatus")
                            if (StrUtil.isEmpty(vtktRefreshStatus) || vtktRefreshStatus == "0") {
                                SystemInfoDao(dbManager).updateSystemInfo("RefreshVTKTStatus", "1")
                                return 310
                            } else if (vtktRefreshStatus == "1") {
                                SystemInfoDao(dbManager).updateSystemInfo("RefreshVTKTStatus", "0")
                                return 320
                            }
                        }
                    }
                }
                SystemInfoDao(dbManager).updateSystemInfo("RefreshVTKTStatus", "0")
            }
        } finally {
            // Runs on every exit, including the early returns of 310 and 320.
            dbManager.closeDb()
        }

        return 0
    }

    /**
     * JSONからQR情報取得型のインスタンスを生成する
     *
     * @param json JSON文字列
     * @return QR情報取得型のインスタンス
     */
    private fun parse(json: String): ReadQrCodeInfo? {
        // A Moshi IOException or JsonDataException is logged and gives null, which execute turns
        // into 999.
        try {

            val moshi = Moshi.Builder().build()
            val adapter = moshi.adapter(ReadQrCodeInfo::class.java)
            return adapter.fromJson(json)

        } catch (e: IOException) {
            LogUtil.e(e)
        } catch (e: JsonDataException) {
            LogUtil.e(e)
        }

        return null
    }

    /**
     * Requestを作成する
     */
    private fun createRequest(): Request {
        val requestDate = getRequestDate()

        val body = FormBody.Builder()
        // shaban is sent only when the debug employee number is non-empty.
        val empNo = WalletCommon.getEmpNoForDebug(mContext)
        if (!TextUtils.isEmpty(empNo)) {
            body.add("shaban", empNo)
        }
        body.add("requestCode", WalletCommon.getRequestCode())
        // The signature input is the request key plus requestDate, so the retry after 001010 is
        // signed with the server's Date rather than the device clock.
        body.add("requestHash", StrUtil.getSha256(WalletCommon.getRequestKey() + requestDate))
        if (CoreSupport.isLoggedStatus()) { // ログイン中の場合のみvtktを設定
            body.add("vtkt", CoreSupport.getVTKT(0))
        }
        body.add("outputType", "2")
        // リクエストデータの追加
        if (param is ReadQrCodeParam) {
            body.add("qrCd", param.qrCd)
        }
        // Sent as the numeric API level, for example "33".
        body.add("osVersion", Build.VERSION.SDK_INT.toString())

        return Request.Builder()
                .url(GlobalConfig.getWebServiceUrl("readQrCode"))
                .addHeader("User-Agent", ApiHelper.getUserAgent())
                .addHeader("Connection", "close")
                .addHeader("Content-Type", "application/x-www-form-urlencoded")
                .post(body.build())
                .build()
    }

    /**
     * 現在時間セット
     */
    private fun getRequestDate(): String {
        // Uses device time formatted as yyyyMMddHHmm while date is null or empty; otherwise uses
        // the stored Date header converted by StrUtil.convertRequestDate.
        var requestDate = ""
        if (date == null || date!!.isEmpty()) {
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
        var resultBody: String? = null
        var code = 0
        var openResponse: Response? = null
        try {
            val request = createRequest()

            // A client derived from OkHttpUtil.client with its read timeout set to 25 000 ms for
            // this call; newBuilder leaves the shared client unchanged.
            val client = OkHttpUtil.client.newBuilder()
                    .readTimeout(25 * 1000, TimeUnit.MILLISECONDS)
                    .build()

            val response = FirebasePerfOkHttpClient.execute(client.newCall(request))
            // Kept outside the try so the finally block can close the response on every path,
            // including the early string returns.
            openResponse = response
            code = response.code()

            LogUtil.d("input : HttpCode：$code")
            if (code == 200) {
                var apiStatus = ""
                val header = response.headers()
                for (i in 0 until header.size()) {
                    val key = header.name(i)
                    val value = header.value(i)
                    LogUtil.d("respose Key : $key ,Value : $value")
                    if ("X-API-Status" == key) {
                        apiStatus = value
                        LogUtil.d("API Status : $apiStatus")
                    } else if ("Date" == key) {
                        // Stored from any 200 response and kept for the recursive call.
                        date = value
                        LogUtil.d("Date : $value")
                    }
                }

                // Resends once with the stored Date. Because date stays set from the first reply,
                // a 001010 on the retry also lands here; redirectIndex then becomes 2, nothing
                // more is sent, and the result is null.
                if ("001010" == apiStatus && date != null) {
                    redirectIndex++
                    if (redirectIndex == 1) {
                        LogUtil.d("再リクエスト")
                        response.close()
                        resultBody = sendRequest()
                    }
                } else if ("001010" == apiStatus) {
                    // Dateヘッダーの無いリダイレクトはレスポンス本文をそのまま返す
                    val responseBody = response.body()
                    if (responseBody != null) {
                        resultBody = responseBody.string()
                    }
                } else if ("460507" == apiStatus) {
                    // These are returned as fixed strings, not response bodies, and execute checks
                    // for exactly these values.
                    return "460507"
                } else if ("460508" == apiStatus) {
                    return "460508"
                } else if ("LTTE00000" == apiStatus || "000000" == apiStatus) {
                    val responseBody = response.body()
                    if (responseBody != null) {
                        resultBody = responseBody.string()
                    }
                } else {
                    // Any other status, or no X-API-Status header at all, gives null.
                    resultBody = null
                }
            }
        } catch (e: Exception) {
            // Errors from building, sending or reading are logged and give null.
            LogUtil.e(e)
        } finally {
            openResponse?.close()
        }

        return resultBody
    }

}
