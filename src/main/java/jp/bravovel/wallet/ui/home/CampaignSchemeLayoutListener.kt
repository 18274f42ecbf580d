/*
 * Waits for one global layout pass of the view, then unregisters itself so it fires only once. It
 * then asks the fragment to scroll to its campaign id.
 */
package jp.bravovel.wallet.ui.home

import android.view.View
import android.view.ViewTreeObserver

import com.google.android.material.appbar.AppBarLayout

import jp.bravovel.wallet.util.WalletUtil

class CampaignSchemeLayoutListener(
    private val view: View,
    private val fragment: HomeFragment
) : ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        WalletUtil.removeOnGlobalLayoutListener(view.viewTreeObserver, this)
        val appBarLayout = view as AppBarLayout
        fragment.scrollToCampaign(fragment.getCampaignId())
    }
}
