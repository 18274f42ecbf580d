/*
 * Hosts the JBank detail screen: onCreate sets the layout and puts a new JbankDetailFragment into
 * fragmentContainer, and each onResume reports the JBANK_DETAIL screen to both GA and Firebase
 * Analytics.
 */
package jp.bravovel.wallet.ui.home.service.jbankdetail

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import jp.bravovel.wallet.R
import jp.bravovel.wallet.constants.GaFbConstants
import jp.bravovel.wallet.util.FirebaseAnalyticsHelper
import jp.bravovel.wallet.util.WalletLogger

/**
 * The Activity used to display JBank detail.
 */
class JbankDetailActivity : AppCompatActivity() {

    /** 画面GA */
    override fun onResume() {
        super.onResume()
        WalletLogger.sendGaCxaDispLog(GaFbConstants.Screen.JBANK_DETAIL.screenName)
        FirebaseAnalyticsHelper.logScreenEvent(GaFbConstants.Screen.JBANK_DETAIL.screenName)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_jbank_detail)
        // Runs on every onCreate, including recreation, so any fragment restored into the
        // container is replaced by a fresh one.
        supportFragmentManager.beginTransaction()
            .replace(R.id.fragmentContainer, JbankDetailFragment.newInstance())
            .commitAllowingStateLoss()
    }
}
