package jp.bravovel.wallet

import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import jp.bravovel.wallet.activity.WebViewActivity
import jp.bravovel.wallet.core.util.ApiRequestIntervalManager
import jp.bravovel.wallet.stubserver.WalletState
import jp.bravovel.wallet.ui.home.DailyModalDialogFragment
import jp.bravovel.wallet.ui.home.HomeFragment
import jp.bravovel.wallet.ui.home.banner.BannerFragment
import jp.bravovel.wallet.ui.home.convenient.ConvenientFragment
import jp.bravovel.wallet.ui.home.service.CreditCardFragment
import jp.bravovel.wallet.ui.home.service.JbankFragment
import jp.bravovel.wallet.ui.home.service.jbankdetail.JbankDetailActivity
import jp.bravovel.wallet.ui.home.textad.TextAdFragment
import jp.bravovel.wallet.ui.main.WalletMainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The home tab's parts show what the wallet server holds: the grid of services (its daily-point item opens the daily
 * modal), banners and text ad, the credit card panel, the linked bank's panel and detail.
 */
@RunWith(RobolectricTestRunner::class)
class HomePartsTest {
    @get:Rule val signedIn = SignedInServer()
    private val state get() = signedIn.state

    /** The main screen on the home tab, which asks the server for the top screen (the last test's fetch time is reset). */
    private fun home(): WalletMainActivity {
        ApiRequestIntervalManager.initialize()
        return startMain()
    }

    private inline fun <reified T : androidx.fragment.app.Fragment> view(main: WalletMainActivity, crossinline ready: (View) -> Boolean): View =
        awaitValue(50) {
            allFragments(main.supportFragmentManager).filterIsInstance<T>().firstOrNull()?.view?.takeIf { ready(it) }
        } ?: error("${T::class.java.simpleName} not shown: " + describe(main))

    private fun firstOf(view: View, type: Class<*>): View? {
        if (type.isInstance(view)) return view
        if (view is ViewGroup) for (i in 0 until view.childCount) firstOf(view.getChildAt(i), type)?.let { return it }
        return null
    }

    @Test
    fun homeShowsTheServersParts() {
        state.jbankStatus = 3 // linked and identity confirmed: userStatusCode ends in 3
        state.jbankBookBalance = 123456
        state.jbankTimeDeposit = 200000
        val main = home()
        val yen = { amount: String -> main.getString(R.string.message_credit_tki_skg_yen, amount) }
        // the grid of services (topScreenInquiry's convenientif)
        val grid = view<ConvenientFragment>(main) { (it.findViewById<RecyclerView>(R.id.convenientService).adapter?.itemCount ?: 0) > 0 }
            .findViewById<RecyclerView>(R.id.convenientService)
        val items = shownRows(grid)
        assertEquals(state.convenients.map { it.title }, items.map { it.findViewById<TextView>(R.id.gridIconTitle).text.toString() })
        // the banners (commonBannerif) and the text ad (textAdif)
        val banners = view<BannerFragment>(main) {
            ((firstOf(it.findViewById(R.id.bannerView), RecyclerView::class.java) as RecyclerView?)?.adapter?.itemCount ?: 0) > 0
        }
        assertEquals(state.banners.size, (firstOf(banners.findViewById(R.id.bannerView), RecyclerView::class.java) as RecyclerView).adapter!!.itemCount)
        val textAd = view<TextAdFragment>(main) { it.findViewById<TextView>(R.id.textAdText).text.isNotEmpty() }
        assertEquals(state.textAds[0].title, textAd.findViewById<TextView>(R.id.textAdText).text.toString())
        assertTrue(textAd.findViewById<View>(R.id.textAdArea).isShown)
        // the credit card panel (creditif): the confirmed and the scheduled bills, and a holder's links
        val credit = view<CreditCardFragment>(main) { it.findViewById<TextView>(R.id.creditConfirmAmountValue).text == yen("12,000") }
        assertEquals(yen("8,000"), credit.findViewById<TextView>(R.id.creditScheduleAmountValue).text.toString())
        assertEquals(View.VISIBLE, credit.findViewById<LinearLayout>(R.id.creditUsingButtonArea).visibility)
        // the linked bank's panel (jbankif) and its detail
        val bank = view<JbankFragment>(main) { it.findViewById<TextView>(R.id.jbankBalance).text == yen("123,456") }
        assertEquals(yen("323,456"), bank.findViewById<TextView>(R.id.totalAssetsUnderCustody).text.toString())
        tap(bank.findViewById<RelativeLayout>(R.id.totalAssetsUnderCustodyArea))
        val next = shadowOf(main).nextStartedActivity
        assertEquals(JbankDetailActivity::class.java.name, next?.component?.className)
        val detail = buildStarted(next)
        assertNotNull(awaitValue(50) { detail.findViewById<TextView>(R.id.totalTDBalText)?.takeIf { it.text == yen("200,000") } })
        assertEquals(yen("123,456"), detail.findViewById<TextView>(R.id.bookBalanceText).text.toString())
        // the grid's daily-point item opens the daily modal
        Thread.sleep(900) // past the double-tap guard (CoreSupport.isFastDoubleClick)
        tap(items[state.convenients.indexOfFirst { it.url == "auwallet://daily-point" }])
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertNotNull(main.supportFragmentManager.fragments.filterIsInstance<DailyModalDialogFragment>().firstOrNull())
    }

    @Test
    fun myLawsonItemOpensItsPageAndLeavesNoSpinnerOnHome() {
        state.convenients.add(WalletState.Link("CV0003", "マイローソン", "auwallet://mylawson"))
        val main = home()
        val grid = view<ConvenientFragment>(main) { (it.findViewById<RecyclerView>(R.id.convenientService).adapter?.itemCount ?: 0) == 3 }
            .findViewById<RecyclerView>(R.id.convenientService)
        val progress = allFragments(main.supportFragmentManager).filterIsInstance<HomeFragment>().first().requireView()
            .findViewById<View>(R.id.progress_layout)
        assertTrue("the home's spinner never went away after loading", waitFor { !progress.isShown })
        Thread.sleep(900) // past the double-tap guard (CoreSupport.isFastDoubleClick)
        tap(shownRows(grid)[2])
        // the My Lawson page opens, and the home, which the user comes back to, shows no spinner over it
        assertEquals(WebViewActivity::class.java.name, awaitValue(50) { shadowOf(main).nextStartedActivity }?.component?.className)
        assertFalse("the home's spinner stays shown after the My Lawson page opened", progress.isShown)
    }
}
