package jp.bravovel.wallet.qr.ui.fragment

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import com.google.android.material.tabs.TabLayout
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso
import jp.bravovel.wallet.R
import jp.bravovel.wallet.activity.WalletApplication
import jp.bravovel.wallet.common.GlobalConfig
import jp.bravovel.wallet.common.WalletCommon
import jp.bravovel.wallet.constants.GaFbConstants
import jp.bravovel.wallet.core.extension.gone
import jp.bravovel.wallet.core.util.AuPayCampaignHelper
import jp.bravovel.wallet.core.util.PaymentInfoCacheHelper
import jp.bravovel.wallet.db.DbManager
import jp.bravovel.wallet.db.dao.MemberStatusDao
import jp.bravovel.wallet.db.dao.PrepaidInfoDao
import jp.bravovel.wallet.db.dao.UserDao
import jp.bravovel.wallet.db.entity.PrepaidInfoEntity
import jp.bravovel.wallet.db.entity.UserEntity
import jp.bravovel.wallet.enums.DataType
import jp.bravovel.wallet.enums.JbankStatus
import jp.bravovel.wallet.enums.ReproUserProfileName
import jp.bravovel.wallet.qr.common.QrCodeDefinitionConstants
import jp.bravovel.wallet.qr.presentation.QrAgreementProcessPresenter
import jp.bravovel.wallet.qr.presentation.QrPresenter
import jp.bravovel.wallet.qr.remote.model.response.QrScreenInquiryInfo
import jp.bravovel.wallet.qr.remote.model.wafers.QrSettlementInfo
import jp.bravovel.wallet.qr.ui.QrViewPager
import jp.bravovel.wallet.qr.ui.activity.QrSettlementActivity
import jp.bravovel.wallet.qr.ui.adapter.QrViewPagerAdapter
import jp.bravovel.wallet.util.LogUtil
import jp.bravovel.wallet.util.ReproUtil
import jp.bravovel.wallet.util.WalletLogger
import jp.bravovel.wallet.util.WalletUtil
import jp.bravovel.wallet.util.trans.ChargeTransHelper
import jp.co.evvefen.smartplatform.bridge.CoreSupport

/**
 * Screen side of QrPresenter.QrCodeView. Most methods here call requireView(), which throws
 * IllegalStateException when no view exists, so the presenter must call them only between
 * onCreateView and onDestroyView.
 */
class QrFragment : Fragment(), QrPresenter.QrCodeView {

    /** QRコードフラグメント. */
    private lateinit var qrCodeFragment: QrCodeFragment

    /** QRコードプレゼンタ. */
    private lateinit var qrPresenter: QrPresenter

    /** アクティビティ遷移制御用. */
    private var reloadable: Boolean = true

    /** クーポンバナーの表示有無. */
    private var doesCouponBannerExist = false

    /**
     * Reading this before it is assigned throws UninitializedPropertyAccessException. Every DB,
     * Picasso and Intent call below uses it.
     */
    private lateinit var appContext: Context

    /**
     * プリペイド情報取得。
     *
     * @return 取得結果
     */
    override fun getPrepaidInfo(): PrepaidInfoEntity? {
        val dbMgr = DbManager(appContext)
        val prepaidInfoDao = PrepaidInfoDao(dbMgr)
        // Returns null when no prepaid record of type NEW is stored.
        return prepaidInfoDao.getPrepaidInfo(DataType.NEW) ?: return null
    }

    /**
     * ユーザ情報取得。
     *
     * @return 取得結果
     */
    override fun getUserInfo(): UserEntity? {
        val dbMgr = DbManager(appContext)
        val userDao = UserDao(dbMgr)
        return userDao.getUser()
    }

    /**
     * チャージ遷移。
     */
    override fun forwardCharge(jbankStatus: JbankStatus) {
        LogUtil.d("forwardCharge() $jbankStatus")
        // Set before moving so the flag is already true when the charge screen starts. It is a
        // companion field, so it outlives this fragment instance, and nothing in this class sets
        // it back to false.
        isOpenedChargeFromQr = true
        ChargeTransHelper.moveCharge(appContext, jbankStatus, false)
    }

