package jp.bravovel.wallet

import android.content.Intent
import android.widget.TextView
import jp.bravovel.wallet.activity.InternetErrorActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The network error screen shows its message on the area that takes the tap to try again. */
@RunWith(RobolectricTestRunner::class)
class InternetErrorTest {
    @get:Rule val signedIn = SignedInServer()

    @Test
    fun messageShownAndTapRetries() {
        // started as the main screen starts it (WalletMainActivity.startInterNetErrorActivity)
        val error = buildStarted(Intent(RuntimeEnvironment.getApplication(), InternetErrorActivity::class.java)
            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("AGREE_TYPE", 1))
        val message = error.findViewById<TextView>(R.id.internet_error_message)
        assertTrue(message.isShown)
        assertEquals(error.getString(R.string.internet_error_message), message.text.toString())
        // the message lies on the area whose tap runs the version check again (Core 1015)
        val area = error.findViewById<android.view.ViewGroup>(R.id.internet_error_layout)
        assertEquals(area, message.parent)
        tap(area)
    }
}
