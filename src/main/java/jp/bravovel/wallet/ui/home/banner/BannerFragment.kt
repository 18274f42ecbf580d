/*
 * Shows the home screen's banner carousel and logs banner display and click events. onAttach
 * builds a BannerPresenter from the banner repository and this view, but the presenter property is
 * not assigned anywhere in this class. updateViews, sendPageView, onPause and onDestroy all
 * forward to the presenter. It calls back through updateBannerInfo, closeBannerInfo and
 * sendPageView(list), and the first two act on the CarouselView with id bannerView, so the
 * fragment's view must exist when they run.
 */
package jp.bravovel.wallet.ui.home.banner

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import jp.bravovel.wallet.R
import jp.bravovel.wallet.activity.WalletApplication
import jp.bravovel.wallet.constants.GaFbConstants.Action
import jp.bravovel.wallet.constants.GaFbConstants.Category
import jp.bravovel.wallet.constants.GaFbConstants.Screen
import jp.bravovel.wallet.core.extension.gone
import jp.bravovel.wallet.core.extension.visible
import jp.bravovel.wallet.data.repository.Injection
import jp.bravovel.wallet.db.entity.CommonBannerEntity
import jp.bravovel.wallet.model.CoreDataManager
import jp.bravovel.wallet.presentation.home.banner.BannerContract
import jp.bravovel.wallet.presentation.home.banner.BannerPresenter
import jp.bravovel.wallet.ui.main.WalletMainActivity
import jp.bravovel.wallet.ui.view.carousel.CarouselAdapter
import jp.bravovel.wallet.ui.view.carousel.CarouselHolder
import jp.bravovel.wallet.ui.view.carousel.CarouselModel
import jp.bravovel.wallet.ui.view.carousel.CarouselView
import jp.bravovel.wallet.util.WalletLogger
import jp.co.evvefen.smartplatform.bridge.CoreSupport

/**
 * ホーム画面のバナーを表示するFragment
 */
class BannerFragment : Fragment(), BannerContract.View {
    /**
     * Because this is lateinit, reading it before anything assigns it throws
     * UninitializedPropertyAccessException.
     */
    override lateinit var presenter: BannerContract.Presenter

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        context ?: return
        BannerPresenter(
            Injection.provideCommonBannerInfoRepository(WalletApplication.getInstance()), this)
    }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_banner, container, false)
    }
    override fun onPause() {
        super.onPause()
        // Stops the presenter whenever the fragment leaves the foreground; onFinish runs only at
        // destroy.
        presenter.stop()
    }
    override fun onDestroy() {
        super.onDestroy()
        presenter.onFinish()
    }

    companion object {
        fun newInstance(): BannerFragment {
            return BannerFragment()
        }
    }

    /**
     * Returns false when the host is not a WalletMainActivity or its footer tab is not home, so
     * banner updates that arrive while another tab is shown are dropped.
     */
    private fun isCurrentFooterTabSelected(): Boolean {
        val activity = activity as? WalletMainActivity
        return (activity != null) && activity.getCurrentFooterTabId() == R.id.navigation_home
    }

    /************************************
     * View
     ***********************************/

    /**
     * バナー情報を表示する.
     * @param bannerInfo バナー情報リスト
     */
    override fun updateBannerInfo(bannerInfo: List<CommonBannerEntity>?) {
        if (!this.isAdded) return
        if (!isCurrentFooterTabSelected()) return
        // A null list leaves the carousel as it is, while an empty list hides it.
        if (bannerInfo == null) {
            return
        } else if (bannerInfo.isEmpty()) {
            requireView().findViewById<CarouselView>(R.id.bannerView)?.gone()
            return
        }

        requireView().findViewById<CarouselView>(R.id.bannerView)?.apply {
            setItemClickListener(object : CarouselAdapter.OnItemClickListener {
                override fun onItemClick(view: View, position: Int, item: CarouselModel) {
                    // Repeated fast taps are filtered first; after that, items with a null or
                    // empty URL ignore the tap.
                    if (CoreSupport.isFastDoubleClick()) return
                    if (item.url.isNullOrEmpty()) return
                    if (!item.isDefault) {
                        // The action label is the banner action name, an underscore, and the
                        // gaName of the entity whose id matches the tapped item, so gaName spring
                        // gives a label ending in _spring; if no entity matches, the suffix is the
                        // text null.
                        WalletLogger.sendGaCxaCategoryActionLog(
                            Category.HOME_CLICK.categoryName,
                            "${Action.HOME_BANNER.actionName}_${bannerInfo.find { it.id == item.id }?.gaName}"
                        )
                        CoreDataManager.setIntentFlg(true)
                        requireView().findViewById<CarouselView>(R.id.bannerView).openContents(item.url)
                    } else if (item.isDefault) {
                        WalletLogger.sendGaCxaCategoryActionLog(
                            Category.HOME_CLICK.categoryName,
                            "${Action.HOME_BANNER.actionName}_${getString(R.string.navigation_title_available_shops)}"
                        )
                        (activity as? WalletMainActivity)?.moveToAvailableShops()
                    }
                }
            })
        }
        requireView().findViewById<CarouselView>(R.id.bannerView)?.setImageLoadListener(object : CarouselHolder.OnImageLoadListener {
            override fun onError(view: View, position: Int, item: CarouselModel) {
                // getString needs an attached fragment, so load errors that arrive after detach
                // are ignored.
                if (!this@BannerFragment.isAdded) return
                // screenName is used as a format string; on any image load failure it is filled
                // with the available-shops title, not the item's gaName.
                val screenName = String.format(Screen.HOME_BANNER.screenName, getString(R.string.navigation_title_available_shops))
                WalletLogger.sendGaCxaDispLog(screenName)
            }

            override fun onSuccess(view: View, position: Int, item: CarouselModel) {
            }
        })
        requireView().findViewById<CarouselView>(R.id.bannerView)?.updateViews(bannerInfo.toCarouselModels())

        // Makes the carousel visible again after an earlier empty list or closeBannerInfo hid it.
        requireView().findViewById<CarouselView>(R.id.bannerView)?.visible()
    }

    /**
     * バナー情報をクローズする.
     */
    override fun closeBannerInfo() {
        // Unlike updateBannerInfo, the lookup here is not null-checked, and requireView throws
        // when the fragment has no view.
        requireView().findViewById<CarouselView>(R.id.bannerView).visibility = View.GONE
    }

    /**
     * バナーページビュー送出
     * @param bannerInfo バナー情報リスト
     */
    override fun sendPageView(bannerInfo: List<CommonBannerEntity>) {
        // 各バナーごとに送出
        for (banner in bannerInfo) {
            // Sends one display log per banner, with the screen format filled with that banner's
            // gaName; an empty list sends nothing.
            WalletLogger.sendGaDispLog(String.format(Screen.HOME_BANNER.screenName, banner.gaName))
        }
    }

    /**
     ************************************
     * Public
     ***********************************/

    /**
     * バナー情報を読み込んで表示する.
     */
    fun updateViews() {
        presenter.onLoad()
    }

    /**
     * ページビュー送出
     */
    fun sendPageView() {
        presenter.sendPageView()
    }

    private fun List<CommonBannerEntity>.toCarouselModels(): List<CarouselModel> {
        // Copies id, url, image and gaName; every other CarouselModel parameter keeps its
        // constructor default.
        return map { CarouselModel(it.id, it.url, img = it.image, gaName = it.gaName) }
    }

}
