/*
 * Forwards a barcode-loading notice from the presenter to the home view.
 */
package jp.bravovel.wallet.presentation.home

internal fun HomePresenter.notifyLoadingBarcode() {
    homeView.notifyLoadingHomeBarcodeFragment()
}
