/*
 * Hosts GoodValueFragment in the layout's fragment container below a toolbar that shows a title
 * and a close icon; tapping the close icon only finishes the activity. Callers get a plain launch
 * intent from createIntent.
 */
package jp.bravovel.wallet.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import jp.bravovel.wallet.R
import jp.bravovel.wallet.fragment.GoodValueFragment
import jp.bravovel.wallet.util.WalletToolBarPresetComposable
import jp.bravovel.wallet.view.WalletToolBar

class PointUpStoreActivity : AppCompatActivity() {

    /**
     * Kept as a field and handed to the toolbar preset, which calls onClick when the close icon is
     * tapped.
     */
    private val closeBtnListener = object: WalletToolBar.OnCloseIconClickListener {
        override fun onClick() {
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_point_up_store)
        initToolBar()
        supportFragmentManager
            .beginTransaction()
            .replace(R.id.fragmentContainer, GoodValueFragment())
            .commitAllowingStateLoss()
    }

    private fun initToolBar() {
        // If the layout has no view with this id, findViewById returns null and the toolbar setup
        // is skipped without an error.
        findViewById<WalletToolBar>(R.id.toolbar)?.let {
            WalletToolBarPresetComposable.setActionBarCloseAndTitle(it,getString(R.string.page_name_point_up_store),closeBtnListener)
        }
    }

    companion object {
        fun createIntent(context: Context): Intent {
            return Intent(context, PointUpStoreActivity::class.java)
        }
    }
}
