package jp.bravovel.wallet

import android.app.Application
import android.view.View
import android.webkit.WebView
import jp.bravovel.wallet.core.util.TwoStepAuthHelper
import jp.bravovel.wallet.ui.autocharge.RealTimeChargeAuthActivity
import jp.bravovel.wallet.ui.login.AuidLoginActivity
import jp.bravovel.wallet.ui.twostepauth.TwoStepAuthActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Two-step authentication (TwoStepAuthActivity, started after the sign-in): enable with the registered mail address. */
@RunWith(RobolectricTestRunner::class)
class TwoStepAuthTest {
    @get:Rule val signedIn = SignedInServer()
    private val app: Application get() = RuntimeEnvironment.getApplication()

    @Test
    fun registeredMailEnablesTwoStepAuth() {
        signedIn.state.mailAddress = "hanako@example.jp"
        val screen = buildStarted(TwoStepAuthActivity.createIntent(app))
        val web = screen.findViewById<WebView>(R.id.twoStepAuthWebView)
        // a mail address is registered, two-step not yet on: the enable page
        waitFor("enable page") { shadowOf(web).lastLoadedUrl == screen.getString(R.string.two_step_auth_enable) }

        // the page's "next": applied without codes, the app then has the one-time password mailed
        shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, "auwallet-web://next")
        waitFor("mail reserved") { signedIn.state.mailOnetmPwd != null && shadowOf(web).lastEvaluatedJavascript == "javascript:enableOneTimeCode();" }
        assertFalse(signedIn.state.twoStepAuthSet)

        // the user enters the mailed password
        shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, "auwallet-web://confirm?code1=" + signedIn.state.mailOnetmPwd)
        val close = "https://app.example/contents/sp/app/two_step_close.html"
        waitFor("applied") { shadowOf(web).lastLoadedUrl == close }
        assertTrue(signedIn.state.twoStepAuthSet)
        shadowOf(web).webViewClient.onPageFinished(web, close)
        assertTrue(TwoStepAuthHelper.getTwoStepAuthVerifiedInfo(app).twoStepAuthVerified)
        assertEquals(RealTimeChargeAuthActivity::class.java.name, shadowOf(screen).nextStartedActivity.component?.className)
    }

    @Test
    fun closeFromMailSettingRestartsThenCloseLogsOut() {
        signedIn.state.mailAddress = "hanako@example.jp"
        val screen = buildStarted(TwoStepAuthActivity.createIntent(app))
        val web = screen.findViewById<WebView>(R.id.twoStepAuthWebView)
        val enable = screen.getString(R.string.two_step_auth_enable)
        waitFor("enable page") { shadowOf(web).lastLoadedUrl == enable }
        // the page's mail-setting link, closed there: back to the start of the flow
        shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, "auwallet-web://setting")
        assertEquals(screen.getString(R.string.two_step_auth_mail_setting), shadowOf(web).lastLoadedUrl)
        val close = screen.findViewById<View>(R.id.closeIcon)
        tap(close)
        waitFor("enable page again") { shadowOf(web).lastLoadedUrl == enable }
        // closed on the enable page: the user is logged out (the wallet's logout page opens)
        tap(close)
        assertEquals(AuidLoginActivity::class.java.name, nextStarted(screen, 30)?.component?.className)
    }
}
