/*
 * Reads the wallet summary from the local database and returns it as a WalletInfo. Along the way
 * it can push an early result built from the previous balances through the ActionTask. execute
 * first fills a separate outInfo from the OLD prepaid and point rows and publishes it. It then
 * fills walletInfo from the NEW rows plus the credit, Jbank, point-program, stage, user and
 * side-menu tables, each through a private helper that writes into the WalletInfo it is given. One
 * DbManager is opened per call, shared by all helpers and closed in the finally block, after which
 * the result code is adjusted from the system table and the user status code.
 */
package jp.bravovel.wallet.logic

import android.content.Context

import jp.bravovel.wallet.core.extension.responseParameterToBoolean
import jp.bravovel.wallet.db.DbManager
import jp.bravovel.wallet.db.dao.CreditInfoDao
import jp.bravovel.wallet.db.dao.JbankDao
import jp.bravovel.wallet.db.dao.PointInfoDao
import jp.bravovel.wallet.db.dao.PointProgramInfoDao
import jp.bravovel.wallet.db.dao.PrepaidInfoDao
import jp.bravovel.wallet.db.dao.SideMenuDao
import jp.bravovel.wallet.db.dao.StageInfoDao
import jp.bravovel.wallet.db.dao.SystemInfoDao
import jp.bravovel.wallet.db.dao.UserDao
import jp.bravovel.wallet.db.entity.PointInfoEntity
import jp.bravovel.wallet.db.entity.PrepaidInfoEntity
import jp.bravovel.wallet.db.entity.SideMenuGroupId
import jp.bravovel.wallet.enums.CreditCardContractStatus
import jp.bravovel.wallet.enums.CreditCardStatus
import jp.bravovel.wallet.enums.CreditCardType
import jp.bravovel.wallet.enums.CreditMemberType
import jp.bravovel.wallet.enums.DataType
import jp.bravovel.wallet.enums.JbankStatus
import jp.bravovel.wallet.enums.PointStatus
import jp.bravovel.wallet.enums.PontaLink
import jp.bravovel.wallet.enums.PrepaidCardStatus
import jp.bravovel.wallet.model.BaseParameter
import jp.bravovel.wallet.model.CsType
import jp.bravovel.wallet.model.Prepaid
import jp.bravovel.wallet.model.UserStageType
import jp.bravovel.wallet.model.WalletInfo
import jp.bravovel.wallet.model.jbank.JbankInfo
import jp.bravovel.wallet.util.LogUtil
import jp.co.evvefen.smartplatform.bridge.ActionTask

/**
 * ウォレット情報取得
 */
class GetWalletInfoLogic(val mContext: Context) {

