/*
 * Drives the QR payment terms-agreement flow as one process-wide object. checkAgreementStatus uses
 * stored dates, the app version and the token to decide whether to ask the server for the
 * agreement state, and it reports the outcome to the QR-screen listener. When the user has not
 * agreed, the agreement screen then calls getAgreementString to load the terms text, falling back
 * to a file cache. It then calls startQrUser, which registers the QR user if needed and goes
 * through preReqChangeState to the bulk agreement update. These steps share the object's fields
 * (mState, the last GetAgreementStateInfo, qrAgreementResult and mAgreedStringStatus), so they
 * depend on being called in that order after the listeners are set.
 */
package jp.bravovel.wallet.qr.presentation

import android.content.Context
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustEvent
import jp.bravovel.wallet.R
import jp.bravovel.wallet.activity.WalletApplication
import jp.bravovel.wallet.core.util.AppVersionHelper
import jp.bravovel.wallet.core.util.VTKTHelper
import jp.bravovel.wallet.ppm.model.GetAgreementStateInfo
import jp.bravovel.wallet.qr.cache.QrPreferences
import jp.bravovel.wallet.qr.enums.QrAgreementStatement
import jp.bravovel.wallet.qr.remote.QrAgreementRemote
import jp.bravovel.wallet.qr.remote.QrAgreementRemote.ResultAgreedState
import jp.bravovel.wallet.qr.remote.QrAgreementRemote.ResultCode
import jp.bravovel.wallet.qr.remote.model.AgreementInfo
import jp.bravovel.wallet.qr.remote.model.AgreementModel
import jp.bravovel.wallet.util.LogUtil
import jp.bravovel.wallet.util.OperateStorage

/**
 * QR同意フロー制御　プレゼンター
 */
object QrAgreementProcessPresenter {

    /** QR規約同意実行結果リモート */
    private var mQrAgreementRemote = QrAgreementRemote()

    /** QR規約フロー状態 */
    private var mState = QrAgreementStatement.IDLE

    /** 規約同意済みかどうかのフラグ */
    private var qrAgreementResult: Boolean = false

    /** 規約文言獲得済み */
    private var mAgreedStringStatus = false

    /** 規約情報保持 */
    private var mAgreementStateInfo: GetAgreementStateInfo? = null

    /** 規約文言キャッシュ　保存パス */
    private var cacheFileName: String = "cache_pay_agreement"

    /** QRに対するコールバック */
    private var mQrAgreementStatementCallbackFromQr: QrAgreementProcessCallback? = null

    /** 同意画面に対するコールバック */
    private var mQrAgreementStatementCallbackFromAgree: QrAgreementProcessCallback? = null

    /** 同意文言コールバック */
    private var mQrAgreementStringCallback: QrAgreementStringCallback? = null

    /** ユーザスタートコールバック */
    private var mQrUserStartCallback: QrUserStartCallback? = null

    /**
     * QR画面からQR同意フロー制御コールバックをセット(規約フロー表示時)
     *
     * @param qrAgreementStatementCallback callback
     */
    fun setQrAgreementStatementCallbackFromQr(qrAgreementStatementCallback: QrAgreementProcessCallback) {
        LogUtil.d("setQrAgreementStatementCallbackFromQr()")
        // Replaces any earlier listener, since only one QR-screen listener is held; it receives
        // the results of checkAgreementStatus and of the state request.
        mQrAgreementStatementCallbackFromQr = qrAgreementStatementCallback
    }

    /**
     * QR同意画面からQR同意フロー制御コールバックをセット(同意実行時)
     *
     * @param qrAgreementStatementCallback callback
     */
    fun setQrAgreementStatementCallbackFromAgree(qrAgreementStatementCallback: QrAgreementProcessCallback) {
        LogUtil.d("setQrAgreementStatementCallbackFromAgree()")
        // Only one agreement-screen listener is held; it receives results from preReqChangeState,
        // the bulk update, and the AGREED sent after a failed terms-text fetch outside the
        // first-time flow.
        mQrAgreementStatementCallbackFromAgree = qrAgreementStatementCallback
    }

    /**
     * QR文言取得コールバックセット
     *
     * @param qrAgreementStringCallback callback
     */
    fun setCompleteAgreementStringCallback(qrAgreementStringCallback: QrAgreementStringCallback) {
        LogUtil.d("setCompleteAgreementStringCallback()")
        // With no listener set, fetched text is neither delivered nor cached, and
        // mAgreedStringStatus and mState stay unchanged, because all of that runs inside the
        // null-safe let blocks.
        mQrAgreementStringCallback = qrAgreementStringCallback
    }

