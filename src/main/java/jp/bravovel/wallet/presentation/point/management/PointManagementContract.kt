/*
 * Contract for the point-management screen. The presenter loads point data, optionally forced,
 * supplies strings and image URLs, and updates campaign read flags. The view fills each screen
 * area from a point-use inquiry or shows the maintenance, error or corporate state.
 */
package jp.bravovel.wallet.presentation.point.management

import jp.bravovel.wallet.data.source.remote.api.model.PontaPointUseInquiry
import jp.bravovel.wallet.db.entity.CampaignEntity
import jp.bravovel.wallet.model.WalletInfo
import jp.bravovel.wallet.presentation.BasePresenter
import jp.bravovel.wallet.presentation.BaseView
import jp.bravovel.wallet.ui.view.carousel.ProductSearchModel

interface PointManagementContract {
    interface Presenter : BasePresenter {
        fun getLinkedPontaForGaString(): String?
        fun getImgUrl(img: String?): String?
        fun onLoad(forceUpdate: Boolean = false)
        /**
         * Two overloads, one for a list of campaigns and one for a single campaign; Kotlin chooses
         * between them by the argument's type.
         */
        fun updateCampaignInfoReadFlg(campaigns: List<CampaignEntity>)
        fun updateCampaignInfoReadFlg(campaign: CampaignEntity)
    }

    interface View : BaseView<Presenter> {
        /**
         * Nullable, so every caller has to handle a missing status code.
         */
        fun getUserStatusCode(): String?
        fun updatePointInfoSuccess()
        /**
         * Most area updates accept a null inquiry, but updatePointDetails, showLinkPontaIfNeeded
         * and updateHomePointView require non-null arguments, so callers must check before using
         * those.
         */
        fun updateShoppingUseablePointArea(pontaPointUseInquiry: PontaPointUseInquiry?)
        fun updatePointUseGridArea(pontaPointUseInquiry: PontaPointUseInquiry?)
        fun showPontaInteraction()
        fun updatePointDetails(pontaPointUseInquiry: PontaPointUseInquiry)
        fun setProgressIndicator(active: Boolean)
        fun updatePointInfoMaintenance()
        fun updatePointInfoError()
        fun updatePointInfoCorporate()
        /**
         * Both the previous (interim) and the current WalletInfo are passed, neither of them null.
         */
        fun updateHomePointView(preWalletInfo: WalletInfo, walletInfo: WalletInfo)
        fun updatePointPossessionFragment(pontaPointUseInquiry: PontaPointUseInquiry?)
        fun sendGAScreen(screen: String)
        fun sendFBScreen(screen: String)
        fun sendGAActionEvent(category: String, action: String)
        fun updateProductSearchView(list: List<ProductSearchModel>, title: String?, subTitle: String?, linkedPontaStatus: String)
        fun getMvnoType(): String?
        fun updateAccumulatePointGridArea(pontaPointUseInquiry: PontaPointUseInquiry?)
        fun updatePointExchangeArea(pontaPointUseInquiry: PontaPointUseInquiry?)
        fun updateCommonBanner(pontaPointUseInquiry: PontaPointUseInquiry?)
        fun updateCampaignArea(campaigns: List<CampaignEntity>)
        fun showLinkPontaIfNeeded(pontaPointUseInquiry: PontaPointUseInquiry)
    }
}
