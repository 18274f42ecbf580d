/*
 * Sends a HOME_CLICK analytics action when a tab is selected. The tab is identified by its visible
 * text, matched against four literal labels, each with its own action name. Labels with a line
 * break must include the embedded newline to match, and text that matches none of the four logs
 * nothing.
 */
package jp.bravovel.wallet.ui.home

import com.google.android.material.tabs.TabLayout

import jp.bravovel.wallet.constants.GaFbConstants
import jp.bravovel.wallet.util.WalletLogger

/**
 * タブの押下制御クラス。
 */
class TabClickListener : TabLayout.OnTabSelectedListener {
    override fun onTabSelected(tab: TabLayout.Tab) {
        // tab.text is a nullable CharSequence compared by equals, so only text that equals a
        // literal exactly triggers a log.
        val tabName = tab.text

        if (tabName == "au PAY") {
            WalletLogger.sendGaCxaCategoryActionLog(
                GaFbConstants.Category.HOME_CLICK.categoryName,
                GaFbConstants.Action.TAB_PREPAID.actionName
            )

        } else if (tabName == "クレジット\nカード") {
            WalletLogger.sendGaCxaCategoryActionLog(
                GaFbConstants.Category.HOME_CLICK.categoryName,
                GaFbConstants.Action.TAB_CREDIT.actionName
            )

        } else if (tabName == "auかんたん\n決済") {
            WalletLogger.sendGaCxaCategoryActionLog(
                GaFbConstants.Category.HOME_CLICK.categoryName,
                GaFbConstants.Action.TAB_EASY_PAYMENT.actionName
            )

        } else if (tabName == "auじぶん\n銀行") {
            WalletLogger.sendGaCxaCategoryActionLog(
                GaFbConstants.Category.HOME_CLICK.categoryName,
                GaFbConstants.Action.TAB_JBANK.actionName
            )
        }
    }

    /**
     * Leaving or reselecting a tab sends no log.
     */
    override fun onTabUnselected(tab: TabLayout.Tab) {
    }

    override fun onTabReselected(tab: TabLayout.Tab) {
    }
}
