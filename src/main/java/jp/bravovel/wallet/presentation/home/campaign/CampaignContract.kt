/*
 * Declares the contract between a campaign list view and its presenters. Presenters load campaign
 * entities and deliver them to the view, reset its dataset or report an error. They also mark
 * items read as they are shown, one at a time or as a list.
 */
package jp.bravovel.wallet.presentation.home.campaign

import jp.bravovel.wallet.db.entity.CampaignEntity
import jp.bravovel.wallet.presentation.BasePresenter
import jp.bravovel.wallet.presentation.BaseView

/**
 * キャンペーン情報のRecyclerView用のインターフェース
 */
interface CampaignContract {
    interface View : BaseView<Presenter> {
        /**
         * キャンペーン情報更新
         */
        fun updateCampaignInfo(campaignsInfo: List<CampaignEntity>)

        /**
         * キャンペーン情報Dataset初期化
         */
        fun initDataset()

        /**
         * キャンペーン情報取得確認エラー
         */
        fun updateCampaignInfoError()
    }

    /**
     * AllCampaignPresenter and CouponCampaignPresenter both reach this type through their shared
     * base, and each assigns itself as the view's presenter.
     */
    interface Presenter : BasePresenter {
        /**
         * 画面生成時
         *
         * @param forceUpdate キャッシュを更新
         */
        fun onLoad(forceUpdate: Boolean)

        /**
         * リスト破棄時
         */
        fun onCancel()

        /**
         * 画面破棄時
         */
        fun onFinish()

        /**
         * キャンペーン情報のリストアイテムが表示された際に
         * キャンペーン既読フラグを更新する
         *
         * @param campaign キャンペーン情報
         */
        fun updateCampaignInfoReadFlg(campaign: CampaignEntity)

        /**
         * キャンペーン情報のリストアイテムを既読にする
         *
         * @param campaigns キャンペーン情報リスト
         */
        fun updateCampaignInfoReadFlg(campaigns: List<CampaignEntity>)
    }
}
