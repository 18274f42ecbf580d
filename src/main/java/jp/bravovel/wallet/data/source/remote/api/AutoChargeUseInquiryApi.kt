/*
 * Queries the auto-charge usage status by POSTing a form of request code, SHA-256 request hash,
 * VTKT and output type. The JSON reply is parsed into AutoChargeUseInquiry and given a resultCode.
 * Without a VTKT no request is made and a maintenance-status result is built locally. resendCount
 * and preRequestDate live on the instance: each reply's Date header is kept so a later hash uses
 * server time, and the single resend after status 001010 can happen once per instance. checkResult
 * also reads and writes the RefreshVTKTStatus row through SystemInfoDao.
 */
package jp.bravovel.wallet.data.source.remote.api

import com.squareup.moshi.JsonDataException
import com.squareup.moshi.Moshi

import java.io.IOException

import jp.bravovel.wallet.activity.WalletApplication
import jp.bravovel.wallet.common.ErrorConfig
import jp.bravovel.wallet.common.GlobalConfig
import jp.bravovel.wallet.common.WalletCommon
import jp.bravovel.wallet.constants.RealTimeChargeAuthInquiryConstants
import jp.bravovel.wallet.data.source.remote.api.model.AutoChargeUseInquiry
import jp.bravovel.wallet.data.source.remote.api.model.Codeisyif
import jp.bravovel.wallet.db.DbManager
import jp.bravovel.wallet.db.dao.SystemInfoDao
import jp.bravovel.wallet.util.DateUtil
import jp.bravovel.wallet.util.LogUtil
import jp.bravovel.wallet.util.OkHttpUtil
import jp.bravovel.wallet.util.StrUtil
import jp.co.evvefen.smartplatform.bridge.CoreSupport

import okhttp3.FormBody
import okhttp3.Request
import okhttp3.Response

import org.json.JSONException

class AutoChargeUseInquiryApi {
    /**
     * Counts resends after a date error and is never reset, so with RESEND_LIMIT 1 only the first
     * 001010 reply of this instance is retried.
     */
    private var resendCount = 0
    /**
     * Date header of the last reply, or null if it had none; once set, getRequestDate hashes with
     * it instead of the device clock.
     */
    private var preRequestDate: String? = null

    fun getAutoChargeUseInquiry(): AutoChargeUseInquiry? {
        val param = createRequestParam()
        return if (!param.keys.contains("vtkt")) {
            // VTKTが取れない場合は、RTAのAPIを叩かない。
            // 結果の status は MAINTENANCE_RESPONSE_POSSESSION とみなす
            AutoChargeUseInquiry("", "", Codeisyif(200, "0"), AutoChargeUseInquiry.Authif(
                RealTimeChargeAuthInquiryConstants.AuthenticationStatus.MAINTENANCE_RESPONSE_POSSESSION.statusCode), null)
        } else getAutoChargeInquiry(sendRequest(param))
    }

    private fun sendRequest(requestParam: MutableMap<String, String>): String? {
        val formBuilder = FormBody.Builder()
        for (entry in requestParam.entries) {
            formBuilder.add(entry.key, entry.value)
        }

        val request = Request.Builder()
            .url(GlobalConfig.getWebServiceUrl("autoChargeUseInquiry"))
            .addHeader("User-Agent", ApiHelper.getUserAgent())
            .addHeader("Connection", "close")
            .addHeader("Content-Type", "application/x-www-form-urlencoded")
            .post(formBuilder.build())
            .tag(ApiRequestTag.AUTO_CHARGE_USE_INQUIRY)
            .build()

        try {
            LogUtil.d("request body param ${request.body()}")

            val response = OkHttpUtil.getClient().newCall(request).execute()

            if (!isResponseOk(response)) {
                LogUtil.d("input : HttpCode：" + response.code())
                response.close()
                return null
            }

            val apiStatus = getApiStatus(response)
            // Stored before the check below so that getRequestDate() in the retry hash already
            // sees the server date.
            preRequestDate = getRequestDate(response)
            // Example: a reply has X-API-Status 001010 and a Date header, so resendCount goes from
            // 0 to 1, equals RESEND_LIMIT, and the request is resent with a hash from the server
            // date. If the retry also gets 001010, resendCount becomes 2, this branch fails and
            // isInvalidApiStatus returns null. Because && short-circuits, resendCount only rises
            // when the first two checks hold.
            when {
                isInvalidRequestDate(apiStatus)
                        && !preRequestDate.isNullOrEmpty()
                        && ++resendCount == RESEND_LIMIT -> {
                    // 一度だけリクエストを行う。
                    val hash = StrUtil.getSha256(WalletCommon.getRequestKey() + getRequestDate())
                    requestParam["requestHash"] = hash
                    response.close()
                    return sendRequest(requestParam)
                }
                isInvalidApiStatus(apiStatus) -> {
                    response.close()
                    return null
                }
            }

            // Reached only for status LTTE00000 or 000000.
            return response.body()?.string()
        } catch (e: Exception) {
            LogUtil.e(e)
        }
        return null
    }

