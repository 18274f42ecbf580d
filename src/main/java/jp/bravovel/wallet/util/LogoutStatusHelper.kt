/*
 * Records where a logout happened, along with the most recent HTTP request and response. It saves
 * this as JSON in the default SharedPreferences under the key logoutStatus. The nested OkHttp
 * interceptor replaces the shared communicationModel after every response it sees. putLogoutStatus
 * copies that latest capture into the logout model before saving, and getLogoutStatus reads the
 * saved model back.
 */
package jp.bravovel.wallet.util

import android.app.Application
import android.preference.PreferenceManager
import java.io.IOException
import jp.bravovel.wallet.model.LogoutStatusModel
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

/**
 * ログアウトステータス操作クラス
 */
object LogoutStatusHelper {

    /**直近の通信情報の受け渡し*/
    private var communicationModel = createModel()

    /**
     * ログアウトステータスを取得します。
     */
    fun getLogoutStatus(applicationContext: Application): LogoutStatusModel {
        // A missing key reads as an empty JSON object. If parsing yields null, a default model is
        // returned, so callers never get null.
        return LogoutStatusModel.fromJson(
            PreferenceManager.getDefaultSharedPreferences(applicationContext)
                .getString("logoutStatus", "{}")?:"{}"
        ) ?: LogoutStatusModel()
    }

    /**
     * クラス名とメソッド名からログアウトステータスを設定して保存します。
     */
    fun putLogoutStatus(applicationContext: Application,
                        logoutClassName: String? = null,
                        logoutMethodName: String? = null) {
        val model = createModel(logoutClassName, logoutMethodName)
        putLogoutStatus(applicationContext, model)
    }

    /**
     * 保存してログアウトステータスを設定します。
     */
    fun putLogoutStatus(applicationContext: Application, model: LogoutStatusModel) {
        val defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(applicationContext)
        // Attaches the latest captured traffic. apply() then writes in the background, so the
        // value may not be on disk yet when this method returns.
        model.putCommunicationInfo(communicationModel)
        // jsonで端末内に保存
        defaultSharedPreferences.edit()
            .putString("logoutStatus", model.toJson())
            .apply()
    }

    /**
     * ログアウト発行時の通信ログ収集用モデル
     */
    private fun createModel(logoutClassName: String? = null,
                            logoutMethodName: String? = null): LogoutStatusModel {
        return LogoutStatusModel(logoutClassName, logoutMethodName)
    }

    /**
     * 通信ログを受け渡すためのインターセプター
     */
    class LogoutStatusOkhttpInterceptor : Interceptor {
        @Throws(IOException::class)
        override fun intercept(chain: Interceptor.Chain): Response {
            val request = chain.request()
            // Traffic is recorded only after proceed returns. If the call throws, the exception
            // propagates and the previously captured model is kept.
            val response = chain.proceed(request)
            addReportRequest(request, response)
            return response
        }

        /**
         * 通信ログ保持
         */
        private fun addReportRequest(request: Request, response: Response) {
            // A fresh model is created for each response instead of reusing the old one, so fields
            // from an earlier request do not carry over.
            communicationModel = createModel()
            communicationModel.convertRequest(request)
            communicationModel.convertResponse(response)
        }
    }
}
