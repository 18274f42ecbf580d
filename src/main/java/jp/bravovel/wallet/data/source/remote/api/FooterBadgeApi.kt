/*
 * Fetches footer badge data from the footerBadge web service and turns the JSON reply into
 * FooterBadgeEntity objects. sendRequest posts form parameters from createRequestParam, checks the
 * HTTP code and the X-API-Status header, and passes the body to getFooterBadgeEntities. The
 * instance keeps the last Date header and a resend counter across calls, which allows one rejected
 * request to be retried with the server's date. Every failure is logged and ends in null rather
 * than an exception.
 */
package jp.bravovel.wallet.data.source.remote.api

import android.app.Application

import com.squareup.moshi.JsonDataException
import com.squareup.moshi.Moshi

import java.io.IOException

import jp.bravovel.wallet.common.GlobalConfig
import jp.bravovel.wallet.common.WalletCommon
import jp.bravovel.wallet.db.entity.FooterBadge
import jp.bravovel.wallet.db.entity.FooterBadgeEntity
import jp.bravovel.wallet.util.DateUtil
import jp.bravovel.wallet.util.LogUtil
import jp.bravovel.wallet.util.OkHttpUtil
import jp.bravovel.wallet.util.StrUtil
import jp.co.evvefen.smartplatform.bridge.CoreSupport

import okhttp3.FormBody
import okhttp3.Request
import okhttp3.Response

import org.json.JSONException
import org.json.JSONObject

class FooterBadgeApi(
        val context: Application
) {
    companion object {
        private const val RESEND_LIMIT = 1
    }
    /**
     * Counts date-rejection resends over the lifetime of this instance and is checked against
     * RESEND_LIMIT in sendRequest.
     */
    private var resendCount = 0;
    /** 前回レスポンスのDateヘッダの日時 */
    private var preRequestDate: String? = null

    /**
     * Returns null when the request or the parsing fails; otherwise returns a mutable list built
     * from the footerbadgeif object.
     */
    fun getFooterBadgeInfo(): MutableList<FooterBadgeEntity>? {
        return this.getFooterBadgeEntities(sendRequest())
    }

    // リクエストを送信します
    private fun sendRequest(): String? {
        val param = createRequestParam()
        val body = FormBody.Builder().apply { param.forEach { add(it.key, it.value) } }.build()

        val request = Request.Builder()
            .url(GlobalConfig.getWebServiceUrl("footerBadge"))
            .addHeader("User-Agent", ApiHelper.getUserAgent())
            .addHeader("Connection", "close")
            .post(body)
            .tag(ApiRequestTag.FOOTER_BADGE)
            .build()
        try {
            // リクエスト送信
            OkHttpUtil.getClient().newCall(request).execute().use { response ->
            if (!isResponseOk(response)) {
                LogUtil.d("input : HttpCode：${response.code()}")
                return null
            }
            val apiStatus = getApiStatus(response)
            // This is stored before the status check, so the resend and any later request built
            // while it holds a value hash the server date instead of the device clock.
            preRequestDate = getRequestDate(response)
            if (isInvalidRequestDate(apiStatus) && !preRequestDate.isNullOrEmpty()) {
                // With RESEND_LIMIT at 1, only the rejection that raises the counter from 0 to 1
                // triggers a resend; a later rejection on this instance raises it to 2 and returns
                // null.
                resendCount++
                // すでにリトライ回数が規定を超えている場合は処理を終了する
                return if (resendCount == RESEND_LIMIT) {
                    this.sendRequest()
                } else {
                    null
                }
            }
            if (isInvalidApiStatus(apiStatus)){
                return null
            }
            // The body is read inside use, before the response is closed; a missing body yields
            // null.
            return response.body()?.string()
            }
        } catch (e: Exception) {
            // エラー時はログ出力のみ行いnullを返す
            LogUtil.e(e)
            return null
        }
    }

    // 現在日時を取得します
    private fun getRequestDate(): String {
        // With no stored server date, the device time in yyyyMMddHHmm is used; otherwise the
        // stored Date header is converted by StrUtil.
        return if (preRequestDate.isNullOrEmpty()) {
            DateUtil.convertLongToString(System.currentTimeMillis(), "yyyyMMddHHmm", false)
        } else {
            // 2回目の送信の場合は1回目のレスポンスヘッダに格納されていた日付情報
            StrUtil.convertRequestDate(preRequestDate)
        }

    }

    // リクエストパラメータを生成します
    private fun createRequestParam(): HashMap<String, String> {
        val map = HashMap<String, String>()
        map["requestCode"] = WalletCommon.getRequestCode()
        // The hash covers the request key followed by the date string, so its value depends on
        // preRequestDate.
        map["requestHash"] = StrUtil.getSha256(WalletCommon.getRequestKey() + getRequestDate())
        // ログイン中のみVTKTを付与する
        if (CoreSupport.isLoggedStatus()) {
            map["vtkt"] = CoreSupport.getVTKT(0) ?: ""
        }
        map["outputType"] = "2"
        WalletCommon.getEmpNoForDebug(context).let { empNo ->
            if (empNo.isNotEmpty()) {
                map["shaban"] = empNo
            }
        }
        return map
    }

    // 正常にレスポンスを返しているかを判定します
    private fun isResponseOk(response: Response): Boolean {
        return response.code() == 200
    }

    // xAPIStatusを取得します
    private fun getApiStatus(response: Response): String? {
        return response.header("X-API-Status")
    }

    // リクエスト日付を取得します
    private fun getRequestDate(response: Response): String? {
        return response.header("Date")
    }

    // 日付情報が不正な場合
    private fun isInvalidRequestDate(apiStatus: String?): Boolean {
        return !apiStatus.isNullOrEmpty() && apiStatus.equals("001010")
    }

    // 不正なapiStatusかを判定します
    private fun isInvalidApiStatus(apiStatus: String?):Boolean{
        // A missing header or any status other than the two accepted strings counts as failure.
        return apiStatus.isNullOrEmpty() || (!apiStatus.equals("LTTE00000") && !apiStatus.equals("000000"))
    }

    // ToEntityします
    private fun getFooterBadgeEntities(jsonString: String?):MutableList<FooterBadgeEntity>? {
        var footerBadgeEntities:MutableList<FooterBadgeEntity>? = null
        try {
            if (jsonString != null) {
                // The payload sits under the footerbadgeif key and is re-serialized so Moshi can
                // bind it to FooterBadge.
                val footerBadgeJsonObj =
                        JSONObject(jsonString).getJSONObject("footerbadgeif")
                val footerbadgeAdapter =
                        Moshi.Builder().build().adapter(FooterBadge::class.java)
                val footerBadge =
                        footerbadgeAdapter.fromJson(footerBadgeJsonObj.toString())
                if (footerBadge != null) {
                    footerBadgeEntities = footerBadge.footerBadgeEntities.toMutableList()
                }
            }
        } catch (e: Exception) {
            // The assignment is the last step of the try, so any exception leaves
            // footerBadgeEntities null and every path returns null.
            LogUtil.e(e)
            when (e) {
                is JsonDataException, is JSONException  -> {
                    return footerBadgeEntities
                }
                is IOException -> {
                    return footerBadgeEntities
                }
            }
        }
        return footerBadgeEntities
    }
}
