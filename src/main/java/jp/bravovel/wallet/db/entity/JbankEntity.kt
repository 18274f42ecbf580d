package jp.bravovel.wallet.db.entity

import androidx.annotation.Keep

/**
 * じぶん銀行残高情報を格納するEntityクラス
 * @property jbankStatus じぶん銀行会員ステータス
 * @property bookBalance じぶん銀行口座残高
 * @property totalTDBal 定期預金残高合計
 * @property totalSDBal 特別預金残高合計
 * @property availableALLBalanceLcy 利用可能残高
 * @property totalALLTDBalLcy 利用可能残高合計
 * @property totalALLSDBalLcy 特別預金利用可能残高合計
 * @property totalAvailableBalanceLcy 利用可能残高累計
 */
@Keep
data class JbankEntity(
    val jbankStatus: Int = -1,
    val bookBalance: Long = -1,
    val totalTDBal: Long = -1,
    val totalSDBal: Long = -1,
    val availableALLBalanceLcy: Long = -1,
    val totalALLTDBalLcy: Long = -1,
    val totalALLSDBalLcy: Long = -1,
    val totalAvailableBalanceLcy: Long = -1
)