    /**
     * 処理中表示. 処理中終了.
     *
     * @param isVisible 処理中表示フラグ
     */
    override fun updateProgressVisibility(isVisible: Boolean) {
        val layout = requireView().findViewById<RelativeLayout>(R.id.progress_layout)
        layout?.visibility = if (isVisible) View.VISIBLE else View.GONE
    }

    /**
     * 会員ステータス表示を更新.
     *
     * @param memberStatusDisplay 会員ステータス表示
     * @param buFlag BUフラグ
     */
    override fun updateMemberStatus(memberStatusDisplay: QrScreenInquiryInfo.MemberStatusDisplay?, buFlag: String?) {
        LogUtil.d("updateMemberStatus")
        // The member status area is hidden when the image name is null or empty, or when the
        // layout has no memberStatusView.
        if (memberStatusDisplay?.memberStatusDisplayImg == null || memberStatusDisplay.memberStatusDisplayImg?.isEmpty() == true || requireView().findViewById<ImageView>(R.id.memberStatusView) == null) {
            val layout = requireView().findViewById<LinearLayout>(R.id.memberStatusArea)
            layout?.visibility = View.GONE
        } else {
            LogUtil.d("memberStatusDisplayId " + memberStatusDisplay.memberStatusDisplayId)
            LogUtil.d("openDate " + memberStatusDisplay.openDate)
            LogUtil.d("closeDate " + memberStatusDisplay.closeDate)
            LogUtil.d("memberStatusDisplayOutUrl " + memberStatusDisplay.memberStatusDisplayOutUrl)
            LogUtil.d("memberStatusDisplayImg " + memberStatusDisplay.memberStatusDisplayImg)
            // 会員ステータス画像表示
            val imageUrl = GlobalConfig.getWebServiceUrl("memberStatus") + memberStatusDisplay.memberStatusDisplayImg
            LogUtil.d("imageUrl : $imageUrl")
            Picasso.with(appContext)
                    .load(imageUrl)
                    .into(requireView().findViewById<ImageView>(R.id.memberStatusView), object : Callback {
                        override fun onSuccess() {
                            // Picasso calls back asynchronously, so the view may already be
                            // destroyed. In that case no GA event is sent and nothing is marked
                            // read.
                            if (view == null) {
                                return
                            }
                            // Only an empty ID stops here. A null ID goes on to the GA call.
                            if (memberStatusDisplay.memberStatusDisplayId?.isEmpty() == true) {
                                // 会員ステータス表示IDがない場合GAは送信しない
                                return
                            }
                            // 画像取得成功時、GA送信
                            WalletLogger.sendGaCxaCategoryActionLog(GaFbConstants.Category.HOME_CLICK.categoryName,
                                    GaFbConstants.Action.DETAIL_MEMBER_STATUS.actionName, memberStatusDisplay.memberStatusDisplayId)
                            WalletLogger.sendGaCxaDispLog(GaFbConstants.Screen.HOME.screenName)
                            // A null BU flag is sent to Repro as an empty string.
                            sendReproUserProfileSmaPreMemberStatus(buFlag ?: "")
                            // 未読OFF
                            val dbMgr = DbManager(appContext)
                            val memberStatusDao = MemberStatusDao(dbMgr)
                            // The unread flag is cleared only after the image has actually loaded,
                            // so a failed load leaves the status unread.
                            memberStatusDao.updateTableIsReaded()
                        }

                        // A load failure sends no GA event and changes no DB state.
                        override fun onError() {
                        }
                    })
        }
    }

    /**
     * Reproへのユーザープロファイル送信.
     *
     * @param buFlg  BUフラグ
     */
    override fun sendReproUserProfileSmaPreMemberStatus(buFlg: String) {
        ReproUtil.sendUserProfile(ReproUserProfileName.SMA_PRE_MEMBER_STATUS, buFlg)
    }

