/*
 * Drives the home screen: it fetches wallet, credit card, EasyPay, notification, popup, Wow point
 * and user status data from the injected repositories and pushes the results into
 * HomeContract.View. onLoad resets the loaded flag and the page refresh flags, then starts the top
 * screen task. The WalletInfo request ends in the onFinish callback of loadWalletInfo, which
 * stores the result, redraws every section, sends analytics and Repro profiles and shows at most
 * one startup message. updateServicePage then uses the two refresh flags to decide whether a newly
 * selected credit or EasyPay page needs its own request. Getters that return data block their
 * caller with runBlocking.
 */
package jp.bravovel.wallet.presentation.home

import android.app.Activity
import android.app.Application
import jp.bravovel.wallet.activity.WalletApplication
import jp.bravovel.wallet.common.ActionConstants
import jp.bravovel.wallet.core.extension.toStringWithComma
import jp.bravovel.wallet.core.util.ApiRequestIntervalManager
import jp.bravovel.wallet.core.util.VTKTHelper
import jp.bravovel.wallet.data.repository.CreditCardInfoRepository
import jp.bravovel.wallet.data.repository.EasyPayInfoRepository
import jp.bravovel.wallet.data.repository.GimeInfoRepository
import jp.bravovel.wallet.data.repository.NewNotificationInfoRepository
import jp.bravovel.wallet.data.repository.PopupMessageInfoRepository
import jp.bravovel.wallet.data.repository.SmartLoanInfoRepository
import jp.bravovel.wallet.data.repository.TopScreenInfoRepository
import jp.bravovel.wallet.data.repository.UserStatusInfoRepository
import jp.bravovel.wallet.data.repository.WalletInfoRepository
import jp.bravovel.wallet.data.repository.WowPointInfoRepository
import jp.bravovel.wallet.data.source.Result
import jp.bravovel.wallet.data.source.WalletInfoDataSource
import jp.bravovel.wallet.data.source.remote.api.model.User
import jp.bravovel.wallet.db.entity.WowPointEntity
import jp.bravovel.wallet.enums.CreditCardStatus
import jp.bravovel.wallet.enums.FirebaseCustomTrace
import jp.bravovel.wallet.enums.PrepaidCardStatus
import jp.bravovel.wallet.enums.ReproEventName
import jp.bravovel.wallet.enums.ReproUserProfileName
import jp.bravovel.wallet.enums.UserPropertyType
import jp.bravovel.wallet.logic.param.GetTopScreenDataParam
import jp.bravovel.wallet.model.Notification
import jp.bravovel.wallet.model.PopupMessage
import jp.bravovel.wallet.model.WalletInfo
import jp.bravovel.wallet.model.easypay.EasyPayAgreement
import jp.bravovel.wallet.model.easypay.EasyPayInfo
import jp.bravovel.wallet.ui.home.HomeFragment
import jp.bravovel.wallet.ui.home.service.ServiceViewAuPagerAdapter
import jp.bravovel.wallet.ui.home.service.ServiceViewOpenNoHoldPagerAdapter
import jp.bravovel.wallet.ui.home.service.ServiceViewOpenPagerAdapter
import jp.bravovel.wallet.util.DateUtil
import jp.bravovel.wallet.util.FirebaseAnalyticsHelper
import jp.bravovel.wallet.util.FirebasePerformanceHelper
import jp.bravovel.wallet.util.LogUtil
import jp.bravovel.wallet.util.ReproUtil
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

/**
 * Implements HomeContract.Presenter and is also its own CoroutineScope, so every launch below runs
 * as a child of the shared job. topScreenInfoRepository, gimeInfoRepository and homeView are
 * internal, so other code in the same module can use them.
 */
