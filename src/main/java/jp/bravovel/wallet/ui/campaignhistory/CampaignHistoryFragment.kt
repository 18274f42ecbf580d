/*
 * Shows the detail of one campaign's history: it extracts a campaign ID from the scheme URL in its
 * arguments, asks the presenter to load that ID, and fills the screen from the GetCampaignHistory
 * passed back through the CampaignHistoryContract.View callbacks. Control runs onViewCreated
 * (start presenter, set up toolbar, parse ID), then onResume (load), then showCampaignHistory or
 * showErrorLayout; onPause stops the presenter and hides the progress layout. Each update helper
 * handles its own area, mostly hiding it when its value is null, empty or not positive. The error
 * view's tap reloads the same ID, and the toolbar close icon finishes the host activity.
 */
package jp.bravovel.wallet.ui.campaignhistory

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso

import jp.bravovel.wallet.R
import jp.bravovel.wallet.common.GlobalConfig
import jp.bravovel.wallet.constants.GaFbConstants
import jp.bravovel.wallet.core.extension.gone
import jp.bravovel.wallet.core.extension.toStringWithComma
import jp.bravovel.wallet.core.extension.visible
import jp.bravovel.wallet.data.repository.Injection
import jp.bravovel.wallet.data.source.remote.api.model.GetCampaignHistory
import jp.bravovel.wallet.enums.SchemeType
import jp.bravovel.wallet.presentation.campaignhistory.CampaignHistoryContract
import jp.bravovel.wallet.presentation.campaignhistory.CampaignHistoryPresenter
import jp.bravovel.wallet.util.FirebaseAnalyticsHelper
import jp.bravovel.wallet.util.LogUtil
import jp.bravovel.wallet.util.WalletLogger
import jp.bravovel.wallet.util.trans.WebViewBrowserTransHelper
import jp.bravovel.wallet.view.WalletToolBar
import jp.co.evvefen.smartplatform.bridge.CoreSupport

class CampaignHistoryFragment : Fragment(), CampaignHistoryContract.View {

    /**
     * lateinit and not assigned in this class; presenter.start() in onViewCreated reads it first,
     * so it must be set by then or Kotlin throws UninitializedPropertyAccessException.
     */
    override lateinit var presenter: CampaignHistoryContract.Presenter
    /**
     * Stays "" unless onViewCreated finds an ID in the scheme URL; both the onResume load and the
     * error-view retry pass this value.
     */
    private var campaignHistoryID: String = ""

    /**
     * Runs at construction, before any lifecycle callback, building the presenter with this
     * fragment as its view and the campaign history repository.
     */
    init {
        CampaignHistoryPresenter(this, Injection.provideGetCampaignHistoryInfoRepository())
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        LogUtil.d("onCreateView()")
        return inflater.inflate(R.layout.fragment_campaign_history, container, false)
    }

    /**
     * presenter.start() runs before the ID is parsed, but loading waits for onResume, which
     * follows onViewCreated in the fragment lifecycle, so the ID is set by the time onLoad sees
     * it.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        LogUtil.d("onViewCreated()")
        super.onViewCreated(view, savedInstanceState)
        presenter.start()
        initToolBar()

        val schemeUrl = arguments?.getString(SchemeType.CAMPAIGN_HISTORY_DETAIL.schemeUrl) ?: ""
        LogUtil.d("schemeUrl:$schemeUrl")
        // The ID is taken only when the URL begins with the campaign scheme; otherwise it stays
        // "". The value after the first "?id=" is kept up to the next "&", so "...?id=abc&x=1" yields "abc".
        if (schemeUrl.startsWith(SchemeType.CAMPAIGN_HISTORY_DETAIL.schemeUrl)) {
            val paramTag = "?id="
            val startIndex = schemeUrl.indexOf(paramTag)
            if (startIndex != -1) {
                campaignHistoryID = schemeUrl.substring(startIndex + paramTag.length).substringBefore('&')
            }
        }
    }

    /**
     * Loads on every resume, so the data is fetched again each time the screen returns to the
     * foreground; this call passes false where the error-view retry passes true.
     */
    override fun onResume() {
        LogUtil.d("onResume()")
        super.onResume()
        presenter.onLoad(campaignHistoryID, false)
    }

    override fun onPause() {
        LogUtil.d("onPause()")
        super.onPause()
        presenter.stop()
        updateProgressVisibility(false)
    }

    /**
     * requireView() throws IllegalStateException when the view is gone, so this may only be called
     * between onCreateView and onDestroyView.
     */
    override fun updateProgressVisibility(isVisible: Boolean) {
        LogUtil.d("updateProgressVisibility(isVisible:$isVisible)")
        val relativeLayout = requireView().findViewById<RelativeLayout>(R.id.progress_layout)
        relativeLayout?.visibility = if (isVisible) {
            View.VISIBLE
        } else {
            View.GONE
        }
    }

