package jp.bravovel.wallet

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import jp.bravovel.wallet.enums.SchemeType
import jp.bravovel.wallet.qr.ui.activity.QrSettlementActivity
import jp.bravovel.wallet.ui.miniapp.MiniAppActivity
import jp.bravovel.wallet.ui.miniapp.aupaymarket.MiniAppAuPayMarketActivity
import jp.bravovel.wallet.ui.paymentservice.PaymentServiceActivity
import jp.bravovel.wallet.util.trans.MiniAppTransHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** In-web payment: a mini app's page asks to pay (aupay://miniapp/payment?...); the server reads the merchant and amount from that URL. */
@RunWith(RobolectricTestRunner::class)
class InWebPaymentTest {
    @get:Rule val signedIn = SignedInServer()

    @Test
    fun inWebPaymentLowersTheBalance() {
        val state = signedIn.state
        // MiniAppActivity starts the payment screen with the event's URL
        val url = "aupay://miniapp/payment?merchantId=STUBSHOP-0001&amount=800"
        val screen = Robolectric.buildActivity(PaymentServiceActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), PaymentServiceActivity::class.java)
                .putExtra(SchemeType.PAYMENT_SERVICE_MINI.schemeUrl, url)).setup().get()
        var confirm: DialogFragment? = null
        for (i in 0 until 50) { // readQrCode, in the background, then the confirmation with the store and amount
            shadowOf(Looper.getMainLooper()).idle()
            confirm = screen.supportFragmentManager.findFragmentByTag("confirm") as DialogFragment?
            if (confirm?.view != null) break
            Thread.sleep(100)
        }
        val before = state.balance()
        tap(confirm!!.requireView().findViewById<ImageButton>(R.id.amountConfirm))
        // qrPay: the result screen follows and the balance is 800 lower
        assertEquals(QrSettlementActivity::class.java.name, nextStarted(screen, 50)?.component?.className)
        assertEquals(before - 800, state.balance())
    }

    @Test
    fun miniAppPaymentShowsTheResultThenLoadsTheCallbackPage() {
        val callback = "https://miniapp.example/shop/paid?order=1"
        val mini = Robolectric.buildActivity(MiniAppActivity::class.java,
            MiniAppActivity.createIntent(RuntimeEnvironment.getApplication(), "https://miniapp.example/shop")).setup().get()
        val web = mini.findViewById<WebView>(R.id.miniAppWebView)
        // the mini app's page asks to pay 800 yen, naming its callback page
        shadowOf(web).webViewClient.shouldOverrideUrlLoading(web,
            "aupay://miniapp/payment?merchantId=STUBSHOP-0001&amount=800&callback=" + Uri.encode(callback))
        val payment = nextStarted(mini, 10)!!
        val screen = buildStarted(payment) as AppCompatActivity
        val confirm = awaitValue(100) { (screen.supportFragmentManager.findFragmentByTag("confirm") as DialogFragment?)?.view }
            ?: throw AssertionError("no confirmation: " + describe(screen))
        Thread.sleep(900) // past the double-tap guard (CoreSupport.isFastDoubleClick)
        tap(confirm.findViewById<ImageButton>(R.id.amountConfirm))
        // the result screen shows the amount paid and the points earned (getQrFinish, in the background)
        val settlement = nextStarted(screen, 50)!!
        val result = buildStarted(settlement)
        val points = result.findViewById<TextView>(R.id.basePointView)
        waitFor("points") { points.text.isNotEmpty() }
        assertEquals("800", result.findViewById<TextView>(R.id.qrPaymntAmt).text.toString())
        assertTrue(points.text.toString(), points.isShown && points.text.contains("${800 / 200}"))
        // closed (back), the payment screen closes and the mini app loads its callback page
        @Suppress("DEPRECATION") result.onBackPressed()
        assertTrue(result.isFinishing)
        shadowOf(screen).receiveResult(settlement, Activity.RESULT_CANCELED, null)
        assertTrue(screen.isFinishing)
        shadowOf(mini).receiveResult(payment, Activity.RESULT_CANCELED, null)
        val loaded = shadowOf(web).lastLoadedUrl
        assertTrue(loaded, loaded.startsWith("$callback&") && loaded.contains("paymntAmt=800")) // with the payment's result
    }

    @Test
    fun miniAppMailLinkOpensTheComposerWithItsAddress() {
        val mini = Robolectric.buildActivity(MiniAppActivity::class.java,
            MiniAppActivity.createIntent(RuntimeEnvironment.getApplication(), "https://miniapp.example/shop")).setup().get()
        val web = mini.findViewById<WebView>(R.id.miniAppWebView)
        // the mini app's page links its support address
        val mail = "mailto:support@miniapp.example?subject=order"
        shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, mail)
        // the chooser offers the mail apps a composer addressed as the link is
        @Suppress("DEPRECATION") val composer = nextStarted(mini, 10)!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SENDTO, composer.action)
        assertEquals(mail, composer.dataString)
    }

    @Test
    fun shoppingMarketBackGoesBackInThePageElseCloses() {
        val intent = MiniAppTransHelper.createIntent(RuntimeEnvironment.getApplication(),
            "aupay://miniapp/open?service=au_pay_market&targeturl=" + Uri.encode("https://market.example/top"))!!
        val market = buildStarted(intent)
        assertTrue(market is MiniAppAuPayMarketActivity)
        val web = market.findViewById<WebView>(R.id.miniAppWebView)
        shadowOf(web).pushEntryToHistory("https://market.example/top")
        shadowOf(web).pushEntryToHistory("https://market.example/item/1") // the user opened an item: the page has history
        val back = market.findViewById<View>(R.id.miniAppBackButton)
        Thread.sleep(900) // past the double-tap guard (CoreSupport.isFastDoubleClick)
        tap(back)
        assertEquals(1, shadowOf(web).goBackInvocations)
        assertFalse(market.isFinishing)
        Thread.sleep(900)
        tap(back) // no history left: the mini app closes
        assertTrue(market.isFinishing)
    }
}