    /**
     * QRユーザー登録コールバックセット
     *
     * @param qrUserStartCallback callback
     */
    fun setCompleteUserStartCallback(qrUserStartCallback: QrUserStartCallback) {
        LogUtil.d("setCompleteUserStartCallback()")
        // This listener only gets NEED_REFRESH_VTKT, FORCE_LOGOUT and ERROR; a successful
        // registration goes on to preReqChangeState instead.
        mQrUserStartCallback = qrUserStartCallback
    }

    /**
     * QR規約同意状態チェック
     *
     * @param appContext アプリケーションコンテキスト
     * @param isForceCheck 保存済みの同意日時をクリアして強制的にチェックするか
     * @param isOpenUser   送信データ「openOrMemberFlag」の値（true:オーペン会員, false:非オーペン会員）
     */
    fun checkAgreementStatus(appContext: Context, isForceCheck: Boolean, isOpenUser: Boolean) {
        LogUtil.d("checkAgreementStatus() mState:$mState")
        // Reset so that a later preReqChangeState reaches the bulk update only after this check's
        // server response sets the flag true again.
        qrAgreementResult = false
        if (isForceCheck) {
            // Forcing clears both the stored agreement date and the error date by writing
            // Long.MIN_VALUE, the value clearParam uses for unset.
            clearParam(appContext, ClearPattern.ALL)
        }

        val wallet : WalletApplication = WalletApplication.getInstance()

        val hashingToken : String? = VTKTHelper.getVTKT(wallet)
        // The current token is compared with the one stored under "hashingVtktToken". On a change,
        // the stored status is overwritten so startQrUser takes the registration path again, both
        // dates are cleared, and then the new token is saved.
        if (VTKTHelper.isChangedHashingToken(wallet, "hashingVtktToken", hashingToken)) {
            LogUtil.d("HashingToken isChanged")
            // VTKTが変わっていた場合、同意状態を初期化する
            QrPreferences.putQrAgreementStatus(wallet, "")
            clearParam(wallet, ClearPattern.ALL)
            VTKTHelper.saveHashingVtkt(wallet, "hashingVtktToken", hashingToken)
        }

        // A request still running from an earlier call is cancelled here; mState itself is
        // overwritten later in this method.
        if (QrAgreementStatement.IN_PROGRESS == mState) {
            // 処理中の場合は実行中のタスクをキャンセルする
            mQrAgreementRemote.cancelTask()
            LogUtil.d("checking agreement status.")
        }

        // 前回同意時のアプリバージョンと一致しない場合、同意フローを初期化する
        if (AgreementModel.checkAppVersion(appContext, AppVersionHelper.getVersionName())) {
            LogUtil.d("no change app version.")
        } else {
            LogUtil.d("change app version.")
            // A version mismatch clears both dates and stores the current version name, so the
            // next check compares against this version.
            clearParam(appContext, ClearPattern.ALL)
            saveAppVersion(appContext, AppVersionHelper.getVersionName())
        }

        // When this returns false, the earlier failure is treated as still current and the QR
        // screen is told AGREED with no request.
        if (AgreementModel.isAgreementErrorNextCheck(appContext, System.currentTimeMillis())) {
            // 前回の同意フロー実行時の通信エラーから再実行可能になった場合はエラー日時をクリアする
            clearParam(appContext, ClearPattern.ERROR_DATE)

            // 前回の同意日時から一定期間超えた場合は同意フローを実行する
            if (AgreementModel.isAgreementDateExpired(appContext, System.currentTimeMillis())) {
                // The request is started before the state is set; when the remote answers, the
                // callback's own setStatus calls overwrite this IN_PROGRESS.
                requestPpmAgreementState(appContext, isOpenUser)
                setStatus(QrAgreementStatement.IN_PROGRESS)
                // Returning skips the final setStatus(IDLE), so the state stays IN_PROGRESS while
                // the request runs.
                return
            } else {
                LogUtil.d("not forty day")
                // A stored agreement date that has not expired counts as agreed, so no request is
                // sent.
                mQrAgreementStatementCallbackFromQr?.onAgreementStatement(QrAgreementStatement.AGREED)
            }
        } else {
            LogUtil.d("that day")

            // 前回同意済みの場合は処理を行わない
            mQrAgreementStatementCallbackFromQr?.onAgreementStatement(QrAgreementStatement.AGREED)
        }

        // Both branches that send no request end in IDLE.
        setStatus(QrAgreementStatement.IDLE)
    }

