/*
 * Builds the remittance and payment portal screen from three integer extras: a prepaid card
 * status, a bank cooperation type and a URL id used by the web view helper. onCreate reads them
 * and passes them to initView, which hides or wires the send area, and to initToolBar, which picks
 * the title. Both branch the same way: when the status equals USE_RESTRICTION, the send area is
 * hidden and the request title is shown. onResume then reads the send area's visibility set up
 * here to choose which screen name to log, so view setup must run before it.
 */
package jp.bravovel.wallet.remittance.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout

import jp.bravovel.wallet.R
import jp.bravovel.wallet.activity.BaseActivity
import jp.bravovel.wallet.activity.PrepaidPayoutActivity
import jp.bravovel.wallet.constants.GaFbConstants
import jp.bravovel.wallet.core.extension.gone
import jp.bravovel.wallet.core.extension.isVisible
import jp.bravovel.wallet.core.extension.visible
import jp.bravovel.wallet.enums.PrepaidAreaContentUrl
import jp.bravovel.wallet.enums.PrepaidCardStatus
import jp.bravovel.wallet.model.JbankCooperationType
import jp.bravovel.wallet.util.LogUtil
import jp.bravovel.wallet.util.WalletLogger
import jp.bravovel.wallet.util.trans.WebViewBrowserTransHelper
import jp.bravovel.wallet.view.WalletToolBar
import jp.co.evvefen.smartplatform.bridge.CoreSupport

class RemitPaySelectPortalActivity : BaseActivity()  {

    companion object {
        const val PARAME_KEY_PREPAID_STATUS = "prepaidStatus"
        const val PARAME_KEY_JBANK_COOPERATION_TYPE = "JbankCooperationType"
        const val PARAME_KEY_URL_STR_ID = "urlStrId"

        /**
         * The extras it sets use the same three keys that onCreate reads back, so callers should
         * build the intent here rather than filling extras by hand.
         */
        fun createIntent(context: Context, prepaidStatus: Int, jbankCooperationType: Int, urlStrId: Int): Intent {
            val intent = Intent(context, RemitPaySelectPortalActivity::class.java)
            intent.putExtra(PARAME_KEY_PREPAID_STATUS, prepaidStatus)
            intent.putExtra(PARAME_KEY_JBANK_COOPERATION_TYPE, jbankCooperationType)
            intent.putExtra(PARAME_KEY_URL_STR_ID, urlStrId)
            return intent
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        LogUtil.d("onCreate")
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_remit_pay_select_portal)

        // インテントのパラメータ取得（取得できない場合はデフォルト値）
        val prepaidStatus: Int = intent?.extras?.getInt(PARAME_KEY_PREPAID_STATUS) ?: PrepaidCardStatus.ERROR.status
        // These fallbacks and the one above apply only when the intent has no extras bundle at
        // all. If the bundle exists but a key is missing, getInt returns 0 instead of the listed
        // default.
        val jbankCooperationType: Int = intent?.extras?.getInt(PARAME_KEY_JBANK_COOPERATION_TYPE) ?: JbankCooperationType.NO_HOLD.type
        val urlStrId: Int = intent?.extras?.getInt(PARAME_KEY_URL_STR_ID) ?: PrepaidAreaContentUrl.DEFAULT.transId
        LogUtil.d("prepaidStatus $prepaidStatus")
        LogUtil.d("jbankCooperationType $jbankCooperationType")
        LogUtil.d("urlStrId $urlStrId")

        // 表示の切り替え
        this.initView(prepaidStatus, jbankCooperationType, urlStrId)

        // ツールバーの表示
        this.initToolBar(prepaidStatus)
    }

    /**
     * The screen name depends on state left by initView. For example, if prepaidStatus was
     * USE_RESTRICTION, sendArea is gone and the restriction screen name is sent. Otherwise the
     * normal portal name is sent, on each resume.
     */
    override fun onResume() {
        LogUtil.d("onResume")
        super.onResume()
        WalletLogger.sendGaCxaDispLog(
            if (findViewById<LinearLayout>(R.id.sendArea).isVisible()) {
                GaFbConstants.Screen.REMIT_PAY_SELECT_PORTAL.screenName
            } else {
                // 送金利用制限の場合
                GaFbConstants.Screen.REMIT_PAY_SELECT_PORTAL_USE_RESTRICTION.screenName
            }
        )
    }

