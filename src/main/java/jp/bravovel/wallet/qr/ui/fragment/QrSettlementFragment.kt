/*
 * Shows the completion screen after a QR or invoice payment, driven by the QrSettlementInfo and
 * PaymentType passed in the fragment arguments. start() fills the store, amount, date, voucher and
 * coupon areas, records the outcome in the scheme or mini-app callback cache, and then asks
 * QrSettlementPresenter for finish info. The presenter answers through the QrSettlementView
 * callbacks, which fill the points, banner, gacha and campaign areas. When the screen is shown
 * again, onSaveInstanceState snapshots view texts, visibilities, the banner image as PNG bytes and
 * the measured row heights, and returnShow replays them instead of fetching again. Measured
 * heights also size the points accordion, a SoundPool plays the completion sound once with a
 * vibration, and used coupon ids are kept in the database up to a limit read from the whitelist.
 */
package jp.bravovel.wallet.qr.ui.fragment

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.AnimationDrawable
import android.graphics.drawable.BitmapDrawable
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.SoundPool
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.VibrationEffect
import android.os.Vibrator
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustEvent
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso
import java.io.ByteArrayOutputStream
import java.io.Serializable
import jp.bravovel.wallet.R
import jp.bravovel.wallet.activity.WalletApplication
import jp.bravovel.wallet.common.GlobalConfig
import jp.bravovel.wallet.constants.GaFbConstants
import jp.bravovel.wallet.constants.WebRequestConst
import jp.bravovel.wallet.core.extension.gone
import jp.bravovel.wallet.core.extension.invisible
import jp.bravovel.wallet.core.extension.isGone
import jp.bravovel.wallet.core.extension.isNumeric
import jp.bravovel.wallet.core.extension.isVisible
import jp.bravovel.wallet.core.extension.toInvoiceFormat
import jp.bravovel.wallet.core.extension.toStringWithComma
import jp.bravovel.wallet.core.extension.typeface
import jp.bravovel.wallet.core.extension.visible
import jp.bravovel.wallet.core.util.PaymentInfoCacheHelper
import jp.bravovel.wallet.core.util.PaymentInfoCacheHelper.PayCodeInfo
import jp.bravovel.wallet.core.util.SchemePaymentInfoCacheHelper
import jp.bravovel.wallet.core.util.VTKTHelper
import jp.bravovel.wallet.db.DbManager
import jp.bravovel.wallet.db.dao.CouponIdDao
import jp.bravovel.wallet.db.dao.PrepaidInfoDao
import jp.bravovel.wallet.enums.DataType
import jp.bravovel.wallet.enums.FirebaseEvents
import jp.bravovel.wallet.enums.FirebaseParams
import jp.bravovel.wallet.enums.FontType
import jp.bravovel.wallet.enums.JichitaiCampaignCategory
import jp.bravovel.wallet.enums.ReproEventName
import jp.bravovel.wallet.enums.ReproUserProfileName
import jp.bravovel.wallet.qr.common.QrCodeDefinitionConstants
import jp.bravovel.wallet.qr.common.QrCodeDefinitionConstants.PaymentType
import jp.bravovel.wallet.qr.domain.QrSettlementSantaroStringParser
import jp.bravovel.wallet.qr.presentation.QrSettlementPresenter
import jp.bravovel.wallet.qr.remote.QrCodeRemote
import jp.bravovel.wallet.qr.remote.model.UsedCoupon
import jp.bravovel.wallet.qr.remote.model.response.GetQrFinishInfo
import jp.bravovel.wallet.qr.remote.model.response.GetQrFinishInfo.CampaignDetailIf
import jp.bravovel.wallet.qr.remote.model.response.GetQrFinishInfo.CampaignInfoIf
import jp.bravovel.wallet.qr.remote.model.response.GetQrFinishInfo.SantaroPointBanner
import jp.bravovel.wallet.qr.remote.model.wafers.QrSettlementInfo
import jp.bravovel.wallet.qr.ui.animation.AccordionAnimation
import jp.bravovel.wallet.util.ControlUrlInfoHelper
import jp.bravovel.wallet.util.DateUtil
import jp.bravovel.wallet.util.FirebaseAnalyticsHelper
import jp.bravovel.wallet.util.LogUtil
import jp.bravovel.wallet.util.PrefUtil
import jp.bravovel.wallet.util.ReproUtil
import jp.bravovel.wallet.util.ScreenShotControlHelper
import jp.bravovel.wallet.util.WalletLogger
import jp.bravovel.wallet.util.WalletUtil
import jp.bravovel.wallet.view.WalletToolBar
import jp.co.evvefen.smartplatform.bridge.CoreSupport

/**
 * View side of QrSettlementPresenter. onAttach must run before onViewCreated and onResume, because
 * the lateinit presenter, remote and appContext are only assigned there.
 */
class QrSettlementFragment : Fragment(), QrSettlementPresenter.QrSettlementView {
    /**
     * Set in onAttach and used for database access, sound loading, vibration and web view intents.
     */
    private lateinit var appContext: Context
    private lateinit var qrSettlementPresenter: QrSettlementPresenter
    private lateinit var qrCodeRemote: QrCodeRemote
    /**
     * Filled only for CPM payments, from the NEW prepaid info, and is empty when no such row
     * exists. start() sends it to getQrFinish.
     */
    private var userStatusCode: String? = null
    /**
     * Non-null after a restore from savedInstanceState, and also after any onSaveInstanceState on
     * this same instance. In both cases the next start() replays it through returnShow instead of
     * requesting finish info.
     */
    private var returnShowInfo: ReturnShowInfo? = null
    /**
     * Full height of pointLinear, measured in onWindowFocusChanged. showWalletPointView lowers it
     * by the height of each row it hides, and the accordion opens and closes by this amount. A
     * value of 0 or less means it has not been measured yet.
     */
    private var pointStartHeight: Int = 0
    /**
     * Measured heights of the individual point rows and the comment row. Each is subtracted from
     * pointStartHeight when its row stays hidden, and all are saved in the Bundle so a restored
     * screen skips measuring.
     */
    private var basePointAreaHeight: Int = 0
    private var smaPrePointAreaHeight: Int = 0
    private var merchantPointAreaHeight: Int = 0
    private var smaPreCommentAreaHeight: Int = 0
    /**
     * Target of the gacha button. The click listener reads this field at tap time, and
     * onSaveInstanceState saves it.
     */
    private var gachaUrl: String? = null
    /**
     * Holds the banner bitmap taken from santaroIcon while the state is saved. It is cleared in
     * onDestroy.
     */
    private var santaroBitmap: Bitmap? = null
    /**
     * Campaign breakdown rows left after showCampaignInfo filters them, kept so they can be saved
     * and rebuilt by returnShow.
     */
    private var campaignDetailInfo: List<CampaignDetailIf>? = null
    /**
     * Last list passed to showJichitaiCampaignView (null included), kept for saving and replayed
     * by returnShow.
     */
    private var jichitaiCampaignDeatilInfo: List<GetQrFinishInfo.JichitaiCampaignDetail>? = null
    /**
     * Handler that posts the start of the done animation. onPause drops it.
     */
    private var doneAnimationHandler: Handler? = null
    /**
     * The running AnimationDrawable of qrFinishDoneIcon, kept so stopDoneAnimation can stop it.
     */
    private var doneAnimationDrawable: AnimationDrawable? = null
    /**
     * Payment result read from the arguments in onViewCreated. start() needs it before it does
     * anything.
     */
    private var qrSettlementInfo: QrSettlementInfo? = null
    /**
     * Cached pay code, read only for CPM payments. Its serial number and one-time code go to
     * getQrFinish, or empty strings when it is null.
     */
    private var payCode: PayCodeInfo? = null

    /**
     * Set in onCreate and cleared just before the completion sound plays, so the sound and
     * vibration happen at most once per onCreate.
     */
    private var soundPlayFlag = false
    /**
     * Built anew in each settlementSound call and unloaded and released in onPause.
     */
    private var soundPool: SoundPool? = null
    /**
     * Sample id returned by SoundPool.load. It is compared against nothing and is simply passed to
     * play and unload.
     */
    private var settlementSoundData: Int? = 0
    /**
     * Raw banner texts kept so onSaveInstanceState can save them. santaroText3 is kept unparsed
     * because its link spans are rebuilt from the string with getEditCampaignText after a restore.
     */
    private var santaroText2: String = ""
    private var santaroText3: String = ""

    /**
     * onAttach(Context)
     * - Fragment が Context に関連付けられたときに呼び出されます。
     *
     * @param context 関連付けられた Context
     */
    override fun onAttach(context: Context) {
        LogUtil.d("onAttach()")
        super.onAttach(context)
        // The presenter gets this fragment as its view together with the remote. Both exist before
        // any view callback can arrive.
        qrCodeRemote = QrCodeRemote(context)
        qrSettlementPresenter = QrSettlementPresenter(this, qrCodeRemote)
        appContext = context
    }

