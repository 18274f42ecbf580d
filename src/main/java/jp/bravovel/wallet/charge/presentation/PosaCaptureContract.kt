/*
 * Declares the view and presenter pair for the POSA card code reading screen. The presenter
 * decides when barcode capture starts and stops and asks the view to check or request camera
 * permission. The view reports dialog button presses back to the presenter's handlers. When a
 * valid code is read, the view hands the POSA number to a WebView screen.
 */
package jp.bravovel.wallet.charge.presentation

import jp.bravovel.wallet.presentation.BasePresenter
import jp.bravovel.wallet.presentation.BaseView

/**
 * POSAカードチャージコード読取画面のContract。
 */
interface PosaCaptureContract {

    /**
     * The UI side that the presenter drives. isDialogShown lets the presenter avoid restarting
     * capture while a permission or error dialog is still open.
     */
    interface View : BaseView<Presenter> {

        /** 読み取りエラーメッセージ表示後、診断ダイアログが表示中か判定する。
         * @return 表示中の場合はtrue、表示中ではない場合はfalse。
         */
        fun isDialogShown(): Boolean

        /**
         * POSAカードチャージのWebView画面遷移を行う。
         * @param posaCode POSA番号
         */
        fun callWebViewForPosa(posaCode: String)

        /**
         * 画面を閉じる。
         */
        fun closeActivity()

        /**
         * カメラパーミッションが許可されているか判定する。
         * @return カメラパーミッションが許可されている場合はtrue、許可されていない場合はfalse。
         */
        fun hasCameraPermission(): Boolean

        /**
         * カメラパーミッション拒否された時、カメラ設定画面を出すか判定する。
         * @return カメラ設定画面を出す場合はtrue、出さない場合はfalse。
         */
        fun shouldShowCameraSettingDialog(): Boolean

        /**
         * カメラ設定ダイアログ。
         */
        fun showCameraSettingDialog()

        /**
         * カメラパーミッションダイアログ。
         */
        fun showRequestCameraPermissionDialog()

        /**
         * アプリの設定画面へ遷移する。
         */
        fun moveToAppSetting()

        /**
         * バーコード読み取りを開始する。
         */
        fun startCapture()

        /**
         * バーコード読み取りを停止する。
         */
        fun stopCapture()

        /**
         * 読み取りエラーのメッセージを表示する。
         */
        fun showCaptureErrorDialog()
    }

    /**
     * The view calls each handler after a camera, permission or dialog event. onDestroy is where
     * the implementation releases the resources it holds.
     */
    interface Presenter : BasePresenter {

        /**
         * バーコード読み取り処理を行う。
         * @param qrCode 読み取ったバーコードの値
         */
        fun onCaptureComplete(qrCode: String?)

        /**
         * 権限付与許可を受けた時の処理を行う。
         */
        fun onPermissionGranted()

        /**
         * 権限付与が許可されなかった場合の処理を行う。
         */
        fun onPermissionDenied()

        /**
         * 権限付与が許可されなかった（カメラ設定ダイアログ、キャンセルボタン選択時）場合の処理を行う。
         */
        fun onPermissionRationaleCancelSelected()

        /**
         * 権限付与が許可されなかった（カメラ設定ダイアログ、設定ボタン選択時）場合の処理を行う。
         */
        fun onPermissionRationaleSettingSelected()

        /**
         * エラーメッセージ表示（OKボタン選択時）の処理を行う（読み取りエラーなど）。
         */
        fun onCaptureErrorClick()

        /**
         * カメラを呼び出せなかった場合、画面を閉じる。
         */
        fun onOpenCameraErrorClick()

        /**
         * リソースの解放を行う。
         */
        fun onDestroy()
    }
}
