/*
 * Supplies the two pages of the QR view pager, showing a QR code at index 0 and a reader at index
 * 1, from fragment instances passed in by the owner. Every getItem call returns one of those same
 * two objects, not a new fragment.
 */
package jp.bravovel.wallet.qr.ui.adapter

import android.util.Log

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager

import jp.bravovel.wallet.qr.ui.fragment.QrCodeFragment
import jp.bravovel.wallet.qr.ui.fragment.QrReadFragment

class QrViewPagerAdapter(
    fm: FragmentManager,
    private val qrCodeFragment: QrCodeFragment,
    private val qrReadFragment: QrReadFragment
) :
    FragmentStatePagerAdapter(fm) {
    override fun getItem(position: Int): Fragment? {
        Log.d("QrViewPagerAdapter", "getItem $position")
        if (position == QrViewPageIndex.QR_CODE.index) {
            return qrCodeFragment
        } else if (position == QrViewPageIndex.QR_READ.index) {
            return qrReadFragment
        }
        // Only indexes 0 and 1 are valid, because getCount reports NUM_ITEMS, which is 2.
        return null
    }

    enum class QrViewPageIndex(val index: Int) {
        QR_CODE(0),
        QR_READ(1)
    }

    override fun getCount(): Int {
        return NUM_ITEMS
    }

    fun findFragmentByPosition(viewPager: ViewPager, position: Int): Fragment {
        // instantiateItem returns the fragment the adapter already holds for that position, or
        // builds it through getItem, so callers can reach the current page's fragment.
        return instantiateItem(viewPager, position) as Fragment
    }

    companion object {
        const val NUM_ITEMS = 2
    }
}
