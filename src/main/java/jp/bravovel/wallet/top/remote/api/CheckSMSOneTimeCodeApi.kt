/*
 * Asks the checkOneTimeCode web service to check an SMS one-time code by sending a form POST, and
 * turns the JSON reply into a CheckSMSOneTimeCode. checkSMSOneTimeCodeInfo builds the field map
 * with createRequestParam, sends it with sendRequest and passes the body string to
 * getSMSOneTimeCode. The request hash is built from the request key and a date string. The
 * instance keeps the server's Date header in preRequestDate, so a resend after status 001010 is
 * hashed with the server's time instead of the device clock. HTTP, status and parse failures all
 * end as null rather than an exception.
 */
package jp.bravovel.wallet.top.remote.api

import com.squareup.moshi.Moshi
import jp.bravovel.wallet.common.GlobalConfig
import jp.bravovel.wallet.common.WalletCommon
import jp.bravovel.wallet.data.source.remote.api.ApiHelper
import jp.bravovel.wallet.data.source.remote.api.ApiRequestTag
import jp.bravovel.wallet.model.RequestParameter
import jp.bravovel.wallet.top.remote.api.model.CheckSMSOneTimeCode
import jp.bravovel.wallet.top.remote.api.model.CheckSMSOneTimeCodeRequest
import jp.bravovel.wallet.util.DateUtil
import jp.bravovel.wallet.util.LogUtil
import jp.bravovel.wallet.util.OkHttpUtil
import jp.bravovel.wallet.util.StrUtil
import jp.co.evvefen.smartplatform.bridge.CoreSupport
import okhttp3.FormBody
import okhttp3.Request
import okhttp3.Response

/**
 * Holds preRequestDate and resendCount between calls, so every call made on one object shares the
 * single allowed resend and the last remembered server date.
 */
internal class CheckSMSOneTimeCodeApi {
    /** サーバーリクエスト日時(再送時再利用) */
    private var preRequestDate: String? = null

    /** リクエスト再送回数  */
    private var resendCount = 0

    /**
     * WebAPIからSMSワンタイムコードの検証結果を取得する
     *
     * @param requestParameter CheckSMSOneTimeCodeRequest
     * @return SMSワンタイムコードの検証結果
     */
    fun checkSMSOneTimeCodeInfo(requestParameter: RequestParameter): CheckSMSOneTimeCode? {
        // リクエストパラメーター作成
        val request = createRequestParam(requestParameter)
        // WebAPIをリクエストする
        val response = sendRequest(request)

        // レスポンスJSONを変換する
        return getSMSOneTimeCode(response)
    }

