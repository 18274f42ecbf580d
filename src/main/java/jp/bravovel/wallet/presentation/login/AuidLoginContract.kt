package jp.bravovel.wallet.presentation.login

import jp.bravovel.wallet.presentation.BasePresenter
import jp.bravovel.wallet.presentation.BaseView

/**
 * AUIDログイン画面のContract
 *
 */
interface AuidLoginContract {
    /**
     * Presenter
     */

    interface Presenter : BasePresenter {
        /**
         * 初期表示を行う(webviewで表示するURLを設定する)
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

        /**
         * 初回ログイン時のVToken保存処理を行う
         */
        fun writeLoginCookie(url: String?): Boolean

        /**
         * VToken更新時のVToken保存処理を行う
         */
        fun refreshLoginCookie(url: String?)

        /**
         * VToken未取得時のVToken保存処理を行う
         */
        fun updateLoginCookie(url: String?)

        /**
         * リダイレクトURLか否かを判定する
         */
        fun isRedirectUrl(url: String?): Boolean
    }

    /**
     * View
     */
    interface View : BaseView<Presenter> {

        /**
         * finish AppActivity
         */
        fun finishSuccessActivity()

        /**
         * 画面遷移時のVtkt保存
         */
        fun saveVtktToLocalStorage(url: String?) : Boolean

        /**
         * リダイレクト先URLのロードを実施する
         */
        fun redirectLoadingUrl()

        /**
         * loading webview
         */
        fun startLoadingUrl()
        /**
         * スピナーの表示/非表示を切り替える
         */
        fun setProgressIndicator(active: Boolean)
    }
}
