package jp.bravovel.wallet

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.webkit.CookieManager
import jp.bravovel.wallet.common.GlobalConfig
import jp.bravovel.wallet.core.util.CookieHelper
import jp.bravovel.wallet.core.util.PaymentInfoCacheHelper
import jp.bravovel.wallet.core.util.VTKTHelper
import jp.bravovel.wallet.db.DbHelper
import jp.bravovel.wallet.db.DbManager
import jp.bravovel.wallet.stubserver.WalletStubServer
import org.junit.Assert.assertTrue
import org.junit.rules.ExternalResource
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.io.File
import java.lang.reflect.Modifier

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
        // DbManager keeps its connections in static fields, which outlive an earlier test's data directory: they are
        // replaced by this test's own, never left empty, as a late task of the earlier test would open its own again
        val helper = DbHelper.getInstance(app)
        for ((f, db) in listOf("mReadDb" to helper.readableDatabase, "mWriteDb" to helper.writableDatabase))
            DbManager::class.java.getDeclaredField(f).apply { isAccessible = true }.set(null, db.apply { acquireReference() })
        // so does CookieHelper's CookieManager, an earlier test's (emptied) one: each screen's resume would find no VTKT cookie
        CookieHelper::class.java.getDeclaredField("cookieManagerInstance").apply { isAccessible = true }.set(CookieHelper, null)
        // and the data layer's singletons (repositories, data sources), made with an earlier test's Application: the
        // QR tab would store the top screen in that test's database and read no prepaid card from this one's
        val dataDirs = javaClass.classLoader.getResources("jp/bravovel/wallet/data").toList().map { File(it.toURI()) }
        for (data in dataDirs) for (f in data.walk().filter { it.name.endsWith(".class") }) {
            val type = Class.forName("jp.bravovel.wallet.data." + f.relativeTo(data).path.removeSuffix(".class").replace(File.separatorChar, '.'), false, javaClass.classLoader)
            for (field in type.declaredFields) if (field.name in listOf("instance", "INSTANCE", "sharedInstance") &&
                Modifier.isStatic(field.modifiers) && !Modifier.isFinal(field.modifiers)) field.apply { isAccessible = true }.set(null, null)
        }
        // and the QR tab's code and coupon cache, empty in a new process
        PaymentInfoCacheHelper.clear()
        PaymentInfoCacheHelper.shouldResetQrScreenInquiry = true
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
