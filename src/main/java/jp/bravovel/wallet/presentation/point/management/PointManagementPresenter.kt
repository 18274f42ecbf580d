/*
 * Drives the point management screen by loading Ponta point use inquiry data and point info
 * through repositories on background coroutines, then switching to the main thread to push the
 * results into the view. In onLoad, control runs in this order: build the request from the view's
 * user status code and MVNO type, load the inquiry, render it, send Repro user profile values,
 * and, when point status is HOME_RESPONSE_LIMIT, fetch wallet info to refresh the home point view.
 * Work launched in this scope runs on Dispatchers.Default under one shared Job. stop cancels that
 * Job's children, and start can then launch new ones. The GA string lookup and the campaign
 * read-flag updates block their calling thread with runBlocking.
 */
package jp.bravovel.wallet.presentation.point.management

import jp.bravovel.wallet.activity.WalletApplication
import jp.bravovel.wallet.common.GlobalConfig
import jp.bravovel.wallet.constants.GaFbConstants
import jp.bravovel.wallet.core.util.ACSTHelper
import jp.bravovel.wallet.core.util.ApiRequestIntervalManager
import jp.bravovel.wallet.data.repository.CampaignInfoRepository
import jp.bravovel.wallet.data.repository.PointInfoRepository
import jp.bravovel.wallet.data.repository.PontaPointUseInquiryInfoRepository
import jp.bravovel.wallet.data.repository.WalletInfoRepository
import jp.bravovel.wallet.data.source.Result
import jp.bravovel.wallet.data.source.WalletInfoDataSource
import jp.bravovel.wallet.data.source.remote.api.model.PontaPointUseInquiry
import jp.bravovel.wallet.data.source.remote.api.model.PontaPointUseInquiryRequest
import jp.bravovel.wallet.db.entity.CampaignAdgFlg
import jp.bravovel.wallet.db.entity.CampaignEntity
import jp.bravovel.wallet.db.entity.CampaignReadFlg
import jp.bravovel.wallet.db.entity.PointInfoEntity
import jp.bravovel.wallet.enums.PointStatus
import jp.bravovel.wallet.enums.ReproUserProfileName
import jp.bravovel.wallet.model.RequestParameter
import jp.bravovel.wallet.model.WalletInfo
import jp.bravovel.wallet.ui.view.carousel.ProductSearchModel
import jp.bravovel.wallet.util.AuPayAgreementStatusHelper
import jp.bravovel.wallet.util.DateUtil
import jp.bravovel.wallet.util.LogUtil
import jp.bravovel.wallet.util.ReproUtil
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

/**
 * ポイント管理画面 Presenter.
 */
