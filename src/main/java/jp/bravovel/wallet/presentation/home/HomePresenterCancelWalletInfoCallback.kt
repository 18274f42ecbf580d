/*
 * Wallet-info cancel callback whose only reaction to cancellation is a debug log line.
 */
package jp.bravovel.wallet.presentation.home

import jp.bravovel.wallet.data.source.WalletInfoDataSource
import jp.bravovel.wallet.util.LogUtil

internal class CancelWalletInfoCallback : WalletInfoDataSource.CancelCallback {
    override fun onCancel() {
        LogUtil.d("WalletInfo canceled")
    }
}
