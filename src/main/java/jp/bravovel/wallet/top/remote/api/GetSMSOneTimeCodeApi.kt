/*
 * Asks the getSMSOneTimeCode web service to send an SMS one-time code to a phone number by sending
 * a form POST, and turns the JSON reply into a GetSMSOneTimeCode. getSMSOneTimeCodeInfo builds the
 * fields with createRequestParam, sends them through sendRequest and parses the returned body with
 * getSMSOneTimeCode. The instance remembers the server's Date header in preRequestDate and counts
 * resends in resendCount. A 001010 status is answered by one resend whose hash uses the server's
 * time. Non-200 codes, other statuses, I/O errors and bad JSON all produce null.
 */
package jp.bravovel.wallet.top.remote.api

import com.squareup.moshi.Moshi
import jp.bravovel.wallet.common.GlobalConfig
import jp.bravovel.wallet.common.WalletCommon
import jp.bravovel.wallet.data.source.remote.api.ApiHelper
import jp.bravovel.wallet.data.source.remote.api.ApiRequestTag
import jp.bravovel.wallet.model.RequestParameter
import jp.bravovel.wallet.top.remote.api.model.GetSMSOneTimeCode
import jp.bravovel.wallet.top.remote.api.model.GetSMSOneTimeCodeRequest
import jp.bravovel.wallet.util.DateUtil
import jp.bravovel.wallet.util.LogUtil
import jp.bravovel.wallet.util.OkHttpUtil
import jp.bravovel.wallet.util.StrUtil
import jp.co.evvefen.smartplatform.bridge.CoreSupport
import okhttp3.FormBody
import okhttp3.Request
import okhttp3.Response

/**
 * preRequestDate and resendCount live as long as this object, so separate calls on one instance
 * share them.
 */
internal class GetSMSOneTimeCodeApi {
    /** サーバーリクエスト日時(再送時再利用) */
    private var preRequestDate: String? = null

    /** リクエスト再送回数  */
    private var resendCount = 0