class HomePresenter(
  private val creditCardInfoRepository: CreditCardInfoRepository,
  private val easyPayInfoRepository: EasyPayInfoRepository,
  private val newNotificationInfoRepository: NewNotificationInfoRepository,
  private val popupMessageInfoRepository: PopupMessageInfoRepository,
  internal val topScreenInfoRepository: TopScreenInfoRepository,
  private val walletInfoRepository: WalletInfoRepository,
  private val wowPointInfoRepository: WowPointInfoRepository,
  private val smartLoanInfoRepository: SmartLoanInfoRepository,
  internal val gimeInfoRepository: GimeInfoRepository,
  private val userStatusInfoRepository: UserStatusInfoRepository,
  internal val homeView: HomeContract.View
) : HomeContract.Presenter, CoroutineScope {

  /** バックグランドで動くスレッドの管理 */
  private val job: Job = Job()

  /**
   * Launches that name no dispatcher run on Dispatchers.Default. loadCreditCardInfo and
   * loadEasyPayInfo pass Dispatchers.Main explicitly because they update the view from inside the
   * coroutine.
   */
  override val coroutineContext: CoroutineContext
    get() = job + Dispatchers.Default

  /**
   * 前回のWalletInfo
   */
  var preWalletInfo: WalletInfo = WalletInfo().apply { pointValue = 0L }

  /**
   * 現在のWalletInfo
   */
  private var currentWalletInfo: WalletInfo? = null

  /**
   * EasyPayInfo
   */
  private var easyPayInfo: EasyPayInfo? = null

  /**
   * クレジットカード情報の更新が必要かどうか
   */
  internal var shouldUpdateCreditInfo: Boolean = false

  /**
   * EasyPay情報の更新が必要かどうか
   */
  private var shouldUpdateEasyPayInfo: Boolean = false

  /**
   * WalletInfoのロードの成否
   */
  private var loadedWalletInfo: Boolean = false

  /**
   * プリペイド残高不足の基準
   */
  private val lessPrepaidBalanceBoundary: Int = 1000

  /**
   * Registers this presenter on the view during construction, so the view can call back into it as
   * soon as the presenter exists.
   */
  init {
    this.homeView.presenter = this
  }

  override fun onServicePageSelected(position: Int) {
    this.updateServicePage(position)
  }

  /**
   * When a load left the credit card data stale, the menu opens only after loadMenuInfo has
   * fetched fresh credit data. Otherwise the view opens the menu right away with the data it
   * already has.
   */
  override fun onMenuIconClicked() {
    if (shouldUpdateCreditInfo) {
      loadMenuInfo()
    } else {
      homeView.menuIconClick()
    }
  }

  override fun loadFromBarcode() {
    // The view is told the barcode fragment is loading before the background refresh through
    // loadQuicheInfoTask starts.
    this.homeView.notifyLoadingHomeBarcodeFragment()
    this.loadQuicheInfo()
  }

  /**
   * reload and start both do nothing while the version update dialog is showing. reload passes
   * true so that the QR check flow limit is ignored, while start uses the default argument of
   * onLoad.
   */
  override fun reload() {
    if (isShownDialog()) {
      return
    }
    this.onLoad(true)
  }

  override fun start() {
    if (isShownDialog()) {
      return
    }
    this.onLoad()
  }

  override fun stop() {
    this.onCancel()
  }

  override fun onLoad(shouldIgnoreQrFlowLimit: Boolean) {
    homeView.setProgressIndicator(true)
    // The full loading layout appears only when no earlier load has succeeded. Otherwise the old
    // content stays visible under the progress indicator.
    if (!isLoadedWalletInfo()) {
      homeView.setLoadingLayout(true)
    }

    // Clearing the flag here makes isLoadedWalletInfo report false until the new request finishes
    // without a result error.
    this.loadedWalletInfo = false
    // Each flag is set only if its page is currently visible. The onFinish callback of
    // loadWalletInfo then pushes cached EasyPay data to that page and inverts both flags. Both
    // checks use the au pager indices, whatever the user type.
    this.shouldUpdateCreditInfo = isCurrentServicePage(ServiceViewAuPagerAdapter.creditPageIndex)
    this.shouldUpdateEasyPayInfo =
      isCurrentServicePage(ServiceViewAuPagerAdapter.easyPayPageIndex)
    // Resetting both send states to UNSENT lets the recommend beacon and the banner page view be
    // sent again for this load.
    this.homeView.updateRecommendBeaconSendStatus(HomeFragment.RecommendBeaconSendStatus.UNSENT)
    this.homeView.updateBannerPageViewSendStatus(HomeFragment.BannerPageViewSendStatus.UNSENT)
    this.loadTopScreenInfo(shouldIgnoreQrFlowLimit)
  }

  /**
   * 通信を中止する
   */
  override fun onCancel() {
    // The wallet request is cancelled on the calling thread and the other six repositories in a
    // background coroutine. The credit card, Wow point and smart loan repositories are not
    // cancelled here. The progress indicator is hidden at once, without waiting for the
    // cancellations to finish.
    cancelWalletInfo()
    launch {
      topScreenInfoRepository.cancel()
      easyPayInfoRepository.cancel()
      popupMessageInfoRepository.cancel()
      newNotificationInfoRepository.cancel()
      gimeInfoRepository.cancel()
      userStatusInfoRepository.cancel()
    }
    homeView.setProgressIndicator(false)
  }

  /**
   * 新しいお知らせの取得
   */
  override fun getNewNotification(): Notification? {
    val notification: Notification? = loadNewNotificationInfo()
    // Blocks the caller until the request ends. A failed request, or any resultCode other than
    // SUCCESS, yields null.
    return if (notification != null && notification.resultCode == ActionConstants.ResultCode.SUCCESS) {
      notification
    } else {
      null
    }
  }

  /**
   * ポップアップメッセージの取得
   */
  override fun getPopupMessage(): PopupMessage? {
    // Null is returned in three cases: no WalletInfo has loaded yet, isShowpopUpMessage rejects
    // the user, or the popup request fails or reports a non-success resultCode.
    this.currentWalletInfo?.let {
      // 企業ユーザー以外、また、エラー以外、ポイント利用不可のユーザーではない場合
      if (this.isShowpopUpMessage(it)) {
        val popupMessage = this.loadPopupMessageInfo()
        if (popupMessage != null && popupMessage.resultCode == ActionConstants.ResultCode.SUCCESS) {
          return popupMessage
        }
      }
    }
    return null
  }

  override fun isLoadedWalletInfo(): Boolean = loadedWalletInfo

  /*
   * WowPointフォアグランドメッセージのイベント名を取得
   * @return イベント名、無い場合はnull
   */
  override fun getReproAppMessageWowPointEventName() : ReproEventName? {
    val info: WowPointEntity? = this.loadWowPointInfo()
    return info?.reproEventName
  }

  /**
   * Open users are matched only against the prepaid page of the open pager. Other users are
   * matched against the prepaid, credit and EasyPay pages of the au pager.
   */
  override fun getReproAppMessagePFMTutorialEventName(isOpenUser: Boolean) : ReproEventName? {
    if (isOpenUser) {
      return getOpenReproAppMessagePFMTutorialEventName()
    } else {
      return getAuReproAppMessagePFMTutorialEventName()
    }
  }

  /**
   * sendOPOStatus, cancelOPOStatus and sendReproAppMessage return immediately. Their work runs in
   * coroutines on Dispatchers.Default under job.
   */
  override fun sendOPOStatus(activity: Activity) {
    launch { sendOpoStatusAsync(activity) }
  }

  override fun cancelOPOStatus(applicationContext: Application) {
    launch { cancelOPOStatusTask(applicationContext) }
  }

  override fun sendReproAppMessage() {
    launch { sendReproAppMessageDelayed() }
  }

  private fun getOpenReproAppMessagePFMTutorialEventName() : ReproEventName? {
    // An event name comes back only on the prepaid page, and only when the prepaid card status is
    // IN_USE or NO_HOLD. Every other page or status gives null.
    if (homeView.getCurrentServicePageIndex() == ServiceViewOpenPagerAdapter.prepaidPageIndex) {
      when (currentWalletInfo?.prepaid?.prepaidCardStatus) {
        PrepaidCardStatus.IN_USE -> return ReproEventName.EVENT_SHOW_PFM_TUTORIAL_TOP_PREPAID_IN_USE
        PrepaidCardStatus.NO_HOLD -> return ReproEventName.EVENT_SHOW_PFM_TUTORIAL_TOP_PREPAID_NO_HOLD
        else -> return null
      }
    }
    return null
  }

  private fun getAuReproAppMessagePFMTutorialEventName() : ReproEventName? {
    // On the prepaid page, IN_USE and NO_HOLD each map to their own event. On the credit page,
    // only an IN_USE credit card gives an event. On the EasyPay page, an event needs cached
    // easyPayInfo whose agreement exists and is accepted, so this page returns null until
    // loadEasyPayInfo has succeeded.
    if (homeView.getCurrentServicePageIndex() == ServiceViewAuPagerAdapter.prepaidPageIndex) {
      when (currentWalletInfo?.prepaid?.prepaidCardStatus) {
        PrepaidCardStatus.IN_USE -> return ReproEventName.EVENT_SHOW_PFM_TUTORIAL_TOP_PREPAID_IN_USE
        PrepaidCardStatus.NO_HOLD -> return ReproEventName.EVENT_SHOW_PFM_TUTORIAL_TOP_PREPAID_NO_HOLD
        else -> return null
      }
    } else if (homeView.getCurrentServicePageIndex() == ServiceViewAuPagerAdapter.creditPageIndex) {
      when (currentWalletInfo?.creditCardStatus) {
        CreditCardStatus.IN_USE -> return ReproEventName.EVENT_SHOW_PFM_TUTORIAL_TOP_CREDIT_IN_USE
        else -> return null
      }
    } else if (homeView.getCurrentServicePageIndex() == ServiceViewAuPagerAdapter.easyPayPageIndex) {
      var agreement : EasyPayAgreement? = easyPayInfo?.agreement
      // 同意済みの場合
      if (agreement != null && !agreement.isNotAcceptUser) {
        return ReproEventName.EVENT_SHOW_PFM_TUTORIAL_TOP_EASY_PAY_AGREED
      }
    }
    return null
  }

  /**
   * クレジットカード情報ビューの更新
   */
  private fun loadCreditCardInfo(shouldLoadWalletInfo: Boolean = false) {
    // With shouldLoadWalletInfo true, the whole WalletInfo is reloaded instead of only the credit
    // data. The indicator shown here is then hidden by the onFinish callback of that load.
    launch(Dispatchers.Main) {
      if (shouldLoadWalletInfo) {

        homeView.setProgressIndicator(true)
        this@HomePresenter.loadWalletInfo()

      } else {
        // Without a loaded WalletInfo the request cannot be built, so the coroutine ends before
        // the progress indicator is shown.
        val currentWalletInfo = currentWalletInfo ?: return@launch

        homeView.setProgressIndicator(true)

        // The request asks for point and credit data and carries the status code and au contract
        // of the snapshot taken just above.
        val param = GetTopScreenDataParam.Builder().setPointFlg(true)
          .setCreditFlg(true)
          .setUserStatusCode(currentWalletInfo.userStatusCode)
          .setUserContractAu(currentWalletInfo.userContractAu)
          .build()

        val result = creditCardInfoRepository.getCreditCardInfo(param)
        // This property is set whether or not the request succeeded. It reads the field rather
        // than the local snapshot, so it reflects any WalletInfo stored in the meantime.
        FirebaseAnalyticsHelper.setUserProperty(
          UserPropertyType.CREDIT_STATUS,
          FirebaseAnalyticsHelper.getPropertyCredit(this@HomePresenter.currentWalletInfo)
        )

        // Only success clears shouldUpdateCreditInfo. After a failure the flag stays true, so the
        // next selection of the credit page tries again.
        if (result is Result.Success) {
          homeView.updateCreditCardFragment(result.data)
          shouldUpdateCreditInfo = false

          // PFMチュートリアルのイベント送信
          if (!currentWalletInfo.hasResultError()) {
            // Sent only when the snapshot has no result error. The event depends on the page shown
            // at this moment.
            val reproAppMessagePFMTutorialEventName = this@HomePresenter.getReproAppMessagePFMTutorialEventName(currentWalletInfo.isOpenUser())
            reproAppMessagePFMTutorialEventName?.apply {
              ReproUtil.sendEventTracking(this)
            }
          }
        }

        // The indicator is hidden on success and on failure alike.
        homeView.setProgressIndicator(false)

      }
    }
  }

  /**
   * メニューアイコンが押下された時の情報を更新する
   */
  private fun loadMenuInfo() {
    // runBlocking holds the calling thread until the credit request ends. If no WalletInfo is
    // loaded or the request fails, menuIconClick is never called and the flag stays set, so the
    // next tap tries again.
    runBlocking {
      val currentWalletInfo = this@HomePresenter.currentWalletInfo ?: return@runBlocking

      val param = GetTopScreenDataParam.Builder().setPointFlg(true)
        .setCreditFlg(true)
        .setUserStatusCode(currentWalletInfo.userStatusCode)
        .setUserContractAu(currentWalletInfo.userContractAu)
        .build()
      val result = creditCardInfoRepository.getCreditCardInfo(param)
      if (result is Result.Success) {
        this@HomePresenter.shouldUpdateCreditInfo = false

        homeView.updateCreditCardFragment(result.data)
        homeView.menuIconClick(result.data)
      }
    }
  }

  /**
   * EasyPay情報ビューの更新
   *
   * @param shouldLoadWalletInfo WalletInfoを更新するかどうか
   */
  internal fun loadEasyPayInfo(shouldLoadWalletInfo: Boolean = false) {
    // Requests every EasyPay type on the main dispatcher. On success the data is cached in
    // easyPayInfo, which both getAuReproAppMessagePFMTutorialEventName and the onFinish callback
    // of loadWalletInfo read.
    launch(Dispatchers.Main) {

      homeView.setProgressIndicator(true)
      val result =
        easyPayInfoRepository.getEasyPayInfo(EasyPayInfoRepository.EasyPayType.EASY_PAY_TYPE_ALL)

      if (result is Result.Success) {
        this@HomePresenter.easyPayInfo = result.data

        // On this path the EasyPay page is not updated here. When called from updateServicePage,
        // shouldUpdateEasyPayInfo was already set, so the onFinish callback of loadWalletInfo
        // pushes the cached data once the WalletInfo arrives.
        if (shouldLoadWalletInfo) {
          this@HomePresenter.loadWalletInfo()

        } else {
          shouldUpdateEasyPayInfo = false
          // currentWalletInfo may still be null at this point and is passed on as it stands.
          homeView.updateEasyPayFragment(result.data, this@HomePresenter.currentWalletInfo)
          homeView.setProgressIndicator(false)

          // PFMチュートリアルのイベント送信
          this@HomePresenter.currentWalletInfo?.let {
            if (!it.hasResultError()) {
              val reproAppMessagePFMTutorialEventName = this@HomePresenter.getReproAppMessagePFMTutorialEventName(it.isOpenUser())
              reproAppMessagePFMTutorialEventName?.apply {
                ReproUtil.sendEventTracking(this)
              }
            }
          }
        }

      } else {
        // On failure only the indicator is hidden. shouldUpdateEasyPayInfo keeps its value, so the
        // next page selection can retry.
        homeView.setProgressIndicator(false)
      }

    }
  }

  /**
   * 新しいお知らせの更新
   */
  private fun loadNewNotificationInfo(): Notification? {
    // Blocks until the request ends and turns any non-Success result into null. getNewNotification
    // then checks the resultCode.
    return runBlocking {
      val result = newNotificationInfoRepository.getNewNotificationInfo()
      if (result is Result.Success) {
        result.data
      } else {
        null
      }
    }
  }

  /**
   * WoWPointの更新
   */
  internal fun loadWowPointInfo(): WowPointEntity? {
    // Blocks the caller and turns any failure into null. getReproAppMessageWowPointEventName reads
    // this result.
    return runBlocking {
      val result = wowPointInfoRepository.getWowPointInfo()
      if (result is Result.Success) {
        result.data
      } else {
        null
      }
    }
  }

  /**
   * ポップアップメッセージの更新
   */
  private fun loadPopupMessageInfo(): PopupMessage? {
    // Blocks the caller until the request ends. getPopupMessage then filters the result by
    // resultCode.
    return runBlocking {
      val result = popupMessageInfoRepository.getPopupMessageInfo()
      if (result is Result.Success) {
        result.data
      } else {
        null
      }
    }
  }

  /**
   * トップ画面情報の更新
   *
   * @param shouldIgnoreQrFlowLimit QRチェックフローの条件を無視するかどうか
   */
  private fun loadTopScreenInfo(shouldIgnoreQrFlowLimit: Boolean) {
    // The trace starts here on the calling thread, before the task is launched on
    // Dispatchers.Default.
    FirebasePerformanceHelper.startTrace(FirebaseCustomTrace.LOAD_TOP_SCREEN_INFO)
    launch { loadTopScreenInfoTask(shouldIgnoreQrFlowLimit) }
  }

  /**
   * バーコード画面からの呼び出し時のTOP画面情報の更新
   */
  private fun loadQuicheInfo() {
    launch { loadQuicheInfoTask() }
  }

  /**
   * WalletInfoの更新
   */
  internal fun loadWalletInfo() {
    // Two callbacks are passed. progressUpdate overwrites preWalletInfo with each value it
    // receives, and onFinish receives the final result. preWalletInfo therefore holds whatever was
    // last passed to progressUpdate, or the initial value with zero points. It serves as the
    // earlier value for the point and prepaid sections and for the low balance check.
    walletInfoRepository.getWalletInfo(object :
      WalletInfoDataSource.WalletInfoProgressCallback<WalletInfo> {
      override fun progressUpdate(result: WalletInfo) {
        preWalletInfo = result
      }
    },
      object :
        WalletInfoDataSource.WalletInfoFinishedCallback<WalletInfo> {
        override fun onFinish(result: WalletInfo) {
          currentWalletInfo = result
          // These three user properties are set before the error check, so they are also updated
          // from a result that carries an error.
          FirebaseAnalyticsHelper.setUserProperty(
            UserPropertyType.USER_TYPE,
            FirebaseAnalyticsHelper.getPropertyUserType(currentWalletInfo?.userType)
          )
          FirebaseAnalyticsHelper.setUserProperty(
            UserPropertyType.PREPAID_STATUS,
            FirebaseAnalyticsHelper.getPropertyPrepaid(currentWalletInfo?.prepaid?.prepaidCardStatus)
          )
          FirebaseAnalyticsHelper.setUserProperty(
            UserPropertyType.JBANK_STATUS,
            FirebaseAnalyticsHelper.getPropertyJbank(
              currentWalletInfo?.jbankInfo?.jbankStatus, currentWalletInfo?.prepaid?.prepaidCardStatus
            )
          )

          currentWalletInfo?.let {
            // リクエストのレスポンスチェック
            loadedWalletInfo = !it.hasResultError()
            if (loadedWalletInfo) {
              homeView.sendReproUserProfile(
                ReproUserProfileName.PREPAID_STATUS,
                it.prepaid.prepaidCardStatus.status.toString()
              )
              homeView.sendReproUserProfile(
                ReproUserProfileName.JBANK_STATUS,
                it.jbankInfo.jbankStatus.status.toString()
              )
              // UQ is tested before open, so a user matching both is reported as UQ. A user
              // matching neither is reported as au.
              val userStatus = if (it.isUqUser()) {
                "UQ"
              } else if (it.isOpenUser()) {
                "オープン"
              } else {
                "au"
              }
              homeView.sendReproUserProfile(ReproUserProfileName.USER_STATUS, userStatus)
              homeView.sendReproUserProfile(ReproUserProfileName.USER_STATUS_CODE, it.userStatusCode)
              homeView.sendReproUserProfile(
                ReproUserProfileName.PONTA_LINK_STATUS,
                it.pontaLink.status
              )

              // The campaign ID profile is sent only when the view returns a non-empty campaign
              // ID.
              val auPayCampaignId = homeView.getAuPayCampaignId()
              if (auPayCampaignId.isNotEmpty()) {
                homeView.sendReproUserProfile(ReproUserProfileName.CAMPAIGN_ID, auPayCampaignId)
              }
            }

            // 画面全体の更新
            updateViews()

            // PFMチュートリアルのイベント送信
            if (!it.hasResultError()) {
              // Runs only without a result error and after updateViews has redrawn the pages, so
              // the event matches the page and data now shown.
              val reproAppMessagePFMTutorialEventName = this@HomePresenter.getReproAppMessagePFMTutorialEventName(it.isOpenUser())
              reproAppMessagePFMTutorialEventName?.apply {
                ReproUtil.sendEventTracking(this)
              }
            }

            // 各種ダイアログの表示
            showMessages(result)
            // Every step from here on runs whether or not the result carried an error. In the
            // error case, showMessages just above returns without showing anything.
            homeView.setLoadingLayout(false)
            homeView.setProgressIndicator(false)

            // PONTA連携ダイアログ
            homeView.showPontaInteraction()

            // 残高利用不足ダイアログ
            if (shouldShowLessPointDialog(preWalletInfo, result)) {
              // The dialog receives the new total balance, formatted with commas, and the jbank
              // status.
              homeView.showLessPrepaidBalanceDialog(
                result.prepaid.totalPrepaidBalance.toStringWithComma(),
                result.jbankInfo.jbankStatus
              )
            }

            // EasyPay情報の反映と、クレジットカード・EasyPay情報の更新要否の設定
            if (shouldUpdateEasyPayInfo) {
              // The EasyPay page receives the cached easyPayInfo only when onLoad or
              // updateServicePage raised the flag. If no EasyPay data was ever cached, nothing is
              // drawn.
              shouldUpdateEasyPayInfo = false
              easyPayInfo?.let { easyPay -> homeView.updateEasyPayFragment(easyPay, it) }
            }
            // Each flag is cleared when its page is on screen and set when it is not. Selecting a
            // stale page later then triggers loadCreditCardInfo or loadEasyPayInfo through
            // updateServicePage.
            shouldUpdateCreditInfo = !isCurrentServicePage(ServiceViewAuPagerAdapter.creditPageIndex)
            shouldUpdateEasyPayInfo =
              !isCurrentServicePage(ServiceViewAuPagerAdapter.easyPayPageIndex)

            // Called after every finished WalletInfo load, errors included.
            ApiRequestIntervalManager.updateTopScreenInfoIntervalTime()

            // Scheme handling comes last, after all views and dialogs have been updated with the
            // new WalletInfo.
            homeView.startScheme(it)

            homeView.startCampaignScheme()
          }
        }
      })

  }

  internal fun updatePayCodeInfo() {
    // A separate WalletInfo request for the barcode screen only. Its progress callback ignores
    // values, and onFinish updates just the barcode fragment, leaving currentWalletInfo,
    // preWalletInfo and loadedWalletInfo untouched.
    walletInfoRepository.getWalletInfo(this.updatePayCodeProgressCallback(),
      object :
        WalletInfoDataSource.WalletInfoFinishedCallback<WalletInfo> {
        override fun onFinish(result: WalletInfo) {
          homeView.updateBarcodeFragment(result)
        }
      })
  }

  private fun updateViews() {
    // Nothing is redrawn while no WalletInfo has loaded. The point and prepaid sections receive
    // preWalletInfo as well as the current value. The campaign section is refreshed only when the
    // view asks for it.
    this.currentWalletInfo?.apply {
      homeView.updateSideMenu(this)
      homeView.updateServiceTab(this)
      homeView.updatePointFragment(preWalletInfo, this)
      homeView.updatePrepaidFragment(preWalletInfo, this)
      homeView.updateCreditCardFragment(this)
      homeView.updateJBankFragment(this)
      homeView.updateTextAdFragment()
      homeView.updateBannerFragment()
      homeView.updatePointProgramArea(this)
      homeView.updateConvenientFragment(this)
      homeView.updateRecommendFragment(this)
      if (homeView.shouldReloadCampaign()) {
        homeView.updateCampaignFragment()
      }
    }
  }

  /**
   * 各種メッセージを優先順に一つだけ表示する
   */
  private fun showMessages(walletInfo: WalletInfo) {
    // At most one message is shown, in this priority: tutorial, Ponta tutorial, new notification,
    // popup message, then a Repro in-app message. Nothing is shown while the version update dialog
    // is open or when the WalletInfo has a result error.
    if (isShownDialog()) {
      return
    }

    // 取得に成功した場合
    if (!walletInfo.hasResultError()) {

      // チュートリアルの表示可否
      if (homeView.isShowTutorial(walletInfo.getPrepaidStatus())) {
        homeView.showTutorial(walletInfo.isAuUser())
        return
      }

      // PONTAチュートリアルの表示可否
      if (homeView.shouldShowPontaTutorial()) {
        homeView.showPontaTutorialDialog()
        return
      }

      // 新しいお知らせの有無
      val newNotification = this.getNewNotification()
      // getNewNotification blocks this path until its request has ended.
      if (newNotification != null) {
        homeView.showNewNotification(newNotification)
        return
      }

      // 新しいお知らせが表示されなかった場合
      if (!homeView.isShownNewNotification()) {
        // ポップアップメッセージの有無
        val popupMessage = getPopupMessage()
        // The popup request is made only when the view is not already showing a notification.
        if (popupMessage != null) {
          homeView.showPopupMessage(popupMessage)
          return
        }
      }
      // 上記で表示されない場合はReproのアプリ内メッセージを表示させる
      if (!homeView.isShownNewNotification() && !homeView.isShownPopupMessage()) {
        // Reached only when the view shows neither a notification nor a popup. The Repro message
        // is then sent from a background coroutine.
        LogUtil.d("Reproアプリ内メッセージ表示 -> お知らせ無し、ポップアップメッセージ無し")
        this.sendReproAppMessage()
      }
    }
  }

  /*
   * WalletInfoRepository の cancel を実行
   */
  private fun cancelWalletInfo() {
    // The cancel callback has an empty body, so nothing else runs when the cancellation completes.
    walletInfoRepository.cancel(this.cancelWalletInfoCallback())
  }

  /**
   * 残高不足のダイアログを表示すべきかの判定
   */
  fun shouldShowLessPointDialog(old: WalletInfo, current: WalletInfo): Boolean {
    // True only when the balance crosses the boundary downward: the old total is at least 1000 and
    // the new one is below it. For example, 1000 to 999 gives true, 999 to 500 gives false because
    // the balance was already below, and 800 to 1500 gives false.
    return lessPrepaidBalanceBoundary <= old.prepaid.totalPrepaidBalance &&
            lessPrepaidBalanceBoundary > current.prepaid.totalPrepaidBalance
  }

  /**
   * ポップアップメッセージを表示させるかどうかの判定
   */
  private fun isShowpopUpMessage(walletInfo: WalletInfo): Boolean {
    // All three checks must pass: the user is not a corporate user, the prepaid card status has no
    // error, and points are usable.
    return (!walletInfo.isCorporateUser() &&
            !walletInfo.isPrepaidCardStatusError() &&
            !walletInfo.isPointUnusable())
  }

  /**
   * サービスページの切り替え処理
   *
   * @param index サービスページの位置
   */
  private fun updateServicePage(index: Int) {
    // Open and UQ users with a non-empty status code use the open pager indices, or the no-hold
    // variant when isOpenUserPrepaidNoHold is true. Everyone else uses the au indices. Only the au
    // branch handles the EasyPay page.
    val walletInfo = currentWalletInfo
    if (walletInfo != null && walletInfo.userStatusCode.isNotEmpty() &&
      (walletInfo.isOpenUser() || walletInfo.isUqUser())) {
      if (walletInfo.isOpenUserPrepaidNoHold()) {
        if (index == ServiceViewOpenNoHoldPagerAdapter.creditPageIndex) {
          // When the view reports a launch scheme, the credit page is always refreshed, and
          // loadCreditCardInfo reloads the whole WalletInfo instead of only the credit data.
          if (homeView.isLaunchScheme()) {
            shouldUpdateCreditInfo = true
          }

          if (shouldUpdateCreditInfo) {
            loadCreditCardInfo(homeView.isLaunchScheme())
          }
        }
      } else {
        if (index == ServiceViewOpenPagerAdapter.creditPageIndex) {
          if (homeView.isLaunchScheme()) {
            shouldUpdateCreditInfo = true
          }

          if (shouldUpdateCreditInfo) {
            loadCreditCardInfo(homeView.isLaunchScheme())
          }
        }
      }

    } else {
      if (index == ServiceViewAuPagerAdapter.creditPageIndex) {
        if (homeView.isLaunchScheme()) {
          shouldUpdateCreditInfo = true
        }

        if (shouldUpdateCreditInfo) {
          loadCreditCardInfo(homeView.isLaunchScheme())
        }
      } else if (index == ServiceViewAuPagerAdapter.easyPayPageIndex) {
        if (homeView.isLaunchScheme()) {
          shouldUpdateEasyPayInfo = true
        }

        if (shouldUpdateEasyPayInfo) {
          // The indicator is shown here as well as inside loadEasyPayInfo. With a launch scheme,
          // the EasyPay fetch is followed by a full WalletInfo reload.
          homeView.setProgressIndicator(true)
          loadEasyPayInfo(homeView.isLaunchScheme())
        }
      }
    }
  }

  /**
   * 表示中のサービスページが指定の位置かどうかの判定
   *
   * @param servicePageIndex サービスページの位置
   */
  internal fun isCurrentServicePage(servicePageIndex: Int) =
    homeView.getCurrentServicePageIndex() == servicePageIndex

  /**
   * ダイアログを表示中かどうかの判定
   */
  private fun isShownDialog(): Boolean {
    // Only the version update dialog counts. Other dialogs shown by the view do not block start,
    // reload or showMessages.
    return homeView.isShownVersionUpdateDialog()
  }

  /**
   * コールバックインナークラス:WalletInfoへの進捗
   */
  private fun updatePayCodeProgressCallback(): WalletInfoDataSource.WalletInfoProgressCallback<WalletInfo> {
    return object : WalletInfoDataSource.WalletInfoProgressCallback<WalletInfo> {
      /**
       * Progress values are ignored for the barcode refresh; only the final result is used.
       */
      override fun progressUpdate(result: WalletInfo) {
      }
    }
  }

  /**
   * コールバックインナークラス:WalletInfoリクエストのキャンセル
   */
  private fun cancelWalletInfoCallback(): WalletInfoDataSource.CancelCallback {
    return object : WalletInfoDataSource.CancelCallback {
      override fun onCancel() {
      }
    }
  }

  /*
   * WowPointPayma向けユーザプロファイルを設定
   * @param wowPointInfoEntity WowPoint情報
   */
  internal fun setPaymaUserProfile(wowPointInfoEntity: WowPointEntity?) {
    // WowPointPayma向けユーザプロファイルを設定
    if (wowPointInfoEntity != null) {
      // Nothing is sent when the entity is null. The usable point value is sent converted with
      // toInt.
      ReproUtil.sendUserProfile(ReproUserProfileName.PAYMA_ONLY_PONTA_POINT, wowPointInfoEntity.useableWowPoint.toInt())
      // The expiry date is sent only when toBeInvalidDate is non-empty, and it is parsed with the
      // pattern yyyyMMdd.
      if (wowPointInfoEntity.invalidWowPointEntity.toBeInvalidDate.isNotEmpty()) {
        ReproUtil.sendUserProfile(
            ReproUserProfileName.DATE_OF_EXPIRE_PAYMA_ONLY_PONTA_POINT,
          DateUtil.convertStringToDate(wowPointInfoEntity.invalidWowPointEntity.toBeInvalidDate, "yyyyMMdd")
        )
      }
    }
  }

  /**
   * ZipCodeをユーザプロパティに設定する
   */
  internal fun sendZipCodeProfile() {
    val WHITE_LIST_REPRO_ZIPCODE_ENABLED: String = "repro_zipcode_enabled"

    // Nothing is sent unless the view whitelists the key repro_zipcode_enabled.
    if (!homeView.isWhiteListed(WHITE_LIST_REPRO_ZIPCODE_ENABLED)) {
      LogUtil.d("sendReproZipCode: ホワイトリストにキーが存在しないため、送信しない")
      return
    }

    val instance = WalletApplication.getInstance()
    val vtkt: String? = VTKTHelper.getVTKT(instance)
    val SHARED_KEY_POSTALCODE = "hashingVtktTokenPostalCode"
    // The zip code is fetched and sent only when isChangedHashingToken reports a change for the
    // token stored under this key. The new token is saved afterwards even when loadUserStatusInfo
    // returned null.
    if (VTKTHelper.isChangedHashingToken(instance , SHARED_KEY_POSTALCODE, vtkt)) {
      LogUtil.d("sendReproZipCode: ハッシュ値が変更されました")
      setZipCodeProfile(this.loadUserStatusInfo())
      // vtktを更新
      VTKTHelper.saveHashingVtkt(instance , SHARED_KEY_POSTALCODE, vtkt)
      LogUtil.d("sendReproZipCode: ハッシュ値が保存されました")
    }
  }

  /**
   * ZipCodeをユーザプロパティに設定する
   * @param user ユーザ情報
   */
  private fun setZipCodeProfile(user: User?) {
    // The zip code is sent only for a successful response that carries userif.
    if (user != null && user.isResultsSuccess() && user.userif != null) {
      LogUtil.d("setZipCodeProfile: " + user.userif.userZipCode)
      ReproUtil.sendUserProfile(ReproUserProfileName.USER_ZIPCODE, user.userif.userZipCode)
    }
  }

  /*
   * ユーザ状態を更新して取得
   */
  private fun loadUserStatusInfo(): User? {
    // Blocks the caller. refresh completes before getUserStatusInfo is read, and a non-Success
    // result becomes null.
    return runBlocking {
      userStatusInfoRepository.refresh()
      val result = userStatusInfoRepository.getUserStatusInfo()
      if (result is Result.Success) {
        result.data
      } else {
        null
      }
    }
  }
}
