/*
 * Drives a QR-code capture screen for a charge: it checks camera permission before capture starts,
 * then combines a scanned code with the user's stored manage number into a charge request. Work
 * runs in a coroutine scope on Dispatchers.Default under one Job, and each view update switches to
 * Dispatchers.Main. A successful response opens a payment-instructions web view. A response that
 * carries a result message shows a message chosen by that code and the bank type, and any other
 * failure shows a generic capture error. onDestroy cancels the Job, which cancels any coroutines
 * still running from this scope.
 */
package jp.bravovel.wallet.charge.presentation

import android.os.Build
import jp.bravovel.wallet.R
import jp.bravovel.wallet.common.ActionConstants
import jp.bravovel.wallet.data.repository.SevenChargeInfoRepository
import jp.bravovel.wallet.data.repository.UserInfoRepository
import jp.bravovel.wallet.data.source.Result
import jp.bravovel.wallet.data.source.remote.api.model.SevenCharge
import jp.bravovel.wallet.data.source.remote.api.model.SevenChargeRequest
import jp.bravovel.wallet.db.entity.UserEntity
import jp.bravovel.wallet.enums.ChargeBankType
import jp.bravovel.wallet.util.LogUtil
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

class SevenChargeCapturePresenter(
    private val userInfoRepository: UserInfoRepository,
    private val sevenChargeInfoRepository: SevenChargeInfoRepository,
    private val sevenChargeCaptureView: SevenChargeCaptureContract.View
) : SevenChargeCaptureContract.Presenter, CoroutineScope {

    /**
     * Parent of every coroutine launched by this presenter, so cancelling it in onDestroy stops
     * unfinished requests.
     */
    private val job = Job()

    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Default + job

    init {
        // Registers itself with the view during construction, so the view can call back into the
        // presenter right away.
        sevenChargeCaptureView.presenter = this
    }

    override fun start() {
        LogUtil.d("start()")
        // While a dialog is showing, nothing starts, so capture or another permission dialog does
        // not open behind it.
        if (sevenChargeCaptureView.isDialogShown()) {
            return
        }

        if (isEnabledCameraPermission()) {
            sevenChargeCaptureView.startCapture()
        } else {
            // Without permission, the view decides whether to offer the settings dialog or the
            // system permission request.
            if (sevenChargeCaptureView.shouldShowCameraSettingDialog()) {
                sevenChargeCaptureView.showCameraSettingDialog()
            } else {
                sevenChargeCaptureView.showRequestCameraPermissionDialog()
            }
        }
    }

    override fun stop() {
        LogUtil.d("stop()")
        sevenChargeCaptureView.stopCapture()
    }

    override fun onDestroy() {
        LogUtil.d("onDestroy()")
        job.cancel()
    }

    override fun onCaptureComplete(qrCode: String?, bankType: String?) {
        LogUtil.d("onCaptureComplete()")
        // Capture stops before the request is made, so the scanner is not running while this code
        // is processed.
        sevenChargeCaptureView.stopCapture()

        launch {
            // getManageNumber blocks this Default-dispatcher thread through runBlocking and
            // returns an empty string when user info cannot be loaded.
            val manageNumber = getManageNumber()
            val requestParameter = createRequestParameter(manageNumber, qrCode, bankType)
            if (requestParameter != null) {
                requestSevenBankCharge(requestParameter, bankType)
            } else {
                withContext(Dispatchers.Main) { sevenChargeCaptureView.showCaptureErrorDialog() }
            }
        }
    }

    override fun onPermissionRationaleCancelSelected() = sevenChargeCaptureView.closeActivity()

    override fun onPermissionRationaleSettingSelected() = sevenChargeCaptureView.moveToAppSetting()

    override fun onOpenCameraErrorClick() = sevenChargeCaptureView.closeActivity()

    /**
     * Retrying after a capture error runs the permission check again before capture restarts.
     */
    override fun onCaptureErrorClick() = start()

    /**
     * Closes with the code 99999 rather than the plain close used by the other handlers.
     */
    override fun onCaptureInvalidQrErrorClick() = sevenChargeCaptureView.closeActivity(99999)


    override fun onPermissionGranted() {
        start()
    }

    override fun onPermissionDenied() {
        sevenChargeCaptureView.closeActivity()
    }

    private fun createRequestParameter(
        manageNumber: String,
        qrCode: String?,
        bankType: String?
    ): SevenChargeRequest? {
        LogUtil.d("createRequestParameter()")
        var requestParameter: SevenChargeRequest? = null
        // Both the manage number and the QR text must be non-empty, while bankType may be null.
        // For example, a null qrCode yields null, and the caller then shows the generic error
        // dialog.
        if (manageNumber.isNotEmpty() && !qrCode.isNullOrEmpty()) {
            requestParameter = SevenChargeRequest(
                wmMgNumber = manageNumber,
                qrInfo = qrCode,
                bankType = bankType
            )
        } else {
            LogUtil.d("createRequestParameter() failed. manageNumber: $manageNumber, qrCode: $qrCode")
        }

        return requestParameter
    }

    /**
     * Launches a child coroutine of the same Job, and the progress indicator is shown on Main
     * around the blocking request.
     */
    private fun requestSevenBankCharge(requestParameter: SevenChargeRequest, bankType: String?) = launch {
        LogUtil.d("requestSevenBankCharge()")
        withContext(Dispatchers.Main) { sevenChargeCaptureView.updateProgressVisibility(true) }
        val result = sendSevenChargeRequest(true, requestParameter)
        withContext(Dispatchers.Main) { sevenChargeCaptureView.updateProgressVisibility(false) }

        // A non-empty resultMessage counts as a failure, even though sendSevenChargeRequest passed
        // that result through.
        if (result == null ||
            result.resultMessage.isNotEmpty()
        ) {
            showCaptureError(result, requestParameter.bankType)
        } else {
            withContext(Dispatchers.Main) {
                val paymentInstructionsUrl = sevenChargeCaptureView.getPaymentInstructionsUrl()
                sevenChargeCaptureView.callWebView(paymentInstructionsUrl, bankType)
            }
        }
    }

    private suspend fun showCaptureError(chargeResult: SevenCharge?, bankType: String?) {
        LogUtil.e("sendSevenChargeRequest() failed.")
        if (chargeResult != null && chargeResult.resultMessage.isNotEmpty()) {
            // Two known message codes map to store-mismatch messages. Any other code picks the
            // text by bank type: a type equal to ChargeBankType.SEVEN.type gets
            // read_invalid_qr_in_seven_error, and anything else, null included, gets
            // read_invalid_qr_in_lawson_error.
            val messageId: Int = when (chargeResult.resultMessage) {
                ActionConstants.CommonServerError.READ_SEVEN_QR_INVALID_IN_LAWSON -> R.string.read_seven_qr_invalid_in_lawson_error
                ActionConstants.CommonServerError.READ_LAWSON_QR_INVALID_IN_SEVEN -> R.string.read_lawson_qr_invalid_in_seven_error
                else -> {
                    if (bankType == ChargeBankType.SEVEN.type) {
                        R.string.read_invalid_qr_in_seven_error
                    } else {
                        R.string.read_invalid_qr_in_lawson_error
                    }
                }
            }
            withContext(Dispatchers.Main) {
                sevenChargeCaptureView.showCaptureInvalidQrErrorDialog(messageId)
            }

        } else {
            withContext(Dispatchers.Main) {
                sevenChargeCaptureView.showCaptureErrorDialog()
            }
        }
    }


    /**
     * runBlocking called from inside a coroutine holds its worker thread until the repository
     * calls finish. With forceUpdate true, cached info is refreshed before the request is sent.
     */
    private fun sendSevenChargeRequest(
        forceUpdate: Boolean,
        requestParameter: SevenChargeRequest
    ): SevenCharge? = runBlocking {
        LogUtil.d("sendSevenChargeRequest()")
        if (forceUpdate) {
            sevenChargeInfoRepository.refreshSevenChargeInfo()
        }

        // A non-Success result, or a Success with neither the success flag nor a message, becomes
        // null, which the caller turns into the generic error dialog.
        when (val result = sevenChargeInfoRepository.getSevenChargeInfo(requestParameter)) {
            is Result.Success -> {
                // A failed result is still returned when it carries a message code to show
                if (result.data.isResultsSuccess() || result.data.resultMessage.isNotEmpty()) {
                    result.data
                } else {
                    null
                }
            }
            else -> null
        }
    }

    private fun getManageNumber(): String {
        val userEntity = loadUserInfo()
        // A missing user or a failed load gives an empty string, which createRequestParameter
        // rejects.
        return userEntity?.wmMgNumber ?: ""
    }

    private fun loadUserInfo(): UserEntity? = runBlocking {
        LogUtil.d("loadUserInfo()")
        val result = userInfoRepository.getUserInfo()
        if (result is Result.Success) result.data else null
    }

    /**
     * Below API 23 (M), permissions are granted at install time, so no runtime check is made.
     */
    private fun isEnabledCameraPermission() = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) true else sevenChargeCaptureView.hasCameraPermission()
}
