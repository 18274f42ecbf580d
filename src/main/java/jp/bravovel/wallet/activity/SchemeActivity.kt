/*
 * Forwards an app launch to the right next screen and then finishes itself. The launch arrives
 * either as a URI in the intent data or as a push-notification intent carrying extras. onCreate
 * runs the checks in order: it stops when a token refresh is flagged, shows a blocking dialog when
 * a logged-out user opens certain URIs, records campaign and collaboration-app data, and sends
 * devices without two-step auth to login. URI launches store the scheme and pick a screen from the
 * saved DuringStartup value. Notification launches store the push data, may mark the notice read,
 * and may open a web view or detail screen. The two Core fields hold background requests started
 * here, and onDestroy cancels them.
 */
package jp.bravovel.wallet.activity

import android.content.Intent
import android.net.Uri
import android.os.Bundle

import androidx.appcompat.app.AlertDialog

import jp.bravovel.wallet.R
import jp.bravovel.wallet.common.Action
import jp.bravovel.wallet.constants.WebRequestConst
import jp.bravovel.wallet.core.util.AuPayCampaignHelper
import jp.bravovel.wallet.core.util.PaymentInfoCacheHelper
import jp.bravovel.wallet.core.util.TwoStepAuthHelper
import jp.bravovel.wallet.db.DbManager
import jp.bravovel.wallet.db.dao.OpoDao
import jp.bravovel.wallet.db.entity.GaSendParamEntity
import jp.bravovel.wallet.enums.FirebaseEvents
import jp.bravovel.wallet.enums.FirebaseParams
import jp.bravovel.wallet.enums.LogoutReason
import jp.bravovel.wallet.enums.SchemeType
import jp.bravovel.wallet.logic.param.ReproDataParam
import jp.bravovel.wallet.model.Core
import jp.bravovel.wallet.model.CoreDataManager
import jp.bravovel.wallet.model.Opo
import jp.bravovel.wallet.ui.main.WalletMainActivity
import jp.bravovel.wallet.util.AuIdLoginUtil
import jp.bravovel.wallet.util.DeviceCredentialHelper
import jp.bravovel.wallet.util.FirebaseAnalyticsHelper
import jp.bravovel.wallet.util.LogUtil
import jp.bravovel.wallet.util.PrefUtil
import jp.bravovel.wallet.util.ReproUtil
import jp.bravovel.wallet.util.SchemeUtil
import jp.bravovel.wallet.util.WalletLogger
import jp.bravovel.wallet.util.WalletUtil
import jp.co.evvefen.smartplatform.bridge.CoreSupport

/**
 * スキーマからの遷移に対応したアクティビティ
 */
class SchemeActivity : BaseActivity() {

    companion object {
        /**
         * Extra key read from the incoming notification intent and copied onto the detail-screen
         * intent, so both sides use the same name.
         */
        private const val KEY_NOTIFICATION_INDEX = "NOTIFICATION_INDEX"
    }

    /**
     * Set only in updateOpoData and cleared by cancelCore, so it refers to a request only while
     * this activity lives.
     */
    private var sendOpoClickThroughReportCore: Core? = null // Opo既読化 Core
    /**
     * Set only in setPushSetting when the notification id passes ReproUtil.isReproPush, and
     * cancelled and cleared by cancelCore.
     */
    private var openReproPushCore: Core? = null // Repro通知 開封報告Core