    /**
     * 状態取得リトライ
     * QR用
     *
     * @param appContext アプリケーションコンテキスト
     * @param isOpenUser   送信データ「openOrMemberFlag」の値（true:オーペン会員, false:非オーペン会員）
     */
    fun retryRequestPpmAgreementState(appContext: Context, isOpenUser: Boolean) {
        LogUtil.d("retryRequestPpmAgreementState()")
        // Sends the request directly, without the token, version and date checks of
        // checkAgreementStatus and without setting IN_PROGRESS.
        requestPpmAgreementState(appContext, isOpenUser)
    }

    /**
     * パラメータ初期化
     *
     * @param appContext  アプリケーションコンテキスト
     * @param clearPattern パラメータクリアパターン
     */
    private fun clearParam(appContext: Context, clearPattern: ClearPattern) {
        // ALL clears both dates, and ERROR_DATE and LAST_DATE clear one each; the pattern number
        // appears only in this log line.
        LogUtil.d("clear param : " + clearPattern.pattern)

        when (clearPattern) {
            ClearPattern.ALL -> {
                // error date -> clear
                QrPreferences.putQrAgreementErrorDate(appContext, Long.MIN_VALUE)
                // date -> clear
                QrPreferences.putQrAgreementDate(appContext, Long.MIN_VALUE)
            }
            ClearPattern.ERROR_DATE ->
                // error date -> clear
                QrPreferences.putQrAgreementErrorDate(appContext, Long.MIN_VALUE)
            ClearPattern.LAST_DATE ->
                // date -> clear
                QrPreferences.putQrAgreementDate(appContext, Long.MIN_VALUE)
        }
    }

    /**
     * アプリバージョン値保存(APPVERSION)
     *
     * @param appContext アプリケーションコンテキスト
     * @param appVersion アプリバージョン
     */
    private fun saveAppVersion(appContext: Context, appVersion: String) {
        // The stored version is what AgreementModel.checkAppVersion compares against on the next
        // checkAgreementStatus call.
        LogUtil.d("saveAppVersion() appVersion:$appVersion")

        // アプリバージョン保存
        QrPreferences.putQrAppVersion(appContext, appVersion)
    }

