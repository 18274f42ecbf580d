/*
 * Shows a consent screen for the location-based service. A WebView loads the agreement page, and a
 * message TextView carries two tappable phrases. Agree and disagree buttons record the user's
 * choice. Agreeing saves ACCEPTED, then starts the services at once if location permission is
 * already held; otherwise it requests fine and coarse location, and the result either starts the
 * services and closes the screen or stops them and raises a flag. onResume consumes that flag to
 * show an alert once, and that alert's positive button closes the screen; without the flag,
 * onResume logs an ordinary screen view. Disagreeing saves REFUSED, stops the services and closes.
 */
package jp.bravovel.wallet.zoyiklop.ui.activity

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.os.Bundle
import android.provider.Settings
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.TextView

import androidx.core.content.ContextCompat

import jp.bravovel.wallet.R
import jp.bravovel.wallet.activity.BaseActivity
import jp.bravovel.wallet.constants.GaFbConstants
import jp.bravovel.wallet.constants.WebRequestConst
import jp.bravovel.wallet.util.FirebaseAnalyticsHelper
import jp.bravovel.wallet.util.LogUtil
import jp.bravovel.wallet.util.WalletLogger
import jp.bravovel.wallet.util.WalletUtil
import jp.bravovel.wallet.view.WalletToolBar
import jp.bravovel.wallet.view.webview.WalletWebViewClient
import jp.bravovel.wallet.view.webview.WebViewClientContract
import jp.bravovel.wallet.zoyiklop.enums.ZoyiAgreementType
import jp.bravovel.wallet.zoyiklop.ui.dialog.ZoyiAlertDialog
import jp.bravovel.wallet.zoyiklop.util.KlopUtil
import jp.bravovel.wallet.zoyiklop.util.ZoyiUtil
import jp.co.evvefen.smartplatform.bridge.CoreSupport

/**
 * Implements ZoyiOnclickListener so that the positive button of the alert shown in onResume
 * reaches positiveClick.
 */
class ZoyiAgreementActivity : BaseActivity(), ZoyiAlertDialog.ZoyiOnclickListener {

    /**
     * リクエストタイプ
     */
    enum class BtnType {
        /**
         * Opens the device settings from the Bluetooth phrase.
         */
        BLUETOOTH_SETTING,
        /**
         * Opens the privacy policy page from the usage-request phrase.
         */
        USE_REQUEST
    }

    /**
     * Lets the spans built in setLinkedText hand a tapped phrase to the activity as a BtnType
     * instead of navigating themselves.
     */
    interface Callback {
        fun onLinkTap(type: BtnType)
    }

    /**
     * Set only when location permission is denied; onResume reads and clears it, so each denial
     * produces at most one alert.
     */
    private var isNeedShowErrorDialog: Boolean = false

