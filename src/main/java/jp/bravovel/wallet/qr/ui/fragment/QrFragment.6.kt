package jp.bravovel.wallet.qr.ui.fragment

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Build
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import com.google.android.material.tabs.TabLayout
import jp.bravovel.wallet.R
import jp.bravovel.wallet.activity.WalletApplication
import jp.bravovel.wallet.constants.GaFbConstants
import jp.bravovel.wallet.core.extension.gone
import jp.bravovel.wallet.core.extension.visible
import jp.bravovel.wallet.core.util.AuPayCampaignHelper
import jp.bravovel.wallet.core.util.AutoChargeInfoHelper
import jp.bravovel.wallet.core.util.PaymentInfoCacheHelper
import jp.bravovel.wallet.core.util.SchemePaymentInfoCacheHelper
import jp.bravovel.wallet.qr.cache.QrPreferences
import jp.bravovel.wallet.qr.presentation.QrPresenter
import jp.bravovel.wallet.qr.remote.model.Coupons
import jp.bravovel.wallet.qr.ui.adapter.QrViewPagerAdapter
import jp.bravovel.wallet.qr.ui.dialog.QrTutorialTwoDialog
import jp.bravovel.wallet.ui.main.WalletMainActivity
import jp.bravovel.wallet.util.FirebaseAnalyticsHelper
import jp.bravovel.wallet.util.FirebasePerformanceHelper
import jp.bravovel.wallet.util.LogUtil
import jp.bravovel.wallet.util.WalletLogger
import jp.bravovel.wallet.view.WalletToolBar
import jp.co.evvefen.smartplatform.bridge.CoreSupport

class QrFragment : Fragment(), QrPresenter.QrCodeView {

    lateinit var qrPresenter: QrPresenter

    private lateinit var appContext: Context

    private var reloadable = true

    // ダイアログを表示するかを管理するフラグ
    private var isDialogShow = true

    // QRタブ チュートリアルダイアログ
    private var qrTutorialTwoDialog: QrTutorialTwoDialog? = null

    // QRタブ ご利用条件確認ダイアログ
    private var couponSetPopUp: AlertDialog? = null

    // QRタブ クーポンエラーダイアログ
    private var couponErrorDialog: AlertDialog? = null

    // QRタブ キャンペーンクーポンダイアログ
    private var campaignCouponDialog: AlertDialog? = null

    // QRタブ ご利用条件確認ダイアログ表示済みフラグ
    private var isShowCouponSetDialog = false

    // スキーム文字列
    private var schemeUrl = ""

    private fun dismissDialog() {
        LogUtil.d("dismissDialog()")

        qrTutorialTwoDialog?.let { dialog ->
            LogUtil.d("qrTutorialTwoDialog $isAdded ${dialog.isResumed}")
            // The tutorial is a dialog fragment; dismiss() runs only while this fragment is added
            // and the dialog is resumed.
            if (this@QrFragment.isAdded && dialog.isResumed) {
                dialog.dismiss()
            }
        }
        // References are dropped even when nothing was dismissed, so a later show always builds a
        // new dialog.
        qrTutorialTwoDialog = null

        couponSetPopUp?.let {
            if (it.isShowing) {
                it.dismiss()
            }
        }
        couponSetPopUp = null

        couponErrorDialog?.let {
            if (it.isShowing) {
                it.dismiss()
            }
        }
        couponErrorDialog = null

        campaignCouponDialog?.let {
            if (it.isShowing) {
                it.dismiss()
            }
        }
        campaignCouponDialog = null

    }

