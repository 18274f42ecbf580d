/*
 * Builds a two-page service pager with prepaid at position 0 and the bank at position 1. The enum,
 * getCount, getItem and getPageTitle use the same order, and jbankPageIndex returns 1 from the
 * enum. Each title is shrunk to 0.8 of the tab's text size, as in the four-page adapter.
 */
package jp.bravovel.wallet.top.ui.home.service

import android.text.SpannableString
import android.text.Spanned
import android.text.style.RelativeSizeSpan
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.viewpager.widget.ViewPager
import jp.bravovel.wallet.ui.home.service.JbankFragment
import jp.bravovel.wallet.ui.home.service.PrepaidFragment

class ServiceViewOpenPagerAdapter(fm: FragmentManager) : ServiceViewPagerAdapter(fm) {
    private enum class ServicePageIndex private constructor(val index: Int) {
        PREPAID(0), JBANK(1)
    }

    /**
     * Positions other than 0 and 1 throw IllegalStateException, so NUM_ITEMS must stay in step
     * with the enum.
     */
    override fun getItem(position: Int): Fragment {
        return when (position) {
            ServicePageIndex.PREPAID.index -> PrepaidFragment.newInstance()
            ServicePageIndex.JBANK.index -> JbankFragment.newInstance()
            else -> throw IllegalStateException()
        }
    }

    override fun getPageTitle(position: Int): CharSequence {
        val title: String
        when (position) {
            ServicePageIndex.PREPAID.index -> title = "au WALLET"
            // This bank title has no newline, unlike the bank title in the four-page adapter, so
            // it stays on one line.
            ServicePageIndex.JBANK.index -> title = "\u3058\u3076\u3093\u9280\u884c"
            else -> title = ""
        }
        val titleSpannable = SpannableString(title)
        titleSpannable.setSpan(RelativeSizeSpan(SPANNABLE_TITLE_DISP_RATIO), 0, title.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        return titleSpannable
    }

    override fun getCount(): Int = NUM_ITEMS

    override val jbankPageIndex: Int
        get() = ServicePageIndex.JBANK.index

    /**
     * Returns the fragment already held at that position, or builds one with getItem.
     */
    override fun findFragmentByPosition(viewPager: ViewPager, position: Int): Fragment {
        return this.instantiateItem(viewPager, position) as Fragment
    }

    companion object {
        //ViewPagerにセットするpageViewの数
        const val NUM_ITEMS = 2
        //PageTitleの表示サイズ比率
        private const val SPANNABLE_TITLE_DISP_RATIO = 0.8f
    }
}
