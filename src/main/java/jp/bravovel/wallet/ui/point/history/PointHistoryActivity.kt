/*
 * Hosts PointHistoryFragment under a toolbar with a close icon, and clears the stored
 * point-history scheme when the screen is left. The stored value is reset on every pause and again
 * when the close icon is tapped. It is only reset when the stored URL is a point-history scheme,
 * so other stored schemes are kept.
 */
package jp.bravovel.wallet.ui.point.history

import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import jp.bravovel.wallet.R
import jp.bravovel.wallet.util.SchemeUtil
import jp.bravovel.wallet.util.WalletToolBarPresetComposable
import jp.bravovel.wallet.view.WalletToolBar

class PointHistoryActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_point_history)
        // After recreation the fragment manager restores the existing fragment, so adding it only
        // on first creation avoids a duplicate.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.fragmentContainer, PointHistoryFragment.newInstance())
                .commitAllowingStateLoss()
        }
        initToolBar()
    }

    override fun onPause() {
        super.onPause()
        removePointHistoryScheme()
    }

    private fun initToolBar() {
        // If the layout has no toolbar, no close action is wired up.
        findViewById<WalletToolBar?>(R.id.toolbar)?.let {
            WalletToolBarPresetComposable.setActionBarClose(it, object : WalletToolBar.OnCloseIconClickListener {
                override fun onClick() {
                    // Clearing happens before finish so the scheme is already gone when the
                    // activity closes.
                    removePointHistoryScheme()
                    finish()
                }
            })
        }
    }

    private fun removePointHistoryScheme() {
        // アプリが生きてる間にAndroidのホームボタンでバックグラウンドに行ってから、戻ってきた場合も
        // schemeを削除します
        if (isPointHistoryScheme()) {
            SchemeUtil.resetSchemePref(this)
        }
    }

    private fun isPointHistoryScheme() : Boolean {
        return SchemeUtil.isPointHistoryScheme(SchemeUtil.getUrl(this))
    }

    companion object {
        fun createIntent(context: Context): Intent =
                Intent(context, PointHistoryActivity::class.java)
    }
}
