/*
 * Drives the real-time charge authentication screen. It queries auto-charge use through the
 * repository, picks the next screen from the returned authentication status, and checks terms
 * agreement before going home. Work runs on Dispatchers.Default under one Job, and every view call
 * is posted to Dispatchers.Main as a child of that Job, so stop() cancels both pending work and
 * pending screen changes. After stop(), only retryExecuteAutoChargeApi() can run the query again,
 * because it replaces the cancelled Job.
 */
package jp.bravovel.wallet.presentation.autocharge

import jp.bravovel.wallet.activity.WalletApplication
import jp.bravovel.wallet.constants.RealTimeChargeAuthInquiryConstants
import jp.bravovel.wallet.core.util.AutoChargeInfoHelper
import jp.bravovel.wallet.core.util.AutoChargeUseHelper
import jp.bravovel.wallet.data.repository.AutoChargeUseInquiryInfoRepository
import jp.bravovel.wallet.data.source.Result
import jp.bravovel.wallet.data.source.remote.api.model.AutoChargeUseInquiry
import jp.bravovel.wallet.ppm.PrivacyPolicyManagerModel
import jp.bravovel.wallet.ppm.PrivacyPolicyManagerModelImpl
import jp.bravovel.wallet.ppm.model.GetAgreementStateInfo
import jp.bravovel.wallet.qr.remote.model.AgreementModel
import jp.bravovel.wallet.util.PrefUtil

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

/**
 * リアルタイムチャージ認証画面のプレゼンテータ
 */
