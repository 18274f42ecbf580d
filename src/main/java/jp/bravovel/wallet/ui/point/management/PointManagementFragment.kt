/*
 * Drives the point-management screen as the View side of PointManagementContract. onAttach builds
 * a PointManagementPresenter around this fragment, and onResume or a refresh asks it to start or
 * load. The presenter then calls back the update methods, and each one fills or hides one section
 * of fragment_point_management from a PontaPointUseInquiry or a campaign list. Four states
 * (content, error, maintenance, corporate) are switched so that only one is visible at a time. The
 * visibility of progress_layout doubles as a busy flag that blocks retries, reloads and
 * scroll-to-top. Most callbacks return early when the fragment is not added, because requireView
 * would otherwise throw.
 */
package jp.bravovel.wallet.ui.point.management

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.text.HtmlCompat
import androidx.core.widget.NestedScrollView
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import jp.bravovel.wallet.R
import jp.bravovel.wallet.activity.WalletApplication
import jp.bravovel.wallet.constants.GaFbConstants
import jp.bravovel.wallet.core.extension.formatToString
import jp.bravovel.wallet.core.extension.gone
import jp.bravovel.wallet.core.extension.isGone
import jp.bravovel.wallet.core.extension.isVisible
import jp.bravovel.wallet.core.extension.shouldUpdate
import jp.bravovel.wallet.core.extension.toDate
import jp.bravovel.wallet.core.extension.toStringWithComma
import jp.bravovel.wallet.core.extension.visible
import jp.bravovel.wallet.core.util.ApiRequestIntervalManager
import jp.bravovel.wallet.data.repository.Injection
import jp.bravovel.wallet.data.source.remote.api.model.ControlUrl
import jp.bravovel.wallet.data.source.remote.api.model.PontaPointUseInquiry
import jp.bravovel.wallet.db.DbManager
import jp.bravovel.wallet.db.dao.PrepaidInfoDao
import jp.bravovel.wallet.db.dao.UserDao
import jp.bravovel.wallet.db.entity.CampaignEntity
import jp.bravovel.wallet.db.entity.CampaignReadFlg
import jp.bravovel.wallet.enums.DataType
import jp.bravovel.wallet.enums.FirebaseEvents
import jp.bravovel.wallet.enums.FirebaseParams
import jp.bravovel.wallet.enums.ReproEventName
import jp.bravovel.wallet.enums.SchemeType
import jp.bravovel.wallet.model.CoreDataManager
import jp.bravovel.wallet.model.WalletInfo
import jp.bravovel.wallet.model.callback.GetAstTokenCallbackWithRedirect
import jp.bravovel.wallet.presentation.point.management.PointManagementContract
import jp.bravovel.wallet.presentation.point.management.PointManagementPresenter
import jp.bravovel.wallet.ui.home.campaign.CampaignAdapter
import jp.bravovel.wallet.ui.main.WalletMainActivity
import jp.bravovel.wallet.ui.view.carousel.CarouselAdapter
import jp.bravovel.wallet.ui.view.carousel.CarouselHolder
import jp.bravovel.wallet.ui.view.carousel.CarouselModel
import jp.bravovel.wallet.ui.view.carousel.CarouselView
import jp.bravovel.wallet.ui.view.carousel.ProductSearchModel
import jp.bravovel.wallet.ui.view.gridicon.GridIconAdapter
import jp.bravovel.wallet.ui.view.gridicon.GridIconItem
import jp.bravovel.wallet.ui.view.gridicon.GridIconView
import jp.bravovel.wallet.util.ControlUrlInfoHelper
import jp.bravovel.wallet.util.FirebaseAnalyticsHelper
import jp.bravovel.wallet.util.LogUtil
import jp.bravovel.wallet.util.PointUpBadgeHelper
import jp.bravovel.wallet.util.PrefUtil
import jp.bravovel.wallet.util.ReproUtil
import jp.bravovel.wallet.util.SchemeUtil
import jp.bravovel.wallet.util.WalletLogger
import jp.bravovel.wallet.util.WalletToolBarPresetComposable
import jp.bravovel.wallet.util.WalletUtil
import jp.bravovel.wallet.util.trans.WebViewBrowserTransHelper
import jp.bravovel.wallet.view.WalletToolBar
import jp.co.evvefen.smartplatform.bridge.CoreSupport

class PointManagementFragment : Fragment(), PointManagementContract.View {

    /**
     * Declared lateinit and never assigned in this file; onAttach only passes this fragment to the
     * presenter's constructor. Reading it before it is assigned throws
     * UninitializedPropertyAccessException, and onResume, the click listeners and the refresh
     * handlers all read it.
     */
    override lateinit var presenter: PointManagementContract.Presenter

