/*
 * Pairs the real-time charge authentication screen with its presenter. The presenter runs the
 * auto-charge use query and the terms-agreement check. It calls back into the view for the loading
 * state, error dialogs, navigation and the VTKT result-code check.
 */
package jp.bravovel.wallet.presentation.autocharge

import jp.bravovel.wallet.presentation.BaseView

/**
 * リアルタイムチャージ認証画面のコントラクト
 */
interface RealTimeChargeAuthInquiryContract {
    interface View: BaseView<Presenter> {
        // ローディング処理呼び出し
        fun setProgressIndicator(isShowingProgressIndicator: Boolean)
        // エラーダイアログ呼び出し
        fun showErrorDialog(errorType: Int)
        // ホーム画面へ遷移
        fun moveToHome()
        // プライバシポリシーへ遷移
        fun moveToPrivacyPolicy()
        // 認証用画面へ遷移
        fun showAuthenticationPage()
        // VTKTフラグの有効・無効の確認
        fun isVTKTEnabled(resultCode: Int): Boolean
    }

    interface Presenter {
        // 開始
        fun start()
        // キャンセル
        fun stop()
        // オートチャージ使用照会API実行
        fun executeAutoChargeApi()
        // 規約の同意状態を確認
        fun executeAgreements()
        // オートチャージ使用照会API再実行
        fun retryExecuteAutoChargeApi()
    }
}
