package jp.bravovel.wallet

import android.app.Activity
import android.widget.TextView
import jp.bravovel.wallet.activity.UserAgreementActivity
import jp.bravovel.wallet.util.trans.UserAgreementTransHelper
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** ID-sync terms: the screen WalletMainActivity opens for ID-sync status "none" shows the terms the server holds. */
@RunWith(RobolectricTestRunner::class)
class IdSyncTermsTest {
    @get:Rule val signedIn = SignedInServer()

    @Test
    fun termsAreShown() {
        // as WalletMainActivity.startUserAgreementActivity(1) opens it
        val main = Robolectric.buildActivity(Activity::class.java).setup().get()
        UserAgreementTransHelper.moveUserAgreement(main, 1, false)
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(UserAgreementActivity::class.java.name, intent.component?.className)
        val screen = buildStarted(intent)
        val title = screen.findViewById<TextView>(R.id.agree_title)
        for (i in 0 until 50) {
            shadowOf(android.os.Looper.getMainLooper()).idle()
            if (title.text.isNotEmpty() || shadowOf(screen).nextStartedActivity != null) break
            Thread.sleep(100)
        }
        assertEquals("ID連携に関する規約", title.text.toString())
        assertEquals("広告IDとウォレットの会員情報の連携についての規約です。", screen.findViewById<TextView>(R.id.agree_body).text.toString())
    }
}
