package jp.bravovel.wallet.logic.param

import jp.bravovel.wallet.model.RequestParameter

/**
 * Repro用の送信データ
 */
data class ReproDataParam(
    val id: String
) : RequestParameter()
