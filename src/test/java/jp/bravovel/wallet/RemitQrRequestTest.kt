package jp.bravovel.wallet

import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Looper
import android.util.Base64
import android.webkit.WebView
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import jp.bravovel.wallet.remittance.ui.activity.RemitQrRequestActivity
import jp.bravovel.wallet.remittance.ui.activity.RemitQrRequestInputActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/** Request money by QR: the amount entered on the input page gets a code from the server (Core 1073), shown as a QR. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class RemitQrRequestTest {
    @get:Rule val signedIn = SignedInServer()

    @Test
    fun qrScreenShowsTheCodeIssuedForTheAmount() {
        // started as the portal and the payout-request dialog start it: a plain intent
        val input = Robolectric.buildActivity(RemitQrRequestInputActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), RemitQrRequestInputActivity::class.java)).setup().get()
        val inputPage = input.findViewById<WebView>(R.id.remitView)
        // the page's button, with the amount entered
        assertTrue(shadowOf(inputPage).webViewClient.shouldOverrideUrlLoading(inputPage, "auwallet-web://transfer_qr?amount=500"))
        var started: Intent? = null
        for (i in 0 until 50) {
            shadowOf(Looper.getMainLooper()).idle()
            started = shadowOf(input).nextStartedActivity
            if (started != null) break
            Thread.sleep(100)
        }
        assertNotNull(started)
        val issued = signedIn.state.remitCodes.values.single()
        assertEquals(500L, issued.amount)
        assertEquals(issued.limit, started!!.getStringExtra("limitTime"))
        val screen = Robolectric.buildActivity(RemitQrRequestActivity::class.java, started).setup().get()
        val webView = screen.findViewById<WebView>(R.id.remitView)
        val page = shadowOf(webView)
        assertEquals(screen.getString(R.string.remit_url_request_qr_confirm) + "?amount=500", page.lastLoadedUrl)
        page.webViewClient.onPageFinished(webView, page.lastLoadedUrl)
        // the page is handed the QR image (PNG, Base64) of the server's code
        val js = page.lastEvaluatedJavascript
        assertTrue(js, js.startsWith("javascript:setQrCode('"))
        val png = Base64.decode(js.removePrefix("javascript:setQrCode('").removeSuffix("')"), Base64.DEFAULT)
        val bmp = BitmapFactory.decodeByteArray(png, 0, png.size)
        val pixels = IntArray(bmp.width * bmp.height).also { bmp.getPixels(it, 0, bmp.width, 0, 0, bmp.width, bmp.height) }
        val qr = QRCodeReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(bmp.width, bmp.height, pixels))))
        assertEquals(issued.code, qr.text)
        // the code is still valid: no expiry dialog
        assertEquals(null, screen.supportFragmentManager.findFragmentByTag("dialog"))
    }
}
