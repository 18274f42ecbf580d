/*
 * Builds the four-page service pager, creating a new page fragment for each position and giving
 * every tab title a shrink span. The private enum fixes the order as prepaid 0, credit 1, easy
 * payment 2 and bank 3. getItem, getPageTitle, jbankPageIndex and the companion getters all read
 * positions from that enum, and getCount returns 4 to match it.
 */
package jp.bravovel.wallet.top.ui.home.service

import android.text.SpannableString
import android.text.Spanned
import android.text.style.RelativeSizeSpan
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.viewpager.widget.ViewPager
import jp.bravovel.wallet.ui.home.service.CreditCardFragment
import jp.bravovel.wallet.ui.home.service.EasyPayFragment
import jp.bravovel.wallet.ui.home.service.JbankFragment
import jp.bravovel.wallet.ui.home.service.PrepaidFragment

class ServiceViewAuPagerAdapter(fm: FragmentManager) : ServiceViewPagerAdapter(fm) {
    /**
     * Any page added here also needs a branch in getItem and getPageTitle and a larger NUM_ITEMS,
     * or the pager will never reach it.
     */
    private enum class ServicePageIndex private constructor(val index: Int) {
        PREPAID(0), CREDIT(1), EASY_PAYMENT(2), JBANK(3)
    }

    /**
     * The pager calls this only when it holds no fragment for the position. Positions outside 0–3
     * throw IllegalStateException.
     */
    override fun getItem(position: Int): Fragment {
        return when (position) {
            ServicePageIndex.PREPAID.index -> PrepaidFragment.newInstance()
            ServicePageIndex.CREDIT.index -> CreditCardFragment.newInstance()
            ServicePageIndex.EASY_PAYMENT.index -> EasyPayFragment.newInstance()
            ServicePageIndex.JBANK.index -> JbankFragment.newInstance()
            else -> throw IllegalStateException()
        }
    }

    /**
     * The credit, easy payment and bank titles contain a newline, so each of those tabs shows two
     * lines. An unknown position gives an empty title.
     */
    override fun getPageTitle(position: Int): CharSequence {
        val title: String
        when (position) {
            ServicePageIndex.PREPAID.index -> title = "au WALLET"
            ServicePageIndex.CREDIT.index -> title = "au WALLET\n\u30af\u30ec\u30b8\u30c3\u30c8"
            ServicePageIndex.EASY_PAYMENT.index -> title = "au\u304b\u3093\u305f\u3093\n\u6c7a\u6e08"
            ServicePageIndex.JBANK.index -> title = "\u3058\u3076\u3093\n\u9280\u884c"
            else -> title = ""
        }
        val titleSpannable = SpannableString(title)
        // The span covers the whole string, so each title draws at 0.8 times the tab's text size;
        // for example, 20sp becomes 16sp.
        titleSpannable.setSpan(RelativeSizeSpan(SPANNABLE_TITLE_DISP_RATIO), 0, title.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        return titleSpannable
    }

    override fun getCount(): Int = NUM_ITEMS

    override val jbankPageIndex: Int
        get() = ServicePageIndex.JBANK.index

    /**
     * instantiateItem returns the fragment the adapter already holds at that position, or builds
     * one through getItem. The result is the page the pager is showing.
     */
    override fun findFragmentByPosition(viewPager: ViewPager, position: Int): Fragment {
        return this.instantiateItem(viewPager, position) as Fragment
    }

    companion object {
        //ViewPagerにセットするpageViewの数
        const val NUM_ITEMS = 4
        //PageTitleの表示サイズ比率
        private const val SPANNABLE_TITLE_DISP_RATIO = 0.8f

        /**
         * These getters are static, so code can look up a page position without an adapter
         * instance.
         */
        val prepaidPageIndex: Int
            get() = ServicePageIndex.PREPAID.index

        val creditPageIndex: Int
            get() = ServicePageIndex.CREDIT.index

        val easyPayPageIndex: Int
            get() = ServicePageIndex.EASY_PAYMENT.index
    }
}
