package jp.bravovel.wallet

import android.content.Intent
import android.os.Looper
import android.webkit.WebView
import jp.bravovel.wallet.enums.SchemeType
import jp.bravovel.wallet.remittance.enums.GetParameterType
import jp.bravovel.wallet.remittance.ui.activity.RemitUrlRequestActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Request money by URL: the copy toast and the share text's introduction are texts. */
@RunWith(RobolectricTestRunner::class)
class RemitUrlRequestTest {
    @get:Rule val signedIn = SignedInServer()

    @Test
    fun copyAndShareShowTexts() {
        val app = RuntimeEnvironment.getApplication()
        val remitUrl = app.getString(R.string.remit_url_request_onetimecode) + "123456789012"
        // as RemitUrlRequestInputActivity starts it once the code is issued
        val screen = Robolectric.buildActivity(RemitUrlRequestActivity::class.java, Intent(app, RemitUrlRequestActivity::class.java)
            .putExtra(GetParameterType.URL.paramType, remitUrl).putExtra(GetParameterType.MESSAGE.paramType, "lunch")
            .putExtra(GetParameterType.AMOUNT.paramType, "500")).setup().get()
        val webView = screen.findViewById<WebView>(R.id.remitView)
        val page = shadowOf(webView).webViewClient
        // the page's copy button
        page.shouldOverrideUrlLoading(webView, SchemeType.REMIT_REQUEST_URL_COPY.schemeUrl + remitUrl)
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("://"))
        // the share button: an introduction, then the message and the URL
        page.shouldOverrideUrlLoading(webView, SchemeType.REMIT_REQUEST_URL_OTHERS.schemeUrl)
        val text = shadowOf(app).nextStartedActivity.getStringExtra(Intent.EXTRA_TEXT)!!.split("\n")
        assertEquals(listOf("lunch", remitUrl), text.drop(1))
        assertFalse(text[0], text[0].contains("://"))
    }
}