    /**
     * AuPay 規約同意状態チェック実行
     *
     * @param appContext アプリケーションコンテキスト
     * @param isOpenUser   送信データ「openOrMemberFlag」の値（true:オーペン会員, false:非オーペン会員）
     */
    private fun requestPpmAgreementState(appContext: Context, isOpenUser: Boolean) {
        LogUtil.d("requestPpmAgreementState()")
        // One callback object handles two overloads: the one-argument onFinished carries final
        // results, and the two-argument one carries the state info needed for the agreement
        // screen.
        mQrAgreementRemote.getAgreementStateInfoAsync(appContext, isOpenUser, object : QrAgreementRemote.QrPpmAgreementCallback {

            /**
             * 同意状況取得値のみ返却
             * @param result 同意状況取得値
             */
            override fun onFinished(result: ResultAgreedState) {
                LogUtil.d("onFinished result: + $result.value")
                // AGREE stores status "1", which startQrUser tests, and the current time as the
                // agreement date, so later checks skip the request until that date expires.
                when (result) {
                    // 同意済み
                    ResultAgreedState.AGREE -> {
                        // end state.
                        QrPreferences.putQrAgreementStatus(appContext, "1")

                        // 同意日時保存
                        QrPreferences.putQrAgreementDate(appContext, System.currentTimeMillis())

                        mQrAgreementStatementCallbackFromQr?.onAgreementStatement(QrAgreementStatement.AGREED)
                        setStatus(QrAgreementStatement.IDLE)

                        // Set only after a server answer; preReqChangeState sends the bulk update
                        // only when this is true.
                        qrAgreementResult = true
                    }
                    ResultAgreedState.ERROR -> {
                        // If the user is past the first-time flow and the date has expired, a new
                        // agreement date is stored and AGREED is reported. If the user is past the
                        // first-time flow and the date has not expired, nothing is reported. In
                        // the first-time flow, ERROR is reported and the state stays IN_PROGRESS,
                        // so the QR screen can call retryRequestPpmAgreementState.
                        if (!AgreementModel.isFirstConductByAgreementFlow(appContext)) {
                            if (AgreementModel.isAgreementDateExpired(appContext, System.currentTimeMillis())) {
                                // ステータスエラーを同意済みとして通知する
                                // 同意日時保存
                                QrPreferences.putQrAgreementDate(appContext, System.currentTimeMillis())

                                mQrAgreementStatementCallbackFromQr?.onAgreementStatement(QrAgreementStatement.AGREED)
                                setStatus(QrAgreementStatement.IDLE)
                            }
                        } else {
                            mQrAgreementStatementCallbackFromQr?.onAgreementStatement(QrAgreementStatement.ERROR)
                            setStatus(QrAgreementStatement.IN_PROGRESS)
                        }
                        qrAgreementResult = false
                    }
                    // Token refresh and forced logout are forwarded without changing mState or
                    // qrAgreementResult.
                    ResultAgreedState.NEED_REFRESH_VTKT -> {
                        LogUtil.d("NEED_REFRESH_VTKT")
                        mQrAgreementStatementCallbackFromQr?.onAgreementStatement(QrAgreementStatement.NEED_REFRESH_VTKT)
                    }
                    ResultAgreedState.FORCE_LOGOUT -> {
                        LogUtil.d("FORCE_LOGOUT")
                        mQrAgreementStatementCallbackFromQr?.onAgreementStatement(QrAgreementStatement.FORCE_LOGOUT)
                    }
                    else -> {
                        // Other results only clear the flag; no listener is called.
                        LogUtil.d("not action.")
                        qrAgreementResult = false
                    }
                }
            }

            /**
             * 同意状況取得値と同意状況情報を返却
             * @param result 同意状況取得値
             * @param stateInfo 同意状況情報
             */
            override fun onFinished(result: ResultAgreedState, stateInfo: GetAgreementStateInfo) {
                LogUtil.d("onFinished result: + $result.value")
                // Only NON_AGREED is acted on; any other result arriving with state info is only
                // logged.
                when (result) {
                    // 未同意の場合に同意画面を出す
                    ResultAgreedState.NON_AGREED -> {
                        // Kept for getAgreementInfoList and for getAuPayAgreementInfo in the bulk
                        // update; while this is null, requestChangeAgreeStatus sends nothing.
                        mAgreementStateInfo = stateInfo

                        mQrAgreementStatementCallbackFromQr?.onAgreementStatement(QrAgreementStatement.NON_AGREEMENT)
                        setStatus(QrAgreementStatement.IN_PROGRESS)
                        // True here as well because the server answered; this is what lets
                        // preReqChangeState go on to the bulk update.
                        qrAgreementResult = true
                    }
                    else -> {
                        LogUtil.d("not action.")
                    }
                }
            }
        })
    }

    /**
     * QR同意文言要求
     *
     * @param appContext アプリケーションコンテキスト
     */
    fun getAgreementString(appContext: Context) {
        LogUtil.d("getAgreementString()")
        // The result is delivered through the listener set with
        // setCompleteAgreementStringCallback, not returned.
        requestQrAgreementString(appContext)
    }

    /**
     * 規約情報リスト取得
     *
     * @return 規約情報リスト取得
     */
    fun getAgreementInfoList(): ArrayList<AgreementInfo?> {
        // Agreements missing a code, latest number code or flag become null elements rather than
        // being dropped; with no stored state info the list is empty.
        val agreementInfos: Collection<AgreementInfo?> =
            mAgreementStateInfo?.agreementList?.map { createQrAgreementInfo(it) }
                ?: emptyList()
        return ArrayList(agreementInfos)
    }

    /**
     * 規約情報取得
     *
     * @param stateInfo 同意状況情報
     * @return 独自形式の規約情報クラス
     */
    private fun getAuPayAgreementInfo(stateInfo: GetAgreementStateInfo?): AgreementInfo? {
        // Picks the first agreement whose kiyakuCode equals the fixed "A014A"; returns null when
        // there is no state info, no list or no match.
        val agreement: GetAgreementStateInfo.Agreement? =
                stateInfo?.agreementList
                    ?.find { it.kiyakuCode == "A014A" }
        return createQrAgreementInfo(agreement)
    }