    /**
     * Sends the screen-display events and reveals the scroll area before checking the payload; if
     * the detail is null, showErrorLayout then hides that area again.
     */
    override fun showCampaignHistory(getCampaignHistory: GetCampaignHistory) {
        LogUtil.d("showCampaignHistory(getCampaignHistory:$getCampaignHistory)")
        WalletLogger.sendGaCxaDispLog(GaFbConstants.Screen.CAMPAIGN_DETAIL.screenName)
        FirebaseAnalyticsHelper.logScreenEvent(GaFbConstants.Screen.CAMPAIGN_DETAIL.screenName)

        // 成功時：CampaignDetailScrollAreaを表示する
        requireView().findViewById<NestedScrollView>(R.id.campaignDetailScrollArea).visible()

        // 取得したキャンペーン履歴情報を画面に表示する
        val campaignHistoryDetail = getCampaignHistory.campaignhistorydetailif
        if (campaignHistoryDetail != null) {
            // ToolBarにタイトルを表示する
            setToolBarTitleText(campaignHistoryDetail.campaignTitle)
            // キャンペーン画像
            updateCampaignImage(campaignHistoryDetail.campaignImage)
            // キャンペーンリンク
            updateCampaignLink(campaignHistoryDetail.campaignLink)
            // ポイント
            updateAcquisitionPoints(campaignHistoryDetail.campaignPointTotal)
            updateLimitPoints(campaignHistoryDetail.campaignPointBalance)
            // 決済履歴
            updateSettlementHistory(campaignHistoryDetail.campaignHistories)
            // キャンペーン詳細
            updateCampaignDetail(campaignHistoryDetail.campaignDetail)
        } else {
            // 情報が無い場合、エラーレイアウトを表示する
            showErrorLayout()
        }
    }

    /**
     * ToolBarタイトル表示設定処理
     * @param title タイトル文字列
     */
    private fun setToolBarTitleText(title: String?) {
        LogUtil.d("setToolBarTitleText(title:$title)")
        // A null or empty title leaves the default title set by initToolBar in place.
        title?.run {
            if (title.isNotEmpty()) {
                activity?.findViewById<View>(R.id.toolbar)?.run {
                    // The toolbar view is cast without a check, so the activity layout's
                    // R.id.toolbar must be a WalletToolBar or this throws ClassCastException.
                    val walletToolBar = this as WalletToolBar
                    walletToolBar.setTitleText(title)
                }
            }
        }
    }

    /**
     * キャンペーン画像表示処理
     *
     * @param campaignImageURL 画像のURL
     */
    private fun updateCampaignImage(campaignImageURL: String?) {
        LogUtil.d("updateCampaignImage(campaignImageURL:$campaignImageURL)")
        // The image value is appended to the campaignDetailImage base URL from GlobalConfig, so it
        // is treated as a path under that base rather than a full URL.
        val url =
            GlobalConfig.getWebServiceUrl("campaignDetailImage") + campaignImageURL
        // Picasso loads asynchronously; the callback only logs on success and swaps in the default
        // banner on failure.
        Picasso.with(context).load(url)
            .into(requireView().findViewById<ImageView>(R.id.campaignDetailImage),
                object : Callback {
                    override fun onSuccess() {
                        // 成功時
                        LogUtil.d("updateCampaignImage() onSuccess")
                    }

                    override fun onError() {
                        // 失敗時
                        LogUtil.d("updateCampaignImage() onError")
                        // Uses the nullable view property rather than requireView() because the
                        // callback can arrive after the fragment's view has been destroyed; then
                        // nothing is changed.
                        view?.findViewById<ImageView>(R.id.campaignDetailImage)?.run {
                            setImageResource(R.drawable.campaign_history_default_banner)
                        }
                    }
                })
    }

    /**
     * キャンペーンリンク表示処理
     *
     * @param campaignLink リンク先のURL
     */
    private fun updateCampaignLink(campaignLink: String?) {
        LogUtil.d("updateCampaignLink(campaignLink:$campaignLink)")

        // ⽂字列がNullまたは空⽂字の場合、キャンペーンリンクエリアを非表示する
        if (campaignLink.isNullOrEmpty()) {
            requireView().findViewById<LinearLayout>(R.id.campaignLinkArea).gone()
        } else {
            requireView().findViewById<TextView>(R.id.campaignLinkText)?.run {
                // campaignLink is non-null here through the isNullOrEmpty contract; taps that
                // CoreSupport.isFastDoubleClick reports as too quick are dropped, so a double tap
                // logs and opens the web view only once.
                setOnClickListener {
                    // 連打対策
                    if (!CoreSupport.isFastDoubleClick()) {
                        WalletLogger.sendGaCxaCategoryActionLog(
                            GaFbConstants.Category.CAMPAIGN_DETAIL_CLICK.categoryName,
                            GaFbConstants.Action.CAMPAIGN_DETAIL_LINK.actionName
                        )
                        WebViewBrowserTransHelper.moveWebView(this@CampaignHistoryFragment.context, campaignLink)
                    }
                }
            }
        }
    }

