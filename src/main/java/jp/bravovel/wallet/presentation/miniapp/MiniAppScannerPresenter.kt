/*
 * Maps each permission outcome to a single view action: denial or cancelling the rationale closes
 * the scanner, choosing settings opens app settings, and a grant calls start, which does nothing.
 */
package jp.bravovel.wallet.presentation.miniapp

class MiniAppScannerPresenter(private val miniAppScannerView: MiniAppScannerContract.View) : MiniAppScannerContract.Presenter {

    init {
        // Registers this presenter on the view at construction, so the view can call back without
        // being wired up separately.
        miniAppScannerView.presenter = this
    }

    override fun onPermissionRationaleCancelSelected() {
        miniAppScannerView.finishMiniAppScanner()
    }

    override fun onPermissionRationaleSettingSelected() {
        miniAppScannerView.startAppSetting()
    }

    override fun onPermissionGranted() {
        // Grant goes through start, which currently has no body, so granting triggers no view call
        // here.
        start()
    }

    override fun onPermissionDenied() {
        miniAppScannerView.finishMiniAppScanner()
    }

    override fun start() {
        // Do nothing.
    }

    override fun stop() {
        // Do nothing.
    }
}
