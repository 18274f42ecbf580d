package jp.bravovel.wallet

import android.content.Intent
import android.os.Looper
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import jp.bravovel.wallet.enums.SchemeType
import jp.bravovel.wallet.logic.QrPayLogic
import jp.bravovel.wallet.logic.ReadQrCodeLogic
import jp.bravovel.wallet.logic.param.QrPayParam
import jp.bravovel.wallet.logic.param.ReadQrCodeParam
import jp.bravovel.wallet.qr.remote.model.response.ReadQrCodeInfo
import jp.bravovel.wallet.ui.campaignhistory.CampaignHistoryActivity
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** A campaign's participation history lists the code payments the wallet's servers (stand-in) counted for it. */
@RunWith(RobolectricTestRunner::class)
class CampaignHistoryTest {
    @get:Rule val signedIn = SignedInServer()

    /** The history screen as the link [url] opens it, once its list has come. */
    private fun open(url: String): CampaignHistoryActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), CampaignHistoryActivity::class.java)
            .putExtra(SchemeType.CAMPAIGN_HISTORY_DETAIL.schemeUrl, url)
        val screen = Robolectric.buildActivity(CampaignHistoryActivity::class.java, intent).setup().get()
        val history = screen.findViewById<RecyclerView>(R.id.settlementHistory)
        for (i in 0 until 50) { // getCampaignHistory is asked in the background
            shadowOf(Looper.getMainLooper()).idle()
            if (history.adapter != null) break
            Thread.sleep(100)
        }
        return screen
    }

    @Test
    fun campaignHistoryListsThePaymentsItCounted() {
        val state = signedIn.state
        val app = RuntimeEnvironment.getApplication()
        val quiche = (ReadQrCodeLogic(app, ReadQrCodeParam("STUBSHOP-0001")).execute() as ReadQrCodeInfo).quicheif!!
        QrPayLogic(app, QrPayParam(quiche.procNo!!, quiche.onetmQrCd!!, "1000", "", "")).execute() // 5 points
        val campaign = state.campaigns[0]
        // opened as the campaign web page's link auwallet://pay-campaign?id= opens it (WebViewActivity)
        val url = SchemeType.CAMPAIGN_HISTORY_DETAIL.schemeUrl + "?id=" + campaign.id
        val screen = open(url)
        val history = screen.findViewById<RecyclerView>(R.id.settlementHistory)
        assertEquals(campaign.title, screen.findViewById<TextView>(R.id.titleText).text.toString())
        @Suppress("UNCHECKED_CAST")
        val adapter = history.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        assertEquals(1, adapter.itemCount)
        val row = adapter.createViewHolder(history, 0).also { adapter.bindViewHolder(it, 0) }.itemView
        assertEquals("${state.merchants["STUBSHOP"]} 本店", row.findViewById<TextView>(R.id.shopName).text.toString())
        // paid today (the servers' clock, Tokyo time)
        val today = SimpleDateFormat("MM/dd", Locale.US).apply { timeZone = TimeZone.getTimeZone("Asia/Tokyo") }.format(Date())
        assertEquals(today, row.findViewById<TextView>(R.id.date).text.toString())
        assertEquals("5", screen.findViewById<TextView>(R.id.acquisitionPoints).text.toString())
    }

    @Test
    fun campaignLinkWithFurtherParametersOpensItsHistory() {
        val campaign = signedIn.state.campaigns[0]
        // the page's link may carry more parameters after the campaign's id
        val url = SchemeType.CAMPAIGN_HISTORY_DETAIL.schemeUrl + "?id=" + campaign.id + "&from=top"
        val screen = open(url)
        assertEquals(campaign.title, screen.findViewById<TextView>(R.id.titleText).text.toString())
    }
}
