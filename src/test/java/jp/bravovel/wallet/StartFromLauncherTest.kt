package jp.bravovel.wallet

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Looper
import android.webkit.CookieManager
import android.webkit.WebView
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import jp.bravovel.wallet.activity.StartActivity
import jp.bravovel.wallet.activity.UserLoginActivity
import jp.bravovel.wallet.activity.WebViewActivity
import jp.bravovel.wallet.core.util.VTKTHelper
import jp.bravovel.wallet.ui.autocharge.RealTimeChargeAuthActivity
import jp.bravovel.wallet.ui.main.WalletMainActivity
import jp.bravovel.wallet.stubserver.WalletStubServer
import jp.bravovel.wallet.ui.main.DeviceCredentialActivity
import jp.co.evvefen.smartplatform.bridge.CoreSupport

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import java.time.Duration
import java.util.UUID
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

/**
 * Starts the program as its launcher does (DeviceCredentialActivity with MAIN/LAUNCHER) and follows the
 * activities it starts, building each from the started intent.
 */
@RunWith(RobolectricTestRunner::class)
class StartFromLauncherTest {
    companion object {
        /** The wallet's servers (stand-in), where every request of the app's clients goes. */
        private val server = WalletStubServer()

        @BeforeClass
        @JvmStatic
        fun startServer() {
            server.start(0)
            System.setProperty("wallet.server.url", "http://127.0.0.1:${server.port}")
        }

        @AfterClass
        @JvmStatic
        fun stopServer() {
            server.stop()
            System.clearProperty("wallet.server.url")
        }
    }

    /** Signed out after each test: the stored VTKT (and its cached state) is removed. */
    @After
    fun signOut() {
        VTKTHelper.delete(RuntimeEnvironment.getApplication())
    }

    /** Builds the activity named by the intent, idles the main looper and returns the activity. */
    private fun start(intent: Intent): Activity {
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        val activity = Robolectric.buildActivity(type, intent).setup().get()
        settle(activity)
        return activity
    }

    /** Idles the main looper while the app's background requests answer, until the activity starts another (3 s at most). */
    private fun settle(activity: Activity) {
        for (i in 0 until 30) {
            shadowOf(Looper.getMainLooper()).idle()
            if (shadowOf(activity).peekNextStartedActivity() != null) return
            Thread.sleep(100)
        }
    }

    /** From the launcher, following started activities until one starts no other; returns the route. */
    private fun startFromLauncher(): List<Activity> {
        val launch = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            .setClass(RuntimeEnvironment.getApplication(), DeviceCredentialActivity::class.java)
        val route = mutableListOf(start(launch))
        while (route.size < 10) {
            val next = shadowOf(route.last()).nextStartedActivity ?: break
            route.add(start(next))
        }
        return route
    }

