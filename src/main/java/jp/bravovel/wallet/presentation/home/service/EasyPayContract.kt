/*
 * Declares both sides of the EasyPay section. The presenter receives EasyPayInfo and an optional
 * WalletInfo through onUpdateView. The view offers a graph, either a default one or one drawn from
 * used, available and limit amounts as Long values. It also offers several layouts whose amounts
 * arrive as strings, already comma-formatted in the presenter shown here, and a sokyuu area to
 * show or hide.
 */
package jp.bravovel.wallet.presentation.home.service

import jp.bravovel.wallet.enums.PrepaidCardStatus
import jp.bravovel.wallet.model.Sokyuu
import jp.bravovel.wallet.model.WalletInfo
import jp.bravovel.wallet.model.easypay.EasyPayInfo
import jp.bravovel.wallet.presentation.BasePresenter
import jp.bravovel.wallet.presentation.BaseView

/**
 * Nests View and Presenter under one name. The View's presenter property comes from
 * BaseView<Presenter>, and the presenter implemented here assigns it to itself at construction.
 */
interface EasyPayContract {

    /**
     * View.
     */
    interface View : BaseView<Presenter> {

        /**
         * 使用金額、上限額照会エリアの内容設定.
         */
        fun showNormalLayout(totalAmount: String, availableAmount: String, chargeableAmount: String)

        /**
         * デフォルトのグラフ.
         */
        fun showDefaultGraph()

        /**
         * グラフのデータ設定.
         *
         * @param totalAmount     使用金額
         * @param availableAmount 利用可能金額
         * @param limitAmount     上限金額
         */
        fun setGraphData(totalAmount: Long, availableAmount: Long, limitAmount: Long)

        /**
         * 未同意レイアウト表示処理.
         */
        fun showNotAcceptLayout()

        /**
         * プリペイドカード未保有時のユーザ共通レイアウト表示処理.
         */
        fun showNotHavePrepaidLayout(totalAmount: String, availableAmount: String)

        /**
         * チャージ不可レイアウト表示処理.
         */
        fun showCannotChargeLayout(
            totalAmount: String,
            availableAmount: String,
            chargeDisableReason: String,
            prepaidCardStatus: PrepaidCardStatus
        )

        /**
         * 法人ユーザ表示処理.
         */
        fun showCorporateUserLayout()

        /**
         * 送客エリア表示.
         *
         * @param sokyuu 送客データ
         */
        fun showSokyuuArea(sokyuu: Sokyuu)

        /**
         * 送客エリア非表示.
         */
        fun hideSokyuuArea()

        /**
         * レイアウト変更前処理.
         */
        fun setAppearanceBeforeLayout()

        /**
         * 画面更新要求.
         */
        fun updateView(easyPayInfo: EasyPayInfo, walletInfo: WalletInfo?)

        /**
         * 表示エラー.
         */
        fun showErrorLayout()
    }

    /**
     * Presenter.
     */
    interface Presenter : BasePresenter {

        /**
         * データの更新.
         *
         * @param easyPayInfo イージーペイ情報
         * @param walletInfo ウォレット情報
         */
        fun onUpdateView(easyPayInfo: EasyPayInfo, walletInfo: WalletInfo?)

        /**
         * 送客表示GAログ送信.
         */
        fun sendSokyuuGaCxaDispLog()
    }
}
