/*
 * Supplies a four-page ViewPager with one fragment and one shrunken title per service, using the
 * private ServicePageIndex enum as the map from position to page. getItem, getPageTitle and the
 * index getters all read that enum, so moving a page means changing only its enum value. NUM_ITEMS
 * has to be kept equal to the enum's size by hand.
 */
package jp.bravovel.wallet.ui.home.service

import android.text.SpannableString
import android.text.Spanned
import android.text.style.RelativeSizeSpan

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.viewpager.widget.ViewPager

class ServiceViewAuPagerAdapter(fm: FragmentManager): ServiceViewPagerAdapter(fm) {

    override fun getItem(position: Int): Fragment {
        // Any position outside 0 to 3 throws IllegalStateException; getCount keeps the pager
        // within that range.
        return when (position) {
            ServicePageIndex.PREPAID.index -> PrepaidFragment.newInstance()
            ServicePageIndex.CREDIT.index -> CreditCardFragment.newInstance()
            ServicePageIndex.EASY_PAYMENT.index -> EasyPayFragment.newInstance()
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
            ServicePageIndex.EASY_PAYMENT.index -> "auかんたん\n決済"
            ServicePageIndex.JBANK.index -> "auじぶん\n銀行"
            else -> ""
        }

        // タイトル文字のフォントサイズを少し小さくする
        val spannable = SpannableString(title)
        // The span covers the whole title, from 0 to title.length, drawing it at 0.8 of the normal
        // text size.
        spannable.setSpan(RelativeSizeSpan(SPANNABLE_TITLE_DISP_RATIO), 0, title.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return spannable
    }

    private enum class ServicePageIndex(val index: Int) {
        PREPAID(0),
        CREDIT(1),
        EASY_PAYMENT(2),
        JBANK(3);
    }

    companion object {
        const val NUM_ITEMS = 4
        private const val SPANNABLE_TITLE_DISP_RATIO = 0.8f

        /**
         * These getters let callers pick a page by index without seeing the private enum; the
         * JBANK index is exposed through the overriding jbankPageIndex instead.
         */
        val prepaidPageIndex: Int get() {
            return ServicePageIndex.PREPAID.index
        }

        val creditPageIndex: Int get() {
            return ServicePageIndex.CREDIT.index
        }

        val easyPayPageIndex: Int get() {
            return ServicePageIndex.EASY_PAYMENT.index
        }
    }

    override fun findFragmentByPosition(viewPager: ViewPager, position: Int): Fragment {
        return instantiateItem(viewPager, position) as Fragment
    }

    override val jbankPageIndex: Int get() {
        return ServicePageIndex.JBANK.index
    }
}
