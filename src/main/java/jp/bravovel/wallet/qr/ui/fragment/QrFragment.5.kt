package jp.bravovel.wallet.qr.ui.fragment

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Build
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import jp.bravovel.wallet.R
import jp.bravovel.wallet.constants.GaFbConstants
import jp.bravovel.wallet.core.extension.gone
import jp.bravovel.wallet.core.extension.visible
import jp.bravovel.wallet.core.util.PaymentInfoCacheHelper
import jp.bravovel.wallet.qr.cache.QrPreferences
import jp.bravovel.wallet.qr.enums.QrBuContractBuFlg
import jp.bravovel.wallet.qr.enums.QrCouponStatus
import jp.bravovel.wallet.qr.enums.QrCouponTargetUser
import jp.bravovel.wallet.qr.presentation.QrPresenter
import jp.bravovel.wallet.qr.remote.model.BuContract
import jp.bravovel.wallet.qr.remote.model.Coupons
import jp.bravovel.wallet.qr.ui.QrViewPager
import jp.bravovel.wallet.qr.ui.adapter.QrViewPagerAdapter
import jp.bravovel.wallet.qr.ui.adapter.QrViewPagerAdapter.QrViewPageIndex
import jp.bravovel.wallet.util.FirebaseAnalyticsHelper
import jp.bravovel.wallet.util.LogUtil
import jp.bravovel.wallet.util.PrefUtil
import jp.bravovel.wallet.util.WalletLogger
import jp.bravovel.wallet.util.WalletUtil
import jp.co.evvefen.smartplatform.bridge.CoreSupport

class QrFragment : Fragment(), QrPresenter.QrCodeView {

    private var couponErrorDialog: AlertDialog? = null
    private var isShowCouponSetDialog: Boolean = false
    private var qrViewPagerAdapter: QrViewPagerAdapter? = null
    /**
     * Starts true; when false, updateNotCouponsInfo builds the error dialog but discards it.
     */
    private var isDialogShow: Boolean = true // ダイアログが表示許可されているか

    lateinit var appContext: Context

    /**
     * status values 0 to 4 follow declaration order; keep them in step if entries are added or
     * moved.
     */
    enum class ChildUpdateState(val status: Int) {
        ALL_UPDATE(0),
        SINGLE_UPDATE(1),
        NO_UPDATE(2),
        RETRY(3),
        CAMPAIGN_UPDATE(4)
    }

