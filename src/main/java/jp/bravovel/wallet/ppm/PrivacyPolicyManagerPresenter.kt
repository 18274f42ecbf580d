/*
 * Drives a terms-agreement screen: it fetches the user's agreement state through the model,
 * fetches and shows contract texts when agreement is needed, and sends an updated state when the
 * user agrees. Each model call is asynchronous and answers through a callback that feeds the next
 * handler, so control runs getAgreementStatus, handleAgreementStateInfo, getQrAgreementInfo,
 * handleAgreementInfo, then onAgreeClick and updateAgreementState. Every server result used by a
 * handler is first passed to the view's refresh hook, and a false answer stops that step. The
 * fetched state and the contract-acquired flag are shared between the fetch handlers and the agree
 * click, and every exit path ends in moveToTop except a refresh failure after the texts are
 * fetched.
 */
package jp.bravovel.wallet.ppm

import jp.bravovel.wallet.activity.WalletApplication
import jp.bravovel.wallet.common.ActionConstants
import jp.bravovel.wallet.core.util.QuicheConnectStatusHelper
import jp.bravovel.wallet.data.helper.SignUpCampaignInfoHelper
import jp.bravovel.wallet.enums.AgreementType
import jp.bravovel.wallet.logic.param.GetAgreementContractTextParam
import jp.bravovel.wallet.logic.param.UpdateAgreementStateParam
import jp.bravovel.wallet.model.BaseParameter
import jp.bravovel.wallet.ppm.model.GetAgreementContractTextInfo
import jp.bravovel.wallet.ppm.model.GetAgreementStateInfo
import jp.bravovel.wallet.qr.cache.QrPreferences
import jp.bravovel.wallet.qr.remote.model.AgreementInfo
import jp.bravovel.wallet.util.LogUtil
import jp.bravovel.wallet.util.PrefUtil
import jp.bravovel.wallet.util.WalletLogger

