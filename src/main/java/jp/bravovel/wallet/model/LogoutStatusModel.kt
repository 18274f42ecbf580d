/*
 * Collects where a logout happened, plus optional snapshots of one HTTP request and response, and
 * reports them to Firebase Crashlytics as custom keys followed by a non-fatal exception. Callers
 * create it with the logout class and method names, may fill the communication fields through
 * convertRequest, convertResponse or putCommunicationInfo, and then call
 * setLogoutStatusToCrashlytics. The model can also be turned into Moshi JSON and read back. Each
 * fill method checks shouldCommunicationInfo first, which returns false, so as written they only
 * log and leave the fields untouched.
 */
package jp.bravovel.wallet.model

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.squareup.moshi.Moshi

import jp.bravovel.wallet.core.extension.bodyToString
import jp.bravovel.wallet.util.DateUtil
import jp.bravovel.wallet.util.LogUtil

import okhttp3.Request
import okhttp3.Response

/* ログアウト発生時の状況を Crashlytics に送信するためのログ情報クラス
* ログアウトを実行したクラス名・メソッド名と、その前後の通信記録を保持する。
* */
data class LogoutStatusModel constructor(
    val logoutClassName: String? = null,
    val logoutMethodName: String? = null,
) {
    // Crashlytics のカスタムキー名
    enum class CrashlyticsChain(val chainKeyName: String) {
        // ログアウトが走ったロケーション関連
        LOGOUT_CLASS("ログアウト実行クラス名"),
        /**
         * Each chainKeyName is the literal Crashlytics key, so editing the text, including any
         * trailing space, files later values under a different key than earlier reports.
         */
        LOGOUT_METHOD("ログアウト実行メソッド名"),

        // ログアウトときのSwallow前後の通信記録
        SWALLOW_REQUEST_HEADER("Swallowリクエスト(Header) "),
        SWALLOW_REQUEST_BODY("Swallowリクエスト(Body)"),
        SWALLOW_REQUEST_TIMESTAMP("Swallowリクエスト(timestamp)"),
        SWALLOW_REQUEST_METHOD("Swallowリクエスト(method)"),
        SWALLOW_REQUEST_URL("Swallowリクエスト(Url)"),
        SWALLOW_RESPONSE_HEADER("Swallowレスポンス(Header)"),
        SWALLOW_RESPONSE_BODY("Swallowレスポンス(Body)"),
        SWALLOW_RESPONSE_TIMESTAMP("Swallowレスポンス(timestamp)"),
        SWALLOW_RESPONSE_CODE("Swallowレスポンス(StatusCode)"),
    }

    companion object {
        /**
         * Pattern for both timestamps: date, 24-hour time and milliseconds.
         */
        val DATE_FORMAT_STR = "yyyy-MM-dd HH:mm:ss.SSS"
        /**
         * Any failure, malformed JSON or adapter errors included, is caught as Throwable and
         * yields null instead of an exception.
         */
        fun fromJson(json: String): LogoutStatusModel? {
            return try {
                Moshi.Builder().build().adapter(LogoutStatusModel::class.java).fromJson(json)
            } catch (e: Throwable) {
                null
            }
        }
    }

    /**
     * These fields sit outside the primary constructor, so the data-class equals, hashCode and
     * copy ignore them, and copy() returns a model with all nine set to null.
     */
    var requestHeader: String? = null
    var requestBody: String? = null
    var requestTimeStamp: String? = null
    var requestMethod: String? = null
    var requestUri: String? = null

    var responseBody: String? = null
    var responseHeader: String? = null
    var responseStatusCode: Int? = null
    var responseTimeStamp: String? = null

    /**
     * Both logout names must be non-empty, otherwise nothing at all is sent. Keys are set before
     * recordException so they are attached to that non-fatal report, whose exception message is
     * reason.
     */
    fun setLogoutStatusToCrashlytics(fbc: FirebaseCrashlytics, reason: String) {
        if (logoutClassName.isNullOrEmpty() || logoutMethodName.isNullOrEmpty()) {
            LogUtil.d("非重大ログの送信対象外: $logoutClassName / $logoutMethodName")
            return
        }

        //ログアウトが走ったロケーション関連
        fbc.setCustomKey(CrashlyticsChain.LOGOUT_CLASS.chainKeyName, logoutClassName)
        fbc.setCustomKey(CrashlyticsChain.LOGOUT_METHOD.chainKeyName, logoutMethodName)

        //ログアウトときのSwallow前後の通信記録 (null・空は送らない)
        requestHeader?.apply {
            if (isNotEmpty()) {
                fbc.setCustomKey(
                    CrashlyticsChain.SWALLOW_REQUEST_HEADER.chainKeyName,
                    this
                )
            }
        }
        requestBody?.apply {
            if (isNotEmpty()) {
                fbc.setCustomKey(CrashlyticsChain.SWALLOW_REQUEST_BODY.chainKeyName, this)
            }
        }
        // Timestamps and the status code are checked only for null, so an empty timestamp string
        // is still sent.
        requestTimeStamp?.apply {
            fbc.setCustomKey(
                CrashlyticsChain.SWALLOW_REQUEST_TIMESTAMP.chainKeyName,
                this
            )
        }
        requestMethod?.apply {
            if (isNotEmpty()) {
                fbc.setCustomKey(CrashlyticsChain.SWALLOW_REQUEST_METHOD.chainKeyName, this)
            }
        }
        requestUri?.apply {
            if (isNotEmpty()) {
                fbc.setCustomKey(CrashlyticsChain.SWALLOW_REQUEST_URL.chainKeyName, this)
            }
        }
        responseHeader?.apply {
            if (isNotEmpty()) {
                fbc.setCustomKey(
                    CrashlyticsChain.SWALLOW_RESPONSE_HEADER.chainKeyName,
                    this
                )
            }
        }
        responseBody?.apply {
            if (isNotEmpty()) {
                fbc.setCustomKey(CrashlyticsChain.SWALLOW_RESPONSE_BODY.chainKeyName, this)
            }
        }
        responseTimeStamp?.apply {
            fbc.setCustomKey(
                CrashlyticsChain.SWALLOW_RESPONSE_TIMESTAMP.chainKeyName,
                this
            )
        }
        // responseStatusCode is an Int, so the Int overload of setCustomKey records it as a
        // number.
        responseStatusCode?.apply {
            fbc.setCustomKey(CrashlyticsChain.SWALLOW_RESPONSE_CODE.chainKeyName, this)
        }

        // Crashlytics に non-fatal として通知
        fbc.recordException(Exception(reason))
    }

    // JSON 変換に失敗した場合は "{}" を返す
    fun toJson(): String {
        return try {
            Moshi.Builder().build().adapter(LogoutStatusModel::class.java).toJson(this) ?: "{}"
        } catch (e: Throwable) {
            "{}"
        }
    }

    override fun toString(): String {
        // Request timestamp, method and URI are printed only when requestHeader is non-empty, and
        // response timestamp and code only when responseHeader is non-empty; each body is checked
        // on its own.
        var result = "LogoutStatusModel(\n        logoutClassName = $logoutClassName\n        logoutMethodName = $logoutMethodName\n        "

        if (!requestHeader.isNullOrEmpty()) {
            result += "\nrequestTimeStamp = $requestTimeStamp"
            result += "\nrequestMethod = $requestMethod"
            result += "\nrequestUri = $requestUri"
            result += "\n            --- requestHeader ---\n            $requestHeader\n            "
        }
        if (!requestBody.isNullOrEmpty()) {
            result += "\n            --- requestBody ---\n            $requestBody\n            "
        }

        if (!responseHeader.isNullOrEmpty()) {
            result += "\nresponseTimeStamp = $responseTimeStamp"
            result += "\nresponseStatusCode = $responseStatusCode"
            result += "\n            --- responseHeader ---\n            $responseHeader\n            "
        }
        if (!responseBody.isNullOrEmpty()) {
            result += "\n            --- responseBody ---\n            $responseBody\n            "
        }
        result += ")"

        return result
    }

    /**
     * When enabled, copies all nine communication fields from model, overwriting with nulls too,
     * while the logout names stay as they were.
     */
    fun putCommunicationInfo(model: LogoutStatusModel) {

        if (!shouldCommunicationInfo()) {
            LogUtil.d("通信キャッシュ情報 付与対象外環境")
            return
        }

        // 要求
        requestHeader = model.requestHeader
        requestBody = model.requestBody
        requestTimeStamp = model.requestTimeStamp
        requestMethod = model.requestMethod
        requestUri = model.requestUri

        // 応答
        responseHeader = model.responseHeader
        responseBody = model.responseBody
        responseStatusCode = model.responseStatusCode
        responseTimeStamp = model.responseTimeStamp
    }

    /**
     * The request timestamp is the clock at the moment of this call, not when the request was
     * sent.
     */
    fun convertRequest(request: Request?) {

        if (!shouldCommunicationInfo()) {
            LogUtil.d("通信キャッシュ情報 付与対象外環境")
            return
        }

        //リクエスト
        requestHeader = request?.headers().toString()
        requestBody = request?.bodyToString()
        requestTimeStamp = DateUtil.convertLongToString(
            System.currentTimeMillis(),
            DATE_FORMAT_STR,
            false
        )
        requestMethod = request?.method()
        requestUri = request?.url()?.toString()
    }

    /**
     * The response timestamp comes from OkHttp's receivedResponseAtMillis; with a null response 0L
     * is formatted instead.
     */
    fun convertResponse(response: Response?) {

        if (!shouldCommunicationInfo()) {
            LogUtil.d("通信キャッシュ情報 付与対象外環境")
            return
        }

        //レスポンス
        responseHeader = response?.headers().toString()
        responseBody = response?.bodyToString()
        responseStatusCode = response?.code()
        responseTimeStamp = DateUtil.convertLongToString(
            response?.receivedResponseAtMillis() ?: 0L,
            DATE_FORMAT_STR,
            false
        )
    }

    // 通信情報は付与しない
    private fun shouldCommunicationInfo(): Boolean {
        return false
    }
}
