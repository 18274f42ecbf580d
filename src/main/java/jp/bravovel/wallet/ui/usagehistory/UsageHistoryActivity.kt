/*
 * Hosts the usage history screen. onCreate inflates the layout, gives the toolbar a close icon and
 * the deals usage title, and puts a UsageHistoryFragment into the fragment container. Leaving by
 * the close icon or by back both call CoreDataManager.setIntentFlg(true), so the flag is set
 * whichever way the user exits.
 */
package jp.bravovel.wallet.ui.usagehistory

import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import jp.bravovel.wallet.R
import jp.bravovel.wallet.fragment.UsageHistoryFragment
import jp.bravovel.wallet.model.CoreDataManager
import jp.bravovel.wallet.util.WalletToolBarPresetComposable
import jp.bravovel.wallet.view.WalletToolBar

class UsageHistoryActivity : AppCompatActivity() {

  companion object {
    fun createIntent(context: Context): Intent {
      return Intent(context, UsageHistoryActivity::class.java)
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    setContentView(R.layout.activity_usage_history)

    WalletToolBarPresetComposable.setActionBarCloseAndTitle(findViewById(R.id.toolbar),
        getString(R.string.deals_title_usage), object : WalletToolBar.OnCloseIconClickListener {
      override fun onClick() {
        CoreDataManager.setIntentFlg(true)
        finish()
      }
    })

    // Using replace instead of add means a fragment restored after recreation is swapped out
    // rather than stacked under a new one.
    supportFragmentManager.beginTransaction()
        .replace(R.id.fragmentContainer, UsageHistoryFragment())
        .commitAllowingStateLoss()
  }

  override fun onBackPressed() {
    super.onBackPressed()
    CoreDataManager.setIntentFlg(true)
  }

}