    /**
     * Wallet起動直後の画面
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Zero animation ids suppress the transition animation, because this screen only forwards
        // to another one.
        overridePendingTransition(0, 0)

        val app = WalletApplication.getInstance()
        if (app.isRefreshedVTKT()) {
            // トークン更新済みの場合はSchemeActivityでの後続処理を行わない
            return
        }

        // ログイン済みか否かを確認する
        val isLoggedIn = CoreSupport.isLoggedStatus()
        // Only logged-out users are checked, and the branches test the URI string in order with
        // the first match winning, so a URI holding two markers gets the earlier branch's message.
        if (!isLoggedIn) {
            // 未ログインの場合、互換機能起動に必要なリクエストパラメータがある場合はエラーダイアログを表示する
            val showMessage: String? = when {
                // Plain substring test: this text anywhere in the URI, in the path or the query,
                // counts as a match.
                intent.data?.toString()?.contains("connectponta=1") == true -> {
                    getString(R.string.ponta_relation_error_not_logged_in)
                }

                intent.data?.toString()?.let { SchemeUtil.isMynaPointScheme(it) } == true -> {
                    getString(R.string.ponta_relation_error_not_logged_in)
                }

                intent.data?.toString()?.let { SchemeUtil.isLaunchMiniAppScheme(it) } == true -> {
                    getString(R.string.mini_app_error_not_logged_in)
                }

                intent.data?.toString()?.contains("cokeon=1") == true -> {
                    getString(R.string.error_not_logged_in)
                }

                else -> null
            }

            // 明示的に遷移処理を終える
            if (showMessage != null) {
                // The dialog's OK button opens the login screen and finishes this activity, so
                // returning here keeps the routing below from running while the dialog is up.
                showNotLoggedInErrorDialog(showMessage)
                return
            }
        }

        // 互換起動の場合
        intent.data?.let {
            // deeplink version が 1 の場合、campaign_id を更新する
            if (isValidDeepLinkVer(it)) updateCampaignId(it)
        }

        // True only when the URI has a non-empty source query parameter, and that same value is
        // logged as the deep-link analytics parameter.
        if (isLaunchedCollaborationApp()) {
            // ガイドの表示フラグをTrueにする
            FirebaseAnalyticsHelper.logEvents(
                FirebaseEvents.DEEP_LINK_SOURCE.eventName,
                mapOf(FirebaseParams.DEEP_LINK.paramName to intent.data?.getQueryParameter("source"))
            )
            PrefUtil.putSpValBoolean(this, "top_tutorial_show", true)
            // 連携アプリからの起動であることを記録する
            (application as? WalletApplication)?.fromCollaborationApp = true
        }

        //自端末が二段階認証済みでない場合はこれ以上の処理を行わず認証画面へ
        if (!TwoStepAuthHelper.getTwoStepAuthVerifiedInfo(application).twoStepAuthVerified) {
            //ログアウト＆認証画面へ
            WalletLogger.setLogoutReason(LogoutReason.TWO_STEP_AUTH_NOT_CERTIFICATED.value)
            // The logout reason is recorded before logging out, and the code returns before any
            // scheme or push data is stored.
            AuIdLoginUtil.logoutByUserAction(this)
            CoreDataManager.initIntervalTime()
            startActivity(Intent(applicationContext, UserLoginActivity::class.java))
            finish()
            return
        }

        // 最後に開いていた位置を取得する
        val beforeLastAppDuringStartUp =
            PrefUtil.getSpValInt(this, "DuringStartup")

        // 起動元が通知バーなのかスキームなのかを判定。スキームはindexが無いので判定材料とする。
        // 処理を行いやすくするぬ、新アクティビティ遷移先をインテントに代入しておく
        val nextIntent: Intent?
        if (isCalledFromScheme()) {
            // スキーム設定を記録する
            setSchemeSetting(intent)
            // チャージ・ポイント明細のショートカットからの遷移の場合のみポイントチャージ時に作成したpaycodeのキャッシュをクリアする。
            if (shouldClearPayCode(intent)) {
                PaymentInfoCacheHelper.clearPayCode()
            }
            // スキームに応じた遷移先を生成する
            nextIntent = getBaseTransIntent(beforeLastAppDuringStartUp)
        } else {
            // index を取り出す
            val notificationId = intent.getStringExtra(KEY_NOTIFICATION_INDEX) ?: return
            // A launch without intent data is treated as a notification launch; if the index,
            // title or URL extra is missing, onCreate returns without starting another screen.
            val pushTitle = intent.getStringExtra("notificationTitleFromPush") ?: return
            val pushUrl = intent.getStringExtra("infoOutUrlFromPush") ?: return
            // プッシュ通知設定
            setPushSetting(pushUrl, pushTitle, notificationId)
            // setPushSetting runs for every notification launch, but the read update runs only
            // when the notification-bar flag extra is true.
            if (isCalledFromNotificationBar()) {
                // 既読処理
                updateOpoData(notificationId, pushTitle)
            }
            // プッシュ通知に応じた遷移先を生成する
            nextIntent = getPushTransIntent(
                pushUrl,
                notificationId,
                beforeLastAppDuringStartUp
            )
        }

        // Timerを初期化する
        CoreDataManager.initIntervalTime()

        // インテントを立ち上げて、自身は終了させる
        startActivity(nextIntent)
        // Finishing removes this forwarding activity, so pressing Back on the next screen does not
        // return here.
        finish()
    }

    /**
     * Defaults to false, so a push intent without this extra skips the read update.
     */
    private fun isCalledFromNotificationBar() =
        intent.getBooleanExtra("transitionTypeFromPushNotification", false)