    /**
     * 獲得ポイント表示処理
     *
     * @param campaignPointTotal 獲得ポイント
     */
    private fun updateAcquisitionPoints(campaignPointTotal: Int?) {
        LogUtil.d("updateAcquisitionPoints(campaignPointTotal:$campaignPointTotal)")
        // Zero or a negative value hides acquisitionPointsArea, while null hides totalPointsArea,
        // a different view; a positive value such as 1500 is written through toStringWithComma.
        campaignPointTotal?.let {
            // 獲得ポイントに0ptを設定された場合、獲得ポイントエリアを非表示する
            if (it <= 0) {
                requireView().findViewById<FrameLayout>(R.id.acquisitionPointsArea).gone()
            } else {
                requireView().findViewById<TextView>(R.id.acquisitionPoints)?.run {
                    text = campaignPointTotal.toStringWithComma()
                }
            }
        } ?: run {
            requireView().findViewById<FrameLayout>(R.id.totalPointsArea).gone()
        }
    }

    /**
     * 獲得上限ポイント表示処理
     * @param campaignPointMax 獲得上限ポイント
     */
    private fun updateLimitPoints(campaignPointMax: Int?) {
        LogUtil.d("updateLimitPoints(campaignPointBalance:$campaignPointMax)")
        // Receives campaignPointBalance from showCampaignHistory despite the parameter name; null,
        // zero and negative values all hide earningLimitArea.
        campaignPointMax?.let {
            // 0pt以下の場合、獲得上限エリアを非表示する
            if (it <= 0) {
                requireView().findViewById<LinearLayout>(R.id.earningLimitArea).gone()
            } else {
                requireView().findViewById<TextView>(R.id.earningLimitPoints)?.run {
                    text = campaignPointMax.toStringWithComma()
                }
            }
        } ?: run {
            requireView().findViewById<LinearLayout>(R.id.earningLimitArea).gone()
        }
    }

    /**
     * キャンペーン履歴情報リスト更新
     * @param campaignHistoryList キャンペーン履歴情報リスト
     */
    private fun updateSettlementHistory(campaignHistoryList: List<GetCampaignHistory.CampaignHistory>?) {
        LogUtil.d("updateSettlementHistory(campaignHistoryList:$campaignHistoryList)")
        // Nullの場合、決済履歴エリアを非表示する
        campaignHistoryList?.run {
            // キャンペーン履歴情報リストを画面に表示する
            requireView().findViewById<RecyclerView>(R.id.settlementHistory)?.run {
                // １行あたり1つのアイテムを配置する
                layoutManager = LinearLayoutManager(this@CampaignHistoryFragment.context, RecyclerView.VERTICAL, false)
            }
            // The adapter gets the whole list but binds at most its initialDisplayDataSize rows at
            // first; the literal 3 below must match that constant, or the button would show with
            // nothing hidden or leave rows unreachable.
            requireView().findViewById<RecyclerView>(R.id.settlementHistory)?.run {
                adapter = CampaignHistoryDetailListAdapter(campaignHistoryList)
            }
            // キャンペーン履歴情報リストの件数が3件以下の場合、「もっと見る」ボタンを非表示。3件を超える場合、表示
            if (campaignHistoryList.size <= 3) {
                // An empty list also lands here: the area stays visible with no rows and no
                // button.
                requireView().findViewById<Button>(R.id.more_btn).gone()
            } else {
                // With 5 entries the adapter binds 3 rows and this button appears; one tap raises
                // the count to 5 and removes the button.
                requireView().findViewById<Button>(R.id.more_btn).visible()
                requireView().findViewById<Button>(R.id.more_btn)?.run {
                    setOnClickListener {
                        // 「もっと見る」ボタン押下
                        WalletLogger.sendGaCxaCategoryActionLog(
                            GaFbConstants.Category.CAMPAIGN_DETAIL_CLICK.categoryName,
                            GaFbConstants.Action.CAMPAIGN_DETAIL_MORE.actionName
                        )
                        // Inside the run block below, adapter resolves to this local val, which
                        // shadows RecyclerView.adapter but is the same object, so
                        // notifyDataSetChanged reaches the list.
                        val adapter =
                            (requireView().findViewById<View>(R.id.settlementHistory) as RecyclerView)
                                .adapter as CampaignHistoryDetailListAdapter
                        // showAllData only raises the item count; without the notifyDataSetChanged
                        // that follows, RecyclerView would not ask for the extra rows.
                        adapter.showAllData()
                        requireView().findViewById<RecyclerView>(R.id.settlementHistory)?.run {
                            adapter.notifyDataSetChanged()
                        }
                        // もっと見るボタンを非表示する
                        requireView().findViewById<Button>(R.id.more_btn).gone()
                    }
                }
            }
        } ?: run {
            // Only a null list hides the whole settlement area; an empty list takes the branch
            // above.
            requireView().findViewById<LinearLayout>(R.id.settlementHistoryArea).gone()
        }
    }

