package jp.bravovel.wallet.presentation.login

import jp.bravovel.wallet.presentation.BasePresenter
import jp.bravovel.wallet.presentation.BaseView

/**
 * AuPay新規登録画面のContract
 *
 */
class AuPayRegisterContract {
    /**
     * Presenter
     */
    interface Presenter : BasePresenter {
        /**
         * 初期表示を行う(webviewで新規登録画面URLを表示する)
         */
        fun onLoad()

        /**
         * 完了し閉じる処理を行う
         */
        fun onFinish()

        /**
         * キャンセル処理を行う
         */
        fun onCancel()

    }

    /**
     * View
     */
    interface View : BaseView<Presenter> {
        /**
         * 画面を閉じる
         */
        fun finishActivity()

        /**
         * webviewで新規登録画面URLを表示する
         */
        fun startLoadingUrl()

        /**
         * スピナーの表示/非表示を切り替える
         */
        fun setProgressIndicator(active: Boolean)
    }
}
