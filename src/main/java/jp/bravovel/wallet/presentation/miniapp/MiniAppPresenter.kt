/*
 * Connects a mini-app view to three repositories by answering its requests: balance, QR result,
 * location, push-setting status and redirect URL. Most replies are model objects turned into JSON
 * and handed back through the view's response methods, and most paths then switch the progress
 * indicator off. The balance inquiry runs in a coroutine under this presenter's own Job and
 * reports on the Main dispatcher. The top-screen and convenient-info loads block the calling
 * thread with runBlocking. The redirect path loads wallet info, derives query parameters from it
 * and the incoming URI, and appends the non-null ones to a default URL.
 */
package jp.bravovel.wallet.presentation.miniapp

import android.content.Context
import android.content.Intent
import android.net.Uri
import jp.bravovel.wallet.core.extension.requestParameterToString
import jp.bravovel.wallet.core.util.PaymentInfoCacheHelper
import jp.bravovel.wallet.data.repository.ConvenientInfoRepository
import jp.bravovel.wallet.data.repository.MiniAppBalanceInquiryRepository
import jp.bravovel.wallet.data.repository.MiniAppTopScreenInquiryRepository
import jp.bravovel.wallet.data.source.Result
import jp.bravovel.wallet.data.source.remote.api.model.MiniAppBalanceInquiry
import jp.bravovel.wallet.data.source.remote.api.model.MiniAppLocationAddress
import jp.bravovel.wallet.data.source.remote.api.model.MiniAppPushSetting
import jp.bravovel.wallet.data.source.remote.api.model.MiniAppQrCode
import jp.bravovel.wallet.db.entity.ConvenientEntity
import jp.bravovel.wallet.enums.PrepaidCardStatus
import jp.bravovel.wallet.logic.param.GetTopScreenDataParam
import jp.bravovel.wallet.model.WalletInfo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl
import kotlin.coroutines.CoroutineContext

