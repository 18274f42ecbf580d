/*
 * Fetches token info through a repository and routes the view to a screen that matches the linkage
 * status. Each call to onLoad turns on the progress indicator and then launches a coroutine on the
 * main thread. That coroutine refreshes and reads the repository on a background dispatcher, then
 * checks three things in order: a non-null result, a success flag, and a personal user. Cancelling
 * stops only the repository call, while onFinish cancels the scope's job for good.
 */
package jp.bravovel.wallet.presentation.mynapoint

import jp.bravovel.wallet.data.repository.MynaPointGetTokenInfoRepository
import jp.bravovel.wallet.data.source.Result
import jp.bravovel.wallet.data.source.remote.api.model.MynaPointGetToken
import jp.bravovel.wallet.data.source.remote.api.model.MynaPointLinkageStatus

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MynaPointRegistrationPresenter(
    private val mynaPointGetTokenInfoRepository: MynaPointGetTokenInfoRepository,
    private val mynaPointRegistrationView: MynaPointRegistrationContract.View
) : MynaPointRegistrationContract.Presenter, CoroutineScope {

    /**
     * A getter rather than a stored value, so every launch picks up the current job. After
     * onFinish cancels the job, new launches in this scope no longer run.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Default + job

    private val job: Job = Job()

    init {
        mynaPointRegistrationView.presenter = this
    }

    // region 親インターフェースから継承したメソッド
    override fun start() {
        // start and stop simply delegate, so the view's lifecycle drives the loading and the
        // cancelling.
        onLoad()
    }

    override fun stop() {
        onCancel()
    }
    // endregion

    override fun onLoad() {
        mynaPointRegistrationView.setProgressIndicator(true)
        // Runs on the Main dispatcher so the view calls below happen on the UI thread. The network
        // work moves to another thread inside the loader.
        launch(Dispatchers.Main) {
            // Passing true forces a refresh before the read, so this screen never shows cached
            // token info.
            val token = loadMynaPointGetTokenInfo(true)
            if (token != null) {
                if (token.isResultsSuccess) {
                    if (token.isPersonalUser) {
                        // Any status other than the three listed, including an unknown one, ends
                        // in the generic error message.
                        when (token.getMynaPointLinkageStatus()) {
                            MynaPointLinkageStatus.REGISTRATION -> mynaPointRegistrationView.moveToRegistration()
                            MynaPointLinkageStatus.REGISTERED -> mynaPointRegistrationView.moveToRegistered()
                            MynaPointLinkageStatus.REGISTRATION_CLOSED -> mynaPointRegistrationView.moveToRegistrationClosed()
                            else -> mynaPointRegistrationView.showErrorMessage()
                        }
                    } else {
                        mynaPointRegistrationView.showCorporationUserErrorMessage()
                    }
                } else {
                    mynaPointRegistrationView.showErrorMessage()
                }
            } else {
                mynaPointRegistrationView.showErrorMessage()
            }
        }
    }

    override fun onCancel() {
        cancelMynaPointGetTokenInfo()
    }

    override fun onFinish() {
        // Cancels every coroutine started from this scope, including a load that is still in
        // progress.
        job.cancel()
    }

    // region リポジトリ操作
    private suspend fun loadMynaPointGetTokenInfo(forceUpdate: Boolean): MynaPointGetToken? {
        return withContext(Dispatchers.Default) {
            // The refresh completes before the read, so the get call below sees the refreshed
            // data.
            if (forceUpdate) mynaPointGetTokenInfoRepository.refresh()
            // Any result that is not a success becomes null, which onLoad shows as the generic
            // error.
            when (val result = mynaPointGetTokenInfoRepository.getMynaPointGetTokenInfo()) {
                is Result.Success -> result.data
                else -> null
            }
        }
    }

    private fun cancelMynaPointGetTokenInfo() {
        // Launched on the scope's Default dispatcher, so onCancel returns without waiting for the
        // repository to cancel.
        launch {
            mynaPointGetTokenInfoRepository.cancel()
        }
    }

    // endregion
}