    /**
     * Called before any request is sent, so on a fresh instance the hash uses local time in
     * yyyyMMddHHmm.
     */
    private fun createRequestParam(): MutableMap<String, String> {
        val param: MutableMap<String, String> = mutableMapOf()

        // requestCode
        param["requestCode"] = WalletCommon.getRequestCode()

        // requestHash
        val hash = StrUtil.getSha256(WalletCommon.getRequestKey() + getRequestDate())
        param["requestHash"] = hash

        // vtkt（取得できた場合のみ設定）
        val vtkt = CoreSupport.getVTKT(0)
        if (!vtkt.isNullOrEmpty()) {
            param["vtkt"] = vtkt
        }

        //  outputType
        param["outputType"] = "2"

        return param
    }

    private fun isResponseOk(response: Response): Boolean {
        return response.code() == 200
    }

    private fun getApiStatus(response: Response): String? {
        return response.headers().get("X-API-Status")
    }

    private fun getRequestDate(response: Response): String? {
        return response.headers().get("Date")
    }

    private fun getRequestDate(): String {
        return if (preRequestDate.isNullOrEmpty()) {
            // 年月日時分のフォーマット
            DateUtil.convertLongToString(System.currentTimeMillis(), "yyyyMMddHHmm", false)
        } else {
            StrUtil.convertRequestDate(preRequestDate)
        }
    }

    private fun isInvalidRequestDate(apiStatus: String?): Boolean {
        return !apiStatus.isNullOrEmpty() && apiStatus == "001010"
    }

    private fun isInvalidApiStatus(apiStatus: String?): Boolean {
        // Because && binds tighter than ||, this is true for a missing status or for anything
        // other than the two accepted codes; 001010 also counts as invalid here.
        return apiStatus.isNullOrEmpty() || apiStatus != "LTTE00000" && apiStatus != "000000"
    }

    @Throws(JSONException::class, JsonDataException::class, IOException::class)
    private fun getAutoChargeInquiry(jsonString: String?): AutoChargeUseInquiry? {
        var result: AutoChargeUseInquiry? = null
        if (jsonString != null) {
            try {
                LogUtil.d("getAutoChargeInquiry jsonString:$jsonString")
                val moshi = Moshi.Builder().build()
                val inquiry = moshi.adapter(AutoChargeUseInquiry::class.java).fromJson(jsonString)

                // resultCode ends up as checkResult's value: 0 when normal, otherwise an HTTP
                // status, 310, 320 or 999.
                val resultCode = checkResult(inquiry?.codeisyif)
                inquiry?.resultCode = if (resultCode != 0) {
                    resultCode
                } else {
                    0
                }
                result = inquiry

            } catch (e: Exception) {
                LogUtil.e(e)
            }
        }

        return result
    }

    /**
     * Turns the reply's status block into a code and keeps RefreshVTKTStatus in step. A nonzero
     * HTTP status is returned as is and a null block gives 999. A normal result code gives 0 and
     * resets the flag to 0.
     */
    private fun checkResult(codeIsyIf: Codeisyif?): Int {
        if (codeIsyIf != null) {
            if (codeIsyIf.getHttpStatus() != 0) {
                return codeIsyIf.getHttpStatus()
            }
            val resultCd = ErrorConfig.getErrorByType(3, codeIsyIf.resultCd)
            var returnValue = 0
            var status: String?
            val dbManager = DbManager(WalletApplication.getInstance())
            if (!resultCd.isNormal()) {
                // needLogout 2 alternates through the stored flag. With the flag empty or 0, the
                // error returns 310 and sets it to 1; the next such error returns 320 and sets it
                // back to 0. Any other stored value returns 0 and changes nothing.
                if ("2" == resultCd.getNeedLogout()) {
                    val systemInfo = SystemInfoDao(dbManager)
                    status = systemInfo.getSystemInfo("RefreshVTKTStatus")
                    if (StrUtil.isEmpty(status) || "0" == status) {
                        returnValue = 310
                        systemInfo.updateSystemInfo("RefreshVTKTStatus", "1")
                    } else if ("1" == status) {
                        returnValue = 320
                        systemInfo.updateSystemInfo("RefreshVTKTStatus", "0")
                    }
                } else {
                    // Other error codes return 320 and reset the flag.
                    returnValue = 320
                    val systemInfo = SystemInfoDao(dbManager)
                    systemInfo.updateSystemInfo("RefreshVTKTStatus", "0")
                }
            } else {
                val systemInfo = SystemInfoDao(dbManager)
                systemInfo.updateSystemInfo("RefreshVTKTStatus", "0")
            }
            return returnValue
        }
        return 999
    }

    companion object {
        private const val RESEND_LIMIT = 1
    }
}
