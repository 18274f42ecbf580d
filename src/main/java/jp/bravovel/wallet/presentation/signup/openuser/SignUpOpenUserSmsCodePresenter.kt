/*
 * Runs the SMS one-time-code step of sign-up. It reads the phone number and code from the view,
 * checks them through a repository, and writes the returned one-time ID and phone number into the
 * stored user-edit data. It then tells the view to go to the next screen. A second path asks for
 * the code to be sent again. The request coroutines run on Dispatchers.Default under one shared
 * Job and switch to Dispatchers.Main for view updates. The repository calls inside them run in
 * runBlocking, so each request runs its steps in order, and cancelling the Job in onDestroy stops
 * any pending work.
 */
package jp.bravovel.wallet.presentation.signup.openuser

import androidx.annotation.VisibleForTesting
import androidx.annotation.WorkerThread
import jp.bravovel.wallet.data.repository.CheckSMSOneTimeCodeInfoRepository
import jp.bravovel.wallet.data.repository.GetSMSOneTimeCodeInfoRepository
import jp.bravovel.wallet.data.repository.OpenUserEditRepository
import jp.bravovel.wallet.data.source.Result.Success
import jp.bravovel.wallet.data.source.remote.api.model.CheckSMSOneTimeCodeRequest
import jp.bravovel.wallet.data.source.remote.api.model.GetSMSOneTimeCodeRequest
import jp.bravovel.wallet.util.LogUtil

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

