/*
 * Switches the home view's progress indicator on by passing true.
 */
package jp.bravovel.wallet.presentation.home

internal fun HomePresenter.setProgressIndicatorOn() {
    homeView.setProgressIndicator(true)
}