    /**
     * コード決済画面を開く.
     *
     * @param info 決済情報
     * @param debugSantarouFlg デバッグ用フラグ
     * @param paymentType 決済業態
     */
    override fun startQrSettlementActivity(info: QrSettlementInfo?, debugSantarouFlg: Boolean, paymentType: QrCodeDefinitionConstants.PaymentType) {
        LogUtil.d("startQrSettlementActivity()")

        if (null != info) {
            // The debug replacement is used only when both WalletCommon.isK1() and the flag are
            // true. Otherwise the received info is passed through unchanged.
            val debugInfo = if (WalletCommon.isK1() && debugSantarouFlg) debugQrSettlementInfo(info) else info
            // startActivityForResult needs an attached fragment. When info is null or the fragment
            // is detached, nothing starts and reloadable keeps its value.
            if (isAdded) {
                reloadable = false
                val intent = Intent(appContext, QrSettlementActivity::class.java)
                intent.putExtra("QrSettlementInfo", debugInfo)
                intent.putExtra("PaymentType", paymentType)
                // The result returns to this fragment with request code 1005.
                startActivityForResult(intent, 1005)
            }
        }
    }

    /**
     * 表示中のQRタブを取得する.
     * 
     * @return QRタブ
     */
    override fun getCurrent(): QrViewPagerAdapter.QrViewPageIndex? {
        val viewPager = requireView().findViewById<QrViewPager>(R.id.qrViewPager)
        viewPager?.let {
            // Page indexes other than QR_CODE and QR_READ give null, as does a layout without the
            // pager.
            return when(viewPager.currentItem) {
                QrViewPagerAdapter.QrViewPageIndex.QR_CODE.index -> QrViewPagerAdapter.QrViewPageIndex.QR_CODE
                QrViewPagerAdapter.QrViewPageIndex.QR_READ.index -> QrViewPagerAdapter.QrViewPageIndex.QR_READ
                else -> null
            }
        }
        return null
    }