    /**
     * WebAPIからSMSワンタイムコードの取得結果を取得する
     *
     * @param requestParameter GetSMSOneTimeCodeRequest
     * @return SMSワンタイムコードの取得結果
     */
    fun getSMSOneTimeCodeInfo(requestParameter: RequestParameter): GetSMSOneTimeCode? {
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
        // Set only by a readable body or by the nested resend, so it is null on every failure
        // path.
        var response: String? = null

        // ポストデータ作成
        val requestCreate = FormBody.Builder()
        // Insertion order of the LinkedHashMap decides field order in the form. Replacing
        // requestHash later does not move it.
        for (param in requestParam.entries) {
            requestCreate.add(param.key, param.value)
        }
        // リクエスト
        val request = Request.Builder()
            .url(GlobalConfig.getWebServiceUrl("getSMSOneTimeCode"))
            .addHeader("User-Agent", ApiHelper.getUserAgent())
            .addHeader("Connection", "close")
            .post(requestCreate.build())
            .tag(ApiRequestTag.GET_SMS_ONE_TIME_CODE)
            .build()

        try {
            // OkHttpのクライアント取得
            val okHttpClient = OkHttpUtil.client
            // 実行
            okHttpClient.newCall(request).execute().use { sendResponse ->

            // HTTPステータスチェック
            val statusCode = isResponseOk(sendResponse)
            // Any code but 200 ends here. The return leaves the use block non-locally, and use
            // still closes the response.
            if (java.lang.Boolean.FALSE == statusCode) {
                LogUtil.d("input : HttpCode：" + sendResponse.code)
                return null
            }

            // Null when the header is missing, which isInvalidApiStatus treats as invalid.
            val xApiStatus = getApiStatus(sendResponse)
            // Replaced after each 200 reply, with null if the reply has no Date header. Later
            // hashes built by this instance, including in later requests, use this value.
            this.preRequestDate = getRequestDate(sendResponse)
            // リクエスト日時不正の場合再送
            if (isInvalidRequestDate(xApiStatus)
                && !preRequestDate.isNullOrEmpty()
            ) {
                // With RESEND_LIMIT 1 and the counter never lowered, only the first 001010 reply
                // seen by this instance is resent, and the next one gives null.
                if (resendCount == RESEND_LIMIT) {
                    return null
                }
                resendCount++
                val requestHash = StrUtil.getSha256(
                    WalletCommon.getRequestKey() +
                            getRequestDate()
                )
                // requestCode, vtkt and telNo are reused as they are. Only the hash changes,
                // because preRequestDate now holds the server's date.
                requestParam["requestHash"] = requestHash
                // Recurses with the same map while the current response is still open inside use,
                // and takes the nested result as its own.
                response = sendRequest(requestParam)
            } else if (!isInvalidApiStatus(xApiStatus)) {
                // Only statuses LTTE00000 and 000000 get here. A 001010 reply lacking a Date
                // header skips the resend, fails isInvalidApiStatus and returns null.
                val responseBody = sendResponse.body
                if (null != responseBody) {
                    response = responseBody.string()
                }
            }
            }
        } catch (e: java.lang.Exception) {
            // Errors are logged, not rethrown. Because response is assigned only after string()
            // completes, a failed read still returns null.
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
        // Without a stored server date, the device time formatted as yyyyMMddHHmm is hashed.
        return if (preRequestDate.isNullOrEmpty()) {
            DateUtil.convertLongToString(
                System.currentTimeMillis(),
                "yyyyMMddHHmm",
                false
            )
        } else {
            // With one stored, the Date header text is converted by StrUtil.convertRequestDate so
            // the hash follows the server clock.
            StrUtil.convertRequestDate(preRequestDate)
        }
    }

    /**
     * リクエストCODE、日時ハッシュ、VTKT、出力方法、電話番号を設定する
     *
     * @param requestParameter GetSMSOneTimeCodeRequest
     * @return ヘッダー情報、リクエスト引数(Map)
     */
    private fun createRequestParam(requestParameter: RequestParameter?): MutableMap<String, String> {
        // Entries are added in the order the form should carry them.
        val request = LinkedHashMap<String, String>()
        // リクエストCODE
        val requestCode = WalletCommon.getRequestCode()
        request["requestCode"] = requestCode

        // リクエストハッシュ
        val requestHash = StrUtil.getSha256(WalletCommon.getRequestKey() + getRequestDate())
        request["requestHash"] = requestHash

        // VTKT
        if (CoreSupport.isLoggedStatus()) {
            // Sent only in a logged-in state. A logged-out request simply has no vtkt field.
            val vtkt = CoreSupport.getVTKT(0)
            request["vtkt"] = vtkt
        }

        // JSON
        request["outputType"] = "2"

        // 電話番号
        val smsRequest = requestParameter as GetSMSOneTimeCodeRequest
        // A null or non-GetSMSOneTimeCodeRequest argument makes the cast throw outside any try, so
        // it propagates to getSMSOneTimeCodeInfo's caller.
        request["telNo"] = smsRequest.telNo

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
        // Null when the X-API-Status header is missing.
        return response.headers["X-API-Status"] ?: null
    }

    /**
     * ヘッダーからリクエスト日時を取得する
     *
     */
    private fun getRequestDate(response: Response): String? {
        // Reads the raw Date header. The same-named overload without arguments turns the stored
        // value into the hashed date string.
        return response.headers["Date"] ?: null
    }

    /**
     * リクエスト日時不整合判定
     *
     */
    private fun isInvalidRequestDate(apiStatus: String?): Boolean {
        // True only for exactly 001010. Null and empty are never a date mismatch.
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
        // False only for LTTE00000 or 000000. Null, empty, 001010 or any other value counts as
        // invalid.
        return (apiStatus.isNullOrEmpty()
                || status != apiStatus && status2 != apiStatus)
    }

    /**
     * SMSワンタイムコードの取得結果を変換する
     *
     * @param jsonString SMSワンタイムコードの取得結果(JSON)
     * @return SMSワンタイムコードの取得結果
     */
    private fun getSMSOneTimeCode(jsonString: String?): GetSMSOneTimeCode? {
        // A null body string, the result of every sendRequest failure, skips parsing and returns
        // null.
        jsonString?.let {
            try {
                // fromJson may return null for the JSON literal null. Parse or type errors are
                // caught, logged and turned into null.
                return Moshi.Builder().build().adapter(GetSMSOneTimeCode::class.java)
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
