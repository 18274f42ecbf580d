/*
 * Drives the confirmation step of open-user sign-up. It builds a request from the view's scheme
 * URI and the stored OpenUserEdit, then runs a chain of remote calls in order on a background
 * coroutine: user status edit info, then QR use start info, then the agreement state update, which
 * runs only when agreement items exist. A failure in either of the first two calls stops the chain
 * with an error dialog. All coroutines share one Job, so onDestroy cancels everything this
 * presenter launched, while stop only asks each repository to cancel. State is carried between
 * runs by isSuccessGetUserStatusEditInfo and by the stored hasCompleted flag.
 */
package jp.bravovel.wallet.presentation.signup.openuser

import android.content.Context

import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustEvent

import jp.bravovel.wallet.R
import jp.bravovel.wallet.core.util.SignUpOpenUserJsonHelper
import jp.bravovel.wallet.data.repository.OpenUserEditRepository
import jp.bravovel.wallet.data.repository.QrUseStartInfoRepository
import jp.bravovel.wallet.data.repository.UpdateAgreementStateRepository
import jp.bravovel.wallet.data.repository.UserStatusEditInfoRepository
import jp.bravovel.wallet.data.source.Result
import jp.bravovel.wallet.data.source.remote.api.model.UserEdit
import jp.bravovel.wallet.data.source.remote.api.model.UserEditRequest
import jp.bravovel.wallet.model.RequestParameter
import jp.bravovel.wallet.model.registuser.OpenUserEdit
import jp.bravovel.wallet.qr.cache.QrPreferences
import jp.bravovel.wallet.qr.remote.model.AgreementInfo
import jp.bravovel.wallet.qr.remote.model.response.QrUseStartInfo
import jp.bravovel.wallet.qr.remote.model.response.UpdateAgreementState
import jp.bravovel.wallet.util.LogUtil

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

import kotlin.coroutines.CoroutineContext

