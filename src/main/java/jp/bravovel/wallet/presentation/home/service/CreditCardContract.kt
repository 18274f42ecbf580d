/*
 * Declares both sides of the credit card section on the home screen. The View switches among
 * credit card status layouts and can show or hide a sokyuu (送客) area. The Presenter is fed wallet
 * data through notifySetInfo. In the presenter implemented here, the au, UQ and open user checks
 * read the wallet data stored by that call, so notifySetInfo has to run before them.
 */
package jp.bravovel.wallet.presentation.home.service

import jp.bravovel.wallet.model.Sokyuu
import jp.bravovel.wallet.model.WalletInfo
import jp.bravovel.wallet.presentation.BasePresenter
import jp.bravovel.wallet.presentation.BaseView

/**
 * Nests View and Presenter so callers refer to them as CreditCardContract.View and
 * CreditCardContract.Presenter. The View's presenter property comes from BaseView<Presenter>. The
 * presenter shown here assigns that property to itself when it is constructed, so no separate
 * wiring is needed.
 */
interface CreditCardContract {

    /**
     * View.
     */
    interface View : BaseView<Presenter> {

        /**
         * 上限額照会エリアの内容設定.
         */
        fun setInfo(walletInfo: WalletInfo)

        /**
         * 未利用状態レイアウト表示.
         */
        fun showNoHoldLayout()

        /**
         * 申込後問い合わせ中状態レイアウト表示.
         */
        fun showCSInquiryLayout()

        /**
         * 申込中状態レイアウト表示.
         */
        fun showApplyLayout()

        /**
         * au ID解約状態レイアウト表示.
         */
        fun showAuIdCancellationLayout()

        /**
         * 未申込状態レイアウト表示.
         */
        fun showNotApplyLayout()

        /**
         * 法人ユーザ状態レイアウト表示.
         */
        fun showCorporateLayout()

        /**
         * 利用中ショーカードレイアウト表示.
         */
        fun showInUseLayout(walletInfo: WalletInfo)

        /**
         * 利用中ゴールドカードレイアウト表示.
         */
        fun showInUseGoldCardLayout(walletInfo: WalletInfo)

        /**
         * 状態照会システムエラーレイアウト表示.
         */
        fun showErrorLayout()

        /**
         * 現在の上限金額の初期化.
         */
        fun initDataset()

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
    }

    /**
     * Presenter.
     */
    interface Presenter : BasePresenter {

        /**
         * データの更新要求.
         *
         * @param walletInfo データ
         */
        fun notifySetInfo(walletInfo: WalletInfo)

        /**
         * 送客表示GAログ送信.
         */
        fun sendSokyuuGaCxaDispLog()

        /**
         * auユーザ判定.
         */
        fun isAuUser(): Boolean

        /**
         * UQユーザ判定.
         */
        fun isUqUser(): Boolean

        /**
         * オープンユーザ判定.
         */
        fun isOpenUser(): Boolean
    }
}
