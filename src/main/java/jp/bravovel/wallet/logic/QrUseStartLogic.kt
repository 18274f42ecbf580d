/*
 * Sends a form POST to the qrUseStart web service and turns the reply into a QrUseStartInfo, or
 * into an error info carrying a numeric code. execute resets the per-call state and calls
 * sendRequest, which builds the request through createRequest and getRequestDate. sendRequest may
 * resend once when the server answers status 001010 with a Date header, then returns the body.
 * execute parses that body and runs the VTKT result check, which writes RefreshVTKTStatus to the
 * database, before it runs the quicheif check.
 */
package jp.bravovel.wallet.logic

import android.content.Context

import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.Moshi

import java.io.IOException

import jp.bravovel.wallet.common.GlobalConfig
import jp.bravovel.wallet.common.WalletCommon
import jp.bravovel.wallet.data.source.remote.api.ApiHelper
import jp.bravovel.wallet.data.source.remote.api.ApiRequestTag
import jp.bravovel.wallet.db.DbManager
import jp.bravovel.wallet.db.dao.SystemInfoDao
import jp.bravovel.wallet.model.BaseParameter
import jp.bravovel.wallet.qr.remote.model.Codeisyif
import jp.bravovel.wallet.qr.remote.model.response.QrUseStartInfo
import jp.bravovel.wallet.util.DateUtil
import jp.bravovel.wallet.util.LogUtil
import jp.bravovel.wallet.util.OkHttpUtil
import jp.bravovel.wallet.util.StrUtil
import jp.co.evvefen.smartplatform.bridge.CoreSupport

import okhttp3.FormBody
import okhttp3.Request

/**
 * QR利用開始を行うクラス. <br></br>
 *
 */
class QrUseStartLogic
/**
 * コンストラクタ.
 *
 * @param mContext
 */
