/*
 * Queries the pointConvertYenInquiry web service for a points-to-yen conversion by sending a form
 * POST, and parses the JSON reply into a PointConvertYen. getPointConvertYenInfo needs no input:
 * createRequestParam builds the fields, sendRequest posts them and getPointConvertYen parses the
 * body. The request hash mixes the request key with a date string. The instance keeps the server's
 * Date header in preRequestDate so that one resend after status 001010 is hashed with the server's
 * time. Any HTTP, status, I/O or JSON failure results in null.
 */
package jp.bravovel.wallet.top.remote.api

import com.squareup.moshi.Moshi
import jp.bravovel.wallet.common.GlobalConfig
import jp.bravovel.wallet.common.WalletCommon
import jp.bravovel.wallet.data.source.remote.api.ApiHelper
import jp.bravovel.wallet.data.source.remote.api.ApiRequestTag
import jp.bravovel.wallet.top.remote.api.model.PointConvertYen
import jp.bravovel.wallet.util.DateUtil
import jp.bravovel.wallet.util.LogUtil
import jp.bravovel.wallet.util.OkHttpUtil
import jp.bravovel.wallet.util.StrUtil
import jp.co.evvefen.smartplatform.bridge.CoreSupport
import okhttp3.FormBody
import okhttp3.Request
import okhttp3.Response

/**
 * preRequestDate and resendCount persist across calls on the same instance.
 */
internal class PointConvertYenApi {
    /** サーバーリクエスト日時(再送時再利用) */
    private var preRequestDate: String? = null

    /** リクエスト再送回数  */
    private var resendCount = 0

    /**
     * WebAPIからポイント円換算結果を取得する
     *
     * @return ポイント円換算結果
     */
    fun getPointConvertYenInfo(): PointConvertYen? {
        // リクエストパラメーター作成
        val request = createRequestParam()
        // WebAPIをリクエストする
        val response = sendRequest(request)

        // レスポンスJSONを変換する
        return getPointConvertYen(response)
    }

    /**
     * WebAPIのリクエスト処理を行う
     *
     * @param requestParam ヘッダー情報、リクエスト引数
     */
    private fun sendRequest(requestParam: MutableMap<String, String>): String? {
        // Null unless a body is read or the resend returns one.
        var response: String? = null

        // ポストデータ作成
        val requestCreate = FormBody.Builder()
        // Field order follows the LinkedHashMap's insertion order, and the later requestHash
        // overwrite keeps its slot.
        for (param in requestParam.entries) {
            requestCreate.add(param.key, param.value)
        }
        // リクエスト
        val request = Request.Builder()
            .url(GlobalConfig.getWebServiceUrl("pointConvertYenInquiry"))
            .addHeader("User-Agent", ApiHelper.getUserAgent())
            .addHeader("Connection", "close")
            .post(requestCreate.build())
            .tag(ApiRequestTag.POINT_CONVERT_YEN_INQUIRY)
            .build()

        try {
            // OkHttpのクライアント取得
            val okHttpClient = OkHttpUtil.client
            // 実行
            okHttpClient.newCall(request).execute().use { sendResponse ->

            // HTTPステータスチェック
            val statusCode = isResponseOk(sendResponse)
            // Any status code other than 200 returns null here. use still closes the response on
            // this non-local return.
            if (java.lang.Boolean.FALSE == statusCode) {
                LogUtil.d("input : HttpCode：" + sendResponse.code)
                return null
            }

            val xApiStatus = getApiStatus(sendResponse)
            // Updated on every 200 reply, and set to null when no Date header is present. It feeds
            // the no-argument getRequestDate for the resend and for later requests on this
            // instance.
            this.preRequestDate = getRequestDate(sendResponse)
            // リクエスト日時不正の場合再送
            if (isInvalidRequestDate(xApiStatus)
                && !preRequestDate.isNullOrEmpty()
            ) {
                // The counter only grows, so with RESEND_LIMIT 1 this instance resends at most
                // once and any further 001010 reply returns null.
                if (resendCount == RESEND_LIMIT) {
                    return null
                }
                resendCount++
                val requestHash = StrUtil.getSha256(
                    WalletCommon.getRequestKey() +
                            getRequestDate()
                )
                // Only the hash changes. requestCode, refresh, vtkt and outputType are reposted as
                // built.
                requestParam["requestHash"] = requestHash
                // Closes the first reply before the nested request is sent, so it is not held open
                // while the resend runs.
                sendResponse.close()
                response = sendRequest(requestParam)
            } else if (!isInvalidApiStatus(xApiStatus)) {
                // Reached only for statuses LTTE00000 and 000000. A 001010 reply with no Date
                // header falls through, is invalid and yields null.
                val responseBody = sendResponse.body
                if (null != responseBody) {
                    response = responseBody.string()
                }
            }
            }
        } catch (e: java.lang.Exception) {
            // Failures are logged and swallowed. response is still null because it is assigned
            // only after string() returns.
            LogUtil.e(e)
        }

        return response
    }