    /**
     * onCreate(Bundle)
     * - Fragment 生成時に呼び出されます。
     *
     * @param savedInstanceState 直前の状態
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        LogUtil.d("onCreate()")
        super.onCreate(savedInstanceState)
        // Arms the one-time completion sound for this fragment creation.
        soundPlayFlag = true
    }

    /**
     * onCreateView(LayoutInflater, ViewGroup, Bundle)
     * - Fragment が View を生成するときに呼び出されます。
     *
     * @param inflater Layout の inflater
     * @param container 親の View
     * @param savedInstanceState The previously saved state of the fragment or null.
     * @return コンポーネントのトップレベルの View
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        LogUtil.d("onCreateView()")
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container.
        return inflater.inflate(R.layout.fragment_qr_settlement, container, false)
    }

    /**
     * onViewCreated(View, Bundle)
     * - Fragment の View が onCreateView で返された直後に呼び出されます。
     *
     * @param view Fragment の View
     * @param savedInstanceState The previously saved state of the fragment or null.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        LogUtil.d("onViewCreated()")
        super.onViewCreated(view, savedInstanceState)

        // Configures the toolbar for the normal completion state. start() calls setNavigationBar
        // again for the error states.
        setNavigationBar(R.string.page_name_qr)

        // 詳細ボタンタップ：ポイント
        requireView().findViewById<LinearLayout>(R.id.totalPointLinear)?.let {
            it.setOnClickListener {
                LogUtil.d("pointLinear.height ${requireView().findViewById<LinearLayout>(R.id.pointLinear).height}")
                // A height above 0 means the accordion is open. Closing starts from
                // pointStartHeight and adds -pointStartHeight, and opening starts from 0 and adds
                // pointStartHeight, so with a measured 300 px it moves between 300 and 0. The
                // button then shows the opposite icon, open or close.
                if (requireView().findViewById<LinearLayout>(R.id.pointLinear).height > 0) {
                    WalletLogger.sendGaCxaDispLog(GaFbConstants.Screen.QR_COMPLETE_ACCORDION_CLOSED.screenName)
                    requireView().findViewById<Button>(R.id.pointButton).setBackgroundResource(R.drawable.qrpayment_point_open)
                    startResizeAnimation(requireView().findViewById<LinearLayout>(R.id.pointLinear), -pointStartHeight, pointStartHeight)
                } else {
                    WalletLogger.sendGaCxaDispLog(GaFbConstants.Screen.QR_COMPLETE_ACCORDION_OPEN.screenName)
                    requireView().findViewById<Button>(R.id.pointButton).setBackgroundResource(R.drawable.qrpayment_point_close)
                    startResizeAnimation(requireView().findViewById(R.id.pointLinear), pointStartHeight, 0)
                }
            }
        }

        // 詳細ボタンタップ：ポイント
        requireView().findViewById<LinearLayout>(R.id.campaignPointLinear)?.let {
            it.setOnClickListener {
                // showCampaignInfo hides campaignPointButton when there is nothing to break down,
                // and in that case a tap on the row does nothing.
                if (requireView().findViewById<Button>(R.id.campaignPointButton).isGone) {
                    return@setOnClickListener
                }
                // Unlike the points accordion, the breakdown is shown or hidden at once, without
                // animation.
                if (requireView().findViewById<LinearLayout>(R.id.breakDownPointArea).isVisible) {
                    requireView().findViewById<Button>(R.id.campaignPointButton).setBackgroundResource(R.drawable.qrpayment_point_open)
                    requireView().findViewById<LinearLayout>(R.id.breakDownPointArea).gone()
                } else {
                    requireView().findViewById<Button>(R.id.campaignPointButton).setBackgroundResource(R.drawable.qrpayment_point_close)
                    requireView().findViewById<LinearLayout>(R.id.breakDownPointArea).visible()
                }
            }
        }

        // CPM支払いの場合は支払いコード情報とステータスコードを取得する
        val type = arguments?.getSerializable("PaymentType") as PaymentType
        if (type == PaymentType.CPM) {
            // Read before the clear() below, which empties the shared cache for the next payment.
            payCode = PaymentInfoCacheHelper.getPayCodeInfo()
            userStatusCode = PrepaidInfoDao(DbManager(appContext)).getPrepaidInfo(DataType.NEW)?.userStatusCode ?: ""
        }

        PaymentInfoCacheHelper.clear()

        // 画面復帰の場合は保存しておいた内容で画面を復元する
        savedInstanceState?.let {
            LogUtil.d("savedInstanceState $savedInstanceState")
            returnShowInfo = it.getSerializable("returnShowInfo") as ReturnShowInfo
            pointStartHeight = it.getInt("pointStartHeight", 0)
            basePointAreaHeight = it.getInt("basePointAreaHeight", 0)
            smaPrePointAreaHeight = it.getInt("smaPrePointAreaHeight", 0)
            merchantPointAreaHeight = it.getInt("merchantPointAreaHeight", 0)
            smaPreCommentAreaHeight = it.getInt("smaPreCommentAreaHeight", 0)

            LogUtil.d("pointStartHeight $pointStartHeight")
            LogUtil.d("basePointAreaHeight $basePointAreaHeight")
            LogUtil.d("smaPrePointAreaHeight $smaPrePointAreaHeight")
            LogUtil.d("merchantPointAreaHeight $merchantPointAreaHeight")
            LogUtil.d("smaPreCommentAreaHeight $smaPreCommentAreaHeight")

            // 一旦高さ0に設定
            requireView().findViewById<LinearLayout>(R.id.pointLinear).apply {
                layoutParams = (layoutParams as ViewGroup.MarginLayoutParams).apply {
                    height = 0
                }
            }
        }

        // The arguments must also contain a QrSettlementInfo. onResume and start() depend on it.
        qrSettlementInfo = arguments?.getSerializable("QrSettlementInfo") as QrSettlementInfo

        LogUtil.d("qrSettlementInfo " + qrSettlementInfo)
        // Runs on every view creation. saveCouponId skips the insert when the id is already
        // stored, so a recreated view adds no duplicate.
        qrSettlementInfo?.let { s -> saveCouponId(
            couponId = s.cpnId,
            cpnErrCd = s.cpnErrCd) }

        // Runs after the view exists, because setFont looks up qrPaymntAmt in requireView().
        setFont()
    }

    /**
     * onResume()
     * - Fragment がユーザーに表示され操作可能になったときに呼び出されます。
     */
    override fun onResume() {
        LogUtil.d("onResume()")
        super.onResume()
        // Invoice payments (isInvoicePay == "1") are logged as the invoice completion screen;
        // everything else as the QR completion screen.
        if (qrSettlementInfo != null && qrSettlementInfo?.isInvoicePay == QrCodeDefinitionConstants.RESULT_IS_INVOICE_PAY_TRUE) {
            WalletLogger.sendGaCxaDispLog(GaFbConstants.Screen.INVOICE_PAY_COMPLETE.screenName)
            FirebaseAnalyticsHelper.logScreenEvent(GaFbConstants.Screen.INVOICE_PAY_COMPLETE.screenName)
        } else {
            WalletLogger.sendGaCxaDispLog(GaFbConstants.Screen.QR_COMPLETE.screenName)
            FirebaseAnalyticsHelper.logScreenEvent(GaFbConstants.Screen.QR_COMPLETE.screenName)
        }
        ReproUtil.sendEventTracking(ReproEventName.SCREEN_VIEW_QR_SETTLEMENT_COMPLETE)
        ReproUtil.sendUserProfile(ReproUserProfileName.BROWSED_QR_SETTLEMENT_COMPLETE, "有")
        // The presenter resumes before start(), which may ask it for finish info or check isRetry.
        qrSettlementPresenter.onResume()
        // Fills the whole screen from qrSettlementInfo on every resume. It also restores saved
        // state or requests finish info.
        start()
    }

