/*
 * Keeps one sign-up campaign record as a JSON string stored through PrefUtil under the key
 * "signUpCampaignInfo" and reads it back with Moshi as SignUpCampaignInfo. Each status check
 * rereads and parses the stored string, so a record that is missing, cannot be parsed or has a
 * resultCd other than "0" counts as having no status.
 */
package jp.bravovel.wallet.data.helper

import com.squareup.moshi.Moshi

import jp.bravovel.wallet.activity.WalletApplication
import jp.bravovel.wallet.data.source.remote.api.model.SignUpCampaignInfo
import jp.bravovel.wallet.util.PrefUtil

import org.json.JSONObject

object SignUpCampaignInfoHelper {

    fun saveSignUpCampaignInfo(jsonObject: JSONObject) {
        PrefUtil.putSpValStr(WalletApplication.getInstance(), "signUpCampaignInfo", jsonObject.toString())
    }

    /**
     * Gives the same result as isAuPayUnregistered and deletes nothing, so a caller that gets true
     * must call removeSignUpCampaignInfo itself.
     */
    fun shouldRemoveSignUpCampaignInfo(): Boolean {
        return isAuPayUnregistered()
    }

    fun isAuPayUnregistered(): Boolean {
        val info = getSignUpCampaignInfo()
        return info?.campaignStatusCd == "B"
    }

    fun removeSignUpCampaignInfo() {
        PrefUtil.removeSpKey(WalletApplication.getInstance(), "signUpCampaignInfo")
    }

    @Suppress("TooGenericExceptionCaught")
    fun getSignUpCampaignInfo(): SignUpCampaignInfo? {
        // Any exception while reading or parsing is caught here and turns into null.
        return runCatching {
            val moshi = Moshi.Builder().build()
            val jsonAdapter = moshi.adapter(SignUpCampaignInfo::class.java)
            val campaignInfo = PrefUtil.getSpValStr(
                WalletApplication.getInstance(),
                "signUpCampaignInfo", "{}"
            )
            val signUpCampaignInfo = jsonAdapter.fromJson(campaignInfo)
            // Only a record with resultCd "0" is returned; any other code, or null from fromJson,
            // yields null.
            if (signUpCampaignInfo?.resultCd == "0") {
                signUpCampaignInfo
            } else {
                null
            }
        }.getOrNull()
    }

    /**
     * キャンペーン状況が判断中かどうか
     * @return true:判断中, false:判断中以外
     */
    fun isSignUpCampaignStatusJudgmentInProgress(): Boolean {
        val signUpCampaignInfo = getSignUpCampaignInfo()
        // True only for status "C" or "D"; the second comparison reads and parses the stored
        // record again, and a null record gives false.
        return signUpCampaignInfo?.campaignStatusCd == "C" ||
                getSignUpCampaignInfo()?.campaignStatusCd == "D"
    }
}