    /**
     * 各種状態におけるエラー画面の表示処理.
     *
     * @param errorState エラー状態
     */
    override fun showError(errorState: Int) {
        // States handled here are 0 (normal), 1, 2, 3, 4, 5, 6, 8 and 9. Any other value gets only
        // the common steps before the when, so the error panel shows with whatever text and button
        // it had before.
        LogUtil.d("showError() errorState=$errorState")
        // 明るさ制御
        brightState(false)

        // Every nonzero state shows the error panel, including 6. Case 6 then hides it again
        // through hideError().
        if (errorState != 0) {
            val qrError = requireView().findViewById<ConstraintLayout>(R.id.qrError)
            qrError?.visibility = View.VISIBLE
            val codeArea = requireView().findViewById<LinearLayout>(R.id.codeArea)
            codeArea?.visibility = View.GONE
        } else {
            val qrError = requireView().findViewById<ConstraintLayout>(R.id.qrError)
            qrError?.visibility = View.GONE
            val codeArea = requireView().findViewById<LinearLayout>(R.id.codeArea)
            codeArea?.visibility = View.VISIBLE
        }

        // エラー状態が0と6以外の場合は会員ステータス表示をクリアする
        if (errorState != 6 && errorState != 0) {
            updateMemberStatus(null, null)
        }
        // クーポン枠の非表示化
        hideCouponArea()

        // エラーボタンの色設定
        val errorBtn = requireView().findViewById<Button>(R.id.errorBtn)
        // The button colour and background are reset on each call because the cases below reuse
        // the same errorBtn with different text, visibility and listeners.
        errorBtn?.setTextColor(WalletUtil.getColor(appContext, R.color.white))
        val errorBtn0 = requireView().findViewById<Button>(R.id.errorBtn)
        errorBtn0?.setBackgroundResource(R.drawable.qr_error_orange_button_click)

        // オートチャージ枠の初期化
        initAutoChargeArea()
        // Each call replaces the button's click listener (setOnClickListener keeps only one).
        // Cases 1 and 5 hide the button instead of replacing its listener.
        when (errorState) {
            0 -> {
                // タブレイアウト表示
                val qrTabLayout = requireView().findViewById<TabLayout>(R.id.qrTabLayout)
                qrTabLayout?.visibility = View.VISIBLE
            }
            // Public error. This case does not clear PaymentInfoCacheHelper, unlike cases 2 to 5.
            1 -> {
                // エラーメッセージの表示
                val error = requireView().findViewById<TextView>(R.id.errorTxt)
                if (error != null) {
                    error.text = getText(R.string.qr_error_public)
                }
                // エラーボタンの非表示化
                val errorBtn1 = requireView().findViewById<Button>(R.id.errorBtn)
                errorBtn1?.visibility = View.GONE

                resetScheme()
                disconnectWafers()

                // GA dispatch COMMON_ERROR
                WalletLogger.sendGaCxaDispLog(GaFbConstants.Screen.QR_COMMON_ERROR.screenName)

                // タブレイアウト非表示
                val qrTabLayout = requireView().findViewById<TabLayout>(R.id.qrTabLayout)
                qrTabLayout?.gone()

                hideCouponBannerArea()
            }
            2 -> {
                // オープンユーザー・UQユーザーの場合は規約未同意エラーを表示する
                if (qrPresenter.isOpenUser() || qrPresenter.isUqUser()) {
                    // Open and UQ users are sent to state 8 by recursion. The common steps above
                    // therefore run a second time, with 8 rather than 2.
                    showError(8)
                } else {
                    // プリペイドカード無しエラー
                    // 保有状態のお知らせ文言
                    val error = requireView().findViewById<TextView>(R.id.errorTxt)
                    if (error != null) {
                        error.text = getText(R.string.qr_error_no_hold)
                    }
                    // エラーボタン文言
                    val errorBtn1 = requireView().findViewById<Button>(R.id.errorBtn)
                    if (errorBtn1 != null) {
                        errorBtn1.text = getText(R.string.qr_error_no_hold_btn_title)
                    }
                    // エラーボタンの表示化
                    val errorBtn2 = requireView().findViewById<Button>(R.id.errorBtn)
                    if (errorBtn2 != null) {
                        errorBtn2.visibility = View.VISIBLE
                    }
                    // エラーボタン押下処理
                    val errorBtn3 = requireView().findViewById<Button>(R.id.errorBtn)
                    if (errorBtn3 != null) {
                        errorBtn3.setOnClickListener(object : View.OnClickListener {
                            override fun onClick(v: View) {
                                // Ignores a second tap that comes too quickly, so only one GA
                                // event and one web view open result.
                                if (CoreSupport.isFastDoubleClick()) {
                                    return
                                }
                                // GA sendEvent QR_NO_HOLD_PREPAID
                                WalletLogger.sendGaCxaCategoryActionLog(
                                        GaFbConstants.Category.QR_CLICK.categoryName,
                                        GaFbConstants.Action.QR_NO_HOLD_PREPAID.actionName)

                                forwardWebView(getString(R.string.au_pay_prepaid_no_hold_url))
                            }
                        })
                    }

                    // 支払い情報キャッシュのクリア
                    PaymentInfoCacheHelper.clear()

                    resetScheme()
                    disconnectWafers()
                    // GA dispatch QR_PREPAID_STATUS_NOT_HAVE
                    WalletLogger.sendGaCxaDispLog(GaFbConstants.Screen.QR_PREPAID_STATUS_NOT_HAVE.screenName)

                    // タブレイアウト非表示
                    val qrTabLayout = requireView().findViewById<TabLayout>(R.id.qrTabLayout)
                    qrTabLayout?.gone()

                    // The banner follows doesCouponBannerExist instead of being forced hidden as
                    // in state 1.
                    toggleCouponBannerArea(doesCouponBannerExist)
                }
            }
            3 -> {
                // 申込み中
                // エラーアナウンス変更
                val error = requireView().findViewById<TextView>(R.id.errorTxt)
                if (error != null) {
                    error.text = getText(R.string.qr_error_apply_or_first_lock)
                }

                // エラーボタンアナウンス変更
                val errorBtn1 = requireView().findViewById<Button>(R.id.errorBtn)
                if (errorBtn1 != null) {
                    errorBtn1.text = getText(R.string.qr_error_apply_or_first_lock_btn_title)
                }

                // エラーボタンの表示化
                val errorBtn2 = requireView().findViewById<Button>(R.id.errorBtn)
                errorBtn2?.visibility = View.VISIBLE

                // エラーボタン押下時の挙動
                val errorBtn3 = requireView().findViewById<Button>(R.id.errorBtn)
                if (errorBtn3 != null) {
                    errorBtn3.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View) {
                            if (CoreSupport.isFastDoubleClick()) {
                                return
                            }
                            WalletLogger.sendGaCxaCategoryActionLog(
                                    GaFbConstants.Category.QR_CLICK.categoryName,
                                    GaFbConstants.Action.QR_APPLY_OR_FIRST_LOCK_PREPAID.actionName)
                            forwardWebView(getString(R.string.au_pay_prepaid_apply_or_first_lock_url))
                        }
                    })
                }