    /**
     * onSaveInstanceState(Bundle)
     * - Fragment の状態を保存する際に呼び出されます。
     * - このメソッドの中で保存した情報が再生成時に渡されます。
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        LogUtil.d("onSaveInstanceState")
        // The banner image is saved only when santaroArea is visible. The ImageView drawable is
        // cast to BitmapDrawable, and its bitmap is encoded as PNG at quality 100, so returnShow
        // can decode it again.
        val byteSantaroIcon: ByteArray? = if (requireView().findViewById<RelativeLayout>(R.id.santaroArea)
                .visibility == View.VISIBLE) {
            santaroBitmap = (requireView().findViewById<ImageView>(R.id.santaroIcon).drawable as BitmapDrawable)
                .bitmap

            santaroBitmap?.let { s ->
                val stream = ByteArrayOutputStream()
                s.compress(Bitmap.CompressFormat.PNG, 100, stream)
                val byteArray: ByteArray = stream.toByteArray()
                // After encoding, the image view's drawable is cleared. returnShow puts the
                // decoded bitmap back.
                requireView().findViewById<ImageView>(R.id.santaroIcon).setImageDrawable(null)
                byteArray
            }
        } else {
            null
        }
        // Visibilities and texts are read straight from the views, so the snapshot matches what is
        // on screen, including rows shown by presenter callbacks.
        val totalPointAreaVisibility = requireView().findViewById<LinearLayout>(R.id.totalPointArea).visibility ==
                View.VISIBLE
        val totalPoint = requireView().findViewById<TextView>(R.id.totalPointView).text.toString()
        val basePointAreaVisibility = requireView().findViewById<LinearLayout>(R.id.basePointArea).visibility ==
                View.VISIBLE
        val basePoint = requireView().findViewById<TextView>(R.id.basePointView).text.toString()
        val smaPrePointAreaVisibility = requireView().findViewById<LinearLayout>(R.id.smaPrePointArea).visibility ==
                View.VISIBLE
        val smaPrePoint = requireView().findViewById<TextView>(R.id.smaPrePointView).text.toString()
        val merchantPointAreaVisibility = requireView().findViewById<LinearLayout>(R.id.merchantPointArea).visibility ==
                View.VISIBLE
        val merchantPoint = requireView().findViewById<TextView>(R.id.merchantPointView).text.toString()
        val smaPreCommentAreaVisibility = requireView().findViewById<TextView>(R.id.smaPreCommentArea).visibility ==
                View.VISIBLE
        val qrGachaAreaVisibility = requireView().findViewById<LinearLayout>(R.id.qrGachaArea).visibility ==
                View.VISIBLE
        val santaroUpText = requireView().findViewById<TextView>(R.id.santaroUpText).text.toString()
        val santaroPoint = requireView().findViewById<TextView>(R.id.santaroPoint).text.toString()
        val santaroAreaVisibility = requireView().findViewById<RelativeLayout>(R.id.santaroArea).visibility ==
                View.VISIBLE
        val santaroInfoAreaVisibility = requireView().findViewById<TextView>(R.id.santaroInfo).visibility ==
                View.VISIBLE
        val voucherNo = requireView().findViewById<TextView>(R.id.voucherNo).text.toString()
        val qrPayAreaVisibility = requireView().findViewById<LinearLayout>(R.id.qrPayArea).visibility ==
                View.VISIBLE
        val invoiceNumberAreaVisibility = requireView().findViewById<LinearLayout>(R.id.invoiceNumberArea).visibility ==
                View.VISIBLE
        val breakDownPointAreaVisibility = requireView().findViewById<LinearLayout>(R.id.breakDownPointArea).visibility ==
                View.VISIBLE

        // gachaUrl, the raw banner texts and both campaign lists come from fields rather than
        // views. Link spans and inflated rows cannot be saved, so they are rebuilt from this data.
        returnShowInfo = ReturnShowInfo(
            totalPointAreaVisibility,
            totalPoint,
            basePointAreaVisibility,
            basePoint,
            smaPrePointAreaVisibility,
            smaPrePoint,
            merchantPointAreaVisibility,
            merchantPoint,
            smaPreCommentAreaVisibility,
            qrGachaAreaVisibility,
            gachaUrl,
            byteSantaroIcon,
            santaroUpText,
            santaroText2,
            santaroText3,
            santaroPoint,
            santaroAreaVisibility,
            santaroInfoAreaVisibility,
            voucherNo,
            qrPayAreaVisibility,
            invoiceNumberAreaVisibility,
            breakDownPointAreaVisibility,
            campaignDetailInfo,
            jichitaiCampaignDeatilInfo
        )
        // The same object is also kept in returnShowInfo, so if this instance resumes without
        // being recreated, start() replays it rather than fetching again.
        outState.putSerializable("returnShowInfo", returnShowInfo)
        outState.putInt("pointStartHeight", pointStartHeight)
        outState.putInt("basePointAreaHeight", basePointAreaHeight)
        outState.putInt("smaPrePointAreaHeight", smaPrePointAreaHeight)
        outState.putInt("merchantPointAreaHeight", merchantPointAreaHeight)
        outState.putInt("smaPreCommentAreaHeight", smaPreCommentAreaHeight)
    }

    /**
     * onPause()
     * - Fragment が一時停止したときに呼び出されます。
     */
    override fun onPause() {
        LogUtil.d("onPause()")
        super.onPause()
        // Undoes the disableScreenShot call made in start().
        ScreenShotControlHelper.enableScreenShot(this)
        // The animation is stopped and its handler dropped, so a posted start cannot outlive the
        // pause. The next start() or returnShow posts a fresh one.
        stopDoneAnimation()
        doneAnimationHandler = null
        qrSettlementPresenter.onPause()
        // soundPoolを削除
        initializeSoundPool()
    }

    /**
     * onDestroy()
     * - Fragment が破棄されるときに呼び出されます。
     */
    override fun onDestroy() {
        LogUtil.d("onDestroy()")
        super.onDestroy()
        // Drops the banner bitmap captured during the state save.
        santaroBitmap = null
        qrSettlementPresenter.onDestroy()
    }

    /**
     * 結果コードからVTKTが有効か判断
     *
     * @param resultCode 結果コード
     * @return true：有効 false：無効
     */
    override fun isVTKTEnabled(resultCode: Int): Boolean = VTKTHelper.isVTKTEnabled(activity, resultCode)

    /**
     * フォントセット
     */
    private fun setFont() {
        LogUtil.d("setFont()")
        // Skipped when the fragment is not attached to a context.
        if (context != null) {
            requireView().findViewById<TextView>(R.id.qrPaymntAmt)?.let { s ->
                s.typeface(FontType.AVENIR_LIGHT)
            }
        }
    }

