package jp.bravovel.wallet

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import jp.bravovel.wallet.activity.PrepaidPayoutActivity
import jp.bravovel.wallet.ui.main.WalletMainActivity
import jp.bravovel.wallet.ui.sidemenu.SideMenuAdapter
import jp.bravovel.wallet.ui.sidemenu.model.SideMenuItemNotice
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Opens the main screen's side menu as a user does and returns the row it shows for the item at the position. */
fun sideMenuRow(main: Activity, position: Int): View {
    main.findViewById<DrawerLayout>(R.id.drawerLayout).openDrawer(GravityCompat.START, false) // no slide: nothing draws here
    shadowOf(Looper.getMainLooper()).idle()
    val list = main.findViewById<RecyclerView>(R.id.drawerList)
    list.scrollToPosition(position)
    shadowOf(Looper.getMainLooper()).idle()
    return list.findViewHolderForAdapterPosition(position)!!.itemView
}

/** The main screen's side menu lists the prepaid entries and the unread notices the wallet's servers (stand-in) give. */
@RunWith(RobolectricTestRunner::class)
class SideMenuTest {
    @get:Rule val signedIn = SignedInServer()
    private val server get() = signedIn.server

    private fun texts(view: View, out: MutableList<String> = mutableListOf()): List<String> {
        if (view is TextView && view.visibility == View.VISIBLE && view.text.isNotBlank()) out.add(view.text.toString())
        if (view is ViewGroup) for (i in 0 until view.childCount) texts(view.getChildAt(i), out)
        return out
    }

    @Test
    fun drawerListsTheServersEntriesAndTransferOpensTheHub() {
        server.state.jbankStatus = 3 // bank account identity confirmed: the transfer hub may open
        val main = Robolectric.buildActivity(WalletMainActivity::class.java).setup().get()
        val drawerList = main.findViewById<RecyclerView>(R.id.drawerList)
        val transfer = "送金する"
        for (i in 0 until 50) { // the home tab fetches the top screen (Core 1051), then rebuilds the drawer from the stored menu
            shadowOf(Looper.getMainLooper()).idle()
            if ((drawerList.adapter as? SideMenuAdapter)?.items?.any { it.text == transfer } == true) break
            Thread.sleep(100)
        }
        val adapter = drawerList.adapter as SideMenuAdapter
        val rows = (0 until adapter.itemCount).map { i ->
            adapter.createViewHolder(drawerList, adapter.getItemViewType(i)).also { adapter.bindViewHolder(it, i) }
        }
        val shown = rows.map { texts(it.itemView).joinToString(" ") }
        // the prepaid group lists the server's entries (sideMenuStatus) under its header
        val header = shown.indexOf(main.getString(R.string.sidemenu_prepaid_header))
        assertEquals(listOf("チャージする", transfer), shown.subList(header + 1, header + 3))
        // the notices entry carries the number of the server's notices, all unread
        assertEquals(server.state.notices.size, adapter.items.filterIsInstance<SideMenuItemNotice>().single().badgeNum)
        // tapping the transfer entry (auwallet://transfer) opens the transfer hub
        tap(sideMenuRow(main, shown.indexOf(transfer)))
        assertEquals(PrepaidPayoutActivity::class.java.name, shadowOf(main).nextStartedActivity.component?.className)
    }
}
