/*
 * Drives the SMS phone-number step of open-user signup. On load it reads the number from the view
 * and compares it with the stored open-user record, then either asks the view to show an exit
 * dialog or requests a one-time SMS code. The presenter registers itself on the view when it is
 * built. Its coroutines run on Dispatchers.Default under one Job, and every view update switches
 * to Main. start triggers the load, stop cancels the repository request, and onDestroy cancels the
 * Job, which ends every coroutine launched from this presenter.
 */
package jp.bravovel.wallet.presentation.signup.openuser

import jp.bravovel.wallet.data.repository.GetSMSOneTimeCodeInfoRepository
import jp.bravovel.wallet.data.repository.OpenUserEditRepository
import jp.bravovel.wallet.data.source.Result
import jp.bravovel.wallet.data.source.remote.api.model.GetSMSOneTimeCode
import jp.bravovel.wallet.data.source.remote.api.model.GetSMSOneTimeCodeRequest
import jp.bravovel.wallet.model.registuser.OpenUserEdit
import jp.bravovel.wallet.util.LogUtil

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

class SignUpOpenUserSmsTelPresenter(
    private val apiRepository: GetSMSOneTimeCodeInfoRepository,
    private val userEditRepository: OpenUserEditRepository,
    private val actionView: SignUpOpenUserSmsTelContract.View
) : SignUpOpenUserSmsTelContract.Presenter, CoroutineScope {

    /**
     * Parent of every coroutine launched here, so cancelling it in onDestroy cancels them all.
     */
    private val job = Job()

    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Default + job

    init {
        actionView.presenter = this
    }

    override fun start() {
        LogUtil.d("start()")
        onLoad()
    }

    override fun stop() {
        LogUtil.d("stop()")
        onCancel()
    }

    override fun onCancel() {
        launch {
            apiRepository.cancel()
        }
    }

    override fun onDestroy() {
        LogUtil.d("onDestroy()")
        job.cancel()
    }

    override fun onLoad() {
        val telNo = actionView.getTelNo()
        // A null or empty number ends the load with a parameter error dialog, and no request is
        // made.
        if (telNo.isNullOrEmpty()) {
            actionView.showParamErrorDialog()
            return
        }

        LogUtil.d("telNo:$telNo")

        // If the stored record's number equals the entered one, the exit-ask dialog is shown. A
        // different number, or no record because the read did not succeed, sends the code request.
        getOpenUserEdit()?.let { openUserEdit ->
            if (openUserEdit.userMobileTelNo == telNo) {
                actionView.showSmsTelExitAskDialog()
            } else {
                val request = GetSMSOneTimeCodeRequest(telNo)
                requestGetSMSOneTimeCode(requestParameter = request)
            }
        } ?: run {
            val request = GetSMSOneTimeCodeRequest(telNo)
            requestGetSMSOneTimeCode(requestParameter = request)
        }
    }

    private fun requestGetSMSOneTimeCode(requestParameter: GetSMSOneTimeCodeRequest) = launch {
        LogUtil.d("requestGetSMSOneTimeCode()")

        withContext(Dispatchers.Main) {
            actionView.updateProgressVisibility(true)
        }

        // forceUpdate is true, so the repository is refreshed before the fetch; null means the
        // call did not return Success.
        val code = sendGetSMSOneTimeCodeInfo(forceUpdate = true, requestParameter = requestParameter)

        withContext(Dispatchers.Main) {
            actionView.updateProgressVisibility(false)
        }

        // When the call fails outright, the error dialog uses the fixed code CCA99999.
        code ?: run {
            requestErrorDialog("CCA99999")
            return@launch
        }

        if (code.isResultsSuccess()) {
            withContext(Dispatchers.Main) {
                actionView.showWebNext()
            }
        } else {
            // For a non-success response, its own result code is used when present, with the same
            // fixed code as fallback.
            val resultCode: String =
                code.oneTimeCdif?.resultCd ?: "CCA99999"
            requestErrorDialog(resultCd = resultCode)
        }
    }

    /**
     * runBlocking holds the calling Default worker until both repository calls finish, and any
     * non-Success Result becomes null.
     */
    private fun sendGetSMSOneTimeCodeInfo(
        forceUpdate: Boolean,
        requestParameter: GetSMSOneTimeCodeRequest
    ): GetSMSOneTimeCode? = runBlocking {
        LogUtil.d("sendGetSMSOneTimeCodeInfo($forceUpdate)")
        val result = if (forceUpdate) {
            apiRepository.refresh()

            apiRepository.getSMSOneTimeCodeInfo(requestParameter)
        } else {
            apiRepository.getSMSOneTimeCodeInfo(requestParameter)
        }

        if (result is Result.Success) {
            result.data
        } else {
            null
        }
    }

    /**
     * Called from onLoad, so runBlocking blocks the caller's thread until the repository read
     * returns.
     */
    private fun getOpenUserEdit(): OpenUserEdit? = runBlocking {
        val result = userEditRepository.getOpenUserEdit()

        if (result is Result.Success) {
            result.data
        } else {
            null
        }
    }

    private fun requestErrorDialog(resultCd: String) = launch(Dispatchers.Main) {
        LogUtil.e("requestErrorDialog($resultCd) failed.")
        // If a dialog is already showing, this returns early, so repeated errors do not stack
        // dialogs.
        if (actionView.isShownDialog()) {
            return@launch
        }
        actionView.requestErrorDialog(resultCd)
    }
}
