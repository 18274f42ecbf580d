/*
 * Loads a campaign's history through the repository and makes the view show a progress indicator,
 * an error layout or the history. Coroutines run on Dispatchers.Default under one Job and switch
 * to Dispatchers.Main for each view call. start only triggers a repository refresh. onLoad
 * fetches, waiting for a refresh first when forced. stop cancels running coroutines and then
 * launches a repository cancel.
 */
package jp.bravovel.wallet.presentation.campaignhistory

import jp.bravovel.wallet.data.repository.GetCampaignHistoryRepository
import jp.bravovel.wallet.data.source.Result
import jp.bravovel.wallet.data.source.remote.api.model.GetCampaignHistory
import jp.bravovel.wallet.logic.param.GetCampaignHistoryParam
import jp.bravovel.wallet.model.RequestParameter
import jp.bravovel.wallet.util.LogUtil

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

/**
 * Being its own CoroutineScope, every launch below becomes a child of job and runs on
 * Dispatchers.Default.
 */
class CampaignHistoryPresenter(private val view: CampaignHistoryContract.View,
                               private val getCampaignHistoryRepository: GetCampaignHistoryRepository) : CampaignHistoryContract.Presenter, CoroutineScope {

    /**
     * The job of Coroutine.
     */
    private val job: Job = Job()

    /**
     * The coroutine context.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Default + job

    init {
        // Registering in init lets the view call back as soon as the presenter is constructed.
        view.presenter = this
    }

    override fun start() {
        LogUtil.d("start()")
        // The refresh Job is not joined, so start returns before the repository finishes
        // refreshing.
        refreshGetCampaignHistoryInfo()
    }

    override fun onLoad(campaignId: String, needsForceUpdate: Boolean) {
        LogUtil.d("onLoad : campaignId = $campaignId")
        requestGetCampaignHistoryInfo(GetCampaignHistoryParam(campaignId), needsForceUpdate)
    }

    override fun stop() {
        // cancelChildren leaves job itself active, so the cancel coroutine launched by onCancel
        // right after still starts.
        job.cancelChildren()
        onCancel()
    }

    override fun onCancel() {
        LogUtil.d("onCancel()")
        cancelGetCampaignHistoryInfo()
    }

    /**
     * Returns the launched Job; callers here ignore it and observe the outcome only through the
     * view.
     */
    private fun requestGetCampaignHistoryInfo(requestParameter: RequestParameter, needsForceUpdate: Boolean) = launch {
        LogUtil.d("requestGetCampaignHistoryInfo(requestParameter : $requestParameter, needsForceUpdate : $needsForceUpdate)")

        withContext(Dispatchers.Main) {
            view.updateProgressVisibility(true)
        }

        val getCampaignHistory = sendGetCampaignHistoryInfo(requestParameter, needsForceUpdate)

        // Progress is hidden before the result checks, so it is turned off on every outcome that
        // reaches this point.
        withContext(Dispatchers.Main) {
            view.updateProgressVisibility(false)
        }

        if (getCampaignHistory == null) {
            withContext(Dispatchers.Main) {
                view.showErrorLayout()
            }
            return@launch
        }

        if (getCampaignHistory.hasResultError()) {
            withContext(Dispatchers.Main) {
                view.showErrorLayout()
            }
            return@launch
        }

        // With a null codeisyif the left side is null, and null != 0 is true, so a missing block
        // also shows the error layout.
        if (getCampaignHistory.codeisyif?.checkHttpResCd() != 0) {
            withContext(Dispatchers.Main) {
                view.showErrorLayout()
            }
            return@launch
        }

        // Comparing with != true treats a null biscuitif the same as a false check.
        if (getCampaignHistory.biscuitif?.isHttpResCd() != true || getCampaignHistory.biscuitif?.isResultCd() != true) {
            withContext(Dispatchers.Main) {
                view.showErrorLayout()
            }
            return@launch
        }

        if (getCampaignHistory.aumarketif?.isHttpResCd() != true || getCampaignHistory.aumarketif?.isResultCd() != true) {
            withContext(Dispatchers.Main) {
                view.showErrorLayout()
            }
            return@launch
        }

        if (getCampaignHistory.campaignhistorydetailif == null) {
            withContext(Dispatchers.Main) {
                view.showErrorLayout()
            }
            return@launch
        }

        // Every error above returns before this point, so the history reaches the view only when
        // no error layout was shown.
        withContext(Dispatchers.Main) {
            view.showCampaignHistory(getCampaignHistory)
        }
    }

    /**
     * runBlocking holds the calling Default thread until the repository call returns. The refresh
     * is launched in the presenter scope and awaited, so the fetch waits for it.
     */
    private fun sendGetCampaignHistoryInfo(requestParameter: RequestParameter, needsForceUpdate: Boolean): GetCampaignHistory? = runBlocking {
        LogUtil.d("sendGetCampaignHistoryInfo(requestParameter : $requestParameter, needsForceUpdate : $needsForceUpdate)")
        if (needsForceUpdate) {
            // join makes the fetch below wait until the refresh coroutine has finished.
            refreshGetCampaignHistoryInfo().join()
        }
        val result = getCampaignHistoryRepository.getCampaignHistoryInfo(requestParameter)
        // Any non-Success result becomes null, which requestGetCampaignHistoryInfo turns into the
        // error layout.
        if (result is Result.Success) (result.data) else null
    }

    private fun refreshGetCampaignHistoryInfo() = launch {
        LogUtil.d("refreshGetCampaignHistoryInfo()")
        getCampaignHistoryRepository.refresh()
    }

    private fun cancelGetCampaignHistoryInfo() {
        LogUtil.d("cancelGetCampaignHistoryInfo()")
        // The cancel runs asynchronously, so onCancel returns before the repository has cancelled.
        launch {
            getCampaignHistoryRepository.cancel()
        }
    }
}
