package jp.bravovel.wallet.charge.ui

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.webkit.WebView

import jp.bravovel.wallet.R
import jp.bravovel.wallet.activity.BaseActivity
import jp.bravovel.wallet.activity.WalletApplication
import jp.bravovel.wallet.charge.presentation.ChargeContract
import jp.bravovel.wallet.charge.presentation.ChargePresenter
import jp.bravovel.wallet.common.WalletCommon
import jp.bravovel.wallet.data.repository.Injection
import jp.bravovel.wallet.data.source.remote.api.model.PointConvertYen
import jp.bravovel.wallet.enums.ChargeSchemeType
import jp.bravovel.wallet.model.CoreDataManager
import jp.bravovel.wallet.model.WalletInfo
import jp.bravovel.wallet.model.charge.ChargeViewConditionsInfo
import jp.bravovel.wallet.util.LogUtil
import jp.bravovel.wallet.util.SchemeUtil
import jp.bravovel.wallet.util.WalletToolBarPresetComposable
import jp.bravovel.wallet.util.trans.ChargeTransHelper
import jp.bravovel.wallet.util.trans.WebViewBrowserTransHelper
import jp.bravovel.wallet.view.WalletToolBar
import jp.bravovel.wallet.view.webview.WalletWebViewClient
import jp.bravovel.wallet.view.webview.WebViewClientContract

/**
 * チャージ一覧画面。
 * チャージ一覧のWebページを表示し、ページのスキーム(auwallet://charge_*)から各チャージ手段へ遷移する。
 * ページが auwallet://setusercondition を呼ぶと、ウォレット情報から作った表示条件をページに渡す。
 */
class ChargeActivity : BaseActivity(), ChargeContract.View {

    override lateinit var presenter: ChargeContract.Presenter

    private lateinit var chargeWebViewClient: WalletWebViewClient

    /** ページに渡す表示条件。プレゼンタがワーカースレッドから更新する。 */
    private val conditionsInfo = ChargeViewConditionsInfo()

    /** 最後に取得したウォレット情報。取得できるまではnull。 */
    @Volatile
    private var walletInfo: WalletInfo? = null

    private var isFromPayout = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val application = WalletApplication.getInstance()
        ChargePresenter(
            Injection.provideCreditCardInfoRepository(application),
            Injection.provideSmartLoanInfoRepository(),
            Injection.provideWalletInfoRepository(application),
            Injection.provideEasyPayInfoRepository(application),
            Injection.providePointConvertYenInfoRepository(),
            this
        )
        WalletCommon.setActivityHistoryList(this)
        setContentView(R.layout.activity_charge)
        isFromPayout = intent.getBooleanExtra(EXTRA_IS_FROM_PAYOUT, false)

        WalletToolBarPresetComposable.setActionBarCloseAndTitle(
            findViewById(R.id.toolbar), getString(R.string.charge_action_bar_title),
            object : WalletToolBar.OnCloseIconClickListener {
                override fun onClick() {
                    CoreDataManager.setIntentFlg(false)
                    finish()
                }
            }
        )
        chargeWebViewClient = WalletWebViewClient(findViewById(R.id.chargeWebView), webViewContract)
    }

    override fun onResume() {
        super.onResume()
        presenter.sendOPOStatus(this)
        presenter.start()
    }

    override fun onPause() {
        super.onPause()
        presenter.stop()
    }

    override fun onDestroy() {
        presenter.onFinish()
        chargeWebViewClient.destroy(this)
        super.onDestroy()
    }

    override fun onBackPressed() {
        super.onBackPressed()
        CoreDataManager.setIntentFlg(false)
    }

    private val webViewContract = object : WebViewClientContract {
        override fun onEvent(view: WebView?, url: String?): Boolean {
            LogUtil.d("ChargeActivity onEvent $url")
            if (url == null) return false
            if (url.startsWith(ChargeSchemeType.SET_USER_CONDITION.schemeUrl)) {
                setUserCondition()
                return true
            }
            // チャージ手段のスキームは各画面へ、Webのリンクはこのページ内で開き、それ以外は開かない
            return presenter.handleUrl(url, SchemeUtil.getBrowseUrl(url)) || !SchemeUtil.isWebUrl(url)
        }

        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            setProgressIndicator(true)
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            setProgressIndicator(false)
        }

        override fun onReceivedError(view: WebView?, errorCode: Int, description: String, url: String) {
            LogUtil.d("ChargeActivity onReceivedError $errorCode $description $url")
            setProgressIndicator(false)
        }
    }

    override fun updateContentView(walletInfo: WalletInfo) {
        this.walletInfo = walletInfo
        synchronized(conditionsInfo) {
            conditionsInfo.setWalletInfo(walletInfo)
            conditionsInfo.payoutFlag = if (isFromPayout) 1 else 0
        }
    }

    override fun updateChargePoint(pointConvertYen: PointConvertYen?) {
        // 取得できなかった場合、ポイントの円換算額は不明(-1)のまま
        pointConvertYen?.let {
            synchronized(conditionsInfo) { conditionsInfo.setPointConvertYen(it) }
        }
    }

    override fun setUserCondition() {
        val json = synchronized(conditionsInfo) { conditionsInfo.toJson() } ?: return
        chargeWebViewClient.loadJavaScript("javascript:setUserCondition($json)")
    }

    override fun setLayoutOnReceivedError() {
        // ウォレット情報が取れない場合も、表示条件は不明(-1)のままページを表示する
        runOnUiThread {
            setProgressIndicator(false)
            startLoadingUrl()
        }
    }

    override fun startWebViewActivity(redirectUrl: String) {
        WebViewBrowserTransHelper.moveWebView(this, redirectUrl)
    }

    override fun setProgressIndicator(active: Boolean) {
        findViewById<View>(R.id.chargeProgressLayout)?.visibility = if (active) View.VISIBLE else View.GONE
    }

    override fun onClickSmartLoan(targetUrl: String) {
        walletInfo?.let { presenter.openSmartLoanLink(targetUrl, it) } ?: startWebViewActivity(targetUrl)
    }

    override fun startLoadingUrl() {
        chargeWebViewClient.load(getString(R.string.charge_top_url))
    }

    override fun onClickAuPayCard(targetUrl: String) {
        walletInfo?.let { presenter.openAuPayCardLink(targetUrl, it) } ?: startWebViewActivity(targetUrl)
    }

    override fun onTransitionAtmCharge(bankType: String) {
        // bankType はセブン/ローソンの銀行種別
        ChargeTransHelper.transitionAtmCharge(this, bankType)
    }

    override fun onClickBrowserLink(targetUrl: String) {
        WebViewBrowserTransHelper.moveBrowser(this, targetUrl)
    }

    override fun onClickOther(targetUrl: String) {
        walletInfo?.let { presenter.openOtherLink(targetUrl, it) } ?: startWebViewActivity(targetUrl)
    }

    override fun onClickPosaCard() {
        ChargeTransHelper.movePosaCapture(this)
    }

    companion object {
        private const val EXTRA_IS_SCHEMA = "isSchema"
        private const val EXTRA_IS_FROM_PAYOUT = "isFromPayout"

        /**
         * @param isSchema 始動スキームからの呼び出しか
         * @param isFromPayout 払出からの呼び出しか
         */
        @JvmOverloads
        fun createIntent(context: Context, isSchema: Boolean = false, isFromPayout: Boolean = false): Intent {
            return Intent(context, ChargeActivity::class.java)
                .putExtra(EXTRA_IS_SCHEMA, isSchema)
                .putExtra(EXTRA_IS_FROM_PAYOUT, isFromPayout)
        }
    }
}
