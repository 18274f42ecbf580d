/*
 * Starts navigation away from sign-up flows. It can switch the main activity to its QR tab, open
 * the open-user sign-up activity from a fragment, or open the au ID creation page in a browser.
 * For the sign-up route, whether the fragment is still added decides between a start that returns
 * a result and a start in a new task.
 */
package jp.bravovel.wallet.core.util

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import androidx.fragment.app.Fragment

import jp.bravovel.wallet.R
import jp.bravovel.wallet.model.CoreDataManager
import jp.bravovel.wallet.ui.main.WalletMainActivity
import jp.bravovel.wallet.ui.signup.openuser.SignUpOpenUserActivity
import jp.bravovel.wallet.util.WalletUtil

/**
 * サインアップ共通のトランザク処理を提供します。
 */
object SignUpOpenUserTransHelper {
    const val PREPAID_STATUS = "PrepaidStatus"
    const val AGREEMENT_INFO = "AgreementInfo"

    /*
    * Main画面のQRタブに遷移処理：
    * [activity]Mainのアクテビティを取得してMain画面のQRタブに遷移処理を行う
     */
    fun moveToQrTab(activity: Activity?) {
        // Does nothing when the activity is null or is not the main activity.
        if (activity is WalletMainActivity) {
            activity.moveToQrTab()
        }
    }

    /*
    * サインアップ画面に遷移処理：
    * [fragment]フラグメントを取得して、そのフラグメントで、サインアップ画面に遷移を行う
    * [bundle]引き継ぐデータを格納もBundle
    * [requestCode]startActivityForResultを呼び出す時のrequest code
     */
    fun moveSignUpOpenUser(fragment: Fragment, bundle: Bundle, requestCode: Int) {
        when {
            // An added fragment gets the result back in its onActivityResult under the given
            // request code.
            fragment.isAdded -> {
                fragment.startActivityForResult(
                    Intent(fragment.context, SignUpOpenUserActivity::class.java).putExtras(bundle),
                    requestCode
                )
            }
            else -> fragment.context?.let { context ->

                CoreDataManager.setIntentFlg(true)
                var intent: Intent =
                    Intent(context, SignUpOpenUserActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                intent.putExtras(bundle)
                fragment.startActivity(intent)
            }
        }
    }

    /*
    * au IDの作成画面処理：
    * [fragment]フラグメントを取得して、そのフラグメントで、au ID作成画面に遷移を行う
     */
    fun moveAuIDCreate(fragment: Fragment) {
        // If no browser intent is produced, no screen opens.
        WalletUtil.getIntentForBrowser(fragment.context, fragment.getString(R.string.create_au_id_url))?.let {
            fragment.startActivity(it)
        }
    }

}