    /**
     * 規約情報作成
     *
     * @param agreement 規約情報
     * @return 独自形式の規約情報クラス
     */
    private fun createQrAgreementInfo(agreement: GetAgreementStateInfo.Agreement?): AgreementInfo? {
        // Yields an AgreementInfo only when the agreement and all three of kiyakuCode,
        // kiyakuLatestNumCode and validAgreementFlag are non-null; any missing one gives null.
        return agreement?.let { data ->
            data.kiyakuCode?.let { code ->
                data.kiyakuLatestNumCode?.let { num ->
                    data.validAgreementFlag?.let { flag ->
                        AgreementInfo(code, num, flag)
                    }
                }
            }
        }
    }

    /**
     * QRユーザ作成リクエスト
     *
     * @param appContext アプリケーションコンテキスト
     */
    fun startQrUser(appContext: Context) {
        LogUtil.d("startQrUser()")
        // Status "1" is written after a server-confirmed agreement or a successful registration;
        // any other stored value, including the one written when the token changed, leads to
        // registration first.
        if ("1" == QrPreferences.getQrAgreementStatus(appContext)) {
            // 同意済みの場合、直接同意制御処理を呼び出す
            LogUtil.d("agreed")
            preReqChangeState(appContext)
        } else {
            LogUtil.d("not agreed")
            requestQrUserStart(appContext)
        }
    }

    /**
     * 処理キャンセル
     */
    fun cancelTask() {
        // Cancels whatever request the shared QrAgreementRemote is running; mState is left
        // unchanged.
        mQrAgreementRemote.cancelTask()
    }

    /**
     * QR利用規約　文言取得
     *
     * @param appContext アプリケーションコンテキスト
     */
    private fun requestQrAgreementString(appContext: Context) {
        LogUtil.d("requestQrAgreementString()")

        mQrAgreementRemote.getQrAgreementString(appContext, object : QrAgreementRemote.QrAgreementStringCallback {
            /**
             * 結果イベント
             * @param result  結果
             * @param value 文言文字列
             */
            override fun onCompleted(result: ResultCode, value: String?) {
                LogUtil.d("requestQrAgreementString() onCompleted result:$result value:$value")

                // Saving and loading both use cacheFileName, so the last successful text is what
                // the failure path can read back.
                val operateStorage = OperateStorage(appContext)
                when (result) {
                    ResultCode.SUCCESS -> {
                        // On success, the text goes to the listener and mAgreedStringStatus
                        // becomes true, which allows preReqChangeState to reach the bulk update.
                        // The text is also saved for later failures.
                        mQrAgreementStringCallback?.let {
                            it.onCompleteAgreementString(value)
                            mAgreedStringStatus = true

                            setStatus(QrAgreementStatement.IN_PROGRESS)

                            // 同意文言保存
                            operateStorage.saveFile(cacheFileName, value)
                        }
                    }
                    else -> {
                        // A failure in the first-time flow falls back to the cached text, but
                        // mAgreedStringStatus stays false. A later preReqChangeState then stores
                        // an error date and reports AGREED instead of sending the bulk update.
                        if (AgreementModel.isFirstConductByAgreementFlow(appContext)) {
                            // 初回同意フロー配置状態での通信エラーは保存済みのファイルを参照する
                            val cachedAgreementString = operateStorage.loadFile(cacheFileName, OperateStorage.FileType.TXT)

                            // A missing cache and an empty cache are treated the same.
                            if (!cachedAgreementString.isNullOrEmpty()) {
                                mQrAgreementStringCallback?.let {
                                    it.onCompleteAgreementString(cachedAgreementString)
                                    mAgreedStringStatus = false
                                    setStatus(QrAgreementStatement.IN_PROGRESS)
                                }
                            } else {
                                mQrAgreementStringCallback?.let {
                                    // Passes null with dynamic set to false, unlike the default
                                    // true used by the other calls.
                                    it.onCompleteAgreementString(null, false)
                                    mAgreedStringStatus = false
                                    setStatus(QrAgreementStatement.IN_PROGRESS)
                                }
                            }
                        } else {
                            // ステータスエラーを同意済みとして通知する
                            if (AgreementModel.isAgreementDateExpired(appContext, System.currentTimeMillis())) {
                                // エラー日時保存
                                QrPreferences.putQrAgreementErrorDate(appContext, System.currentTimeMillis())
                                // Outside the first-time flow, an expired agreement date leads to
                                // an error date being stored and AGREED being reported to the
                                // agreement screen; otherwise nothing is reported.
                                mQrAgreementStatementCallbackFromAgree?.onAgreementStatement(QrAgreementStatement.AGREED)
                                setStatus(QrAgreementStatement.IDLE)
                            }
                        }
                    }
                }
            }
        })
    }

