/*
 * Declares the view and presenter pair that turns camera permission outcomes into a request to
 * open app settings or close the scanner.
 */
package jp.bravovel.wallet.presentation.miniapp

import jp.bravovel.wallet.presentation.BasePresenter
import jp.bravovel.wallet.presentation.BaseView

interface MiniAppScannerContract {

    interface View : BaseView<Presenter> {
        fun startAppSetting()
        fun finishMiniAppScanner()
    }

    interface Presenter : BasePresenter {
        fun onPermissionRationaleCancelSelected()
        fun onPermissionRationaleSettingSelected()
        fun onPermissionGranted()
        fun onPermissionDenied()
    }
}
