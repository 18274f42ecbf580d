/*
 * Serves as the base type for the service pagers on top of FragmentStatePagerAdapter. It adds a
 * bank page position and a way to fetch the fragment at a given position.
 */
package jp.bravovel.wallet.top.ui.home.service

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager

abstract class ServiceViewPagerAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm) {

    abstract val jbankPageIndex: Int

    abstract fun findFragmentByPosition(viewPager: ViewPager, position: Int): Fragment
}
