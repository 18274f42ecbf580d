package jp.bravovel.wallet

import android.app.Application
import android.os.Looper
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import jp.bravovel.wallet.logic.QrPayLogic
import jp.bravovel.wallet.logic.ReadQrCodeLogic
import jp.bravovel.wallet.logic.param.QrPayParam
import jp.bravovel.wallet.logic.param.ReadQrCodeParam
import jp.bravovel.wallet.qr.remote.model.response.ReadQrCodeInfo
import jp.bravovel.wallet.ui.point.history.EarnPointHistoriesFragment
import jp.bravovel.wallet.ui.point.history.PointHistoryActivity
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The points a QR payment earns on the wallet servers (stand-in) are listed by the point history screen. */
@RunWith(RobolectricTestRunner::class)
class PointHistoryTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    @get:Rule val signedIn = SignedInServer()
    private val server get() = signedIn.server

    @Test
    fun earnedPointsOfAPaymentAreListed() {
        val quiche = (ReadQrCodeLogic(app, ReadQrCodeParam("STUBSHOP-0001")).execute() as ReadQrCodeInfo).quicheif!!
        QrPayLogic(app, QrPayParam(quiche.procNo!!, quiche.onetmQrCd!!, "1200", "", "")).execute()
        assertEquals(1, server.state.pointHistory.size)
        // opened as the point tab's possession panel opens it (PointHistoryActivity.createIntent, no extras)
        val activity = Robolectric.buildActivity(PointHistoryActivity::class.java,
            PointHistoryActivity.createIntent(app)).setup().get()
        var list: RecyclerView? = null
        for (i in 0 until 50) { // both inquiries are made in the background
            shadowOf(Looper.getMainLooper()).idle()
            list = activity.supportFragmentManager.fragments[0].childFragmentManager.fragments
                .filterIsInstance<EarnPointHistoriesFragment>().firstOrNull()
                ?.view?.findViewById<RecyclerView>(R.id.recyclerView)?.takeIf { it.adapter != null }
            if (list != null) break
            Thread.sleep(100)
        }
        shadowOf(Looper.getMainLooper()).idle() // the list's rows are laid out
        val row = list!!.getChildAt(1) // after the header row
        assertEquals("${server.state.merchants["STUBSHOP"]} お支払い", row.findViewById<TextView>(R.id.pointAbstract).text.toString())
        assertEquals("6", row.findViewById<TextView>(R.id.occurrencePoint).text.toString())
        // the possession panel above the tabs shows the server's point total (pontaPointUseInquiry)
        assertEquals(server.state.points.toString(), activity.findViewById<TextView>(R.id.pointPossessionValue).text.toString())
    }
}
