/*
 * Fetches Ponta usage information by posting common header fields plus whichever optional flags
 * the caller set, and returns a PontaPointUseInquiry, or null on any HTTP, status, network or
 * parse failure. getPontaPointUseInquiryInfo runs createRequestParam, sendRequest and
 * getPontaPointUseInquiry in that order. The request hash uses local time until a response's Date
 * header has been stored in preRequestDate; that header then drives every later hash on the same
 * instance. On a 001010 status the first such response per instance is resent once with a rebuilt
 * hash. In this file each branch closes the response itself before returning or recursing.
 */
package jp.bravovel.wallet.data.source.remote.api

import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.Moshi
import jp.bravovel.wallet.common.GlobalConfig
import jp.bravovel.wallet.common.WalletCommon
import jp.bravovel.wallet.data.source.remote.api.model.PontaPointUseInquiry
import jp.bravovel.wallet.data.source.remote.api.model.PontaPointUseInquiryRequest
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
 * Ponta利用情報取得API
 */
class PontaPointUseInquiryApi {

    /**
     * Date header from the last HTTP 200 response, shared across calls on this instance. It is
     * replaced, possibly with null, on each such response.
     */
    private var preRequestDate: String? = null
    /**
     * Lifetime count of 001010 responses; it never goes back to zero.
     */
    private var resendCount: Int = 0

