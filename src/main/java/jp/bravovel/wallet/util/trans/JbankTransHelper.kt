/*
 * Opens the bank usage-detail screen, or launches the bank's own app and falls back to its store
 * page when the app cannot be launched. Both public methods ignore a null context. The package
 * name and store URL come from string resources.
 */
package jp.bravovel.wallet.util.trans

import android.content.Context
import android.content.Intent
import android.net.Uri
import jp.bravovel.wallet.R
import jp.bravovel.wallet.model.CoreDataManager
import jp.bravovel.wallet.ui.home.service.jbankdetail.JbankDetailActivity

/**
 * JBank画面遷移ユーティリティクラス。
 */
object JbankTransHelper {

    /**
     * Jバンク利用明細画面を開く。
     *
     * @param context [Context]
     */
    fun moveJbankDetail(context: Context?) {
        context?.let {
            val intent = Intent(context, JbankDetailActivity::class.java)
            // NEW_TASK allows the start from a non-Activity context, such as the application.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // CoreDataManager's intent flag is set before the detail screen starts.
            CoreDataManager.setIntentFlg(true)
            context.startActivity(intent)
        }
    }

    /**
     * 自行アプリ遷移。未導入の場合はGooglePlayストアに遷移。
     *
     * @param context コンテキスト
     */
    fun moveJbankApplication(context: Context?) {
        context?.let {
            val applicationName = context.getString(R.string.self_bank_app_package_name)
            val applicationStoreUrl = context.getString(R.string.self_bank_google_play_store_url)
            moveApplicationOrInstallationScreen(context, applicationName, applicationStoreUrl)
        }
    }

    /**
     * インストールの有無で画面を遷移する。
     * @param context コンテキスト
     * @param applicationName アプリケーション名
     * @param applicationStoreUrl アプリケーションストアURL
     */
    private fun moveApplicationOrInstallationScreen(context: Context, applicationName: String, applicationStoreUrl: String) {
        // This returns null when the package is not installed or has no launch entry, which
        // selects the store fallback.
        val intent = context.packageManager.getLaunchIntentForPackage(applicationName)
        if (intent != null) {
            context.startActivity(intent)
        } else {
            val storeIntent = Intent(Intent.ACTION_VIEW, Uri.parse(applicationStoreUrl))
            // setFlags replaces any existing flags, leaving only NEW_TASK.
            storeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(storeIntent)
        }
    }
}
