/*
 * Loads a Ponta point-use inquiry and then a point-history inquiry on a background coroutine, and
 * pushes each result to the view on the main thread. onLoad and onLoadForceUpdate turn the
 * progress indicator on and launch a coroutine. It fetches the use inquiry and shows the held
 * points, then fetches the history and copies the use inquiry's linked-Ponta flag into it. The
 * history view update is the only place the indicator is turned off, so both steps always run in
 * that order. Any repository result other than Result.Success becomes null and is shown as an
 * error view.
 */
package jp.bravovel.wallet.presentation.point.history

import jp.bravovel.wallet.activity.WalletApplication
import jp.bravovel.wallet.constants.GaFbConstants
import jp.bravovel.wallet.core.util.ACSTHelper
import jp.bravovel.wallet.data.repository.PontaPointHistoryInquiryInfoRepository
import jp.bravovel.wallet.data.repository.PontaPointUseInquiryInfoRepository
import jp.bravovel.wallet.data.source.Result
import jp.bravovel.wallet.data.source.remote.api.model.PontaPointHistoryInquiry
import jp.bravovel.wallet.data.source.remote.api.model.PontaPointHistoryInquiryRequest
import jp.bravovel.wallet.data.source.remote.api.model.PontaPointUseInquiry
import jp.bravovel.wallet.data.source.remote.api.model.PontaPointUseInquiryRequest
import jp.bravovel.wallet.model.RequestParameter
import jp.bravovel.wallet.util.AuPayAgreementStatusHelper
import jp.bravovel.wallet.util.LogUtil
import jp.bravovel.wallet.util.SchemeUtil
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class PointHistoryPresenter(
    private val pontaPointUseInquiryInfoRepository: PontaPointUseInquiryInfoRepository,
    private val pontaPointHistoryInquiryInfoRepository: PontaPointHistoryInquiryInfoRepository,
    private val pointHistoryView: PointHistoryContract.View
) : PointHistoryContract.Presenter, CoroutineScope {

    init {
        // Hands this presenter to the view as soon as it is built, so the view can call onLoad
        // without separate wiring.
        pointHistoryView.presenter = this
    }

    private val job = Job()

    /**
     * Built fresh on each access, but always with the same job, so every coroutine launched here
     * is a child of that one job and runs on Dispatchers.Default.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Default + job

    override fun start() { }

    override fun stop() { }

    /**
     * Reads the scheme state before launching, while updatePointPossessionView clears it later. So
     * only a load made while the point-history scheme is still set forces a use-inquiry refresh.
     * The history refresh follows forceUpdate alone, and filterYearMonth, which may be null, goes
     * only into the history request.
     */
    override fun onLoad(forceUpdate: Boolean, filterYearMonth: String?) {
        // スキームによる呼び出し取得
        val scheme = SchemeUtil.getUrl(WalletApplication.getInstance())
        val pointHistoryScheme = SchemeUtil.isPointHistoryScheme(scheme)

        pointHistoryView.setProgressIndicator(true)
        // The use inquiry must finish first because its isLinkedPonta() feeds the history copy. If
        // it fails, the null result gives isLinkedPonta = null, and the history is still loaded.
        launch {
            // ポイント利用照会（スキーム経由の場合は強制更新）
            val pontaPointUseInquiry = loadPointUseInfo(pointHistoryScheme, getPontaPointUseInquiryRequest(pointHistoryView.getUserStatusCode()))
            updatePointPossessionView(pontaPointUseInquiry)

            // ポイント（利用履歴）情報を取得
            val pontaPointHistoryInquiry =
                loadPointHistoriesInfo(forceUpdate, PontaPointHistoryInquiryRequest(filterYearMonth))?.copy(isLinkedPonta = pontaPointUseInquiry?.isLinkedPonta())
            updatePointHistoriesView(pontaPointHistoryInquiry)
        }
    }

    /**
     * Same flow as onLoad, but both repositories are always refreshed and the scheme is not
     * consulted.
     */
    override fun onLoadForceUpdate(filterYearMonth: String?) {
        pointHistoryView.setProgressIndicator(true)
        launch {
            // ポイント利用照会
            val pontaPointUseInquiry = loadPointUseInfo(true, getPontaPointUseInquiryRequest(pointHistoryView.getUserStatusCode()))
            updatePointPossessionView(pontaPointUseInquiry)

            // ポイント（利用履歴）情報を取得
            val pontaPointHistoryInquiry =
                loadPointHistoriesInfo(true, PontaPointHistoryInquiryRequest(filterYearMonth))?.copy(isLinkedPonta = pontaPointUseInquiry?.isLinkedPonta())
            updatePointHistoriesView(pontaPointHistoryInquiry)
        }
    }

    /**
     * Calling refresh() before the get makes the repository fetch again rather than reuse what it
     * holds. Any failure result is reduced to null, so callers cannot tell the kind of error.
     */
    private suspend fun loadPointUseInfo(forceUpdate: Boolean, requestParameter: RequestParameter): PontaPointUseInquiry? {
        return withContext(Dispatchers.Default) {
            LogUtil.d("[PontaPointUseInquiry] forceUpdate=$forceUpdate request=$requestParameter")
            if (forceUpdate) {
                pontaPointUseInquiryInfoRepository.refresh()
            }
            val response = pontaPointUseInquiryInfoRepository.getPontaPointUseInquiryInfo(requestParameter)
            if (response is Result.Success) {
                return@withContext response.data
            } else {
                return@withContext null
            }
        }
    }

    /**
     * Mirrors loadPointUseInfo for the history repository, without the debug log.
     */
    private suspend fun loadPointHistoriesInfo(forceUpdate: Boolean, requestParameter: RequestParameter): PontaPointHistoryInquiry? {
        return withContext(Dispatchers.Default) {
            if (forceUpdate) {
                pontaPointHistoryInquiryInfoRepository.refresh()
            }
            val response = pontaPointHistoryInquiryInfoRepository.getPontaPointHistoryInquiryInfo(requestParameter)
            if (response is Result.Success) {
                return@withContext response.data
            } else {
                return@withContext null
            }
        }
    }

    /**
     * Corporate is checked before maintenance, and maintenance before success. A response flagged
     * both corporate and successful therefore finishes the activity instead of showing points. The
     * default null argument is never used by the callers here.
     */
    private suspend fun updatePointPossessionView(response: PontaPointUseInquiry? = null) {
        withContext(Dispatchers.Main) {
            when {
                response != null -> {
                    when {
                        // 法人ユーザーの場合アクティビティ終了
                        response.isCorporateUser() -> {
                            pointHistoryView.finishActivity()
                        }
                        // メンテナンスの場合アクティビティ終了
                        response.isMaintenance() -> {
                            pointHistoryView.finishActivity()
                        }
                        // 正常の場合
                        response.isResultsSuccess() -> {
                            pointHistoryView.updatePointPossessionFragment(response)
                        }
                        // その他エラー
                        else -> {
                            pointHistoryView.updatePointPossessionFragmentError()
                        }
                    }
                }
                else -> {
                    // その他エラー
                    pointHistoryView.updatePointPossessionFragmentError()
                }
            }

            // スキームの解除条件に引っかかっていれば（ポイント履歴連携）解除
            val scheme = SchemeUtil.getUrl(WalletApplication.getInstance())
            if (SchemeUtil.isPointHistoryScheme(scheme)) {
                SchemeUtil.resetSchemePref(WalletApplication.getInstance())
            }
        }
    }

    /**
     * The checks run in a different order than for the use inquiry, with success tested before
     * corporate and maintenance. Each branch sends its own GA screen, formatted with
     * linkedPontaForGaString.
     */
    private suspend fun updatePointHistoriesView(response: PontaPointHistoryInquiry? = null) {
        withContext(Dispatchers.Main) {
            when {
                response != null -> {
                    when {
                        // 正常の場合
                        response.isResultsSuccess -> {
                            // ポイント（利用履歴）を更新
                            pointHistoryView.updatePointHistories(response)

                            // GA発火
                            pointHistoryView.sendGAScreen(String.format(GaFbConstants.Screen.POINT_HISTORY.screenName, response.linkedPontaForGaString))
                            // FB発火
                            pointHistoryView.sendFBScreen(GaFbConstants.Screen.POINT_HISTORY_FOR_FIREBASE.screenName)

                            // An over-limit history sends a second GA screen, the details one, in
                            // addition to the normal history screen.
                            if (response.isLimitOverHistory) {
                                pointHistoryView.sendGAScreen(String.format(GaFbConstants.Screen.POINT_HISTORY_DETAILS.screenName, response.linkedPontaForGaString))
                            }
                        }
                        // 法人ユーザーの場合
                        response.isCorporateUser -> {
                            pointHistoryView.updatePointHistoriesInfoCorporateUser()
                        }
                        // システムメンテナンス中
                        response.isMaintenance -> {
                            pointHistoryView.updatePointHistoryMaintenance()
                            pointHistoryView.sendGAScreen(String.format(GaFbConstants.Screen.POINT_HISTORY_MAINTENANCE.screenName, response.linkedPontaForGaString))
                        }
                        // その他エラー
                        else -> {
                            updatePointHistoriesErrorView(response.linkedPontaForGaString)
                        }
                    }
                }
                else -> {
                    // その他エラー
                    updatePointHistoriesErrorView()
                }
            }
            // Clears the indicator that onLoad or onLoadForceUpdate set. It runs after every
            // branch, including a null response.
            pointHistoryView.setProgressIndicator(false)
        }
    }

    /**
     * Shows the history error view and sends the error GA screen. When there is no response, an
     * empty string fills the screen-name format.
     */
    private fun updatePointHistoriesErrorView(linkedPontaForGaString: String = "") {
        pointHistoryView.updatePointHistoriesError()
        pointHistoryView.sendGAScreen(String.format(GaFbConstants.Screen.POINT_HISTORY_ERROR.screenName, linkedPontaForGaString))
    }

    /**
     * Builds the use-inquiry request from the view's user status code (which may be null), the
     * current au PAY agreement status, and the ACST value decrypted via the application context.
     */
    private fun getPontaPointUseInquiryRequest(userStatusCode: String?): PontaPointUseInquiryRequest {
        return PontaPointUseInquiryRequest(
            userStatusCode = userStatusCode,
            usePayStatus = AuPayAgreementStatusHelper.getStatus(),
            acst = ACSTHelper.decrypt(WalletApplication.getInstance())
        )
    }
}
