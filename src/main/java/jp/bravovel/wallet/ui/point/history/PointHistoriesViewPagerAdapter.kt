/*
 * Supplies the three tabs of the point history pager: earned, used and expected-earn. Each
 * position is matched against a PointHistoriesPageIndex value to give a tab title and a new page
 * fragment.
 */
package jp.bravovel.wallet.ui.point.history

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import jp.bravovel.wallet.ui.point.history.PointHistoryFragment.PointHistoriesPageIndex

class PointHistoriesViewPagerAdapter(fragmentManager: FragmentManager) :
    FragmentStatePagerAdapter(fragmentManager) {

    companion object {
        /**
         * Must equal the number of indices handled below; a larger count would reach the throwing
         * branch in getItem.
         */
        const val NUM_ITEMS = 3
    }

    override fun getCount(): Int {
        return NUM_ITEMS
    }

    override fun getPageTitle(position: Int): String? {
        return when (position) {
            PointHistoriesPageIndex.EARN.index -> "獲得"
            PointHistoriesPageIndex.USE.index -> "利用"
            PointHistoriesPageIndex.EXPECTED_EARN.index -> "獲得予定"
            else -> null
        }
    }

    /**
     * Returns a new instance on each call; any position outside the three indices throws
     * IllegalStateException.
     */
    override fun getItem(position: Int): Fragment {
        return when (position) {
            PointHistoriesPageIndex.EARN.index -> EarnPointHistoriesFragment.newInstance()
            PointHistoriesPageIndex.USE.index -> UsePointHistoriesFragment.newInstance()
            PointHistoriesPageIndex.EXPECTED_EARN.index -> ExpectedEarnPointHistoriesFragment.newInstance()
            else -> throw IllegalStateException()
        }
    }
}
