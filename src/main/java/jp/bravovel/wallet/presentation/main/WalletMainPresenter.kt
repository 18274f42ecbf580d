/*
 * Drives the wallet main screen. On start-up it decides whether to show a forced or a recommended
 * update dialog. After that it runs an ID sync check and, when the user has agreed, sends the
 * advertising ID. It also loads side-menu and Jbank data through the repositories. Work runs in
 * coroutines on the presenter's own Job with the Default dispatcher, and the dialog calls switch
 * to Main. Shared preferences carry state between the steps: idSyncStatus written by the sync
 * request is read back to pick the next screen, and advertisingID with advertisingIDSynced decides
 * whether to send.
 */
package jp.bravovel.wallet.presentation.main

import jp.bravovel.wallet.common.ActionConstants
import jp.bravovel.wallet.common.WalletCommon
import jp.bravovel.wallet.data.repository.IdSyncInfoRepository
import jp.bravovel.wallet.data.repository.JbankInfoRepository
import jp.bravovel.wallet.data.repository.SharedPreferencesRepository
import jp.bravovel.wallet.data.repository.SideMenuInfoRepository
import jp.bravovel.wallet.data.repository.VersionInfoRepository
import jp.bravovel.wallet.data.source.Result
import jp.bravovel.wallet.enums.JbankStatus
import jp.bravovel.wallet.logic.param.GetTopScreenDataParam
import jp.bravovel.wallet.model.CoreDataManager
import jp.bravovel.wallet.model.IdSyncInfo
import jp.bravovel.wallet.model.VersionInfo
import jp.bravovel.wallet.model.WalletInfo
import jp.bravovel.wallet.util.LogUtil
import jp.co.evvefen.smartplatform.bridge.CoreSupport
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

