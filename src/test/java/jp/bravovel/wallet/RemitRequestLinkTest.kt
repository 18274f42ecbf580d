package jp.bravovel.wallet

import android.content.Intent
import jp.bravovel.wallet.enums.SchemeType
import jp.bravovel.wallet.remittance.ui.activity.RemitRequestActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** An incoming transfer-request link (auwallet2://soukin?#<code>) opens the transfer page with the request's amount. */
@RunWith(RobolectricTestRunner::class)
class RemitRequestLinkTest {
    @get:Rule val signedIn = SignedInServer()

    @Test
    fun linkOpensTheTransferPage() {
        val app = RuntimeEnvironment.getApplication()
        val code = signedIn.state.issueRemitCode(700)
        // as WalletMainActivity.startScheme starts it for the link
        val screen = Robolectric.buildActivity(RemitRequestActivity::class.java, Intent(app, RemitRequestActivity::class.java)
            .putExtra(SchemeType.REMIT_REQUEST.schemeUrl, "auwallet2://soukin?#${code.code}")).setup().get()
        val page = nextStarted(screen, 50)?.data
        assertTrue(page.toString(), page.toString().startsWith(app.getString(R.string.transfer_set_url)))
        assertEquals("700", page!!.getQueryParameter("amount"))
        assertEquals(signedIn.state.wmMgNumber, page.getQueryParameter("serial"))
    }
}
