/*
 * Shows the campaign list for one tab of the home screen and handles taps on it, as the view side
 * of a contract whose presenter is assigned from outside. The presenter pushes results through
 * updateCampaignInfo or updateCampaignInfoError. Each successful update rebuilds the RecyclerView
 * adapter with a tap listener, marks unread items as displayed, and reports the load state to the
 * parent HomeFragment. The parent must be a HomeFragment, because it is cast without a check. The
 * adapter's ads are paused and destroyed along the view and fragment lifecycle.
 */
package jp.bravovel.wallet.ui.home.campaign

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import jp.bravovel.wallet.R
import jp.bravovel.wallet.constants.GaFbConstants
import jp.bravovel.wallet.core.extension.gone
import jp.bravovel.wallet.core.extension.visible
import jp.bravovel.wallet.db.entity.CampaignAdgFlg
import jp.bravovel.wallet.db.entity.CampaignEntity
import jp.bravovel.wallet.db.entity.CampaignReadFlg
import jp.bravovel.wallet.enums.FirebaseEvents
import jp.bravovel.wallet.enums.FirebaseParams
import jp.bravovel.wallet.model.CoreDataManager
import jp.bravovel.wallet.model.callback.GetAstTokenCallbackWithRedirect
import jp.bravovel.wallet.presentation.home.campaign.CampaignContract
import jp.bravovel.wallet.ui.home.HomeFragment
import jp.bravovel.wallet.util.FirebaseAnalyticsHelper
import jp.bravovel.wallet.util.WalletLogger
import jp.bravovel.wallet.util.WalletUtil
import jp.co.evvefen.smartplatform.bridge.CoreSupport
import kotlinx.android.synthetic.main.fragment_campaign.view.*

// キャンペーンタブコンテンツのViewControllerクラス
open class CampaignFragment : Fragment(), CampaignContract.View {

    // Set to an empty list in onCreate so that onViewCreated can build an adapter before any data
    // arrives; each successful update replaces it.
    protected lateinit var dataset: List<CampaignEntity>

    companion object {
        fun newInstance(): CampaignFragment {
            return CampaignFragment()
        }
    }

