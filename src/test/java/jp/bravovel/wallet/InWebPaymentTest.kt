package jp.bravovel.wallet

import android.content.Intent
import android.os.Looper
import android.widget.ImageButton
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import jp.bravovel.wallet.enums.SchemeType
import jp.bravovel.wallet.qr.ui.activity.QrSettlementActivity
import jp.bravovel.wallet.ui.paymentservice.PaymentServiceActivity
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** In-web payment: a mini app's page asks to pay (aupay://miniapp/payment?...); the server reads the merchant and amount from that URL. */
@RunWith(RobolectricTestRunner::class)
class InWebPaymentTest {
    @get:Rule val signedIn = SignedInServer()

    @Test
    fun inWebPaymentLowersTheBalance() {
        val state = signedIn.state
        // MiniAppActivity starts the payment screen with the event's URL
        val url = "aupay://miniapp/payment?merchantId=STUBSHOP-0001&amount=800"
        val screen = Robolectric.buildActivity(PaymentServiceActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), PaymentServiceActivity::class.java)
                .putExtra(SchemeType.PAYMENT_SERVICE_MINI.schemeUrl, url)).setup().get() as AppCompatActivity
        var confirm: DialogFragment? = null
        for (i in 0 until 50) { // readQrCode, in the background, then the confirmation with the store and amount
            shadowOf(Looper.getMainLooper()).idle()
            confirm = screen.supportFragmentManager.findFragmentByTag("confirm") as DialogFragment?
            if (confirm?.view != null) break
            Thread.sleep(100)
        }
        val before = state.balance()
        tap(confirm!!.requireView().findViewById<ImageButton>(R.id.amountConfirm))
        // qrPay: the result screen follows and the balance is 800 lower
        assertEquals(QrSettlementActivity::class.java.name, nextStarted(screen, 50)?.component?.className)
        assertEquals(before - 800, state.balance())
    }
}
