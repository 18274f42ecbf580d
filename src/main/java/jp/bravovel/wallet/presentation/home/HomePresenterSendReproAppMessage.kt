/*
 * Shows the Repro app message through ReproUtil.delayedSend with a 2000 ms delay.
 */
package jp.bravovel.wallet.presentation.home

import jp.bravovel.wallet.util.ReproUtil

internal suspend fun HomePresenter.sendReproAppMessageDelayed(){
    ReproUtil.delayedSend(2000L) { homeView.showReproAppMessage() }
}