    /**
     * DBからウォレット情報を取得します。
     *
     */
    fun execute(task: ActionTask?): BaseParameter {
        LogUtil.dLog("debug", GetWalletInfoLogic::class.java.name + " : start")

        // This is a var because the catch block swaps it for a fresh WalletInfo, so nothing partly
        // filled before a failure is returned.
        var walletInfo = WalletInfo()
        // Kept apart from walletInfo so the early progress value carries only the old balances and
        // is never touched by the new ones written later.
        val outInfo = WalletInfo()
        val db = DbManager(this.mContext)
        LogUtil.d("CMLAB_openDb")
        try {

            // Any failure in here is logged and swallowed, and walletInfo is replaced by an empty
            // WalletInfo with result code 999. The finally below still sets the result codes.
            try {
                // QR残高(旧残高表示)
                var prepaidInfo = PrepaidInfoDao(db).getPrepaidInfo(DataType.OLD)
                // Ponta残高(旧残高表示)
                var pointInfo = PointInfoDao(db).getPointInfo(DataType.OLD)
                this.setPointInfoAndWalletInfoToOut(pointInfo, prepaidInfo, outInfo)
                // 旧残高を先行して通知する
                if (task != null) {
                    // Progress is published only when at least one old row exists; with neither,
                    // the caller gets nothing until the final result.
                    if (prepaidInfo != null || pointInfo != null) {
                        task.doPublishProgress(outInfo)
                        LogUtil.d("output old pointValue : " + outInfo.pointValue)
                        LogUtil.d("output old totalPrepaidBalance : " + outInfo.prepaid.totalPrepaidBalance)
                    }
                }

                // QR残高
                prepaidInfo = PrepaidInfoDao(db).getPrepaidInfo(DataType.NEW)
                // Ponta残高
                pointInfo = PointInfoDao(db).getPointInfo(DataType.NEW)
                // QR残高とPonta残高を出力値に設定
                this.setPointInfoAndWalletInfoToOut(pointInfo, prepaidInfo, walletInfo)
                // クレジット情報テーブルから対象レコードを取得
                this.setCreditInfoToOut(walletInfo, db)
                // JBankテーブルから対象レコードを取得
                walletInfo.jbankInfo = getJbankInfo(db)
                // ポイントプログラム情報とステージ情報を出力値に設定
                this.setPointProgramInfoAndUserStageTypeToOut(walletInfo, db)
                // ユーザテーブルから取得したユーザ情報
                val user = UserDao(db).getUser()
                // With no user row, the contract flag, MVNO type, member ID, PIN and contract
                // status keep their WalletInfo defaults.
                if (user != null) {
                    walletInfo.userContractAu = if (user.userContractAu != null)
                        user.userContractAu!!.responseParameterToBoolean()
                    else
                        false
                    // A null mvnoType gives 0, just as a null userContractAu gives false above. An
                    // exception from any conversion in this block, such as the contract-status
                    // valueOf, ends in the catch below and discards everything gathered so far.
                    walletInfo.mvnoType = if (user.mvnoType != null) user.mvnoType!!
                    else 0

                    // ウォレット会員ID
                    walletInfo.auWalletMemberId = user.wmMgNumber + user.wmMg3Pin
                    // ウォレット会員PIN
                    walletInfo.wmMgPin = user.wmMgPin ?: ""
                    // クレカ契約状態の設定
                    walletInfo.creditCardContractStatus = CreditCardContractStatus.valueOf(user.creditCardContractStatus)
                }

                // The old rows are deleted only after every read above has succeeded; if anything
                // throws first they stay, and the next call publishes them again as the early
                // result.
                PrepaidInfoDao(db).deleteOldPrepaidInfo()
                PointInfoDao(db).deleteOldPointInfo()

                //サイドメニュー情報
                walletInfo.prepaidSideMenu = SideMenuDao(db).getSideMenu(SideMenuGroupId.PREPAID_CARD)
            } catch (e: Exception) {
                e.printStackTrace()
                LogUtil.w("GetWalletInfoLogic error: " + e.message)
                walletInfo = WalletInfo().apply { resultCode = 999 }
            }

        } finally {

            // Any non-empty GetTopScreenErrorCode entry forces code 200, overriding the 999 set by
            // the catch.
            if (SystemInfoDao(db).getSystemInfo("GetTopScreenErrorCode").isNotEmpty()) {
                walletInfo.resultCode = 200
            }

            db.closeDb()
            LogUtil.d("CMLAB_closeDb")

            // Checked last, so an empty userStatusCode yields 100 even when 200 or 999 was set
            // above; userStatusCode is only filled from a prepaid row that passed the updateDate
            // check.
            if (walletInfo.userStatusCode.isEmpty()) {
                walletInfo.resultCode = 100
            }
        }

        return walletInfo
    }

    /**
     * PontaInfo, Prepaidから出力値に移送
     *
     * @param pointInfo ponta残高
     * @param prepaid qr残高
     * @param out 結果
     */
    private fun setPointInfoAndWalletInfoToOut(pointInfo: PointInfoEntity?, prepaid: PrepaidInfoEntity?, out: WalletInfo) {
        // An updateDate of -1 is treated the same as a missing row: the prepaid part falls back to
        // a default Prepaid and userStatusCode is left unchanged.
        if (prepaid != null && prepaid.updateDate != -1L) {
            out.prepaid = Prepaid(
                    PrepaidCardStatus.valueOf(prepaid.prepaidCardStatus),
                    prepaid.qrPrepaidCardStatus,
                    prepaid.displayBalance,
                    prepaid.displayCashBalance,
                    prepaid.displayPrepaidBalance
            )
            // ユーザステータスコードの設定
            out.userStatusCode = prepaid.userStatusCode

        } else {
            out.prepaid = Prepaid()
        }

        // Same -1 rule for points; on fallback only pointStatus becomes ERROR, and pointUseable,
        // pontaLink and pointValue keep whatever out already held.
        if (pointInfo != null && pointInfo.updateDate != -1L) {
            // ポイントステータスの設定
            out.pointStatus = PointStatus.valueOf(pointInfo.pointStatus)
            // 利用可能ポイント残高
            out.pointUseable = pointInfo.pointUseable
            // PONTA連携情報
            out.pontaLink = PontaLink.valueOfStatus(pointInfo.pontaLinkStatus)
            // Ponta残高
            out.pointValue = pointInfo.useablePointTotal

        } else {
            out.pointStatus = PointStatus.ERROR
        }
        LogUtil.d("pointValue: [%s]", out.pointValue)
        LogUtil.d("totalPrepaidBalance: [%d]", out.prepaid.totalPrepaidBalance)
    }

