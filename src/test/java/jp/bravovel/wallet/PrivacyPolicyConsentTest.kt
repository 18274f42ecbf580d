package jp.bravovel.wallet

import android.os.Looper
import android.widget.Button
import android.widget.TextView
import jp.bravovel.wallet.activity.PrivacyPolicyManagerActivity
import jp.bravovel.wallet.activity.StartActivity
import jp.bravovel.wallet.core.util.AutoChargeUseHelper
import jp.bravovel.wallet.core.util.TwoStepAuthHelper
import jp.bravovel.wallet.ui.main.DeviceCredentialActivity
import jp.bravovel.wallet.ui.main.WalletMainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Privacy-policy consent (PPM): an agreement not chosen on the server leads the launch to the consent screen. */
@RunWith(RobolectricTestRunner::class)
class PrivacyPolicyConsentTest {
    @get:Rule val signedIn = SignedInServer()
    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun launchShowsConsentAndAgreeingSendsItAndOpensMain() {
        // the device passed the two-step and real-time charge authentications before
        TwoStepAuthHelper.updateTwoStepAuthVerifiedInfo(app, true)
        AutoChargeUseHelper.updateAutoChargeUseInfo(app, true)
        // the wallet's privacy policy is in a new version, not chosen yet; the other agreements were accepted
        signedIn.state.agreementVersion = "2"
        signedIn.state.agreements.replaceAll { _, _ -> "1" }
        signedIn.state.agreements["A013A"] = "2"
        val route = startFromLauncher(50)
        assertEquals(listOf(DeviceCredentialActivity::class.java, StartActivity::class.java, PrivacyPolicyManagerActivity::class.java),
            route.map { it.javaClass })
        val consent = route.last()
        // the screen shows the personal-data policy text that the server holds (Core 1058)
        val detail = consent.findViewById<TextView>(R.id.privacy_detail)
        for (i in 0 until 50) {
            if (detail.text.isNotEmpty()) break
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(100)
        }
        assertTrue(detail.text.toString(), detail.text.contains("第2版"))
        assertTrue(consent.findViewById<Button>(R.id.agreeButton).isShown)
        tap(consent.findViewById<Button>(R.id.agreeButton))
        // the consent goes to the server (Core 1059) and the main screen opens
        assertEquals(WalletMainActivity::class.java.name, nextStarted(consent, 50)?.component?.className)
        assertEquals("1", signedIn.state.agreements["A013A"])
        assertTrue(signedIn.state.agreements.values.all { it == "1" })
    }
}
