/*
 * Asks the grantPoint web service to award points for a watched movie and turns the JSON reply
 * into a GrantMoviePointInfo. execute resets the shared fields and calls sendRequest, which posts
 * a hashed form and may call itself once on a redirect status using the server's Date header. The
 * body then goes to checkVtktResult and, only when that returns 0, to parse. checkVtktResult reads
 * the codeisyif block and records a RefreshVTKTStatus flag in the system table, while parse reads
 * the gameResult block. Every failure path ends in an error GrantMoviePointInfo, mostly with code
 * 999.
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
import jp.bravovel.wallet.promotion.model.GrantMoviePointInfo
import jp.bravovel.wallet.util.DateUtil
import jp.bravovel.wallet.util.JsonUtil
import jp.bravovel.wallet.util.LogUtil
import jp.bravovel.wallet.util.OkHttpUtil
import jp.bravovel.wallet.util.StrUtil
import jp.co.evvefen.smartplatform.bridge.CoreSupport

import okhttp3.FormBody
import okhttp3.Request
import okhttp3.Response

import org.json.JSONException
import org.json.JSONObject

class GrantMoviePointLogic(val mContext: Context) {

    /**
     * Holds the server Date header from the last 200 response; when set, the next request signs
     * with it instead of the device clock.
     */
    private var mDate: String? = null
    /**
     * Counts redirect retries within one execute call; only the first redirect is followed.
     */
    private var mRedirectIndex: Int = 0

    fun execute(): BaseParameter {
        LogUtil.dLog("debug", GrantMoviePointLogic::class.java.name + " : start")
        // Cleared on each call so a Date or retry count left by an earlier run cannot change this
        // request.
        mDate = null
        mRedirectIndex = 0

        // サーバアクセス
        val jsonBody: String? = this.sendRequest()
        LogUtil.dLog("debug", GrantMoviePointLogic::class.java.name + " : finish, response " + jsonBody)

        // 正常終了の場合
        if (jsonBody != null) {
            var grantMoviePointInfo: GrantMoviePointInfo?
            val vtktErrorCode = this.checkVtktResult(jsonBody)
            // A result of 0 means the token check passed; 200, 310, 320 or 999 go straight back as
            // an error info without reading gameResult.
            if (vtktErrorCode == 0) {
                grantMoviePointInfo = this.parse(jsonBody)
            } else {
                grantMoviePointInfo = GrantMoviePointInfo.createErrorInfo(vtktErrorCode)
            }
            if (grantMoviePointInfo != null) {
                return grantMoviePointInfo
            }
        }
        // Reached when sendRequest returns null: a non-200 code, an unaccepted API status, a
        // second redirect, a missing body or an exception.
        return GrantMoviePointInfo.createErrorInfo(999)
    }

    /**
     * vtktの検証結果を判定し、Refresh状態をDBに保持する
     *
     * @return エラーコード（正常時は0）
     */
    private fun checkVtktResult(response: String): Int {
        val resultCode = 999

        // 判定処理
        val validator = ResponseValidator()
        val codeisyifJson: JSONObject
        try {
            codeisyifJson = JSONObject(response).getJSONObject("codeisyif")
            val errorCdFromResponse = validator.getHttpErrorReason(codeisyifJson)
            if (!validator.validateHttpResponse(codeisyifJson)) {
                // When codeisyif fails HTTP validation, an error reason of "0" maps to 200 and
                // anything else to 999.
                return if ("0" == errorCdFromResponse) 200 else resultCode
            }
        } catch (exp: JSONException) {
            LogUtil.e(exp)
            return resultCode
        }

        val resultCodeValue = JsonUtil.getString(codeisyifJson, "resultCd")
        // The resultCd is looked up as error type 3; its needLogout value decides how
        // RefreshVTKTStatus changes below.
        val errorInfo = ErrorConfig.getErrorByType(3, resultCodeValue)

        val db = DbManager(mContext)
        try {
            if (!errorInfo.isNormal) {
                // needLogout "1" resets the flag and falls through to return 320; a non-normal
                // result with any needLogout other than "1" or "2" resets it and returns 0.
                if ("1" == errorInfo.needLogout) {
                    // ログアウトを判定された場合
                    SystemInfoDao(db).updateSystemInfo("RefreshVTKTStatus", "0")
                } else if ("2" == errorInfo.needLogout) {
                    // Refresh対象
                    val systemInfo = SystemInfoDao(db).getSystemInfo("RefreshVTKTStatus")
                    // This is a two-step refresh. The first refresh-type error from an empty or
                    // "0" state stores "1" and returns 310 so the caller can retry. If the stored
                    // value is already "1", it is reset to "0" and 320 is returned. Any other
                    // stored value returns 0 unchanged.
                    if (StrUtil.isEmpty(systemInfo) || "0" == systemInfo) {
                        // 状態0の場合、Refresh中に更新してリトライを通知する
                        SystemInfoDao(db).updateSystemInfo("RefreshVTKTStatus", "1")
                        return 310
                    } else if ("1" != systemInfo) {
                        return 0
                    } else {
                        SystemInfoDao(db).updateSystemInfo("RefreshVTKTStatus", "0")
                    }
                } else {
                    SystemInfoDao(db).updateSystemInfo("RefreshVTKTStatus", "0")
                    return 0
                }
                return 320

            } else {
                // A normal result also clears the flag, so the next refresh-type error starts
                // again at 310.
                SystemInfoDao(db).updateSystemInfo("RefreshVTKTStatus", "0")
            }
        } finally {

            // Runs on every early return above as well, so the database is closed on all paths.
            db.closeDb()
        }

        return 0
    }

    /**
     * レスポンスボディ解析処理
     *
     * @param response レスポンスボディ
     * @return 動画ポイント付与の結果
     */
    private fun parse(response: String): GrantMoviePointInfo {
        var jsonResponse: JSONObject?
        try {
            jsonResponse = JSONObject(response)
            // A body without gameResult, or one that fails validation or throws a JSONException,
            // yields 999 rather than a partial result.
            if (jsonResponse.has("gameResult")) {
                val parentJsonObject = jsonResponse.getJSONObject("gameResult")
                // 判定処理
                val validator = ResponseValidator()
                if (!validator.validateHttpResponse(parentJsonObject)) {
                    return GrantMoviePointInfo.createErrorInfo(999)
                }
                // The usage-count parser is given the whole response string, not the gameResult
                // object.
                return GrantMoviePointInfo(
                        //状態取得
                        movieStatus = validator.getMovieStatus(parentJsonObject),
                        //付与ポイント取得
                        resPoint = JsonUtil.getInt(parentJsonObject, "resPoint"),
                        //回数情報解析
                        movieUsageInfo = GetMovieUsageCountLogic.ResponseParser().parse(response)
                )
            }
        } catch (exp: JSONException) {
            LogUtil.w("Parse gameResult failed: " + exp.message)
        }

        return GrantMoviePointInfo.createErrorInfo(999)
    }

    /**
     * API用リンク通信
     *
     * @return レスポンスボディ（失敗時はnull）
     */
    private fun sendRequest(): String? {
        try {
            val response: Response
            val requestDate: String
            // On the first call mDate is null, so the request signs with the device time as
            // yyyyMMddHHmm. On the retry after a redirect, mDate holds the server's Date header,
            // converted by StrUtil.convertRequestDate.
            if (TextUtils.isEmpty(mDate)) {
                LogUtil.d("date null")
                requestDate = DateUtil.convertLongToString(System.currentTimeMillis(), "yyyyMMddHHmm", false)
                LogUtil.d("現在時刻:$requestDate")
            } else {
                requestDate = StrUtil.convertRequestDate(mDate)
                LogUtil.d("requestDate = $requestDate")
            }

            val builder = FormBody.Builder()
            // 固定値設定
            builder.add("requestCode", WalletCommon.getRequestCode())

            // リクエストキー
            val sb = WalletCommon.getRequestKey() + requestDate
            // requestHash is the SHA-256 of the request key with requestDate appended, so it
            // changes whenever requestDate does.
            val requestHash = StrUtil.getSha256(sb)
            builder.add("requestHash", requestHash)
            // The token field is sent only while the platform reports a logged-in state.
            if (CoreSupport.isLoggedStatus()) {
                val vtkt = CoreSupport.getVTKT(0)
                builder.add("vtkt", vtkt)
            }
            // レスポンス出力形式指定
            builder.add("outputType", "2")
            val shaban = WalletCommon.getEmpNoForDebug(mContext)
            if (!TextUtils.isEmpty(shaban)) {
                builder.add("shaban", shaban)
            }

            // リクエスト作成、送信
            val serviceUrl: String? = GlobalConfig.getWebServiceUrl("grantPoint")
            // A null service URL throws at url(); like any other exception in this method it is
            // caught below and the request returns null.
            val request = Request.Builder()
                    .url(serviceUrl!!)
                    .addHeader("User-Agent", ApiHelper.getUserAgent())
                    .addHeader("Connection", "close")
                    .addHeader("Content-Type", "application/x-www-form-urlencoded")
                    .post(builder.build())
                    .build()

            // リクエスト送付
            response = FirebasePerfOkHttpClient.execute(OkHttpUtil.getClient().newCall(request))

            val statusCode = response.code()
            LogUtil.d("input : HttpCode：$statusCode")
            when (statusCode) {
                200 -> {
                    val headers = response.headers()

                    // ヘッダ情報からDate,API Statusの取得
                    var key: String
                    var value: String
                    var apiStatus = ""
                    // Header names are compared exactly, so only X-API-Status and Date in this
                    // casing are read; a later duplicate overwrites an earlier one.
                    for (i in 0 until headers.size()) {
                        key = headers.name(i)
                        value = headers.value(i)
                        LogUtil.d("respose Key : $key ,Value : $value")
                        if ("X-API-Status" == key) {
                            LogUtil.d("API Status : $value")
                            apiStatus = value
                        } else if ("Date" == key) {
                            mDate = value
                            LogUtil.d("Date : $value")
                        }
                    }

                    // Status 001010 with a Date header closes this response and retries once with
                    // the server date; a second 001010 returns null, and without a Date header the
                    // body is returned as is. Apart from 001010, only LTTE00000 and 000000 let the
                    // body through, and a missing status gives null.
                    if (!TextUtils.isEmpty(apiStatus) && "001010" == apiStatus) {
                        // リダイレクト処理（Date未取得の場合はレスポンスボディを返す）
                        if (mDate != null) {
                            response.close()
                            mRedirectIndex++
                            if (mRedirectIndex == 1) {
                                LogUtil.d("再リクエスト")
                                return this.sendRequest()
                            }
                            return null
                        }
                    } else if (TextUtils.isEmpty(apiStatus) || ("LTTE00000" != apiStatus && "000000" != apiStatus)) {
                        // 上記以外のステータスの場合
                        response.close()
                        return null
                    }
                    // refresh成功の場合
                    val responseBody = response.body()
                    // A 200 with no body falls through to the null at the end.
                    if (responseBody != null) {
                        return responseBody.string()
                    }
                }
                else -> {
                    response.close()
                    return null
                }
            }

        } catch (e: Exception) {
            LogUtil.e(e)
        }

        return null
    }

}