class PrivacyPolicyManagerPresenter(
    private val privacyPolicyManagerView: PrivacyPolicyManagerView,
    private val privacyPolicyManagerModel: PrivacyPolicyManagerModel
) {
    /**
     * Receives server results; the presenter treats a false return as failure and stops or skips
     * the step that depended on that result.
     */
    interface VtktRefreshListener {
        fun onRefreshVtkt(out: BaseParameter): Boolean
    }

    interface PrivacyPolicyManagerView : VtktRefreshListener {
        fun updateAgreeContractText(majorText: String)
        fun updateOptOutText(minorText: String)
        fun isOptOutAgreed(): Boolean
        fun updateOptOutAgreed(optOutAgreed: Boolean)
        fun updateProgressVisibility(isVisible: Boolean)
        fun updateContentVisibility(isVisible: Boolean)
        fun moveToTop()
    }

    /**
     * Assigned the view in init, so it is non-null whenever the callbacks dereference it with !!.
     */
    private var vtktRefreshListener: VtktRefreshListener? = null

    /**
     * 同意状態管理情報
     */
    private var mAgreementState: GetAgreementStateInfo? = null

    /**
     * 同意契約書が取得済みか
     */
    private var mIsContractAcquired = false

    // Fragmentのライフサイクル - onViewCreated 相当
    fun onViewCreated() {
        // 同意状態の取得
        getAgreementStatus()
    }

    // Fragmentのライフサイクル - onResume 相当
    fun onResume() {
        LogUtil.d("PrivacyPolicyManagerPresenter onResume called.")
        WalletLogger.sendGaCxaDispLog("利用規約画面")
    }

    // Fragmentのライフサイクル - onPause 相当
    fun onPause() {
        LogUtil.d("PrivacyPolicyManagerPresenter onPause called.")
    }

    //  Fragmentのライフサイクル - onDestroy 相当
    fun onDestroy() {
        LogUtil.d("PrivacyPolicyManagerPresenter onDestroy called.")
        // 通信停止
        privacyPolicyManagerModel.cancelAllTasks()
    }

    /**
     * 同意ボタン押下時処理
     */
    fun onAgreeClick() {
        // The IllegalStateException from the missing-state check below is caught here, so the
        // screen still moves to the top instead of crashing.
        try {
            LogUtil.d("同意ボタン押下.")

            // 同意契約書が取れていれば、同意状態の更新を行う
            if (mIsContractAcquired) {
                LogUtil.d("取得文で規約同意しました.")
                // Set only by handleAgreementStateInfo before the texts are requested, but
                // onViewContractUpdated is public, so the flag can be true without it; that is the
                // case this throw covers.
                val agreementState = mAgreementState
                    ?: throw IllegalStateException("同意状態が取得できてないのに同意しようとした(mAgreementState is null)")
                this.updateAgreementState(agreementState)
            } else {
                LogUtil.d("固定文で規約同意したので同意状態の更新をスキップ.")
                // Without fetched texts the user agreed to fixed text, so nothing is sent to the
                // server.
                privacyPolicyManagerView.moveToTop()
            }
        } catch (ex: IllegalStateException) {
            LogUtil.d(ex.message)
            privacyPolicyManagerView.moveToTop()
        }
    }

    /**
     * 同意状態取得
     */
    private fun getAgreementStatus() {
        // プログレス表示
        updateProgress(true, false)
        // 同意状態取得
        privacyPolicyManagerModel.getAgreementStateInfoAsync(object :
            PrivacyPolicyManagerModel.PrivacyPolicyManagerCallback<GetAgreementStateInfo> {
            // Runs when the model finishes; every later step of the screen starts from here.
            override fun onFinish(result: GetAgreementStateInfo) {
                handleAgreementStateInfo(result)
            }
        })
    }

    /**
     * 同意文言取得
     */
    private fun getQrAgreementInfo() {
        // プログレス表示
        updateProgress(true, false)
        // 同意文言取得
        val param = GetAgreementContractTextParam.Companion.Builder()
            .setPersonalDataContract("N0010")
            .setPersonalDataContract("N0020")
            .build()
        // The two codes requested here are the ones handleAgreementInfo reads back: N0010 for the
        // main contract text and N0020 for the opt-out text.
        privacyPolicyManagerModel.getAgreementInfoAsync(
            param,
            object : PrivacyPolicyManagerModel.PrivacyPolicyManagerCallback<GetAgreementContractTextInfo> {
                override fun onFinish(result: GetAgreementContractTextInfo) {
                    handleAgreementInfo(result)
                }
            })
    }

    /**
     * 同意状態更新
     *
     * @param newState 更新パラメータ
     */
    private fun updateAgreementState(newState: GetAgreementStateInfo) {
        // プログレス表示
        updateProgress(true, false)
        // 共通規約
        val commonAgreementNumCode = newState.getNumCode("Y001A")
        // 個人情報利用同意
        val personalDataNumCode = newState.getNumCode("Y001B")
        // ウォレット利用契約
        val walletNumCode = newState.getNumCode("A011A")
        // ウォレットプライバシーポリシー利用契約
        val walletPrivacyNumCode = newState.getNumCode("A013A")
        // au ID利用契約
        val auIdNumCode = newState.getNumCode("Y004A")
        // ポイントプログラム利用規約
        val pointProgramNumCode = newState.getNumCode("Y005A")
        // Only the personal-data entry follows the user's checkbox; every other listed agreement
        // is sent as agreed, each with the number code taken from the state fetched earlier.
        val param = UpdateAgreementStateParam.Companion.Builder()
            .setCommonAgreement(commonAgreementNumCode, true)
            .setParsonalDataAgreement(personalDataNumCode, privacyPolicyManagerView.isOptOutAgreed())
            .setWalletAgreement(walletNumCode, true)
            .setWalletPrivacyPolityAgreement(walletPrivacyNumCode, true)
            .setAuIdAgreement(auIdNumCode, true)
            .setPointProgramAgreement(pointProgramNumCode, true)
            .build()
        privacyPolicyManagerModel.updateAgreementStatusAsync(param,
            object : PrivacyPolicyManagerModel.PrivacyPolicyManagerCallback<BaseParameter> {
                // The last agreement date is recorded only when the result code is SUCCESS and the
                // refresh hook accepts the result; because of the && order the hook is not called
                // on a failed result code.
                override fun onFinish(result: BaseParameter) {
                    // ResultCodeが正常
                    if (result.resultCode == ActionConstants.ResultCode.SUCCESS
                        // VTKT更新に成功した場合
                        && vtktRefreshListener!!.onRefreshVtkt(result)
                    ) {
                        // 最終同意確認日更新
                        privacyPolicyManagerModel.updateLastAgreementDate()
                    }
                    // Runs whether or not the update succeeded, so a failed update leaves the last
                    // agreement date unchanged but still closes the screen.
                    privacyPolicyManagerView.moveToTop()
                }
            })
    }

    /**
     * Leaves on error or refresh failure; otherwise stores the flag of the A014A entry, updates
     * the connect status, then either prepares the agreement form or records the date and leaves.
     */
    private fun handleAgreementStateInfo(newState: GetAgreementStateInfo) {
        // エラーまたはVTKT更新に失敗した場合、トップへ戻る
        if (newState.isError || !vtktRefreshListener!!.onRefreshVtkt(newState)) {
            privacyPolicyManagerView.moveToTop()
            return
        }

        // QRコードのAgreement情報
        val auPayAgreementInfo = getAuPayAgreementInfo(newState)

        // e払い同意有無を保持
        PrefUtil.putSpValStr(
            WalletApplication.getInstance(),
            "keyPpmQrAgreementStatus",
            auPayAgreementInfo?.mValidAgreementFlg
        )

        // When the A014A entry is missing or incomplete, only the preference above is written and
        // no status helper is called. With flag "1" the connect status is updated only while the
        // campaign judgment is in progress; with any other flag it is updated unconditionally.
        if (auPayAgreementInfo != null) {
            LogUtil.d("agreement mAgreementCode : " + auPayAgreementInfo.mAgreementCode)
            LogUtil.d("agreement mAgreementNumCode : " + auPayAgreementInfo.mAgreementNumCode)
            LogUtil.d("agreement mValidAgreementFlg : " + auPayAgreementInfo.mValidAgreementFlg)
            //e払い同意有
            if ("1" == auPayAgreementInfo.mValidAgreementFlg) {
                // e払い同意状態を保持
                QrPreferences.putQrAgreementStatus(
                    WalletApplication.getInstance(),
                    "1"
                )
                // キャンペーン状態判定中かつe払い同意済の場合はオプトイン準備処理状態を更新
                if (SignUpCampaignInfoHelper.isSignUpCampaignStatusJudgmentInProgress()) {
                    QuicheConnectStatusHelper.updateQuicheConnectStatus(
                        WalletApplication.getInstance(),
                        true
                    )
                }
            } else {
                // オプトイン準備処理状態を更新
                QuicheConnectStatusHelper.updateQuicheConnectStatus(
                    WalletApplication.getInstance(),
                    true
                )
            }
        }

        // 同意状態確認を行い、同意不要であれば同意画面を表示せずに戻る
        if (newState.shouldShowAgreement()) {
            // Kept for onAgreeClick, which builds the update from this state.
            mAgreementState = newState
            // オプトアウトチェック状態を更新する
            privacyPolicyManagerView.updateOptOutAgreed(isCheckedOptOutAgreed(newState))
            // 同意文言の取得
            getQrAgreementInfo()
        } else {
            // 最終同意確認日更新
            privacyPolicyManagerModel.updateLastAgreementDate()
            // No agreement is needed, so no texts are fetched and the screen closes at once.
            privacyPolicyManagerView.moveToTop()
        }
    }

    /**
     * Progress is hidden and content shown before the refresh check, so on refresh failure the
     * content stays visible with its previous texts and mIsContractAcquired keeps its old value,
     * which leaves onAgreeClick on the skip path unless it was already true.
     */
    private fun handleAgreementInfo(newState: GetAgreementContractTextInfo) {
        // コンテンツ表示
        updateProgress(false, true)
        // VTKT更新に失敗した場合、何もせず戻る
        if (!vtktRefreshListener!!.onRefreshVtkt(newState)) {
            return
        }

        // 同意文言の取得
        val personalContractText = newState.getPersonalContractText("N0010")
        // A missing text is passed as an empty string, so the view is always given a value.
        privacyPolicyManagerView.updateAgreeContractText(personalContractText ?: "")
        // オプトアウトの文言取得
        val optOutText = newState.getPersonalContractText("N0020")
        privacyPolicyManagerView.updateOptOutText(optOutText ?: "")
        // 契約書取得結果を反映
        onViewContractUpdated(newState.isSuccess())
    }

    /**
     * プログレス表示制御.
     *
     * @param progressVisibility Progressの表示制御
     * @param contentVisibility  コンテンツの表示制御
     */
    private fun updateProgress(progressVisibility: Boolean, contentVisibility: Boolean) {
        // Both flags are pushed on every call: callers pass (true, false) while loading and
        // (false, true) once the texts arrive.
        privacyPolicyManagerView.updateProgressVisibility(progressVisibility)
        privacyPolicyManagerView.updateContentVisibility(contentVisibility)
    }

    /**
     * オプトアウトチェック状態
     *
     * @param state 同意情報
     * @return true:チェック済み false:チェックなし
     */
    private fun isCheckedOptOutAgreed(state: GetAgreementStateInfo): Boolean {
        // 個人情報の利用同意の同意状態を取得する
        val personalDataFlag = state.getValidAgreementFlag("Y001B")
        // 拒否状態ではない場合、チェック済み
        return personalDataFlag !== AgreementType.REFUSED
    }

    /**
     * auPayの同意状態を取得.
     *
     * @param stateInfo 同意情報
     * @return auPayの同意情報
     */
    private fun getAuPayAgreementInfo(stateInfo: GetAgreementStateInfo?): AgreementInfo? {
        // 契約情報
        var agreement: GetAgreementStateInfo.Agreement? = null

        // 契約情報からe払いの情報を抽出
        stateInfo?.agreementList?.let { agreementList ->
            for (obj: GetAgreementStateInfo.Agreement in agreementList) {
                // e払いの規約コード
                if ("A014A" == obj.kiyakuCode) {
                    // Stops at the first entry whose kiyakuCode is A014A, so later duplicates are
                    // ignored; with no match, agreement stays null.
                    agreement = obj
                    break
                }
            }
        }

        // 同意情報作成
        return createQrAgreementInfo(agreement)
    }

    /**
     * 同意情報1件を作成.
     *
     * @param agreement 同意内容
     * @return 同意状態
     */
    private fun createQrAgreementInfo(agreement: GetAgreementStateInfo.Agreement?): AgreementInfo? {
        // Returns null when the entry is absent or any of its three fields is null, so callers
        // treat an incomplete entry the same as a missing one.
        val kiyakuCode = agreement?.kiyakuCode
        val kiyakuLatestNumCode = agreement?.kiyakuLatestNumCode
        val validAgreementFlag = agreement?.validAgreementFlag
        // 必須情報がnullの可能性があるのでnullチェック
        return if (kiyakuCode != null
            && kiyakuLatestNumCode != null
            && validAgreementFlag != null
        ) {
            AgreementInfo(
                kiyakuCode,
                kiyakuLatestNumCode,
                validAgreementFlag
            )
        } else {
            // 必須項目がnullの場合はnullを設定
            null
        }
    }

    /**
     * 契約書取得結果反映
     *
     * @param isContractAcquired 契約書が取得できたか
     */
    fun onViewContractUpdated(isContractAcquired: Boolean) {
        LogUtil.d("onViewContractUpdated - isContractAcquired: $isContractAcquired")
        // Read by onAgreeClick to choose between sending the update and leaving directly.
        mIsContractAcquired = isContractAcquired
    }

    companion object {
        const val NOT_AU_PAY_INDEX = -1
    }

    /**
     * Kotlin runs property initializers and init blocks in declaration order, so this runs after
     * vtktRefreshListener is set to null; placed above that declaration, the null would overwrite
     * the view and every !! would throw.
     */
    init {
        vtktRefreshListener = privacyPolicyManagerView
    }
}
