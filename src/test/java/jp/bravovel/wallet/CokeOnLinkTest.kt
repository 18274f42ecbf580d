package jp.bravovel.wallet

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.webkit.WebView
import jp.bravovel.wallet.ui.cokeon.CokeOnActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Coke ON link (auwallet://https://...?cokeon=1): the link page, then the server links with the request token. */
@RunWith(RobolectricTestRunner::class)
class CokeOnLinkTest {
    @get:Rule val signedIn = SignedInServer()

    @Test
    fun cokeOnLinks() {
        val app = RuntimeEnvironment.getApplication()
        val state = signedIn.state
        val token = state.issueCokeOnToken()
        // WebViewActivity hands the link's URL (cokeon=1) to the Coke ON screen
        val link = "https://wallet.example/vending-on/?cokeon=1&requestToken=$token"
        val screen = buildStarted(Intent(app, CokeOnActivity::class.java).putExtra("coke_on_url", link))
        val webView = screen.findViewById<WebView>(R.id.cokeOnWebView)
        for (i in 0 until 50) { // cokeOnPayCheck, in the background
            shadowOf(Looper.getMainLooper()).idle()
            if (shadowOf(webView).lastLoadedUrl != null) break
            Thread.sleep(100)
        }
        // not linked yet: the page that offers the link
        assertEquals(app.getString(R.string.coke_on_relation_execute), shadowOf(webView).lastLoadedUrl)
        // its permit button: the server links with the token, and the user goes back to the Coke ON app
        shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, app.getString(R.string.coke_on_relation_permit_button))
        assertEquals(Uri.parse(state.cokeOnReturnUrl), nextStarted(screen, 50)?.data)
        assertTrue(state.cokeOnLinked)
    }

    @Test
    fun retryAfterFailedCheckShowsTheLinkPage() {
        val app = RuntimeEnvironment.getApplication()
        val port = signedIn.server.port
        val link = "https://wallet.example/vending-on/?cokeon=1&requestToken=" + signedIn.state.issueCokeOnToken()
        // the servers can't be reached: the check fails and the error area asks for a tap to try again
        signedIn.server.stop()
        val screen = buildStarted(Intent(app, CokeOnActivity::class.java).putExtra("coke_on_url", link))
        val error = screen.findViewById<View>(R.id.internet_error_webview_layout)
        waitFor("error area") { error.isShown }
        // back online, the tap checks again: the link page, no longer covered by the error area
        signedIn.server.start(port)
        tap(error)
        val webView = screen.findViewById<WebView>(R.id.cokeOnWebView)
        waitFor("link page") { shadowOf(webView).lastLoadedUrl == app.getString(R.string.coke_on_relation_execute) }
        assertTrue(webView.isShown)
        assertFalse(error.isShown)
    }
}
