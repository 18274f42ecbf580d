package jp.bravovel.wallet

import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import jp.bravovel.wallet.core.util.ApiRequestIntervalManager
import jp.bravovel.wallet.enums.PrepaidContent
import jp.bravovel.wallet.qr.ui.fragment.QrFragment
import jp.bravovel.wallet.ui.home.service.PrepaidFragment
import jp.bravovel.wallet.ui.main.WalletMainActivity
import jp.bravovel.wallet.ui.mynapoint.MynaPointRegistrationActivity
import jp.bravovel.wallet.ui.ponta.PontaVirtualCardDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The home's prepaid panel, as the wallet server's card state, point program and control list make it: the Myna-point
 * and Ponta-card items (and the QR tab's Ponta card), and the buttons of the card states 1 (apply), 3 (first lock) and
 * 5 (use restriction), which open their pages.
 */
@RunWith(RobolectricTestRunner::class)
class PrepaidPanelTest {
    @get:Rule val signedIn = SignedInServer()
    private val state get() = signedIn.state

    private fun panel(main: WalletMainActivity, ready: (View) -> Boolean): View = awaitValue(50) {
        allFragments(main.supportFragmentManager).filterIsInstance<PrepaidFragment>().firstOrNull()?.view?.takeIf(ready)
    } ?: error("prepaid panel not shown: " + describe(main))

    /** The panel's items (PrepaidContent texts) as bound. */
    private fun items(panel: View, rows: (RecyclerView) -> List<View> = ::boundRows) = rows(panel.findViewById(R.id.prepaidContents))
        .associateBy { it.findViewById<AppCompatTextView>(R.id.prepaidContentText).text.toString() }

    @Test
    fun panelItemsAndCardStateButtons() {
        state.points = 4321
        val main = startMain()
        val items = items(panel(main) { (it.findViewById<RecyclerView>(R.id.prepaidContents).adapter?.itemCount ?: 0) > 0 }, ::shownRows)
        // Myna points (the server's control list enables it) opens its registration
        tap(items.getValue(PrepaidContent.MYNA_POINT.text).findViewById<View>(R.id.prepaidContent))
        assertEquals(MynaPointRegistrationActivity::class.java.name, shadowOf(main).nextStartedActivity?.component?.className)
        // the Ponta card (the server's point program: a personal customer) opens the virtual card with the points
        Thread.sleep(900) // past the double-tap guard (CoreSupport.isFastDoubleClick)
        tap(items.getValue(PrepaidContent.PONTA_VIRTUAL_CARD.text).findViewById<View>(R.id.prepaidContent))
        val points = awaitValue(50) {
            main.supportFragmentManager.fragments.filterIsInstance<PontaVirtualCardDialog>().firstOrNull()
                ?.view?.findViewById<TextView>(R.id.pointText)?.takeIf { it.text.isNotEmpty() }
        }
        assertEquals("4,321", points?.text.toString())
        main.supportFragmentManager.fragments.filterIsInstance<PontaVirtualCardDialog>().single().dismissAllowingStateLoss()
        // the QR tab's Ponta card button
        state.qrUseStarted = true
        main.findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.navigation_qr
        val qr = awaitValue(50) {
            allFragments(main.supportFragmentManager).filterIsInstance<QrFragment>().firstOrNull()
                ?.view?.takeIf { it.findViewById<FrameLayout>(R.id.pontaCardButtonArea).visibility == View.VISIBLE }
        }
        assertNotNull(qr)
        Thread.sleep(900)
        tap(qr!!.findViewById<ImageButton>(R.id.pontaCardButton))
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertTrue(main.supportFragmentManager.fragments.any { it is PontaVirtualCardDialog })
        main.finish()
        // the card states' buttons
        for ((status, page) in listOf(1 to R.string.prepaid_card_apply, 3 to R.string.prepaid_card_first_lock,
                5 to R.string.usage_limit)) {
            state.prepaidCardStatus = status
            ApiRequestIntervalManager.initialize()
            val home = startMain()
            val button = panel(home) { it.findViewById<Button>(R.id.prepaidFunctionButton).isShown }
                .findViewById<Button>(R.id.prepaidFunctionButton)
            tap(button)
            assertEquals("status $status", home.getString(page), shadowOf(home).nextStartedActivity?.dataString)
            home.finish()
        }
        // under use restriction (userStatusCode's prepaid digit 5) the panel offers neither the Ponta card nor Myna points
        val restrictedHome = startMain()
        val restricted = items(panel(restrictedHome) { (it.findViewById<RecyclerView>(R.id.prepaidContents).adapter?.itemCount ?: 0) > 0 })
        assertFalse(restricted.keys.toString(), PrepaidContent.PONTA_VIRTUAL_CARD.text in restricted)
        assertFalse(restricted.keys.toString(), PrepaidContent.MYNA_POINT.text in restricted)
    }
}
