/*
 * Supplies a three-page ViewPager with prepaid, credit card and JBANK fragments, keyed by the
 * private ServicePageIndex enum. Here JBANK sits at 2 rather than at 3 as in the four-page
 * adapter. getItem, getPageTitle and jbankPageIndex all read that enum, and NUM_ITEMS must equal
 * its size so that every position the pager asks for resolves.
 */
package jp.bravovel.wallet.ui.home.service

import android.text.SpannableString
import android.text.Spanned
import android.text.style.RelativeSizeSpan

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.viewpager.widget.ViewPager

class ServiceViewOpenPagerAdapter(fm: FragmentManager): ServiceViewPagerAdapter(fm) {

    override fun getItem(position: Int): Fragment {
        return when (position) {
            ServicePageIndex.PREPAID.index -> PrepaidFragment.newInstance()
            ServicePageIndex.CREDIT.index -> CreditCardFragment.newInstance()
            ServicePageIndex.JBANK.index -> JbankFragment.newInstance()
            else -> throw IllegalStateException()
        }
    }

    override fun getCount(): Int = NUM_ITEMS

    //タイトル文字を定義
    override fun getPageTitle(position: Int): CharSequence {

        val title = when (position) {
            ServicePageIndex.PREPAID.index -> "au PAY"
            ServicePageIndex.CREDIT.index -> "クレジット\nカード"
            // Unlike the other adapters' titles, this one has no line break, so the whole name
            // stays on one line before the 0.8 size span is applied.
            ServicePageIndex.JBANK.index -> "au"+"じぶん銀行"
            else -> ""
        }

        // タイトル文字のフォントサイズを少し小さくする
        val spannable = SpannableString(title)
        spannable.setSpan(RelativeSizeSpan(SPANNABLE_TITLE_DISP_RATIO), 0, title.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return spannable
    }

    private enum class ServicePageIndex(val index: Int) {
        PREPAID(0),
        CREDIT(1),
        JBANK(2);
    }

    companion object {
        const val NUM_ITEMS = 3
        private const val SPANNABLE_TITLE_DISP_RATIO = 0.8f

        val prepaidPageIndex: Int get() {
            return ServicePageIndex.PREPAID.index
        }

        val creditPageIndex: Int get() {
            return ServicePageIndex.CREDIT.index
        }

    }

    /**
     * Casts the object instantiateItem returns for that position; the cast throws
     * ClassCastException if that object is not a Fragment.
     */
    override fun findFragmentByPosition(viewPager: ViewPager, position: Int): Fragment {
        return instantiateItem(viewPager, position) as Fragment
    }

    override val jbankPageIndex: Int get() {
        return ServicePageIndex.JBANK.index
    }
}
