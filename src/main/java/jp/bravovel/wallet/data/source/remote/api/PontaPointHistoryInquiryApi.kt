/*
 * Fetches Ponta point history by posting common header fields plus an optional requestMonth, and
 * returns a PontaPointHistoryInquiry, or null on any HTTP, status, network or parse failure.
 * getPontaPointHistoryInquiryInfo builds the form, sends it and parses the result, in that order,
 * so the request hash depends on whatever date an earlier call on this instance left in
 * preRequestDate. The server's Date header is stored after each HTTP 200 response. A 001010 status
 * triggers one resend per instance, with the hash rebuilt from that stored date.
 */
package jp.bravovel.wallet.data.source.remote.api

import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.Moshi
import jp.bravovel.wallet.common.GlobalConfig
import jp.bravovel.wallet.common.WalletCommon
import jp.bravovel.wallet.data.source.remote.api.model.PontaPointHistoryInquiry
import jp.bravovel.wallet.data.source.remote.api.model.PontaPointHistoryInquiryRequest
import jp.bravovel.wallet.model.RequestParameter
import jp.bravovel.wallet.util.DateUtil
import jp.bravovel.wallet.util.LogUtil
import jp.bravovel.wallet.util.OkHttpUtil
import jp.bravovel.wallet.util.StrUtil
import jp.co.evvefen.smartplatform.bridge.CoreSupport
import okhttp3.FormBody
import okhttp3.Request
import okhttp3.Response
import org.json.JSONException
import java.io.IOException

/**
 * Pontaポイント履歴照会API
 */
class PontaPointHistoryInquiryApi {

    /**
     * Holds the Date header of the most recent HTTP 200 response. Null means no header has been
     * received yet, or the last response omitted it, and then local time is used for the hash.
     */
    private var preRequestDate: String? = null
    /**
     * Incremented on each 001010 response and never reset, so only the first such response over
     * the instance's lifetime reaches RESEND_LIMIT.
     */
    private var resendCount: Int = 0

    /**
     * 共通ヘッダー＋業務固有パラメータで連携を行い、レスポンス取得
     */
    fun getPontaPointHistoryInquiryInfo(requestParameter: RequestParameter): PontaPointHistoryInquiry? {

        // createRequestParam runs outside any try block, so a ClassCastException from it
        // propagates to the caller instead of becoming null.
        val jsonString = sendRequest(createRequestParam(requestParameter))

        return getPontaPointHistoryInquiry(jsonString)
    }

    /**
     * リクエストを送信し、成功時に、responseを返却する
     * 失敗時は、nullを返却する
     *
     * @param requestParam: リクエストのパラメータ群
     * @return response: レスポンス、nullあり
     */
    private fun sendRequest(requestParam: MutableMap<String, String>): String? {

        val formBody = FormBody.Builder()
        for (entry in requestParam.entries) {
            formBody.add(entry.key, entry.value)
        }

        val request = Request.Builder()
            .url(GlobalConfig.getWebServiceUrl("pontaPointHistoryInquiry"))
            .addHeader("User-Agent", ApiHelper.getUserAgent())
            .addHeader("Connection", "close")
            .post(formBody.build())
            .tag(ApiRequestTag.PONTA_POINT_HISTORY_INQUIRY)
            .build()

        try {
            // A synchronous call through the Firebase Performance wrapper. Any exception from
            // executing the call or reading its headers is caught below and becomes null.
            val response = FirebasePerfOkHttpClient.execute(OkHttpUtil.getClient().newCall(request))
            if (!isResponseOk(response)) {
                LogUtil.d("input : HttpCode：" + response.code())
                response.close()
                return null
            }

            val apiStatus = getApiStatus(response)
            // Overwritten on every 200 response, even a successful one, so a later inquiry on this
            // instance hashes against the server's date.
            preRequestDate = getRequestDate(response)

            // requestDateエラーの場合、X-API-STATUS は「001010」が返ってくる
            if (isInvalidRequestDate(apiStatus)) {
                response.close()
                // requestDateがnullの場合、リクエスト送信しない
                if (!preRequestDate.isNullOrEmpty()) {
                    // requestHashを更新して、リクエストを再送信
                    if (++resendCount == RESEND_LIMIT) {
                        // Only requestHash changes; requestMonth and the other fields are reposted
                        // as they were. getRequestDate now converts the server date instead of
                        // reading local time.
                        requestParam["requestHash"] = StrUtil.getSha256(
                                WalletCommon.getRequestKey() + getRequestDate())
                        // Recursion depth is at most one: on the inner call resendCount becomes 2,
                        // which no longer equals RESEND_LIMIT.
                        return sendRequest(requestParam)
                    }
                }
                // Reached when the Date header was missing or empty, or when the single resend has
                // already been used.
                return null
            }

            // A missing status header is treated as failure, just like an unknown code.
            if (isInvalidApiStatus(apiStatus)) {
                response.close()
                return null
            }

            // Only this path hands back the body text. string() consumes and closes the body.
            return response.body()?.string()

        } catch (e: Exception) {
            LogUtil.e(e)
        }
        return null
    }

