/*
 * Gathers the conditions that decide what the charge screen shows, fills them from WalletInfo and
 * PointConvertYen results, and serializes them to JSON with Moshi. A value of -1 means unknown or
 * not fetched. setWalletInfo resets every mutable field first, including pointBalance, theme and
 * payoutFlag, so setPointConvertYen and any theme or payoutFlag assignment must come after it or
 * their values are lost.
 */
package jp.bravovel.wallet.model.charge

import com.squareup.moshi.Moshi
import java.io.IOException
import jp.bravovel.wallet.core.util.AppVersionHelper
import jp.bravovel.wallet.data.source.remote.api.model.PointConvertYen
import jp.bravovel.wallet.model.WalletInfo
import jp.bravovel.wallet.util.LogUtil

/**
 * チャージ画面の表示条件
 *
 * @param jibunBankStatus 自行口座入出金ステータス
 * @param jibunBankBalance 自行残高
 * @param auPayBalance au PAY残高
 * @param payoutableBalance 出金可能残高
 * @param pointBalance ポイントの円換算額
 * @param pontaLink PontaLink連携判定
 * @param userType ユーザタイプ
 * @param creditCardContractStatus クレジットカード契約ステータス
 * @param theme テーマ指定
 * @param payoutFlag 出金フラグ
 */
data class ChargeViewConditionsInfo(
    // 自行口座入出金ステータス
    var jibunBankStatus: Int = -1,
    // 自行入出金残高
    var jibunBankBalance: Long = -1,
    // balance
    var auPayBalance: Int = -1,
    // 出金可能残高
    var payoutableBalance: Int = -1,
    // ポイントの円換算額
    var pointBalance: Long = -1,
    // PontaLink連携ステータス
    var pontaLink: Int = -1,

    var userType: Int = 0,
    // クレジットカード契約ステータス
    var creditCardContractStatus: Int = -1,
    // テーマ指定
    var theme: Int = 0,
    var payoutFlag: Int = 0,
    val appVersion: String = AppVersionHelper.getAppVersion(),
    val osVersion: String? = AppVersionHelper.getOSVersion(),
    val osType: String = "Android"
) {

    fun setWalletInfo(walletInfo: WalletInfo) {
        clear()
        jibunBankStatus = walletInfo.jbankInfo.jbankStatus.status
        jibunBankBalance = walletInfo.jbankInfo.jbankBookBalance

        // When shouldUpdateBalance is false, both balances are set to -1 explicitly rather than
        // holding wallet values.
        if (walletInfo.shouldUpdateBalance()) {
            auPayBalance = walletInfo.prepaid.totalPrepaidBalance
            payoutableBalance = walletInfo.prepaid.cashBalance
        } else {
            auPayBalance = -1
            payoutableBalance = -1
        }

        pontaLink = walletInfo.pontaLink.status.toInt()

        // 0: オープンユーザ、2: UQユーザ、1: それ以外
        userType = when {
            walletInfo.isOpenUser() -> 0
            walletInfo.isUqUser() -> 2
            else -> 1
        }
        creditCardContractStatus = walletInfo.creditCardContractStatus.status
    }

    fun setPointConvertYen(pointConvertYen: PointConvertYen) {
        // ポイントの円換算額を取得する。取得できない場合は-1
        pointBalance = if (pointConvertYen.pointif.isResultCodeSuccess()) {
            pointConvertYen.pointif.convertedYenAmount?.toLong() ?: -1L
        } else {
            -1
        }
    }

    fun toJson(): String? {
        return try {
            // A new Moshi instance is built on every call, and only IOException is caught, so
            // other exceptions propagate to the caller.
            Moshi.Builder().build().adapter(ChargeViewConditionsInfo::class.java).toJson(this)
        } catch (e: IOException) {
            LogUtil.e(e)
            return null
        }
    }

    /**
     * Restores the constructor defaults for the mutable fields only; appVersion, osVersion and
     * osType are vals and keep their values.
     */
    private fun clear() {
        jibunBankStatus = -1
        jibunBankBalance = -1
        auPayBalance = -1
        payoutableBalance = -1
        pointBalance = -1
        pontaLink = -1

        userType = 0
        creditCardContractStatus = -1

        theme = 0
        payoutFlag = 0
    }
}