(val mContext: Context) {
    /** Redirect回数 */
    private var redirectIndex: Int = 0

    // Holds the Date header of the last 200 response. Once it is set, getRequestDate signs the
    // next request with it instead of the device clock.
    private var date: String? = null

    /**
     * リクエストを送信します
     */
    fun execute(): BaseParameter {
        LogUtil.dLog("debug", QrUseStartLogic::class.java.name + " : start")
        // Both fields are cleared first, so a Date or retry count left by an earlier execute on
        // the same instance cannot change this call's signature or block its single retry.
        date = null
        redirectIndex = 0
        var response: String? = sendRequest()

        LogUtil.dLog("debug", QrUseStartLogic::class.java.name + " : finish, response " + response)

        // A null body and an empty body both end as error 999 without parsing. A null body comes
        // from a non-200 code, an unhandled status, an exception or a second redirect.
        if (response != null && response.isNotEmpty()) {

            val resultInfo = parse(response)

            if (resultInfo != null) {
                // The VTKT check runs before the QR setting check, so RefreshVTKTStatus is written
                // to the database even when quicheif later fails with 999.
                var result = checkVtktResult(resultInfo.codeisyif)
                if (result != 0) {
                    return QrUseStartInfo.createErrorInfo(result)
                }
                result = checkQuicheIf(resultInfo.quicheif)
                if (result != 0) {
                    return QrUseStartInfo.createErrorInfo(result)
                }
                return resultInfo
            }

            return QrUseStartInfo.createErrorInfo(999)
        } else {
            return QrUseStartInfo.createErrorInfo(999)
        }
    }

    /**
     * VTKTリフレッシュ結果が正しいかチェックする
     */
    private fun checkVtktResult(codeisyif: Codeisyif?): Int {
        if (codeisyif != null) {
            // A nonzero code from checkHttpResCd is returned as it is, and the database step in
            // checkResuldCd is skipped.
            val httpResultCode = codeisyif.checkHttpResCd()

            if (httpResultCode != 0) {
                return httpResultCode
            }

            return checkResuldCd(codeisyif)
        } else {
            return 999
        }
    }

    /**
     * quicheIfのチェック
     */
    private fun checkQuicheIf(quicheif: QrUseStartInfo.QrUseSetting?): Int {
        // A missing quicheif and one whose checkQrUseSetting is false both give 999; only a
        // passing setting gives 0.
        if (quicheif != null && quicheif.checkQrUseSetting()) {
            return 0
        } else {
            return 999
        }
    }

    /**
     * 結果コードのチェック
     * @param codeisyif
     * @return 結果コード
     */
    private fun checkResuldCd(codeisyif: Codeisyif): Int {
        // ログアウトのフラグチェック
        val errorInfo = codeisyif.getErrorInfo()
        // The stored RefreshVTKTStatus works as a two-state toggle across calls. Every path except
        // needLogout "2" with an empty or "0" status leaves it at "0". Example: two replies in a
        // row with needLogout "2" return 310 (status 0→1) and then 320 (1→0); a third would return
        // 310 again.
        var needLogout: String?
        val dbManager = DbManager(mContext)

        try {
            if (errorInfo.isNormal()) {
                SystemInfoDao(dbManager).updateSystemInfo("RefreshVTKTStatus", "0")
            } else {
                // A null needLogout, or a value other than "1" or "2", falls through to reset the
                // status and return 0. So does "2" when the stored status is not empty, "0" or
                // "1".
                needLogout = errorInfo.needLogout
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
            // The DbManager is closed on every exit, including the early returns of 320 and 310
            // inside the try.
            dbManager.closeDb()
        }
        return 0
    }

    // A new Moshi instance is built on each call. An IOException or JsonDataException is logged
    // and gives null, which execute maps to 999.
    private fun parse(json: String): QrUseStartInfo? {
        try {
            val moshi = Moshi.Builder().build()
            val adapter = moshi.adapter(QrUseStartInfo::class.java)
            LogUtil.d("qrUseStart : " + adapter + ".toString()")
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
        body.add("requestCode", WalletCommon.getRequestCode())
        // The hash input is the request key concatenated with requestDate, so the server time or
        // device time picked by getRequestDate decides the signature.
        body.add("requestHash", StrUtil.getSha256(WalletCommon.getRequestKey() + requestDate))
        if (CoreSupport.isLoggedStatus()) { // ログイン中の場合のみvtktを設定
            body.add("vtkt", CoreSupport.getVTKT(0))
        }

        return Request.Builder()
                .url(GlobalConfig.getWebServiceUrl("qrUseStart"))
                .addHeader("User-Agent", ApiHelper.getUserAgent())
                .addHeader("Connection", "close")
                .addHeader("Content-Type", "application/x-www-form-urlencoded")
                .post(body.build())
                .tag(ApiRequestTag.QR_USE_START_INFO)
                .build()
    }

    // Uses the device clock formatted as yyyyMMddHHmm while date is null or empty. After a
    // response has carried a Date header, the value passed through StrUtil.convertRequestDate is
    // used instead, as on the retry after a 001010 status.
    private fun getRequestDate(): String {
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
        try {
            var request = createRequest()

            // レスポンス取得
            val response = FirebasePerfOkHttpClient.execute(OkHttpUtil.client.newCall(request))
            // Only HTTP 200 is handled; any other code leaves resultBody null.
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
                        // Date is stored from any 200 response, not only from redirects, and stays
                        // in the field for the retry call.
                        date = value
                        LogUtil.d("Date : $value")
                    }
                }

                // A 001010 status with a Date header triggers one resend signed with that date.
                // Because date keeps the first reply's value, a 001010 on the retry also lands
                // here. redirectIndex then becomes 2, no third request is sent, and null is
                // returned.
                if ("001010" == apiStatus && date != null) {
                    redirectIndex++
                    if (redirectIndex == 1) {
                        LogUtil.d("再リクエスト")
                        response.close()
                        // The recursive call rebuilds the request through createRequest, which now
                        // reads the stored date.
                        resultBody = sendRequest()
                    }
                } else if ("001010" == apiStatus || "LTTE00000" == apiStatus || "000000" == apiStatus) {
                    // Dateヘッダーの無いリダイレクトはレスポンス本文をそのまま返す
                    val responseBody = response.body()
                    if (responseBody != null) {
                        resultBody = responseBody.string()
                    }
                } else {
                    // Any other X-API-Status returns null, and so does a missing one, since
                    // apiStatus stays empty.
                    resultBody = null
                }
            }
            response.close()
        } catch (e: Exception) {
            // Any exception from building, sending or reading is logged and yields null.
            LogUtil.e(e)
        }

        return resultBody
    }

}