    /**
     * リクエストハッシュ日時情報を取得
     * 初めてのリクエストハッシュ日時情報はローカルの日時情報を連携する
     * （初めて以外、前回連携した日時情報を連携する）
     *
     * @return requestDate: リクエストハッシュ日時情報
     */
    private fun getRequestDate(): String? {

        // Local time is formatted to minute precision, for example 12 digits in year, month, day,
        // hour, minute order. After a Date header is stored, that header is converted by StrUtil
        // instead.
        return if (preRequestDate.isNullOrEmpty()) {
            DateUtil.convertLongToString(System.currentTimeMillis(), "yyyyMMddHHmm",
                    false)
        } else {
            StrUtil.convertRequestDate(preRequestDate)
        }
    }

    /**
     * 共通ヘッダーのパラメータ群をリクエストパラメータに設定する
     * リクエストパラメータは Map型で設定する
     *
     * @param requestParameter リクエストパラメータ
     * @return requestParam: リクエストパラメータ
     */
    private fun createRequestParam(requestParameter: RequestParameter): MutableMap<String, String> {

        // Insertion order is preserved, so the common fields come first and requestMonth comes
        // last in the posted form.
        val requestParam: MutableMap<String, String> = LinkedHashMap()

        // 共通ヘッダー項目
        requestParam["requestCode"] = WalletCommon.getRequestCode()
        requestParam["requestHash"] = StrUtil.getSha256(
                        WalletCommon.getRequestKey() + getRequestDate())

        if (CoreSupport.isLoggedStatus()) {
            // Added only while logged in. getVTKT is called with the index 0, and its result is
            // put into the map as returned.
            requestParam["vtkt"] = CoreSupport.getVTKT(0)
        }

        requestParam["outputType"] = "2"

        // Precondition: callers must pass a PontaPointHistoryInquiryRequest, or the cast throws
        // before any request is made.
        val pontaPointHistoryInquiryRequest = requestParameter as PontaPointHistoryInquiryRequest
        // When requestMonth is null the key is omitted entirely, rather than sent as an empty
        // value.
        pontaPointHistoryInquiryRequest.requestMonth?.let { requestParam["requestMonth"] = it }

        return requestParam
    }

    /**
     * リクエスト成功判定を判定
     *
     * @param response 　レスポンス オブジェクト
     * @return リクエスト成功判定
     */
    private fun isResponseOk(response: Response): Boolean {
        return response.code() == 200
    }

    /**
     * String型のAPIステータス情報を取得
     *
     * @param response　レスポンス オブジェクト
     * @return APIステータス情報
     */
    private fun getApiStatus(response: Response): String? {

        return response.header("X-API-Status")
    }

    /**
     * リクエストハッシュのエラー有無を判定
     *
     * @param apiStatus
     * @return リクエストハッシュのエラー有無判定
     */
    private fun isInvalidRequestDate(apiStatus: String?): Boolean {
        // True only for exactly 001010; null and empty are left to isInvalidApiStatus.
        return !apiStatus.isNullOrEmpty() && apiStatus == "001010"
    }

    /**
     * APIステータスが成功以外か判定
     * @param apiStatus　APIステータス
     * @return 成功以外の場合true
     */
    private fun isInvalidApiStatus(apiStatus: String?): Boolean {
        // Accepts only LTTE00000 or 000000; every other value, including null and empty, counts as
        // failure.
        return (apiStatus.isNullOrEmpty() || (apiStatus != "LTTE00000" && apiStatus != "000000"))
    }

    /**
     * String型のリクエストハッシュ日時情報を取得
     *
     * @param response レスポンス オブジェクト
     * @return リクエストハッシュ日時情報
     */
    private fun getRequestDate(response: Response): String? {

        // Returns null when the header is absent, which leaves preRequestDate null and sends
        // getRequestDate back to local time.
        return response.header("Date")
    }

    /**
     * JSON文字列のレスポンスを変換して返却する
     *
     * @param jsonString: JSON文字列のレスポンス
     * @return response: 変換したレスポンス、nullあり
     */
    @Throws(JSONException::class, JsonDataException::class, IOException::class)
    private fun getPontaPointHistoryInquiry(jsonString: String?): PontaPointHistoryInquiry? {

        var response: PontaPointHistoryInquiry? = null

        // A null from sendRequest, meaning any earlier failure, skips parsing and returns null.
        if (jsonString != null) {
            try {
                val moshi = Moshi.Builder().build()
                val jsonAdapter = moshi.adapter(PontaPointHistoryInquiry::class.java)
                // fromJson can itself return null for a JSON null literal, so a null result does
                // not always mean a failure was logged.
                response = jsonAdapter.fromJson(jsonString)
            } catch (e: Exception) {
                // Parse errors are logged here instead of being thrown, despite the @Throws
                // declaration.
                LogUtil.e(e)
            }
        }

        return response
    }

    companion object {
        /**
         * Compared with the incremented resendCount, so only the first 001010 response per
         * instance triggers a resend.
         */
        private const val RESEND_LIMIT = 1
    }
}
