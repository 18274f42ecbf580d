/*
 * Runs the SMS one-time-code step of sign-up: it reads the phone number and code from the view,
 * then either checks the code or requests a new one through the repositories. It drives the view's
 * progress, error and navigation calls from the results. Work runs in coroutines on
 * Dispatchers.Default under one shared Job, and each repository call is wrapped in runBlocking
 * inside them. View calls switch to Dispatchers.Main. start() runs the check unless a dialog is
 * already showing, and onDestroy() cancels the shared Job.
 */
package jp.bravovel.wallet.presentation.signup.openuser

import jp.bravovel.wallet.data.repository.CheckSMSOneTimeCodeInfoRepository
import jp.bravovel.wallet.data.repository.GetSMSOneTimeCodeInfoRepository
import jp.bravovel.wallet.data.repository.OpenUserEditRepository
import jp.bravovel.wallet.data.source.Result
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

class SignUpOpenUserSmsPresenter(
    private val apiRepository: CheckSMSOneTimeCodeInfoRepository,
    private val smsOneTimeCodeInfoRepository: GetSMSOneTimeCodeInfoRepository,
    private val userEditRepository: OpenUserEditRepository,
    private val actionView: SignUpOpenUserSmsContract.View
) : SignUpOpenUserSmsContract.Presenter, CoroutineScope {

    /**
     * Parent of every coroutine launched here, so cancelling it in onDestroy stops pending checks
     * and dialog requests, and later launches start already cancelled.
     */
    private val job = Job()
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Default + job

    init {
        // Registers this presenter with the view so the view can call start, onSMSCodeLoad and the
        // other contract methods.
        actionView.presenter = this
    }

    override fun start() {
        LogUtil.d("start()")
        // Returning here leaves a shown dialog in place instead of starting another check behind
        // it.
        if (actionView.isShownDialog()) {
            return
        }
        onLoad()
    }

    override fun stop() {
        LogUtil.d("stop()")
        onCancel()
    }

    /**
     * Each cancel runs in its own coroutine, so one repository's cancel does not wait on the
     * other.
     */
    override fun onCancel() {
        launch {
            apiRepository.cancel()
        }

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

        // A null or empty value stops here with the parameter dialog, and no request is sent.
        if (telNo.isNullOrEmpty() || oneTimeCd.isNullOrEmpty()) {
            actionView.showParamErrorDialog()
            return
        }

        requestCheckSMSOneTimeCode(
            CheckSMSOneTimeCodeRequest(
                telNo,
                oneTimeCd
            )
        )
    }

    override fun onSMSCodeLoad() {

        val telNo = actionView.getTelNo()

        if (telNo.isNullOrEmpty()) {
            actionView.showParamErrorDialog()
            return
        }

        LogUtil.d("telNo:$telNo")

        // If the saved edit record already holds this same number, the view asks the user instead
        // of sending a code. A failed read gives null and falls through to the request.
        val editUser = getOpenUserEdit()
        if (editUser != null) {
            if (editUser.userMobileTelNo == telNo) {
                actionView.showTelNoExistAskDialog()
                return
            }
        }

        requestGetSMSOneTimeCode(GetSMSOneTimeCodeRequest(
            telNo
        ))
    }

    /**
     * Shows progress on Main, checks the code, and hides progress. It then shows an error dialog,
     * or stores onetmId and the number on the edit record and moves to the next web step.
     */
    private fun requestCheckSMSOneTimeCode(requestParameter: CheckSMSOneTimeCodeRequest) : Job = launch {

        LogUtil.d("requestCheckSMSOneTimeCode()")

        withContext(Dispatchers.Main) {
            actionView.updateProgressVisibility(true)
        }
        val result = sendCheckSMSOneTimeCodeInfo(true, requestParameter)
        withContext(Dispatchers.Main) {
            actionView.updateProgressVisibility(false)
        }

        // Null means the repository did not return Result.Success, so the generic code CCA99999 is
        // shown.
        if (result == null) {
            requestErrorDialog("CCA99999")
            return@launch
        }

        if (!result.isGetOnetmIdSuccess()) {
            val resultCd = result.oneTimeCdCheckif?.resultCd ?: "CCA99999"
            requestErrorDialog(resultCd)
            return@launch
        }

        // If the edit record cannot be read, nothing is saved, yet showWebNext still runs.
        getOpenUserEdit()?.also {
            it.onetmId = result.oneTimeCdCheckif?.onetmId
            it.userMobileTelNo = requestParameter.telNo
            userEditRepository.refresh(it)
        }

        withContext(Dispatchers.Main) {
            actionView.showWebNext()
        }
    }

    /**
     * runBlocking holds the calling Default thread until the repository answers. With forceRefresh
     * true, as at the only call, refresh() runs before the check. The result is the data on
     * Result.Success, otherwise null.
     */
    private fun sendCheckSMSOneTimeCodeInfo(forceRefresh: Boolean, requestParameter: CheckSMSOneTimeCodeRequest) = runBlocking {
        LogUtil.d("sendCheckSMSOneTimeCodeInfo($forceRefresh)")
        if (forceRefresh) {
            apiRepository.refresh()
        }
        val result = apiRepository.checkSMSOneTimeCodeInfo(requestParameter)
        if (result is Result.Success) {
            return@runBlocking result.data
        }
        null
    }

    private fun requestGetSMSOneTimeCode(requestParameter: GetSMSOneTimeCodeRequest) : Job = launch {

        LogUtil.d("requestGetSMSOneTimeCode()")

        withContext(Dispatchers.Main) {
            actionView.updateProgressVisibility(true)
        }
        val result = sendGetSMSOneTimeCodeInfo(true, requestParameter)
        withContext(Dispatchers.Main) {
            actionView.updateProgressVisibility(false)
        }

        // Success opens the SMS auth web step. A failed result shows its own code, or CCA99999
        // when it has none, as does a null result.
        if (result != null) {
            if (!result.isResultsSuccess()) {
                val resultCd = result.oneTimeCdif?.resultCd ?: "CCA99999"
                requestErrorDialog(resultCd)
            } else {
                withContext(Dispatchers.Main) {
                    actionView.showWebSmsAuth()
                }
            }
        } else {
            requestErrorDialog("CCA99999")
        }
        LogUtil.d("ワンタイムコード再送結果 : $result")
    }

    private fun sendGetSMSOneTimeCodeInfo(forceRefresh: Boolean, requestParameter: GetSMSOneTimeCodeRequest) = runBlocking {
        LogUtil.d("sendGetSMSOneTimeCodeInfo($forceRefresh)")
        if (forceRefresh) {
            smsOneTimeCodeInfoRepository.refresh()
        }
        val result = smsOneTimeCodeInfoRepository.getSMSOneTimeCodeInfo(requestParameter)
        if (result is Result.Success) {
            return@runBlocking result.data
        }
        null
    }

    /**
     * Runs synchronously, so onSMSCodeLoad blocks its caller until the read ends. Anything but
     * Result.Success gives null.
     */
    private fun getOpenUserEdit() = runBlocking {
        val result = userEditRepository.getOpenUserEdit()
        if (result is Result.Success) {
            return@runBlocking result.data
        }
        null
    }

    private fun requestErrorDialog(resultCd: String): Job = launch(Dispatchers.Main) {
        LogUtil.e("requestErrorDialog($resultCd) failed.")
        // While a dialog is up, the new code is dropped, so the dialog already on screen stays.
        if (actionView.isShownDialog()) return@launch
        actionView.requestErrorDialog(resultCd)
    }
}
