/*
 * Declares the view and presenter pair for a bank barcode reading screen. It has the same
 * permission and capture callbacks as the POSA contract, and it also passes a bank type from the
 * read result to the WebView call. Errors take two separate paths: a camera error dialog, and an
 * invalid-code dialog whose message is chosen by a resource ID. Each dialog has its own OK
 * handler. The view also supplies the URL for the bank WebView and can close with an optional
 * result code.
 */
package jp.bravovel.wallet.charge.presentation

import jp.bravovel.wallet.presentation.BasePresenter
import jp.bravovel.wallet.presentation.BaseView

/**
 * ぜんい～まコードバーコード読み取り画面のContract。
 */
interface SevenChargeCaptureContract {

    /**
     * Besides starting and stopping capture, the view shows a progress indicator while a barcode
     * is being read. It also returns the payment instructions URL for each bank's WebView.
     */
    interface View : BaseView<Presenter> {

        /**
         * 読み取りエラーメッセージ表示後、診断ダイアログが表示中か判定する。
         * @return 表示中の場合はtrue、表示中ではない場合はfalse。
         */
        fun isDialogShown(): Boolean

        /**
         * ぜんい～まコードのWebView画面遷移を行う。
         * @param url 遷移先URL
         * @param bankType 金融機関種別
         */
        fun callWebView(url: String, bankType: String?)

        /**
         * 画面を閉じる。
         */
        fun closeActivity(resultCode: Int? = null)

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
         * カメラ呼び出しエラーのメッセージを表示する。
         */
        fun showCaptureErrorDialog()

        /**
         * 読み込んだバーコードが無効の場合、エラーメッセージを表示する。
         * @param resId エラーメッセージのリソースID
         */
        fun showCaptureInvalidQrErrorDialog(resId: Int)

        /**
         * バーコード読み込み中の表示を切り替える。
         * @param isVisible 表示の場合はtrue
         */
        fun updateProgressVisibility(isVisible: Boolean)

        /**
         * 各銀行のWebViewへ渡すURLを取得する。
         *  @return URL
         */
        fun getPaymentInstructionsUrl(): String
    }

    /**
     * onCaptureComplete receives the bank type along with the code. The two separate OK handlers
     * let the presenter respond differently to a camera error and to an invalid code.
     */
    interface Presenter : BasePresenter {

        /**
         * バーコード読み取り処理を行う。
         * @param qrCode 読み取ったバーコードの値
         * @param bankType 金融機関種別
         */
        fun onCaptureComplete(qrCode: String?, bankType: String?)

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
         * カメラを呼び出せなかった場合、画面を閉じる。
         */
        fun onOpenCameraErrorClick()

        /**
         * エラーメッセージ表示（OKボタン選択時）の処理を行う（カメラ呼び出しエラーなど）。
         */
        fun onCaptureErrorClick()

        /**
         * エラーメッセージ表示（OKボタン選択時）の処理を行う（読み取りエラーなど）。
         */
        fun onCaptureInvalidQrErrorClick()

        /**
         * リソースの解放を行う。
         */
        fun onDestroy()
    }
}
