/*
 * Moshi model of the bu_contract object: four nullable strings, each named by its JSON key through
 * @field:Json.
 */
package jp.bravovel.wallet.qr.remote.model

import com.squareup.moshi.Json

data class BuContract(
    @field:Json(name = "bu_flg")
    val buFlg: String?,
    @field:Json(name = "life_log_flg")
    val lifeLogFlg: String?,
    @field:Json(name = "bu_contract_date")
    val buContractDate: String?,
    @field:Json(name = "bu_cancel_date")
    val buCancelDate: String?
)
