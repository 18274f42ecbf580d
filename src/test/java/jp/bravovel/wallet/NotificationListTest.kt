package jp.bravovel.wallet

import android.app.Application
import android.graphics.Typeface
import android.os.Looper
import android.widget.ListView
import android.widget.TextView
import jp.bravovel.wallet.activity.NotificationDetailActivity
import jp.bravovel.wallet.activity.NotificationListActivity
import jp.bravovel.wallet.logic.UpdateTopScreenInfoLogic
import jp.bravovel.wallet.model.SimpleInteger
import jp.bravovel.wallet.stubserver.WalletState
import jp.bravovel.wallet.util.WalletUtil
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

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

    @Test
    fun readNoticeIsInNormalTypeAfterScrollingPastUnreadOnes() {
        val read = server.state.notices[0]
        assertEquals(0, (UpdateTopScreenInfoLogic(app, null).execute() as SimpleInteger).resultCode)
        openList() // the user opens the list once: its notice is read from now on
        for (i in 10..21) server.state.notices.add( // then newer notices arrive, listed above it
            WalletState.Notice("20$i", "新着$i", "本文$i", "", "202602${i}000000"))
        assertEquals(0, (UpdateTopScreenInfoLogic(app, null).execute() as SimpleInteger).resultCode)
        val listView = openList()
        assertEquals(Typeface.BOLD, listView.getChildAt(0).findViewById<TextView>(R.id.notifi_body).typeface.style)
        for (i in 0 until 50) { // the user scrolls down to the last (read) notice; rows scrolled off are reused
            if (listView.lastVisiblePosition == listView.adapter.count - 1) break
            listView.scrollListBy(listView.height / 3)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        }
        val row = listView.getChildAt(listView.childCount - 1)
        assertEquals(read.text1, row.findViewById<TextView>(R.id.notifi_body).text.toString())
        assertEquals(Typeface.NORMAL, row.findViewById<TextView>(R.id.notifi_body).typeface.style)
        assertEquals(Typeface.NORMAL, row.findViewById<TextView>(R.id.notifi_title).typeface.style)
    }

    /** Opens the notification list as the side menu does; waits for its rows (Core 1007) laid out on the screen. */
    private fun openList(): ListView {
        val list = Robolectric.buildActivity(NotificationListActivity::class.java,
            NotificationListActivity.createIntent(app, WalletUtil.getLoginState())).setup().get()
        val listView = list.findViewById<ListView>(R.id.notification_list)
        for (i in 0 until 30) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            if (listView.childCount > 0) break
            Thread.sleep(100)
        }
        return listView
    }
}
