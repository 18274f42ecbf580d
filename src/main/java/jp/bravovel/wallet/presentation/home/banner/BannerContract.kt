/*
 * Declares the two-way contract for the banner area. The presenter loads banner entities and hands
 * them to the view, or tells the view to close the banner, and the view keeps its presenter
 * through BaseView.
 */
package jp.bravovel.wallet.presentation.home.banner

import jp.bravovel.wallet.db.entity.CommonBannerEntity
import jp.bravovel.wallet.presentation.BasePresenter
import jp.bravovel.wallet.presentation.BaseView

/**
 * バナーのインターフェース
 */
interface BannerContract {
    /**
     * BannerPresenter assigns itself to presenter when it is constructed.
     */
    interface View : BaseView<Presenter> {
        /**
         * バナー情報更新
         */
        fun updateBannerInfo(bannerInfo: List<CommonBannerEntity>?)

        /**
         * バナー表示非表示切り替え
         */
        fun closeBannerInfo()

        /**
         * バナーページビュー送信
         */
        fun sendPageView(bannerInfo: List<CommonBannerEntity>)
    }

    interface Presenter : BasePresenter {

        /**
         * 画面生成時
         */
        fun onLoad()

        /**
         * 画面破棄時
         */
        fun onFinish()

        /**
         * 画面変更時
         */
        fun sendPageView()
    }
}
