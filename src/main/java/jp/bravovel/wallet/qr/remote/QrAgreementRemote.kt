/*
 * Wraps four asynchronous models behind callback interfaces that report small result enums for QR
 * agreement handling. getAgreementStateInfoAsync fetches the agreement list, finds entries by
 * code, builds an AgreementInfo, stores the validity flag in shared preferences under
 * keyPpmQrAgreementStatus and reports AGREE, NON_AGREED or an error state. getQrAgreementString,
 * startQrUser and updateAgreementStatement each create a fresh model, start it and translate its
 * numeric result: success, 310, 320 and anything else become SUCCESS, NEED_REFRESH_VTKT,
 * FORCE_LOGOUT and ERROR. Each started model is kept in a field so cancelTask can stop it.
 */
package jp.bravovel.wallet.qr.remote

import android.content.Context
import jp.bravovel.wallet.activity.WalletApplication
import jp.bravovel.wallet.common.ActionConstants
import jp.bravovel.wallet.logic.param.UpdateAgreementStateParam
import jp.bravovel.wallet.model.BaseParameter
import jp.bravovel.wallet.ppm.PrivacyPolicyManagerModel
import jp.bravovel.wallet.ppm.PrivacyPolicyManagerModelImpl
import jp.bravovel.wallet.ppm.model.GetAgreementStateInfo
import jp.bravovel.wallet.qr.remote.model.AgreementContractTextModel
import jp.bravovel.wallet.qr.remote.model.AgreementInfo
import jp.bravovel.wallet.qr.remote.model.AgreementUpdateModel
import jp.bravovel.wallet.qr.remote.model.QrUserStartModel
import jp.bravovel.wallet.qr.remote.model.response.QrAgreementInfo
import jp.bravovel.wallet.util.LogUtil
import jp.bravovel.wallet.util.PrefUtil

class QrAgreementRemote {
    /**
     * Outcome of the agreement state check; the negative values match those in ResultCode, and
     * only AGREE and NON_AGREED come from an actual agreement lookup.
     */
    enum class ResultAgreedState(val value: Int) {
        AGREE(0),
        NON_AGREED(-1),
        NEED_REFRESH_VTKT(-97),
        FORCE_LOGOUT(-98),
        ERROR(-99)
    }

    /**
     * Outcome of the text fetch, user start and agreement update calls; every non-success result
     * from the underlying models becomes one of the three negative values.
     */
    enum class ResultCode(val value: Int) {
        SUCCESS(0),
        NEED_REFRESH_VTKT(-97),
        FORCE_LOGOUT(-98),
        ERROR(-99)
    }

    /**
     * Each field stays null until its method first runs and is replaced on every later call, so
     * cancelTask reaches only the most recently started model of each kind.
     */
    private var mQrUserStartModel: QrUserStartModel? = null
    private var mPrivacyPolicyManagerModel: PrivacyPolicyManagerModel? = null
    private var mAgreementContractTextModel: AgreementContractTextModel? = null
    private var mAgreementUpdateModel: AgreementUpdateModel? = null
    /**
     * Null-safe calls let this run before any request has started; cancelling a model does not
     * invoke the callbacks given here.
     */
    fun cancelTask() {
        mPrivacyPolicyManagerModel?.cancelAllTasks()
        mAgreementContractTextModel?.cancel()
        mQrUserStartModel?.cancel()
        mAgreementUpdateModel?.cancel()
    }

    /**
     * 同意状態確認結果の通知
     */
    interface QrPpmAgreementCallback {
        /**
         * Used only for NON_AGREED, so the caller also receives the full result with its agreement
         * list.
         */
        fun onFinished(result: ResultAgreedState, stat: GetAgreementStateInfo)
        /**
         * Used for AGREE and for every error state, which carry no data.
         */
        fun onFinished(result: ResultAgreedState)
    }

    /**
     * Returns null when the list is null or when any one of the code, latest number code or valid
     * flag at that position is null. The index is expected to come from getAuPayAgreedIndex, which
     * returns only a position inside the list or -1.
     */
    private fun getAgreementInfo(index: Int, data: GetAgreementStateInfo): AgreementInfo? {
        data.agreementList?.get(index)?.kiyakuCode?.let { kiyakuCode ->
            data.agreementList?.get(index)?.kiyakuLatestNumCode?.let { latestNumCode ->
                data.agreementList?.get(index)?.validAgreementFlag?.let { validAgreementFlag ->
                    return AgreementInfo(
                        kiyakuCode,
                        latestNumCode,
                        validAgreementFlag
                    )
                }
            }
        }

        return null
    }

