/*
 * Shows the movie rewards screen full-screen, picking the normal fragment or the
 * unsupported-version fragment from VAMP's OS version check. Pressing back also sets the
 * CoreDataManager intent flag to false and closes the activity.
 */
package jp.bravovel.wallet.activity

import android.os.Bundle
import jp.bravovel.wallet.fragment.MovieRewardsFragment
import jp.bravovel.wallet.fragment.MovieRewardsUnsupportedFragment
import jp.bravovel.wallet.model.CoreDataManager
import jp.obnotia.vamp.VAMP

/**
 * 動画リワード画面を表示するActivity
 *
 * VAMPが非対応のOSバージョンの場合は非対応画面を表示する。
 */
class MovieRewardsActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Both branches replace whatever is in android.R.id.content, so a recreated activity swaps
        // the fragment rather than stacking a second one.
        if (!VAMP.isSupportedOSVersion()) {
            supportFragmentManager
                .beginTransaction()
                .replace(android.R.id.content, MovieRewardsUnsupportedFragment())
                .commitAllowingStateLoss()
        } else {
            supportFragmentManager
                .beginTransaction()
                .replace(android.R.id.content, MovieRewardsFragment())
                .commitAllowingStateLoss()
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        CoreDataManager.setIntentFlg(false)
        finish()
    }
}
