package jp.bravovel.wallet.ui.home.service

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager

/**
 * The adapter for service tabs view pager.
 */
abstract class ServiceViewPagerAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm) {

    /**
     * Get the JBank tab index.
     */
    abstract val jbankPageIndex: Int

    /**
     * Find the Fragment by its position in ViewPager.
     */
    abstract fun findFragmentByPosition(viewPager: ViewPager, position: Int): Fragment?

}
