/*
 * Campaign list page for the all tab, built on CampaignFragment, whose dataset and list display it
 * reuses. onAttach builds an AllCampaignPresenter from the wallet-info and campaign repositories
 * plus this view. Once data has arrived, scrollToCampaignItem lets callers jump the RecyclerView
 * to a campaign by its id.
 */
package jp.bravovel.wallet.ui.home.campaign

import android.content.Context
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView
import jp.bravovel.wallet.R
import jp.bravovel.wallet.activity.WalletApplication
import jp.bravovel.wallet.constants.GaFbConstants.Action
import jp.bravovel.wallet.constants.GaFbConstants.Category
import jp.bravovel.wallet.data.repository.Injection
import jp.bravovel.wallet.db.entity.CampaignEntity
import jp.bravovel.wallet.presentation.home.campaign.AllCampaignPresenter
import jp.bravovel.wallet.util.LogUtil
import jp.bravovel.wallet.util.WalletLogger

/**
 * すべて画面のFragment
 */
class AllCampaignFragment : CampaignFragment() {

    /**
     * Fragment の初期化
     */
    override fun onAttach(context: Context?) {
        super.onAttach(context)
        context ?: return
        AllCampaignPresenter(
            Injection.provideWalletInfoRepository(WalletApplication().get(context)),
            Injection.provideCampaignInfoRepository(WalletApplication().get(context)),
            this)
    }

    /**
     * Datasetを保持しているかチェックする.
     */
    fun hasDataSet(): Boolean {
        // Callers can check this before calling scrollToCampaignItem, which does nothing on an
        // empty dataset.
        return dataset.isNotEmpty()
    }

    /**
     * キャンペーン一覧から選択したアイテムにスクロールする.
     * @param campaignId キャンペーンID
     */
    fun scrollToCampaignItem(campaignId: String) {
        if (campaignId.isEmpty()) return
        if (dataset.isEmpty()) return
        var position: Int
        // Finds the index of the first entry with the given campaignId, or 0 when none matches or
        // dataset is uninitialized; with ids [a, b, c], c gives 2 and z gives 0.
        try { position = dataset.mapIndexed { index, item -> Pair(index, item) }
                                 .firstOrNull { it.second.campaignId == campaignId }
                                 ?.first ?: run { 0 } }
        catch (e: UninitializedPropertyAccessException) { position = 0 }
        context ?: return
        LogUtil.d("scrollToCampaignItem: (campaignId,position)=($campaignId,$position)")
        // SNAP_TO_START makes the scroll stop with the target row aligned to the list's top edge
        // rather than just brought on screen.
        val linearSmoothScroller = object : LinearSmoothScroller(requireContext()) {
            override fun getVerticalSnapPreference(): Int = SNAP_TO_START
        }
        linearSmoothScroller.targetPosition = position
        requireView().findViewById<RecyclerView>(R.id.recyclerView).run {
            layoutManager?.startSmoothScroll(linearSmoothScroller)
        }
    }

    /**
     * キャンペーン情報を表示する.
     * @param campaignsInfo キャンペーン情報リスト
     */
    override fun updateCampaignInfo(campaignsInfo: List<CampaignEntity>) {
        super.updateCampaignInfo(campaignsInfo)
        // Each update also logs the all-campaign action under the home click category.
        WalletLogger.sendGaCxaCategoryActionLog(Category.HOME_CLICK.categoryName, Action.CAMPAIGN_ALL.actionName)
    }

    /**
     * 各画面固有の変数
     */
    companion object {
        const val PAGE_TITLE = "すべて"

        fun newInstance(): AllCampaignFragment {
            return AllCampaignFragment()
        }
    }
}