class WalletMainPresenter(
    private val sharedPreferencesRepository: SharedPreferencesRepository,
    private val versionInfoRepository: VersionInfoRepository,
    private val idSyncInfoRepository: IdSyncInfoRepository,
    private val sideMenuInfoRepository: SideMenuInfoRepository,
    private val jbankInfoRepository: JbankInfoRepository,
    val walletMainView: WalletMainContract.View
) : WalletMainContract.Presenter, CoroutineScope {

    /**
     * Stays true until onLoad finishes its first run. While it is true, checkVersionUpdate uses
     * the update info handed over by the view instead of querying the repository.
     */
    private var firstLoad = true

    private val job = Job()
    /**
     * Every launch here uses this context by default. Cancelling job in onFinish cancels each
     * coroutine started by this presenter, and any launched afterwards is cancelled at once.
     */
    override val coroutineContext
        get() = Dispatchers.Default + job

    init {
        // Registers itself with the view at construction, so the view can call back as soon as the
        // presenter exists.
        walletMainView.presenter = this
    }

    override fun start() {
        onLoad()
    }

    override fun stop() {
        onCancel()
    }

    override fun checkVersionUpdate() {
        if (walletMainView.isShownVersionDialog()) { // 多重起動防止
            return
        }

        if (firstLoad) {
            // If the view has no update info, no dialog is shown and the ID sync check is skipped
            // as well.
            val updateInfo = walletMainView.getVersionUpdateInfo() ?: return

            when {
                isVersionForceUpdate(updateInfo.updateStatusCode) -> walletMainView.showForceUpdateDialog()
                isVersionRecommendUpdate(updateInfo.updateStatusCode) -> walletMainView.showRecommendUpdateDialog()
                else -> checkIdSync()
            }

        } else {
            // shouldVersionUpdate refreshes the version info first, and the two checks after it
            // read that refreshed data without refreshing again. This order matters: putting a
            // check first would classify data that has not been refreshed.
            launch(Dispatchers.Default) {
                if (!shouldVersionUpdate()) {
                    checkIdSync()

                } else if (isVersionForceUpdate()) {
                    withContext(Dispatchers.Main) {
                        walletMainView.showForceUpdateDialog()
                    }
                } else if (isVersionRecommendUpdate()) {
                    withContext(Dispatchers.Main) {
                        walletMainView.showRecommendUpdateDialog()
                    }
                }
            }
        }
    }

    override fun shouldVersionUpdate(): Boolean {
        // Only this path refreshes the version info. A failed load counts as no update needed.
        val info = loadVersionInfo(true) ?: return false

        return isVersionForceUpdate(info.appCheckResultCode)
                || isVersionRecommendUpdate(info.appCheckResultCode)
    }

    override fun isVersionForceUpdate(): Boolean {
        val info = loadVersionInfo(false) ?: return false
        return isVersionForceUpdate(info.appCheckResultCode)
    }

    override fun isVersionRecommendUpdate(): Boolean {
        val info = loadVersionInfo(false) ?: return false
        return isVersionRecommendUpdate(info.appCheckResultCode)
    }

    override fun checkIdSync() {
        // ID sync runs only for a logged-in user.
        if (!CoreSupport.isLoggedStatus()) return

        launch(Dispatchers.Default) {
            val idSyncStatus = getIdSyncStatus()

            // Example: a 200 response with message none stores none, and showIdSync reads none
            // back and opens the user agreement. A non-200 response stores bad even if the message
            // was none, so showIdSync opens the internet error screen instead.
            when (idSyncStatus) {
                "" -> { /** do nothing */}
                null -> { /** do nothing */}
                "none" -> showIdSync()
                "bad" -> putSharedPreferences("idSyncStatus", "bad")
                else -> putSharedPreferences("idSyncStatus", idSyncStatus)
            }

            // Called for every status, but sendAdId acts only on agreed.
            sendAdId(idSyncStatus)
        }
    }

    override fun onLoad() {
        if (walletMainView.shouldUpdateSideMenuInfo()) {
            loadSideMenuInfo()
        } else {
            // When the side menu needs no reload, the view is still refreshed if CoreDataManager's
            // intent flag is set.
            if (CoreDataManager.getmIntentTransFlgOnly()) {
                walletMainView.updateSideMenuInfo()
            }
        }

        firstLoad = false
    }

    override fun onCancel() {
        cancelVersionInfo()
        cancelIdSyncInfo()
    }

    override fun onFinish() {
        // Cancels all of this presenter's coroutines, then resets the DuringStartup preference to
        // 0.
        job.cancel()
        putSharedPreferences("DuringStartup", 0)
    }

    override fun getJbankStatus(): JbankStatus {
        // Blocks the calling thread until the Jbank info has been refreshed and read. A failed
        // step or a missing field yields JbankStatus.ERROR.
        return loadJbankInfo()?.jbankInfo?.jbankStatus ?: JbankStatus.ERROR
    }

    private fun isVersionForceUpdate(updateStatusCode: Int): Boolean {
        return (updateStatusCode == ActionConstants.AppVersionUp.FORCE)
    }

    private fun isVersionRecommendUpdate(updateStatusCode: Int): Boolean {
        // A recommendation counts only while WalletCommon's recommend flag is false. A forced
        // update ignores that flag.
        if (updateStatusCode == ActionConstants.AppVersionUp.RECOMMENDATION &&
                !WalletCommon.getRecommendAppVersionUpFlg()) {
            return true
        }
        return false
    }

    /**
     * runBlocking makes the suspend repository calls synchronous, so callers wait for the result.
     * A non-Success result becomes null.
     */
    private fun loadVersionInfo(forceUpdate: Boolean): VersionInfo? = runBlocking {
        if (forceUpdate) {
            versionInfoRepository.refreshVersionInfo()
        }

        val result = versionInfoRepository.getVersionInfo()
        (result as? Result.Success)?.data
    }

    private  fun cancelVersionInfo() = launch {
        versionInfoRepository.cancel()
    }

    private fun getIdSyncStatus(): String? {
        val info = loadIdSyncInfo("status") ?: return null
        val resultCode = info.resultCode
        val resultMessage = info.resultMessage

        // Only a 200 response with a non-empty message writes that message to idSyncStatus, and
        // any other code writes bad. The message is returned in both cases.
        if (resultCode == 200) {
            if (resultMessage.isNotEmpty()) {
                putSharedPreferences("idSyncStatus", resultMessage)
            }
        } else {
            putSharedPreferences("idSyncStatus", "bad")
            LogUtil.e(" IdSync : request type : status : failed http status : $resultCode")
        }
        return resultMessage
    }

    private fun sendAdId(idSyncStatus: String?) {
        if (idSyncStatus != "agreed") return

        if (shouldSendAdId()) {
            val info = loadIdSyncInfo("send") ?: return

            val resultCode = info.resultCode
            val advertisingIDValue: String? = getSharedPreferencesStringValue("advertisingID")

            // On success the sent ID is recorded as synced, so shouldSendAdId returns false next
            // time, and the pending idSyncStatus is removed.
            if (resultCode == 200) {
                advertisingIDValue?.let {
                    putSharedPreferences("advertisingIDSynced", advertisingIDValue)
                }

                removeSharedPreferencesKey("idSyncStatus")

            } else {
                LogUtil.e(" IdSync : request type : send : failed http status : $resultCode")
            }
        }
    }

    private fun loadIdSyncInfo(status: String): IdSyncInfo? = runBlocking {
        // getIdSyncInfo takes no argument, so the request type is written to preferences before
        // that call is made.
        putSharedPreferences("idSyncRequestType", status)

        val result = idSyncInfoRepository.getIdSyncInfo()
        (result as? Result.Success)?.data
    }

    private fun cancelIdSyncInfo() = launch {
        idSyncInfoRepository.cancel()
    }

    /**
     * Runs on Main. The view is refreshed only when the repository returns Success.
     */
    private fun loadSideMenuInfo() = launch(Dispatchers.Main) {
        val param = GetTopScreenDataParam.Builder()
            .setUserFlg(true)
            .setPrepaidFlg(true)
            .setPointFlg(true)
            .setCreditFlg(true)
            .build()

        val result = sideMenuInfoRepository.getSideMenuInfo(param)
        if (result is Result.Success) {
            walletMainView.updateSideMenuInfo()
        }
    }

    private fun loadJbankInfo(): WalletInfo? = runBlocking {
        jbankInfoRepository.refreshJbankInfo()

        val param = GetTopScreenDataParam.Builder()
            .setUserFlg(true)
            .setPrepaidFlg(true)
            .setJBankFlg(true)
            .build()

        val result = jbankInfoRepository.getJbankInfo(param)
        (result as? Result.Success)?.data
    }

    private fun putSharedPreferences(key: String, value: Any) {
        sharedPreferencesRepository.putValue(Pair(key, value))
    }

    private fun removeSharedPreferencesKey(key: String) {
        sharedPreferencesRepository.removeKey(key)
    }

    private fun getSharedPreferencesStringValue(key: String): String? {
        val result = sharedPreferencesRepository.getStringValue(key)
        return (result as? Result.Success)?.data
    }

    private fun getSharedPreferencesBooleanValue(key: String): Boolean {
        val result = sharedPreferencesRepository.getBooleanValue(key)
        // A missing or failed read counts as false, so advertisingOptOutEnabled is treated as off.
        return (result as? Result.Success)?.data ?: false
    }

    private fun showIdSync() {
        val idSyncStatus = getSharedPreferencesStringValue("idSyncStatus")

        // Any other stored value, including agreed or null, opens nothing.
        when (idSyncStatus) {
            "none" -> walletMainView.startUserAgreementActivity(1)
            "bad" -> walletMainView.startInterNetErrorActivity(1)
        }
    }

    private fun shouldSendAdId(): Boolean {
        val advertisingIdValue: String? = getSharedPreferencesStringValue("advertisingID")

        if (advertisingIdValue.isNullOrEmpty()) {
            return false
        }

        val advertisingSyncedIdValue: String? =
            getSharedPreferencesStringValue("advertisingIDSynced")

        // Example: advertisingID A with no synced value gives true. Once a successful send stores
        // A as synced, the check gives false until the ID changes.
        return advertisingIdValue != advertisingSyncedIdValue
                && !getSharedPreferencesBooleanValue("advertisingOptOutEnabled")
    }
}
