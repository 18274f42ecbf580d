/*
 * Drives the open-user agreement screen: loading fetches the user status and copies it into the
 * stored open-user edit record, and submitting sends the QR use start request and the agreement
 * update, then moves the view to the success screen. Requests run in coroutines on
 * Dispatchers.Default under one Job. Each repository call is wrapped in runBlocking, so each flow
 * reads top to bottom, and view updates switch to Dispatchers.Main. Failures go through
 * interruptQrApi or requestErrorDialog, which hide progress and show a dialog only if none is
 * showing. stop cancels requests in flight, and onDestroy cancels the Job so that coroutines
 * launched later are cancelled before they run.
 */
package jp.bravovel.wallet.presentation.signup.openuser

import android.content.Context

import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustEvent

import jp.bravovel.wallet.R
import jp.bravovel.wallet.data.repository.OpenUserEditRepository
import jp.bravovel.wallet.data.repository.QrUseStartInfoRepository
import jp.bravovel.wallet.data.repository.UpdateAgreementStateRepository
import jp.bravovel.wallet.data.repository.UserStatusInfoRepository
import jp.bravovel.wallet.data.source.Result
import jp.bravovel.wallet.data.source.remote.api.model.User
import jp.bravovel.wallet.model.registuser.OpenUserEdit
import jp.bravovel.wallet.model.registuser.OpenUserEditString
import jp.bravovel.wallet.qr.cache.QrPreferences
import jp.bravovel.wallet.qr.remote.model.AgreementInfo
import jp.bravovel.wallet.qr.remote.model.response.QrUseStartInfo
import jp.bravovel.wallet.qr.remote.model.response.UpdateAgreementState
import jp.bravovel.wallet.util.LogUtil

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

