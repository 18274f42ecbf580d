/*
 * Declares how a barcode-capture screen and its presenter talk. The View exposes camera,
 * permission, dialog and navigation operations. The Presenter receives capture results and the
 * outcomes of dialogs and permission requests.
 */
package jp.bravovel.wallet.presentation.pontarelation

import jp.bravovel.wallet.presentation.BasePresenter
import jp.bravovel.wallet.presentation.BaseView

interface PontaRelationCaptureContract {

    interface View : BaseView<Presenter> {

        fun isDialogShown(): Boolean

        fun startCapture()

        fun stopCapture()

        fun shouldShowCameraSettingDialog(): Boolean

        fun showCameraSettingDialog()

        fun moveToAppSetting()

        fun hasCameraPermission(): Boolean

        fun showRequestCameraPermissionDialog()

        fun updateProgressVisibility(isVisible: Boolean)

        fun showCaptureErrorDialog()

        fun closeActivity()

        fun backToWebView(pontaId: String)
    }

    interface Presenter : BasePresenter {

        /**
         * The barcode can be null; the presenter below treats null as nothing read and restarts
         * capture.
         */
        fun onCaptureComplete(barcode: String?)

        fun onPermissionRationaleCancelSelected()

        fun onPermissionRationaleSettingSelected()

        fun onOpenCameraErrorClick()

        fun onCaptureErrorClick()

        fun onDestroy()

        fun onPermissionGranted()

        fun onPermissionDenied()
    }
}
