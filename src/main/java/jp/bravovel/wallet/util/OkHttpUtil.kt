package jp.bravovel.wallet.util

import java.io.File
import java.io.FileInputStream
import java.security.KeyStore
import java.security.cert.CertificateFactory
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

import jp.bravovel.wallet.activity.WalletApplication
import jp.co.evvefen.smartplatform.bridge.CoreSupport
import java.security.KeyManagementException
import java.security.NoSuchAlgorithmException
import okhttp3.OkHttpClient

/**
 * OkHttpクライアントのユーティリティ
 *
 * One client for the whole app, built on first use. The application's addNetworkInterceptor hook
 * and the logout-status interceptor are added to it. The SSL client is derived from it, so both
 * share one dispatcher: cancelCallWithTag reaches the calls of either.
 */
object OkHttpUtil {

    /** WalletApplication copies R.raw.cacert under this name into the document directory. */
    private const val CA_CERT_FILE_NAME = "cacert.pem"

    @get:JvmName("client")
    val client: OkHttpClient by lazy {
        val builder = OkHttpClient.Builder()
            .addInterceptor(LogoutStatusHelper.LogoutStatusOkhttpInterceptor())
        WalletApplication.getInstance()?.addNetworkInterceptor(builder)
        builder.build()
    }

    private val sslClientInstance: OkHttpClient by lazy {
        val builder = client.newBuilder()
        // A missing or unreadable certificate file leaves the platform's trust in place.
        try {
            val trustManager = loadCaCertTrustManager()
            if (trustManager != null) {
                val sslContext = SSLContext.getInstance("TLS")
                sslContext.init(null, arrayOf(trustManager), null)
                builder.sslSocketFactory(sslContext.socketFactory, trustManager)
            }
        } catch (e: Exception) {
            LogUtil.e(e)
        }
        builder.build()
    }

    /**
     * アプリ共通のクライアントを取得します。
     */
    @JvmStatic
    fun getClient(): OkHttpClient = client

    /**
     * cacert.pem の証明書を信頼するクライアントを取得します。
     */
    @JvmStatic
    @Throws(KeyManagementException::class, NoSuchAlgorithmException::class)
    fun getSslClient(): OkHttpClient = sslClientInstance

    /**
     * 指定タグの通信(待機中・実行中)をキャンセルします。
     *
     * @param tag Request.Builder().tag(...) で付けたタグ
     */
    @JvmStatic
    fun cancelCallWithTag(tag: Any) {
        val dispatcher = client.dispatcher()
        for (call in dispatcher.queuedCalls()) {
            if (tag == call.request().tag()) call.cancel()
        }
        for (call in dispatcher.runningCalls()) {
            if (tag == call.request().tag()) call.cancel()
        }
    }

    private fun loadCaCertTrustManager(): X509TrustManager? {
        val dir = CoreSupport.getDocumentDirectoryPath() ?: return null
        val file = File(dir, CA_CERT_FILE_NAME)
        if (!file.exists()) return null
        val certificates = FileInputStream(file).use {
            CertificateFactory.getInstance("X.509").generateCertificates(it)
        }
        if (certificates.isEmpty()) return null
        val keyStore = KeyStore.getInstance(KeyStore.getDefaultType()).apply { load(null, null) }
        certificates.forEachIndexed { index, certificate ->
            keyStore.setCertificateEntry("ca$index", certificate)
        }
        val factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
        factory.init(keyStore)
        return factory.trustManagers.filterIsInstance<X509TrustManager>().firstOrNull()
    }
}
