package jp.bravovel.wallet

import android.view.View
import com.google.android.material.bottomnavigation.BottomNavigationView
import jp.bravovel.wallet.qr.ui.activity.QrAgreementActivity
import jp.bravovel.wallet.ui.main.WalletMainActivity
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * The QR tab before code payment is started: its intro's button turns it on, and the QR screen then reloads. A class of
 * its own, so a JVM of its own: run before QrCouponsTest's payments in one JVM, its process-wide leftovers kept the next
 * payment's result screen from opening.
 */
@RunWith(RobolectricTestRunner::class)
class QrTurnOnTest {
    @get:Rule val signedIn = SignedInServer()

    @Test
    fun reloadAfterTurningCodePaymentOnShowsTheQrScreen() {
        // code payment not started yet: the QR tab opens on its intro, whose button turns it on
        val main = Robolectric.buildActivity(WalletMainActivity::class.java).setup().get()
        main.findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.navigation_qr
        tap(awaitValue(50) { main.findViewById<View>(R.id.qrTutorialButtonOnAuQr)?.takeIf { it.isShown } }
            ?: error("no intro: " + describe(main)))
        // the intro gives way to the QR screen, and the code payment terms open
        assertEquals(QrAgreementActivity::class.java.name, nextStarted(main, 50)?.component?.className)
        // the toolbar's reload icon reloads the QR screen (it has no intro left to hide)
        Thread.sleep(900) // past the double-tap guard (CoreSupport.isFastDoubleClick)
        tap(main.findViewById(R.id.reloadIcon))
        waitFor("the QR screen") { main.findViewById<View>(R.id.qrScreen).isShown }
    }
}
