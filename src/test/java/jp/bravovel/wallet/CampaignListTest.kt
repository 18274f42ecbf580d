package jp.bravovel.wallet

import android.os.Looper
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import jp.bravovel.wallet.ui.home.campaign.AllCampaignFragment
import jp.bravovel.wallet.ui.home.campaign.CampaignFragment
import jp.bravovel.wallet.ui.home.campaign.CouponCampaignFragment
import jp.bravovel.wallet.ui.home.campaign.OtherCampaignFragment
import jp.bravovel.wallet.ui.home.campaign.PointCampaignFragment
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The campaigns the wallet's servers (stand-in) hold are listed on the home, all of them and each by its kind. */
@RunWith(RobolectricTestRunner::class)
class CampaignListTest {
    @get:Rule val signedIn = SignedInServer()

    private fun fragments(fm: androidx.fragment.app.FragmentManager): List<Fragment> =
        fm.fragments.flatMap { listOf(it) + fragments(it.childFragmentManager) }

    /** The titles a campaign page lists (its rows bound as the list binds them). */
    private fun titles(page: CampaignFragment): List<String> {
        val list = page.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        @Suppress("UNCHECKED_CAST")
        val adapter = (list.adapter ?: return emptyList()) as RecyclerView.Adapter<RecyclerView.ViewHolder>
        return (0 until adapter.itemCount).map { i ->
            val holder = adapter.createViewHolder(list, adapter.getItemViewType(i))
            adapter.bindViewHolder(holder, i)
            holder.itemView.findViewById<TextView>(R.id.campaign_body).text.toString()
        }
    }

    private inline fun <reified T : CampaignFragment> page(main: FragmentActivity, wanted: Int): T {
        for (i in 0 until 50) { // the home asks the server in the background (topScreenInquiry with getCampaignFlg)
            shadowOf(Looper.getMainLooper()).idle()
            val page = fragments(main.supportFragmentManager).filterIsInstance<T>().firstOrNull()
            if (page?.view != null && titles(page).size >= wanted) return page
            Thread.sleep(100)
        }
        return fragments(main.supportFragmentManager).filterIsInstance<T>().first()
    }

    @Test
    fun serversCampaignsAreListedByKind() {
        val campaigns = signedIn.state.campaigns
        val main = startMain()
        // the campaigns load when their tab comes on screen: once the home shows the balance, the user scrolls its header away
        waitFor("the home's panels") { main.findViewById<RecyclerView>(R.id.prepaidContents)?.adapter != null }
        main.findViewById<com.google.android.material.appbar.AppBarLayout>(R.id.appBarLayout).setExpanded(false, true)
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
        assertEquals(campaigns.map { it.title }, titles(page<AllCampaignFragment>(main, campaigns.size)))
        val tabs = main.findViewById<TabLayout>(R.id.campaignTab)
        for ((index, kind) in listOf(1 to "1", 2 to "2", 3 to "3")) {
            tabs.getTabAt(index)!!.select()
            val page: CampaignFragment = when (index) {
                1 -> page<PointCampaignFragment>(main, 1)
                2 -> page<CouponCampaignFragment>(main, 1)
                else -> page<OtherCampaignFragment>(main, 1)
            }
            assertEquals(campaigns.filter { it.kind == kind }.map { it.title }, titles(page))
        }
    }
}