    private fun showTutorialThree(): Boolean {
        LogUtil.d("showTutorialThree()")
        LogUtil.d("showTutorialThree()=${QrPreferences.getQrSettingStatus(appContext)}")
        if (!this@QrFragment.isAdded) {
            return false
        }

        // A status of "1" means use is already on, so the tutorial is skipped and false is
        // returned.
        if (QrPreferences.getQrSettingStatus(appContext) == "1") {
            return false
        }

        // 利用申込案内チュートリアル画面
        WalletLogger.sendGaCxaDispLog(GaFbConstants.Screen.QR_TUTORIAL_3.screenName)
        FirebaseAnalyticsHelper.logScreenEvent(GaFbConstants.Screen.QR_TUTORIAL_3.screenName)
        QrPreferences.visitedQrNoticeShownFlag(appContext)
        // With a non-null root, inflate() attaches the layout to tutorialThree and returns that
        // container.
        val thrView = layoutInflater.inflate(
            R.layout.inflate_qr_tutorial_three,
            requireView().findViewById<LinearLayout>(R.id.tutorialThree)
        )
        thrView.findViewById<Button>(R.id.qrTutorialButtonWatchIntroduce).setOnClickListener {
            LogUtil.d("紹介を見る")
            if (CoreSupport.isFastDoubleClick()) {
                return@setOnClickListener
            }
            // 利用申込案内チュートリアル画面
            WalletLogger.sendGaCxaCategoryActionLog(
                GaFbConstants.Category.QR_CLICK.categoryName,
                GaFbConstants.Action.QR_TUTORIAL_3_INTRO_AU_PAY.actionName
            )

            forwardWebView(getString(R.string.au_pay_use_url))
        }
        thrView.findViewById<Button>(R.id.qrTutorialButtonOnAuQr).setOnClickListener {
            LogUtil.d("利用をONにする")
            if (CoreSupport.isFastDoubleClick()) {
                return@setOnClickListener
            }
            // 利用申込案内チュートリアル画面
            WalletLogger.sendGaCxaCategoryActionLog(
                GaFbConstants.Category.QR_CLICK.categoryName,
                GaFbConstants.Action.QR_TUTORIAL_3_USE_AU_PAY.actionName
            )

            // 利用をONにしてチュートリアルを外し、QR画面を表示する
            QrPreferences.putQrSettingStatus(appContext, "1")
            requireView().findViewById<RelativeLayout>(R.id.qrParent)
                .removeView(requireView().findViewById<LinearLayout>(R.id.tutorialThree))
            requireView().findViewById<LinearLayout>(R.id.qrScreen).visible()
            checkAgreementStatus()
        }

        requireView().findViewById<LinearLayout>(R.id.qrScreen).gone()
        thrView.visible()
        // True tells the caller the QR screen is hidden behind the tutorial.
        return true
    }

    private fun showTutorialDialog(): Boolean {
        LogUtil.d("showTutorialDialog()")
        // Shown only when tutorial two is not yet marked "1", on API 21 or later, and the
        // password-config popup flag is not "1".
        if (QrPreferences.getQrShowTutorialTwoFrag(appContext) != "1") {
            if (Build.VERSION.SDK_INT >= 21) {
                if (QrPreferences.getQrPasswordConfigPopUpFlag(appContext) != "1") {
                    // QR performance traces are cancelled before the tutorial interrupts the QR
                    // display.
                    FirebasePerformanceHelper.cancelQrTraces()
                    qrTutorialTwoDialog = QrTutorialTwoDialog().apply {
                        setCallback(object : QrTutorialTwoDialog.DialogListener {
                            // Marking the flag "1" stops the dialog from opening again; the QR is
                            // shown only once it closes.
                            override fun onClose() {
                                this@QrFragment.qrTutorialTwoDialog = null
                                QrPreferences.putQrShowTutorialTwoFrag(appContext, "1")
                                showQr()
                            }
                        })
                    }
                    // The method returns true whenever the conditions above hold, whether or not
                    // show() is reached here.
                    if (isDialogShow) {
                        qrTutorialTwoDialog?.show(this@QrFragment.fragmentManager, "tutorialTwo")
                    }
                    return true
                }
            }
        }
        return false
    }

    private fun showCouponSetPopUp(couponInfo: Coupons) {
        LogUtil.d("showCouponSetPopUp()")
        if (!this@QrFragment.isAdded) {
            return
        }

        // Each part adds one line. A positive lowerLimit adds the condition line and a non-empty
        // cpName adds the name line, joined by "\n". When both are missing, no dialog is built.
        var message = ""
        couponInfo.lowerLimit?.let {
            if (it > 0) {
                message = String.format(
                    getString(R.string.qr_coupon_set_after_pop_up_dialog_message_condition),
                    it
                )
            }
        }
        couponInfo.cpName?.let {
            if (it.isNotEmpty()) {
                if (message.isNotEmpty()) {
                    message += "\n"
                }
                message += String.format(
                    getString(R.string.qr_coupon_set_after_pop_up_dialog_message),
                    it
                )
            }
        }

        if (message.isNotEmpty()) {
            if (isShowCouponSetDialog.not()) {
                // ご利用条件確認ダイアログ
                WalletLogger.sendGaCxaDispLog(GaFbConstants.Screen.QR_COUPON_DIALOG_CONDITION_CHECK.screenName)
                FirebaseAnalyticsHelper.logScreenEvent(GaFbConstants.Screen.QR_COUPON_DIALOG_CONDITION_CHECK.screenName)
                val alertDialog = AlertDialog.Builder(
                    appContext
                ).apply {
                    setTitle(getString(R.string.qr_coupon_set_after_pop_up_dialog_title))
                    setMessage(message)
                    setPositiveButton(
                        getString(R.string.qr_coupon_set_after_pop_up_dialog_ok)
                    ) { _: DialogInterface, _: Int ->
                        LogUtil.d("OKボタン")
                        // ご利用条件確認ダイアログ
                        WalletLogger.sendGaCxaCategoryActionLog(
                            GaFbConstants.Category.QR_CLICK.categoryName,
                            GaFbConstants.Action.QR_DIALOG_COUPON_CONDITION_CHECK_OK.actionName
                        )
                        // The flag is set only by OK, so the popup appears at most once per
                        // fragment after it is accepted.
                        isShowCouponSetDialog = true
                        couponSetPopUp = null
                    }
                    // Not cancelable, so OK is the only way to close it and set the flag.
                    setCancelable(false)
                }.create()

                couponSetPopUp = alertDialog
                if (isDialogShow) {
                    couponSetPopUp?.show()
                } else {
                    couponSetPopUp = null
                }
            }
        }
    }

