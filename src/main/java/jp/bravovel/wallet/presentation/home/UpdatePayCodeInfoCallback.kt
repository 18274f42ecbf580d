/*
 * Wallet-info progress callback whose progressUpdate ignores every result it receives. Its
 * constructor is internal to the module.
 */
package jp.bravovel.wallet.presentation.home

import jp.bravovel.wallet.data.source.WalletInfoDataSource
import jp.bravovel.wallet.model.WalletInfo

/**
 * 支払いコード情報入手時などに呼び出すコールバック.
 */
class UpdatePayCodeInfoCallback internal constructor() : WalletInfoDataSource.WalletInfoProgressCallback<WalletInfo> {
    override fun progressUpdate(result: WalletInfo) {
        // 何もしない
    }
}
