/*
 * Loads recommended ads from the repository in background coroutines and reports success or
 * failure to the view on the main thread. Beacon sends and repository cancellation run in the same
 * scope. Every coroutine is a child of one Job, so onFinish ends all pending work and later
 * launches do not run. The presenter registers itself with the view in its constructor.
 */
package jp.bravovel.wallet.presentation.home.recommend

import jp.bravovel.wallet.data.repository.AdGenerationRecommendRepository
import jp.bravovel.wallet.data.source.Result
import jp.bravovel.wallet.data.source.remote.api.model.AdGenerationRecommendRequest
import jp.bravovel.wallet.data.source.remote.api.model.Recommend
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class RecommendPresenter(private val adGenerationRepository: AdGenerationRecommendRepository, private val recommendView: RecommendContract.View) : RecommendContract.Presenter, CoroutineScope {
    init {
        recommendView.presenter = this
    }

    /**
     * Parent of every coroutine launched here. Cancelling it in onFinish stops in-flight loads,
     * beacons and cancels.
     */
    private val job = Job()
    /**
     * Work runs on Dispatchers.Default; only the view updates switch to Main.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Default + job

    override fun start() {}

    override fun stop() {
        // stop cancels through the repository, not the job, so the scope still accepts new work
        // afterwards.
        onCancel()
    }

    /**
     * load recommend data when UI loaded for initialize
     * @param adGenerationRecommendRequest recommend data query request
     * @see AdGenerationRecommendRequest
     */
    override fun onLoad(adGenerationRecommendRequest: AdGenerationRecommendRequest, forceUpdate: Boolean) {
        launch {
            // With forceUpdate false, the coroutine ends without calling the repository or the
            // view.
            if (!forceUpdate) {
                return@launch
            }
            adGenerationRepository.let {
                it.refresh()
                val adGenerationRecommendResult = it.getAdGenerationRecommendInfo(adGenerationRecommendRequest)
                withContext(Dispatchers.Main) {
                    // A Success whose results are null or empty counts as failure: a Success with
                    // zero results calls updateRecommendInfoError.
                    if (adGenerationRecommendResult is Result.Success && adGenerationRecommendResult.data.results?.isNotEmpty() == true) {
                        // 推薦広告取得成功
                        recommendView.updateRecommendInfo(adGenerationRecommendResult.data.toModel())
                    } else {
                        recommendView.updateRecommendInfoError(adGenerationRecommendRequest)
                    }
                }
            }
        }
    }

    /**
     * send beacon for user action
     * @param recommendItem recommend item as data during user action
     * @see RecommendItem
     */
    override fun sendBeacon(recommendItem: Recommend.RecommendItem) {
        launch {
            adGenerationRepository.sendBeacon(recommendItem)
        }
    }

    /**
     * cancel current task
     */
    override fun onCancel() {
        // The cancel call is launched, so it runs asynchronously and may finish after a load has
        // already started.
        launch {
            adGenerationRepository.cancel()
        }
    }

    /**
     * stop presenter
     */
    override fun onFinish() {
        job.cancel()
    }
}
