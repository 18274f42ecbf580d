/*
 * Fetches the point-to-yen conversion inquiry and returns a PointConvertYen, or null on any HTTP,
 * status, network or parse failure. getPointConvertYenInfo first builds the form with
 * createRequestParam, then posts it with sendRequest, then parses the body with
 * getPointConvertYen, so the request hash is computed before the call goes out. Each HTTP 200
 * response stores its Date header in preRequestDate, and later hashes on the same instance use
 * that stored date. A 001010 status sends the request once more, with the hash rebuilt from the
 * server's date, through a recursive call to sendRequest.
 */
package jp.bravovel.wallet.data.source.remote.api

import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.Moshi
import jp.bravovel.wallet.common.GlobalConfig
import jp.bravovel.wallet.common.WalletCommon
import jp.bravovel.wallet.data.source.remote.api.model.PointConvertYen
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
 * ポイント円換算照会API
 */
class PointConvertYenApi {

    /**
     * Last Date header received, or null when the server omits it. It is written after every HTTP
     * 200 response, including successful ones, so it also feeds the first hash of the next call on
     * this instance.
     */
    private var preRequestDate: String? = null
    /**
     * Counts 001010 responses over the life of the instance and is never reset. With RESEND_LIMIT
     * at 1, only the first such response is resent; later ones return null.
     */
    private var resendCount: Int = 0

    /**
     * 共通ヘッダー＋業務固有パラメータで連携を行い、レスポンス取得
     */
    fun getPointConvertYenInfo(): PointConvertYen? {

        val jsonString = sendRequest(createRequestParam())

        return getPointConvertYen(jsonString)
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
            .url(GlobalConfig.getWebServiceUrl("pointConvertYenInquiry"))
            .addHeader("User-Agent", ApiHelper.getUserAgent())
            .addHeader("Connection", "close")
            .post(formBody.build())
            .tag(ApiRequestTag.POINT_CONVERT_YEN_INQUIRY)
            .build()

        try {
            // Runs synchronously on the calling thread through the Firebase Performance wrapper.
            // An IOException here falls to the catch below and yields null.
            val response = FirebasePerfOkHttpClient.execute(OkHttpUtil.getClient().newCall(request))
            if (!isResponseOk(response)) {
                LogUtil.d("input : HttpCode：" + response.code())
                response.close()
                return null
            }

            val apiStatus = getApiStatus(response)
            // Stored before the status check so the resend below can hash against the server's
            // date instead of the device clock.
            preRequestDate = getRequestDate(response)

            // requestDateエラーの場合、X-API-STATUS は「001010」が返ってくる
            if (isInvalidRequestDate(apiStatus)) {
                response.close()
                // requestDateがnullの場合、リクエスト送信しない
                if (!preRequestDate.isNullOrEmpty()) {
                    // requestHashを更新して、リクエストを再送信
                    if (++resendCount == RESEND_LIMIT) {
                        // preRequestDate is now non-empty, so getRequestDate converts the server
                        // date. The new hash overwrites the old value under the same key, and
                        // every other form field is reused unchanged.
                        requestParam["requestHash"] = StrUtil.getSha256(
                                WalletCommon.getRequestKey() + getRequestDate())
                        // The recursive call cannot resend again, because resendCount is already
                        // past 1; a second 001010 ends at return null.
                        return sendRequest(requestParam)
                    }
                }
                return null
            }

            // Checked only after the 001010 case. A missing header, or any status other than the
            // two success codes, ends here with null.
            if (isInvalidApiStatus(apiStatus)) {
                response.close()
                return null
            }

            // string() reads the whole body and closes it, so this path needs no explicit close; a
            // null body gives null.
            return response.body()?.string()

        } catch (e: Exception) {
            // Failures in sending the call or reading the body are only logged, so the caller sees
            // null, the same as for a rejected status.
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

        // Until a Date header has been seen, local time formatted as yyyyMMddHHmm is used, a
        // 12-character string precise to the minute.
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
     * @return requestParam: リクエストパラメータ
     */
    private fun createRequestParam(): MutableMap<String, String> {

        // LinkedHashMap keeps insertion order, so the form fields are sent in the order they are
        // added here.
        val requestParam: MutableMap<String, String> = LinkedHashMap()

        // 共通ヘッダー項目
        requestParam["requestCode"] = WalletCommon.getRequestCode()
        // The hash input is the request key followed directly by the date string. If the server
        // answers 001010, sendRequest rebuilds only this field.
        requestParam["requestHash"] = StrUtil.getSha256(WalletCommon.getRequestKey() + getRequestDate())

        requestParam["refresh"] = "1"

        if (CoreSupport.isLoggedStatus()) {
            requestParam["vtkt"] = CoreSupport.getVTKT(0)
        }

        requestParam["outputType"] = "2"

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
        // Exact match on 001010. Null or empty gives false, so those values fall through to
        // isInvalidApiStatus.
        return !apiStatus.isNullOrEmpty() && apiStatus == "001010"
    }

    /**
     * APIステータスが成功以外か判定
     * @param apiStatus　APIステータス
     * @return 成功以外の場合true
     */
    private fun isInvalidApiStatus(apiStatus: String?): Boolean {
        // For example, LTTE00000 or 000000 gives false, while null, empty or any other value gives
        // true.
        return (apiStatus.isNullOrEmpty() || (apiStatus != "LTTE00000" && apiStatus != "000000"))
    }

    /**
     * String型のリクエストハッシュ日時情報を取得
     *
     * @param response レスポンス オブジェクト
     * @return リクエストハッシュ日時情報
     */
    private fun getRequestDate(response: Response): String? {

        return response.header("Date")
    }

    /**
     * JSON文字列のレスポンスを変換して返却する
     *
     * @param jsonString: JSON文字列のレスポンス
     * @return response: 変換したレスポンス、nullあり
     */
    @Throws(JSONException::class, JsonDataException::class, IOException::class)
    private fun getPointConvertYen(jsonString: String?): PointConvertYen? {

        var response: PointConvertYen? = null

        if (jsonString != null) {
            try {
                // A new Moshi instance and adapter are built on every call, and no custom adapters
                // are added to the builder.
                val moshi = Moshi.Builder().build()
                val jsonAdapter = moshi.adapter(PointConvertYen::class.java)
                response = jsonAdapter.fromJson(jsonString)
            } catch (e: Exception) {
                // Malformed or mismatched JSON is logged and swallowed, so the declared exceptions
                // do not reach the caller; it gets null instead.
                LogUtil.e(e)
            }
        }

        return response
    }

    companion object {
        /**
         * The resend branch fires when the incremented counter equals this value, so 1 allows
         * exactly one resend per instance.
         */
        private const val RESEND_LIMIT = 1
    }
}
