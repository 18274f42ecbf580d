/*
 * Drives the Ponta virtual card screen: on load it fetches the card inquiry off the main thread
 * and then shows the point balance, the barcode and the Ponta ID, or their error states. The
 * request carries an ad ID only when ID-sync consent is "agreed". That consent comes from a fresh
 * ID-sync call when the interval manager allows one, and otherwise from shared preferences. The
 * presenter's own job-backed scope runs all work on the Default dispatcher. Every view update is
 * switched to Main.
 */
package jp.bravovel.wallet.presentation.pontavirtualcard

import jp.bravovel.wallet.core.util.ApiRequestIntervalManager
import jp.bravovel.wallet.data.repository.AdIdInfoRepository
import jp.bravovel.wallet.data.repository.IdSyncInfoRepository
import jp.bravovel.wallet.data.repository.PontaVirtualScreenInquiryRepository
import jp.bravovel.wallet.data.repository.SharedPreferencesRepository
import jp.bravovel.wallet.data.source.Result
import jp.bravovel.wallet.data.source.remote.api.model.PontaVirtualScreenInquiry
import jp.bravovel.wallet.data.source.remote.api.model.PontaVirtualScreenRequest
import jp.bravovel.wallet.model.RequestParameter
import jp.bravovel.wallet.util.LogUtil.d
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

/**
 * Ponta仮想カード画面のロジック処理.
 */
