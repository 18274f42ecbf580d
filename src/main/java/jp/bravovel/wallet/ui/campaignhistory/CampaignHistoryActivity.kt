/*
 * Hosts CampaignHistoryFragment: on first creation it copies the scheme URL string extra from the
 * launching intent into the fragment's arguments and places the fragment in
 * R.id.fragmentContainer.
 */
package jp.bravovel.wallet.ui.campaignhistory

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import jp.bravovel.wallet.R
import jp.bravovel.wallet.enums.SchemeType
import jp.bravovel.wallet.util.LogUtil

class CampaignHistoryActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        LogUtil.dLog(TAG, "onCreate $savedInstanceState")
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_campaign_history_detail)

        // On recreation the fragment manager restores the existing fragment, so adding a new one
        // here would stack a duplicate.
        if (savedInstanceState != null) {
            return
        }

        val bundle = Bundle()
        val campaignHistoryFragment = CampaignHistoryFragment.newInstance()
        if (intent != null) {
            // The scheme URL constant serves as both the extra key and the argument key the
            // fragment reads; a missing extra becomes "".
            val schemeUrl = intent.getStringExtra(SchemeType.CAMPAIGN_HISTORY_DETAIL.schemeUrl)
            bundle.putString(
                SchemeType.CAMPAIGN_HISTORY_DETAIL.schemeUrl,
                schemeUrl ?: ""
            )
        }
        campaignHistoryFragment.arguments = bundle
        supportFragmentManager
            .beginTransaction()
            .replace(R.id.fragmentContainer, campaignHistoryFragment, CampaignHistoryFragment.TAG)
            .commit()
    }

    companion object {
        private const val TAG = "CampaignHistoryActivity"
    }
}
