/*
 * Starts the usage history screen from the given context; a null context makes the call do
 * nothing.
 */
package jp.bravovel.wallet.util.trans

import android.content.Context

import jp.bravovel.wallet.ui.usagehistory.UsageHistoryActivity

object UsageHistoryTransHelper {
    /** 利用履歴 */
    fun moveUsageHistory(context: Context?) {
        context?.let {
            it.startActivity(UsageHistoryActivity.createIntent(it))
        }
    }
}