    /**
     * キャンペーン詳細表示処理
     * @param campaignDetail キャンペーン詳細情報
     */
    private fun updateCampaignDetail(campaignDetail: String?) {
        LogUtil.d("updateCampaignDetail(campaignDetail: $campaignDetail)")
        // A null detail leaves whatever text the layout already holds; unlike the other helpers
        // nothing is hidden.
        campaignDetail?.run {
            val campaignDetailTextView =
                requireView().findViewById<TextView>(R.id.campaignDetailText)
            campaignDetailTextView.text = this
        }
    }

    override fun showErrorLayout() {
        LogUtil.d("showErrorLayout()")
        WalletLogger.sendGaCxaDispLog(GaFbConstants.Screen.CAMPAIGN_DETAIL_ERROR.screenName)
        FirebaseAnalyticsHelper.logScreenEvent(GaFbConstants.Screen.CAMPAIGN_DETAIL_ERROR.screenName)

        // Does nothing when the layout has no error view; otherwise the scroll area is hidden and
        // the error view shown in its place.
        val internetErrorWebViewLayout: FrameLayout? =
            requireView().findViewById(R.id.internet_error_webview_layout)
        internetErrorWebViewLayout?.run {
            // エラー時：CampaignDetailScrollArea を非表示する
            requireView().findViewById<NestedScrollView>(R.id.campaignDetailScrollArea).gone()
            // internet_error_webview_layoutを表示する。
            visible()
            // タップイベントを受け取るようにする。
            isClickable = true
            // Each call replaces the previous listener, so repeated errors do not stack handlers;
            // a tap hides the error view and reloads the same ID with true.
            setOnClickListener {
                if (!CoreSupport.isFastDoubleClick()) {
                    WalletLogger.sendGaCxaCategoryActionLog(
                        GaFbConstants.Category.CAMPAIGN_DETAIL_CLICK.categoryName,
                        GaFbConstants.Action.CAMPAIGN_DETAIL_CLICK_ERROR.actionName
                    )
                    // internet_error_webview_layoutを非表示する
                    requireView().findViewById<FrameLayout>(R.id.internet_error_webview_layout)
                        .gone()
                    // 再読み込み
                    presenter.onLoad(campaignHistoryID, true)
                }
            }
        }
    }

    override fun closeCampaignDetail() {
        LogUtil.d("closeCampaignDetail()")
        activity?.finish()
    }

    /**
     * ToolBar初期化
     */
    private fun initToolBar() {
        LogUtil.d("initToolBar()")
        // 閉じるボタンを表示する
        activity?.findViewById<View>(R.id.toolbar)?.run {
            val toolbar = this as WalletToolBar
            toolbar.setDisplayLeftItemEnabled(false)
            toolbar.setDisplayCenterItemEnabled(true)
            toolbar.setDisplayRightItemEnabled(true)
            toolbar.setCenterItemType(WalletToolBar.CenterItemType.TITLE_TEXT)
            // This resource title is a fallback that setToolBarTitleText replaces once loaded data
            // carries a non-empty campaign title.
            toolbar.setTitleText(getString(R.string.campaign_history_title))
            toolbar.setRightItemType(WalletToolBar.RightItemType.CLOSE_ICON)
            toolbar.setOnCloseIconClickListener(object : WalletToolBar.OnCloseIconClickListener {
                // Guarded against double taps like the link and retry handlers, so a fast double
                // tap sends one close event and finishes once.
                override fun onClick() {
                    // 連打対策
                    if (!CoreSupport.isFastDoubleClick()) {
                        LogUtil.d("onClick toolbar CLOSE_ICON")
                        WalletLogger.sendGaCxaCategoryActionLog(
                            GaFbConstants.Category.CAMPAIGN_DETAIL_CLICK.categoryName,
                            GaFbConstants.Action.CAMPAIGN_DETAIL_CLOSE.actionName
                        )
                        closeCampaignDetail()
                    }
                }
            })
        }
    }

    companion object {
        /**
         * Also used by CampaignHistoryActivity as the tag of its fragment transaction.
         */
        const val TAG = "CampaignHistoryFragment"

        /**
         * Returns a fragment with no arguments; the caller must set arguments holding the scheme
         * URL, as CampaignHistoryActivity does, or the ID stays "".
         */
        fun newInstance() = CampaignHistoryFragment()
    }
}