    /**
     * 共通ヘッダー＋業務固有パラメータで連携を行い、レスポンス取得
     */
    fun getPontaPointUseInquiryInfo(requestParameter: RequestParameter): PontaPointUseInquiry? {

        // The cast in createRequestParam happens here, outside sendRequest's try block, so a wrong
        // RequestParameter type throws to the caller.
        val jsonString = sendRequest(createRequestParam(requestParameter))

        return getPontaPointUseInquiry(jsonString)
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
            .url(GlobalConfig.getWebServiceUrl("pontaPointUseInquiry"))
            .addHeader("User-Agent", ApiHelper.getUserAgent())
            .addHeader("Connection", "close")
            .post(formBody.build())
            .tag(ApiRequestTag.PONTA_POINT_USE_INQUIRY)
            .build()

        try {
            // Synchronous execution through the Firebase Performance wrapper. Exceptions from
            // executing the call or reading its headers are logged below and turn into null.
            val response = FirebasePerfOkHttpClient.execute(OkHttpUtil.getClient().newCall(request))
            if (!isResponseOk(response)) {
                LogUtil.d("input : HttpCode：" + response.code())
                response.close()
                return null
            }

            val apiStatus = getApiStatus(response)
            // Stored before the status is examined, so the resend below can use the server's date
            // in the hash.
            preRequestDate = getRequestDate(response)

            // requestDateエラーの場合、X-API-STATUS は「001010」が返ってくる
            if (isInvalidRequestDate(apiStatus)) {
                // requestDateがnullの場合、リクエスト送信しない
                if (!preRequestDate.isNullOrEmpty()) {
                    // requestHashを更新して、リクエストを再送信
                    if (++resendCount == RESEND_LIMIT) {
                        // getRequestDate now converts the stored server date. Only the hash value
                        // changes, and all optional fields are reposted unchanged.
                        requestParam["requestHash"] = StrUtil.getSha256(
                                WalletCommon.getRequestKey() + getRequestDate())
                        // The first response is closed before the recursive call opens a new one.
                        response.close()
                        // The inner call sees resendCount at 2 if it also gets 001010, so it
                        // returns null instead of recursing again.
                        return sendRequest(requestParam)
                    }
                }
                // Reached when the Date header was missing or empty, or when this instance has
                // already used its one resend.
                response.close()
                return null
            }

            // Any status other than LTTE00000 or 000000, including a missing header, is rejected
            // here.
            if (isInvalidApiStatus(apiStatus)) {
                response.close()
                return null
            }

            // string() reads and closes the body, so no separate close is needed on success.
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

        // If no server date is stored, local time is formatted as yyyyMMddHHmm, which is 12
        // characters at minute precision.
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

        // Insertion order is kept: the common fields first, then the optional flags in the order
        // written below.
        val requestParam: MutableMap<String, String> = LinkedHashMap()

        // 共通ヘッダー項目
        requestParam["requestCode"] = WalletCommon.getRequestCode()
        // SHA-256 of the request key followed by the date string. sendRequest overwrites only this
        // entry when it resends.
        requestParam["requestHash"] = StrUtil.getSha256(
                WalletCommon.getRequestKey() + getRequestDate())

        if (CoreSupport.isLoggedStatus()) {
            // Unlike the other inquiries, a null or empty token leaves vtkt out of the form
            // instead of putting it in the map.
            val coreToken = CoreSupport.getVTKT(0)
            if (!coreToken.isNullOrEmpty()) {
                requestParam["vtkt"] = coreToken
            }
        }

        requestParam["outputType"] = "2"

        // Precondition: callers pass a PontaPointUseInquiryRequest; any other type throws
        // ClassCastException before anything is sent.
        val pontaPointUseInquiryRequest = requestParameter as PontaPointUseInquiryRequest
        // Each optional field below is added only when non-null; a null field omits its key rather
        // than sending an empty value. refresh is set only from the request here.
        pontaPointUseInquiryRequest.userStatusCode?.let { requestParam["userStatusCode"] = it }
        pontaPointUseInquiryRequest.usePayStatus?.let { requestParam["usePayStatus"] = it }
        pontaPointUseInquiryRequest.getProductSearchFlg?.let { requestParam["getProductSearchFlg"] = it }
        pontaPointUseInquiryRequest.getBannerFlg?.let { requestParam["getBannerFlg"] = it }
        pontaPointUseInquiryRequest.getCampaignFlg?.let { requestParam["getCampaignFlg"] = it }
        pontaPointUseInquiryRequest.refresh?.let { requestParam["refresh"] = it }
        pontaPointUseInquiryRequest.mvnoType?.let { requestParam["mvnoType"] = it }
        pontaPointUseInquiryRequest.acst?.let { requestParam["acst"] = it }

        return requestParam
    }

    /**
     * リクエスト成功判定を判定
     *
     * @param response 　レスポンス オブジェクト
     * @return リクエスト成功判定
     */
    private fun isResponseOk(response: Response): Boolean {
        // Only status 200 counts as success; redirects or other 2xx codes reaching this point are
        // treated as failures.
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
        // True only for exactly 001010; null or empty falls through to the general status check.
        return !apiStatus.isNullOrEmpty() && apiStatus == "001010"
    }

    /**
     * APIステータスが成功以外か判定
     * @param apiStatus　APIステータス
     * @return 成功以外の場合true
     */
    private fun isInvalidApiStatus(apiStatus: String?): Boolean {
        // For example, LTTE00000 and 000000 return false, while null, empty or anything else
        // returns true.
        return (apiStatus.isNullOrEmpty() || (apiStatus != "LTTE00000" && apiStatus != "000000"))
    }

    /**
     * String型のリクエストハッシュ日時情報を取得
     *
     * @param response レスポンス オブジェクト
     * @return リクエストハッシュ日時情報
     */
    private fun getRequestDate(response: Response): String? {

        // Returns null when the header is missing, which keeps the next hash on local time.
        return response.header("Date")
    }

    /**
     * JSON文字列のレスポンスを変換して返却する
     *
     * @param jsonString: JSON文字列のレスポンス
     * @return response: 変換したレスポンス、nullあり
     */
    @Throws(JSONException::class, JsonDataException::class, IOException::class)
    private fun getPontaPointUseInquiry(jsonString: String?): PontaPointUseInquiry? {

        var response: PontaPointUseInquiry? = null

        // Any failure in sendRequest arrives here as null, and parsing is skipped.
        if (jsonString != null) {
            try {
                val moshi = Moshi.Builder().build()
                val jsonAdapter = moshi.adapter(PontaPointUseInquiry::class.java)
                // A new Moshi instance and adapter are built per call, with no custom adapters
                // registered.
                response = jsonAdapter.fromJson(jsonString)
            } catch (e: Exception) {
                // JSON that is malformed or does not fit PontaPointUseInquiry is logged, and the
                // method returns null.
                LogUtil.e(e)
            }
        }

        return response
    }

    companion object {
        /**
         * Allows exactly one resend per instance, because the branch tests the incremented counter
         * for equality with this value.
         */
        private const val RESEND_LIMIT = 1
    }
}