class RealTimeChargeAuthPresenter(
    private val autoChargeUseInquiryInfoRepository: AutoChargeUseInquiryInfoRepository,
    private val view: RealTimeChargeAuthInquiryContract.View
) : RealTimeChargeAuthInquiryContract.Presenter, CoroutineScope {
    /**
     * This is a getter, so each launch reads the current job. After retryExecuteAutoChargeApi
     * swaps in a new Job, later coroutines attach to it instead of the cancelled one.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Default + job

    /**
     * Parent of every coroutine this presenter launches on its own scope. It is cancelled by
     * stop() and replaced only by retryExecuteAutoChargeApi().
     */
    private var job = Job()

    init {
        // Registers itself with the view at construction, so the view holds this presenter as soon
        // as it exists.
        view.presenter = this
    }

    override fun start() {
        executeAutoChargeApi()
    }

    override fun stop() {
        // Cancels any in-flight query and any queued view updates launched under the job.
        job.cancel()
        // A separate scope is needed here because launches on this presenter's own scope are
        // cancelled with the job, which would leave the loading indicator showing.
        CoroutineScope(Dispatchers.Main).launch {
            view.setProgressIndicator(false)
        }
    }

    override fun executeAutoChargeApi() {
        // Posted to Main as a child of job, so it is dropped if stop() has already run.
        setProgressIndicator(true)

        launch {
            // Blocks this Default worker thread until the repository answers; null stands for any
            // non-success result.
            val autoChargeUseInquiry: AutoChargeUseInquiry? = requestAutoChargeUseApi()

            when {
                autoChargeUseInquiry == null -> {
                    // API結果が取得できない場合は異常表示
                    setOnAutoChargeErrorDialog(-1)
                }
                // A result code the view reports as VTKT-disabled only hides the loading indicator
                // (last branch) and shows nothing else.
                view.isVTKTEnabled(autoChargeUseInquiry.resultCode) -> {
                    when {
                        // 処理結果がエラーの場合はエラー画面表示して終了
                        autoChargeUseInquiry.hasResultError() -> {
                            // Returning here also skips saving autoChargeInfo below; every other
                            // branch falls through to that save.
                            setOnAutoChargeErrorDialog(-1)
                            return@launch
                        }
                        autoChargeUseInquiry.authif != null -> {
                            // Error type -2 is sent only for MAINTENANCE_RESPONSE_POSSESSION;
                            // every other failure, including an unknown status, uses -1.
                            when(autoChargeUseInquiry.authif.authUsable) {
                                RealTimeChargeAuthInquiryConstants.AuthenticationStatus.POSSESSION.statusCode -> {
                                    showAuthenticationPage()
                                }
                                RealTimeChargeAuthInquiryConstants.AuthenticationStatus.NON.statusCode -> {
                                    // オートチャージ使用情報更新
                                    AutoChargeUseHelper.updateAutoChargeUseInfo(WalletApplication.getInstance(), true)
                                    // Auto-charge use is stored as true before the agreement
                                    // check, so it stays stored even if the user is later sent to
                                    // the privacy policy.
                                    checkMoveToNext()
                                }
                                RealTimeChargeAuthInquiryConstants.AuthenticationStatus.MAINTENANCE_RESPONSE_POSSESSION.statusCode -> {
                                    // リアルタイムチャージシステムメンテナンス中表示
                                    setOnAutoChargeErrorDialog(-2)
                                }
                                RealTimeChargeAuthInquiryConstants.AuthenticationStatus.MAINTENANCE_RESPONSE_NON.statusCode -> {
                                    // 異常表示
                                    setOnAutoChargeErrorDialog(-1)
                                }
                                else -> {
                                    // 上記以外のステータス（未設定含む）の場合はエラー画面を表示させる
                                    setOnAutoChargeErrorDialog(-1)
                                }
                            }
                        }
                        else -> {
                            // 認証情報が無い場合は異常表示
                            setOnAutoChargeErrorDialog(-1)
                        }
                    }

                    // オートチャージ情報保存
                    if (autoChargeUseInquiry.autoChargeInfo != null) {
                        // Runs after the status dispatch above, so it happens alongside the auth
                        // page or navigation already started.
                        AutoChargeInfoHelper.updateAutoChargeInfo(WalletApplication.getInstance(), autoChargeUseInquiry.autoChargeInfo!!)
                    } else {
                        setOnAutoChargeErrorDialog(-1)
                    }
                }
                else -> {
                    // VTKTが無効の場合はローディングを解除
                    setProgressIndicator(false)
                }
            }
        }
    }

    override fun executeAgreements() {
        setProgressIndicator(true)

        // Runs on Default, because checkMoveToNext creates a PrivacyPolicyManagerModelImpl and may
        // start an agreement-state query.
        launch {
            // ホーム画面へ遷移させるか確認する
            checkMoveToNext()
        }
    }

    override fun retryExecuteAutoChargeApi() {
        // The previous Job may have been cancelled by stop(). Without a new one, every launch
        // below would be cancelled at once and nothing would happen.
        job = Job()
        executeAutoChargeApi()
    }

    /**
     * オートチャージ使用照会API実行
     */
    private fun requestAutoChargeUseApi(): AutoChargeUseInquiry? {
        // runBlocking bridges the suspend repository call. It is only called from a
        // Default-dispatched coroutine, which keeps the main thread free.
        return runBlocking {
            val result = autoChargeUseInquiryInfoRepository.getAutoChargeUseInquiryInfo()
            // Any non-Success Result collapses to null, and the caller shows that as error type
            // -1.
            return@runBlocking (if (result is Result.Success) result.data else null)
        }
    }
    /**
     * ローディング処理設定
     */
    private fun setProgressIndicator(isShowingProgressIndicator: Boolean) {
        launch(Dispatchers.Main) {
            view.setProgressIndicator(isShowingProgressIndicator)
        }
    }

    /**
     * エラー画面表示
     */
    private fun setOnAutoChargeErrorDialog(errorType: Int) {
        launch(Dispatchers.Main) {
            view.showErrorDialog(errorType)
        }
    }

    /**
     * 認証画面表示
     */
    private fun showAuthenticationPage() {
        launch(Dispatchers.Main) {
            view.showAuthenticationPage()
        }
    }

    /**
     * ホーム画面へ遷移するか確認する
     */
    private fun checkMoveToNext() {
        // 規約に同意したアプリバージョンを保存する
        AgreementModel.setTermsLastAgreedAppVersion()
        // 規約同意しているか確認する
        val ppmModel = PrivacyPolicyManagerModelImpl(WalletApplication.getInstance())
        // Only an expired last agreement date triggers the async agreement-state query; otherwise
        // the user goes straight home (else branch).
        if (ppmModel.isLastAgreementDateExpired()) {
            // 期限が切れていたら同意されたか確認する
            ppmModel.getAgreementStateInfoAsync(object : PrivacyPolicyManagerModel.PrivacyPolicyManagerCallback<GetAgreementStateInfo> {
                override fun onFinish(result: GetAgreementStateInfo) {
                    // A failed query, or a result code the view reports as VTKT-disabled, still
                    // sends the user home instead of holding them on the agreement.
                    if (result.isError || !view.isVTKTEnabled(result.resultCode)) {
                        moveToHome()
                    } else if (result.shouldShowAgreement()) {
                        // The last agreement date is left unchanged here, so the next check
                        // queries the agreement state again.
                        moveToPrivacyPolicy()
                    }
                    else {
                        // 同意済みのため最終同意日時を更新する
                        ppmModel.updateLastAgreementDate()
                        // 規約の同意状態を QR非接触の設定値に反映する
                        try {
                            // Stores the status of the "A014A" flag. If getValidAgreementFlag
                            // throws, the catch stores null instead, and the user still goes home.
                            PrefUtil.putSpValStr(
                                WalletApplication.getInstance(),
                                "keyPpmQrAgreementStatus",
                                result.getValidAgreementFlag("A014A").status
                            )
                        } catch (e: Exception) {
                            // 同意情報が取得できない場合はnullを設定しておく
                            PrefUtil.putSpValStr(
                                WalletApplication.getInstance(),
                                "keyPpmQrAgreementStatus",
                                null
                            )
                        }
                        moveToHome()
                    }
                }
            })
        } else {
            moveToHome()
        }
    }

    /**
     * ホーム画面へ遷移
     */
    fun moveToHome() {
        // This method is public but not part of the contract. The Main launch makes it usable from
        // the agreement callback on whatever thread that callback runs. It also keeps the call
        // under job, so stop() cancels it.
        launch(Dispatchers.Main) {
            view.moveToHome()
        }
    }

    /**
     * プライバシポリシー画面へ遷移
     */
    fun moveToPrivacyPolicy() {
        launch(Dispatchers.Main) {
            view.moveToPrivacyPolicy()
        }
    }
}
