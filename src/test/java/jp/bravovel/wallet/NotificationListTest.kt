package jp.bravovel.wallet

import android.app.Application
import android.os.Looper
import android.widget.ListView
import android.widget.TextView
import jp.bravovel.wallet.activity.NotificationDetailActivity
import jp.bravovel.wallet.activity.NotificationListActivity
import jp.bravovel.wallet.logic.UpdateTopScreenInfoLogic
import jp.bravovel.wallet.model.SimpleInteger
import jp.bravovel.wallet.util.WalletUtil
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** A notice the wallet's servers (stand-in) hold reaches the notification list and its detail. */
@RunWith(RobolectricTestRunner::class)
class NotificationListTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    @get:Rule val signedIn = SignedInServer()
    private val server get() = signedIn.server

    @Test
    fun serversNoticeIsListedAndOpens() {
        val notice = server.state.notices[0]
        // the top-screen request as the list screen makes it (Core 1051 without parameter), which stores the notices
        assertEquals(0, (UpdateTopScreenInfoLogic(app, null).execute() as SimpleInteger).resultCode)
        // opened as the home's side menu opens it (NotificationTransHelper)
        val list = Robolectric.buildActivity(NotificationListActivity::class.java,
            NotificationListActivity.createIntent(app, WalletUtil.getLoginState())).setup().get()
        val listView = list.findViewById<ListView>(R.id.notification_list)
        for (i in 0 until 30) { // the list is read in the background (Core 1007)
            shadowOf(Looper.getMainLooper()).idle()
            if (listView.adapter != null) break
            Thread.sleep(100)
        }
        shadowOf(listView).populateItems()
        val row = listView.getChildAt(0)
        assertEquals(notice.text1, row.findViewById<TextView>(R.id.notifi_body).text.toString())
        listView.performItemClick(row, 0, 0)
        val detail = Robolectric.buildActivity(NotificationDetailActivity::class.java,
            shadowOf(list).nextStartedActivity).setup().get()
        assertEquals(notice.text1, detail.findViewById<TextView>(R.id.notifi_detail_title).text.toString())
        assertEquals(notice.text2, detail.findViewById<TextView>(R.id.notifi_detail_body).text.toString())
    }
}