    /**
     * WebAPIのリクエスト処理を行う
     *
     * @param requestParam ヘッダー情報、リクエスト引数
     */
    private fun sendRequest(requestParam: MutableMap<String, String>): String? {
        // Stays null unless a body is read here or the nested resend returns one, so every failure
        // path returns null.
        var response: String? = null

        // ポストデータ作成
        val requestCreate = FormBody.Builder()
        // The map is a LinkedHashMap, so fields go into the form in insertion order, and
        // overwriting requestHash on a resend keeps its original position.
        for (param in requestParam.entries) {
            requestCreate.add(param.key, param.value)
        }

        // リクエスト
        val request = Request.Builder()
            .url(GlobalConfig.getWebServiceUrl("checkOneTimeCode"))
            .addHeader("User-Agent", ApiHelper.getUserAgent())
            .addHeader("Connection", "close")
            .post(requestCreate.build())
            .tag(ApiRequestTag.CHECK_SMS_ONE_TIME_CODE)
            .build()

        try {
            // OkHttpのクライアント取得
            val okHttpClient = OkHttpUtil.client
            // 実行
            okHttpClient.newCall(request).execute().use { sendResponse ->

            // HTTPステータスチェック
            val statusCode = isResponseOk(sendResponse)
            // True for every HTTP code other than 200. The return inside use is a non-local
            // return, and use still closes the response.
            if (java.lang.Boolean.FALSE == statusCode) {
                LogUtil.d("input : HttpCode：" + sendResponse.code)
                return null
            }

            val xApiStatus = getApiStatus(sendResponse)
            // Overwritten after every 200 reply, set to null when the Date header is missing. The
            // next no-argument getRequestDate call on this instance, even in a later request,
            // depends on this value.
            this.preRequestDate = getRequestDate(sendResponse)
            // リクエスト日時不正の場合再送
            if (isInvalidRequestDate(xApiStatus)
                && !preRequestDate.isNullOrEmpty()
            ) {
                // resendCount is only ever incremented. With RESEND_LIMIT at 1, the first 001010
                // reply on an instance triggers one resend and any later 001010 reply returns
                // null.
                if (resendCount == RESEND_LIMIT) {
                    return null
                }
                resendCount++
                val requestHash = StrUtil.getSha256(
                    WalletCommon.getRequestKey() +
                            getRequestDate()
                )
                // Only requestHash is rebuilt, now from the server's date. requestCode, vtkt,
                // telNo and oneTimeCd are sent again unchanged.
                requestParam["requestHash"] = requestHash
                // The nested call runs while this response is still open inside use, and its
                // result, null or a body, becomes this call's result.
                response = sendRequest(requestParam)
            } else if (!isInvalidApiStatus(xApiStatus)) {
                // Reached only when X-API-Status is exactly LTTE00000 or 000000. A 001010 reply
                // without a Date header is not resent and, being an invalid status, leaves
                // response null.
                val responseBody = sendResponse.body
                if (null != responseBody) {
                    response = responseBody.string()
                }
            }
            }
        } catch (e: java.lang.Exception) {
            // Network and body-read errors are logged and swallowed, and response stays null
            // because it is assigned only after string() returns.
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
        // With no remembered server date, the device clock is formatted to minute precision as
        // yyyyMMddHHmm.
        return if (preRequestDate.isNullOrEmpty()) {
            DateUtil.convertLongToString(
                System.currentTimeMillis(),
                "yyyyMMddHHmm",
                false
            )
        } else {
            // Otherwise the stored Date header text goes through StrUtil.convertRequestDate, so
            // the hash matches the server's clock.
            StrUtil.convertRequestDate(preRequestDate)
        }
    }

    /**
     * リクエストCODE、日時ハッシュ、VTKT、出力方法、電話番号、ワンタイムコードを設定する
     *
     * @param requestParameter CheckSMSOneTimeCodeRequest
     * @return ヘッダー情報、リクエスト引数(Map)
     */
    private fun createRequestParam(requestParameter: RequestParameter?): MutableMap<String, String> {
        // Key order here is the order of the form fields.
        val request = LinkedHashMap<String, String>()
        // リクエストCODE
        val requestCode = WalletCommon.getRequestCode()
        request["requestCode"] = requestCode

        // リクエストハッシュ
        val requestHash = StrUtil.getSha256(WalletCommon.getRequestKey() + getRequestDate())
        request["requestHash"] = requestHash

        // VTKT
        if (CoreSupport.isLoggedStatus()) {
            // vtkt is added only while CoreSupport reports a logged-in state. Otherwise the key is
            // absent from the form.
            val vtkt = CoreSupport.getVTKT(0)
            request["vtkt"] = vtkt
        }

        // JSON
        request["outputType"] = "2"

        // 電話番号
        val smsRequest = requestParameter as CheckSMSOneTimeCodeRequest
        // The cast throws if requestParameter is null or not a CheckSMSOneTimeCodeRequest. It runs
        // before sendRequest's try, so the exception reaches the caller.
        request["telNo"] = smsRequest.telNo

        // ワンタイムコード
        request["oneTimeCd"] = smsRequest.oneTimeCd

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
        // Gives null when the reply has no X-API-Status header.
        return response.headers["X-API-Status"] ?: null
    }

    /**
     * ヘッダーからリクエスト日時を取得する
     *
     */
    private fun getRequestDate(response: Response): String? {
        // Raw Date header text, or null when it is absent. It differs from the no-argument
        // getRequestDate, which builds the date string that is hashed.
        return response.headers["Date"] ?: null
    }

    /**
     * リクエスト日時不整合判定
     *
     */
    private fun isInvalidRequestDate(apiStatus: String?): Boolean {
        // Only the exact status 001010 counts as a date mismatch. Null or empty never does.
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
        // Valid only for exactly LTTE00000 or 000000. Null, empty and every other status, 001010
        // included, are invalid.
        return (apiStatus.isNullOrEmpty()
                || status != apiStatus && status2 != apiStatus)
    }

    /**
     * SMSワンタイムコードの検証結果を変換する
     *
     * @param jsonString SMSワンタイムコードの検証結果(JSON)
     * @return SMSワンタイムコードの検証結果
     */
    private fun getSMSOneTimeCode(jsonString: String?): CheckSMSOneTimeCode? {
        // Null input, as from any sendRequest failure, skips parsing and gives null.
        jsonString?.let {
            try {
                // A malformed or mismatched body makes fromJson throw, which is logged and gives
                // null. The JSON literal null also yields null.
                return Moshi.Builder().build()
                    .adapter(CheckSMSOneTimeCode::class.java)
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