    /**
     * 同意文言取得済みかどうかのフラグ確認
     *
     * @return 文言取得済み
     */
    private fun isAgreementStringStatus(): Boolean {
        LogUtil.d("isAgreementStringStatus()")
        // Reflects only the last terms-text fetch: true after a server success, false after a
        // fallback.
        return mAgreedStringStatus
    }

    /**
     * QRユーザースタート命令実行
     *
     * @param appContext アプリケーションコンテキスト
     */
    private fun requestQrUserStart(appContext: Context) {
        LogUtil.d("requestQrUserStart()")

        mQrAgreementRemote.startQrUser(appContext, object : QrAgreementRemote.QrAgreementCallback {
            /**
             * 結果イベント
             * @param result 結果
             */
            override fun onComplete(result: ResultCode) {
                LogUtil.d("requestQrUserStart() onComplete result:$result")

                when (result) {
                    // Success stores status "1" so later startQrUser calls skip registration, then
                    // goes straight on to preReqChangeState.
                    ResultCode.SUCCESS -> {
                        // end state.
                        QrPreferences.putQrAgreementStatus(appContext, "1")
                        preReqChangeState(appContext)
                    }
                    // Unlike FORCE_LOGOUT and the other results, NEED_REFRESH_VTKT leaves mState
                    // as it was.
                    ResultCode.NEED_REFRESH_VTKT -> {
                        LogUtil.d("NEED_REFRESH_VTKT")
                        mQrUserStartCallback?.onCompleteQrUserStart(QrAgreementStatement.NEED_REFRESH_VTKT)
                    }
                    ResultCode.FORCE_LOGOUT -> {
                        LogUtil.d("FORCE_LOGOUT")
                        mQrUserStartCallback?.onCompleteQrUserStart(QrAgreementStatement.FORCE_LOGOUT)
                        setStatus(QrAgreementStatement.IDLE)
                    }
                    else -> {
                        // Any other result, including errors, is reported as ERROR and sets IDLE.
                        mQrUserStartCallback?.onCompleteQrUserStart(QrAgreementStatement.ERROR)
                        setStatus(QrAgreementStatement.IDLE)
                    }
                }
            }
        })
    }

    /**
     * 同意状態変更前処理
     *
     * @param appContext アプリケーションコンテキスト
     */
    internal fun preReqChangeState(appContext: Context) {
        LogUtil.d("preReqChangeState()")
        // Text not fetched from the server, or no server answer behind qrAgreementResult, both
        // lead to an error date and AGREED; the bulk update is sent only when both flags are true.
        if (!isAgreementStringStatus()) {
            // ステータスエラーを同意済みとして通知する
            // エラー日時保存
            QrPreferences.putQrAgreementErrorDate(appContext, System.currentTimeMillis())
            // In this branch IDLE is set only when the listener exists; the other branch sets it
            // either way.
            if (null != mQrAgreementStatementCallbackFromAgree) {
                mQrAgreementStatementCallbackFromAgree!!.onAgreementStatement(QrAgreementStatement.AGREED)
                setStatus(QrAgreementStatement.IDLE)
            }
        } else {
            LogUtil.d("qrAgreementResult $qrAgreementResult")
            if (!qrAgreementResult) {
                // ステータスエラーを同意済みとして通知する
                // エラー日時保存
                QrPreferences.putQrAgreementErrorDate(appContext, System.currentTimeMillis())
                mQrAgreementStatementCallbackFromAgree?.onAgreementStatement(QrAgreementStatement.AGREED)
                setStatus(QrAgreementStatement.IDLE)
            } else {
                // 一括同意API
                requestChangeAgreeStatus(appContext)
            }
        }
    }

