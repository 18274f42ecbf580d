/*
 * Drives a two-step authentication screen: it fetches setup info, decides whether to skip ahead,
 * show an enable page or show a setting page, submits one-time codes, and reserves the one-time
 * code mail. Each repository call goes through a runBlocking helper that returns the data on
 * Result.Success and null otherwise, and view calls are posted to Dispatchers.Main. Set info is
 * refreshed only in onLoad and requestTwoStepSendMailReserve; every other read passes false and
 * does not refresh. Reserve info is refreshed when the mail is reserved, then read again without
 * refresh to get the onetmId values for the apply request.
 */
package jp.bravovel.wallet.presentation.twostepauth

import jp.bravovel.wallet.constants.GaFbConstants
import jp.bravovel.wallet.data.repository.TwoStepAuthApplyInfoRepository
import jp.bravovel.wallet.data.repository.TwoStepAuthSetInfoRepository
import jp.bravovel.wallet.data.repository.TwoStepSendMailReserveInfoRepository
import jp.bravovel.wallet.data.source.Result
import jp.bravovel.wallet.data.source.remote.api.enum_.COCOAResultCode
import jp.bravovel.wallet.data.source.remote.api.model.TwoStepAuthApply
import jp.bravovel.wallet.data.source.remote.api.model.TwoStepAuthApplyRequest
import jp.bravovel.wallet.data.source.remote.api.model.TwoStepAuthSet
import jp.bravovel.wallet.data.source.remote.api.model.TwoStepSendMailReserve
import jp.bravovel.wallet.data.source.remote.api.model.TwoStepSendMailReserveRequest
import jp.bravovel.wallet.util.WalletLogger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import kotlin.coroutines.CoroutineContext

/**
 * Presenter for TwoStepAuthContract that registers itself with the view on construction and runs
 * its coroutines on Dispatchers.Default under a single Job.
 */