    // 以下、リクエストパラメーター作成時に使用
    /**
     * リクエスト日時を返却する（古いリクエストを再送した時に利用するメソッド）
     *
     * @return リクエスト日時
     */
    private fun getRequestDate(): String {
        // When no server date is stored, the current device time is formatted as yyyyMMddHHmm for
        // the hash.
        return if (preRequestDate.isNullOrEmpty()) {
            DateUtil.convertLongToString(
                System.currentTimeMillis(),
                "yyyyMMddHHmm",
                false
            )
        } else {
            // When one is stored, StrUtil.convertRequestDate turns the Date header text into the
            // hashed date string.
            StrUtil.convertRequestDate(preRequestDate)
        }
    }

    /**
     * リクエストCODE、日時ハッシュ、refresh、VTKT、出力方法を設定する
     *
     * @return ヘッダー情報、リクエスト引数(Map)
     */
    private fun createRequestParam(): MutableMap<String, String> {
        val request = LinkedHashMap<String, String>()

        // リクエストCODE
        val requestCode = WalletCommon.getRequestCode()
        request["requestCode"] = requestCode

        // リクエストハッシュ
        val requestHash = StrUtil.getSha256(WalletCommon.getRequestKey() + getRequestDate())
        request["requestHash"] = requestHash

        // Fixed value, sent unchanged on the first request and on any resend.
        request["refresh"] = "1"

        // VTKT
        if (CoreSupport.isLoggedStatus()) {
            val vtkt = CoreSupport.getVTKT(0)
            // Added only while logged in, so a logged-out request has no vtkt field.
            request["vtkt"] = vtkt
        }

        // JSON
        request["outputType"] = "2"

        return request
    }

    //***************************************************
    //		共通処理(WebService)
    //***************************************************
    /**
     * リクエストの結果を受け取って判断する
     *
     */
    private fun isResponseOk(response: Response): Boolean {
        // HTTPコード
        return response.code == 200
    }


    /**
     * ヘッダーからAPIステータスを取得する
     *
     */
    private fun getApiStatus(response: Response): String? {
        // Null when the reply lacks X-API-Status.
        return response.headers["X-API-Status"] ?: null
    }

    /**
     * ヘッダーからリクエスト日時を取得する
     *
     */
    private fun getRequestDate(response: Response): String? {
        // Raw Date header text or null. The no-argument overload is the one that builds the hashed
        // date.
        return response.headers["Date"] ?: null
    }

    /**
     * リクエスト日時不整合判定
     *
     */
    private fun isInvalidRequestDate(apiStatus: String?): Boolean {
        // Only the exact value 001010 signals a date mismatch.
        return (!apiStatus.isNullOrEmpty()
                && "001010" == apiStatus)
    }

    /**
     * APIステータスの確認を行う
     *
     */
    private fun isInvalidApiStatus(apiStatus: String?): Boolean {
        val status = "LTTE00000"
        val status2 = "000000"
        // Accepts only LTTE00000 and 000000. Null, empty and anything else are invalid.
        return (apiStatus.isNullOrEmpty()
                || status != apiStatus && status2 != apiStatus)
    }

    /**
     * ポイント円換算結果を変換する
     *
     * @param jsonString ポイント円換算結果(JSON)
     * @return PointConvertYenオブジェクトのポイント円換算結果
     */
    private fun getPointConvertYen(jsonString: String?): PointConvertYen? {
        // Null input from any sendRequest failure goes straight to the final null.
        jsonString?.let {
            try {
                // The JSON literal null makes fromJson return null. Malformed JSON throws, is
                // logged and returns null.
                return Moshi.Builder().build().adapter(PointConvertYen::class.java)
                    .fromJson(jsonString)
            } catch (e: java.lang.Exception) {
                LogUtil.e(e)
                return null
            }
        }
        return null
    }

    companion object {
        /** リクエスト再送回数制限  */
        private const val RESEND_LIMIT = 1
    }
}
