/*
 * Holds a campaign history response: a creation date plus optional result blocks, with the point
 * usage history carried in campaignhistorydetailif. Biscuitif checks its HTTP status and its
 * result code separately, so callers must test both.
 */
package jp.bravovel.wallet.data.source.remote.api.model

import jp.bravovel.wallet.data.source.remote.api.enum_.BiscuitResultCode
import jp.bravovel.wallet.data.source.remote.api.enum_.HttpStatusCode
import jp.bravovel.wallet.model.BaseParameter
import jp.bravovel.wallet.qr.remote.model.Aumarketif
import jp.bravovel.wallet.remittance.remote.model.Codeisyif

class GetCampaignHistory(
    val createDate: String = "",

    val codeisyif: Codeisyif? = null,
    val biscuitif: Biscuitif? = null,
    val aumarketif: Aumarketif? = null,
    //利用ポイント履歴
    val campaignhistorydetailif: CampaignHistoryDetailIf? = null
) :
    BaseParameter() {

    /**
     * Each check compares against a single enum code, and a null resultCd always makes isResultCd
     * false.
     */
    data class Biscuitif(
        val httpResCd: Int,
        val resultCd: String?
    ) {
        fun isHttpResCd(): Boolean {
            return httpResCd == HttpStatusCode.OK.code
        }

        fun isResultCd(): Boolean {
            return resultCd == BiscuitResultCode.SUCCESS.code
        }
    }

    /**
     * Every field is nullable, so callers must handle a missing title, totals or history list;
     * campaignHistoryCount is never checked against the size of campaignHistories.
     */
    data class CampaignHistoryDetailIf(
        val campaignTitle : String?,
        val campaignImage : String?,
        val campaignLink : String?,
        val campaignPointTotal : Int?,
        val campaignPointBalance : Int?,
        val campaignDetail : String?,
        val campaignHistoryCount: Int?,
        val campaignHistories: List<CampaignHistory>?
    )

    data class CampaignHistory(
        val payDate: String?,
        val payStoreName : String?,
        val payAmt: Int?,
        val payPoint: Int?
    )
}