    /**
     * Uses the older nullable-Context signature. The presenter is only built when a context is
     * present, yet every repository is taken from the WalletApplication instance rather than from
     * the given context.
     */
    override fun onAttach(context: Context?) {
        super.onAttach(context)
        if (context != null) {
            // The new presenter is not stored in a local or a field here; the only link this code
            // creates between the two objects is the `this` argument.
            PointManagementPresenter(
                Injection.providePontaPointUseInquiryInfoRepository(WalletApplication.getInstance()),
                Injection.providePointInfoRepository(WalletApplication.getInstance()),
                Injection.provideWalletInfoRepository(WalletApplication.getInstance()),
                Injection.provideCampaignInfoRepository(WalletApplication.getInstance()),
                this
            )
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_point_management, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Only the swipe spinner colour is set here; the toolbar and refresh listeners are wired
        // separately in initToolBar.
        super.onViewCreated(view, savedInstanceState)
        // 引っ張って更新のアイコン色の変更
        requireView().findViewById<SwipeRefreshLayout>(R.id.pointManagementRefresh)?.setColorSchemeColors(WalletUtil.getColor(context, R.color.au_brand))
    }

    /**
     * Loading is skipped entirely unless the point footer tab is current, so a resume on another
     * tab does no work. Otherwise the toolbar is updated, any stuck spinner is cleared, and one of
     * three paths runs: a point-history scheme returns early, a due update sends the screen event
     * and calls presenter.start, and anything else calls presenter.onLoad.
     */
    override fun onResume() {
        super.onResume()
        // 自身がフォアグランド化されていなければこの先の処理をしない。
        if (!isCurrentFooterTabSelected()) {
            return
        }
        (activity as? WalletMainActivity)?.updatePointToolBar()
        // 引っ張って更新の初期化
        requireView().findViewById<SwipeRefreshLayout>(R.id.pointManagementRefresh)?.isRefreshing = false

        // isShownVersionUpdateDialog reports the activity's review dialog, so a full start is
        // postponed to onLoad while that dialog is up. For example, shouldUpdate true with the
        // dialog showing falls through to presenter.onLoad.
        if (shouldUpdate() && !isShownVersionUpdateDialog()) {
            // When the stored scheme URL is a point-history scheme, neither start nor onLoad runs
            // here and the screen keeps its current contents.
            if (SchemeUtil.isPointHistoryScheme(SchemeUtil.getUrl(context))) {
                return
            } else {
                ReproUtil.sendEventTracking(ReproEventName.SCREEN_VIEW_POINT)
                presenter.start()
            }
        } else {
            presenter.onLoad()
        }
    }

    /**
     * フラグメントの表示解除・表示状態の変更があったとき
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Re-enters onResume only when all three checks pass: the fragment is resumed, it has just
        // become visible, and ApiRequestIntervalManager reports that the wait interval is over.
        // onResume then applies its own footer-tab check as well.
        if (isResumed && isVisibleToUser && ApiRequestIntervalManager.shouldUpdatePontaPointUseInfo()) {
            // APIの呼び出し待ち間隔が終了して、画面に表示された場合はAPIを実行する
            onResume()
        }
    }

    /**
     * Shows or hides the shared progress overlay. Other methods treat its visibility as "request
     * in flight": the error-layout retry, the toolbar reload and scrollToTop all do nothing while
     * it is shown.
     */
    override fun setProgressIndicator(active: Boolean) {
        if (!isAdded) {
            return
        }
        if (active) {
            requireView().findViewById<RelativeLayout>(R.id.progress_layout).visible()
            // Making the overlay clickable and long-clickable lets it consume taps and long
            // presses itself while it is visible.
            requireView().findViewById<RelativeLayout>(R.id.progress_layout)?.isClickable = true
            requireView().findViewById<RelativeLayout>(R.id.progress_layout)?.isLongClickable = true
        } else {
            requireView().findViewById<RelativeLayout>(R.id.progress_layout).gone()
        }
    }

    /**
     * Forwards the inquiry to the child PointPossessionFragment found under the tag
     * "PointPossessionFragment". A null inquiry or a missing child leaves the child unchanged.
     */
    override fun updatePointPossessionFragment(pontaPointUseInquiry: PontaPointUseInquiry?) {
        if (!isAdded) {
            return
        }
        if (pontaPointUseInquiry == null) {
            return
        }
        getPointPossessionFragment()?.apply {
            // Inside apply the receiver is the child fragment, so this isAdded and the following
            // updateViews refer to the child, not to this fragment.
            if (isAdded) {
                // フラグメント更新
                updateViews(pontaPointUseInquiry)
            }
        }
    }

    /**
     * 購入できるリストの表示
     */
    override fun updateProductSearchView(
        list: List<ProductSearchModel>,
        title: String?,
        subTitle: String?,
        linkedPontaStatus: String
    ) {
        if (!isAdded) {
            return
        }
        if (list.isEmpty()) {
            requireView().findViewById<LinearLayout>(R.id.pointPurchaseArea)?.gone()
            return
        }
        // A null title keeps whatever header text was shown before; only a non-null value
        // overwrites it.
        title?.let {
            requireView().findViewById<TextView>(R.id.pointPurchaseHeader).text = it
        }
        // Both null and "" hide the subtitle, so a blank subtitle never leaves an empty gap in the
        // layout.
        if (subTitle.isNullOrEmpty()) {
            requireView().findViewById<TextView>(R.id.pointPurchaseSubtitle).gone()
        } else {
            requireView().findViewById<TextView>(R.id.pointPurchaseSubtitle).visible()
            requireView().findViewById<TextView>(R.id.pointPurchaseSubtitle).text = subTitle
        }
        requireView().findViewById<LinearLayout>(R.id.pointPurchaseArea).visible()
        // Every call installs a fresh listener that captures this call's linkedPontaStatus, so
        // clicks always log the status from the latest update.
        requireView().findViewById<CarouselView>(R.id.pointPurchaseView).setItemClickListener(object : CarouselAdapter.OnItemClickListener{
            override fun onItemClick(view: View, position: Int, item: CarouselModel) {
                LogUtil.d("(position,item)=($position,$item)")
                if (CoreSupport.isFastDoubleClick()) {
                    return
                }
                // The URL check runs before the default check, so even a default item needs a
                // non-empty url to open, although its url is not the one opened.
                if (item.url.isNullOrEmpty()) {
                    return
                }
                // Only ProductSearchModel items react; any other CarouselModel passes the guards
                // and then does nothing.
                if (item is ProductSearchModel) {
                    if (item.isDefault) {
                        // Default items open a fixed URL string resource instead of item.url. The
                        // action is logged as actionName + "_#" + url + "#_" + status, so "A", "u"
                        // and "s" give "A_#u#_s".
                        val url = getString(R.string.wowma_top_url)
                        WalletLogger.sendGaCxaCategoryActionLog(
                            GaFbConstants.Category.POINT_MANAGEMENT_CLICK.categoryName,
                            GaFbConstants.Action.AU_PAY_MARKET_PRODUCT.actionName + "_#" + url + "#_" + linkedPontaStatus
                        )
                        requireView().findViewById<CarouselView>(R.id.pointPurchaseView).openContents(url)
                    } else {
                        WalletLogger.sendGaCxaCategoryActionLog(
                            GaFbConstants.Category.POINT_MANAGEMENT_CLICK.categoryName,
                            GaFbConstants.Action.AU_PAY_MARKET_PRODUCT.actionName + "_#" + item.url + "#_" + linkedPontaStatus
                        )
                        // Non-default items pass their own fallbackUrl along with the url, which
                        // the default branch never does.
                        requireView().findViewById<CarouselView>(R.id.pointPurchaseView).openContents(
                            item.url,
                            item.fallbackUrl
                        )
                    }
                }
            }
        })
        requireView().findViewById<CarouselView>(R.id.pointPurchaseView).setImageLoadListener(object : CarouselHolder.OnImageLoadListener {
            override fun onSuccess(view: View, position: Int, item: CarouselModel) {}
            // When an item's image fails to load, its price layout and both badges are hidden
            // inside that item's own view, so one failure does not affect the other items.
            override fun onError(view: View, position: Int, item: CarouselModel) {
                if (!isAdded) {
                    return
                }
                view.findViewById<View>(R.id.priceLayout)?.gone()
                view.findViewById<View>(R.id.badge_ship_free)?.gone()
                view.findViewById<View>(R.id.badge_premium)?.gone()
            }
        })
        requireView().findViewById<CarouselView>(R.id.pointPurchaseView).updateViews(list)
    }

    /**
     * Depends on pointPurchaseArea having been set by updateProductSearchView: a hidden purchase
     * area always hides this area too. A null inquiry also hides it; otherwise the badge, the
     * click handler and the expiry text are refreshed.
     */
    override fun updateShoppingUseablePointArea(pontaPointUseInquiry: PontaPointUseInquiry?) {
        if (!isAdded) {
            return
        }
        if (requireView().findViewById<LinearLayout>(R.id.pointPurchaseArea).isGone) {
            // 購入エリアが非表示の場合はこのエリアも非表示にする。
            requireView().findViewById<LinearLayout>(R.id.paymaUseablePointArea).gone()
            return
        }
        if (pontaPointUseInquiry != null) {
            requireView().findViewById<LinearLayout>(R.id.paymaUseablePointArea).visible()
            // PAY-ma残高
            val paymaBalanceData = pontaPointUseInquiry.pointif?.processResult?.useablePaymaPoint
            // Runs before the click handler is set, so the balance saved in preferences is updated
            // on every refresh, whether or not the user taps.
            showPaymaNoticeBadgeIfNeeded(paymaBalanceData);
            // The tap handler clears the badge both on screen and in its persisted status, so the
            // next refresh with an unchanged balance keeps it hidden. It then opens the
            // payma_point web page and logs the linked status of the inquiry captured by this
            // call.
            requireView().findViewById<LinearLayout>(R.id.paymaUseablePoints).setOnClickListener {
                // 点滅解除
                requireView().findViewById<ImageView>(R.id.paymaPointNoticeBadge).gone()
                PointUpBadgeHelper.updatePointShoppingUsablePrePointUpBadgeStatus(
                    WalletApplication.getInstance(),
                    false
                )
                WebViewBrowserTransHelper.moveWebView(context, getString(R.string.payma_point))
                WalletLogger.sendEvent(
                    GaFbConstants.Category.POINT_MANAGEMENT_CLICK.categoryName,
                    String.format(
                        GaFbConstants.Action.USEABLE_PAYMA_POINT.actionName,
                        pontaPointUseInquiry.getLinkedPontaForGaString()
                    )
                )
            }
            // 失効予定ポイント表示
            requireView().findViewById<TextView>(R.id.expectedRevocationShoppingPointText).text =
                getExpectedRevocationPointString(pontaPointUseInquiry)
        } else {
            // 非表示にする。
            requireView().findViewById<LinearLayout>(R.id.paymaUseablePointArea).gone()
        }
    }

    /**
     * Builds the common banner carousel from the inquiry. Only banners passing canDisplay are
     * used, and an empty result hides the whole area. A page view is sent once per shown banner on
     * each call, so every refresh sends them again.
     */
    override fun updateCommonBanner(pontaPointUseInquiry: PontaPointUseInquiry?) {
        if (!isAdded) {
            return
        }
        val carouselModelList = createCommonBannerData(pontaPointUseInquiry)
        if (carouselModelList.isEmpty()) {
            requireView().findViewById<LinearLayout>(R.id.commonBannerArea)?.gone()
            return
        }
        requireView().findViewById<LinearLayout>(R.id.commonBannerArea).visible()
        sendPageView(carouselModelList)
        requireView().findViewById<CarouselView>(R.id.carouselBannerView).setItemClickListener(object : CarouselAdapter.OnItemClickListener{
            override fun onItemClick(view : View, position: Int, carouselAd: CarouselModel) {
                LogUtil.d("(position,carouselAd)=($position,$carouselAd)")
                if (CoreSupport.isFastDoubleClick()) {
                    return
                }
                if (carouselAd.url.isNullOrEmpty()) {
                    return
                }
                // Default banners go to the available-shops screen through WalletMainActivity and
                // stop silently under any other host. Other banners open their own url and
                // fallback, logged with the gaName whose id matches carouselAd.id.
                if (carouselAd.isDefault) {
                    // 利用可能店舗一覧へ遷移
                    WalletLogger.sendGaCxaCategoryActionLog(
                        GaFbConstants.Category.POINT_MANAGEMENT_CLICK.categoryName,
                        GaFbConstants.Action.COMMON_BANNER.actionName + "_" + getString(R.string.navigation_title_available_shops)
                    )
                    val walletMainActivity = activity as? WalletMainActivity
                    walletMainActivity ?: return
                    walletMainActivity.moveToAvailableShops()
                } else {
                    // 共通バナーのGA名はIDが一致するものをpontaPointUseInquiryから取得する
                    WalletLogger.sendGaCxaCategoryActionLog(
                        GaFbConstants.Category.POINT_MANAGEMENT_CLICK.categoryName,
                        GaFbConstants.Action.COMMON_BANNER.actionName + "_" +
                                pontaPointUseInquiry?.commonBannerif?.commonBanner?.find{it.id == carouselAd.id}?.gaName + "_" +
                                pontaPointUseInquiry?.getLinkedPontaForGaString()
                    )
                    requireView().findViewById<CarouselView>(R.id.carouselBannerView).openContents(
                        carouselAd.url,
                        carouselAd.fallbackUrl
                    )
                }
            }
        })
        requireView().findViewById<CarouselView>(R.id.carouselBannerView).setImageLoadListener(object :CarouselHolder.OnImageLoadListener{
            override fun onSuccess(view: View, position: Int, item: CarouselModel) {}
            // On an image failure this sends a screen-display log whose name is POINT_BANNER
            // formatted with the available-shops title, not with the banner's own gaName.
            override fun onError(view: View, position: Int, item: CarouselModel) {
                if (!isAdded) {
                    return
                }
                // スクリーン表示のGAとして送信
                WalletLogger.sendGaCxaDispLog(
                    String.format(
                        GaFbConstants.Screen.POINT_BANNER.screenName,
                        getString(R.string.navigation_title_available_shops)
                    )
                )
            }
        })
        requireView().findViewById<CarouselView>(R.id.carouselBannerView).updateViews(carouselModelList)
    }

    /**
     * Shows the link-Ponta prompt only for inquiries that are not linked; a linked inquiry hides
     * it.
     */
    override fun showLinkPontaIfNeeded(pontaPointUseInquiry: PontaPointUseInquiry) {
        if (pontaPointUseInquiry.isLinkedPonta()) {
            requireView().findViewById<LinearLayout>(R.id.linkPontaArea).gone()
        } else {
            requireView().findViewById<LinearLayout>(R.id.linkPontaArea).visible()
        }
    }

    /**
     * Shows the details block only when the inquiry holds au points; otherwise pointDetails is
     * hidden and the child fragment is left untouched.
     */
    override fun updatePointDetails(pontaPointUseInquiry: PontaPointUseInquiry) {
        if (!isAdded) {
            return
        }
        if (pontaPointUseInquiry.hasPossessionAuPoint()) {
            requireView().findViewById<LinearLayout>(R.id.pointDetails).visible()
            childFragmentManager.findFragmentByTag("PointDetailsFragment")
                .let {
                    // The child is looked up by the tag "PointDetailsFragment"; if it is missing
                    // or of another type the section is made visible but its texts are not
                    // updated.
                    val detailsFragment: PointDetailsFragment? = it as? PointDetailsFragment
                    detailsFragment?.apply {
                        // Inside apply, isAdded and requireView belong to the child
                        // PointDetailsFragment, and this return exits updatePointDetails entirely,
                        // because the enclosing lambdas are inline.
                        if (!isAdded) {
                            return
                        }
                        // auポイント
                        requireView().findViewById<TextView>(R.id.auPointText).text = pontaPointUseInquiry.getPossessionAuPoint()?.toStringWithComma()
                        // Pontaポイント
                        requireView().findViewById<TextView>(R.id.pontaPointText).text = pontaPointUseInquiry.getPossessionPontaPoint()?.toStringWithComma()
                    }
                }
        } else {
            // ポイント詳細エリアを非表示
            requireView().findViewById<LinearLayout>(R.id.pointDetails).gone()
        }
    }

    /**
     * An empty list hides the campaign area. Otherwise, before the list is shown, unread entries
     * are first marked as displayed-unread, then a new CampaignAdapter replaces the old one on
     * each call.
     */
    override fun updateCampaignArea(campaigns: List<CampaignEntity>) {
        if (!isAdded) {
            return
        }
        // campaigns is a non-null type here, so this only checks for an empty list.
        if (campaigns.isNullOrEmpty()) {
            requireView().findViewById<LinearLayout>(R.id.pointCampaignArea).gone()
        } else {
            updateCampaignInfoDisplayedUnread(campaigns)
            val recyclerView = requireView().findViewById<RecyclerView>(R.id.pointCampaign)
            val adapter = CampaignAdapter(recyclerView.context, campaigns)
            // A click logs to analytics and Firebase and marks the entity READ in memory and
            // through the presenter. It hides that row's NEW badge and opens the campaign URL, if
            // one exists, through WalletUtil.callWebView.
            adapter.setOnItemClickListener(object : CampaignAdapter.OnItemClickListener {
                override fun onItemClick(view: View, position: Int, item: CampaignEntity) {
                    if (CoreSupport.isFastDoubleClick()) {
                        return
                    }
                    // cxaのActionとして設定
                    WalletLogger.sendGaCxaCategoryActionLog(
                        GaFbConstants.Category.POINT_MANAGEMENT_CLICK.categoryName,
                        item.getGaCxaActionName()
                    )
                    // Firebase イベント設定
                    FirebaseAnalyticsHelper.logEvents(
                        FirebaseEvents.DEAL_CAMPAIGN.eventName,
                        mapOf(
                            FirebaseParams.TAB.paramName to CAMPAIGN_CATEGORY_NAME,
                            FirebaseParams.DESCRIPTION.paramName to item.campaignText2,
                            FirebaseParams.SERVICE.paramName to item.campaignText3
                        )
                    )
                    // 既読通知を送る
                    item.readFlg = CampaignReadFlg.READ.flg
                    presenter.updateCampaignInfoReadFlg(item)
                    // 既読後にNEWバッジ削除
                    view.findViewById<ImageView>(R.id.campaignNewBadge)?.gone()
                    // 遷移先のURLを取得
                    val url = adapter.getCampaignOutUrl(position)
                    if (!url.isNullOrEmpty()) {
                        // intentフラグをセット
                        CoreDataManager.setIntentFlg(true)
                        WalletUtil.callWebView(
                            activity,
                            url,
                            GetAstTokenCallbackWithRedirect(activity, url)
                        )
                    }
                }

            })
            recyclerView.adapter = adapter
            // The layout manager, fixed size and cache size are set only the first time; later
            // calls reuse them and only swap the adapter.
            if (recyclerView.layoutManager == null) {
                recyclerView.layoutManager = LinearLayoutManager(activity)
                recyclerView.scrollToPosition(0)
                recyclerView.setHasFixedSize(true)
                // キャッシュサイズ設定
                recyclerView.setItemViewCacheSize(20)
            }
            requireView().findViewById<LinearLayout>(R.id.pointCampaignArea).visible()
        }
    }

    /**
     * Shows the content scroll and hides the error, maintenance and corporate layouts; the other
     * three state methods follow the same pattern, each with a different layout shown.
     */
    override fun updatePointInfoSuccess() {
        requireView().findViewById<LinearLayout>(R.id.maintenanceLayout)?.gone()
        requireView().findViewById<TextView>(R.id.corporateLayout)?.gone()
        requireView().findViewById<LinearLayout>(R.id.errorLayout)?.gone()
        requireView().findViewById<NestedScrollView>(R.id.pointManagementScroll)?.visible()
    }

    override fun updatePointInfoError() {
        requireView().findViewById<NestedScrollView>(R.id.pointManagementScroll)?.gone()
        requireView().findViewById<LinearLayout>(R.id.maintenanceLayout)?.gone()
        requireView().findViewById<TextView>(R.id.corporateLayout)?.gone()
        requireView().findViewById<LinearLayout>(R.id.errorLayout)?.apply {
            visible()
            // A tap retries presenter.start, but not during a fast double tap or while the
            // progress overlay is anything but GONE, so only one request runs at a time.
            setOnClickListener {
                if (CoreSupport.isFastDoubleClick() || !requireView().findViewById<RelativeLayout>(R.id.progress_layout).isGone) {
                    return@setOnClickListener
                }
                presenter.start()
            }
        }
    }

    /**
     * Maintenance state: only maintenanceLayout stays visible.
     */
    override fun updatePointInfoMaintenance() {
        requireView().findViewById<NestedScrollView>(R.id.pointManagementScroll)?.gone()
        requireView().findViewById<LinearLayout>(R.id.errorLayout)?.gone()
        requireView().findViewById<TextView>(R.id.corporateLayout)?.gone()
        requireView().findViewById<LinearLayout>(R.id.maintenanceLayout)?.visible()
    }

    /**
     * Corporate state: only corporateLayout, a TextView rather than a LinearLayout, stays visible.
     */
    override fun updatePointInfoCorporate() {
        requireView().findViewById<NestedScrollView>(R.id.pointManagementScroll)?.gone()
        requireView().findViewById<LinearLayout>(R.id.maintenanceLayout)?.gone()
        requireView().findViewById<LinearLayout>(R.id.errorLayout)?.gone()
        requireView().findViewById<TextView>(R.id.corporateLayout)?.visible()
    }

    /**
     * A one-shot event: the stored flag is read, the tracking event is sent if it is true, and the
     * flag is then always reset to false. For example, true sends the event once, and the next
     * call reads false and sends nothing until the flag is set again.
     */
    override fun showPontaInteraction() {
        val shouldShow =
            PrefUtil.getSpValBoolean(
                WalletApplication.getInstance(),
                "key_ponta_link_finish_flag",
                false
            )
        LogUtil.d("KEY_PONTA_LINK_FINISH_FLAG should $shouldShow")
        if (shouldShow) {
            LogUtil.d("SCREEN_VIEW_PONTA_INTERACTION_POINT")
            ReproUtil.sendEventTracking(ReproEventName.SCREEN_VIEW_PONTA_INTERACTION_POINT)
        }
        // The reset runs on every call, not only after sending, so a stale true can never be
        // reported twice.
        PrefUtil.putSpValBoolean(
            WalletApplication.getInstance(),
            "key_ponta_link_finish_flag",
            false
        )
    }

    /**
     * The three senders below are thin pass-throughs, so the presenter can log screens and actions
     * without touching the logging helpers.
     */
    override fun sendGAScreen(screen: String) {
        WalletLogger.sendGaCxaDispLog(screen)
    }

    override fun sendFBScreen(screen: String) {
        FirebaseAnalyticsHelper.logScreenEvent(screen)
    }

    override fun sendGAActionEvent(category: String, action: String) {
        WalletLogger.sendGaCxaCategoryActionLog(category, action)
    }

    /**
     * Opens a new DbManager on each call and returns the userStatusCode of the DataType.NEW
     * prepaid row, or null when that row is missing.
     */
    override fun getUserStatusCode(): String? {
        return PrepaidInfoDao(DbManager(WalletApplication.getInstance())).getPrepaidInfo(DataType.NEW)?.userStatusCode
    }

    /**
     * Returns mvnoType as a string, or null when there is no stored user or no type.
     */
    override fun getMvnoType(): String? {
        val user = UserDao(DbManager(WalletApplication.getInstance())).getUser()
        return user?.mvnoType?.toString()
    }

    /**
     * Forwards both wallet snapshots to the host activity; under any other host nothing happens.
     */
    override fun updateHomePointView(preWalletInfo: WalletInfo, walletInfo: WalletInfo) {
        (activity as? WalletMainActivity)?.updateHomePointView(preWalletInfo, walletInfo)
    }

    /**
     * Shows the point-use grid only when at least one displayable item exists. Each call replaces
     * the click listener with one bound to this inquiry, so the logged linked status follows the
     * latest update.
     */
    override fun updatePointUseGridArea(pontaPointUseInquiry: PontaPointUseInquiry?) {
        if (!isAdded) {
            return
        }
        val gridIconItems = createPointUseData(pontaPointUseInquiry)
        if (gridIconItems.isEmpty()) {
            setUsePointArea(false)
        } else {
            setUsePointArea(true)
            val gridIconView = requireView().findViewById<GridIconView>(R.id.pointUseGridArea)
            // イベントリスナーをセット
            gridIconView.setItemClickListener(object : GridIconAdapter.OnItemClickListener {
                override fun onItemClick(view: View, position: Int, item: GridIconItem) {
                    LogUtil.d("(position,carouselAd)=($position,${item})")
                    if (CoreSupport.isFastDoubleClick()) {
                        return
                    }
                    if (item.url.isNullOrEmpty()) {
                        return
                    }
                    // クリックイベントの設定
                    WalletLogger.sendGaCxaCategoryActionLog(
                        GaFbConstants.Category.POINT_MANAGEMENT_CLICK.categoryName,
                        String.format(
                            GaFbConstants.Action.POINT_MANAGEMENT_USE_POINT.actionName,
                            item.id,
                            item.title,
                            pontaPointUseInquiry?.getLinkedPontaForGaString()
                        )
                    )
                    gridIconView.openContents(item.url, item.fallbackUrl)
                }
            })
            // アイコンをセット
            gridIconView.updateViews(gridIconItems)
        }
    }

    /**
     * The same flow as updatePointUseGridArea, but it reads pointServiceif, targets
     * accumulatePointGridArea and logs with the POINT_MANAGEMENT_ACCUMULATE_POINT template.
     */
    override fun updateAccumulatePointGridArea(pontaPointUseInquiry: PontaPointUseInquiry?) {
        if (!isAdded) {
            return
        }
        val gridIconItems = createAccumulatePointData(pontaPointUseInquiry)
        if (gridIconItems.isEmpty()) {
            setAccumulatePointArea(false)
        } else {
            setAccumulatePointArea(true)
            val gridIconView = requireView().findViewById<GridIconView>(R.id.accumulatePointGridArea)
            // イベントリスナーをセット
            gridIconView.setItemClickListener(object : GridIconAdapter.OnItemClickListener {
                override fun onItemClick(view: View, position: Int, item: GridIconItem) {
                    LogUtil.d("(position,carouselAd)=($position,${item})")
                    if (CoreSupport.isFastDoubleClick()) {
                        return
                    }
                    if (item.url.isNullOrEmpty()) {
                        return
                    }
                    // クリックイベントの設定
                    WalletLogger.sendGaCxaCategoryActionLog(
                        GaFbConstants.Category.POINT_MANAGEMENT_CLICK.categoryName,
                        String.format(
                            GaFbConstants.Action.POINT_MANAGEMENT_ACCUMULATE_POINT.actionName,
                            item.id,
                            item.title,
                            pontaPointUseInquiry?.getLinkedPontaForGaString()
                        )
                    )
                    gridIconView.openContents(item.url, item.fallbackUrl)
                }
            })
            // アイコンをセット
            gridIconView.updateViews(gridIconItems)
        }
    }

    /**
     * ポイント交換エリアの設定
     *
     * 画面表示するポイント交換設定より取得したマッピングテーブルが存在する場合はエリアを表示する。
     * ポイント交換文言はリンクとして表示する。
     */
    override fun updatePointExchangeArea(pontaPointUseInquiry: PontaPointUseInquiry?) {
        if (!isAdded) {
            return
        }

        // マッピングデータの取得
        val pointExchangeMessage = getPointExchangeMessage()

        if (pointExchangeMessage != null) {
            // HTMLをセット
            var html : Spanned? = HtmlCompat.fromHtml(pointExchangeMessage, HtmlCompat.FROM_HTML_MODE_COMPACT)
            LogUtil.d("html_text=${html }")
            requireView().findViewById<TextView>(R.id.pointExchangeText).text = html

            // リスナーの設定
            requireView().findViewById<TextView>(R.id.pointExchangeText).setOnClickListener {
                // 画面遷移
                WebViewBrowserTransHelper.moveWebView(
                    context,
                    getString(R.string.point_exchange_url)
                )
                // クリックログ
                WalletLogger.sendEvent(
                    GaFbConstants.Category.POINT_MANAGEMENT_CLICK.categoryName,
                    String.format(
                        GaFbConstants.Action.POINT_EXCHANGE_TAP.actionName,
                        html,
                        pontaPointUseInquiry?.getLinkedPontaForGaString()
                    )
                )
            }
            // ビューの有効化
            requireView().findViewById<LinearLayout>(R.id.pointExchangeArea).visible()
        } else {
            // ビューの非表示化
            requireView().findViewById<LinearLayout>(R.id.pointExchangeArea).gone()
        }
    }

    /**
     * ツールバーとプルリフレッシュの設定
     */
    fun initToolBar() {
        val toolBar = (activity?.findViewById<View>(R.id.toolbar) as WalletToolBar?) ?: return
        // ドロワーレイアウト
        val drawerLayout = (activity?.findViewById<View>(R.id.drawerLayout) as DrawerLayout?) ?: return
        WalletToolBarPresetComposable.setActionBarMenuTitleReload(
            toolBar,
            drawerLayout,
            getString(R.string.deals_title_point),
            object : WalletToolBar.OnReloadIconClickListener {
                override fun onClick() {
                    // The reload icon starts a load and closes the drawer only when the tap is not
                    // a fast double tap and the progress overlay is not visible.
                    if (!CoreSupport.isFastDoubleClick() && !requireView().findViewById<RelativeLayout>(R.id.progress_layout).isVisible) {
                        presenter.start()
                        drawerLayout.closeDrawer(Gravity.START)
                    }
                }
            }
        )
        requireView().findViewById<SwipeRefreshLayout>(R.id.pointManagementRefresh).setOnRefreshListener {
            // The spinner is cleared at once, so the pull gesture does not keep it spinning while
            // presenter.start loads.
            requireView().findViewById<SwipeRefreshLayout>(R.id.pointManagementRefresh).isRefreshing = false
            presenter.start()
        }
    }

    /**
     * 画面の先頭までスクロールする
     */
    fun scrollToTop() {
        // Does nothing while a load is in progress or on a fast double tap; otherwise it scrolls
        // smoothly to the top.
        if (requireView().findViewById<RelativeLayout>(R.id.progress_layout).isVisible) {
            return
        }
        if (CoreSupport.isFastDoubleClick()) {
            return
        }
        requireView().findViewById<NestedScrollView>(R.id.pointManagementScroll)?.smoothScrollTo(0, 0)
    }

    /**
     * Delegates to the presenter, so it throws if called before the presenter has been assigned.
     */
    fun getLinkedPontaForGaString() = presenter.getLinkedPontaForGaString()

    /**
     * ポイント交換設定取得
     *
     * @return マッピングテーブルより取得したメッセージ。もしくはnull
     *
     */
    private fun getPointExchangeMessage() : String? {
        val controlUrlInfo :ControlUrl? = ControlUrlInfoHelper.getControlUrlInfo(
            WalletApplication.getInstance()
        )
        if (controlUrlInfo != null) {
            controlUrlInfo?.getWhitelistValue(POINT_EXCHANGE_WHITE_LIST_KEY)?.firstOrNull()?.let { whiteListPointExchangeMessage ->
                whiteListPointExchangeMessage.url?.let { whiteListPointExchangeUrl ->
                    if (whiteListPointExchangeUrl.indexOf("=") == -1) {
                        // ”=”がない場合
                        return null
                    }
                    // マッピングテーブル部の文言を抽出
                    val pointExchangeMessage = whiteListPointExchangeUrl.replace(POINT_EXCHANGE_WHITE_LIST_KEY + "=", "")
                    if (pointExchangeMessage.length == 0) {
                        // マッピングデータが存在しない。
                        return null
                    }
                    return pointExchangeMessage
                }
            }
        }
        return null
    }


    /**
     * Shows or hides pointUseArea; like setAccumulatePointArea below, it does nothing when the
     * fragment is not added.
     */
    private fun setUsePointArea(active: Boolean) {
        if (!isAdded) {
            return
        }
        if (active) {
            requireView().findViewById<LinearLayout>(R.id.pointUseArea).visible()
        } else {
            requireView().findViewById<LinearLayout>(R.id.pointUseArea).gone()
        }
    }

    private fun setAccumulatePointArea(active: Boolean) {
        if (!isAdded) {
            return
        }
        if (active) {
            requireView().findViewById<LinearLayout>(R.id.pointAccumulateArea).visible()
        } else {
            requireView().findViewById<LinearLayout>(R.id.pointAccumulateArea).gone()
        }
    }

    /**
     * Changes the given entities in place, so the same objects held by the adapter carry the new
     * flag. For example, flags UNREAD, READ, UNREAD become DISPLAY_UNREAD, READ, DISPLAY_UNREAD,
     * and one presenter call receives the two changed entities.
     */
    private fun updateCampaignInfoDisplayedUnread(campaignEntities: List<CampaignEntity>) {
        val unreads: List<CampaignEntity> = campaignEntities
            .filter {
                it.readFlg == CampaignReadFlg.UNREAD.flg
            }
        unreads.forEach { it.readFlg = CampaignReadFlg.DISPLAY_UNREAD.flg }
        // With no unread entries the presenter is not called at all.
        if (unreads.isNotEmpty()) {
            presenter.updateCampaignInfoReadFlg(unreads)
        }
    }

    /** ポイント保有フラグメント取得 */
    private fun getPointPossessionFragment(): PointPossessionFragment? {
        // Returns null when no child fragment has that tag or when the child is of another type.
        return childFragmentManager.findFragmentByTag("PointPossessionFragment")?.let {fragment ->
            fragment as? PointPossessionFragment
        }
    }

    /**
     * WalletMainActivityでレビューダイアログを表示中かどうか
     */
    private fun isShownVersionUpdateDialog() : Boolean = (activity as? WalletMainActivity)?.isShownReviewDialog() ?: false

    /**
     * newInstance takes no arguments. The whitelist key is both the lookup key and the prefix
     * removed from the mapping URL. The category name is sent as Firebase's tab parameter on
     * campaign taps.
     */
    companion object {
        fun newInstance() = PointManagementFragment()
        const val POINT_EXCHANGE_WHITE_LIST_KEY = "point_exchange_enabled"
        const val CAMPAIGN_CATEGORY_NAME = "ポイント"
    }

    /**
     * Maps each pointUse entry to a GridIconItem with a null third argument and keeps only items
     * that pass canDisplay. A null inquiry or missing sub-objects give an empty list, which hides
     * the area.
     */
    private fun createPointUseData(pontaPointUseInquiry: PontaPointUseInquiry?): List<GridIconItem> {
        val list: MutableList<GridIconItem> = mutableListOf()
        if (pontaPointUseInquiry != null) {
            pontaPointUseInquiry.pointUseif?.pointUse?.forEach {
                list.add(GridIconItem(it.id, it.url, null, it.img, it.title, it.text))
            }
        }
        return list.filter { it.canDisplay() }
    }

    /**
     * The same mapping as createPointUseData, but it reads pointServiceif.pointService for the
     * accumulate grid.
     */
    private fun createAccumulatePointData(pontaPointUseInquiry: PontaPointUseInquiry?): List<GridIconItem> {
        val list: MutableList<GridIconItem> = mutableListOf()
        if (pontaPointUseInquiry != null) {
            pontaPointUseInquiry.pointServiceif?.pointService?.forEach {
                list.add(GridIconItem(it.id, it.url, null, it.img, it.title, it.text))
            }
        }
        return list.filter { it.canDisplay() }
    }

    /**
     * 共通バナーデータ取得
     * @param pontaPointUseInquiry ポイント管理情報
     * @return 表示データ（有効なデータのみ）
     */
    private fun createCommonBannerData(pontaPointUseInquiry: PontaPointUseInquiry?): List<CarouselModel> {
        val bannerData: MutableList<CarouselModel> = mutableListOf()
        pontaPointUseInquiry?.commonBannerif?.commonBanner?.forEach {
            bannerData.add(
                CarouselModel(
                    it.id,
                    it.url,
                    null,
                    presenter.getImgUrl(it.image),
                    null,
                    gaName = it.gaName
                )
            )
        }
        return bannerData.filter { it.canDisplay() }
    }

    /**
     * 共通バナーページビュー送信
     * @param bannerData 表示データ
     */
    private fun sendPageView(bannerData: List<CarouselModel>) {
        // Sends one display log per banner, with POINT_BANNER formatted using that banner's
        // gaName.
        bannerData.forEach {
            val screenName = String.format(
                GaFbConstants.Screen.POINT_BANNER.screenName,
                it.gaName
            )
            WalletLogger.sendGaDispLog(screenName)
        }
    }

    /**
     * 失効予定ポイントを要件に従った文字列に変換
     *
     * @param pontaPointUseInquiry ポイント管理情報
     * @return フォーマットされた文字列
     */
    private fun getExpectedRevocationPointString(pontaPointUseInquiry: PontaPointUseInquiry) : CharSequence? {
        val ret: CharSequence?
        if (pontaPointUseInquiry.hasExpectedRevocationPaymaPoint()) {
            // PAY-ma残高の失効予定ポイントが存在する場合
            // 失効予定ポイントと失効予定日の取得
            val expectedRevocationDatePayma = pontaPointUseInquiry.getExpectedRevocationDatePayma()
            val expectedRevocationDatePaymaDate =
                expectedRevocationDatePayma?.toDate("yyyyMMdd")
            if (expectedRevocationDatePayma == null || expectedRevocationDatePaymaDate == null) {
                ret = null
            } else {
                // 文字列整形
                val expectedRevocationPaymaPoint = pontaPointUseInquiry.getExpectedRevocationPaymaPoint()
                // A null amount becomes "", which also makes the red span below zero characters
                // long.
                val expectedRevocationPoint = expectedRevocationPaymaPoint?.toStringWithComma() ?: ""
                ret = SpannableStringBuilder(getString(R.string.invalid_point_payma, expectedRevocationPoint, expectedRevocationDatePaymaDate.formatToString("M"), expectedRevocationDatePaymaDate.formatToString("d"))).apply {
                    // Colours the first N characters red, where N is the length of the formatted
                    // amount, so "1,234" colours 5 characters. This matches the number only when
                    // the resource puts it at the start.
                    setSpan(ForegroundColorSpan(Color.RED), 0, expectedRevocationPoint.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
            }

        } else {
            // PAY-ma残高の失効予定ポイントが存在しない場合
            ret = getString(R.string.invalid_point_empty_payma)
        }
        return ret
    }

    /**
     * False when the host is not WalletMainActivity or when another footer tab is current.
     */
    private fun isCurrentFooterTabSelected(): Boolean {
        val mainActivity = activity as? WalletMainActivity
        return mainActivity?.getCurrentFooterTabId() == R.id.navigation_point
    }

    /** 自身がフォアグランド化されたかを判定する */
    private fun shouldUpdate() =
        lifecycle.shouldUpdate()
                // 自身が表示されていない場合は処理をしない
                && userVisibleHint
                // Intent遷移フラグが立っていない場合
                && !CoreDataManager.getmIntentTransFlgOnly()
                // Schemeがある場合
                || SchemeUtil.getSchemePref(context) != SchemeType.NOT_SCHEME

    /**
     * PAY-ma残高の増減に応じてお知らせバッジの表示を切り替える
     *
     * PAY-ma残高をSharedPreferencesに保存し前回保存されたPAY-ma残高と比較する
     * 最初はSharedPreferencesからPAY-ma残高を取得できないため現段階のPAY-ma残高を格納
     *
     */
    private fun showPaymaNoticeBadgeIfNeeded(paymaBalanceData: Long?) {
        paymaBalanceData ?: return
        val paymaBalance = paymaBalanceData.toLong()
        val previousPaymaBalance = PrefUtil.getSpValLong(
            WalletApplication.getInstance(),
            "paymaPointValue",
            -1L
        )
        PrefUtil.putSpValLong(
            WalletApplication.getInstance(),
            "paymaPointValue",
            paymaBalance
        )
        // When the helper calls for a badge, the shown state is saved and the badge is shown. An
        // equal balance reuses the saved state, so a badge stays until it is tapped. Any other
        // change saves false and hides it.
        if (PointUpBadgeHelper.shouldShowPointUpBadge(
                previousPaymaBalance,
                paymaBalance
            )
        ) {
            // バッジ表示状態を保存して点滅を表示
            PointUpBadgeHelper.updatePointShoppingUsablePrePointUpBadgeStatus(
                WalletApplication.getInstance(),
                true
            )
            requireView().findViewById<ImageView>(R.id.paymaPointNoticeBadge).visible()
        } else if (paymaBalance == previousPaymaBalance) {
            // PAY-ma残高が前回ポイントと今回ポイントで同じ場合
            // 保存済みのバッジ表示状態を読み取って表示の可否を決める
            if (PointUpBadgeHelper.isPointShoppingUsablePrePointUpBadgeStatus(
                    WalletApplication.getInstance()
                )
            ) {
                requireView().findViewById<ImageView>(R.id.paymaPointNoticeBadge).visible()
            } else {
                requireView().findViewById<ImageView>(R.id.paymaPointNoticeBadge).gone()
            }
        } else {
            // 上記以外の場合
            PointUpBadgeHelper.updatePointShoppingUsablePrePointUpBadgeStatus(
                WalletApplication.getInstance(),
                false
            )
            // 点滅しない
            requireView().findViewById<ImageView>(R.id.paymaPointNoticeBadge).gone()
        }
    }
}
