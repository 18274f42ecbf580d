/*
 * Checks whether cooperation is possible and then executes it with a request token, passing each
 * outcome to a view. The presenter registers itself with the view when it is built. It runs
 * repository calls in coroutines on the Default dispatcher under one Job, and switches to the Main
 * dispatcher for every view update. start runs the check, stop cancels repository work, and
 * onFinish cancels the Job so later launches in this scope do not run.
 */
package jp.bravovel.wallet.presentation.cokeon

import jp.bravovel.wallet.R
import jp.bravovel.wallet.data.repository.CokeOnPayCheckInfoRepository
import jp.bravovel.wallet.data.repository.CokeOnPayExecuteRepository
import jp.bravovel.wallet.data.source.Result
import jp.bravovel.wallet.data.source.remote.api.model.CokeOnPayCheck
import jp.bravovel.wallet.data.source.remote.api.model.CokeOnPayExecute
import jp.bravovel.wallet.data.source.remote.api.model.CokeOnPayExecuteRequest
import jp.bravovel.wallet.util.LogUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import kotlin.coroutines.CoroutineContext

class CokeOnPresenter constructor(
    private val cokeOnPayCheckInfoRepository: CokeOnPayCheckInfoRepository,
    private val cokeOnPayExecuteRepository: CokeOnPayExecuteRepository,
    private val cokeOnView: CokeOnContract.View
) : CokeOnContract.Presenter, CoroutineScope {
    /**
     * Computed on each access, so it always combines Default with the single job below; once
     * onFinish cancels that job, new launches start already cancelled.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Default + job
    private val job = Job()

    init {
        // Gives the view its presenter before any call to start, so the view can call back into
        // it.
        cokeOnView.presenter = this
    }

    override fun start() {
        onLoad()
    }

    override fun stop() {
        onCancel()
    }

    override fun onLoad() {
        setProgressIndicator(true)
        launch {
            val cokeOnPayCheck = loadCokeOnPayCheckInfo(true)
            if (cokeOnPayCheck != null) {
                // A null cokeonpaycheckif makes the comparison false, so it is reported as not
                // cooperatable rather than as an error.
                setOnCooperateCheckedView(
                    cokeOnPayCheck.cokeonpaycheckif?.isCooperatable() == true
                )
            } else {
                setOnCooperateCheckErrorLayout()
            }
        }
    }

    override fun executeCokeOnCooperate(requestToken: String) {
        setProgressIndicator(true)
        launch {
            val cokeOnPayExecute = loadCokeOnPayExecute(true, requestToken)
            if (cokeOnPayExecute != null) {
                LogUtil.d("cokeOn: $cokeOnPayExecute")
                // If cokeonpayif is null, the dialog is skipped and moveToCokeOnApp receives a
                // null scheme URL.
                if (cokeOnPayExecute.cokeonpayif?.isRequestTokenInvalid() == true) {
                    showRetryFromCokeOnDialog(R.string.error_param_invalid)
                } else {
                    moveToCokeOnApp(cokeOnPayExecute.cokeonpayif?.responseSchemeURL)
                }
            } else {
                setOnCooperateExecuteErrorLayout()
            }
        }
    }

    /**
     * Two separate launches let both repository cancels run concurrently instead of one waiting
     * for the other.
     */
    override fun onCancel() {
        launch {
            cokeOnPayCheckInfoRepository.cancel()
        }
        launch {
            cokeOnPayExecuteRepository.cancel()
        }
    }

    override fun onFinish() {
        job.cancel()
    }

    /**
     * runBlocking holds the calling Default thread until refresh and fetch finish; any Result
     * other than Success becomes null, which onLoad treats as an error.
     */
    private fun loadCokeOnPayCheckInfo(forceUpdate: Boolean): CokeOnPayCheck? {
        return runBlocking {
            if (forceUpdate) {
                cokeOnPayCheckInfoRepository.refresh()
            }
            val result = cokeOnPayCheckInfoRepository.getCokeOnPayCheckInfo()
            if (result is Result.Success) result.data else null
        }
    }

    private fun loadCokeOnPayExecute(forceUpdate: Boolean, requestToken: String): CokeOnPayExecute? {
        return runBlocking {
            // The request is built before any refresh, so it carries only the given token.
            val cokeOnPayExecuteRequest = CokeOnPayExecuteRequest(requestToken = requestToken)
            if (forceUpdate) {
                cokeOnPayExecuteRepository.refresh()
            }
            val result = cokeOnPayExecuteRepository.getCokeOnPayExecuteInfo(cokeOnPayExecuteRequest)
            if (result is Result.Success) result.data else null
        }
    }

    private fun setProgressIndicator(active: Boolean) {
        // Fire-and-forget, unlike the helpers below, whose withContext makes the calling coroutine
        // wait until the view has been updated.
        launch(Dispatchers.Main) {
            cokeOnView.setProgressIndicator(active)
        }
    }

    private suspend fun setOnCooperateCheckedView(isCooperatable: Boolean) = withContext(Dispatchers.Main) {
        cokeOnView.onCooperateChecked(isCooperatable)
    }

    private suspend fun setOnCooperateCheckErrorLayout() = withContext(Dispatchers.Main) {
        cokeOnView.onCooperateCheckError()
    }

    private suspend fun setOnCooperateExecuteErrorLayout() = withContext(Dispatchers.Main) {
        cokeOnView.onCoopearateExecuteError()
    }

    private suspend fun moveToCokeOnApp(schemeUrl: String?) = withContext(Dispatchers.Main) {
        cokeOnView.moveToCokeOnApp(schemeUrl)
    }

    private suspend fun showRetryFromCokeOnDialog(message: Int) = withContext(Dispatchers.Main) {
        cokeOnView.showRetryDialog(message)
    }

}