    /**
     * Any non-null intent data counts as a scheme launch, even when notification extras are also
     * present.
     */
    private fun isCalledFromScheme() = intent.data != null

    /**
     * Returns the negation of WalletUtil.isLogin(), and getPushTransIntent takes its web view and
     * detail branches only when this is true.
     */
    private fun shouldNotShowTutorial() = !WalletUtil.isLogin()

    /**
     * The scheme argument is the push URL, which SchemeType.getScheme maps to a type; any other
     * type, or a failed login check, falls back to getBaseTransIntent.
     */
    private fun getPushTransIntent(scheme: String, infoId: String, appDuringStartUp: Int): Intent {
        val transIntent: Intent
        val schemeType = SchemeType.getScheme(scheme)
        when {
            // WebViewの場合はWebView起動
            schemeType.isWebViewScheme && shouldNotShowTutorial() -> {
                // The push URL itself becomes the intent data, so the web view opens that address.
                transIntent = Intent(this, WebViewActivity::class.java).setData(Uri.parse(scheme))
                    .putExtra("REQUEST_TYPE", WebRequestConst.WEBVIEW_FLG_NEED_VTKT)
            }
            // 通知詳細の場合は通知詳細画面へ
            schemeType == SchemeType.DETAIL && shouldNotShowTutorial() -> {

                // The same notification id goes to the factory and again under
                // KEY_NOTIFICATION_INDEX, together with the current login state from WalletUtil.
                transIntent = NotificationDetailActivity.createIntent(
                    applicationContext,
                    infoId,
                    WalletUtil.getLoginState(),
                    false
                )
                    .putExtra(KEY_NOTIFICATION_INDEX, infoId)
            }
            // その他
            else -> {
                transIntent = getBaseTransIntent(appDuringStartUp)
            }
        }
        return transIntent
    }

    /**
     * 基準となるインテントを生成する
     *
     * @param appDuringStartUp 前回のアプリの開き方
     * @return 生成に基づくインテント
     */
    private fun getBaseTransIntent(appDuringStartUp: Int): Intent {
        // The value is the DuringStartup preference read in onCreate: 1 opens the main screen, 2
        // opens the login screen, and 0 or any other number opens the start screen.
        return when (appDuringStartUp) {
            // ログイン済みの場合は、メイン画面へ
            1 -> {
                Intent(applicationContext, WalletMainActivity::class.java).apply {
                    // Here intent is this activity's launch intent, so DeviceCredentialHelper
                    // judges the incoming URI, not the new intent.
                    putExtra("IN_APP_START_SCHEME",DeviceCredentialHelper.isInAppStartScheme(intent))
                }
            }
            // 未ログインの場合は、ログイン画面へ
            2 -> {
                Intent(applicationContext, UserLoginActivity::class.java)
            }
            // スタート画面へ
            else -> {
                Intent(applicationContext, StartActivity::class.java)
            }
        }
    }

    /**
     * 既読Opoを送信
     *
     * @param infoId index
     */
    private fun updateOpoData(infoId: String, pushTitle: String) {
        // DBを開く
        val dbManager = DbManager(applicationContext)
        LogUtil.d("CMLAB_openDb")
        // 既読なopoを既読として更新
        val opo = Opo()
        // The lookup fills the Opo from the stored row, so ctReaction and ctTime are set after it
        // and before updateOpoCt.
        OpoDao(dbManager).getOpoById(opo, arrayOf(infoId))
        opo.ctReaction = 1
        opo.ctTime = System.currentTimeMillis()
        OpoDao(dbManager).updateOpoCt(opo)
        // 既読Opoを送信
        sendOpoClickThroughReportCore = Core(applicationContext, null, null, Action.SEND_OPO_CLICK_THROUGH_REPORT)
        if (sendOpoClickThroughReportCore != null) {
            // Kept in the field so that cancelCore can cancel the request if the activity is
            // destroyed first.
            sendOpoClickThroughReportCore?.execute()
        }

        // The push title is appended to the action name, so each distinct title is logged as its
        // own action.
        WalletLogger.sendGaCxaCategoryActionLog(
            "Browse",
            "Push_CT_Notification_" + pushTitle,
            null
        )
    }

