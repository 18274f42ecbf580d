package jp.bravovel.wallet

import android.app.Activity
import android.app.Application
import android.os.Looper
import android.widget.Button
import android.widget.RadioButton
import android.widget.TextView
import jp.bravovel.wallet.activity.PrepaidPayoutActivity
import jp.bravovel.wallet.common.WalletCommon
import jp.bravovel.wallet.logic.UpdateTopScreenInfoLogic
import jp.bravovel.wallet.view.dialog.PayoutMissingErrorDialog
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
import org.robolectric.shadows.ShadowDialog

/** The transfer hub shows the cash and prepaid balances that the wallet's servers (stand-in) hold. */
@RunWith(RobolectricTestRunner::class)
class PrepaidPayoutTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    @get:Rule val signedIn = SignedInServer()
    private val server get() = signedIn.server

    @Test
    fun showsTheServersCashAndPrepaidBalances() {
        server.state.jbankStatus = 3 // bank account identity confirmed: the side menu may open the hub
        // the home's top-screen fetch (Core 1051) stores the card and bank status that the side menu checks
        UpdateTopScreenInfoLogic(app, null).execute()
        server.state.cashBalance = 2345
        server.state.prepaidBalance = 6789
        val menuHost = Robolectric.buildActivity(Activity::class.java).setup().get()
        assertTrue(WalletCommon.startPrepaidPayoutIfValidElseReturnFalse(menuHost))
        val hub = Robolectric.buildActivity(PrepaidPayoutActivity::class.java,
            shadowOf(menuHost).nextStartedActivity).setup().get()
        val cash = hub.findViewById<TextView>(R.id.cashBalance)
        val prepaid = hub.findViewById<TextView>(R.id.prepaidBalance)
        for (i in 0 until 50) { // the hub fetches the top screen (Core 1051), then reads the stored balances (1053)
            shadowOf(Looper.getMainLooper()).idle()
            if (prepaid.text.toString() == "6,789") break
            Thread.sleep(100)
        }
        assertEquals("2,345", cash.text.toString())
        assertEquals("6,789", prepaid.text.toString())
        // the cash balance may be sent: direct input opens the transfer page
        hub.findViewById<RadioButton>(R.id.remitSelectManualInputRadio).isChecked = true
        tap(hub.findViewById<Button>(R.id.remitNextButton))
        assertEquals(hub.getString(R.string.transfer_set_url), shadowOf(hub).nextStartedActivity.dataString)
    }

    @Test
    fun tooLittleCashOffersWaysToChargeAndOkOpensTheChosenOne() {
        server.state.jbankStatus = 3
        UpdateTopScreenInfoLogic(app, null).execute()
        server.state.cashBalance = 50
        server.state.prepaidBalance = 4000
        val menuHost = Robolectric.buildActivity(Activity::class.java).setup().get()
        assertTrue(WalletCommon.startPrepaidPayoutIfValidElseReturnFalse(menuHost))
        val hub = buildStarted(shadowOf(menuHost).nextStartedActivity)
        waitFor("balances") { hub.findViewById<TextView>(R.id.prepaidBalance).text.toString() == "4,000" }
        Thread.sleep(900) // past the double-tap guard (CoreSupport.isFastDoubleClick)
        tap(hub.findViewById<Button>(R.id.remitNextButton)) // under 100 yen of cash: the chooser opens
        val chooser = ShadowDialog.getLatestDialog() as PayoutMissingErrorDialog
        val main = shadowOf(Looper.getMainLooper()) // at most 1,000 tasks: a layout that never settles fails, not hangs
        for (i in 0 until 1000) if (!main.isIdle) main.runOneTask()
        assertTrue("the chooser keeps laying itself out", main.isIdle)
        tap(chooser.findViewById<RadioButton>(R.id.charge_select_radio_au_shop))
        tap(chooser.findViewById<Button>(R.id.charge_button))
        assertEquals(hub.getString(R.string.charge_shop_url), nextStarted(hub, 50)?.dataString)
        assertFalse(chooser.isShowing)
    }
}
