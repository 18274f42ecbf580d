package jp.bravovel.wallet

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import jp.bravovel.wallet.stubserver.WalletState
import jp.bravovel.wallet.ui.point.history.PointHistoryActivity
import jp.bravovel.wallet.ui.point.management.PointManagementFragment
import jp.bravovel.wallet.ui.point.management.PointPossessionFragment
import jp.bravovel.wallet.ui.main.WalletMainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The point tab shows the points the wallet server holds (held, expiring), its ways to use and earn them and its point campaigns. */
@RunWith(RobolectricTestRunner::class)
class PointTabTest {
    @get:Rule val signedIn = SignedInServer()
    private val state get() = signedIn.state

    @Test
    fun pointTabShowsTheServersPointsAndOpensTheHistory() {
        state.points = 1234
        state.expiringPoints = 56
        state.pointsExpireDate = "20270305"
        val main = Robolectric.buildActivity(WalletMainActivity::class.java).setup().get()
        main.findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.navigation_point
        // the tab's child panels (declared in its layout) get the point inquiry's answer (pontaPointUseInquiry)
        val possession = awaitValue(50) {
            allFragments(main.supportFragmentManager).filterIsInstance<PointPossessionFragment>().firstOrNull()
                ?.view?.takeIf { it.findViewById<TextView>(R.id.pointPossessionValue).text.isNotEmpty() }
        }
        assertNotNull(possession)
        assertEquals("1,234", possession!!.findViewById<TextView>(R.id.pointPossessionValue).text.toString())
        assertEquals(main.getString(R.string.invalid_point, "56", "3", "5"),
            possession.findViewById<TextView>(R.id.expectedRevocationPointText).text.toString())
        val tab = allFragments(main.supportFragmentManager).filterIsInstance<PointManagementFragment>().single().requireView()
        fun titles(grid: Int) = boundRows(tab.findViewById<RecyclerView>(grid)).map { it.findViewById<TextView>(R.id.gridIconTitle).text.toString() }
        assertEquals(state.pointUses.map { it.title }, titles(R.id.pointUseGridArea))
        assertEquals(state.pointServices.map { it.title }, titles(R.id.accumulatePointGridArea))
        assertTrue(tab.findViewById<LinearLayout>(R.id.pointCampaignArea).isShown)
        assertEquals(state.campaigns.count { it.kind == "1" }, tab.findViewById<RecyclerView>(R.id.pointCampaign).adapter!!.itemCount)
        // the history link of the possession panel
        tap(possession.findViewById<LinearLayout>(R.id.pointHistoryLabel))
        assertEquals(PointHistoryActivity::class.java.name, shadowOf(main).nextStartedActivity?.component?.className)
    }

    /** The point tab, opened from the bottom navigation, once it shows its area of products to buy with points. */
    private fun pointTabWithProducts(): View {
        val main = Robolectric.buildActivity(WalletMainActivity::class.java).setup().get()
        tap(main.findViewById<View>(R.id.navigation_point))
        return awaitValue(50) {
            allFragments(main.supportFragmentManager).filterIsInstance<PointManagementFragment>().firstOrNull()
                ?.view?.takeIf { it.findViewById<View>(R.id.pointPurchaseArea).isShown }
        } ?: throw AssertionError("no products to buy with points on the point tab")
    }

    @Test
    fun pointTabShowsThePontaLinkTheAuPointsAndTheProductsOfTheState() {
        state.pontaLinked = false
        state.auCommonPoints = 200
        state.pointProducts.add(WalletState.Product("PR0001", "https://wallet.example/product/PR0001", 1500))
        val tab = pointTabWithProducts()
        assertTrue(tab.findViewById<View>(R.id.linkPontaArea).isShown) // Ponta not linked: the link panel
        assertTrue(tab.findViewById<View>(R.id.pointDetails).isShown) // the au / Ponta breakdown
        assertEquals("200", tab.findViewById<TextView>(R.id.auPointText).text.toString())
        assertTrue(tab.findViewById<View>(R.id.paymaUseablePointArea).isShown) // the payma_point link beside the products
    }

    @Test
    fun aProductCardShowsItsPriceAndBadges() {
        state.pointProducts.add(WalletState.Product("PR0002", "https://wallet.example/product/PR0002", 1980).apply { shipFree = true; premium = true })
        val products = pointTabWithProducts().findViewById<View>(R.id.pointPurchaseView).findViewById<RecyclerView>(R.id.recyclerView)
        val card = awaitValue(50) { shownRows(products).firstOrNull() }
        assertNotNull(card)
        assertEquals("1,980", card!!.findViewById<TextView>(R.id.price).text.toString())
        for (part in listOf(R.id.price, R.id.badge_ship_free, R.id.badge_premium)) {
            val v = card.findViewById<View>(part)
            assertTrue("${v.resources.getResourceEntryName(part)} shown with a size", v.isShown && v.width > 0 && v.height > 0)
        }
    }
}