    // Lateinit, so it must be assigned before updateViews, onDestroy or an item tap, or accessing
    // it throws.
    override lateinit var presenter: CampaignContract.Presenter
    // キャンペーンコンテンツのクリック処理中かどうか
    var isClickedCampaignContent: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initDataset()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_campaign, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The adapter built here has no tap listener; the tappable adapter is created in
        // updateCampaignInfo.
        requireView().recyclerView.adapter = CampaignAdapter(this.context, dataset)
        requireView().recyclerView.layoutManager = LinearLayoutManager(this.activity)
        requireView().recyclerView.scrollToPosition(0)
        requireView().recyclerView.setHasFixedSize(true)
        requireView().recyclerView.setItemViewCacheSize(20)
    }

    /**
     * データセットの初期化
     */
    override fun initDataset() {
        dataset = listOf<CampaignEntity>()
    }

    /**
     * カードのデータセットを更新
     */
    override fun updateCampaignInfo(campaignsInfo: List<CampaignEntity>) {
        // 画面破棄後に応答が返ってきた場合は何もしない
        if (view?.recyclerView == null) return

        // Keeps the new list and releases the old adapter's ad before a new adapter replaces it.
        dataset = campaignsInfo
        (requireView().recyclerView.adapter as? CampaignAdapter)?.destroyAd()
        // Runs before the adapter is built, so the new adapter already sees the DISPLAY_UNREAD
        // flags.
        updateCampaignInfoDisplayedUnread(campaignsInfo)
        requireView().recyclerView.adapter = CampaignAdapter(this.context, campaignsInfo).apply {
            setOnItemClickListener { view, position, campaignEntity ->
                if (!CoreSupport.isFastDoubleClick()) {
                    // isFastDoubleClick drops rapid repeat taps, and this flag also blocks a
                    // second tap while one is being handled; the flag is cleared at the end of the
                    // block.
                    if (!this@CampaignFragment.isClickedCampaignContent) {
                        this@CampaignFragment.isClickedCampaignContent = true
                        // Ad campaigns log a different action name depending on whether their ad
                        // loaded, and only a loaded ad fires its click tracker.
                        if (campaignEntity.adgFlg == CampaignAdgFlg.ADG.flg) {
                            if (campaignEntity.isLoadedAd()) {
                                WalletLogger.sendGaCxaCategoryActionLog(GaFbConstants.Category.HOME_CLICK.categoryName, campaignEntity.getGaCxaActionNameAdg())
                                campaignEntity.callClickTracker()
                            } else {
                                WalletLogger.sendGaCxaCategoryActionLog(GaFbConstants.Category.HOME_CLICK.categoryName, campaignEntity.getGaCxaActionNameAdgDefault())
                            }
                        } else {
                            WalletLogger.sendGaCxaCategoryActionLog(GaFbConstants.Category.HOME_CLICK.categoryName, campaignEntity.getGaCxaActionName())
                        }

                        // A category index that matches none of the four tabs sends a null TAB
                        // value.
                        var params = mapOf(FirebaseParams.TAB.paramName to getCampaignTabName(campaignEntity.campaignCategory.toInt()),
                                           FirebaseParams.DESCRIPTION.paramName to campaignEntity.campaignText2,
                                           FirebaseParams.SERVICE.paramName to campaignEntity.campaignText3)
                        FirebaseAnalyticsHelper.logEvents(FirebaseEvents.DEAL_CAMPAIGN.eventName, params)

                        // Marks the campaign read locally, saves it through the presenter and
                        // hides the badge in the tapped row at once, without rebuilding the list.
                        campaignEntity.readFlg = CampaignReadFlg.READ.flg
                        this@CampaignFragment.presenter.updateCampaignInfoReadFlg(campaignEntity)
                        view.findViewById<ImageView>(R.id.campaignNewBadge).gone()
                        val campaignOutUrl = getCampaignOutUrl(position)
                        // The web view opens only for a non-empty URL, and the intent flag is set
                        // before it opens.
                        if (!campaignOutUrl.isNullOrEmpty()) {
                            CoreDataManager.setIntentFlg(true)
                            WalletUtil.callWebView(this@CampaignFragment.activity, campaignOutUrl, GetAstTokenCallbackWithRedirect(this@CampaignFragment.activity, campaignOutUrl))
                        }
                        this@CampaignFragment.isClickedCampaignContent = false
                    }
                }
            }
        }
        // Shows the list and hides both message areas, then tells the parent that loading finished
        // and starts its campaign scheme.
        requireView().errorMessageArea?.gone()
        requireView().unloadedMessageArea?.gone()
        requireView().recyclerView?.visible()
        (this.parentFragment as HomeFragment).updateCampaignLoadStatus(HomeFragment.CampaignLoadStatus.LOADED)
        (this.parentFragment as HomeFragment).startCampaignScheme()
    }

    /**
     * カードデータ更新エラー
     */
    override fun updateCampaignInfoError() {
        (this.parentFragment as HomeFragment).updateCampaignLoadStatus(HomeFragment.CampaignLoadStatus.LOADED)
        // The parent is told that loading finished before this check, so it learns of the failure
        // even after the view is gone.
        if (view?.recyclerView == null) return
        requireView().errorMessageArea?.visible()
        requireView().unloadedMessageArea?.gone()
        requireView().recyclerView?.gone()
    }

    // 画面非表示の場合に呼び出し
    override fun onPause() {
        super.onPause()
        // Pauses the adapter's ad while the screen is hidden.
        requireView().recyclerView?.adapter?.run { (this as CampaignAdapter).pauseAd() }
    }

    override fun onDestroyView() {
        // Destroys the ad before super.onDestroyView, while the view is still reachable.
        view?.recyclerView?.adapter?.run { (this as CampaignAdapter).destroyAd() }
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Tells the presenter that the screen is finished.
        presenter.onFinish()
        // onDestroyの時点ではViewが既に破棄されている場合がある
        view?.recyclerView?.adapter?.run { (this as CampaignAdapter).destroyAd() }
    }

    fun updateViews() {
        // Asks the presenter to load, passing true when the parent reports that campaigns need a
        // refresh or a reload.
        presenter.onLoad((this.parentFragment as HomeFragment).shouldRefreshCampaign() || (this.parentFragment as HomeFragment).shouldReloadCampaign())
    }

    private fun updateCampaignInfoDisplayedUnread(campaigns: List<CampaignEntity>) {
        // Every UNREAD campaign becomes DISPLAY_UNREAD in place, and all of them are saved in one
        // presenter call, which is skipped when there are none; for example, three campaigns with
        // two UNREAD give one call with those two.
        campaigns.filter{it.readFlg == CampaignReadFlg.UNREAD.flg}
            .also { unread -> unread.map { it.readFlg = CampaignReadFlg.DISPLAY_UNREAD.flg } }
            .also { if (it.isNotEmpty()) presenter.updateCampaignInfoReadFlg(it) }
    }
    // Maps a HomeFragment page index to the tab label sent to analytics; any other value returns
    // null.
    fun getCampaignTabName (campaignCategory: Int): String? {
        var tabName: String? = null
        when (campaignCategory) {
            HomeFragment.CampaignPageIndex.ALL.index -> tabName = "すべて"
            HomeFragment.CampaignPageIndex.POINT.index -> tabName = "ポイント"
            HomeFragment.CampaignPageIndex.COUPON.index -> tabName = "割引\nもらう"
            HomeFragment.CampaignPageIndex.OTHER.index -> tabName = "その他"
        }
        return tabName
    }
}
