/*
 * Gathers the app's screen transitions into one object. Most methods take a nullable Context, do
 * nothing when it is null, and otherwise build one intent for an app screen, the browser, another
 * app or the QR scanner. Some methods call CoreDataManager.setIntentFlg(true) before they launch,
 * and others launch directly. Two moveCharge overloads choose between the registered and the
 * unregistered charge screen from a bank status. moveJbankApplication falls back to a store page
 * when the bank app cannot be launched.
 */
package jp.bravovel.wallet.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.google.zxing.integration.android.IntentIntegrator
import jp.bravovel.wallet.R
import jp.bravovel.wallet.activity.EasyPayAgreementActivity
import jp.bravovel.wallet.activity.FlyerMyAreaActivity
import jp.bravovel.wallet.activity.MovieRewardsActivity
import jp.bravovel.wallet.activity.NotificationListActivity
import jp.bravovel.wallet.activity.OSSActivity
import jp.bravovel.wallet.activity.PointUpStoreActivity
import jp.bravovel.wallet.activity.PosaCaptureActivity
import jp.bravovel.wallet.activity.UserAgreementActivity
import jp.bravovel.wallet.activity.UserPushSettingActivity
import jp.bravovel.wallet.charge.ui.SevenChargeCaptureActivity
import jp.bravovel.wallet.db.DbManager
import jp.bravovel.wallet.db.dao.InfoDao
import jp.bravovel.wallet.enums.JbankStatus
import jp.bravovel.wallet.model.CoreDataManager
import jp.bravovel.wallet.model.GetAstTokenCallbackWithRedirect
import jp.bravovel.wallet.model.JbankCooperationType
import jp.bravovel.wallet.top.ui.main.ChargeRegisteredJbankActivity
import jp.bravovel.wallet.top.ui.main.ChargeUnregisteredJbankActivity
import jp.bravovel.wallet.ui.home.service.jbankdetail.JbankDetailActivity
import jp.bravovel.wallet.ui.usagehistory.UsageHistoryActivity

object TransUtil {

    /**
     * ポイント見える化の起動
     *
     * @param context
     * Context
     */
    @JvmStatic
    fun movePointMovie(context: Context?) {
        if (context != null) {
            CoreDataManager.setIntentFlg(true)
            // The context must be an Activity, because any other non-null Context fails the cast
            // with ClassCastException. Request code 1 returns the result to that activity's
            // onActivityResult.
            val intent = Intent(context, MovieRewardsActivity::class.java)
            (context as Activity).startActivityForResult(intent, 1)
            // This must follow the start call to replace the default animation with the right-side
            // slide.
            context.overridePendingTransition(R.anim.side_in_animation_from_right, R.anim.side_out_animation_from_right)
        }
    }

    /**
     * チラシの起動
     *
     * @param context
     * Context
     */
    @JvmStatic
    fun moveFlyerMyArea(context: Context?) {
        if (context != null) {
            CoreDataManager.setIntentFlg(true)
            // Same rules as movePointMovie: the context must be an Activity, the request code is
            // 1, and the screen opens with the slide animation.
            val intent = Intent(context, FlyerMyAreaActivity::class.java)
            (context as Activity).startActivityForResult(intent, 1)
            context.overridePendingTransition(R.anim.side_in_animation_from_right, R.anim.side_out_animation_from_right)
        }
    }

    /**
     * WebViewを開く
     *
     * @param context
     * Context
     * @param openUrl
     * 開きたいサイトのURL
     */
    fun moveWebView(context: Context?, openUrl: String?) {
        // The safe cast makes a non-Activity context return silently, as a null URL does, instead
        // of throwing.
        val activity = context as? Activity
        if (activity == null || openUrl == null) {
            return
        }
        // The same activity and URL go to both callWebView and the redirect callback.
        WalletUtil.callWebView(activity, openUrl, GetAstTokenCallbackWithRedirect(activity, openUrl))
    }

