/*
 * Builds the two pages of a tutorial pager, each a new TutorialDialogImageFragment given a
 * drawable resource chosen by page position. Position 1 shows the second tutorial image, and every
 * other position shows a first-page image whose variant depends on the isOpenUser flag passed in
 * at construction.
 */
package jp.bravovel.wallet.ui.main.tutorial.dialog.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import jp.bravovel.wallet.R
import jp.bravovel.wallet.ui.main.tutorial.dialog.fragment.TutorialDialogImageFragment

class TutorialImagePagerAdapter(fm: FragmentManager, isOpenUser: Boolean) :
    FragmentPagerAdapter(fm) {
    private val pageNum = 2
    private val isOpenTutorial = isOpenUser

    override fun getCount() = pageNum

    override fun getItem(position: Int): Fragment = getFragment(position)

    private fun getFragment(position: Int): TutorialDialogImageFragment {
        val fragment = TutorialDialogImageFragment()
        // The resource is assigned right after construction, and the fragment saves it in its
        // instance state so it survives recreation.
        fragment.imageResource = getImageItemResource(position)

        return fragment
    }

    /**
     * Any position other than 1 falls through to the first-page image. For example, position 0
     * with isOpenUser true yields tutorial_1_open.
     */
    private fun getImageItemResource(position: Int): Int {
        return when (position) {
            1 -> R.drawable.tutorial_2_03
            else -> {
                if (isOpenTutorial) R.drawable.tutorial_1_open else R.drawable.tutorial_1
            }
        }
    }
}