class SignUpOpenUserAgreementPresenter constructor(
    private val userStatusInfoRepository: UserStatusInfoRepository,
    private val qrUseStartInfoRepository: QrUseStartInfoRepository,
    private val updateAgreementStateRepository: UpdateAgreementStateRepository,
    private val userEditRepository: OpenUserEditRepository,
    val actionView: SignUpOpenUserAgreementContract.View
) : SignUpOpenUserAgreementContract.Presenter, CoroutineScope {

    // コルーチンスコープ キャンセル用Job生成順序調整
    private val job: Job

    /**
     * Nothing may launch a coroutine while the presenter is set on the view, because coroutineContext reads job and
     * job is only set on the next line.
     */
    init {
        actionView.presenter = this
        job = Job()
    }

    /**
     * コンテキストを取得
     * コルーチン用
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Default + job

    /**
     * 開始時
     */
    override fun start() {
        LogUtil.d("start()")

        // ダイアログが表示中の場合は表示しない
        if (actionView.isShownDialog()) {
            return
        }

        // Skipping this while a dialog is up keeps a return to the screen from reloading and
        // queuing a second error dialog on top of the one showing.
        onLoad()
    }

    /**
     * 停止時
     */
    override fun stop() {
        LogUtil.d("stop()")
        onCancel()
    }

    /**
     * キャンセル時
     */
    override fun onCancel() {
        // 実行中のAPI受信を中断
        launch {
            // Each cancel runs in its own coroutine, so one slow cancel does not hold up the
            // others; all are children of job, so after onDestroy these launches do nothing.
            userStatusInfoRepository.cancel()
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

    /**
     * 破棄時にコルーチンスコープをキャンセル
     */
    override fun onDestroy() {
        LogUtil.d("onDestroy()")
        // After this, onLoad, onQrUseStart and onCancel still return normally, but every coroutine
        // they launch is already cancelled.
        job.cancel()
    }

    /* -----------------------------------------
     * IF定義
     * ----------------------------------------- */

    /**
     * 読み込み時
     */
    override fun onLoad() {
        // 利用規約情報取得
        requestGetAgreementInfo(actionView.getContext())
    }

    /**
     * QR利用開始本申請実行時
     */
    override fun onQrUseStart() {
        // The agreement list is read from the view on the calling thread before the coroutine
        // starts, so later changes on the view are not sent.
        requestQrUseStart(actionView.getContext(), actionView.getAgreementInfoList())
    }

    /**
     * QR利用開始本申請
     */
    private fun requestQrUseStart(context: Context?, agreementInfoList: List<AgreementInfo>): Job = launch {
        LogUtil.d("requestQrUseStart()")

        // 処理状態表示ON
        withContext(Dispatchers.Main) {
            actionView.updateProgressVisibility(true)
        }

        // QR利用開始情報取得
        val qrUseStart = sendGetQrUseStartInfo(forceUpdate = true, context = context)
        // The result-code check comes before the null check because a response carrying an error
        // is still non-null; its code reaches the dialog, while a null response or missing context
        // falls back to the default code.
        if (qrUseStart?.hasResultError() == true) {
            // QR利用開始情報取得時エラーコードあり
            interruptQrApi(qrUseStart.resultCode.toString())
            return@launch
        }
        // sendGetQrUseStartInfo already returns null for a null context, so this check mainly
        // smart-casts context to non-null for the agreement steps below.
        if (qrUseStart == null || context == null) {
            // 受信失敗
            interruptQrApi()
            return@launch
        }

        // 利用規約ステータス更新
        QrPreferences.putQrAgreementStatus(context, "1")

        // QR利用規約同意更新
        val updAgreement = sendGetUpdateAgreementState(
            forceUpdate = true,
            context = context,
            agreementInfoList = agreementInfoList
        )

        // QR利用規約同意の初回のみAdjustイベント送信
        if (context != null && !QrPreferences.getQrAgreementFirst(context)) {
            // The first-agreement flag is checked and saved even when the agreement update below
            // failed or returned null, so the event is tracked at most once per stored flag.
            Adjust.trackEvent(AdjustEvent(context.getString(R.string.adjust_event_token_qr)))
            // QR利用規約同意取得済を保存
            QrPreferences.putQrAgreementFirst(context, true)
        }

        // 処理状態表示OFF
        withContext(Dispatchers.Main) {
            actionView.updateProgressVisibility(false)
        }

        // A null update result saves neither date, and every outcome still reaches
        // finishSuccessActivity; for example, updAgreement null leads straight to the success
        // screen with no date stored.
        if (updAgreement != null) {
            if (updAgreement.hasResultError()) {
                // QR利用規約同意更新時エラーコードあり
                // エラー日時を保存
                if (context != null) {
                    QrPreferences.putQrAgreementErrorDate(context, System.currentTimeMillis())
                }
            } else {
                if (context != null) {
                    QrPreferences.putQrAgreementDate(context, System.currentTimeMillis())
                }
            }
        }

        // QR利用開始申請完了画面へ遷移する
        withContext(Dispatchers.Main) {
            actionView.finishSuccessActivity()
        }
    }

    /**
     * 利用規約情報取得
     */
    private fun requestGetAgreementInfo(context: Context?): Job = launch {
        LogUtil.d("requestGetAgreementInfo()")

        // setAgreement runs before the progress indicator appears and before the user status
        // request, so the list is set even when the request later fails.
        withContext(Dispatchers.Main) {
            // 利用規約一覧の設定
            actionView.setAgreement()
        }

        // 処理状態表示ON
        withContext(Dispatchers.Main) {
            actionView.updateProgressVisibility(true)
        }

        // au ID会員情報取得
        val userStatus = sendGetUserStatusInfo(forceUpdate = true)

        // 処理状態表示OFF
        withContext(Dispatchers.Main) {
            actionView.updateProgressVisibility(false)
        }

        // A non-success response shows the dialog with its own result code, or "99999" when userif
        // is null; a null result, meaning the request itself failed, goes through interruptQrApi
        // instead.
        if (userStatus != null) {
            if (userStatus.isResultsSuccess()) {
                // 成功時は会員情報編集情報を更新
                updateFromUser(userStatus)
            } else {
                // エラーコード取得
                val suppressionCode = userStatus.userif?.resultCd ?: "99999"
                // エラーダイアログ表示
                requestErrorDialog(suppressionCode)
            }
        } else {
            // 受信失敗
            interruptQrApi()
        }
    }

    /**
     * QR API エラー処理
     *
     * @param interruptCode エラーコード
     */
    private fun interruptQrApi(interruptCode: String = "99999") {
        // Progress-off and the dialog are launched as two separate main-thread coroutines and not
        // awaited, so this returns at once and callers return right after it.
        LogUtil.d("interruptQrApi: " + interruptCode)

        // 処理状態表示OFF
        launch(Dispatchers.Main) {
            actionView.updateProgressVisibility(false)
        }

        // エラーダイアログ表示
        requestErrorDialog(interruptCode)
    }

    /**
     * 会員情報編集情報更新
     *
     * @param userStatusResult au ID会員情報
     */
    private fun updateFromUser(userStatusResult: User): Job = launch {
        // The stored record is updated in place and saved; when userif is null or no stored record
        // can be read, an empty OpenUserEdit is saved instead, replacing whatever was stored.
        val user = userStatusResult.userif
        if (user != null) {
            // ステータス反映
            val userEdit = getOpenUserEdit()
            if (userEdit != null) {
                userEdit.userNameKanjiLast = createOpenUserEditString(user.userNameKanjiLast)
                userEdit.userNameKanjiFirst = createOpenUserEditString(user.userNameKanjiFirst)
                userEdit.userNameKanaLast = createOpenUserEditString(user.userNameKanaLast)
                userEdit.userNameKanaFirst = createOpenUserEditString(user.userNameKanaFirst)
                userEdit.userMobileTelNo = user.selfConfrmTelno
                userEdit.userZipCode = user.userZipCode
                userEdit.userAddress = user.userAddress
                userEdit.userSex = createOpenUserEditString(user.userSex)
                userEdit.userBirthday = createOpenUserEditString(user.userBirthday)
                userEdit.csPwdStatus = user.csPwdStatus
                // パスワード必要時はnullに変更
                if (userEdit.needSetPwd()) {
                    // needSetPwd is read after csPwdStatus was copied from the user, so the new
                    // status decides whether csPwd is cleared or set to a value built from "1".
                    userEdit.csPwd = null
                } else {
                    userEdit.csPwd = createOpenUserEditString("1")
                }

                // onetmId is cleared and hasCompleted forced false, so a record saved by this load
                // is never marked completed.
                userEdit.onetmId = null
                // 完了状態を強制的にFalseに変更
                userEdit.hasCompleted = false
                // The early return keeps the fallback below from overwriting the record that was
                // just saved.
                userEditRepository.refresh(userEdit)
                return@launch
            }
        }
        val userEdit = OpenUserEdit()
        userEditRepository.refresh(userEdit)
    }

    private fun createOpenUserEditString(value: String?): OpenUserEditString? {
        // Null and empty input both give null; "abc" gives OpenUserEditString("abc", false).
        return if (value == null || value.isEmpty()) null
        else OpenUserEditString(value, false)
    }

    /**
     * au ID会員情報取得
     */
    private fun sendGetUserStatusInfo(forceUpdate: Boolean): User? {
        LogUtil.d("sendGetUserStatusInfo($forceUpdate)")

        // runBlocking holds the calling Default thread until the repository answers; with
        // forceUpdate true, refresh runs first, and any non-Success Result becomes null, so
        // callers cannot tell kinds of failure apart.
        return runBlocking {
            if (forceUpdate) {
                userStatusInfoRepository.refresh()
            }

            val result = userStatusInfoRepository.getUserStatusInfo()
            if (result is Result.Success) result.data else null
        }
    }

    /**
     * auone会員情報編集情報取得
     */
    private fun getOpenUserEdit(): OpenUserEdit? {
        // No refresh is called here, so this reads whatever the repository currently holds.
        return runBlocking {
            val result = userEditRepository.getOpenUserEdit()
            if (result is Result.Success) result.data else null
        }
    }

    /**
     * QR利用開始情報取得
     */
    private fun sendGetQrUseStartInfo(forceUpdate: Boolean, context: Context?): QrUseStartInfo? {
        LogUtil.d("sendGetUserStatusEditInfo($forceUpdate)")

        // A null context returns null without calling the repository, which requestQrUseStart
        // treats as a failed request.
        return runBlocking {
            if (context == null) {
                return@runBlocking null
            }

            if (forceUpdate) {
                qrUseStartInfoRepository.refresh()
            }

            val result = qrUseStartInfoRepository.getQrUseStartInfo(context)
            if (result is Result.Success) result.data else null
        }
    }

    /**
     * QR利用規約同意更新
     */
    private fun sendGetUpdateAgreementState(
        forceUpdate: Boolean,
        context: Context?,
        agreementInfoList: List<AgreementInfo>
    ): UpdateAgreementState? {
        LogUtil.d("sendGetUserStatusEditInfo($forceUpdate)")

        // Same pattern as sendGetQrUseStartInfo: a null context skips the repository, and any
        // non-Success Result becomes null.
        return runBlocking {
            if (context == null) {
                return@runBlocking null
            }

            if (forceUpdate) {
                updateAgreementStateRepository.refresh()
            }

            val result =
                updateAgreementStateRepository.getUpdateAgreementState(context, agreementInfoList)
            if (result is Result.Success) result.data else null
        }
    }

    /**
     * エラーダイアログ表示
     *
     * @param suppressionCode エラーコード
     */
    private fun requestErrorDialog(suppressionCode: String): Job = launch(Dispatchers.Main) {
        LogUtil.e("requestErrorDialog($suppressionCode) failed.")
        // The check runs on the main thread, so when several failure paths ask for a dialog, only
        // the first is shown.
        if (!actionView.isShownDialog()) {
            actionView.requestErrorDialog(suppressionCode)
        }
    }
}