class PontaVirtualCardPresenter(val view: PontaVirtualCardContract.View,
                                private val pontaVirtualScreenInquiryRepository: PontaVirtualScreenInquiryRepository,
                                private val sharedPreferencesRepository: SharedPreferencesRepository,
                                private val idSyncInfoRepository: IdSyncInfoRepository,
                                private val adIdInfoRepository: AdIdInfoRepository)
  : PontaVirtualCardContract.Presenter, CoroutineScope {

  /**
   * Created in init and combined with Dispatchers.Default in coroutineContext, so every launch
   * here is tied to this job.
   */
  private val job: Job

  override val coroutineContext: CoroutineContext
    get() = Dispatchers.Default + job

  init {
    // Registers this presenter on the view before any lifecycle call reaches it.
    view.presenter = this

    job = Job()
  }

  override fun start() {
    d("start()")

    // Only asks the repository to refresh. Nothing is shown to the view until onLoad runs.
    refreshPontaVirtualScreenInquiry()
  }

  override fun onLoad() {
    d("onLoad()")

    requestPontaVirtualScreenInquiry()
  }

  override fun onCancel() {
    d("onCancel()")

    // Each cancel is launched in its own coroutine, so onCancel returns before either repository
    // has finished cancelling.
    cancelGetPontaVirtualScreenInquiry()
    cancelIdSyncInfo()
  }

  override fun stop() {
    d("stop()")

    // Stopping does the same cancellation as onCancel. The job itself is left active.
    onCancel()
  }

  private fun requestPontaVirtualScreenInquiry() = launch {
    d("requestPontaVirtualScreenInquiry")

    // The progress indicator is shown on Main before the blocking inquiry runs on a Default worker
    // thread.
    withContext(Dispatchers.Main) {
      view.updateProgressVisibility(true)
    }

    val info = sendGetPontaVirtualScreenInquiry()
    withContext(Dispatchers.Main) {
      view.updateProgressVisibility(false)
      view.showPontaVirtualCard()

      // A null inquiry, a missing pointif or a missing point all fall through to showErrorPoint.
      info?.pointif?.useablePontaPoint?.let { point ->
        view.showPoint(point)
      } ?: view.showErrorPoint()

      // A missing ID becomes "", so the barcode branch also needs a non-empty ID. With an enabled
      // lmInfoif but ID "", the error layout is still shown.
      val ponta_id = info?.idInfoif?.pontaId ?: ""
      if (canDisplayBarcode(info?.lmInfoif) && ponta_id.isNotEmpty()) {
        view.showBarcode(ponta_id)
        view.showPontaId(ponta_id)
      } else {
        // lmInfoif may be null here, for example when the inquiry failed.
        view.showErrorLayout(info?.lmInfoif)
        view.hidePontaId()
      }
    }
  }

  /**
   * Queries PontaVirtualCard information.
   *
   * @return PontaVirtualScreenInquiry, 問い合わせ失敗時にはnull
   */
  internal fun sendGetPontaVirtualScreenInquiry(): PontaVirtualScreenInquiry? = runBlocking {
    d("sendGetPontaVirtualScreenInquiry()")

    val param = createRequestParam()
    val result = pontaVirtualScreenInquiryRepository.getPontaVirtualScreenInquiry(param)
    // Any non-Success result is reported as null, which the caller renders as error states.
    when (result) {
      is Result.Success -> {
        result.data
      }

      else -> null
    }
  }

  private fun refreshPontaVirtualScreenInquiry() = launch {
    d("refreshPontaVirtualScreenInquiry()")

    pontaVirtualScreenInquiryRepository.refresh()
  }

  private fun cancelGetPontaVirtualScreenInquiry() {
    d("cancelGetPontaVirtualScreenInquiry()")

    launch {
      pontaVirtualScreenInquiryRepository.cancel()
    }
  }

  private fun createRequestParam() : RequestParameter {
    d("createRequestParam()")
    // The ad ID argument is null unless getShouldSendAdId approves sending it.
    return PontaVirtualScreenRequest(getShouldSendAdId())
  }

  private fun getShouldSendAdId(): String? {
    d("shouldSendIdSync()")
    val ad_id = getAdID()
    // No ad ID means nothing to send, so no ID-sync lookup is made.
    if (ad_id.isNullOrEmpty()) return null

    val status = getIdSyncStatus()
    if (status.isNullOrEmpty()) {
      d("status is null or empty")
      return null
    }
    d("IdSync status :$status")

    // Only the exact status "agreed" releases the ad ID. For example, "denied" or "AGREED" both
    // yield null.
    return if (status == "agreed") {
      ad_id
    } else {
      null
    }
  }

  private fun getAdID() = runBlocking {
    adIdInfoRepository.getAdIdInfo()
  }

  private fun getIdSyncStatus(): String? {
    d("getIdSyncStatus()")
    // When an update is due, the status is the resultMessage of a fresh ID-sync response, or null
    // on failure. Otherwise the cached preference value is used.
    return if (ApiRequestIntervalManager.shouldUpdateIdSyncStatus()) {
      val info = loadIdSyncInfo("status")
      info?.let { i ->
        val httpStatus = i.resultCode
        val status = i.resultMessage
        d(" IdSync : request type : status : http_status : $httpStatus, status : $status")
        status
      }
    } else {
      d("get IdSync status from shared")
      getSharedPreferencesStringValue("idSyncStatusForPontaVirtualCard")
    }
  }


  private fun loadIdSyncInfo(status : String) = runBlocking {
    // The request type is stored in preferences before the ID-sync call is made.
    putSharedPreferences("idSyncRequestType", status)
    val info = idSyncInfoRepository.getIdSyncInfo()

    when (info) {
      is Result.Success -> info.data
      else -> null
    }
  }

  private fun cancelIdSyncInfo() {
    // Launched like the inquiry cancel, so it does not wait for the repository.
    launch {
      idSyncInfoRepository.cancel()
    }
  }

  /**
   * Store into shared preferences.
   *
   * @param key shared's key
   * @param value shared's value
   */
  private fun putSharedPreferences(key: String, value: Any) {
    sharedPreferencesRepository.putValue(Pair(key, value))
  }

  /**
   * Get from shared preference.
   *
   * @param key shared's key
   * @return shared's value
   */
  private fun getSharedPreferencesStringValue(key: String) : String? {
    // A non-Success read returns null, which callers treat as having no status.
    val result =  sharedPreferencesRepository.getStringValue(key)
    return when(result) {
      is Result.Success -> {
        result.data
      }
      else -> null
    }
  }

  private fun getSharedPreferencesBooleanValue(key: String) : Boolean {
    // A failed read yields false rather than an error.
    val result =  sharedPreferencesRepository.getBooleanValue(key)
    return when(result) {
      is Result.Success -> {
        result.data
      }
      else -> false
    }
  }

  /**
   * Check if the barcode can be displayed.
   *
   * @param lmInfoIf PontaVirtualScreenInquiry.LMInfoIf
   * @return true can display.
   */
  internal fun canDisplayBarcode(lmInfoIf: PontaVirtualScreenInquiry.LMInfoIf?): Boolean {
    d("canDisplayBarcode($lmInfoIf)")

    // A missing LM info block always means the barcode is not shown.
    lmInfoIf ?: return false

    return lmInfoIf.isBarcodeDisplayEnabled()
  }
}