    /**
     * ウォレットポイント表示
     * @param basePoint ベースポイント
     * @param smaPrePoint スマプレポイント
     * @param merchantPoint 加盟店ポイント
     */
    override fun showWalletPointView(basePoint: Int, smaPrePoint: Int, merchantPoint: Int) {
        LogUtil.d("showWalletPointView() $basePoint $smaPrePoint $merchantPoint")
        // The sum includes every value passed, even a negative one. A row is only shown for a
        // value above 0.
        val totalPoint = basePoint + smaPrePoint + merchantPoint

        // 一旦全て非表示
        requireView().findViewById<LinearLayout>(R.id.totalPointArea).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.basePointArea).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.smaPrePointArea).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.merchantPointArea).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.smaPreCommentArea).gone()

        // auプリペイドのステータスコードが0から始まらず、スマプレポイントが0でない場合は注釈を表示
        val dao = PrepaidInfoDao(DbManager(appContext))
        // The comment row is shown only when the prepaid status code does not start with "0" and
        // smaPrePoint is not 0. Otherwise its measured height comes off pointStartHeight. When no
        // NEW prepaid info exists, neither branch runs and the height stays counted.
        dao.getPrepaidInfo(DataType.NEW)?.let {
            if (!it.userStatusCode.startsWith("0") && smaPrePoint != 0) {
                requireView().findViewById<TextView>(R.id.smaPreCommentArea).visible()
            } else {
                pointStartHeight -= smaPreCommentAreaHeight
            }
        }

        // FireBase AU PAYのお支払い完了イベントの送信
        val firebaseParam = qrSettlementInfo?.let {
            mapOf(
                FirebaseParams.AMOUNT_PAYMENT.paramName to (it.paymntAmt ?: ""),
                FirebaseParams.PURCHASE_STORE.paramName to (it.storeName ?: ""),
                FirebaseParams.REDUCTION_POINT.paramName to totalPoint.toString()
            )
        } ?: emptyMap()

        FirebaseAnalyticsHelper.logEvents(
            FirebaseEvents.AU_PAYMENT_COMPLETED.eventName,
            firebaseParam
        )

        LogUtil.d("total() $totalPoint")
        // With no points, every row stays hidden and the accordion size becomes 0, so a tap
        // animates by nothing.
        if (totalPoint == 0) {
            WalletLogger.sendGaCxaDispLog(GaFbConstants.Screen.QR_COMPLETE_POINT_TORUTSUME.screenName)
            pointStartHeight = 0
            return
        }

        // ベースポイント
        if (basePoint > 0) {
            requireView().findViewById<TextView>(R.id.basePointView).let {
                it.text = String.format(getString(R.string.qr_settlement_point), basePoint.toStringWithComma())
            }
            requireView().findViewById<LinearLayout>(R.id.basePointArea).visibility = View.VISIBLE
        } else {
            pointStartHeight -= basePointAreaHeight
        }
        // スマプレポイント
        if (smaPrePoint > 0) {
            requireView().findViewById<TextView>(R.id.smaPrePointView).let {
                it.text = String.format(getString(R.string.qr_settlement_point), smaPrePoint.toStringWithComma())
            }
            requireView().findViewById<LinearLayout>(R.id.smaPrePointArea).visibility = View.VISIBLE
        } else {
            pointStartHeight -= smaPrePointAreaHeight
        }
        // 加盟店ポイント
        if (merchantPoint > 0) {
            requireView().findViewById<TextView>(R.id.merchantPointView).let {
                it.text = String.format(getString(R.string.qr_settlement_point), merchantPoint.toStringWithComma())
            }
            requireView().findViewById<LinearLayout>(R.id.merchantPointArea).visibility = View.VISIBLE
        } else {
            pointStartHeight -= merchantPointAreaHeight
        }

        // 合計ポイント
        requireView().findViewById<TextView>(R.id.totalPointView).let {
            it.text = String.format(getString(R.string.qr_settlement_point), totalPoint.toStringWithComma())
        }
        requireView().findViewById<LinearLayout>(R.id.totalPointArea).visible()
    }

    /**
     * 遷移先画面からの結果
     *
     * @param requestCode リクエストコード
     * @param resultCode 戻り値
     * @param data   引数
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        LogUtil.d("onActivityResult() requestCode=$requestCode resultCode=$resultCode")
        super.onActivityResult(requestCode, resultCode, data)

        // ガチャ画面からの戻り
        if (requestCode == QrCodeDefinitionConstants.REQUEST_CODE_QR_GACHA) {
            WalletLogger.sendGaCxaCategoryActionLog(
                    GaFbConstants.Category.GACHA_CLICK.categoryName,
                    GaFbConstants.Action.GACHA_CLOSE.actionName)
        }
    }

    /**
     * プログレスばー表示・非表示
     * @param isVisible 表示フラグ
     */
    override fun updateProgressVisibility(isVisible: Boolean) {
        LogUtil.d("updateProgressVisibility()")
        // Uses GONE rather than INVISIBLE, so the hidden progress overlay takes no space.
        requireView().findViewById<RelativeLayout>(R.id.progress_layout)?.let {
            it.visibility = if (isVisible) {
                View.VISIBLE
            } else {
                View.GONE
            }
        }
    }

    /**
     * ガチャエリアの表示・非表示
     * @param isVisible 表示フラグ
     * @param url 遷移先url
     */
    override fun updateGachaAreaVisibility(isVisible: Boolean, url: String?) {
        LogUtil.d("updateGachaAreaVisibility $isVisible $url")
        // The listener is bound even when the area is hidden, and a later call replaces both the
        // URL and the listener.
        requireView().findViewById<LinearLayout>(R.id.qrGachaArea).visibility = if (isVisible)
            View.VISIBLE
        else
            View.GONE
        // Kept in a field so onSaveInstanceState can save it and the listener reads the newest
        // value.
        gachaUrl = url
        requireView().findViewById<Button>(R.id.qrGachaBtn).setOnClickListener {
            // isFastDoubleClick filters out repeated taps, so one web view opens per tap burst.
            if (!CoreSupport.isFastDoubleClick()) {
                LogUtil.d("qrGachaBtn $isVisible $gachaUrl")
                WalletLogger.sendGaCxaCategoryActionLog(
                        GaFbConstants.Category.QR_COMPLETE_CLICK.categoryName,
                        GaFbConstants.Action.QR_COMPLETE_QR_PAYMENT_GACHA.actionName
                )
                // REQUEST_CODE_QR_GACHA is what onActivityResult checks to log the gacha close.
                forwardWebViewForResult(gachaUrl, QrCodeDefinitionConstants.REQUEST_CODE_QR_GACHA)
                WalletLogger.sendGaCxaDispLog(GaFbConstants.Screen.GACHA.screenName)
            }
        }
    }

    /**
     * サンタロー表示
     * @param isMember スマプレ判定 true: プレ or メンバー false: どちらでもない
     * @param santaroPointBanner サンタロー情報
     * @param point サンタロー付与ポイント
     */
    override fun showSantaro(
        isMember: Boolean,
        santaroPointBanner: SantaroPointBanner,
        point: Int?,
        isStar: Boolean,
        campaignInfo: CampaignInfoIf?
    ) {
        LogUtil.d("showSantaro() $isMember")

        // The banner URL is the configured qrSantaroBanner base with the image name appended.
        val imgUrl: String = GlobalConfig.getWebServiceUrl("qrSantaroBanner") + santaroPointBanner.santaroPointBannerImg
        // Loading is asynchronous, and the texts and areas are filled only in the callback. Both
        // outcomes fill them, and on error a bundled logo drawable takes the image's place.
        Picasso.with(context).load(imgUrl).into(requireView().findViewById<ImageView>(R.id.santaroIcon), object : Callback {
            override fun onSuccess() {
                LogUtil.d("showSantaro() onSuccess")
                showSantaroPointBannerArea(isMember, santaroPointBanner, point, isStar, campaignInfo)
            }
            override fun onError() {
                requireView().findViewById<ImageView>(R.id.santaroIcon)?.let {
                    it.setImageResource(R.drawable.aupay_logo_square)
                }
                LogUtil.d("showSantaro() onError")
                showSantaroPointBannerArea(isMember, santaroPointBanner, point, isStar, campaignInfo)
            }
        })
    }

    /**
     * ポイント除外店系案内表示
     * @param getQrFinishInfo 完了API取得情報
     */
    override fun updatePointExclusionShopView(getQrFinishInfo: GetQrFinishInfo) {
        // A null pointexclusionif hides the whole area. Otherwise the message is shown, and the
        // link is shown only when a URL exists.
        val pointExclusionInfo = getQrFinishInfo.pointexclusionif
        pointExclusionInfo?.let { it ->
            requireView().findViewById<LinearLayout>(R.id.pointExclusionShopArea).visible()
            requireView().findViewById<TextView>(R.id.pointExclusionShopMessage).let {
                it.text = pointExclusionInfo.text
            }
            pointExclusionInfo.url?.let { url ->
                requireView().findViewById<TextView>(R.id.pointExclusionShopLink).visible()
                requireView().findViewById<TextView>(R.id.pointExclusionShopLink).setOnClickListener {
                    if (!CoreSupport.isFastDoubleClick()) {
                        // Opens the URL in the app web view without the REQUEST_TYPE extra that
                        // forwardWebViewForResult and getEditCampaignText add.
                        val intent = WalletUtil.getIntentForWebView(appContext, url)
                        startActivity(intent)
                    }
                }
            } ?: requireView().findViewById<TextView>(R.id.pointExclusionShopLink).gone()
        } ?: requireView().findViewById<LinearLayout>(R.id.pointExclusionShopArea).gone()
    }

    /**
     * アニメーション再生
     */
    override fun doneAnimation() {
        LogUtil.d("doneAnimation()")
        // Presenter entry point. The restore path in returnShow calls startDoneAnimation directly
        // instead.
        startDoneAnimation()
    }

    /**
     * 自治体キャンペーン情報を表示
     * @param jichitaiCampaignDetailList 自治体キャンペーン情報
     */
    override fun showJichitaiCampaignView(jichitaiCampaignDetailList: List<GetQrFinishInfo.JichitaiCampaignDetail>?) {
        // 別の画面へ遷移している場合は何もしない
        if (!isAdded) return

        // Stored before anything is drawn, so a later save keeps the latest list, null included.
        jichitaiCampaignDeatilInfo = jichitaiCampaignDetailList
        // Clearing first means repeated calls, such as a restore followed by a presenter callback,
        // do not stack duplicate rows.
        requireView().findViewById<LinearLayout>(R.id.jichitaiCampaignLinear)?.removeAllViews()

        // A null list hides only jichitaiCampaignLinear. An empty list still makes qrCampaignArea
        // visible but adds no rows.
        if (jichitaiCampaignDetailList != null) {
            requireView().findViewById<LinearLayout>(R.id.qrCampaignArea).visible()
            jichitaiCampaignDetailList.forEach { jichitaiCampaignDetail ->
                LogUtil.d(
                        "setCampaignDetailList " + jichitaiCampaignDetail.title + " "
                                + jichitaiCampaignDetail.point + " " + jichitaiCampaignDetail.category
                                + " " + jichitaiCampaignDetail.categoryDisplayName + " " + jichitaiCampaignDetail.name
                                + " " + jichitaiCampaignDetail.balance + " " + jichitaiCampaignDetail.content)
                layoutInflater.inflate(R.layout.jichitai_campaign_detail_list_item, null)?.let {
                    it.findViewById<TextView>(R.id.earnAmountLabel)?.also { label ->
                        label.text = jichitaiCampaignDetail.categoryDisplayName
                    }
                    // A BALANCE row shows the balance as a yen amount, a POINT row shows the point
                    // count, and any other category hides the amount text.
                    when (jichitaiCampaignDetail.category) {
                        JichitaiCampaignCategory.BALANCE.category -> {
                            it.findViewById<TextView>(R.id.earnAmount)?.also { earnAmount ->
                                earnAmount.text = String.format(getString(R.string.qr_settlement_amount_yen_suffix), jichitaiCampaignDetail.balance.toStringWithComma())
                            }
                        }
                        JichitaiCampaignCategory.POINT.category -> {
                            it.findViewById<TextView>(R.id.earnAmount)?.also { earnAmount ->
                                earnAmount.text = String.format(getString(R.string.qr_settlement_point), jichitaiCampaignDetail.point.toStringWithComma())
                            }
                        }
                        else -> {
                            it.findViewById<TextView>(R.id.earnAmount).gone()
                        }
                    }

                    it.findViewById<TextView>(R.id.amountCampaignTitle)?.also { z ->
                        z.text = jichitaiCampaignDetail.name
                    }

                    // The content is parsed into spans by getEditCampaignText, and
                    // LinkMovementMethod is set so the clickable spans respond to taps.
                    it.findViewById<TextView>(R.id.amountCampaignText)?.also { z ->
                        z.text = getEditCampaignText(jichitaiCampaignDetail.content)
                    }

                    it.findViewById<TextView>(R.id.amountCampaignText)?.also { z ->
                        z.movementMethod = LinkMovementMethod.getInstance()
                    }

                    // Images load asynchronously per row, and a row whose image fails has its
                    // image view hidden while its texts stay.
                    Picasso.with(context).load(jichitaiCampaignDetail.image).into(it.findViewById<ImageView>(R.id.amountCampaignImage), object : Callback {
                        override fun onSuccess() {
                            LogUtil.d("showJichitaiCampaignView() onSuccess ${jichitaiCampaignDetail.image}")
                        }
                        override fun onError() {
                            LogUtil.d("showJichitaiCampaignView() onError ${jichitaiCampaignDetail.image}")
                            it.findViewById<ImageView>(R.id.amountCampaignImage)?.gone()
                        }
                    })

                    // Each inflated row is appended in list order.
                    requireView().findViewById<LinearLayout>(R.id.jichitaiCampaignLinear)?.also { z ->
                        z.addView(it)
                    }
                }
            }
        } else {
            requireView().findViewById<LinearLayout>(R.id.jichitaiCampaignLinear).gone()
        }

    }

    /**
     * ウインドウにフォーカスが設定された/外れた場合に呼び出されます。
     *
     * @param hasFocus true ウインドウにフォーカスが設定された
     */
    fun onWindowFocusChanged(hasFocus: Boolean) {
        // Measures only while pointStartHeight is 0 or less. Heights read before layout are 0, so
        // a later focus change measures again, and a restored Bundle value above 0 keeps the saved
        // heights.
        LogUtil.d("onWindowFocusChanged()")
        // 高さが未取得の場合のみ取得する
        if (pointStartHeight <= 0) {
            pointStartHeight = requireView().findViewById<LinearLayout>(R.id.pointLinear).height
            basePointAreaHeight = requireView().findViewById<LinearLayout>(R.id.basePointArea).height
            smaPrePointAreaHeight = requireView().findViewById<LinearLayout>(R.id.smaPrePointArea).height
            merchantPointAreaHeight = requireView().findViewById<LinearLayout>(R.id.merchantPointArea).height
            smaPreCommentAreaHeight = requireView().findViewById<TextView>(R.id.smaPreCommentArea).height

            // Once measured, pointLinear is collapsed to 0, so the accordion starts closed and the
            // tap handler's height check sees it as closed.
            requireView().findViewById<LinearLayout>(R.id.pointLinear).apply {
                layoutParams = (layoutParams as ViewGroup.MarginLayoutParams).apply {
                    height = 0
                }
            }
        }
    }

    /**
     * 詳細のアニメーション制御
     * @param view アニメーションをさせるビュー
     * @param addHeight 加算する高さ
     * @param startHeight 開始の高さ
     */
    private fun startResizeAnimation(view: View, addHeight: Int, startHeight: Int) {
        // addHeight and startHeight go straight to AccordionAnimation, and the duration comes from
        // its constant in milliseconds.
        val anim = AccordionAnimation(view, addHeight, startHeight).apply {
            duration = AccordionAnimation.DURATION_TIME_MILLISECOND.toLong()
        }
        view.startAnimation(anim)
        anim.fillAfter = true

    }

    /**
     * 再表示用取引表示情報
     */
    private data class ReturnShowInfo(
            val totalPointAreaVisibility: Boolean,
            val totalPoint: String,
            val basePointAreaVisibility: Boolean,
            val basePoint: String,
            val smaPrePointAreaVisibility: Boolean,
            val smaPrePoint: String,
            val merchantPointAreaVisibility: Boolean,
            val merchantPoint: String,
            val smaPreCommentAreaVisibility: Boolean,
            val qrGachaAreaVisibility: Boolean,
            val gachaUrl: String?,
            val byteSantaroIcon: ByteArray?,
            val santaroUpText: String,
            val santaroText2: String,
            val santaroText3: String,
            val santaroPoint: String,
            val santaroAreaVisibility: Boolean,
            val santaroInfoAreaVisibility: Boolean,
            val voucherNo: String,
            val qrPayAreaVisibility: Boolean,
            val invoiceNumberAreaVisibility: Boolean,
            val breakDownPointAreaVisibility: Boolean,
            val campaignDetailInfo: List<CampaignDetailIf>?,
            val jichitaiCampaignDetailList: List<GetQrFinishInfo.JichitaiCampaignDetail>?
    ) : Serializable

    /**
     * 再表示
     * @return 再表示した場合は true
     */
    private fun returnShow(): Boolean {
        // Stays false when there is nothing saved, which makes start() go on to the sound and the
        // finish request.
        var isRetryFlag: Boolean = false

        // Each saved visibility is applied as VISIBLE or GONE, and each saved text is written back
        // as it was captured.
        returnShowInfo?.let { info ->
            LogUtil.d("returnShow()")

            val totalPointArea: LinearLayout? = requireView().findViewById(R.id.totalPointArea)
            totalPointArea?.also {
                val flag = if (info.totalPointAreaVisibility) View.VISIBLE
                else View.GONE
                it.visibility = flag
            }

            val totalPoint: TextView? = requireView().findViewById(R.id.totalPointView)
            totalPoint?.also {
                it.text = info.totalPoint
            }

            val basePointArea: LinearLayout? = requireView().findViewById(R.id.basePointArea)
            basePointArea?.also {
                val flag = if (info.basePointAreaVisibility) View.VISIBLE
                else View.GONE
                it.visibility = flag
            }

            val basePoint: TextView? = requireView().findViewById(R.id.basePointView)
            basePoint?.also {
                it.text = info.basePoint
            }

            val smaPrePointArea: LinearLayout? = requireView().findViewById(R.id.smaPrePointArea)
            smaPrePointArea?.also {
                val flag = if (info.smaPrePointAreaVisibility) View.VISIBLE
                else View.GONE
                it.visibility = flag
            }
            val smaPrePoint: TextView? = requireView().findViewById(R.id.smaPrePointView)
            smaPrePoint?.also {
                it.text = info.smaPrePoint
            }

            val merchantPointArea: LinearLayout? = requireView().findViewById(R.id.merchantPointArea)
            merchantPointArea?.also {
                val flag = if (info.merchantPointAreaVisibility) View.VISIBLE
                else View.GONE
                it.visibility = flag
            }
            val merchantPoint: TextView? = requireView().findViewById(R.id.merchantPointView)
            merchantPoint?.also {
                it.text = info.merchantPoint
            }

            // Goes through the normal callback, so the gacha button listener is bound again as
            // well as the area shown.
            updateGachaAreaVisibility(info.qrGachaAreaVisibility, info.gachaUrl)

            val invoiceNumberArea: LinearLayout? = requireView().findViewById(R.id.invoiceNumberArea)
            invoiceNumberArea?.also {
                val flag = if (info.invoiceNumberAreaVisibility) View.VISIBLE
                else View.GONE
                it.visibility = flag
            }

            val qrPayArea: LinearLayout? = requireView().findViewById(R.id.qrPayArea)
            qrPayArea?.also {
                val flag = if (info.qrPayAreaVisibility) View.VISIBLE
                else View.GONE
                it.visibility = flag
            }

            // サンタローエリア
            if (info.santaroAreaVisibility) {

                // The PNG bytes from onSaveInstanceState are decoded, and when decoding yields
                // null the image view is left unchanged.
                info.byteSantaroIcon?.let {
                    val bitmap = BitmapFactory.decodeByteArray(it, 0, it.size)
                    bitmap?.let { z ->
                        requireView().findViewById<ImageView>(R.id.santaroIcon).setImageBitmap(z)
                    }
                }

                val santaroUpText: TextView? = requireView().findViewById(R.id.santaroUpText)
                santaroUpText?.also {
                    it.text = info.santaroUpText
                }

                // The second banner text goes to earnPointLabel, the same view
                // showSantaroPointBannerArea writes.
                val santaroText2: TextView? = requireView().findViewById(R.id.earnPointLabel)
                santaroText2?.also {
                    it.text = info.santaroText2
                }

                val santaroPoint: TextView? = requireView().findViewById(R.id.santaroPoint)
                santaroPoint?.also {
                    it.text = info.santaroPoint
                }

                // The fields are set again so a further save on this instance still has the banner
                // texts.
                this.santaroText2 = info.santaroText2

                val santaroText3: TextView? = requireView().findViewById(R.id.santaroInfo)
                santaroText3?.also {
                    // Only the raw string was saved, so its link spans and tap callback are
                    // rebuilt here.
                    it.text = getEditCampaignText(info.santaroText3)
                }

                val santaroInfo: TextView? = requireView().findViewById(R.id.santaroInfo)
                santaroInfo?.also {
                    it.movementMethod = LinkMovementMethod.getInstance()
                }

                santaroInfo?.also {
                    val flag = if (info.santaroInfoAreaVisibility) View.VISIBLE
                    else View.GONE
                    it.visibility = flag
                }

                this.santaroText3 = info.santaroText3

                // Shows the campaign container and the banner together, as
                // showSantaroPointBannerArea does.
                requireView().findViewById<LinearLayout>(R.id.qrCampaignArea).visible()
                requireView().findViewById<RelativeLayout>(R.id.santaroArea).visible()

                campaignDetailInfo = info.campaignDetailInfo

                requireView().findViewById<LinearLayout>(R.id.breakDownPointArea)?.also {
                    val flag = if (info.breakDownPointAreaVisibility) View.VISIBLE
                    else View.GONE
                    it.visibility = flag
                }

                // Rebuilds the breakdown rows from the saved filtered list, after the breakdown
                // visibility has been applied.
                info.campaignDetailInfo?.also {
                    setCampaignDetailList(it)
                }
            } else {
                requireView().findViewById<RelativeLayout>(R.id.santaroArea).gone()
            }

            // Always called, so a saved null list hides the local campaign list again.
            showJichitaiCampaignView(info.jichitaiCampaignDetailList)

            val voucherNo: TextView? = requireView().findViewById(R.id.voucherNo)
            voucherNo?.also {
                it.text = info.voucherNo
            }

            // Replays the completion animation, because the presenter's doneAnimation callback
            // does not come on this path.
            startDoneAnimation()

            isRetryFlag = true
        }

        return isRetryFlag

    }

    /**
     * 通常支払い表示エリア
     *
     * @param qrSettlementInfo qrSettlementInfo
     */
    private fun amountPaymentArea(qrSettlementInfo: QrSettlementInfo) {
        // Fills the non-invoice layout: store name, paid amount, coupon breakdown and processing
        // time.
        LogUtil.d("amountPaymentArea()")
        // 支払い店名
        requireView().findViewById<TextView>(R.id.qrStoreName)?.also { it ->
            it.text = qrSettlementInfo.storeName ?: ""
        }

        // 支払金額
        qrSettlementInfo.paymntAmt?.let { paymntAmt ->
            requireView().findViewById<TextView>(R.id.qrPaymntAmt)?.also {
                // paymntAmt is read as a whole number and grouped with toMoneyString, for example
                // "12345" becomes "12,345" in a locale that groups with commas.
                it.text = paymntAmt.toLong().toMoneyString()
            }
        }

        when {
            // With no coupon id, the billed and discount rows are hidden, and only the paid amount
            // shows.
            qrSettlementInfo.cpnId.isNullOrEmpty() -> {
                // クーポンを使用していない場合
                // 分割文字列を表示させない
                WalletLogger.sendGaCxaDispLog(GaFbConstants.Screen.QR_COMPLETE_PORTION_TORUTSUME.screenName)
                requireView().findViewById<LinearLayout>(R.id.qrPayAmtArea).gone()
                requireView().findViewById<LinearLayout>(R.id.qrDscntAmtArea).gone()
            }

            else -> {
                // クーポンを使用している場合
                // 分割文字列を表示させる
                // 請求（残高）金額
                qrSettlementInfo.payAmt?.let { payAmt ->
                    requireView().findViewById<TextView>(R.id.qrPayAmt)?.also {
                        // The billed amount is grouped and placed into the yen suffix format
                        // string.
                        val money = payAmt.toLong()
                        it.text = String.format(getString(R.string.qr_settlement_amount_yen_suffix), money.toStringWithComma())
                    }
                }
                // 割引金額
                qrSettlementInfo.dscntAmt?.let { dscntAmt ->
                    if (dscntAmt.isEmpty()) {
                        requireView().findViewById<TextView>(R.id.qrDscntAmt)?.also {
                            val zeroAmt: Long = 0
                            it.text = String.format(getString(R.string.qr_settlement_amount_yen_suffix), zeroAmt.toDiscountMoneyString())
                        }
                    } else {
                        requireView().findViewById<TextView>(R.id.qrDscntAmt)?.also {
                            it.text = String.format(getString(R.string.qr_settlement_amount_yen_suffix), dscntAmt.toLong().toDiscountMoneyString())
                        }
                        ReproUtil.sendUserProfile(ReproUserProfileName.USE_COUPON, "有")
                    }
                }
            }
        }

        // 日時
        qrSettlementInfo.procDtime?.let { it ->
            requireView().findViewById<TextView>(R.id.qrProcDtime)?.also {
                // procDtime is converted from the yyyyMMddHHmmss pattern to the display pattern
                // given here, and nothing is shown when it is null.
                it.text = DateUtil.convertDateFormatString(
                        qrSettlementInfo.procDtime,
                        "yyyyMMddHHmmss",
                        "yyyy'年' M'月'd'日' k':'mm")
            }
        }
    }

    /**
     * Vibrates for 500 ms, the same length on both API branches, right after the completion sound
     * starts.
     */
    private fun vibrate() {
        val vibrator = appContext.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        // vibrate for deprecated for Android OREO (API Level 26) or later
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On API 26 and above a one-shot VibrationEffect at the default amplitude is used, and
            // older devices use the plain duration call.
            vibrator.vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE))
        } else {
            vibrator.vibrate(500)
        }
    }

    /**
     * 指定されたURLのWebViewを表示する
     *
     * @param url  WebURL
     * @param code 指定Id
     */
    private fun forwardWebViewForResult(url: String?, code: Int) {
        LogUtil.d("forwardWebViewForResult() $url")
        // A null or empty URL makes this a no-op, so no activity starts.
        if (url.isNullOrEmpty()) return
        val intent = WalletUtil.getIntentForWebView(appContext, url)
        // The REQUEST_TYPE extra marks the web view as one that needs VTKT.
        intent.putExtra("REQUEST_TYPE", WebRequestConst.WEBVIEW_FLG_NEED_VTKT)
        // The result comes back to onActivityResult under the given request code.
        startActivityForResult(intent, code)
    }

    /**
     * ナビゲーションの表示設定
     *
     * @param titleId タイトルのリソースID
     */
    private fun setNavigationBar(titleId: Int) {
        (activity?.findViewById<View>(R.id.toolbar) as WalletToolBar?)?.let {
            it.setDisplayLeftItemEnabled(false)
            it.setDisplayCenterItemEnabled(true)
            it.setDisplayRightItemEnabled(true)
            it.setCenterItemType(WalletToolBar.CenterItemType.TITLE_LOGO_IMAGE)
            it.setRightItemType(WalletToolBar.RightItemType.CLOSE_ICON)
            // Close logs an invoice-specific action when isInvoicePay matches the invoice flag. It
            // logs the QR action in every other case, including a null qrSettlementInfo, and then
            // finishes the activity.
            it.setOnCloseIconClickListener(object : WalletToolBar.OnCloseIconClickListener {
                override fun onClick() {
                    if (!CoreSupport.isFastDoubleClick()) {
                        qrSettlementInfo?.let { z ->
                            if (z.isInvoicePay == QrCodeDefinitionConstants.RESULT_IS_INVOICE_PAY_TRUE) {
                                WalletLogger.sendGaCxaCategoryActionLog(
                                        GaFbConstants.Category.INVOICE_PAY_COMPLETE_CLICK.categoryName,
                                        GaFbConstants.Action.INVOICE_PAY_COMPLETE_CLOSE.actionName
                                )
                            } else {
                                WalletLogger.sendGaCxaCategoryActionLog(
                                        GaFbConstants.Category.QR_COMPLETE_CLICK.categoryName,
                                        GaFbConstants.Action.QR_COMPLETE_CLOSE.actionName
                                )
                            }
                        } ?: WalletLogger.sendGaCxaCategoryActionLog(
                            GaFbConstants.Category.QR_COMPLETE_CLICK.categoryName,
                            GaFbConstants.Action.QR_COMPLETE_CLOSE.actionName
                        )
                        activity?.finish()
                    }
                }
            })
        }
    }


    /**
     * 金額フォーマット
     */
    private fun Long.toMoneyString() = String.format("%,d", this)
    /**
     * Prefixes a minus sign to the grouped amount, for example 1500 becomes "-1,500". The grouping
     * follows the default locale because no locale is passed.
     */
    private fun Long.toDiscountMoneyString() = String.format("-%,d", this)

    private fun settlementSound() {
        LogUtil.d("settlementSound ${soundPlayFlag}")
        // Below Lollipop the legacy constructor is used on the music stream. Otherwise a builder
        // with media usage is used. Both allow one stream at a time.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            soundPool = SoundPool(1, AudioManager.STREAM_MUSIC, 0)
        } else {
            val audioAttributes = AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build()
            soundPool = SoundPool.Builder()
                    .setAudioAttributes(audioAttributes)
                    .setMaxStreams(1)
                    .build()
        }
        // load returns the sample id at once, but the sample can only be played after the
        // load-complete callback below.
        settlementSoundData = soundPool?.load(appContext, R.raw.ok_aupay, 1)
        // Plays only when loading reports status 0 and the flag is still set. The flag is cleared
        // before play, so a second completion cannot repeat the sound or the vibration.
        soundPool?.setOnLoadCompleteListener { soundPool, sampleId, status ->
            if (status == 0) {
                settlementSoundData?.let {
                    if (soundPlayFlag) {
                        soundPlayFlag = false
                        soundPool.play(it, 1.0f, 1.0f, 0, 0, 1.0f)
                        vibrate()
                    }
                }
            }
        }
    }

    /**
     * soundPoolの解放
     */
    private fun initializeSoundPool() {
        // Unloads the sample first and then releases the pool. The field keeps the released
        // instance until settlementSound builds a new one.
        settlementSoundData?.let {
            soundPool?.unload(it)
        }
        soundPool?.release()
    }

    companion object {
        /**
         * Log tag for this fragment.
         */
        const val TAG = "QrSettlementFragment"

        /**
         * Returns an instance without arguments. The caller must set arguments with PaymentType
         * and QrSettlementInfo, because onViewCreated reads both.
         */
        fun newInstance(): QrSettlementFragment {
            return QrSettlementFragment()
        }
    }

    /**
     * 決済情報を登録する
     */
    private fun start() {
        LogUtil.d("start()")
        // Screenshots stay disabled while this screen is resumed, and onPause enables them again.
        ScreenShotControlHelper.disableScreenShot(this)

        // With no payment result, nothing is shown or requested.
        qrSettlementInfo?.let { it ->
            // 支払いエラー有り
            val payErrMsg = it.payErrMsg
            // On a payment error, the finish area is replaced by the error message and a failure
            // callback is stored. The mini-app route also flags the payment error. The early
            // return skips coupon handling, the voucher, the sound and the finish request.
            if (!payErrMsg.isNullOrEmpty()) {
                WalletLogger.sendGaCxaDispLog(GaFbConstants.Screen.QR_COMPLETE_PAYMENT_ERROR.screenName)
                setNavigationBar(R.string.page_name_qr_payment_error)
                requireView().findViewById<LinearLayout>(R.id.qrFinishArea).gone()
                requireView().findViewById<TextView>(R.id.paymentErrorMsg)?.also { z ->
                    z.text = payErrMsg
                }
                requireView().findViewById<LinearLayout>(R.id.paymentError).visibility = View.VISIBLE

                // 決済画面へコールバック処理
                if (SchemePaymentInfoCacheHelper.isReadRootMiniApp()) {
                    val callBackUrl = SchemePaymentInfoCacheHelper.createMiniAppCallBackUrl(SchemePaymentInfoCacheHelper.MiniAppCallBackStatus.PAYMENT_FAILED, it)
                    if (callBackUrl != null) {
                        LogUtil.d("callBack $callBackUrl")
                        SchemePaymentInfoCacheHelper.setCallBack(callBackUrl)
                    }
                    SchemePaymentInfoCacheHelper.setMiniAppPaymentError(true)
                } else {
                    val callBackUrl = SchemePaymentInfoCacheHelper.createCallBackUrl(SchemePaymentInfoCacheHelper.CallBackStatus.FAILURE)
                    if (callBackUrl != null) {
                        LogUtil.d("callBack $callBackUrl")
                        SchemePaymentInfoCacheHelper.setCallBack(callBackUrl)
                    }
                }
                return
            }

            // スキーム決済画面へコールバック処理
            if (!SchemePaymentInfoCacheHelper.isReadRootMiniApp()) {
                val callBackUrl = SchemePaymentInfoCacheHelper.createCallBackUrl(SchemePaymentInfoCacheHelper.CallBackStatus.CAPTURED)
                if (callBackUrl != null) {
                    LogUtil.d("callBack $callBackUrl")
                    SchemePaymentInfoCacheHelper.setCallBack(callBackUrl)
                }
            }

            // クーポン適用エラーの場合
            val cpnApplyErrMsg = it.cpnApplyErrMsg
            // A coupon error means the payment went through without the discount. The coupon
            // breakdown rows are hidden, the message is shown with the coupon id, and only the
            // mini-app route gets a coupon-failed callback.
            if (!cpnApplyErrMsg.isNullOrEmpty()) {
                WalletLogger.sendGaCxaDispLog(GaFbConstants.Screen.QR_COMPLETE_COUPON_ERROR.screenName)
                setNavigationBar(R.string.page_name_qr_coupon_error)
                requireView().findViewById<LinearLayout>(R.id.qrPayAmtArea).gone()
                requireView().findViewById<LinearLayout>(R.id.qrDscntAmtArea).gone()
                requireView().findViewById<TextView>(R.id.couponErrorMsg)?.also { z ->
                    z.text = it.cpnApplyErrMsg
                }
                requireView().findViewById<TextView>(R.id.couponErrorCode)?.also { z ->
                    z.text = String.format(getString(R.string.qr_settlement_coupon_num), it.cpnId)
                }
                requireView().findViewById<LinearLayout>(R.id.couponError).visibility = View.VISIBLE

                // ミニアプリのみクーポンエラーのコールバック呼び出し
                if (SchemePaymentInfoCacheHelper.isReadRootMiniApp()) {
                    val callBackUrl = SchemePaymentInfoCacheHelper.createMiniAppCallBackUrl(SchemePaymentInfoCacheHelper.MiniAppCallBackStatus.SUCCESS_COUPON_FAILED, it)
                    if (callBackUrl != null) {
                        LogUtil.d("callBack $callBackUrl")
                        SchemePaymentInfoCacheHelper.setCallBack(callBackUrl)
                    }
                }
            } else {
                // When the used coupon id is on the campaign coupon whitelist, the campaign coupon
                // profile is set to "無".
                if (qrSettlementInfo?.cpnId?.let { cpnId -> shouldUpdateEarnCampaignCouponStatus(cpnId) } == true) {
                    ReproUtil.sendUserProfile(ReproUserProfileName.EARN_CAMPAIGN_COUPON_ID, "無")
                }
                // ミニアプリのみ成功のコールバック呼び出し
                if (SchemePaymentInfoCacheHelper.isReadRootMiniApp()) {
                    val callBackUrl = SchemePaymentInfoCacheHelper.createMiniAppCallBackUrl(SchemePaymentInfoCacheHelper.MiniAppCallBackStatus.SUCCESS, it)
                    if (callBackUrl != null) {
                        LogUtil.d("callBack $callBackUrl")
                        SchemePaymentInfoCacheHelper.setCallBack(callBackUrl)
                    }
                }
            }

            // The voucher number and the layout choice run both on the first display and before a
            // restore, because returnShow does not set them up.
            showVoucherArea(it.voucherNo)
            // Invoice payments get the invoice layout. Every other payment gets the amount layout,
            // with the invoice number hidden.
            if (it.isInvoicePay == QrCodeDefinitionConstants.RESULT_IS_INVOICE_PAY_TRUE) {
                setInvoiceDisplay(it)
            } else {
                requireView().findViewById<LinearLayout>(R.id.qrPayArea).visible()
                requireView().findViewById<LinearLayout>(R.id.invoiceNumberArea).gone()
                amountPaymentArea(it)
            }

            // リトライでなく再表示情報がある場合は保存内容で画面を復元し、完了情報は取得しない
            if (qrSettlementPresenter.isRetry() || !returnShow()) {
                settlementSound()

                // Missing values are sent as empty strings. The pay code and the user status only
                // have values for CPM payments.
                val payAmt: String = it.payAmt ?: ""
                val procDtime: String = it.procDtime ?: ""
                val merchantId: String = it.merchantId ?: ""
                val paySerNo: String = payCode?.paySerNo ?: ""
                val userStatusCode: String = userStatusCode ?: ""
                val cpmBarCode: String = payCode?.oneTimeQrCode ?: ""
                val storeId = it.storeId ?: ""
                // AdjustEvent カスタムイベント設定
                appContext.getString(
                    R.string.adjust_event_token_payall
                ).let { token ->
                    val event = AdjustEvent(token)
                    // Revenue is attached only when payAmt parses as a number: "1200" gives 1200.0
                    // JPY, while an empty or non-numeric amount tracks the event without revenue.
                    payAmt.toDoubleOrNull()?.let { revenue ->
                        event.setRevenue(revenue, "JPY")
                    }
                    Adjust.trackEvent(event)
                }
                // Results arrive later through the QrSettlementView callbacks, such as
                // showWalletPointView, showSantaro and doneAnimation.
                qrSettlementPresenter.getQrFinish(
                    payAmt,
                    procDtime,
                    merchantId,
                    paySerNo,
                    userStatusCode,
                    cpmBarCode,
                    storeId
                )
            }
        }
    }

    private fun showVoucherArea(voucherNo: String?) {
        when {
            // A non-empty number is shown. Otherwise the view is made INVISIBLE, so it keeps its
            // space in the layout.
            voucherNo != null && voucherNo.length > 0 -> {
                requireView().findViewById<TextView>(R.id.voucherNo).text = voucherNo
            }
            else -> {
                requireView().findViewById<TextView>(R.id.voucherNo).invisible()
            }
        }
    }

    /**
     * 請求書払い情報を設定する
     * @param qrSettlementInfo 決済結果
     */
    private fun setInvoiceDisplay(qrSettlementInfo: QrSettlementInfo) {
        LogUtil.d("setInvoiceDisplay()")
        // Swaps the QR amount layout for the invoice number layout.
        requireView().findViewById<LinearLayout>(R.id.qrPayArea).gone()
        requireView().findViewById<LinearLayout>(R.id.invoiceNumberArea).visible()

        // The barcode text is shown after toInvoiceFormat, and the view is left as it is when
        // barCode is null.
        qrSettlementInfo.barCode?.let {
            requireView().findViewById<TextView>(R.id.invoiceNumberText)?.text = it.toInvoiceFormat()
        }
        // The store name, amount and date come from the field, while the billing date comes from
        // the parameter. start() passes the field's own object, so both are the same result. The
        // billing date is appended after a single space.
        var storeName = this.qrSettlementInfo?.storeName ?: ""
        storeName = storeName + " " + qrSettlementInfo.billingDate
        requireView().findViewById<TextView>(R.id.qrStoreName)?.let {
            it.text = storeName
        }
        this.qrSettlementInfo?.paymntAmt?.let { paymntAmt ->
            requireView().findViewById<TextView>(R.id.qrPaymntAmt)?.let {
                it.text = paymntAmt.toLong().toMoneyString()
            }
        }
        if (this.qrSettlementInfo?.procDtime != null) {
            requireView().findViewById<TextView>(R.id.qrProcDtime)?.let {
                it.text = DateUtil.convertDateFormatString(
                        this.qrSettlementInfo?.procDtime,
                        "yyyyMMddHHmmss",
                        "yyyy'年' M'月'd'日' k':'mm")
            }
        }
    }

    /**
     * 完了のアニメーションを開始
     */
    private fun startDoneAnimation() {
        LogUtil.d("startDoneAnimation()")
        // A new Handler on the calling thread's looper is made each time, and it replaces any
        // earlier handler.
        doneAnimationHandler = Handler()
        doneAnimationHandler?.post(object : Runnable {
            override fun run() {
                // The previous animation is stopped inside the posted runnable, so a start that is
                // already running ends before the new one.
                stopDoneAnimation()
                val animView = requireView().findViewById<ImageView>(R.id.qrFinishDoneIcon)
                animView?.drawable?.let { drawable ->
                    doneAnimationDrawable = drawable as AnimationDrawable
                    doneAnimationDrawable?.let {
                        it.selectDrawable(0)
                        it.start()
                    }
                }
            }
        })
    }

    /**
     * 完了のアニメーションを停止
     */
    private fun stopDoneAnimation() {
        LogUtil.d("stopDoneAnimation()")
        doneAnimationDrawable?.let {
            // Only a running animation is stopped and cleared. One that has already finished stays
            // referenced until the next start replaces it.
            if (it.isRunning) {
                it.stop()
                doneAnimationDrawable = null
            }
        }
    }

    private fun getEditCampaignText(getCampaignText: String): SpannableStringBuilder {

        LogUtil.d("getEditCampaignText() $getCampaignText")

        // A fresh parser is used for each call. It is cleared and fed the raw text before the
        // spans are built.
        val qrSettlementSantaroStringParser = QrSettlementSantaroStringParser().apply {
            clearSantaroSpanDataList()
            createSantaroSpanData(getCampaignText)
        }

        // Tapped links open in the app web view with the VTKT request type. Empty URLs and fast
        // repeat taps are ignored.
        return qrSettlementSantaroStringParser.getSpannableStringBuilder(appContext, object : QrSettlementSantaroStringParser.Callback {
            override fun onLinkTap(outUrl: String) {
                LogUtil.d("onLinkTap() $outUrl")
                if (!CoreSupport.isFastDoubleClick()) {
                    if (outUrl.isEmpty()) {
                        return
                    }
                    val intent = WalletUtil.getIntentForWebView(appContext, outUrl)
                    intent.putExtra("REQUEST_TYPE", WebRequestConst.WEBVIEW_FLG_NEED_VTKT)
                    startActivity(intent)

                }
            }
        })

    }

    /**
     * サンタロー情報をセットする
     * @param isMember スマプレ判定 true: プレ or メンバー false: どちらでもない
     * @param santaroPointBanner サンタロー情報
     * @param point サンタロー付与ポイント
     * @param campaignInfo キャンペーン情報
     */
    private fun showSantaroPointBannerArea(isMember: Boolean, santaroPointBanner: SantaroPointBanner, point: Int?, isStar: Boolean, campaignInfo: CampaignInfoIf?) {
        // Text1 is always written. Text2 and text3 are written only when present, and they are
        // also kept in fields for saving.
        requireView().findViewById<TextView>(R.id.santaroUpText)?.let {
            it.text = santaroPointBanner.santaroPointBannerText1
        }
        santaroPointBanner.santaroPointBannerText2?.let {
            requireView().findViewById<TextView>(R.id.earnPointLabel)?.let { z ->
                z.text = it
            }
            santaroText2 = it
        }
        // The earned points are shown only for members or star users, and the two cases send
        // different display logs.
        if (isMember || isStar) {
            // 付与ポイントを表示
            requireView().findViewById<TextView>(R.id.santaroPoint)?.let { z ->
                z.text = String.format(getString(R.string.qr_settlement_point), point?.toStringWithComma())
            }
            WalletLogger.sendGaCxaDispLog(GaFbConstants.Screen.QR_COMPLETE_SMAPRE_SANTAROU.screenName)
        } else {
            WalletLogger.sendGaCxaDispLog(GaFbConstants.Screen.QR_COMPLETE_NOT_SMAPRE_SANTAROU.screenName)
        }
        // The campaign container and the banner area become visible before the campaign breakdown
        // is filled.
        requireView().findViewById<LinearLayout>(R.id.qrCampaignArea).visible()
        requireView().findViewById<RelativeLayout>(R.id.santaroArea)?.let { it.visibility = View.VISIBLE }
        campaignInfo?.let {
            showCampaignInfo(it)
        }

        // Text3 becomes clickable spans, and the info view is shown only when this text exists.
        santaroPointBanner.santaroPointBannerText3?.let {
            requireView().findViewById<TextView>(R.id.santaroInfo)?.let { z ->
                z.text = getEditCampaignText(it)
            }
            santaroText3 = it
            requireView().findViewById<TextView>(R.id.santaroInfo)?.let { z ->
                z.movementMethod = LinkMovementMethod.getInstance()
            }

            requireView().findViewById<TextView>(R.id.santaroInfo)?.let { z ->
                z.visibility = View.VISIBLE
            }
        }
    }

    /**
     * キャンペーン情報を表示
     *
     * @param campaignInfo キャンペーン情報
     */
    private fun showCampaignInfo(campaignInfo: CampaignInfoIf) {
        // Only details with a non-empty title and non-zero points are kept. For example,
        // ("A",100), ("",50) and ("B",0) leave only A. When nothing remains, or the count is 0,
        // the breakdown button is hidden. A null detail list changes nothing.
        if (campaignInfo.campaignDetailCount > 0) {
            // タイトルがあり、ポイントが0でない内訳のみ表示する
            val campaignDetailList = campaignInfo.campaignDetailIf?.filter {
                !it.title.isNullOrEmpty() && it.point != 0
            }

            campaignDetailList?.let {
                if (it.isNotEmpty()) {
                    campaignDetailInfo = campaignDetailList
                    setCampaignDetailList(it)
                } else {
                    requireView().findViewById<Button>(R.id.campaignPointButton).gone()
                }
            }

        }
        else {
            requireView().findViewById<Button>(R.id.campaignPointButton).gone()
        }
    }

    /**
     * キャンペーンの内訳を表示する
     * @param campaignDetailList キャンペーン情報
     */
    @SuppressLint("InflateParams")
    private fun setCampaignDetailList(campaignDetailList: List<CampaignDetailIf>) {
        // 別の画面へ遷移している場合は何もしない
        if (!isAdded) return

        // The list is cleared first, so a restore or a repeated call does not duplicate rows.
        requireView().findViewById<LinearLayout>(R.id.campaignList)?.removeAllViews()

        campaignDetailList.forEach { cd ->
            LogUtil.d("setCampaignDetailList ${cd.title} ${cd.point}")
            layoutInflater.inflate(R.layout.campaign_detail_list_item, null)?.let {
                // Each row shows the title through the midpoint format string and the points
                // through the point format string.
                it.findViewById<TextView>(R.id.campaignNameText)?.also { z ->
                    z.text = String.format(getString(R.string.qr_settlement_midpoint), cd.title)
                }
                it.findViewById<TextView>(R.id.campaignPointText)?.also { z ->
                    z.text = String.format(getString(R.string.qr_settlement_point), cd.point.toStringWithComma())
                }

                requireView().findViewById<LinearLayout>(R.id.campaignList)?.also { z ->
                    z.addView(it)
                }
            }
        }
    }

    /**
     *  対象キャンペーンのクーポンIDかチェック
     *  @param couponId 問い合わせクーポンId
     *  @return 該当IDがホワイトリストに含まれている場合は true
     */
    private fun shouldUpdateEarnCampaignCouponStatus(couponId: String): Boolean {
        LogUtil.d("start shouldUpdateEarnCampaignCouponStatus method $couponId")
        // A missing control info gives false. Otherwise every whitelist entry whose URL starts
        // with the campaign coupon key is taken, the key with "=" is removed, and the rest is
        // compared exactly with couponId.
        val instance = WalletApplication.getInstance()
        val controlUrlInfo = ControlUrlInfoHelper.getControlUrlInfo(instance)

        return controlUrlInfo?.let {
            val whiteList = controlUrlInfo.whiteList
            val campaignCouponEntries = whiteList.filter { whiteUrl ->
                whiteUrl.url.startsWith("au_pay_campaign_coupon_id")
            }

            // For example, an entry "au_pay_campaign_coupon_id=ABC" yields "ABC". An entry without
            // "=" after the key stays unchanged and so will not equal a bare id.
            val campaignCouponIds = campaignCouponEntries.map { whiteUrl ->
                whiteUrl.url.replace("au_pay_campaign_coupon_id=", "", false)
            }

            campaignCouponIds.any { it -> it == couponId }

        } ?: false
    }

    private fun saveCouponId(couponId: String?, cpnErrCd: String?) {
        // The limit is read first, which also persists any whitelist value even when no coupon is
        // stored.
        val limit = getCacheLimitFromWhiteList()

        // Only a coupon applied without an error code is recorded.
        if (cpnErrCd.isNullOrEmpty()) {
            couponId?.let {
                val couponIdDao = CouponIdDao(DbManager(appContext))
                val currentCount = couponIdDao.getCount()
                // With a limit of 30 and 30 stored ids, deleteCount is 0 and is raised to 1, so
                // the oldest id goes before the insert and the total stays at 30. With 32 stored
                // ids, 2 are removed.
                if (currentCount >= limit) {
                    var deleteCount = currentCount - limit
                    if (deleteCount == 0) deleteCount++
                    couponIdDao.deleteOldCouponIds(deleteCount)
                }
                // The insert is skipped when the id is already stored. Its timestamp is the
                // current time in milliseconds as a string.
                if (!couponIdDao.isFoundCouponId(couponId)) {
                    val date = System.currentTimeMillis().toString()
                    couponIdDao.insert(UsedCoupon(it, date))
                }
            }
        }

    }

    /**
     *  クーポンIDの履歴保存数制限を、ホワイトリストから取得する。
     */
    private fun getCacheLimitFromWhiteList(): Int {
        val instance = WalletApplication.getInstance()
        val controlUrlInfo = ControlUrlInfoHelper.getControlUrlInfo(instance)

        // Reads the entries for the cache limit key, and the last entry wins when there are
        // several.
        val whiteList = controlUrlInfo?.getWhitelistValue("used_coupon_id_cache_limit")

        if (!whiteList.isNullOrEmpty()) {
            val cacheLimitEntry = whiteList.last()
            // For example, "used_coupon_id_cache_limit=50" yields "50". The value is used only
            // when it is numeric, and it is also stored in preferences under
            // usedCouponIdCacheLimit for the fallback below.
            val cacheLimitValue = cacheLimitEntry.url.replace("used_coupon_id_cache_limit=", "", false)

            val isNumericLimit = cacheLimitValue.isNumeric()

            if (isNumericLimit) {
                val couponIdLimit = cacheLimitValue.toInt()
                PrefUtil.putSpValInt(activity?.applicationContext, "usedCouponIdCacheLimit", couponIdLimit)
                return couponIdLimit
            }
        }
        // Any missing, empty or non-numeric whitelist value falls back to the stored preference.
        return getCachedCacheLimit()
    }

    /**
     * ホワイトリストに、クーポンID履歴保存制限値が含まれない場合はキャッシュから取得。
     */
    private fun getCachedCacheLimit(): Int {
        // Reads the limit last saved by getCacheLimitFromWhiteList, through the activity's
        // application context.
        val currentCacheLimit = PrefUtil.getSpValInt(activity?.applicationContext, "usedCouponIdCacheLimit")

        return when {
            // A stored value of 0 or more is used as is, including 0. Anything below 0 falls back
            // to USED_COUPON_ID_DEFAULT_CACHE_LIMIT (30).
            currentCacheLimit > -1 -> currentCacheLimit
            else -> QrCodeDefinitionConstants.USED_COUPON_ID_DEFAULT_CACHE_LIMIT
        }
    }
}
