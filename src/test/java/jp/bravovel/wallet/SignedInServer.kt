package jp.bravovel.wallet

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.webkit.CookieManager
import jp.bravovel.wallet.common.GlobalConfig
import jp.bravovel.wallet.core.util.CookieHelper
import jp.bravovel.wallet.core.util.VTKTHelper
import jp.bravovel.wallet.data.repository.WalletInfoRepository
import jp.bravovel.wallet.data.source.cache.WalletInfoCacheDataSource
import jp.bravovel.wallet.db.DbManager
import jp.bravovel.wallet.stubserver.WalletStubServer
import org.junit.Assert.assertTrue
import org.junit.rules.ExternalResource
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

/** A test's wallet servers (stand-in, stubs/wallet-server), with the app online and signed in to them. */
class SignedInServer : ExternalResource() {
    val server = WalletStubServer()
    val state get() = server.state
    private val app get() = RuntimeEnvironment.getApplication()
    private lateinit var savedServerInfos: Array<Array<String>>

    override fun before() {
        server.start(0)
        System.setProperty("wallet.server.url", "http://127.0.0.1:${server.port}")
        // OkHttpUtil's client is built once per sandbox, maybe by another test's application without the hook
        // that reads the setting: the host table is pointed at the server too.
        savedServerInfos = GlobalConfig.serverInfos
        GlobalConfig.serverInfos = savedServerInfos.map { row ->
            arrayOf("connect_type:http", "ip_addr:127.0.0.1", "ip_port:${server.port}", "url_path:", row.first { it.startsWith("name:") })
        }.toTypedArray()
        // DbManager keeps its connections in static fields, which outlive an earlier test's data directory
        for (f in listOf("mReadDb", "mWriteDb")) DbManager::class.java.getDeclaredField(f).apply { isAccessible = true }.set(null, null)
        // so does CookieHelper's CookieManager, an earlier test's (emptied) one: each screen's resume would find no VTKT cookie
        CookieHelper::class.java.getDeclaredField("cookieManagerInstance").apply { isAccessible = true }.set(CookieHelper, null)
        // and the wallet info's data source, an earlier test's Application (the QR tab would read no prepaid card)
        WalletInfoCacheDataSource::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        WalletInfoRepository.clearInstance()
        // Signed in: the VTKT saved through VTKTHelper, in the form that the login page's cookie gives it, and the
        // cookie itself, which each screen's resume checks (WalletApplication.checkInvalidVTKT).
        assertTrue(VTKTHelper.encrypt(app, "VTKT=stub-vtkt-1; Expires=Tue Dec 15 10:00:00 UTC 2099"))
        CookieManager.getInstance().setCookie("https://wallet.example/", "VTKT=stub-vtkt-1")
        // online (NetworkHelper.isConnected)
        val cm = app.getSystemService(ConnectivityManager::class.java)
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
    }

    override fun after() {
        System.clearProperty("wallet.server.url")
        GlobalConfig.serverInfos = savedServerInfos
        VTKTHelper.delete(app)
        CookieManager.getInstance().removeAllCookies(null)
        server.stop()
    }
}
