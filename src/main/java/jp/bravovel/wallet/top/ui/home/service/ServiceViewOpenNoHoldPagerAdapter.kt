/*
 * Builds a one-page service pager that holds only the prepaid fragment, with the same 0.8 title
 * shrink as the other service adapters. getCount is 1, so the pager asks getItem and getPageTitle
 * only for position 0. Any other position throws in getItem and gives an empty title in
 * getPageTitle.
 */
package jp.bravovel.wallet.top.ui.home.service

import android.text.SpannableString
import android.text.Spanned
import android.text.style.RelativeSizeSpan
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.viewpager.widget.ViewPager
import jp.bravovel.wallet.ui.home.service.PrepaidFragment

class ServiceViewOpenNoHoldPagerAdapter(fm: FragmentManager) : ServiceViewPagerAdapter(fm) {
    private enum class ServicePageIndex private constructor(val index: Int) {
        PREPAID(0);
    }

    override fun getItem(position: Int): Fragment {
        return when (position) {
            ServicePageIndex.PREPAID.index -> PrepaidFragment.newInstance()
            else -> throw IllegalStateException()
        }
    }

    override fun getPageTitle(position: Int): CharSequence {
        val title: String
        when (position) {
            ServicePageIndex.PREPAID.index -> title = "au WALLET"
            else -> title = ""
        }
        val titleSpannable = SpannableString(title)
        titleSpannable.setSpan(RelativeSizeSpan(SPANNABLE_TITLE_DISP_RATIO), 0, title.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        return titleSpannable
    }

    override fun getCount(): Int = NUM_ITEMS

    /**
     * This returns 1 while getCount is 1, so the value never equals the position of a page in this
     * adapter.
     */
    override val jbankPageIndex: Int
        get() = 1

    /**
     * Returns the fragment already held at that position, or a new one created through getItem.
     */
    override fun findFragmentByPosition(viewPager: ViewPager, position: Int): Fragment {
        return this.instantiateItem(viewPager, position) as Fragment
    }

    companion object {
        //ViewPagerにセットするpageViewの数
        const val NUM_ITEMS = 1
        //PageTitleの表示サイズ比率
        private const val SPANNABLE_TITLE_DISP_RATIO = 0.8f
    }
}