class MiniAppPresenter(
    private val miniAppTopScreenInquiryRepository: MiniAppTopScreenInquiryRepository,
    private val miniAppBalanceInquiryRepository: MiniAppBalanceInquiryRepository,
    private val convenientInfoRepository: ConvenientInfoRepository,
    private val miniAppView: MiniAppContract.View
) : MiniAppContract.Presenter, CoroutineScope {

    /**
     * The getter reads job on each access rather than at construction, so the later declaration of
     * job does not matter here; launches below replace the Default dispatcher with Main but keep
     * job as parent.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Default + job

    init {
        // The presenter registers itself while it is being built, so the view can reach it as soon
        // as construction ends.
        miniAppView.presenter = this
    }

    private val job = Job()

    override fun start() {}
    override fun stop() {}

    override fun onCancel() {}

    override fun onFinish() {}

    override fun onLoad() {}

    /**
     * The view is updated on Main, while the repository call itself is moved to Default inside
     * loadMiniAppBalanceInquiry; any failure sends the JSON of an empty MiniAppBalanceInquiry, so
     * the view gets a reply in every case.
     */
    override fun balanceInquiry() {
        launch(Dispatchers.Main) {
            miniAppView.responseBalanceInquiry(
                loadMiniAppBalanceInquiry()?.toJson() ?: MiniAppBalanceInquiry().toJson()
            )
            miniAppView.setProgressIndicator(false)
        }
    }

    /**
     * Any result other than Result.Success collapses to null, so callers cannot tell an error from
     * other outcomes.
     */
    suspend fun loadMiniAppBalanceInquiry(): MiniAppBalanceInquiry? {
        return withContext(Dispatchers.Default) {
            when (val result = miniAppBalanceInquiryRepository.getMiniAppBalanceInquiry()) {
                is Result.Success -> result.data
                else -> null
            }
        }
    }

    override fun launchScanCamera() {
        miniAppView.launchScanCamera()
        miniAppView.setProgressIndicator(false)
    }

    override fun resultQrCode(qrCode: String?) {
        // A null qrCode is put into the model as it is.
        miniAppView.responseQrCode(MiniAppQrCode(qrCode = qrCode).toJson())
    }

    /**
     * This only asks the view to fetch a position; the answer comes back later through
     * resultLocationAddress.
     */
    override fun locationAddress() {
        launch(Dispatchers.Main) {
            miniAppView.getLocationAddress()
        }
    }

    override fun resultLocationAddress(latitude: Double?, longitude: Double?) {
        miniAppView.responseLocationAddress(
            MiniAppLocationAddress(
                latitude = latitude,
                longitude = longitude
            ).toJson()
        )
        miniAppView.setProgressIndicator(false)
        miniAppView.clearSavedInstanceStateOnEventUrl() // 位置情報リクエストのonEventURLは消す
    }

    override fun openExternalBrowser(context: Context, uri: Uri) {
        // Any Throwable from startActivity, such as having no activity for the URI, is swallowed,
        // and the indicator is cleared either way.
        try {
            context.startActivity(Intent(Intent.ACTION_VIEW, uri))
        } catch (e: Throwable) {
            // no-op
        }
        miniAppView.setProgressIndicator(false)
    }

    /**
     * There are three outcomes: with notifications off, the settings dialog is shown; with them
     * on, either the recommendation dialog is shown or the push permission is sent as JSON; only
     * this last branch replies to the view.
     */
    override fun pushSettingStatus() {
        if (miniAppView.areNotificationsEnabled()) {
            // 通知を受け取ることをオススメするダイアログ表示の対応
            if (miniAppView.shouldShowPushAppSettingDialog()) {
                miniAppView.showPushAppSettingDialog()
            } else {
                miniAppView.responsePushSettingStatus(
                    MiniAppPushSetting(
                        permission = miniAppView.isPushSettingEnabled()
                    ).toJson()
                )
            }
        } else {
            // 通知を許可していない場合に表示するダイアログ表示の対応
            miniAppView.showPushSettingDialog()
        }
        miniAppView.setProgressIndicator(false)
    }

    /**
     * Returns null when wallet info cannot be loaded; otherwise every non-null parameter from
     * createRedirectRequestParameter is added as a query parameter, so a URI carrying service=a
     * adds service=a plus the wallet-derived keys.
     */
    override fun getRedirectUrl(uri: Uri?, defaultRedirectUrl: String): String? {
        return loadMiniAppTopScreenInquiry(miniAppView.shouldUpdateTopScreenInquiry())?.let { walletInfo ->
            HttpUrl.parse(defaultRedirectUrl)
                ?.newBuilder()?.also { builder ->
                    createRedirectRequestParameter(uri, walletInfo).toMap().forEach { (key, value) ->
                        if (value != null) builder.addQueryParameter(key, value)
                    }
                }?.build().toString()
        }
    }

    /**
     * Matching is exact string equality on convenientOutUrl; the first match wins, and null is
     * returned when nothing matches or the list failed to load.
     */
    override fun findConvenientEntityByUrl(miniAppSchemeUrl: String?): ConvenientEntity? =
        loadConvenientInfo()?.find { it.convenientOutUrl == miniAppSchemeUrl }

    private fun loadMiniAppTopScreenInquiry(forceUpdate: Boolean): WalletInfo? {
        // This blocks the caller until the repository returns; a forced update shows the indicator
        // and requests user, prepaid, JBank and static data, plus convenient data only when the
        // view asks for the close modal; nothing in this method hides the indicator again.
        return runBlocking {
            val result = if (!forceUpdate) {
                miniAppTopScreenInquiryRepository.getTopScreenInquiry()
            } else {
                miniAppView.setProgressIndicator(true)
                val param =
                    GetTopScreenDataParam.Builder()
                        .setUserFlg(true)
                        .setPrepaidFlg(true)
                        .setJBankFlg(true)
                        .setStaticFlg(true)
                        .setConvenientFlg(miniAppView.shouldShowCloseActionModal())
                        .build()
                miniAppTopScreenInquiryRepository.getTopScreenInquiry(param)
            }
            when (result) {
                is Result.Success -> result.data
                else -> null
            }
        }
    }

    private fun loadConvenientInfo(): List<ConvenientEntity>? {
        // This blocks the caller like the top-screen load and yields null on any non-Success
        // result.
        return runBlocking {
            when (val result = convenientInfoRepository.getConvenientInfo()) {
                is Result.Success -> result.data
                else -> null
            }
        }
    }

    private fun createRedirectRequestParameter(
        uri: Uri?,
        walletInfo: WalletInfo
    ): RedirectRequestParameter {
        // Without a URI every field stays null, so no query parameters are added at all.
        return if (uri != null) {
            val service = uri.getQueryParameter("service")
            val userType = walletInfo.userType?.type?.toString()
            // The order of checks sets priority: a corporate user whose card is also at
            // RESPONSE_LIMIT still reports CORPORATE_USER, and an error status is used only when
            // neither earlier case applies.
            val prepaid = when {
                walletInfo.isCorporateUser() -> PrepaidCardStatus.CORPORATE_USER.status
                walletInfo.prepaid.prepaidCardStatus == PrepaidCardStatus.RESPONSE_LIMIT -> PrepaidCardStatus.RESPONSE_LIMIT.status
                walletInfo.isPrepaidCardStatusError() || walletInfo.hasResultError() -> PrepaidCardStatus.ERROR.status
                else -> walletInfo.getPrepaidStatus().status
            }.toString()
            val aupayUsage =
                PaymentInfoCacheHelper.isAuPayAgreement().requestParameterToString()
            // The stage is sent only when the stage type is valid; otherwise it is null and left
            // out of the URL.
            val stageInfo =
                if (walletInfo.isValidUserStageType()) walletInfo.userStageType?.stage else null
            val additionParam = uri.getQueryParameter("addition_param")

            RedirectRequestParameter(
                service = service,
                userType = userType,
                prepaid = prepaid,
                aupayUsage = aupayUsage,
                stageInfo = stageInfo,
                additionParam = additionParam
            )
        } else {
            RedirectRequestParameter()
        }
    }

    private data class RedirectRequestParameter(
        val service: String? = null,
        val userType: String? = null,
        val prepaid: String? = null,
        val aupayUsage: String? = null,
        val stageInfo: String? = null,
        val additionParam: String? = null,
    ) {
        /**
         * The keys are the query parameter names; null values stay in the map and are filtered by
         * getRedirectUrl, and mapOf keeps this order for the appended parameters.
         */
        fun toMap() = mapOf(
            "service" to service,
            "user_type" to userType,
            "prepaid" to prepaid,
            "aupay_usage" to aupayUsage,
            "stage_info" to stageInfo,
            "addition_param" to additionParam,
        )
    }
}