    /** The texts that a view draws itself (the home's balance and point counters are drawn, not TextViews). */
    private fun drawnTexts(view: View): List<String> {
        val texts = mutableListOf<String>()
        view.draw(object : Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)) {
            override fun drawText(text: String, x: Float, y: Float, paint: Paint) { texts.add(text) }
        })
        return texts
    }

    /** The visible texts (drawn ones too) and buttons of the activity's view tree, in tree order. */
    private fun visibleTexts(activity: Activity): List<String> {
        val lines = mutableListOf<String>()
        fun walk(view: View) {
            if (!view.isShown) return
            if (view is TextView && view.text.isNotBlank()) {
                lines.add((if (view is Button) "[button] " else "") + view.text.toString().replace('\n', ' '))
            }
            if (view is ViewGroup) for (i in 0 until view.childCount) walk(view.getChildAt(i))
            else if (view !is TextView) lines.addAll(drawnTexts(view).filter { it.isNotBlank() })
        }
        walk(activity.window.decorView)
        return lines
    }

    @Test
    fun signedOutLaunchShowsLogin() {
        assertFalse(CoreSupport.isLoggedStatus())
        val route = startFromLauncher()
        assertEquals(
            listOf(DeviceCredentialActivity::class.java, StartActivity::class.java, UserLoginActivity::class.java),
            route.map { it.javaClass })
        val login = route.last()
        assertTrue(login.findViewById<Button>(R.id.login).isShown)
    }

    /** Follows the activities started from the given one; returns it and those reached. */
    private fun follow(first: Activity): List<Activity> {
        val route = mutableListOf(first)
        while (route.size < 10) {
            val next = shadowOf(route.last()).nextStartedActivity ?: break
            println("started: " + next.component?.className)
            route.add(start(next))
        }
        return route
    }

    /** The device is on a validated Wi-Fi network (NetworkHelper.isConnected). */
    private fun connectNetwork() {
        val cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
    }

    @Test
    fun signInThenLaunchShowsHome() {
        // The app's one HTTP client is built on first use; when an earlier test class of this JVM built it, the
        // server's address (wallet.server.url) is not in it.
        connectNetwork()
        val login = startFromLauncher().last()
        // The user has set up the two-step authentication (mail) with the servers.
        server.state.twoStepAuthSet = true
        server.state.mailAddress = "user@example.com"
        tap(login.findViewById<Button>(R.id.login))
        settle(login)
        val afterLogin = follow(login)
        println("after login: " + afterLogin.map { it.javaClass.simpleName })
        val web = afterLogin.last()
        assertEquals(WebViewActivity::class.java, web.javaClass)
        // The login portal's part: it sets the VTKT cookie on the wallet's domain and redirects to the "done" URL.
        CookieManager.getInstance().setCookie("https://wallet.example/", "VTKT=" + UUID.randomUUID())
        val webView = findView(web.window.decorView, WebView::class.java)!!
        val loginUrl = shadowOf(webView).lastLoadedUrl
        println("login page: $loginUrl")
        val done = Uri.parse(loginUrl).getQueryParameter("done")!!
        shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, done)
        settle(web)
        assertTrue(CoreSupport.isLoggedStatus())
        val afterSignIn = follow(web)
        println("after sign-in: " + afterSignIn.map { it.javaClass.simpleName })
        // The user has accepted the agreements before.
        server.state.agreements.replaceAll { _, _ -> "1" }
        val route = startFromLauncher()
        println("route: " + route.joinToString(" -> ") { it.javaClass.simpleName })
        val chargeAuth = route.last()
        assertEquals(RealTimeChargeAuthActivity::class.java, chargeAuth.javaClass)
        // The real-time charge authentication page's part: the user completes it and it reaches its completion URL.
        val authView = chargeAuth.findViewById<WebView>(R.id.autoChargeOnWebView)
        println("charge auth page: " + shadowOf(authView).lastLoadedUrl)
        shadowOf(authView).webViewClient.onPageFinished(authView, chargeAuth.getString(R.string.certification_completed_url))
        settle(chargeAuth)
        val main = shadowOf(chargeAuth).peekNextStartedActivity()
        assertEquals(WalletMainActivity::class.java.name, main?.component?.className)
        // The home tab shows the prepaid balance and the points that the servers hold.
        server.state.prepaidBalance = 12345
        server.state.points = 678
        val home = start(main!!)
        var texts = visibleTexts(home)
        for (i in 0 until 50) {
            if (texts.any { "12,345" in it } && texts.any { "678" in it }) break
            Thread.sleep(100)
            // the counters roll to the new values in 1 s of the main looper's clock
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            texts = visibleTexts(home)
        }
        texts.forEach { println("  $it") }
        assertTrue(texts.any { "12,345" in it })
        assertTrue(texts.any { "678" in it })
    }

    /** A ticket with base64 padding ("=") is kept whole at sign-in: the servers get the one the portal gave. */
    @Test
    fun signInKeepsTheWholeTicket() {
        connectNetwork()
        val login = startFromLauncher().last()
        tap(login.findViewById<Button>(R.id.login))
        settle(login)
        val web = follow(login).last()
        assertEquals(WebViewActivity::class.java, web.javaClass)
        CookieManager.getInstance().setCookie("https://wallet.example/", "VTKT=c3R1Yi12dGt0LTE=")
        val webView = findView(web.window.decorView, WebView::class.java)!!
        val done = Uri.parse(shadowOf(webView).lastLoadedUrl).getQueryParameter("done")!!
        shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, done)
        settle(web)
        assertEquals("c3R1Yi12dGt0LTE=", CoreSupport.getVTKT(0))
    }

    private fun <T : View> findView(view: View, type: Class<T>): T? {
        if (type.isInstance(view)) return type.cast(view)
        if (view is ViewGroup) for (i in 0 until view.childCount) findView(view.getChildAt(i), type)?.let { return it }
        return null
    }

    /** Prints the route and what the reached screen shows (run alone with -Dtest=StartFromLauncherTest). */
    @Test
    fun printReachedScreen() {
        val route = startFromLauncher()
        println("route: " + route.joinToString(" -> ") { it.javaClass.simpleName })
        visibleTexts(route.last()).forEach { println("  $it") }
    }
}