    /**
     * 一括同意API呼び出し
     *
     * @param appContext アプリケーションコンテキスト
     */
    private fun requestChangeAgreeStatus(appContext: Context) {
        LogUtil.d("requestChangeAgreeStatus()")

        // The update is sent only for the agreement picked by getAuPayAgreementInfo; when that is
        // null, no request is sent and no listener is called.
        getAuPayAgreementInfo(mAgreementStateInfo)?.let { auPayAgreementInfo ->
            mQrAgreementRemote.updateAgreementStatement(appContext, auPayAgreementInfo,
                    object : QrAgreementRemote.QrAgreementCallback {

                        /**
                         * 結果イベント
                         * @param result 結果
                         */
                        override fun onComplete(result: ResultCode) {
                            LogUtil.d("requestChangeAgreeStatus() onComplete result:$result")

                            // AdjustにQR規約同意を送信
                            if (!QrPreferences.getQrAgreementFirst(appContext)) {
                                // Runs before the result check, so the Adjust event is sent for
                                // any result, including failures. It is sent only once, guarded by
                                // the flag in QrPreferences.
                                Adjust.trackEvent(AdjustEvent(appContext.getString(R.string.adjust_event_token_qr)))
                                QrPreferences.putQrAgreementFirst(appContext, true)
                            }

                            when (result) {
                                ResultCode.SUCCESS -> {
                                    // 同意日時保存
                                    QrPreferences.putQrAgreementDate(appContext, System.currentTimeMillis())
                                    // The new agreement date is what isAgreementDateExpired
                                    // measures against on later checks.
                                    mQrAgreementStatementCallbackFromAgree?.onAgreementStatement(QrAgreementStatement.AGREED)

                                    setStatus(QrAgreementStatement.IDLE)
                                }
                                ResultCode.NEED_REFRESH_VTKT -> {
                                    LogUtil.d("NEED_REFRESH_VTKT")
                                    mQrAgreementStatementCallbackFromAgree?.onAgreementStatement(QrAgreementStatement.NEED_REFRESH_VTKT)
                                }
                                // Forced logout also stores an error date before it is reported.
                                ResultCode.FORCE_LOGOUT -> {
                                    LogUtil.d("FORCE_LOGOUT")
                                    // エラー日時保存
                                    QrPreferences.putQrAgreementErrorDate(appContext, System.currentTimeMillis())
                                    mQrAgreementStatementCallbackFromAgree?.onAgreementStatement(QrAgreementStatement.FORCE_LOGOUT)
                                    setStatus(QrAgreementStatement.IDLE)
                                }
                                else -> {
                                    // ステータスエラーを同意済みとして通知する
                                    // エラー日時保存
                                    QrPreferences.putQrAgreementErrorDate(appContext, System.currentTimeMillis())
                                    // Any other failure is reported as AGREED after the error date
                                    // is stored.
                                    mQrAgreementStatementCallbackFromAgree?.onAgreementStatement(QrAgreementStatement.AGREED)
                                    setStatus(QrAgreementStatement.IDLE)
                                }
                            }
                        }
                    })
        }
    }

    /**
     * 同意状態セット
     *
     * @param state 同意状態
     */
    internal fun setStatus(state: QrAgreementStatement) {
        // The only place mState changes; checkAgreementStatus reads it solely to decide whether to
        // cancel a running task.
        LogUtil.d("before status : ${mState.state}")
        this.mState = state
        LogUtil.d("after status : ${mState.state}")
    }

    /** パラメータクリアパターン */
    private enum class ClearPattern(val pattern: Int) {
        // ALL
        ALL(0),

        /**
         * These numbers are used only in clearParam's log message.
         */
        ERROR_DATE(1),

        LAST_DATE(2)
    }

    /**
     * 規約同意状況取得結果コールバックインターフェース
     * QRオーペン会員同意用
     */
    interface QrAgreementProcessCallback {
        /**
         * QR規約状態通知
         *
         * @param agreementState QR規約状態
         */
        fun onAgreementStatement(agreementState: QrAgreementStatement)
    }
    /**
     * 規約状況取得結果コールバックインターフェース
     * QR文言取得用
     */
    interface QrAgreementStringCallback {
        /**
         * QR文言取得結果
         */
        fun onCompleteAgreementString(agreementString: String?, dynamic: Boolean = true)
    }
    /**
     * QR規約状況取得結果コールバックインターフェース
     * QRユーザースタート用
     */
    interface QrUserStartCallback {
        /**
         * QR規約同意結果
         *
         * @param agreementState QR規約状態
         */
        fun onCompleteQrUserStart(agreementState: QrAgreementStatement)
    }
}