class SignUpOpenUserSmsCodePresenter(
        private val apiRepository: CheckSMSOneTimeCodeInfoRepository,
        private val smsOneTimeCodeInfoRepository: GetSMSOneTimeCodeInfoRepository,
        val userEditRepository: OpenUserEditRepository,
        val actionView: SignUpOpenUserSmsCodeContract.View) : SignUpOpenUserSmsCodeContract.Presenter, CoroutineScope {
    /**
     * Adding the shared job makes every launch here a child of that job, so onDestroy cancels them
     * all.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Default + job

    private val job = Job()

    init {
        // Registers this presenter with the view so the view can call back into it.
        actionView.presenter = this
    }

    override fun start() {
        LogUtil.d("start()")
        // When a dialog is already showing, the check is not sent again, for example when the
        // screen restarts with an error open.
        if (actionView.isShownDialog()) {
            return
        }
        onLoad()
    }

    override fun stop() {
        LogUtil.d("stop()")
        onCancel()
    }

    override fun onCancel() {
        // Each cancel runs in its own coroutine, so the two do not wait on each other.
        launch { apiRepository.cancel() }
        launch {
            userEditRepository.cancel()
        }
    }

    override fun onDestroy() {
        LogUtil.d("onDestroy()")
        job.cancel()
    }

    override fun onLoad() {
        val telNo = actionView.getTelNo()

        val oneTimeCd = actionView.getOneTimeCd()

        // A null or empty number or code ends with a parameter error dialog and sends no request.
        if (telNo.isNullOrEmpty() || oneTimeCd.isNullOrEmpty()) {
            actionView.showParamErrorDialog()
            return
        }

        val requestParameter = CheckSMSOneTimeCodeRequest(telNo, oneTimeCd)
        requestCheckSMSOneTimeCode(requestParameter)
    }

    override fun onSMSReload() {
        val telNo = actionView.getTelNo()

        if (telNo.isNullOrEmpty()) {
            actionView.showParamErrorDialog()
            return
        }

        requestGetSMSOneTimeCode(GetSMSOneTimeCodeRequest(telNo))
    }

    private fun requestCheckSMSOneTimeCode(requestParameter: CheckSMSOneTimeCodeRequest) = launch {
        LogUtil.d("requestCheckSMSOneTimeCode()")

        // Progress is shown before the blocking call and hidden after it, on Main because this
        // coroutine runs on Default.
        withContext(Dispatchers.Main) { actionView.updateProgressVisibility(true) }
        val checkSMSOneTimeCode = sendCheckSMSOneTimeCodeInfo(true, requestParameter)
        withContext(Dispatchers.Main) { actionView.updateProgressVisibility(false) }
        // Null means the repository gave a non-Success result, which maps to the fallback code
        // "CCA99999".
        if (checkSMSOneTimeCode == null) {
            requestErrorDialog("CCA99999")
            return@launch
        }
        if (!checkSMSOneTimeCode.isGetOnetmIdSuccess()) {
            // Uses the server's result code when one is present, otherwise the same fallback code.
            val resultCd = checkSMSOneTimeCode.oneTimeCdCheckif?.resultCd ?: "CCA99999"
            requestErrorDialog(resultCd)
            return@launch
        }

        // If the user-edit data cannot be read, the store is skipped, but the view still moves to
        // the next screen.
        getOpenUserEdit()?.let {
            it.onetmId = checkSMSOneTimeCode.oneTimeCdCheckif?.onetmId
            it.userMobileTelNo = requestParameter.telNo
            userEditRepository.refresh(it)
        }

        withContext(Dispatchers.Main) { actionView.showWebNext() }
    }

    /**
     * With forceUpdate set, refresh() runs before the check. The result is the response data on
     * Success and null for any other result. runBlocking blocks the calling thread until the
     * result is ready.
     */
    @VisibleForTesting
    fun sendCheckSMSOneTimeCodeInfo(
            forceUpdate: Boolean,
            requestParameter: CheckSMSOneTimeCodeRequest) = runBlocking {
        LogUtil.d("sendCheckSMSOneTimeCodeInfo($forceUpdate)")
        if (forceUpdate) {
            apiRepository.refresh()
        }
        val response = apiRepository.checkSMSOneTimeCodeInfo(requestParameter)
        return@runBlocking if (response is Success) {
            response.data
        } else {
            null
        }
    }

    private fun requestGetSMSOneTimeCode(requestParameter: GetSMSOneTimeCodeRequest) = launch {
        LogUtil.d("requestGetSMSOneTimeCode()")

        withContext(Dispatchers.Main) { actionView.updateProgressVisibility(true) }
        val response = sendGetSMSOneTimeCodeInfo(true, requestParameter)
        withContext(Dispatchers.Main) { actionView.updateProgressVisibility(false) }
        // A non-null response that reports failure shows its own code, and a null response shows
        // the fallback code. A successful response only logs.
        if (response != null) {
            if (!response.isResultsSuccess()) {
                val resultCd = response.oneTimeCdif?.resultCd ?: "CCA99999"
                requestErrorDialog(resultCd)
            }
        } else {
            requestErrorDialog("CCA99999")
        }
        LogUtil.d("ワンタイムコード再送結果 : $response")
    }

    @VisibleForTesting
    fun sendGetSMSOneTimeCodeInfo(
            forceUpdate: Boolean,
            requestParameter: GetSMSOneTimeCodeRequest) = runBlocking {
        LogUtil.d("sendGetSMSOneTimeCodeInfo($forceUpdate)")
        if (forceUpdate) {
            smsOneTimeCodeInfoRepository.refresh()
        }
        val response = smsOneTimeCodeInfoRepository.getSMSOneTimeCodeInfo(requestParameter)
        return@runBlocking if (response is Success) {
            response.data
        } else {
            null
        }
    }

    /**
     * Returns the stored user-edit data on Success and null otherwise, blocking the caller in the
     * same way as the send methods.
     */
    @VisibleForTesting
    fun getOpenUserEdit() = runBlocking {
        val openUserEditResponse = userEditRepository.getOpenUserEdit()
        return@runBlocking if (openUserEditResponse is Success) {
            openUserEditResponse.data
        } else {
            null
        }
    }

    /**
     * エラーダイアログ生成・表示
     *
     * @param resultCd エラーコード
     */
    @WorkerThread
    private fun requestErrorDialog(resultCd: String) = launch(Dispatchers.Main) {
        LogUtil.e("requestErrorDialog($resultCd) failed.")
        // Only one error dialog shows at a time. An error that arrives while one is open is logged
        // and then dropped.
        if (actionView.isShownDialog()) {
            return@launch
        }
        actionView.requestErrorDialog(resultCd)
    }
}
