/*
 * Posts a signed form to the cokeOnPayCheck web service and parses the JSON reply into a
 * CokeOnPayCheck, giving null on any failure. getCokeOnPayCheckInfo builds the form with
 * createRequestParam, sends it with sendRequest, and parses the body with getCokeOnPayCheck. The
 * requestHash is SHA-256 of the request key plus a minute-precision date. After the date-error
 * status, sendRequest rebuilds the hash from the server's Date header and sends once more.
 * preRequestDate and resendCount live on the instance and carry over between calls.
 */
package jp.bravovel.wallet.data.source.remote.api

import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import com.squareup.moshi.Moshi
import jp.bravovel.wallet.common.GlobalConfig
import jp.bravovel.wallet.common.WalletCommon
import jp.bravovel.wallet.data.source.remote.api.model.CokeOnPayCheck
import jp.bravovel.wallet.util.DateUtil
import jp.bravovel.wallet.util.LogUtil
import jp.bravovel.wallet.util.OkHttpUtil
import jp.bravovel.wallet.util.StrUtil
import jp.co.evvefen.smartplatform.bridge.CoreSupport
import okhttp3.FormBody
import okhttp3.Request
import okhttp3.Response

/**
 * Coke ON Pay のチェックを行うAPI。
 *
 * @property preRequestDate 前回レスポンスのDateヘッダの日付
 * @property resendCount リクエストデータの再送信回数
 *
 */
class CokeOnPayCheckApi {

    /**
     * Set from the Date header of each 200 reply; once it is non-empty, getRequestDate uses it
     * instead of the device clock.
     */
    private var preRequestDate: String? = null
    /**
     * Incremented on each date-error reply before the comparison with RESEND_LIMIT.
     */
    private var resendCount: Int = 0


    /**
     * Coke ON Pay のチェック結果を取得する関数
     */
    fun getCokeOnPayCheckInfo(): CokeOnPayCheck? {
        // A null from sendRequest (exception, non-200, rejected status or exhausted resend) passes
        // through getCokeOnPayCheck unchanged.
        val response = sendRequest(createRequestParam())
        return getCokeOnPayCheck(response)
    }

    /**
     * リクエストデータを送信する関数
     */
    private fun sendRequest(requestParam: MutableMap<String, String>): String? {

        // リクエストデータの作成
        val body = FormBody.Builder().apply {
            requestParam.forEach { (key, value) ->
                add(key, value)
            }
        }.build()
        
        // URL、ヘッダ、ボディ、タグを設定する
        val request = Request.Builder()
            .url(GlobalConfig.getWebServiceUrl("cokeOnPayCheck"))
            .addHeader("User-Agent", ApiHelper.getUserAgent())
            .addHeader("Connection",
                "close")
            .post(body)
            .tag(ApiRequestTag.COKE_ON_PAY_CHECK)
            .build()
        // リクエストデータを送信する
        return try {
            // Runs synchronously on the caller's thread; IO and HTTP exceptions are caught below
            // and give null.
            val response = FirebasePerfOkHttpClient.execute(OkHttpUtil.getClient().newCall(request))
            // use closes the response when the block ends, so during a resend the first response
            // stays open until the nested call returns.
            response.use {
            when (isResponseOk(response)) {
                true -> {
                    val apiStatus = getApiStatus(response)
                    // Stored before the branch below so that the resend hash is built from the
                    // server's date.
                    preRequestDate = getRequestDate(response)

                    // If the status is 001010 but no Date header came back, the first branch is
                    // skipped and isInvalidApiStatus rejects it, so the call returns null.
                    when {
                        // リクエスト日付エラーでリクエストデータの再送信
                        isInvalidRequestDate(apiStatus) && !preRequestDate.isNullOrEmpty() -> {
                            // With RESEND_LIMIT 1, the first date error raises the count from 0 to
                            // 1 and resends once; a further one makes it 2 and returns null.
                            if (++resendCount == RESEND_LIMIT) {
                                // Same formula as createRequestParam, but getRequestDate now takes
                                // the preRequestDate branch.
                                val requestHash = WalletCommon.getRequestKey() + getRequestDate()
                                requestParam["requestHash"] =
                                    StrUtil.getSha256(requestHash)
                                sendRequest(requestParam)
                            } else {
                                null
                            }
                        }
                        // 打ち切り
                        isInvalidApiStatus(apiStatus) -> null
                        // 正常
                        else -> response.body()?.string()
                    }
                }
                else -> {
                    LogUtil.d("input : HttpCode：" + response.code())
                    null
                }
            }
            }
        } catch (e: Exception) {
            LogUtil.e(e)
            null
        }
    }

    /**
     * リクエスト日付を取得する
     */
    private fun getRequestDate(): String =
        when {
            // With no server date yet, the device time is formatted as a twelve-digit yyyyMMddHHmm
            // string.
            preRequestDate.isNullOrEmpty() -> {
                DateUtil.convertLongToString(
                    System.currentTimeMillis(),
                    "yyyyMMddHHmm",
                    false)
            }
            else -> {
                StrUtil.convertRequestDate(preRequestDate)
            }
        }

    /**
     * リクエストデータを作成する関数
     * requestCode + requestHash で認証し、ログイン中であればVTKTを付与します
     *
     */
    private fun createRequestParam(): MutableMap<String, String> {
        return mutableMapOf<String, String>().apply {
            put("requestCode", WalletCommon.getRequestCode())

            // The hash rebuilt in sendRequest for a resend follows this same formula.
            val requestHash = WalletCommon.getRequestKey() + getRequestDate()
            put("requestHash", StrUtil.getSha256(requestHash))

            // vtkt is sent only for a logged-in user whose token from CoreSupport.getVTKT(0) is
            // non-null and non-empty.
            if (CoreSupport.isLoggedStatus()) {
                CoreSupport.getVTKT(0)?.let {
                    if (it.isNotEmpty()) {
                        put("vtkt", it)
                    }
                }
            }
            put("outputType", "2")
        }
    }

    /**レスポンス取得成功の判断
     * @return true : 正常
     */
    private fun isResponseOk(response: Response): Boolean =
        response.code() == 200

    /**
     * ステータスコードを取得
     */
    private fun getApiStatus(response: Response): String? =
        response.headers()["X-API-Status"]

    /**
     * レスポンスの日付を取得
     */
    private fun getRequestDate(response: Response): String? =
        response.headers()["Date"]

    /**
     *　リクエストデータの日付間違い
     */
    private fun isInvalidRequestDate(apiStatus: String?): Boolean =
        !apiStatus.isNullOrEmpty() && apiStatus == "001010"

    /**
     * APIステータスが正常でないかを判定
     */
    private fun isInvalidApiStatus(apiStatus: String?): Boolean =
        when {
            // Only LTTE00000 and 000000 count as success; a missing or empty header counts as
            // failure.
            apiStatus.isNullOrEmpty() ||
                    (apiStatus != "LTTE00000"
                            && apiStatus != "000000") -> true
            else -> false
        }

    /**
     * json形式のstr->CokeOnPayCheck形式に変換する関数
     */
    private fun getCokeOnPayCheck(jsonString: String?): CokeOnPayCheck? {
        return try {
            if (jsonString != null) {
                // Malformed JSON or a type mismatch throws here and is logged, giving null.
                Moshi.Builder().build().adapter(CokeOnPayCheck::class.java).fromJson(jsonString)
            } else {
                null
            }
        } catch (e: Exception) {
            LogUtil.e(e)
            null
        }
    }

    companion object {
        // リクエストデータの再送信の回数
        private const val RESEND_LIMIT: Int = 1
    }
}