class PointManagementPresenter(
    private val pontaPointUseInquiryInfoRepository: PontaPointUseInquiryInfoRepository,
    private val pointInfoRepository: PointInfoRepository,
    internal val walletInfoRepository: WalletInfoRepository,
    private val campaignInfoRepository: CampaignInfoRepository,
    internal val pointManagementView: PointManagementContract.View
) : PointManagementContract.Presenter, CoroutineScope {
    /**
     * Kotlin runs init blocks and property initializers in source order, so this runs before job
     * below is assigned; nothing reached from here may launch coroutines in this scope.
     */
    init {
        pointManagementView.presenter = this
    }

    /**
     * Every coroutine launched in this scope becomes a child of this Job. stop uses cancelChildren
     * rather than cancel so the Job stays active and later onLoad calls can still launch.
     */
    private val job: Job = Job()
    /**
     * The getter builds the context on each access, so launched work always starts on the Default
     * dispatcher, off the main thread.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Default + job

    override fun start() {
        // Opening the screen always forces a repository refresh.
        onLoad(true)
    }

    override fun stop() {
        // In-flight loads end at their next suspension point, such as a withContext switch.
        job.cancelChildren()
    }

    override fun onLoad(forceUpdate: Boolean) {
        // The indicator is shown on the caller's thread before launching and is hidden at the end
        // of updatePointManagementView on Main.
        pointManagementView.setProgressIndicator(true)
        launch {
            // The view getters are called from a Default dispatcher thread, not from Main.
            val request = getPontaPointUseInquiryRequest(
                    pointManagementView.getUserStatusCode(),
                    pointManagementView.getMvnoType()
            )
            // This call also reads point info (forced) internally to decide whether to refresh the
            // inquiry cache.
            val pontaPointUseInquiry = loadPontaPointUseInquiryInfo(forceUpdate, request)
            // 強制更新時、またはポイントステータスがレスポンス上限の場合は前回リクエスト時間を更新する
            val isHomeResponseLimit = if (!forceUpdate) {
                val pointInfo = loadPointInfo()
                pointInfo != null && pointInfo.pointStatus == PointStatus.HOME_RESPONSE_LIMIT.status
            } else {
                true
            }
            updatePointManagementView(isHomeResponseLimit, pontaPointUseInquiry)
            sendUserProfile(pontaPointUseInquiry)
            // Passes false to getPointInfo, unlike the two earlier reads, which use the default
            // true.
            val pointInfo = loadPointInfo(false)
            if (pointInfo != null && pointInfo.pointStatus == PointStatus.HOME_RESPONSE_LIMIT.status) {
                // preWalletInfo starts as an empty WalletInfo and is overwritten by each progress
                // update. onFinish hands the view the last progress value together with the final
                // value; if no progress update arrives, the view receives the default WalletInfo.
                var preWalletInfo = WalletInfo()
                walletInfoRepository.getWalletInfo(object : WalletInfoDataSource.WalletInfoProgressCallback<WalletInfo> {
                    override fun progressUpdate(result: WalletInfo) {
                        preWalletInfo = result
                    }
                }, object : WalletInfoDataSource.WalletInfoFinishedCallback<WalletInfo> {
                    override fun onFinish(result: WalletInfo) {
                        pointManagementView.updateHomePointView(preWalletInfo, result)
                    }
                })
            }
            // Runs only after rendering, profile sending and the wallet request call have
            // returned.
            withContext(Dispatchers.Main) {
                pointManagementView.showPontaInteraction()
            }
        }
    }

    /**
     * Blocks the calling thread until the inquiry load finishes; the load itself switches to
     * Default. This uses no forced refresh, although the cache is still refreshed when point
     * status is HOME_RESPONSE_LIMIT. A null result yields an empty string.
     */
    override fun getLinkedPontaForGaString(): String = runBlocking {
        val request = getPontaPointUseInquiryRequest(
                pointManagementView.getUserStatusCode(),
                pointManagementView.getMvnoType()
        )
        val pontaPointUseInquiry = loadPontaPointUseInquiryInfo(false, request)
        /* Return the ga String for the linked Ponta */
        return@runBlocking pontaPointUseInquiry?.getLinkedPontaForGaString() ?: ""
    }

    /**
     * ピックアップキャンペーンエンティティの閲覧フラグ更新.
     *
     * @param campaign キャンペーンエンティティ
     */
    override fun updateCampaignInfoReadFlg(campaign: CampaignEntity) {
        // Blocks the caller until the repository update returns.
        runBlocking {
            campaignInfoRepository.updateCampaignInfoReadFlg(campaign)
        }
    }

    /**
     * ピックアップキャンペーンリストエンティティの閲覧フラグ一括更新.
     *
     * @param campaigns キャンペーンリストエンティティ
     */
    override fun updateCampaignInfoReadFlg(campaigns: List<CampaignEntity>) {
        // Only campaigns whose adgFlg equals NONE are updated. If none remain after filtering, the
        // repository is not called.
        runBlocking {
            // NONEだけ閲覧フラグ更新
            val updateCampaigns = campaigns.filter { it.adgFlg == CampaignAdgFlg.NONE.flg }
            if (updateCampaigns.isNotEmpty()) {
                campaignInfoRepository.updateCampaignInfoReadFlg(updateCampaigns)
            }
        }
    }

    /**
     * 画像URLを取得.
     *
     * @return 画像URL
     */
    override fun getImgUrl(img: String?): String? {
        // Looked up on every call, even when the result is not used.
        val webApiUrl = GlobalConfig.getWebServiceUrl("getIntroUsableShopImgPath")
        return when {
            img.isNullOrEmpty() -> img
            // httpまたはhttpsが含まれていればそのまま、含まれていなければ画像URL追加
            img.contains("http://") || img.contains("https://") -> img
            else -> webApiUrl + img
        }
    }

    /**
     * PontaPointUseInquiryInfo を読み込み.
     *
     * @param forceUpdate 強制更新フラグ
     * @param requestParameter リクエストパラメータ
     *
     * @return PontaPointUseInquiry
     */
    internal suspend fun loadPontaPointUseInquiryInfo(forceUpdate: Boolean,
                                                      requestParameter: RequestParameter): PontaPointUseInquiry? =
        withContext(Dispatchers.Default) {
            // Stays null unless the repository returns Result.Success, so every failure collapses
            // to null, which the view update treats as the error screen.
            var pontaPointUseInquiry: PontaPointUseInquiry? = null
            LogUtil.d("[PontaPointUseInquiry] forceUpdate=$forceUpdate request=$requestParameter")
            // ポイント履歴 / 付与予定ポイント情報を強制更新するか判定
            if (forceUpdate) {
                // Refreshes the repository before the read below, so the read sees the refreshed
                // state.
                pontaPointUseInquiryInfoRepository.refresh()
            }
            // ポイントステータスを判定
            val pointInfo = loadPointInfo()

            // Point status comes from a forced point-info read on every call of this method.
            if (pointInfo != null && pointInfo.pointStatus == PointStatus.HOME_RESPONSE_LIMIT.status) {
                // ポイントステータスがレスポンス上限ならキャッシュを更新する
                pontaPointUseInquiryInfoRepository.refreshCache()
            }
            // ポイント履歴 / 付与予定ポイント情報を取得
            val pontaPointUseInquiryResult = pontaPointUseInquiryInfoRepository.getPontaPointUseInquiryInfo(requestParameter)
            if (pontaPointUseInquiryResult is Result.Success) {
                pontaPointUseInquiry = pontaPointUseInquiryResult.data
            }
            return@withContext pontaPointUseInquiry
        }

    /**
     * PointInfoEntity を読み込み.
     *
     * @return PointInfoEntity
     */
    internal suspend fun loadPointInfo(forceUpdate: Boolean = true) =
        withContext(Dispatchers.Default) {
            // forceUpdate is passed straight to the repository. Any non-Success result yields
            // null, so the inferred return type is PointInfoEntity?.
            var pointInfoEntity: PointInfoEntity? = null
            // ポイントデータを強制更新するか判定
            val pointInfoResult = pointInfoRepository.getPointInfo(forceUpdate)
            // ポイント情報取得
            if (pointInfoResult is Result.Success) {
                pointInfoEntity = pointInfoResult.data
            }
            return@withContext pointInfoEntity
        }

    /**
     * ポイント管理基盤の View を更新。
     * pontaPointUseInquiry が null ならエラー画面を表示する.
     * @param updateTimer 前回リクエスト時間を更新するか
     * @param pontaPointUseInquiry
     */
    internal suspend fun updatePointManagementView(updateTimer: Boolean,
                                                   pontaPointUseInquiry: PontaPointUseInquiry? = null) =
        withContext(Dispatchers.Main) {
            // A null inquiry shows the generic error view with the default GA string.
            if (pontaPointUseInquiry != null) {
                // The checks are evaluated in this order: success, corporate, maintenance, then
                // error. A response that matches more than one check takes the first.
                if (pontaPointUseInquiry.isResultsSuccess()) {
                    pointManagementView.updatePointInfoSuccess()
                    // 付与ポイント履歴一覧
                    updatePointDetails(pontaPointUseInquiry)

                    // ポイント連携画面への遷移ボタン
                    showLinkPontaIfNeeded(pontaPointUseInquiry)

                    // ポイント情報
                    pointManagementView.updatePointPossessionFragment(pontaPointUseInquiry)
                    pointManagementView.updatePointUseGridArea(pontaPointUseInquiry)
                    pointManagementView.updateAccumulatePointGridArea(pontaPointUseInquiry)

                    // 商品検索
                    pointManagementView.updateProductSearchView(createProductSearchData(pontaPointUseInquiry),
                            pontaPointUseInquiry.productSearchif?.title,
                            pontaPointUseInquiry.productSearchif?.subtitle,
                            pontaPointUseInquiry.getLinkedPontaForGaString())
                    // お買い物にポイントを使う
                    pointManagementView.updateShoppingUseablePointArea(pontaPointUseInquiry)
                    // 共通バナー
                    pointManagementView.updateCommonBanner(pontaPointUseInquiry)
                    //点数交換
                    pointManagementView.updatePointExchangeArea(pontaPointUseInquiry)
                    // キャンペーン情報
                    pointManagementView.updateCampaignArea(createPointCampaignData(pontaPointUseInquiry))

                    // Change Screen Name for GA
                    pointManagementView.sendGAScreen(String.format(
                            GaFbConstants.Screen.POINT_MANAGEMENT.screenName,
                            pontaPointUseInquiry.getLinkedPontaForGaString()))
                    // The GA screen name is formatted with the linked-Ponta string; the Firebase
                    // name is sent as is.
                    pointManagementView.sendFBScreen(GaFbConstants.Screen.POINT_MANAGEMENT_FOR_FIREBASE.screenName)
                } else if (pontaPointUseInquiry.isCorporateUser()) { //法人ユーザーの場合は法人向け画面
                    pointManagementView.updatePointInfoCorporate()
                } else if (pontaPointUseInquiry.isMaintenance()) { //メンテナンス中の場合はメンテナンス画面
                    pointManagementView.updatePointInfoMaintenance()
                    // The maintenance branch sends a GA screen only, and the corporate branch
                    // sends no screen event.
                    pointManagementView.sendGAScreen(String.format(GaFbConstants.Screen.POINT_MANAGEMENT_MAINTENANCE.screenName, pontaPointUseInquiry.getLinkedPontaForGaString()))
                } else {
                    // エラー画面
                    updatePointManagementErrorView(pontaPointUseInquiry.getLinkedPontaForGaString())
                }

                // 前回リクエスト時間を更新する
                if (updateTimer) {
                    // Reset for any non-null response whatever branch it took, provided
                    // updateTimer is true.
                    ApiRequestIntervalManager.updatePontaPointUseInfoIntervalTime()
                }
            } else {
                // エラー画面
                updatePointManagementErrorView()
            }
            // Reached on every path, so the indicator shown in onLoad is hidden on Main.
            pointManagementView.setProgressIndicator(false)
        }

    /**
     * ポイント管理エラーの 画面更新.
     *
     */
    private fun updatePointManagementErrorView(linkedPontaForGaString: String? = "") {
        // String.format writes null as the text "null", so the default empty string keeps that out
        // of the screen name.
        pointManagementView.updatePointInfoError()
        pointManagementView.sendGAScreen(String.format(GaFbConstants.Screen.POINT_MANAGEMENT_ERROR.screenName, linkedPontaForGaString))
    }

    /**
     * ポイント詳細を更新
     */
    private fun updatePointDetails(pontaPointUseInquiry: PontaPointUseInquiry) {
        pointManagementView.updatePointDetails(pontaPointUseInquiry)
    }

    /**
     * ポイント連携ボタン表示制御
     */
    private fun showLinkPontaIfNeeded(pontaPointUseInquiry: PontaPointUseInquiry) {
        pointManagementView.showLinkPontaIfNeeded(pontaPointUseInquiry)
    }

    /**
     * Pontaポイント利用照会APIのリクエストModel生成.
     *
     * @return リクエストModel
     */
    internal fun getPontaPointUseInquiryRequest(userStatusCode: String?,
                                                mvnoType: String? = null): PontaPointUseInquiryRequest {
        // The auPay agreement status and the decrypted acst are read when the request is built,
        // not supplied by the caller.
        return PontaPointUseInquiryRequest(
                userStatusCode,
                AuPayAgreementStatusHelper.getStatus(),
                mvnoType = mvnoType,
                acst = ACSTHelper.decrypt(WalletApplication.getInstance()))
    }

    /**
     * 訴求・表示する検索プロダクトリスト作成.
     *
     * @param pontaPointUseInquiry
     */
    private fun createProductSearchData(pontaPointUseInquiry: PontaPointUseInquiry?): List<ProductSearchModel> {
        val productSearch = ArrayList<ProductSearchModel>()
        if (pontaPointUseInquiry == null) {
            return productSearch
        }
        // Items are built only when productSearchif is null or passes isHttpResCd, and is also
        // null or passes shouldShowProductSearch. When productSearchif is null, both checks pass
        // but forEach over null adds nothing, so the list stays empty.
        if (pontaPointUseInquiry.productSearchif == null
                || pontaPointUseInquiry.productSearchif?.isHttpResCd() == true) {
            if (pontaPointUseInquiry.productSearchif == null
                    || pontaPointUseInquiry.productSearchif?.shouldShowProductSearch() == true) {
                // The != false test treats a null productSearchif as true. Example: if
                // shouldShowPrice() returns false, every item gets a null price; if
                // shouldShowBadge() returns false, shipFree and premium are both false.
                val shouldShowPrice = pontaPointUseInquiry.productSearchif?.shouldShowPrice() != false
                val shouldShowBadge = pontaPointUseInquiry.productSearchif?.shouldShowBadge() != false
                pontaPointUseInquiry.productSearchif?.productSearch?.forEach {
                    productSearch.add(ProductSearchModel(
                            it.url,
                            getImgUrl(it.imageUrl),
                            if (shouldShowPrice) it.price else null,
                            if (shouldShowBadge) it.isShipFree() else false,
                            if (shouldShowBadge) it.isPremium() else false)
                    )
                }
            }
        }
        // The returned list holds only the items whose canDisplay is true.
        return productSearch.filter { it.canDisplay() }
    }

    /**
     * ポイントキャンペーン情報作成.
     *
     * @param pontaPointUseInquiry
     */
    private fun createPointCampaignData(pontaPointUseInquiry: PontaPointUseInquiry): List<CampaignEntity> {
        // Mutates the response's own campaign objects, setting each readFlg to READ, then returns
        // that same list. The view therefore receives the instances held by the inquiry object. If
        // campaignif or its campaign list is null, an empty list is returned.
        var campaignData: List<CampaignEntity> = ArrayList()
        if (pontaPointUseInquiry.campaignif != null
                && pontaPointUseInquiry.campaignif.campaign != null) {
            pontaPointUseInquiry.campaignif.campaign.forEach {
                it.readFlg = CampaignReadFlg.READ.flg
            }
            campaignData = pontaPointUseInquiry.campaignif.campaign
        }
        return campaignData
    }

    /**
     * ReproトラッキングによるPontaユーザーのプロフィール設定
     *
     * @param pontaPointUseInquiry
     */
    internal fun sendUserProfile(pontaPointUseInquiry: PontaPointUseInquiry?) {
        // The two profile values are sent independently, each only when every link of its
        // null-safe chain is present. The point value goes through toLong and then toInt before
        // sending.
        pontaPointUseInquiry?.let {
            it.pointif?.processResult?.useablePaymaPoint?.toLong()?.let { point ->
                ReproUtil.sendUserProfile(ReproUserProfileName.PAYMA_ONLY_PONTA_POINT, point.toInt())
            }
            // The date string is parsed with the pattern yyyyMMdd; when the conversion yields
            // null, nothing is sent.
            it.getExpectedRevocationDatePayma()?.let { date ->
                DateUtil.convertStringToDate(date, "yyyyMMdd")?.let { dateOfExpirePointInfo ->
                    ReproUtil.sendUserProfile(ReproUserProfileName.DATE_OF_EXPIRE_PAYMA_ONLY_PONTA_POINT, dateOfExpirePointInfo)
                }
            }
        }
    }
}
