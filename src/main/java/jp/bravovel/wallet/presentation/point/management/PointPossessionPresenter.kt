/*
 * Forwards a point-use inquiry to the held-points view. It is also a CoroutineScope running on
 * Dispatchers.Default with one Job created at construction, and onFinish cancels that Job.
 */
package jp.bravovel.wallet.presentation.point.management

import jp.bravovel.wallet.data.source.remote.api.model.PontaPointUseInquiry
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job

class PointPossessionPresenter(
        private val pointPossessionView: PointPossessionContract.View
) : PointPossessionContract.Presenter, CoroutineScope {

    private val job: Job

    init {
        pointPossessionView.presenter = this
        job = Job()
    }

    override fun start() {
    }

    override fun stop() {
    }

    /**
     * Coroutines launched in this scope run as children of job.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Default + job

    override fun onLoad(pontaPointUseInquiry: PontaPointUseInquiry) {
        pointPossessionView.updatePointPossessionFragment(pontaPointUseInquiry)
    }

    override fun onFinish() {
        // Cancelling job cancels all child coroutines, and a cancelled Job stays cancelled.
        job.cancel()
    }
}