class TwoStepAuthPresenter(
    private val twoStepAuthSetInfoRepository: TwoStepAuthSetInfoRepository,
    private val twoStepAuthApplyInfoRepository: TwoStepAuthApplyInfoRepository,
    private val twoStepSendMailReserveInfoRepository: TwoStepSendMailReserveInfoRepository,
    internal val twoStepAuthView: TwoStepAuthContract.View,

    ) : TwoStepAuthContract.Presenter, CoroutineScope {

    /**
     * Parent of every coroutine launched here; once onFinish cancels it, coroutines launched
     * afterwards are cancelled at once.
     */
    private val job = Job()
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Default + job

    init {
        // Sets this presenter on the view during construction, so the view has it before start is
        // called.
        twoStepAuthView.presenter = this
    }

    override fun start() {
        onLoad()
    }

    override fun stop() {
        onCancel()
    }

    /**
     * Forces a fresh set-info fetch and then takes one of three outcomes: skip to the next screen,
     * load the enable URL when a mail address is registered, or load the setting URL.
     */
    override fun onLoad() {
        setProgressIndicator(true)

        launch {
            val response = loadTwoStepAuthSetInfo(true)
            // A failed fetch yields null, which shows the generic error with no message.
            if (response == null) {
                showErrorMessage()
                return@launch
            }

            // check skip two step auth
            if (response.shouldSkipTwoStepAuth()) {
                twoStepAuthView.updateTwoStepAuthVerifiedInfo(response.shouldUpdateTwoStepAuthVerified())
                withContext(Dispatchers.Main) {
                    twoStepAuthView.moveToNext()
                }
                return@launch
            }

            // check mail address registered
            val appResponse = response.appResponseif
            if (appResponse == null) {
                showErrorMessage()
                return@launch
            }

            if (appResponse.hasMailAddress()) {
                withContext(Dispatchers.Main) {
                    twoStepAuthView.loadTwoStepAuthEnableUrl()
                }

            } else {
                withContext(Dispatchers.Main) {
                    twoStepAuthView.loadTwoStepAuthSettingUrl()
                }
            }
        }
    }

    /**
     * Only asks the repositories to cancel and leaves the Job active, so coroutines can still be
     * launched afterwards, unlike after onFinish.
     */
    override fun onCancel() {
        cancelTwoStepAuthSetInfo()
        cancelTwoStepAuthApplyInfo()
        cancelTwoStepSendMailReserveInfo()
    }

    override fun onFinish() {
        this.job.cancel()
    }

    /**
     * Submits the entered one-time codes. A successful result redirects, an error in the response
     * shows a code-specific message, and a response with neither reserves the one-time code mail
     * if a send address exists.
     */
    override fun requestTwoStepAuthApply(
        oneTimeCode1: String?,
        oneTimeCode2: String?,
    ) {
        setProgressIndicator(true)

        launch {

            // create parameters
            val request = createTwoStepAuthApplyRequest(oneTimeCode1, oneTimeCode2)
            val response = loadTwoStepAuthApplyInfo(request)

            if (response == null) {
                showErrorMessage()
                return@launch
            }

            if (response.isResultsSuccess) {
                withContext(Dispatchers.Main) {
                    twoStepAuthView.moveToRedirectUrl(response.twoStepAuthResultif?.redirectUrl)
                }
                return@launch

            }

            // check one time code and mail address errors
            if (response.hasError()) {
                when {
                    // Checked before the mail-address error, so when both are set only the
                    // one-time code error is shown.
                    response.onetmIdif?.hasOneTimeCodeError() == true -> {
                        withContext(Dispatchers.Main) {
                            val code = COCOAResultCode.codeOf(response.onetmIdif?.resultCd)
                            twoStepAuthView.showTwoStepAuthApplyErrorMessage(code)
                        }
                    }

                    response.mailAddressif?.hasMailAddressError() == true -> {
                        // Reads set info without refresh to pass the stored mailAddress1 along
                        // with the error; it is null if that read fails.
                        val maskedMail = loadTwoStepAuthSetInfo(false)?.appResponseif?.mailAddress1
                        withContext(Dispatchers.Main) {
                            val code = COCOAResultCode.codeOf(response.mailAddressif?.resultCd)
                            twoStepAuthView.showTwoStepAuthApplyErrorMessage(code, maskedMail)
                        }
                    }

                    else -> showErrorMessage()
                }

                return@launch
            }

            // reserve sending the one time code mail
            val setResponse = loadTwoStepAuthSetInfo(false)
            if (setResponse?.appResponseif?.hasSendMailAddress() == true) {
                // Called from this background coroutine; the reserve method posts its own view
                // updates to Main.
                requestTwoStepSendMailReserve()

            } else {
                showErrorMessage()
            }
        }
    }

    override fun setTwoStepAuthEnableInfo() {

        // set mail address info
        val response = loadTwoStepAuthSetInfo(false)
        // When set info or appResponseif is missing, nothing is loaded and no error is shown.
        if (response?.appResponseif != null) {
            loadJavaScript(
                "javascript:setInitMailTwoFactorEnable('${response.appResponseif?.ezMailAddress}', '${response.appResponseif?.mailAddress1}', '${response.appResponseif?.mailAddress2}');"
            )
        }
    }

    override fun requestTwoStepSendMailReserve() {

        // get mail address info
        val appResponse = loadTwoStepAuthSetInfo(false)?.appResponseif

        // Forcing a refresh here makes the reserve call with these addresses, while
        // createTwoStepAuthApplyRequest later reads it without refreshing. A missing appResponse
        // makes no call.
        val response = appResponse?.let {
            // create parameters
            val requestParameter = TwoStepSendMailReserveRequest(it.mailAddress1, it.mailAddress2)
            loadTwoStepSendMailReserveInfo(true, requestParameter)
        }
        if (response != null) {
            loadJavaScript("javascript:enableOneTimeCode();")

            // logging
            WalletLogger.sendGaCxaDispLog(GaFbConstants.Screen.TWO_STEP_AUTH_SETTING.screenName)

            setProgressIndicator(false)
        } else {
            // A null response or missing appResponse clears the indicator and shows an error.
            setProgressIndicator(false)
            showErrorMessage()
        }
    }

    /**
     * Blocks the calling thread until the repository answers, refreshing it first when forceUpdate
     * is true; any non-Success Result becomes null.
     */
    internal fun loadTwoStepAuthSetInfo(forceUpdate: Boolean): TwoStepAuthSet? {
        return runBlocking {
            if (forceUpdate) {
                twoStepAuthSetInfoRepository.refresh()
            }

            val result = twoStepAuthSetInfoRepository.getTwoStepAuthSetInfo()
            if (result is Result.Success) result.data else null
        }
    }

    private fun cancelTwoStepAuthSetInfo() {
        launch {
            twoStepAuthSetInfoRepository.cancel()
        }
    }

    /**
     * Refreshes on every call, unlike the set-info and reserve helpers, which refresh only when
     * asked to.
     */
    internal fun loadTwoStepAuthApplyInfo(requestParameter: TwoStepAuthApplyRequest): TwoStepAuthApply? {
        return runBlocking {
            twoStepAuthApplyInfoRepository.refresh()

            val result = twoStepAuthApplyInfoRepository.getTwoStepAuthApplyInfo(requestParameter)
            if (result is Result.Success) result.data else null
        }
    }

    private fun cancelTwoStepAuthApplyInfo() {
        launch {
            twoStepAuthApplyInfoRepository.cancel()
        }
    }

    /**
     * Both codes null or empty give an empty request. Otherwise each code is paired with the
     * onetmId from the reserve info, for example codes "123" and null become (onetmId1, "123",
     * onetmId2, null). A failed read also gives an empty request, so the entered codes are not
     * sent.
     */
    internal fun createTwoStepAuthApplyRequest(oneTimeCode1: String?, oneTimeCode2: String?): TwoStepAuthApplyRequest {

        // check one time code
        if (oneTimeCode1.isNullOrEmpty() && oneTimeCode2.isNullOrEmpty()) {
            return TwoStepAuthApplyRequest()
        }

        // forceUpdate is false here, so no refresh is requested before the reserve info is read.
        val submitResponse = loadTwoStepSendMailReserveInfo(false, TwoStepSendMailReserveRequest())

        return if (submitResponse != null) {
            TwoStepAuthApplyRequest(
                submitResponse.sendMailReserveif?.onetmId1,
                oneTimeCode1,
                submitResponse.sendMailReserveif?.onetmId2,
                oneTimeCode2
            )
        } else {
            TwoStepAuthApplyRequest()
        }
    }

    private fun loadTwoStepSendMailReserveInfo(forceUpdate: Boolean, requestParameter: TwoStepSendMailReserveRequest): TwoStepSendMailReserve? {
        return runBlocking {
            if (forceUpdate) {
                twoStepSendMailReserveInfoRepository.refresh()
            }

            val result = twoStepSendMailReserveInfoRepository.getTwoStepSendMailReserveInfo(requestParameter)
            if (result is Result.Success) result.data else null
        }
    }

    private fun cancelTwoStepSendMailReserveInfo() {
        launch {
            twoStepAuthSetInfoRepository.cancel()
        }
    }

    /**
     * Each view helper posts to Main with launch, so it returns at once and its view call runs
     * later. As a child of job, it does not run once onFinish has cancelled the job.
     */
    private fun setProgressIndicator(active: Boolean) {
        launch(Dispatchers.Main) {
            twoStepAuthView.setProgressIndicator(active)
        }
    }

    /**
     * Every call in this class uses the default null message.
     */
    private fun showErrorMessage(message: String? = null) {
        launch(Dispatchers.Main) {
            twoStepAuthView.showErrorMessage(message)
        }
    }

    private fun loadJavaScript(javascript: String) {
        launch(Dispatchers.Main) {
            twoStepAuthView.loadJavaScript(javascript)
        }
    }

}
