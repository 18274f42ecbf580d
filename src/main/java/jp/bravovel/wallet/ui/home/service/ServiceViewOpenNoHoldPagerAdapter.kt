/*
 * Supplies a two-page ViewPager with only the prepaid and credit card fragments, mapping positions
 * through its private ServicePageIndex enum. Titles are built the same way as in the other pager
 * adapters, scaled to 0.8 of normal size, and NUM_ITEMS matches the enum's two entries.
 */
package jp.bravovel.wallet.ui.home.service

import android.text.SpannableString
import android.text.Spanned
import android.text.style.RelativeSizeSpan

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.viewpager.widget.ViewPager

class ServiceViewOpenNoHoldPagerAdapter(fm: FragmentManager): ServiceViewPagerAdapter(fm) {

    override fun getItem(position: Int): Fragment {
        // Positions other than 0 and 1 throw IllegalStateException.
        return when (position) {
            ServicePageIndex.PREPAID.index -> PrepaidFragment.newInstance()
            ServicePageIndex.CREDIT.index -> CreditCardFragment.newInstance()
            else -> throw IllegalStateException()
        }
    }

    override fun getCount(): Int = NUM_ITEMS

    //タイトル文字を定義
    override fun getPageTitle(position: Int): CharSequence {

        // Unknown positions get an empty title rather than an error, unlike getItem.
        val title = when (position) {
            ServicePageIndex.PREPAID.index -> "au PAY"
            ServicePageIndex.CREDIT.index -> "クレジット\nカード"
            else -> ""
        }

        // タイトル文字のフォントサイズを少し小さくする
        val spannable = SpannableString(title)
        spannable.setSpan(RelativeSizeSpan(SPANNABLE_TITLE_DISP_RATIO), 0, title.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return spannable
    }

    private enum class ServicePageIndex(val index: Int) {
        PREPAID(0),
        CREDIT(1);
    }

    companion object {
        const val NUM_ITEMS = 2
        private const val SPANNABLE_TITLE_DISP_RATIO = 0.8f

        val prepaidPageIndex: Int get() {
            return ServicePageIndex.PREPAID.index
        }

        val creditPageIndex: Int get() {
            return ServicePageIndex.CREDIT.index
        }

    }

    /**
     * Casts what instantiateItem returns for the position, so a result that is not a Fragment
     * would throw ClassCastException.
     */
    override fun findFragmentByPosition(viewPager: ViewPager, position: Int): Fragment {
        return instantiateItem(viewPager, position) as Fragment
    }

    /**
     * The enum has no JBANK entry, so this override returns the constant 2, which is equal to
     * NUM_ITEMS.
     */
    override val jbankPageIndex: Int get() {
        return 2
    }
}