    /**
     * スキーマの設定を行う
     *
     * @param intentSchema intent
     */
    private fun setSchemeSetting(intentSchema: Intent) {
        intentSchema.data?.let {
            // The full URI string is stored under scheme, overwriting any earlier value.
            PrefUtil.putSpValStr(this, "scheme", it.toString())

            // GA (CXA) - スキームでの起動時に送信する
            if (Intent.ACTION_VIEW == intentSchema.action) {
                // Each utm field is null when its query parameter is absent from the URI.
                val gaParam = GaSendParamEntity().also { param ->
                    param.medium = it.getQueryParameter("utm_medium")
                    param.source = it.getQueryParameter("utm_source")
                    param.campaign = it.getQueryParameter("utm_campaign")
                    param.content = it.getQueryParameter("utm_content")
                }

                // Analytics are sent only for ACTION_VIEW launches, while the URI above is saved
                // for any action.
                WalletLogger.sendGaCxaCategoryActionLog(
                    "AnotherApp",
                    "Launch_Pattern",
                    null,
                    gaParam
                )
            }
        }
    }

    /**
     * プッシュ通知から起動された場合、Prefに各種情報を記録する
     * @param scheme スキーム情報
     * @param title タイトル
     * @param infoId お知らせのId
     */
    private fun setPushSetting(scheme: String, title: String, infoId: String) {
        // スキーマ情報の保存
        PrefUtil.putSpValStr(this, "pushUrl", scheme)
        // タイトルの保存
        PrefUtil.putSpValStr(this, "pushTitle", title)

        // Reproの通知かどうかは通知IDで判定する
        if (ReproUtil.isReproPush(infoId)) {
            // Repro通知開封報告
            openReproPushCore = Core(applicationContext, null, null, Action.OPEN_REPRO_PUSH)
            // The open report starts right after the push URL and title are saved, and only for
            // ids the helper recognises.
            openReproPushCore?.executeWithParameter(ReproDataParam(infoId))
        }
    }

    /**
     * ランチャー起動ショートカット名を元に必要に応じてキャッシュされたpaycodeを無効化する。
     * @return treu...無効化が必要、false...不要
     */
    private fun shouldClearPayCode(intent: Intent): Boolean {
        // Returns true only when the whole URI string equals one of the two shortcut URLs, so any
        // extra query parameter gives false; no data also gives false.
        intent.data?.let { data ->
            LogUtil.d("isLaunchedByAppShortcut is $data")

            data.toString().let {
                return it == SchemeType.CHARGE.schemeUrl || it == SchemeType.POINT_MEISAI.schemeUrl
            }
        }
        return false
    }

    override fun onDestroy() {
        super.onDestroy()
        // Requests started in onCreate are cancelled when the activity goes away.
        cancelCore()
    }

    private fun cancelCore() {
        // 既読Opo送信OBserverを解除
        sendOpoClickThroughReportCore?.run {
            // Setting the field to null after cancel makes a second cancelCore call do nothing.
            cancel()
            sendOpoClickThroughReportCore = null
        }
        // リプロ通知開封報告 Observerを解除
        openReproPushCore?.run {
            cancel()
            openReproPushCore = null
        }
    }

    /*互換起動用の処理*/

    /**
     * 連携アプリから起動されたか（source パラメータを持つか）
     * @return true:互換起動 false:互換起動でない
     */
    private fun isLaunchedCollaborationApp() =
        intent.data?.getQueryParameter("source")?.length ?: 0 > 0

    /**
     * 未ログイン状態ダイアログを表示する
     *
     * @param showMessage ダイアログに表示するメッセージ
     */
    private fun showNotLoggedInErrorDialog(showMessage: String) {
        val alertDialog = AlertDialog.Builder(this).apply {
            setMessage(showMessage)
            // Back and outside taps are both disabled, so OK is the only way out, and it always
            // leads to the login screen.
            setCancelable(false)
            setPositiveButton(
                R.string.dialog_ok
            ) { _, _ ->
                startActivity(Intent(applicationContext, UserLoginActivity::class.java))
                finish()
            }
        }.create().apply {
            setCanceledOnTouchOutside(false)
        }
        alertDialog.show()
    }

    /**
     * deeplink version が 1 かどうか
     */
    private fun isValidDeepLinkVer(uri: Uri): Boolean =
        uri.getQueryParameter("aupay_deeplink_ver") == "1"

    /**
     * campaign_id を更新する
     */
    private fun updateCampaignId(uri: Uri) {
        val campaignId = uri.getQueryParameter("campaign_id")
        // Only version 1 links reach here; a missing campaign_id leaves the stored value
        // untouched, while an empty one is still passed on.
        if (null != campaignId) {
            AuPayCampaignHelper.updateCampaignId(WalletApplication.getInstance(),campaignId)
        }
    }

}