    /**
     * クレジットカード情報を取得し、出力値へ値を設定する
     */
    private fun setCreditInfoToOut(out: WalletInfo, dbm: DbManager) {

        val entity = CreditInfoDao(dbm).getCreditInfo()
        // Without a credit row the status is ERROR and no breakdown fields are written.
        if (entity == null) {
            out.creditCardStatus = CreditCardStatus.ERROR
            return
        }

        val status = CreditCardStatus.valueOf(entity.creditCardStatus)

        // Only IN_USE and CS_INQUIRY copy the billing amounts and dates, card type and member
        // type; for any other status only the status is set and the breakdown keeps its defaults.
        if (status == CreditCardStatus.IN_USE || status == CreditCardStatus.CS_INQUIRY) {
            out.creditCardStatus = status
            out.tkiZenSday = entity.tkiZenSday
            out.tkiZenSkg = entity.tkiZenSkg
            out.tkiSday = entity.tkiSday
            out.tkiSkg = entity.tkiSkg
            out.tkiYtiSday = entity.tkiYtiSday
            out.tkiYtiSkg = entity.tkiYtiSkg
            out.tkiDispSday = entity.tkiDispSday
            out.tkiDispSkg = entity.tkiDispSkg
            out.brdKrkMemSbt = entity.brdKrkMemSbt
            out.crdSbt = CreditCardType.valueOfType(entity.crdSbt)
            out.hnnKzkHanKbn = CreditMemberType.valueOf(entity.hnnKzkHanKbn)
        } else {
            out.creditCardStatus = status
            // これ以外ステータスの場合は内訳を設定しない
        }
    }

    /**
     * JBankテーブルの対象レコード取得
     * @return JbankInfo  レコードを表す JbankInfo
     */
    private fun getJbankInfo(dbManager: DbManager): JbankInfo {

        // A missing Jbank row gives a default JbankInfo rather than null, so walletInfo.jbankInfo
        // is always replaced.
        val entityJbank = JbankDao(dbManager).getJbank()
        return if (entityJbank != null) {
            JbankInfo(
                    // Jバンク連携ステータス
                    JbankStatus.valueOf(entityJbank.jbankStatus),
                    // 残高表示額
                    entityJbank.bookBalance,
                    // 定期預金残高
                    entityJbank.totalTDBal,
                    // 普通預金残高
                    entityJbank.totalSDBal,
                    // 引き出し可能残高
                    entityJbank.availableALLBalanceLcy,
                    // 定期預金総残高
                    entityJbank.totalALLTDBalLcy,
                    // 普通預金総残高
                    entityJbank.totalALLSDBalLcy,
                    // 利用可能登録残高
                    entityJbank.totalAvailableBalanceLcy
            )
        } else {
            JbankInfo()
        }

    }

    /**
     * ポイントプログラム情報とステージ情報を取得し、出力値に設定
     *
     * @param out 出力値
     * @param dbm dbm
     */
    private fun setPointProgramInfoAndUserStageTypeToOut(out: WalletInfo, dbm: DbManager) {

        // ポイントプログラム情報を取得
        val pointProgramInfo = PointProgramInfoDao(dbm).getPointProgram()
        // ステージ情報を取得
        val stageInfo = StageInfoDao(dbm).getStageInfo()

        // If either row is missing nothing is written, so stage type, CS type and badge date keep
        // their defaults instead of being set to ERROR.
        if (pointProgramInfo != null && stageInfo != null) {

            // Both flags stored with the program info must be true for the stage data to be used;
            // otherwise the fields get error values and an empty badge date.
            if (pointProgramInfo.isHttpResCd && pointProgramInfo.isResultCd) {
                // ステージ情報
                out.userStageType = UserStageType.valueOfType(stageInfo.stageInfo)
                // CS種別
                out.csType = CsType.valueOfType(stageInfo.csType)
                // バッジ日時
                out.badgeDate = pointProgramInfo.badgeDate ?: ""
            } else {
                // 異常時はステージ情報をエラーにする
                out.userStageType = UserStageType.ERROR
                // CS種別をエラーにする
                out.csType = CsType.ERROR
                // バッジ日時を空にする
                out.badgeDate = ""
            }
        }
    }
}