                // 支払い情報キャッシュのクリア
                PaymentInfoCacheHelper.clear()

                resetScheme()
                disconnectWafers()
                // GA dispatch QR_PREPAID_STATUS_APPLYING
                WalletLogger.sendGaCxaDispLog(GaFbConstants.Screen.QR_PREPAID_STATUS_APPLYING.screenName)

                // タブレイアウト非表示
                val qrTabLayout = requireView().findViewById<TabLayout>(R.id.qrTabLayout)
                qrTabLayout?.gone()

                toggleCouponBannerArea(doesCouponBannerExist)
            }
            4 -> {
                // ロック状態
                // エラーアナウンス変更
                val error = requireView().findViewById<TextView>(R.id.errorTxt)
                if (error != null) {
                    error.text = getText(R.string.qr_error_lock)
                }
                // エラーボタンアナウンス変更
                val errorBtn1 = requireView().findViewById<Button>(R.id.errorBtn)
                if (errorBtn1 != null) {
                    errorBtn1.text = getText(R.string.qr_error_lock_btn_title)
                }
                // エラーボタンの表示化
                val errorBtn2 = requireView().findViewById<Button>(R.id.errorBtn)
                errorBtn2?.visibility = View.VISIBLE

                // エラーボタン押下時の挙動
                val errorBtn3 = requireView().findViewById<Button>(R.id.errorBtn)
                if (errorBtn3 != null) {
                    errorBtn3.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View) {
                            if (CoreSupport.isFastDoubleClick()) {
                                return
                            }
                            // GA sendEvent LOCK_PREPAID
                            WalletLogger.sendGaCxaCategoryActionLog(
                                    GaFbConstants.Category.QR_CLICK.categoryName,
                                    GaFbConstants.Action.QR_LOCK_PREPAID.actionName)
                            forwardWebView(getString(R.string.au_pay_prepaid_lock_url))
                        }
                    })
                }

                // 支払い情報キャッシュのクリア
                PaymentInfoCacheHelper.clear()

                resetScheme()
                disconnectWafers()

                // GA dispatch QR_PREPAID_STATUS_PAUSE
                WalletLogger.sendGaCxaDispLog(GaFbConstants.Screen.QR_PREPAID_STATUS_PAUSE.screenName)

                // タブレイアウト非表示
                val qrTabLayout = requireView().findViewById<TabLayout>(R.id.qrTabLayout)
                qrTabLayout?.gone()

                toggleCouponBannerArea(doesCouponBannerExist)
            }
            5 -> {
                // 法人ユーザー
                // 非対応お知らせ文言
                val errorTxt = requireView().findViewById<TextView>(R.id.errorTxt)
                if (errorTxt != null) {
                    errorTxt.text = getText(R.string.qr_error_corporate_user)
                }
                // エラーボタン非表示化
                val errorBtn1 = requireView().findViewById<Button>(R.id.errorBtn)
                errorBtn1?.visibility = View.GONE

                // 支払い情報キャッシュのクリア
                PaymentInfoCacheHelper.clear()

                resetScheme()
                disconnectWafers()

                // GA dispatch QR_PREPAID_STATUS_CORPORATION
                WalletLogger.sendGaCxaDispLog(GaFbConstants.Screen.QR_PREPAID_STATUS_CORPORATION.screenName)

                // タブレイアウト非表示
                val qrTabLayout = requireView().findViewById<TabLayout>(R.id.qrTabLayout)
                qrTabLayout?.gone()

                toggleCouponBannerArea(doesCouponBannerExist)
            }
            // State 6 keeps the code area visible and shows the error inside QrCodeFragment
            // instead of on the error panel. This throws if qrCodeFragment was never assigned.
            6 -> {
                // 利用不可のお知らせ枠の非表示化
                hideError()

                // クーポン枠の非表示化
                hideCouponArea()

                // Unlike the other error states, resetScheme() is not called here.
                disconnectWafers()
                // エラー表示
                qrCodeFragment.showQrCodeError(6)
            }
            8 -> {
                // 規約未同意エラー
                val campaignId = AuPayCampaignHelper.getCampaignId(WalletApplication.getInstance())
                LogUtil.d("campaignId: $campaignId")
                // The common steps have just cleared the member status, so it is asked for again
                // only when a campaign ID is stored. An empty ID leaves the area hidden.
                if (campaignId.isNotEmpty()) {
                    // キャンペーンIDが設定されている場合、会員ステータス表示を更新
                    qrPresenter.callShowMemberStatusArea()
                }

                // 未同意お知らせ文言
                val errorTxt = requireView().findViewById<TextView>(R.id.errorTxt)
                errorTxt.text = getText(R.string.qr_error_not_agreement_message)

                // 未同意エラーボタン文言
                val errorBtn1 = requireView().findViewById<Button>(R.id.errorBtn)
                errorBtn1?.text = getText(R.string.qr_error_not_agreement_btn_title)

                // エラーボタン表示
                val errorBtn2 = requireView().findViewById<Button>(R.id.errorBtn)
                errorBtn2?.visibility = View.VISIBLE

                // エラーボタン押下処理
                val errorBtn3 = requireView().findViewById<Button>(R.id.errorBtn)
                errorBtn3?.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        // GA sendEvent NOT_AGREEMENT
                        WalletLogger.sendGaCxaCategoryActionLog(
                                GaFbConstants.Category.QR_CLICK.categoryName,
                                GaFbConstants.Action.QR_NOT_AGREEMENT.actionName
                        )
                        // 再申込み処理開始
                        updateProgressVisibility(true)
                        // The progress layout is shown before the retry starts. The second
                        // argument is true for open or UQ users.
                        QrAgreementProcessPresenter.retryRequestPpmAgreementState(appContext, qrPresenter.isOpenUser() || qrPresenter.isUqUser())
                    }
                })

                resetScheme()
                disconnectWafers()

                // GA dispatch QR_NOT_AGREEMENT_ERROR
                WalletLogger.sendGaCxaDispLog(GaFbConstants.Screen.QR_NOT_AGREEMENT_ERROR.screenName)

                // タブレイアウト非表示
                val qrTabLayout = requireView().findViewById<TabLayout>(R.id.qrTabLayout)
                qrTabLayout?.gone()

                toggleCouponBannerArea(doesCouponBannerExist)
            }
            9 -> {
                // 規約未同意エラー(再規約同意用)
                // 未同意お知らせ文言
                val errorTxt = requireView().findViewById<TextView>(R.id.errorTxt)
                // Same button and flow as state 8, with different message text and GA labels.
                // There is no campaign check and no resetScheme() call.
                errorTxt.text = getText(R.string.qr_error_agreement_message)

                // 未同意エラーボタン文言
                val errorBtn1 = requireView().findViewById<Button>(R.id.errorBtn)
                errorBtn1?.text = getText(R.string.qr_error_not_agreement_btn_title)

                // エラーボタン表示
                val errorBtn2 = requireView().findViewById<Button>(R.id.errorBtn)
                errorBtn2?.visibility = View.VISIBLE

                // エラーボタン押下処理
                val errorBtn3 = requireView().findViewById<Button>(R.id.errorBtn)
                errorBtn3?.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        // GA sendEvent ERROR_AGREEMENT
                        WalletLogger.sendGaCxaCategoryActionLog(
                                GaFbConstants.Category.QR_CLICK.categoryName,
                                GaFbConstants.Action.QR_ERROR_AGREEMENT.actionName
                        )
                        // 再申込み処理開始
                        updateProgressVisibility(true)
                        QrAgreementProcessPresenter.retryRequestPpmAgreementState(appContext, qrPresenter.isOpenUser() || qrPresenter.isUqUser())
                    }
                })

                disconnectWafers()

                // GA dispatch QR_AGREEMENT_ERROR
                WalletLogger.sendGaCxaDispLog(GaFbConstants.Screen.QR_AGREEMENT_ERROR.screenName)

                // タブレイアウト非表示
                val qrTabLayout = requireView().findViewById<TabLayout>(R.id.qrTabLayout)
                qrTabLayout?.gone()

                toggleCouponBannerArea(doesCouponBannerExist)
            }
        }
    }

    /**
     * This is a static field on the JVM, shared by all instances and kept for the life of the
     * process.
     */
    companion object {
        /** QR画面からチャージ画面を開いたかどうか. */
        @JvmField
        var isOpenedChargeFromQr: Boolean = false
    }
}