    /**
     * Only the send button depends on the status. The QR and URL notice buttons are wired in every
     * case, and each click handler first drops rapid repeat taps, then logs an analytics action,
     * then navigates.
     */
    private fun initView(prepaidStatus: Int, jbankCooperationType: Int, urlStrId: Int) {

        // 利用制限の場合は送金エリアを非表示
        if(prepaidStatus == PrepaidCardStatus.USE_RESTRICTION.status) {
            findViewById<LinearLayout>(R.id.sendArea).gone()
        } else {
            // 送金ボタン
            findViewById<LinearLayout>(R.id.sendButton).setOnClickListener {
                LogUtil.d("click sendButton")
                // 高速連打対策
                if (CoreSupport.isFastDoubleClick()) {
                    return@setOnClickListener
                }

                WalletLogger.sendGaCxaCategoryActionLog(
                    GaFbConstants.Category.REMIT_PAY_SELECT_PORTAL_CLICK.categoryName,
                    GaFbConstants.Action.EMIT_PAY_SELECT_PORTAL_SEND.actionName
                )

                // The cooperation type captured at creation decides the destination. Only the
                // AFTER type opens the in-app payout screen, and every other value, including the
                // NO_HOLD fallback, opens the web view for urlStrId.
                if (jbankCooperationType == JbankCooperationType.AFTER.type) {
                    // 送金画面に遷移
                    val intent = Intent(this@RemitPaySelectPortalActivity, PrepaidPayoutActivity::class.java)
                    startActivityForResult(intent, 1)
                    // TODO 返却時のハンドリングを実装する
                } else {
                    // 指定URLのWebViewに遷移
                    WebViewBrowserTransHelper.moveWebView(this, urlStrId)
                }

            }

            // The area is made visible explicitly here, so it is shown in every non-restricted
            // case.
            findViewById<LinearLayout>(R.id.sendArea).visible()
        }

        // QRコード提示リンク
        findViewById<LinearLayout>(R.id.showQrCodeButton).setOnClickListener {
            LogUtil.d("click showQrCodeButton")
            // 高速連打対策
            if (CoreSupport.isFastDoubleClick()) {
                return@setOnClickListener
            }

            WalletLogger.sendGaCxaCategoryActionLog(
                GaFbConstants.Category.REMIT_PAY_SELECT_PORTAL_CLICK.categoryName,
                GaFbConstants.Action.EMIT_PAY_SELECT_PORTAL_QR.actionName
            )

            // QRコード受取 受取金額入力画面に遷移
            val intent = Intent(this@RemitPaySelectPortalActivity, RemitQrRequestInputActivity::class.java)
            startActivity(intent)

        }

        // Looked up as nullable, so if the layout lacks this button no listener is attached and
        // nothing fails.
        val noticeUrlButton: LinearLayout? = findViewById(R.id.noticeUrlButton)
        noticeUrlButton?.setOnClickListener{
            LogUtil.d("click noticeUrlButton")
            // 高速連打対策
            if (CoreSupport.isFastDoubleClick()) {
                return@setOnClickListener
            }

            WalletLogger.sendGaCxaCategoryActionLog(
                GaFbConstants.Category.REMIT_PAY_SELECT_PORTAL_CLICK.categoryName,
                GaFbConstants.Action.EMIT_PAY_SELECT_PORTAL_URL.actionName
            )

            // URL通知 受取金額入力画面に遷移
            val intent = Intent(this@RemitPaySelectPortalActivity, RemitUrlRequestInputActivity::class.java)
            startActivity(intent)
        }

    }

    /**
     * If no view with the toolbar id exists, the safe cast yields null and the whole configuration
     * block is skipped.
     */
    private fun initToolBar(prepaidStatus: Int) {
        LogUtil.d("initToolBar")
        (findViewById<View?>(R.id.toolbar) as WalletToolBar?)?.apply{
            // ツールバーのレイアウト制御
            setDisplayLeftItemEnabled(false)
            setDisplayCenterItemEnabled(true)
            setDisplayRightItemEnabled(true)

            // 中央エリアはタイトル表示
            setCenterItemType(WalletToolBar.CenterItemType.TITLE_TEXT)

            // タイトル名
            if(prepaidStatus == PrepaidCardStatus.USE_RESTRICTION.status) {
                // This uses the same restriction test as initView, so the request title always
                // appears together with a hidden send area.
                setTitleText(getString(R.string.transfer_remit_potarl_request_title))
            } else {
                setTitleText(getString(R.string.transfer_remit_potarl_title))
            }

            // クローズ設定
            setRightItemType(WalletToolBar.RightItemType.CLOSE_ICON)
            setOnCloseIconClickListener(object : WalletToolBar.OnCloseIconClickListener {
                override fun onClick() {
                    // 高速連打対策
                    if (CoreSupport.isFastDoubleClick()) {
                        // Unlike the button handlers, this listener checks for a repeat tap before
                        // writing its debug log, so ignored taps leave no log line.
                        return
                    }
                    LogUtil.d("onClick toolbar CLOSE_ICON")

                    WalletLogger.sendGaCxaCategoryActionLog(
                        GaFbConstants.Category.REMIT_PAY_SELECT_PORTAL_CLICK.categoryName,
                        GaFbConstants.Action.EMIT_PAY_SELECT_PORTAL_CLOSE.actionName
                    )
                    // Closing only finishes this activity and returns no result to the caller.
                    finish()
                }
            })
        }

    }


}