    // クーポン設定後下部クーポン情報表示部分押下ボタン
    private fun setCouponButtonListener(coupons: Coupons? = null, buContract: BuContract? = null) {
        val couponButton: ImageButton? = requireView().findViewById<ImageButton>(R.id.couponAreaSearchButton)
        couponButton?.setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View) {
                if (CoreSupport.isFastDoubleClick()) {
                    return
                }

                // Only when both coupons and buContract are present is the tap logged as choosing
                // another coupon; otherwise it counts as a coupon search.
                if (coupons != null && buContract != null) {
                    WalletLogger.sendGaCxaCategoryActionLog(GaFbConstants.Category.QR_CLICK.categoryName, GaFbConstants.Action.QR_COUPON_OTHER_SELECT.actionName)
                } else {
                    WalletLogger.sendGaCxaCategoryActionLog(GaFbConstants.Category.QR_CLICK.categoryName, GaFbConstants.Action.QR_COUPON_SEARCH.actionName)
                }

                val url = getString(R.string.au_pay_coupon_list_url)

                // クーポンリスト画面へ
                forwardWebViewForResult(url, 1003)
                WalletLogger.sendGaCxaDispLog(GaFbConstants.Screen.COUPON_LIST.screenName)
                FirebaseAnalyticsHelper.logScreenEvent(GaFbConstants.Screen.COUPON_LIST.screenName)
            }
        })
    }

    private fun setMyCouponListener() {
        // 持っているクーポン押下時の処理
        requireView().findViewById<LinearLayout>(R.id.myCouponArea).setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View) {
                if (CoreSupport.isFastDoubleClick()) {
                    return
                }

                WalletLogger.sendGaCxaCategoryActionLog(GaFbConstants.Category.QR_CLICK.categoryName, GaFbConstants.Action.QR_SEND_MY_COUPON_BANNER.actionName)
                // マイクーポン一覧をWebViewで表示
                forwardWebView(getString(R.string.au_pay_coupon_banner_my_coupons_url))
            }
        })
    }

    /**
     * Returns true only when there is no message and the coupon area was hidden. Returns false
     * when not attached and when an error dialog was built, whether or not it was shown.
     */
    private fun updateNotCouponsInfo(msg: String): Boolean {
        LogUtil.d("updateNotCouponsInfo()")
        if (!isAdded) {
            return false
        }

        WalletLogger.sendGaCxaDispLog(GaFbConstants.Screen.QR_COUPON_CHOICE_YET.screenName)

        // Clears the selection flag and the couponTextArea tap before the message check, so both
        // the hide path and the dialog path leave the area inert.
        isShowCouponSetDialog = false

        // タッチ処理無効化
        requireView().findViewById<LinearLayout>(R.id.couponTextArea).setOnClickListener(null)

        if (msg.isEmpty()) { // msg空のときダイアログを出さない
            // 利用クーポンを表示しない
            requireView().findViewById<LinearLayout>(R.id.couponArea).gone()
            return true
        }

        // エラーアラートダイアログを表示
        // タップイベント
        val onClickListener = object: DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface, which: Int) {
                LogUtil.d("OK")

                WalletLogger.sendGaCxaCategoryActionLog(GaFbConstants.Category.QR_CLICK.categoryName, GaFbConstants.Action.QR_DIALOG_COUPON_CONDITION_CHECK_OK.actionName)
                couponErrorDialog = null
                PaymentInfoCacheHelper.clear()
                // "0", "0" go with SINGLE_UPDATE here exactly as in clearCoupon, so dismissing the
                // error and cancelling the coupon reset the child tab the same way.
                childTabUpdate(ChildUpdateState.SINGLE_UPDATE, "0", "0")
            }
        }

        val builder = AlertDialog.Builder(appContext)
        builder.setMessage(msg)
        builder.setPositiveButton(getString(R.string.qr_coupon_set_after_pop_up_dialog_ok), onClickListener)
        // Not cancelable, so the OK button is the only way to close it, and its handler always
        // clears the cache and refreshes the child tab.
        builder.setCancelable(false)
        couponErrorDialog = builder.create()
        // When dialogs are not allowed, the built dialog is dropped and never shown, yet the
        // method still returns false.
        if (isDialogShow) {
            couponErrorDialog?.show()
        } else {
            couponErrorDialog = null
        }
        return false
    }

    /**
     * Always returns true. Each call replaces the click listeners on couponTextArea and
     * couponCancel, so only the latest coupons value is used.
     */
    private fun updateSetCouponsInfo(coupons: Coupons): Boolean {
        // 設定済みクーポンを表示
        WalletLogger.sendGaCxaDispLog(GaFbConstants.Screen.QR_COUPON_CHOICE_COMPLETE.screenName)
        FirebaseAnalyticsHelper.logScreenEvent(GaFbConstants.Screen.QR_COUPON_CHOICE_COMPLETE.screenName)
        requireView().findViewById<LinearLayout>(R.id.couponArea).visible()
        // クーポン設定済みアイコンをON
        requireView().findViewById<ImageView>(R.id.couponSetIcon)
            .setImageResource(R.drawable.qr_coupon_check)

        requireView().findViewById<TextView>(R.id.couponText).text = coupons.cname

        requireView().findViewById<TextView>(R.id.couponText).paint.isUnderlineText = true // 下線表示

        // 常時表示
        requireView().findViewById<ImageView>(R.id.couponCancel).visible()
        requireView().findViewById<LinearLayout>(R.id.couponTextArea).setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                LogUtil.d("couponTextArea.setOnClick()")
                if (CoreSupport.isFastDoubleClick()) {
                    return
                }
                WalletLogger.sendGaCxaCategoryActionLog(GaFbConstants.Category.QR_CLICK.categoryName, GaFbConstants.Action.QR_COUPON_SELECT.actionName)
                val configure = PaymentInfoCacheHelper.getCoupon()
                // WebViewでクーポン詳細を表示
                val cid: String = configure?.cid ?: ""
                val url = getString(R.string.au_pay_coupon_detail_url) + cid

                // 画面遷移
                forwardWebViewForResult(url, 1003)
                WalletLogger.sendGaCxaDispLog(GaFbConstants.Screen.COUPON_MORE_DETAIL.screenName)
                FirebaseAnalyticsHelper.logScreenEvent(GaFbConstants.Screen.COUPON_MORE_DETAIL.screenName)
            }
        })

        // クーポン設定解除ボタン
        requireView().findViewById<ImageView>(R.id.couponCancel).setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View) {
                LogUtil.d("couponCancel.setOnClick()")

                if (CoreSupport.isFastDoubleClick()) {
                    return
                }

                WalletLogger.sendGaCxaCategoryActionLog(GaFbConstants.Category.QR_CLICK.categoryName, GaFbConstants.Action.QR_COUPON_CLOSE.actionName)
                clearCoupon()
                hideCouponArea()
            }
        })

        showCouponSetPopUp(coupons)
        return true
    }

    /**
     * Builds the coupon error message from the coupon status and the member type in buContract. An
     * empty result means no error, and updateNotCouponsInfo then hides the coupon area instead of
     * showing a dialog.
     */
    private fun getCouponErrorDialogMessage(coupons: Coupons?, buContract: BuContract?): String {
        LogUtil.d("getCouponErrorDialogMessage()")
        var couponErrorMessage = ""

        // クーポン未選択時は空文字を返す
        if (PaymentInfoCacheHelper.getCoupon()?.cid.isNullOrEmpty() ) {
            return ""
        }

        if (coupons != null && buContract != null) {
            when (coupons.status) {
                QrCouponStatus.USAGE_EXPIRED.state -> {
                    WalletLogger.sendGaCxaDispLog(GaFbConstants.Screen.QR_COUPON_DIALOG_EXPIRED.screenName)
                    FirebaseAnalyticsHelper.logScreenEvent(GaFbConstants.Screen.QR_COUPON_DIALOG_EXPIRED.screenName)
                    couponErrorMessage = getString(R.string.coupon_set_error_dialog_message_expired)
                } // 利用期限切れ
                QrCouponStatus.USED.state -> {
                    WalletLogger.sendGaCxaDispLog(GaFbConstants.Screen.QR_COUPON_DIALOG_ALREADY_USED.screenName)
                    FirebaseAnalyticsHelper.logScreenEvent(GaFbConstants.Screen.QR_COUPON_DIALOG_ALREADY_USED.screenName)
                    couponErrorMessage = getString(R.string.coupon_set_error_dialog_message_used)
                } // 利用済み
                QrCouponStatus.LIMIT_EXCEEDED.state -> {
                    WalletLogger.sendGaCxaDispLog(GaFbConstants.Screen.QR_COUPON_DIALOG_UPPER_LIMIT_OVER.screenName)
                    FirebaseAnalyticsHelper.logScreenEvent(GaFbConstants.Screen.QR_COUPON_DIALOG_UPPER_LIMIT_OVER.screenName)
                    couponErrorMessage = getString(R.string.coupon_set_error_dialog_message_coupon_full)
                } // 上限超過
                // An enabled coupon yields an error only when its target user and the buContract
                // flag do not match; a matching pair leaves the message empty.
                QrCouponStatus.ENABLE.state -> {
                    if (coupons.targetUser == QrCouponTargetUser.SMAPSU.state && !(buContract.buFlg == QrBuContractBuFlg.SMAPSU.state)) {
                        // au PAY ログインエラーダイアログ表示（SMAPSU）SMAPASS会員ではない場合
                        WalletLogger.sendGaCxaDispLog(GaFbConstants.Screen.QR_COUPON_DIALOG_SMAPASS_ERROR.screenName)
                        couponErrorMessage = getString(R.string.coupon_set_error_dialog_message_smapass)
                    } else if (coupons.targetUser == QrCouponTargetUser.SMAPRE.state && !(buContract.buFlg == QrBuContractBuFlg.SMAPRE.state)) {
                        // au PAY ログインエラーダイアログ表示（SMAPRE）SMAPRE会員ではない場合
                        WalletLogger.sendGaCxaDispLog(GaFbConstants.Screen.QR_COUPON_DIALOG_SMAPRE_ERROR.screenName)
                        couponErrorMessage = getString(R.string.coupon_set_error_dialog_message_smapre)
                    } else if (coupons.targetUser == QrCouponTargetUser.SMAPSU_OR_SMAPRE.state &&
                                (buContract.buFlg == QrBuContractBuFlg.NO_MEMBER.state ||
                                    buContract.buFlg == QrBuContractBuFlg.WITH_DRAWAL.state)) {
                        // au PAY ログインエラーダイアログ表示（SMAPSUorSMAPRE）未加入orPASS解約済
                        WalletLogger.sendGaCxaDispLog(GaFbConstants.Screen.QR_COUPON_DIALOG_SMAPASS_SMAPRE_ERROR.screenName)
                        couponErrorMessage = getString(R.string.coupon_set_error_dialog_message_pre_pass)

                    }

                }
                QrCouponStatus.NOT_YET_AVAILABLE.state -> {
                    // au PAY ログインエラーダイアログ表示（共通）
                    WalletLogger.sendGaCxaDispLog(GaFbConstants.Screen.QR_COUPON_DIALOG_COUPON_SMAPRE_ACQUISITION_ERROR.screenName)
                    FirebaseAnalyticsHelper.logScreenEvent(GaFbConstants.Screen.QR_COUPON_DIALOG_COUPON_SMAPRE_ACQUISITION_ERROR.screenName)
                    couponErrorMessage = getString(R.string.coupon_set_error_dialog_message_coupon_set)
                } // 利用期限前
                else -> {
                    // クーポン設定ができなかった場合の共通文言を出す
                    // au PAY ログインエラーダイアログ表示（共通）
                    WalletLogger.sendGaCxaDispLog(GaFbConstants.Screen.QR_COUPON_DIALOG_COUPON_SMAPRE_ACQUISITION_ERROR.screenName)
                    FirebaseAnalyticsHelper.logScreenEvent(GaFbConstants.Screen.QR_COUPON_DIALOG_COUPON_SMAPRE_ACQUISITION_ERROR.screenName)
                    couponErrorMessage = getString(R.string.coupon_set_error_dialog_message_coupon_set)
                }
            }
        } else {
            // クーポン設定ができなかった場合の共通文言を出す
            // au PAY ログインエラーダイアログ表示（共通）
            WalletLogger.sendGaCxaDispLog(GaFbConstants.Screen.QR_COUPON_DIALOG_COUPON_SMAPRE_ACQUISITION_ERROR.screenName)
            FirebaseAnalyticsHelper.logScreenEvent(GaFbConstants.Screen.QR_COUPON_DIALOG_COUPON_SMAPRE_ACQUISITION_ERROR.screenName)
            couponErrorMessage = getString(R.string.coupon_set_error_dialog_message_coupon_set)
        }

        return couponErrorMessage
    }

    /**
     * Returns true when the read page handled the return itself, either by a retry refresh or by
     * reshowing its error dialog. Retry is checked first, so a pending retry hides the dialog.
     */
    private fun comeBackReadFragment(): Boolean {
        LogUtil.d("comeBackReadFragment()")
        // ２回目以降のQR読み取り画面の場合の再読み取り処理
        val qrViewPagerAdapter = qrViewPagerAdapter
        if (qrViewPagerAdapter != null && getCurrent() == QrViewPageIndex.QR_READ) {
            val viewPager = requireView().findViewById<QrViewPager>(R.id.qrViewPager)
            if (viewPager != null) {
                // The cast assumes the QR_READ position always holds a QrReadFragment and throws
                // if it does not.
                val fragment = qrViewPagerAdapter.findFragmentByPosition(
                    viewPager,
                    QrViewPageIndex.QR_READ.index
                ) as QrReadFragment
                if (fragment.isRetry()) {
                    childTabUpdate(ChildUpdateState.RETRY)
                    return true
                }
                if (fragment.isShowDialog) { // エラーダイアログ表示
                    fragment.showQrReadDialog()
                    return true
                }
            }
        }
        return false
    }

    private fun brightState(brightflg: Boolean) {
        LogUtil.d("brightState()")
        val qrViewPagerAdapter = qrViewPagerAdapter
        if (qrViewPagerAdapter != null) {
            val viewPageer = requireView().findViewById<QrViewPager>(R.id.qrViewPager)
            if (viewPageer != null) {
                // Position 0 is assumed to be the QrCodeFragment; the cast throws otherwise.
                val fragment = qrViewPagerAdapter.findFragmentByPosition(
                    viewPageer,
                    0
                ) as QrCodeFragment
                fragment.brightState(brightflg) // 輝度を変更
            }
        }
    }

    /**
     * クーポンの設定を解除しクーポン関連情報を初期化後、UI更新
     */
    private fun clearCoupon() {
        LogUtil.d("clearCoupon()")

        // 共有情報クーポン情報とクーポン表示フラグをクリア
        PaymentInfoCacheHelper.clear()
        isShowCouponSetDialog = false

        // Fragment更新
        childTabUpdate(ChildUpdateState.SINGLE_UPDATE, "0", "0")
    }

    /**
     * Null or empty URLs are ignored. NEW_TASK lets the intent start from the application context.
     */
    fun forwardWebView(url: String?) {
        LogUtil.d("forwardWebView()")
        if (url.isNullOrEmpty()) return
        val intent = WalletUtil.getIntentForWebView(appContext, url)
        // NEW_TASK lets the web view start outside this task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.putExtra("REQUEST_TYPE", 3)
        startActivity(intent)
    }

    private fun forwardWebViewForResult(url: String?, code: Int) {
        LogUtil.d("forwardWebViewForResult()")
        if (url.isNullOrEmpty()) return
        val intent = WalletUtil.getIntentForWebView(appContext, url)

        intent.putExtra("REQUEST_TYPE", 3)
        // No NEW_TASK flag here, so the result comes back to this fragment.
        startActivityForResult(intent, code)
    }

    fun updateQr() {
        LogUtil.d("updateQr()")
        // QR通知文言表示
        // QR通知回数未満＆QR通知未表示の場合のみ、通知文言を表示させる。QR更新時に毎回実行する。
        if (QrPreferences.getQrSettingStatus(appContext).equals("1")) {
            // QR通知スイッチ「表示」の場合
            if (!QrPreferences.isQrNoticeShownFlag(appContext)) {
                // QR表示フラグ未設定の場合(=QR通知回数未満の場合)
                val qrNoticeLayout = requireView().findViewById<LinearLayout>(R.id.qrNotice)
                qrNoticeLayout?.let {
                    it.visibility = View.VISIBLE
                }
            } else {
                // QR表示フラグがフラグがONの場合(=QR通知済みの場合)
                val qrNoticeLayout = requireView().findViewById<LinearLayout>(R.id.qrNotice)
                qrNoticeLayout?.let {
                    it.visibility = View.GONE
                }
            }
        } else {
            // QR通知スイッチ「非表示」の場合
            val qrNoticeLayout = requireView().findViewById<LinearLayout>(R.id.qrNotice)
            qrNoticeLayout?.let {
                it.visibility = View.GONE
            }
        }

        // Android 5.0以上でセキュリティロックがONの場合
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            && PrefUtil.getSpValBoolean(appContext, "security_lock_using_for_launch")
        ) {
            QrPreferences.putQrPasswordConfigPopUpFlag(
                appContext,
                "1"
            )
        }

        // While the tutorial is shown the QR is not displayed in this call.
        if (showTutorialDialog()) {
            // チュートリアル表示している場合
            return
        }

        showQr()
    }
}
