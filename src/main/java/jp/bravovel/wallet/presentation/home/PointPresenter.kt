/*
 * Point presenter that attaches itself to its view and judges point availability from wallet info.
 */
package jp.bravovel.wallet.presentation.home

import jp.bravovel.wallet.enums.PointStatus
import jp.bravovel.wallet.model.WalletInfo

class PointPresenter(private val pointView: PointContract.View): PointContract.Presenter {

    init {
        // The view's presenter is set during construction, so it is in place before any other
        // call.
        pointView.presenter = this
    }

    override fun isPointAvailableUser(walletInfo: WalletInfo): Boolean {
        // Both conditions must hold. For example, NORMAL status with pointUseable 0 returns false.
        return walletInfo.pointStatus == PointStatus.NORMAL && walletInfo.pointUseable == 1
    }

    override fun start() {
        // NOP 現状は何もしない
    }

    override fun stop() {
        // NOP 現状は何もしない
    }

}