    /**
     * ブラウザを開く
     *
     * @param context
     * Context
     * @param openUrl
     * 開きたいサイトのURL
     */
    fun moveBrowser(context: Context?, openUrl: String?) {
        if (openUrl != null) {
            // Uri.parse does not check the string. If no app can handle the view intent,
            // startActivity throws ActivityNotFoundException.
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(openUrl))
            if (context != null) {
                context.startActivity(intent)
            }
        }
    }

    /**
     * お知らせ一覧の起動
     *
     * @param context
     * Context
     */
    fun moveNotificationList(context: Context?) {
        if (context != null) {
            CoreDataManager.setIntentFlg(true)
            // The login state is read when this method is called and passed into the list screen's
            // intent.
            context.startActivity(NotificationListActivity.createIntent(context, WalletUtil.getLoginState()))
            // 新着お知らせ 更新
            val dao = InfoDao(DbManager(context))
            // This update runs after startActivity returns, so it does not wait for the list
            // screen to appear.
            dao.updateInfoNewFlg()
        }
    }

    /**
     * プッシュ通知設定の起動
     *
     * @param context
     * Context
     */
    fun moveUserPushSetting(context: Context?) {
        if (context != null) {
            CoreDataManager.setIntentFlg(true)
            context.startActivity(UserPushSettingActivity.createIntent(context))
        }
    }

    /**
     * かんたん決済規約同意の起動
     *
     * @param context
     * Context
     */
    fun moveEasyPayAgreement(context: Context?) {
        if (context != null) {
            context.startActivity(EasyPayAgreementActivity.createIntent(context))
        }
    }

    /**
     * OSS一覧の起動
     *
     * @param context
     * Context
     */
    @JvmStatic
    fun moveOSS(context: Context?) {
        if (context != null) {
            context.startActivity(OSSActivity.createIntent(context))
        }
    }

    @JvmStatic
    fun movePosaCapture(activity: Activity) {
        // Sets the scanner to read only QR codes on PosaCaptureActivity, with free rotation, no
        // beep and the scanned image kept in the result. initiateScan starts the scan for a
        // result, so the outcome arrives in the activity's onActivityResult.
        val intentIntegrator = IntentIntegrator(activity)
        intentIntegrator.setDesiredBarcodeFormats(IntentIntegrator.QR_CODE_TYPES)
        intentIntegrator.setCaptureActivity(PosaCaptureActivity::class.java)
        intentIntegrator.setOrientationLocked(false)
        intentIntegrator.setBeepEnabled(false)
        intentIntegrator.setBarcodeImageEnabled(true)
        intentIntegrator.initiateScan()
    }

    @JvmStatic
    fun moveSevenChargeCapture(activity: Activity) {
        // Same scanner setup as movePosaCapture, but SevenChargeCaptureActivity is the capture
        // screen.
        val intentIntegrator = IntentIntegrator(activity)
        intentIntegrator.setDesiredBarcodeFormats(IntentIntegrator.QR_CODE_TYPES)
        intentIntegrator.setCaptureActivity(SevenChargeCaptureActivity::class.java)
        intentIntegrator.setOrientationLocked(false)
        intentIntegrator.setBeepEnabled(false)
        intentIntegrator.setBarcodeImageEnabled(true)
        intentIntegrator.initiateScan()
    }

    /**
     * 利用規約の起動
     *
     * @param context
     * Context
     */
    @JvmStatic
    fun moveUserAgreement(context: Context?, agreementType: Int, isFromCashless: Boolean, intentFlg: Int) {
        if (context != null) {
            // This passes true as the third createIntent argument and forwards intentFlg. The
            // overload below also passes true but omits intentFlg.
            context.startActivity(UserAgreementActivity.createIntent(context, agreementType, true, isFromCashless, intentFlg))
        }
    }

    /**
     * 利用規約の起動
     *
     * @param context
     * Context
     */
    @JvmStatic
    fun moveUserAgreement(context: Context?, agreementType: Int, isFromCashless: Boolean) {
        if (context != null) {
            context.startActivity(UserAgreementActivity.createIntent(context, agreementType, true, isFromCashless))
        }
    }

    /**
     * 利用規約の起動(結果を受け取る)
     *
     * @param context
     * Context
     */
    @JvmStatic
    fun moveUserAgreementForResult(context: Context?, agreementType: Int, isFromCashless: Boolean, intentFlg: Int) {
        // The safe cast means a non-Activity context does nothing here. Unlike the two overloads
        // above, this passes false and request code 1.
        if (context != null) {
            (context as? Activity)?.startActivityForResult(UserAgreementActivity.createIntent(context, agreementType, false, isFromCashless, intentFlg), 1)
        }
    }

    /**
     * チャージ画面の起動
     *
     * @param context
     * Context
     */
    fun moveCharge(context: Context?, jbankStatus: JbankStatus, hasChargeAccount: Boolean) {
        if (context != null) {
            // IDENTITY_CONFIRMED, RESPONSE_LIMIT and ERROR open the registered-bank charge screen
            // with hasChargeAccount. Any other status opens the unregistered screen, which ignores
            // hasChargeAccount. For example, ERROR opens the registered screen.
            when(jbankStatus) {
                JbankStatus.IDENTITY_CONFIRMED,
                JbankStatus.RESPONSE_LIMIT,
                JbankStatus.ERROR ->
                    context.startActivity(ChargeRegisteredJbankActivity.createIntent(context, hasChargeAccount))

                else ->
                    context.startActivity(ChargeUnregisteredJbankActivity.createIntent(context))
            }

        }
    }

    /**
     * チャージ画面の起動
     *
     * @param context
     * Context
     */
    fun moveCharge(context: Context?, jbankCooperationStatus: JbankCooperationType, hasChargeAccount: Boolean) {
        if (context != null) {
            when (jbankCooperationStatus) {
                // Only AFTER opens the registered-bank screen. Every other cooperation type opens
                // the unregistered screen and ignores hasChargeAccount.
                JbankCooperationType.AFTER ->
                    context.startActivity(ChargeRegisteredJbankActivity.createIntent(context, hasChargeAccount))

                else ->
                    context.startActivity(ChargeUnregisteredJbankActivity.createIntent(context))
            }
        }
    }

    /**
     * 自行アプリの起動
     *
     * @param context
     * Context
     */
    @JvmStatic
    fun moveJbankApplication(context: Context?) {
        if (context != null) {
            // The target package and its store URL both come from string resources, not from code.
            val packageName = context.getString(R.string.self_bank_app_package_name)
            val url = context.getString(R.string.self_bank_google_play_store_url)
            moveApplicationOrInstallationScreen(context, packageName, url)
        }
    }

    /**
     * アプリの起動(未インストールの場合はインストール画面へ遷移)
     *
     * @param context コンテキスト
     * @param packageName パッケージ名
     * @param installUrl インストールURL
     */
    private fun moveApplicationOrInstallationScreen(context: Context, packageName: String, installUrl: String) {
        // getLaunchIntentForPackage returns null when the package has no launchable entry, such as
        // when it is not installed. That null selects the store page below.
        val launchIntent = context.packageManager.getLaunchIntentForPackage(packageName)

        if (launchIntent != null) {
            context.startActivity(launchIntent)
        } else {
            // Installation Screen
            val intentInstallBrowser = Intent(Intent.ACTION_VIEW, Uri.parse(installUrl))
            // NEW_TASK lets this view intent start even when the context is not an Activity.
            intentInstallBrowser.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intentInstallBrowser)
        }
    }

    /**
     * ポイントUPストアの起動
     *
     * @param context
     * Context
     */
    fun movePointUpStore(context: Context?) {
        if (context != null) {
            CoreDataManager.setIntentFlg(true)
            context.startActivity(PointUpStoreActivity.createIntent(context))
        }
    }

    /**
     * 銀行詳細の起動
     *
     * @param context
     * Context
     */
    fun moveJbankDetail(context: Context?) {
        if (context != null) {
            val intent = Intent(context, JbankDetailActivity::class.java)
            // NEW_TASK lets this start from a non-Activity context, such as an application
            // context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            CoreDataManager.setIntentFlg(true)
            context.startActivity(intent)
        }
    }

    /**
     * 利用履歴の画面遷移
     */
    fun moveUsageHistory(context: Context?) {
        if (context != null) {
            // Unlike the detail screens above, this launch sets no intent flag through
            // CoreDataManager.
            context.startActivity(UsageHistoryActivity.createIntent(context))
        }
    }
}