    private fun hideError() {
        LogUtil.d("hideError()")
        requireView().findViewById<LinearLayout>(R.id.codeArea)?.visibility = View.VISIBLE
        requireView().findViewById<ConstraintLayout>(R.id.qrError)?.visibility = View.GONE
        requireView().findViewById<TextView>(R.id.errorTxt)?.text = ""
        requireView().findViewById<TabLayout>(R.id.qrTabLayout)?.visibility = View.VISIBLE
    }

    private fun initAutoChargeArea() {
        val applicationContext = WalletApplication.getInstance()
        // The auto-charge label is visible only when info exists and is usable; missing info hides
        // it.
        AutoChargeInfoHelper.getAutoChargeInfo(applicationContext)?.let {
            if (it.isUsable) {
                requireView().findViewById<TextView>(R.id.autoCharge)?.visible()
            } else {
                requireView().findViewById<TextView>(R.id.autoCharge)?.gone()
            }
        } ?: run {
            requireView().findViewById<TextView>(R.id.autoCharge)?.gone()
        }
    }

    private fun activityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ): Boolean {
        LogUtil.d("activityResult() requestCode=$requestCode $resultCode")
        when (requestCode) {
            REQUEST_CODE_QR_AGREEMENT, REQUEST_CODE_QR_SCHEME_AGREEMENT -> {
                LogUtil.d("REQUEST_CODE_QR_AGREEMENT")
                // In a scheme launch the agreement result is passed on as true without reading the
                // result code.
                if (schemeUrl.isNotEmpty()) {
                    return true
                }

                // On cancel, mode "1" shows error 9. Any other mode, or no intent data, shows
                // error 8.
                if (resultCode == Activity.RESULT_CANCELED) {
                    data?.let {
                        val mode = it.getStringExtra("mode")
                        LogUtil.d("mode: $mode")
                        when {
                            mode == "1" -> {
                                showError(9)
                                return false
                            }
                            else -> {
                                showError(8)
                                return false
                            }
                        }
                    } ?: run {
                        showError(8)
                        return false
                    }

                } else {
                    // A scheme agreement that succeeds returns true without refreshing the QR.
                    if (requestCode == REQUEST_CODE_QR_SCHEME_AGREEMENT) {
                        return true
                    }
                    // キャンペーンがある場合は再取得時間を5秒ずらす
                    if (AuPayCampaignHelper.getCampaignId(WalletApplication.getInstance()).isNotEmpty()) {
                        qrPresenter.setMinusReGetGrCodeTime(5000L)
                    }
                    // When tutorial three takes the screen, only the progress indicator is hidden;
                    // otherwise the QR is fetched again.
                    if (showTutorialThree()) {
                        updateProgressVisibility(false)
                    } else {
                        updateQr()
                    }
                    return false
                }
            }

            // Only logged; this falls through to the final return true.
            REQUEST_CODE_CREDIT_LOCK_INFO -> {
                LogUtil.d("isReAuthLock")
            }

            // With no scheme URL and the QR page current, an expired barcode timer re-shows the QR
            // and keeps the pay code. Another current page returns true and also keeps it.
            // Otherwise the pay code is cleared and the method returns true.
            REQUEST_CODE_CREDIT_STOP -> {
                LogUtil.d("isReAuthLock")
                if (schemeUrl.isEmpty()) {
                    getCurrent()?.let { current ->
                        if (current != QrViewPagerAdapter.QrViewPageIndex.QR_CODE) {
                            return true
                        }
                        if (!barCodeTimerCheck()) {
                            showQr()
                            return false
                        }
                    }
                }
                PaymentInfoCacheHelper.clearPayCode()
            }

            REQUEST_CODE_CREDIT_LOCK -> {
                LogUtil.d("isReAuthLock")
                // The payment cache is cleared on every credit-lock return, before the scheme
                // check, so neither path keeps a stale pay code.
                PaymentInfoCacheHelper.clear()
                if (schemeUrl.isNotEmpty()) {
                    SchemePaymentInfoCacheHelper.clear()
                    return true
                }
                when (SchemePaymentInfoCacheHelper.getCallBackMoveType()) {
                    SchemePaymentInfoCacheHelper.CallBackMoveType.BROWSER -> {
                        // ブラウザ起動の場合はブラウザ起動
                        moveBrowserForResult(SchemePaymentInfoCacheHelper.getCallBack() ?: "")
                    }
                    else -> {
                        // ホームタブを選択
                        val walletMainActivity = activity as? WalletMainActivity
                        if (walletMainActivity != null) {
                            walletMainActivity.moveToHomeTab()
                        } else {
                            return false
                        }
                    }
                }

                // The scheme cache is cleared only after its callback type and callback URL have
                // been read, since both come from it.
                SchemePaymentInfoCacheHelper.clear()
                return false
            }

            REQUEST_CODE_MINI_BROSWER_BACK -> {
                LogUtil.d("REQUEST_CODE_MINI_BROSWER_BACK")
                if (schemeUrl.isNotEmpty()) {
                    return true
                }

                val walletMainActivity = activity as? WalletMainActivity
                if (walletMainActivity != null) {
                    // ホームタブへ
                    walletMainActivity.moveToHomeTab()
                }
                return false
            }
        }
        // Request codes not listed here, and branches that do not return early, end as true.
        return true
    }

    private fun getCouponID(scheme: String?): String? {
        var id: String? = null
        if (scheme != null) {
            val target = "?id="
            // lastIndexOf means the last "?id=" wins. For "x?id=42&y=1" this gives "42". Without
            // "?id=", or with nothing after it, the result is null; "x?id=&y=1" gives "".
            var startIndex = scheme.lastIndexOf(target)
            if (-1 == startIndex) {
                return id
            }

            startIndex += target.length
            val idPlusParameter = scheme.substring(startIndex)
            if (idPlusParameter.isEmpty()) {
                return id
            }

            val splitList = idPlusParameter.split("&")
            id = if (splitList.isNotEmpty()) splitList[0] else idPlusParameter
        }

        LogUtil.d("coupon id : + $id")
        return id
    }

    fun initToolBar() {
        (activity?.findViewById<View>(R.id.toolbar) as WalletToolBar?)
            ?.apply {
                // The toolbar is configured only when a drawer layout is present.
                activity?.findViewById<View>(R.id.drawerLayout)?.let {
                    setWithDrawerLayout(it as DrawerLayout)
                    setDisplayLeftItemEnabled(true)
                    setDisplayCenterItemEnabled(true)
                    setDisplayRightItemEnabled(true)
                    setLeftItemType(WalletToolBar.LeftItemType.GLOBAL_MENU_ICON)
                    setCenterItemType(WalletToolBar.CenterItemType.TITLE_LOGO_IMAGE)
                    setRightItemType(WalletToolBar.RightItemType.RELOAD_ICON)
                    setOnReloadIconClickListener(object : WalletToolBar.OnReloadIconClickListener {
                        // リロードボタン
                        override fun onClick() {
                            if (CoreSupport.isFastDoubleClick()) return
                            requireView().findViewById<RelativeLayout>(R.id.progress_layout)?.let {
                                // Reload runs only while the progress layout is GONE and
                                // reloadable is true.
                                if (it.visibility == View.GONE && reloadable) {
                                    reload()
                                }
                            }
                        }
                    })
                }
            }
    }

    // リクエストコード
    companion object {
        private const val REQUEST_CODE_QR_AGREEMENT = 1002 // 申し込み系
        private const val REQUEST_CODE_CREDIT_LOCK = 1005 // クレジットロック
        private const val REQUEST_CODE_CREDIT_LOCK_INFO = 1004 // 解除方法申し込み系
        private const val REQUEST_CODE_CREDIT_STOP = 1003 // クレジット利用停止系
        private const val REQUEST_CODE_MINI_BROSWER_BACK = 1007 // スキーム起動時ミニブラウザ戻り系
        private const val REQUEST_CODE_QR_SCHEME_AGREEMENT = 1008 // スキーム起動時申し込み系
    }
}
