/*
 * Defines the contract for the home screen's convenience-store section. The view calls the
 * presenter to load, cancel, finish or check the smart loan contract, and the presenter calls back
 * into the view to show progress, the store list, an error layout or the My Lawson web view.
 */
package jp.bravovel.wallet.presentation.home.convenient

import jp.bravovel.wallet.db.entity.ConvenientEntity
import jp.bravovel.wallet.model.WalletInfo
import jp.bravovel.wallet.presentation.BasePresenter
import jp.bravovel.wallet.presentation.BaseView

/**
 * コンビニ情報(ホーム画面)のView/Presenter定義
 */
interface ConvenientContract {
    /**
     * On the presenter side, onLoad's wallet info has a null default, so callers may omit it.
     */
    interface Presenter : BasePresenter {
        /**
         * スマートローンの契約状態判断処理
         */
        fun isContractedSmartLoan(): Boolean

        /**
         * サインアップキャンペーン情報の読み込み処理
         */
        fun loadSignUpCampaignInfo()

        /**
         * キャンセル処理
         */
        fun onCancel()

        /**
         * 終了処理
         */
        fun onFinish()

        /**
         * 画面開始処理
         *
         * @param walletInfo ウォレット情報
         */
        fun onLoad(walletInfo: WalletInfo? = null)
    }

    /**
     * On the view side, BaseView ties the view to this Presenter type. It provides the My Lawson
     * URL and opens it, and it shows either a ConvenientEntity list or an error layout.
     */
    interface View : BaseView<Presenter> {
        /**
         * マイローソン遷移URLを取得
         *
         * @return マイローソン遷移URL
         */
        fun getMyLawsonUrl(): String

        /**
         * マイローソンWebViewを表示
         *
         * @param url マイローソンURL
         */
        fun moveMyLawsonWebView(url: String)

        /**
         * プログレス表示処理
         */
        fun setProgressIndicator(active: Boolean)

        /**
         * コンビニ情報を更新
         *
         * @param convenientsInfo コンビニ情報
         */
        fun updateConvenientInfo(convenientsInfo: List<ConvenientEntity>)

        /**
         * コンビニ情報取得エラーレイアウト表示処理
         */
        fun updateConvenientInfoError()
    }
}
