package jp.bravovel.wallet

import android.app.Activity
import android.app.Application
import android.os.Looper
import android.webkit.WebView
import jp.bravovel.wallet.charge.ui.ChargeActivity
import jp.bravovel.wallet.logic.UpdateTopScreenInfoLogic
import jp.bravovel.wallet.model.JbankCooperationType
import jp.bravovel.wallet.util.trans.ChargeTransHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The charge hub hands its charge page the balance and the points' yen value that the wallet server holds. */
@RunWith(RobolectricTestRunner::class)
class ChargeHubTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    @get:Rule val signedIn = SignedInServer()
    private val server get() = signedIn.server

    @Test
    fun chargePageGetsTheServersBalanceAndPoints() {
        server.state.prepaidBalance = 6789
        server.state.points = 420
        // the home's top-screen fetch (Core 1051) stores the balances the hub reads (1053)
        UpdateTopScreenInfoLogic(app, null).execute()
        // the prepaid panel's charge button
        val home = Robolectric.buildActivity(Activity::class.java).setup().get()
        ChargeTransHelper.moveCharge(home, JbankCooperationType.BEFORE, false)
        val hub = Robolectric.buildActivity(ChargeActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
        val webView = hub.findViewById<WebView>(R.id.chargeWebView)
        val page = shadowOf(webView)
        for (i in 0 until 50) { // stored wallet info, then the points' yen value (pointConvertYenInquiry), then the page
            shadowOf(Looper.getMainLooper()).idle()
            if (page.lastLoadedUrl != null) break
            Thread.sleep(100)
        }
        assertEquals(hub.getString(R.string.charge_top_url), page.lastLoadedUrl)
        // the page asks for the user's conditions
        assertTrue(page.webViewClient.shouldOverrideUrlLoading(webView, "auwallet://setusercondition"))
        val js = page.lastEvaluatedJavascript
        assertTrue(js, js.startsWith("javascript:setUserCondition("))
        assertTrue(js, js.contains("\"auPayBalance\":6789"))
        assertTrue(js, js.contains("\"pointBalance\":420"))
        // a gift-code choice opens its page in the app's web view, with the user's conditions
        assertTrue(page.webViewClient.shouldOverrideUrlLoading(webView,
            "auwallet://charge_webview?https://wallet.example/charge/gift"))
        assertEquals("https://wallet.example/charge/gift?user_type=1&jibunbank=${server.state.jbankStatus}&pontalink=1",
            shadowOf(hub).nextStartedActivity.dataString)
    }
}