    /**
     * Reports through callback exactly once per request; isOpenUser decides whether a second
     * agreement must also be valid before AGREE is reported.
     */
    fun getAgreementStateInfoAsync(
        appContext: Context,
        isOpenUser: Boolean,
        callback: QrPpmAgreementCallback
    ) {
        // A new model is created per call, so a second call before the first finishes leaves only
        // the newer one reachable by cancelTask.
        mPrivacyPolicyManagerModel = PrivacyPolicyManagerModelImpl(appContext)
        mPrivacyPolicyManagerModel?.getAgreementStateInfoAsync(object : PrivacyPolicyManagerModel.PrivacyPolicyManagerCallback<GetAgreementStateInfo> {
            override fun onFinish(result: GetAgreementStateInfo) {
                if (result.resultCode == ActionConstants.ResultCode.SUCCESS) {
                    // Finds the first entry with this code; -1 means it is absent or the list is
                    // null.
                    val index = getAuPayAgreedIndex(result, "A014A")
                    LogUtil.d("index : $index")
                    // Subtracting the -1 sentinel gives 0 only when the index is -1: an index of 2
                    // gives 3 and takes the found branch, while -1 - (-1) = 0 takes the not-found
                    // branch.
                    when (index - NOT_AU_PAY_INDEX) {
                        0 -> {
                            // 規約が見つからない場合
                            callback.onFinished(ResultAgreedState.ERROR)
                            // Runs after the callback, so code inside the callback still reads the
                            // previously stored flag rather than null.
                            PrefUtil.putSpValStr(
                                WalletApplication.getInstance(),
                                "keyPpmQrAgreementStatus",
                                null
                            )
                        }
                        else -> {
                            // 規約が見つかった場合
                            val agreementData = getAgreementInfo(index, result)
                            // A found entry can still give null here if one of its three fields is
                            // null; that case is handled like a missing entry.
                            when (agreementData) {
                                null -> {
                                    callback.onFinished(ResultAgreedState.ERROR)
                                    PrefUtil.putSpValStr(
                                        WalletApplication.getInstance(),
                                        "keyPpmQrAgreementStatus",
                                        null
                                    )
                                }
                                else -> {
                                    // In the branch below the flag is stored before the callback
                                    // fires, unlike the error branches above.
                                    LogUtil.d("agreement mAgreementCode : ${agreementData.mAgreementCode}")
                                    LogUtil.d("agreement mAgreementNumCode : ${agreementData.mAgreementNumCode}")
                                    LogUtil.d("agreement mValidAgreementFlg : ${agreementData.mValidAgreementFlg}")
                                    // 規約情報用SPに同意フラグ保持
                                    PrefUtil.putSpValStr(
                                        WalletApplication.getInstance(),
                                        "keyPpmQrAgreementStatus",
                                        agreementData.mValidAgreementFlg
                                    )

                                    // Open users need both agreements valid; other users need only
                                    // the first.
                                    when (isOpenUser) {
                                        true -> {
                                            // Looks up the second agreement code in the same
                                            // result, so no second request is made.
                                            val indexAuPay = getAuPayAgreedIndex(
                                                result,
                                                "A015A"
                                            )
                                            // 規約が見つからない場合は同意済み扱い
                                            var valiadFlgAupay = true
                                            // Also stays true when the entry exists but one of its
                                            // fields is null, because getAgreementInfo then
                                            // returns null.
                                            if (NOT_AU_PAY_INDEX != indexAuPay) {
                                                val agreementDataAuPay = getAgreementInfo(indexAuPay, result)
                                                if (agreementDataAuPay != null) {
                                                    // Only the exact string "1" counts as valid; "0", an
                                                    // empty string or any other value makes it false.
                                                    valiadFlgAupay = "1" == agreementDataAuPay.mValidAgreementFlg
                                                }
                                            }
                                            // Example: first flag "1" and second flag "0" give
                                            // NON_AGREED with the result attached; first "1" with
                                            // the second code absent gives AGREE.
                                            if ("1" == agreementData.mValidAgreementFlg && valiadFlgAupay) {
                                                callback.onFinished(ResultAgreedState.AGREE)
                                            } else {
                                                callback.onFinished(
                                                    ResultAgreedState.NON_AGREED,
                                                    result
                                                )
                                            }
                                        }
                                        else -> {
                                            if ("1" == agreementData.mValidAgreementFlg) {
                                                callback.onFinished(ResultAgreedState.AGREE)
                                            } else {
                                                callback.onFinished(
                                                    ResultAgreedState.NON_AGREED,
                                                    result
                                                )
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                } else if (result.resultCode == 310) {
                    // Result codes 310 and 320 are checked only after success, and any other code
                    // falls through to ERROR; the stored preference is left unchanged on these
                    // paths.
                    LogUtil.d("NEED_REFRESH_VTKT")
                    callback.onFinished(ResultAgreedState.NEED_REFRESH_VTKT)
                } else if (result.resultCode == 320) {
                    LogUtil.d("FORCE_LOGOUT")
                    callback.onFinished(ResultAgreedState.FORCE_LOGOUT)
                } else {
                    callback.onFinished(ResultAgreedState.ERROR)
                }
            }
        })
    }

    /**
     * Scans in list order and stops at the first match, so duplicate codes resolve to the earliest
     * position; when nothing matches the counter equals the list size, but -1 is returned instead.
     */
    private fun getAuPayAgreedIndex(result: GetAgreementStateInfo, kiyakuCode: String): Int {
        var findFlg = false
        var index = 0
        // A null list skips the loop, leaving findFlg false, so the result is -1.
        result.agreementList?.let { agreementList ->
            for (info in agreementList) {
                val kiyakuCodeData = info.kiyakuCode
                if (kiyakuCode == kiyakuCodeData) {
                    findFlg = true
                    break
                }
                // Counts only entries before the match, so the counter is the zero-based position
                // of the matching entry.
                index++
            }
        }
        LogUtil.d("au Pay findFlg : $findFlg")
        LogUtil.d("au Pay index : $index")
        return when (findFlg) {
            true -> index
            false -> {
                NOT_AU_PAY_INDEX
            }
        }
    }

    /**
     * QR協定取得回答
     */
    interface QrAgreementStringCallback {
        fun onCompleted(retCd: ResultCode, text: String?)
    }

    private companion object {
        /**
         * Sentinel returned when a code is not in the list; both the lookup and the branch in
         * getAgreementStateInfoAsync compare against it.
         */
        const val NOT_AU_PAY_INDEX = -1
    }

    /**
     * On success the text is passed as given by getAgreementText(); on any non-success code the
     * text is always null.
     */
    fun getQrAgreementString(appContext: Context, callback: QrAgreementStringCallback) {
        mAgreementContractTextModel = AgreementContractTextModel()
        mAgreementContractTextModel?.getQrAgreementTextAsync(appContext, object : AgreementContractTextModel.QrAgreementTextCallback {
            override fun onFinish(result: QrAgreementInfo) {
                LogUtil.d("onFinish() $result")
                // No separate mapping for 310 or 320 here, so those codes also become ERROR.
                if (result.resultCode != ActionConstants.ResultCode.SUCCESS) {
                    callback.onCompleted(ResultCode.ERROR, null)
                } else {
                    callback.onCompleted(ResultCode.SUCCESS, result.getAgreementText())
                }
            }
        })
    }

    /**
     * QRﾕｰｻﾞｰ登録回答
     */
    interface QrAgreementCallback {
        fun onComplete(retCd: ResultCode)
    }

    /**
     * Starts QR user registration and maps the model's result code onto ResultCode.
     */
    fun startQrUser(appContext: Context, callback: QrAgreementCallback) {
        LogUtil.d("startQrUser()")
        mQrUserStartModel = QrUserStartModel()
        mQrUserStartModel?.startQrUserAsync(appContext, object : QrUserStartModel.QrUserStartCallback {
            override fun onFinish(param: BaseParameter) {
                // Same mapping as in updateAgreementStatement; a new result code needs a branch in
                // both places.
                when (param.resultCode) {
                    ActionConstants.ResultCode.SUCCESS -> {
                        callback.onComplete(ResultCode.SUCCESS)
                    }
                    310 -> {
                        LogUtil.d("NEED_REFRESH_VTKT")
                        callback.onComplete(ResultCode.NEED_REFRESH_VTKT)
                    }
                    320 -> {
                        LogUtil.d("FORCE_LOGOUT")
                        callback.onComplete(ResultCode.FORCE_LOGOUT)
                    }
                    else -> {
                        callback.onComplete(ResultCode.ERROR)
                    }
                }
            }
        })
    }

    /**
     * Only mAgreementNumCode is read from info; its code and valid flag are not used in building
     * the request.
     */
    fun updateAgreementStatement(appContext: Context, info: AgreementInfo, callback: QrAgreementCallback) {
        LogUtil.d("updateAgreementStatement()")
        mAgreementUpdateModel = AgreementUpdateModel()
        // Builds the request with the number code and true passed to setQrAgreement before the
        // model is started.
        val param = UpdateAgreementStateParam.Companion.Builder()
            .setQrAgreement(info.mAgreementNumCode, true)
            .build()

        mAgreementUpdateModel?.updateAgreementStatusAsync(appContext, param, object : AgreementUpdateModel.AgreementUpdateCallback {
            override fun onFinish(result: BaseParameter) {
                when (result.resultCode) {
                    ActionConstants.ResultCode.SUCCESS -> {
                        callback.onComplete(ResultCode.SUCCESS)
                    }
                    310 -> {
                        LogUtil.d("NEED_REFRESH_VTKT")
                        callback.onComplete(ResultCode.NEED_REFRESH_VTKT)
                    }
                    320 -> {
                        LogUtil.d("FORCE_LOGOUT")
                        callback.onComplete(ResultCode.FORCE_LOGOUT)
                    }
                    else -> {
                        callback.onComplete(ResultCode.ERROR)
                    }
                }
            }
        })
    }
}
