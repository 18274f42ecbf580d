/*
 * Calls the "getQrAgreement" web service and converts its JSON body into a QrAgreementInfo with
 * Moshi. execute resets the date and retry counter, and sendRequest builds the request through
 * createRequest and getRequestDate and returns the body text, which parse maps. Any null along the
 * way, from a failed request or a failed mapping, becomes an error info with code 999. The date
 * field carries the server's Date header into one retry after status "001010".
 */
package jp.bravovel.wallet.logic

import android.content.Context
import android.text.TextUtils

import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.Moshi

import java.io.IOException

import jp.bravovel.wallet.common.GlobalConfig
import jp.bravovel.wallet.common.WalletCommon
import jp.bravovel.wallet.data.source.remote.api.ApiHelper
import jp.bravovel.wallet.data.source.remote.api.ApiRequestTag
import jp.bravovel.wallet.logic.param.QrAgreementParam
import jp.bravovel.wallet.model.BaseParameter
import jp.bravovel.wallet.model.RequestParameter
import jp.bravovel.wallet.qr.remote.model.response.QrAgreementInfo
import jp.bravovel.wallet.util.DateUtil
import jp.bravovel.wallet.util.LogUtil
import jp.bravovel.wallet.util.OkHttpUtil
import jp.bravovel.wallet.util.StrUtil

import okhttp3.FormBody
import okhttp3.Headers
import okhttp3.Request
import okhttp3.Response

/**
 * QR申込み可否情報取得API 実行
 *
 */
class GetQrAgreementLogic(val mContext: Context, val param: RequestParameter?) {
    /**
     * Server Date header from the last response; getRequestDate reads it when signing.
     */
    private var date: String? = null
    /**
     * Number of "001010" retries; only the first sends a new request.
     */
    private var redirectIndex = 0

    /**
     * Send request
     */
    fun execute(): BaseParameter? {
        LogUtil.dLog("debug", GetQrAgreementLogic::class.java.name + " : start")
        // Cleared so a previous execute's Date does not sign this call.
        date = null
        redirectIndex = 0

        // send request
        val response = sendRequest()
        LogUtil.dLog("debug", GetQrAgreementLogic::class.java.name + " : finish, response " + response)

        var param: QrAgreementInfo? = null
        if (response != null) {
            // A body that Moshi cannot map yields null here, which becomes code 999.
            param = parse(response)
            if (param == null) {
                param = QrAgreementInfo.createErrorInfo(999)
            }
        }

        // error check
        if (param == null) {
            // Covers a null body from sendRequest.
            param = QrAgreementInfo.createErrorInfo(999)
        }
        return param
    }

    /**
     * Moshi's fromJson throws IOException on malformed JSON and JsonDataException on mismatched
     * types, and both return null here. It also returns null for a JSON null literal.
     */
    private fun parse(json: String): QrAgreementInfo? {
        return try {
            val moshi = Moshi.Builder().build()
            val adapter = moshi.adapter(QrAgreementInfo::class.java)
            LogUtil.d("QrAgreementInfo : ${adapter}.toString()")
            adapter.fromJson(json)
        } catch (e: IOException) {
            LogUtil.e(e)
            null
        } catch (e: JsonDataException) {
            LogUtil.e(e)
            null
        }
    }

    /**
     * リクエストモデル
     *
     * @return リクエスト
     */
    private fun createRequest(): Request {
        val requestDate = getRequestDate()

        val builder = FormBody.Builder()

        val shaban = WalletCommon.getEmpNoForDebug(mContext)
        if (!TextUtils.isEmpty(shaban)) {
            builder.add("shaban", shaban)
        }
        builder.add("requestCode", WalletCommon.getRequestCode())
        builder.add("requestHash", StrUtil.getSha256(WalletCommon.getRequestKey() + requestDate))

        // param may be null or another RequestParameter type; only a QrAgreementParam adds
        // agreementType.
        when (param) {
            is QrAgreementParam -> {
                builder.add("agreementType", param.agreementType)
            }
        }

        // tag attaches ApiRequestTag.QR_AGREEMENT_INFO to the request, where code holding the
        // request can read it back with tag().
        return Request.Builder()
                .url(GlobalConfig.getWebServiceUrl("getQrAgreement"))
                .post(builder.build())
                .addHeader("User-Agent", ApiHelper.getUserAgent())
                .addHeader("Connection", "close")
                .addHeader("Content-Type", "application/x-www-form-urlencoded")
                .tag(ApiRequestTag.QR_AGREEMENT_INFO)
                .build()
    }

    /**
     * リクエストハッシュに使う日付を返却する
     *
     * @return 日付文字列
     */
    private fun getRequestDate(): String {
        // Uses the device clock as yyyyMMddHHmm when no Date header has been seen, or else the
        // converted server date. The result is appended to the request key for the SHA-256
        // requestHash.
        val requestDate: String
        if (date.isNullOrEmpty()) {
            LogUtil.d("date null")
            requestDate = DateUtil.convertLongToString(System.currentTimeMillis(), "yyyyMMddHHmm", false)
            LogUtil.d("現在時刻: $requestDate")
        } else {
            requestDate = StrUtil.convertRequestDate(date)
            LogUtil.d("requestDate = $requestDate")
        }
        return requestDate
    }

    /**
     * sendRequest
     */
    private fun sendRequest(): String? {
        var results: String? = null
        try {

            // createRequest reads date, so a retry is signed with the Date of the response that
            // asked for it.
            val request = createRequest()

            //------request
            val response: Response = FirebasePerfOkHttpClient.execute(OkHttpUtil.getClient().newCall(request))
            val resCode = response.code()
            LogUtil.d("input : HttpCode：$resCode")

            //HttpCode error
            if (resCode != 200) {
                // Httpヘッダーコード200以外の場合エラーとする。
                response.close()
                return results
            }

            //Header
            val headers: Headers = response.headers()
            // Stays empty if the header is absent, which matches no branch below and returns null.
            // Names are compared exactly, and a repeated header leaves its last value.
            var statusHeader = ""
            var i = 0
            val size = headers.size()
            while (i < size) {
                val key = headers.name(i)
                val value = headers.value(i)
                LogUtil.d("respose Key : $key ,Value : $value")
                if ("X-API-Status" == key) {
                    statusHeader = value
                    LogUtil.d("API Status : $statusHeader")
                } else if ("Date" == key) {
                    date = value
                    LogUtil.d("Date : $date")
                }
                i++
            }

            // X-API-Status:001010 Date
            if ("001010" == statusHeader) {
                // "001010" with a Date retries once, and a second one leaves results null. Without
                // a Date the body is returned.
                if (date != null) {
                    redirectIndex++
                    // 再リクエスト
                    if (redirectIndex == 1) {
                        LogUtil.d("再リクエスト")
                        results = sendRequest()
                    }
                } else {
                    val body = response.body()
                    if (body != null) {
                        results = body.string()
                    }
                }
            } else if ("LTTE00000" == statusHeader || "000000" == statusHeader) {
                // Status "LTTE00000" or "000000" returns the body text.
                val body = response.body()
                if (body != null) {
                    results = body.string()
                }
            }
            // Runs after every branch that reaches here, including the retry.
            response.close()
        } catch (e: Exception) {
            LogUtil.e(e)
            return null
        }
        return results
    }
}