    /**
     * WebViewClientロジック
     */
    private val webViewLogic = object : WebViewClientContract {

        /**
         * URL読み込み時のイベント
         * @param view 領域
         * @param requestURL URL
         * @return 処理の選択(現在falseしか戻さない)
         */
        override fun onEvent(view: WebView?, requestURL: String?): Boolean {
            LogUtil.d("onEvent(): $requestURL")
            return false
        }

        override fun onReceivedError(view: WebView?, errorCode: Int, description: String, failingUrl: String) {
            LogUtil.d("onReceivedError(): errorCode: $errorCode description :$description url: $failingUrl")
        }

        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            LogUtil.d("onPageStarted(): $url")
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            LogUtil.d("onPageFinished(): $url")
        }
    }

    /**
     * Turns a link type into navigation; setLinkedText decides which type a tap produces.
     */
    private val callback: Callback = object : Callback {
        override fun onLinkTap(type: BtnType) {
            when (type) {
                // 端末のBluetooth設定へ
                BtnType.BLUETOOTH_SETTING -> {
                    LogUtil.d("BtnType.BLUETOOTH_SETTING")

                    // 端末の設定へ遷移
                    val mIntent = Intent()
                    // Uses the general Settings action, so the user lands on the main settings
                    // screen, not a Bluetooth-specific page.
                    mIntent.action = Settings.ACTION_SETTINGS
                    startActivity(mIntent)
                }
                // ご利用リクエスト画面へ
                BtnType.USE_REQUEST -> {
                    LogUtil.d("BtnType.USE_REQUEST")

                    // プライバシーポリシーをWebViewで表示
                    val privacyPolicyURL = getString(R.string.au_wallet_privacy_policy_url)
                    forwardWebView(privacyPolicyURL)
                }
            }
        }
    }

    /**
     * Activityライフサイクルの初期化
     */
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_zoyi_agreement_view)

        // Each phrase becomes a link only if it appears verbatim in the concatenated message built
        // below; otherwise it is silently skipped.
        val linkedList = listOf(
            getString(R.string.zoyi_agreement_change_link_because),
            getString(R.string.zoyi_agreement_change_link_bluetooth))

        initToolBar()
        setBtnListener()
        setWebView()

        findViewById<TextView>(R.id.agreementMessage).apply {
            // The two message resources are joined before spans are applied, so link phrases may
            // sit in either part.
            text = setLinkedText(getString(R.string.zoyi_agreement_message) + getString(R.string.zoyi_agreement_bluetooth), linkedList, callback)
        }

        findViewById<TextView>(R.id.agreementMessage).apply {
            // ClickableSpan.onClick only fires when the TextView has LinkMovementMethod; without
            // this the phrases render as links but do nothing.
            movementMethod = LinkMovementMethod.getInstance()
        }
    }

    override fun onResume() {
        super.onResume()
        if (isNeedShowErrorDialog) {
            isNeedShowErrorDialog = false
            // Title and negative-button text are passed empty; only the message and positive
            // button are filled.
            val zoyiAlertDialog = ZoyiAlertDialog.createDialog(
                "",
                getString(R.string.zoyi_agreement_pop_up_message),
                "",
                getString(R.string.zoyi_agreement_pop_up_btn))
            // The analytics calls below send a dialog-specific screen name in place of the normal
            // one for this resume.
            zoyiAlertDialog.show(supportFragmentManager, "dialog")
            // GA送信
            WalletLogger.sendGaCxaDispLog(GaFbConstants.Screen.ZOYI_AGREEMENT_DIALOG_LOCATION_INFORMATION.screenName)
            // FB送信
            FirebaseAnalyticsHelper.logScreenEvent(GaFbConstants.Screen.ZOYI_AGREEMENT_DIALOG_LOCATION_INFORMATION.screenName)
        } else {
            // GA送信
            WalletLogger.sendGaCxaDispLog(GaFbConstants.Screen.ZOYI_AGREEMENT.screenName)
            // FB送信
            FirebaseAnalyticsHelper.logScreenEvent(GaFbConstants.Screen.ZOYI_AGREEMENT.screenName)
        }
    }

    override fun onRequestPermissionsResult(
            requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        when (requestCode) {
            // Other request codes are ignored. An empty grantResults array also passes the none
            // check, so it takes the granted branch.
            LOCATION_PERMISSIONS_REQUEST_CODE ->
                if (grantResults.none { it == PackageManager.PERMISSION_DENIED }) {
                    // GA送信
                    WalletLogger.sendGaCxaCategoryActionLog(GaFbConstants.Category.ZOYI_AGREEMENT_CLICK.categoryName, GaFbConstants.Action.ZOYI_LOCATION_INFO_ALLOW.actionName)

                    // KLOPの利用開始
                    ZoyiUtil.zoyiStart()
                    KlopUtil.klopAddPermission(this)

                    // The screen closes only on success; on denial it stays open so onResume can
                    // show the alert.
                    finish()
                } else {
                    ZoyiUtil.zoyiStop()
                    KlopUtil.klopDeletePermission()
                    // The alert is deferred to onResume instead of being shown here.
                    isNeedShowErrorDialog = true
                }
        }
    }

    /**
     * Fired by the denial alert's positive button, so dismissing that alert also leaves this
     * screen.
     */
    override fun positiveClick() {
        finish()
    }

    /**
     * ボタンの初期化
     */
    private fun setBtnListener() {
        findViewById<Button>(R.id.agree).apply {
            setOnClickListener {
                // ZOYIステータス保存
                ZoyiUtil.updateZoyiAgreementState(applicationContext, ZoyiAgreementType.ACCEPTED)
                // The ACCEPTED state is saved before the permission outcome is known, and a later
                // denial does not change it back.
                checkPermissions()

                // GA送信
                WalletLogger.sendGaCxaCategoryActionLog(GaFbConstants.Category.ZOYI_AGREEMENT_CLICK.categoryName, GaFbConstants.Action.ZOYI_AGREE.actionName)
            }
        }

        // Disagreeing needs no permission check: it saves REFUSED, stops both services and closes
        // immediately.
        findViewById<Button>(R.id.notAgree).apply {
            setOnClickListener {
                // ZOYIステータス保存
                ZoyiUtil.updateZoyiAgreementState(applicationContext, ZoyiAgreementType.REFUSED)

                // KLOPの利用停止
                ZoyiUtil.zoyiStop()
                KlopUtil.klopDeletePermission()

                // GA送信
                WalletLogger.sendGaCxaCategoryActionLog(GaFbConstants.Category.ZOYI_AGREEMENT_CLICK.categoryName, GaFbConstants.Action.ZOYI_DISAGREE.actionName)
                finish()
            }
        }
    }

    /**
     * When permission is already held, the services start and the screen closes without any system
     * dialog. Otherwise the outcome arrives later in onRequestPermissionsResult.
     */
    private fun checkPermissions() {
        // 位置情報許可チェック
        if (ZoyiUtil.checkLocationPermissions(applicationContext)) {
            // KLOPの利用開始
            ZoyiUtil.zoyiStart()
            KlopUtil.klopAddPermission(this)
            finish()
        } else {
            // 位置情報許可ダイアログを表示
            requestLocationPermission()
        }
    }

    /**
     * 位置情報許可ダイアログのリクエスト
     * ACCESS_FINE_LOCATIONとACCESS_COARSE_LOCATIONをセットでリクエストする
     */
    private fun requestLocationPermission() {
        // Both permissions go in one request under code 1, so a single onRequestPermissionsResult
        // call receives both results.
        requestPermissions(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION), LOCATION_PERMISSIONS_REQUEST_CODE)
    }

    /**
     * WebViewの初期化
     */
    private fun setWebView() {
        LogUtil.d("setWebView()")

        // Looked up as nullable and handed to WalletWebViewClient unchanged.
        val webView: WebView? = findViewById(R.id.agreementView)

        val walletWebView = webView.let {
            WalletWebViewClient(
                    it,
                    webViewLogic
            )
        }
        // Despite the variable name, this loads the zoyi_klop_agreement resource, not the privacy
        // policy that USE_REQUEST opens.
        val privacyPolicyURL = getString(R.string.zoyi_klop_agreement)
        // 表示
        walletWebView.load(privacyPolicyURL)
    }

    /**
     * タップ処理を作成する
     *
     * @param allText 全体のテキスト
     * @param parser 取り出すワード
     * @param callback クリックイベント
     * @return SpannableStringBuilder
     */
    private fun setLinkedText(allText: String, parser: List<String>, callback: Callback): SpannableStringBuilder {
        // Spans are added to a copy of allText, so the input string is never altered.
        val spannable = SpannableStringBuilder().append(allText)

        for (parseStr in parser) {
            if (allText.contains(parseStr)) {
                // indexOf finds only the first occurrence. If a phrase appears twice, only the
                // first is linked.
                val startIndex = allText.indexOf(parseStr)
                val endIndex = startIndex + parseStr.length

                // Each span captures its own parseStr, which is compared against the same
                // resources again when it is tapped.
                spannable.setSpan(object : ClickableSpan() {

                    override fun onClick(view: View) {
                        // A captured phrase that matches neither resource makes the tap do
                        // nothing.
                        when (parseStr) {
                            // ご利用リクエスト画面へ
                            getString(R.string.zoyi_agreement_change_link_because) -> {
                                callback.onLinkTap(BtnType.USE_REQUEST)
                                // GA送信
                                WalletLogger.sendGaCxaCategoryActionLog(GaFbConstants.Category.ZOYI_AGREEMENT_CLICK.categoryName, GaFbConstants.Action.ZOYI_USAGE_INFO.actionName)
                            }
                            // 端末のBluetooth設定画面へ
                            getString(R.string.zoyi_agreement_change_link_bluetooth) -> {
                                callback.onLinkTap(BtnType.BLUETOOTH_SETTING)
                                // GA送信
                                WalletLogger.sendGaCxaCategoryActionLog(GaFbConstants.Category.ZOYI_AGREEMENT_CLICK.categoryName, GaFbConstants.Action.ZOYI_BLUETOOTH.actionName)
                            }
                        }
                    }

                    override fun updateDrawState(textPaint: TextPaint) {
                        super.updateDrawState(textPaint)
                        // Blue colour and an underline mark each linked phrase.
                        textPaint.color = ContextCompat.getColor(applicationContext, R.color.blue)
                        // 文字の下線の有無を選択
                        textPaint.isUnderlineText = true
                    }
                }, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }
        return spannable
    }

    /**
     * 指定されたURLをWebViewで表示するActivityに遷移する
     * @param url 開くURL
     */
    private fun forwardWebView(url: String) {
        LogUtil.d("forwardWebView()")

        // Guards the empty case; url is non-null here, so the null half of the check never
        // applies.
        if (url.isNullOrEmpty()) {
            return
        }

        // The web view screen is started in a new task and told through REQUEST_TYPE which request
        // flag to use.
        val intent = WalletUtil.getIntentForWebView(applicationContext, url).apply {
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            putExtra("REQUEST_TYPE", WebRequestConst.WEBVIEW_FLG_NEED_VTKT)
        }
        startActivity(intent)
    }

    /**
     * ToolBarのクリックハンドラを初期化
     */
    private fun initToolBar() {
        LogUtil.d("initToolBar()")
        val toolbar = findViewById<View>(R.id.toolbar)

        if (toolbar != null) {
            // The null test is the only check; the view found under R.id.toolbar must be a
            // WalletToolBar or this cast throws.
            val titleBar = toolbar as WalletToolBar
            // 左側は非表示、右側に閉じるアイコンを表示
            titleBar.setDisplayLeftItemEnabled(false)
            titleBar.setDisplayRightItemEnabled(true)
            titleBar.setRightItemType(WalletToolBar.RightItemType.CLOSE_ICON)

            titleBar.setOnCloseIconClickListener(object : WalletToolBar.OnCloseIconClickListener {
                override fun onClick() {
                    // Rapid repeat taps are ignored. finish() only schedules closing, so the
                    // analytics call after it still runs.
                    if (!CoreSupport.isFastDoubleClick()) {
                        finish()
                        // GA送信
                        WalletLogger.sendGaCxaCategoryActionLog(GaFbConstants.Category.ZOYI_AGREEMENT_CLICK.categoryName, GaFbConstants.Action.ZOYI_CLOSE.actionName)
                    }
                }
            })
        }
    }

    /**
     * The request code 1 is sent by requestLocationPermission and matched in
     * onRequestPermissionsResult.
     */
    companion object {
        // permissionのリクエストcode
        private const val LOCATION_PERMISSIONS_REQUEST_CODE = 1
    }
}
