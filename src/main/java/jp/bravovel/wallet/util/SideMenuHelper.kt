/*
 * Builds and wires the side menu. loadMenuItems runs two async Synapse calls in a chain: the
 * unread-notification load first, then the service list load. It then logs a shown event for each
 * service and builds the menu items with SideMenuItemGroup, using the cached wallet info and the
 * ADG settings. The result is passed to the callback. The caller then passes those items to
 * createMenuAdapter, which closes the drawer after item taps, and setMenuAdapter attaches the
 * adapter to a RecyclerView.
 */
package jp.bravovel.wallet.util

import android.content.Context
import android.view.View
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.sybedor.synapse.kddi.android.library.Synapse
import com.sybedor.synapse.kddi.android.library.SynapseAnalytics
import com.sybedor.synapse.kddi.android.library.SynapseAppItem
import com.sybedor.synapse.kddi.android.library.SynapseListCallback
import com.sybedor.synapse.kddi.android.library.SynapseNotificationCallback
import jp.bravovel.wallet.enums.SideMenuAdgShowType
import jp.bravovel.wallet.model.WalletInfo
import jp.bravovel.wallet.ui.sidemenu.SideMenuAdapter
import jp.bravovel.wallet.ui.sidemenu.SideMenuItemGroup
import jp.bravovel.wallet.ui.sidemenu.model.SideMenuItem

object SideMenuHelper {
    fun loadMenuItems(
        context: Context,
        walletInfo: WalletInfo? = null,
        adgItem: AdgItem,
        callback: (menuItemList: List<SideMenuItem>) -> Unit
    ) {
        // A null walletInfo keeps the earlier cached value, so later calls may leave it out. The
        // cache is read only when the list load finishes, so a newer call can change it before an
        // older load completes.
        walletInfo?.let { cacheWalletInfo = it }
        // 最新の通知有無を非同期で取得する
        Synapse.loadUnreadNotification(
            context,
            object : SynapseNotificationCallback {
                // The list load starts only after the notification load has finished. The value
                // passed to this callback is not used here.
                override fun onLoadingNotificationFinished(i: Int) {
                    // Synapseから最新のサービス一覧を非同期で取得する
                    Synapse.loadList(
                        context,
                        object : SynapseListCallback {
                            override fun onLoadingListFinished(list: List<SynapseAppItem>) {
                                // One tracking event is sent per service, before the menu is
                                // built. An empty list sends no events, but the callback still
                                // runs.
                                list.forEach { item ->
                                    SynapseAnalytics.trackServiceListItemShownEvent(
                                        context, item.id, item.lastNotificationId
                                    )
                                }
                                callback(
                                    SideMenuItemGroup().create(
                                        context,
                                        list,
                                        cacheWalletInfo,
                                        adgItem
                                    )
                                )
                            }
                        })
                }
            })
    }

    fun createMenuAdapter(
        context: Context,
        drawerLayout: DrawerLayout,
        itemList: List<SideMenuItem>
    ): SideMenuAdapter {
        return SideMenuAdapter(context, itemList).apply {
            setOnItemClickListener(object : SideMenuAdapter.OnItemClickListener {
                override fun onItemClick(
                    adapter: SideMenuAdapter, view: View, position: Int, item: SideMenuItem
                ) {
                    // tapAction receives the clicked view's context. The drawer closes only when
                    // tapAction returns true.
                    if (item.tapAction(view.context)) {
                        drawerLayout.closeDrawer(GravityCompat.START)
                    }
                }
            })
        }
    }

    fun setMenuAdapter(context: Context, listView: RecyclerView, arrayAdapter: SideMenuAdapter) {
        listView.run {
            // Tells the RecyclerView that its size does not depend on the adapter's contents.
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(context)
            adapter = arrayAdapter
        }
    }

    /**
     * サイドメニューADGの設定データ
     */
    data class AdgItem(
        val adgType: Int = SideMenuAdgShowType.DEFAULT.type,
        val nowItem: ArrayList<SideMenuItem>? = null
    )

    /**
     * Lives in the object, so it lasts for the whole process and is shared by every loadMenuItems
     * call.
     */
    private var cacheWalletInfo: WalletInfo? = null
}
