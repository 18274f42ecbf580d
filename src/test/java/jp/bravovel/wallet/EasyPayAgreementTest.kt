package jp.bravovel.wallet

import android.os.Looper
import android.widget.TextView
import jp.bravovel.wallet.activity.EasyPayAgreementActivity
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

/** Easy-pay charge agreement: the terms the server holds (Core 1031) are shown; agreeing (Core 1052) is kept by the server. */
@RunWith(RobolectricTestRunner::class)
class EasyPayAgreementTest {
    @get:Rule val signedIn = SignedInServer()

    private fun waitFor(cond: () -> Boolean) {
        for (i in 0 until 50) {
            shadowOf(Looper.getMainLooper()).idle()
            if (cond()) return
            Thread.sleep(100)
        }
    }

    @Test
    fun agreeingToTheTermsIsKeptByTheServer() {
        assertFalse(signedIn.state.easyPayRulesAccepted)
        // started as the easy-pay panel and UserAgreementTransHelper start it
        val screen = Robolectric.buildActivity(EasyPayAgreementActivity::class.java,
            EasyPayAgreementActivity.createIntent(RuntimeEnvironment.getApplication())).setup().get()
        val credit = screen.findViewById<TextView>(R.id.agree_body)
        waitFor { credit.text.isNotEmpty() }
        // not accepted yet: the credit-limit text and the easy-pay rules, side by side
        assertEquals("ご利用上限額 50000円", credit.text.toString())
        assertEquals("かんたん決済チャージ利用規約（第1版）", screen.findViewById<TextView>(R.id.agree_body2).text.toString())

        tap(screen.findViewById<TextView>(R.id.agreebutton))
        waitFor { screen.isFinishing }
        assertTrue(signedIn.state.easyPayRulesAccepted)
        // back to the panel with result 2 (agreed)
        assertTrue(screen.isFinishing)
        assertEquals(2, shadowOf(screen).resultCode)
        // opened again: nothing left to agree to, it closes at once with the same result
        val again = Robolectric.buildActivity(EasyPayAgreementActivity::class.java,
            EasyPayAgreementActivity.createIntent(RuntimeEnvironment.getApplication())).setup().get()
        waitFor { again.isFinishing }
        assertEquals(2, shadowOf(again).resultCode)
    }
}