class SignUpOpenUserConfirmationPresenter(
  private val userStatusEditInfoRepository: UserStatusEditInfoRepository
  , private val qrUseStartInfoRepository: QrUseStartInfoRepository
  , private val updateAgreementStateRepository: UpdateAgreementStateRepository
  , private val userEditRepository: OpenUserEditRepository
  , internal val actionView: SignUpOpenUserConfirmationContract.View
) : SignUpOpenUserConfirmationContract.Presenter, CoroutineScope {
  
  /**
   * Parent of every coroutine launched here; once cancelled in onDestroy, later launch calls on
   * this scope start already cancelled.
   */
  private val job: Job = Job()
  
  // Once the user status has been fetched successfully, later requests skip the forced refresh
  internal var isSuccessGetUserStatusEditInfo = false
  
  /**
   * Work runs on Default; every view update switches to Main explicitly.
   */
  override val coroutineContext: CoroutineContext
    get() = Dispatchers.Default + job
  
  init {
    // Registers with the view before any lifecycle call, so the view can call back into this
    // presenter.
    actionView.presenter = this
  }
  
  override fun start() {
    LogUtil.d("start()")
    // While a dialog is showing, returning to the screen does not restart the request chain
    // underneath it.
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
    // Each cancel runs in its own coroutine, and none is awaited, so they proceed concurrently
    // after onCancel returns.
    launch {
      userStatusEditInfoRepository.cancel()
    }
    launch {
      qrUseStartInfoRepository.cancel()
    }
    launch {
      updateAgreementStateRepository.cancel()
    }
    launch {
      userEditRepository.cancel()
    }
  }
  
  override fun onDestroy() {
    LogUtil.d("onDestroy()")
    job.cancel()
  }
  
  override fun onLoadJson() {
    LogUtil.d("onLoadJson()")
    actionView.javascriptJsonLoad(SignUpOpenUserJsonHelper.createDisplayConfirmJson(getOpenUserEdit()))
  }
  
  override fun onLoad() {
    // Null when there is no scheme URI; when no OpenUserEdit is stored, this is a fresh
    // OpenUserEdit that setUri has not filled.
    val requestParameter: OpenUserEdit? = actionView.getSchemeUri()
        ?.let { schemeUri ->
          OpenUserEdit().apply uri@ {
            getOpenUserEdit()?.also { openUserEdit ->
              setUri(schemeUri, openUserEdit)
              this@uri.onetmId = openUserEdit.onetmId
            }
          }
        }
    // A null requestParameter or one with empty params both reach the error dialog; only false
    // reaches the request, and that branch also smart-casts requestParameter to non-null.
    when (requestParameter?.hasParamEmpty()) {
      false -> requestGetUserStatusEditInfo(
          requestParameter.createUserEditRequest(),
          actionView.getContext(),
          actionView.getAgreementInfoList())
      else  -> actionView.showParamErrorDialog()
    }
  }
  
  override fun onCompleted() {
    when {
      hasCompleted() -> actionView.showCompleted()
    }
  }
  
  override fun hasCompleted(): Boolean {
    // Blocks the calling thread until the repository read finishes; a failed read counts as not
    // completed.
    return runBlocking {
      getOpenUserEdit()?.hasCompleted ?: false
    }
  }
  
  private fun requestGetUserStatusEditInfo(
    requestParameter: UserEditRequest
    , context: Context?
    , agreementInfoList: List<AgreementInfo>
  ) = launch {
    LogUtil.d("requestGetUserStatusEditInfo()")
    withContext(Dispatchers.Main) {
      actionView.updateProgressVisibility(true)
    }
    // The first run forces a repository refresh; after one successful run, retries call without
    // refreshing.
    val userEdit = sendGetUserStatusEditInfo(!isSuccessGetUserStatusEditInfo, requestParameter)
    if (userEdit == null) {
        withContext(Dispatchers.Main) {
          actionView.updateProgressVisibility(false)
        }
        requestErrorDialog()
        return@launch
    }
    LogUtil.d(userEdit)
  
    when {
      // The sub-results are checked in a fixed order and the first one reporting failure supplies
      // the dialog code; when none does, the default code is used.
      !userEdit.isResultsSuccess() -> {
        withContext(Dispatchers.Main) {
          actionView.updateProgressVisibility(false)
        }
        when {
          userEdit.editUserResultif?.isResultCodeSuccess() == false -> {
            requestErrorDialog(userEdit.editUserResultif.resultCd)
            return@launch
          }
          userEdit.issueAuidCardif?.isResultCodeSuccess() == false  -> {
            requestErrorDialog(userEdit.issueAuidCardif.resultCd)
            return@launch
          }
          userEdit.editCsPwdif?.isResultCodeSuccess() == false      -> {
            requestErrorDialog(userEdit.editCsPwdif.resultCd)
            return@launch
          }
          userEdit.editTelNoif?.isResultCodeSuccess() == false      -> {
            requestErrorDialog(userEdit.editTelNoif.resultCd)
            return@launch
          }
        }
        requestErrorDialog()
        return@launch
      }
    }
    // Set only after every check above has passed.
    isSuccessGetUserStatusEditInfo = true
  
    val qrUseStartInfo = sendGetQrUseStartInfo(true, context)
    // A null result, which also covers a null context, stops with an empty code; a result error
    // stops with its code; on success the agreement status "1" is stored when a context exists.
    qrUseStartInfo?.let {
      when {
        it.hasResultError() -> apply {
          interruptQrUseStartApi(it.resultCode.toString())
          return@launch
        }
      }
      context?.let { ctx -> QrPreferences.putQrAgreementStatus(ctx, "1") }
    } ?: run {
      interruptQrUseStartApi()
      return@launch
    }
  
    // The agreement update never stops the chain. It only records an error time or a success time,
    // and a null result records neither.
    if (agreementInfoList.isNotEmpty()) {
      val update = sendGetUpdateAgreementState(true, context, agreementInfoList)
      // The Adjust event is tracked once, guarded by a stored flag, whatever the update's result.
      if (context != null && !QrPreferences.getQrAgreementFirst(context)) {
        Adjust.trackEvent(AdjustEvent(context.getString(R.string.adjust_event_token_qr)))
        QrPreferences.putQrAgreementFirst(context, true)
      }
      withContext(Dispatchers.Main) {
        actionView.updateProgressVisibility(false)
      }
      update?.also {
        if (it.hasResultError()) {
          if (context != null) {
            QrPreferences.putQrAgreementErrorDate(context, System.currentTimeMillis())
          }
        } else {
          if (context != null) {
            QrPreferences.putQrAgreementDate(context, System.currentTimeMillis())
          }
        }
      }
    }
  
    withContext(Dispatchers.Main) {
      actionView.updateProgressVisibility(false)
      actionView.showCompleted()
    }
    // Runs after showCompleted, so later calls to hasCompleted and onCompleted see the stored flag
    // as true.
    updateCompletedFlag()
  }
  
  internal fun interruptQrUseStartApi(
    resultCode: String = ""): Job {
    return launch(Dispatchers.Main) {
      LogUtil.d("interruptQrUseStartApi: " + resultCode)
      actionView.updateProgressVisibility(false)
      when {
        // Skipped while another dialog is showing, so repeated failures do not stack dialogs.
        actionView.isShownDialog().not() -> actionView.qrUseStartErrorDialog(resultCode)
      }
    }
  }
  
  internal fun sendGetUserStatusEditInfo(
    forceUpdate: Boolean,
    requestParameter: UserEditRequest): UserEdit? {
    // Blocks the current thread until the repository returns; inside requestGetUserStatusEditInfo,
    // that thread is the Default worker.
    return runBlocking {
      LogUtil.d("sendGetUserStatusEditInfo($forceUpdate)")
      if (forceUpdate) {
        userStatusEditInfoRepository.refresh()
      }
    
      // Every non-Success result becomes null, which the caller treats as a failure with the
      // default code.
      when (val result = userStatusEditInfoRepository.getUserStatusEditInfo(requestParameter)) {
        is Result.Success -> result.data
        else              -> null
      }
    }
  }
  
  internal fun sendGetQrUseStartInfo(
    forceUpdate: Boolean,
    context: Context?
  ): QrUseStartInfo? {
    return runBlocking {
      LogUtil.d("sendGetUserStatusEditInfo($forceUpdate)")
      
      // A missing context returns null before any refresh takes place.
      context ?: return@runBlocking null
      
      if (forceUpdate) {
        qrUseStartInfoRepository.refresh()
      }
      
      when (val result = qrUseStartInfoRepository.getQrUseStartInfo(context)) {
        is Result.Success -> result.data
        else              -> null
      }
    }
  }
  
  internal fun sendGetUpdateAgreementState(
    forceUpdate: Boolean,
    context: Context?,
    agreementInfoList: List<AgreementInfo>?
  ): UpdateAgreementState? {
    return runBlocking {
      LogUtil.d("sendGetUserStatusEditInfo($forceUpdate)")
      
      // Same early exit as above: without a context, nothing is refreshed or sent.
      context ?: return@runBlocking null
      
      if (forceUpdate) {
        updateAgreementStateRepository.refresh()
      }
      
      when (val result = updateAgreementStateRepository.getUpdateAgreementState(context, agreementInfoList)) {
        is Result.Success -> result.data
        else              -> null
      }
    }
  }
  
  private fun getOpenUserEdit(): OpenUserEdit? {
    return runBlocking {
      // Any non-Success result, for example an empty store, is mapped to null.
      when (val result = userEditRepository.getOpenUserEdit()) {
        is Result.Success -> result.data
        else -> null
      }
    }
  }
  
  internal fun requestErrorDialog(resultCd: String? = "CCA99999") =
    launch(Dispatchers.Main) {
      LogUtil.e("requestErrorDialog($resultCd) failed.")
      when {
        actionView.isShownDialog().not() -> actionView.requestErrorDialog(
          when (resultCd) {
            null -> "CCA99999"
            else -> resultCd
          })
      }
    }
  
  internal fun updateCompletedFlag(): Unit? {
    return runBlocking {
      // Returns null without writing anything when no OpenUserEdit is stored; otherwise the
      // updated object is written back through refresh.
      val openUserEdit = getOpenUserEdit() ?: return@runBlocking null
      openUserEdit.hasCompleted = true
      userEditRepository.refresh(openUserEdit)
      Unit
    }
  }
}
