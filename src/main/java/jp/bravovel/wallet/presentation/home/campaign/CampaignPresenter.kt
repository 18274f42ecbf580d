/*
 * Builds and updates the campaign list for a view. Read flags go to the repository, and ad-backed
 * entries are marked through their ad records instead. When the full list is shown, ad records are
 * merged into the campaign list by priority. Coroutines run on the Default dispatcher under one
 * parent Job, and view updates switch to Main. Several calls block the caller with runBlocking
 * until the repository finishes.
 */
package jp.bravovel.wallet.presentation.home.campaign

import jp.bravovel.wallet.activity.WalletApplication
import jp.bravovel.wallet.data.repository.CampaignInfoRepository
import jp.bravovel.wallet.data.source.Result
import jp.bravovel.wallet.db.entity.CampAdgeneEntity
import jp.bravovel.wallet.db.entity.CampaignAdgFlg
import jp.bravovel.wallet.db.entity.CampaignEntity
import jp.bravovel.wallet.util.ControlUrlInfoHelper
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

open class CampaignPresenter(
    private val campaignInfoRepository: CampaignInfoRepository,
    private val campaignView: CampaignContract.View
) : CampaignContract.Presenter, CoroutineScope {

    /**
     * Parent of every coroutine started by launch here; once onFinish cancels it, later launches
     * in onCancel or updateCampaignView are cancelled at once.
     */
    private val parentJob = Job()

    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Default + parentJob

    override fun start() {

    }

    override fun stop() {

    }

    override fun onFinish() {
        parentJob.cancel()
    }

    override fun onLoad(forceUpdate: Boolean) {
        loadCampaignInfo(forceUpdate)
    }

    override fun onCancel() {
        launch {
            campaignInfoRepository.cancel()
        }
    }

    override fun updateCampaignInfoReadFlg(
        campaign: CampaignEntity
    ) {
        runBlocking {
            when (campaign.adgFlg) {
                // For an ad-backed campaign, only the first ad record found for its id is marked
                // read; if the lookup fails or finds none, nothing is written.
                CampaignAdgFlg.ADG.flg -> {
                    val adgInfo = getCampAdgeneInfo(campaign.campaignId)?.firstOrNull()
                    adgInfo?.let { campaignInfoRepository.updateCampAdgeneInfoReadFlg(it) }
                }
                else -> campaignInfoRepository.updateCampaignInfoReadFlg(campaign)
            }
        }
    }

    override fun updateCampaignInfoReadFlg(campaigns: List<CampaignEntity>) {
        runBlocking {
            // Entries whose adgFlg matches neither NONE nor ADG are not updated in this batch
            // path, unlike the single-entry overload, which sends them to the repository.
            val noAdgList = campaigns.filter { it.adgFlg == CampaignAdgFlg.NONE.flg }
            if (noAdgList.isNotEmpty()) {
                campaignInfoRepository.updateCampaignInfoReadFlg(noAdgList)
            }
            val adgList = campaigns.filter { it.adgFlg == CampaignAdgFlg.ADG.flg }
            adgList.forEach {
                    // One lookup per ad-backed campaign, and every ad record it returns is marked
                    // read.
                    val adgInfoList = getCampAdgeneInfo(it.campaignId)
                    if (!adgInfoList.isNullOrEmpty()) {
                        campaignInfoRepository.updateCampAdgeneInfoReadFlg(adgInfoList)
                    }
            }
        }
    }

    open fun loadCampaignInfo(
        forceUpdate: Boolean
    ) {
        runBlocking {
            // Without forceUpdate this call does nothing.
            if (forceUpdate) {
                campaignInfoRepository.refreshCampaignInfo()
            }
        }
    }

    fun updateCampaignView(
        campaigns: List<CampaignEntity>?,
        isAllCampaignTab: Boolean = false
    ) {

        // A null or empty list shows the error state without starting a coroutine.
        if (campaigns.isNullOrEmpty()) {
            campaignView.updateCampaignInfoError()
        } else {
            launch {
                val newCampaignsInfo = if (isAllCampaignTab) {
                    //すべて取得処理の場合、広告を組み合わせて処理する
                    val adgeneInfo = getCampAdgeneInfo()
                    createDisplayList(campaigns, adgeneInfo)
                } else {
                    campaigns
                }

                withContext(Dispatchers.Main) {
                    campaignView.updateCampaignInfo(newCampaignsInfo)
                }
            }
        }
    }

    private fun getCampAdgeneInfo(campaignId: String? = null): List<CampAdgeneEntity>? = runBlocking {

        // Any result other than Success becomes null, so callers cannot tell a failure from having
        // no data.
        return@runBlocking when (val resource = campaignInfoRepository.getCampAdgeneInfo(campaignId)) {
            is Result.Success -> {
                resource.data
            }
            else -> null
        }
    }

    internal fun createDisplayList(
        campaignsInfo: List<CampaignEntity>,
        campAdgeneInfo: List<CampAdgeneEntity>?
    ): List<CampaignEntity> {
        // Works on a copy, so the caller's list is never changed.
        val displayList = ArrayList<CampaignEntity>()
        displayList.addAll(campaignsInfo)
        if (!shouldHideAdBanner() && !campAdgeneInfo.isNullOrEmpty()) {
            var index = 0
            campAdgeneInfo.filter { it.adgAndId.isNotEmpty() }.forEach {
                // Priority is 1-based and zero or less clamps to the front. For example, with
                // [A,B,C] and ads of priority 2 then 1, the list becomes [A,X,B,C] and then
                // [Y,A,X,B,C]. Later ads therefore shift earlier ones.
                val prio: Int = if (it.priority - 1 >= 0) {
                    it.priority - 1
                } else {
                    0
                }
                val campaignEntity = it.toCampaignEntity()
                // Counts only ads with a non-empty adgAndId, in their input order.
                campaignEntity.index = index
                if (prio < displayList.size) {
                    displayList.add(prio, campaignEntity)
                } else {
                    displayList.add(campaignEntity)
                }
                index++
            }
        }
        return displayList
    }

    private fun shouldHideAdBanner(): Boolean {
        val fromAndroidToggle = ControlUrlInfoHelper.getControlUrlInfo(
            WalletApplication.getInstance()
        )
        // Ads are hidden only when control info exists and its whitelist has this key; missing
        // control info keeps them shown.
        return fromAndroidToggle?.hasWhiteList("from831_832_campaign_adgene_disable") ?: false
    }
}
