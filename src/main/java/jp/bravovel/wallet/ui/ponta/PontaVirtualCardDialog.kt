/*
 * Shows a full-screen dialog with a card barcode built from an ID, the formatted ID, a point
 * balance, an error area and an ad banner. A presenter fills the screen by calling back the View
 * methods, which only switch visibility and set text or images. Layout is adjusted in
 * onViewCreated, which also starts the presenter. Each onResume hides the card area, asks the
 * presenter to load, and starts the icon animation and the ad. onPause undoes those steps. The
 * activity window's screen brightness is shared state: it is raised when a barcode is shown, reset
 * on pause, and optionally raised again on destroy.
 */
package jp.bravovel.wallet.ui.ponta

import android.app.Dialog
import android.content.res.Resources
import android.graphics.Color
import android.graphics.drawable.AnimationDrawable
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.DialogFragment

import com.socdm.d.adgeneration.ADG
import com.socdm.d.adgeneration.ADGConsts
import com.socdm.d.adgeneration.ADGListener

import jp.bravovel.wallet.R
import jp.bravovel.wallet.activity.WalletApplication
import jp.bravovel.wallet.constants.GaFbConstants
import jp.bravovel.wallet.constants.GaFbConstants.Action
import jp.bravovel.wallet.constants.GaFbConstants.Category
import jp.bravovel.wallet.core.extension.gone
import jp.bravovel.wallet.core.extension.isNumeric
import jp.bravovel.wallet.core.extension.toPontaIdFormat
import jp.bravovel.wallet.core.extension.toStringWithComma
import jp.bravovel.wallet.core.extension.visible
import jp.bravovel.wallet.data.repository.Injection
import jp.bravovel.wallet.data.source.remote.api.model.PontaVirtualScreenInquiry
import jp.bravovel.wallet.presentation.pontavirtualcard.PontaVirtualCardContract
import jp.bravovel.wallet.presentation.pontavirtualcard.PontaVirtualCardPresenter
import jp.bravovel.wallet.qr.domain.QrCodeHelper
import jp.bravovel.wallet.util.ControlUrlInfoHelper
import jp.bravovel.wallet.util.FirebaseAnalyticsHelper
import jp.bravovel.wallet.util.LogUtil
import jp.bravovel.wallet.util.WalletLogger
import jp.bravovel.wallet.util.WalletUtil
import jp.bravovel.wallet.util.trans.WebViewBrowserTransHelper
import jp.co.evvefen.smartplatform.bridge.CoreSupport

/**
 * Ponta仮想カード画面
 */
class PontaVirtualCardDialog : DialogFragment(), PontaVirtualCardContract.View {

    // presenter
    override lateinit var presenter: PontaVirtualCardContract.Presenter

    /**
     * When set, the close button calls this listener instead of dismissing, so the caller decides
     * how the dialog is closed.
     */
    private var onCloseButtonClickListener: OnCloseButtonClickListener? = null
    /**
     * Holds the icon's frame animation so stopPontaIconAnimation can halt it; it is set again on
     * every start.
     */
    private var pontaAnimationDrawable: AnimationDrawable? = null
    /**
     * Created on each resume and dropped on pause; it only posts the animation start.
     */
    private var pontaAnimationHandler: Handler? = null
    /**
     * A non-null value means an ad view is attached and started, so startAdg will not build a
     * second one. It is cleared on pause and on some load failures.
     */
    private var adg: ADG? = null

    // 画面を閉じたときに最大輝度にするかどうかのフラグ
    private var shouldMaximizeBrightWhenDismissed = false

    /**
     * Runs at construction, before any lifecycle callback, while the fragment has no context;
     * repositories are therefore built from the application instance.
     */
    init {
        val repository = Injection.providePonntaVirtualScreenInquiryRepository()
        val sharedPreferencesRepository = Injection.provideSharedPreferencesRepository(WalletApplication.getInstance())
        val idSyncInfoRepository = Injection.provideIdSyncInfoRepository(WalletApplication.getInstance())
        val adIdInfoRepository = Injection.provideAdIdInfoRepository(WalletApplication.getInstance())
        // presenterは生成時にこのビューへ自身を設定する
        PontaVirtualCardPresenter(this, repository, sharedPreferencesRepository, idSyncInfoRepository, adIdInfoRepository)
    }

    /**
     * フラグメント生成処理
     *
     * @param savedInstanceState 保存されたデータ
     *
     * @return ダイアログ
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        LogUtil.d("onCreateDialog")
        // The base dialog gets the layout and a transparent, match-parent window, so the content
        // fills the screen without the default background.
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_ponta_virtual_card)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        return dialog
    }

    /**
     * ビュー生成処理
     *
     * @param inflater           インフレータ
     * @param container          ビューグループ
     * @param savedInstanceState 保存されたデータ
     *
     * @return ビュー
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        LogUtil.d("onCreateView")
        // The view returned here is the one every later requireView().findViewById call searches.
        return inflater.inflate(R.layout.dialog_ponta_virtual_card, container, false)
    }

    /**
     * ビュー生成後処理
     * ・レイアウト調整処理を行う
     * ・各リスナのセットを行う
     *
     * @param view               ビュー
     * @param savedInstanceState 保存されたデータ
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        LogUtil.d("onViewCreated")
        super.onViewCreated(view, savedInstanceState)

        // ダイアログサイズ一時取得
        val smallestScreenWidth = resources.configuration.smallestScreenWidthDp
        // System display metrics give the whole display in pixels, not the dialog window, while
        // smallestScreenWidthDp comes from the fragment's configuration.
        val displayMetrics = Resources.getSystem().displayMetrics
        val screenWidth = Resources.getSystem().displayMetrics.widthPixels

        // バーコード描画領域
        val contentWidth = WalletUtil.dpToPx(context, 300f)

        // ポンタ仮想カード背景が、マージンを考慮して画面に量に収まるかチェックする
        val pontaVirtualCardContainer = requireView().findViewById<LinearLayout>(R.id.pontVirtualCard)
        // as? gives null when the params carry no margins; margin then falls back to 0 and the
        // later setMargins call is skipped.
        val layoutParams = pontaVirtualCardContainer?.layoutParams as? ViewGroup.MarginLayoutParams
        val margin = layoutParams?.let { // 左右のマージンを取得して合計
            it.leftMargin.plus(layoutParams.rightMargin)
        } ?: 0
        // Example: with density 2.0, contentWidth is 600 px. A 640 px screen with 24 px margins on
        // each side gives 640 - (48 + 600) = -8, which is ≤ 0, so all margins are removed.
        if (screenWidth - (margin + contentWidth) <= 0) {
            LogUtil.d("onViewCreated delete transparent Margin")
            // マージン削除
            layoutParams?.setMargins(
                0,
                0,
                0,
                0)
        }

        // A smallest width of 600dp or more gets a body width of 382dp converted with the display
        // density, for example 382 × 2.0 = 764 px.
        if (smallestScreenWidth >= 600) {         // 600dp以上はタブレットとする
            // タブレットのサイズ変更
            val layoutVirtualBody: RelativeLayout? =
                requireView().findViewById(R.id.pontaVirtualCardBody)

            val layoutLp = layoutVirtualBody?.layoutParams
            layoutLp?.width = (382 * displayMetrics.density).toInt()

            LogUtil.d("device is tablet. set width")
        } else {
            // Only a width of exactly 480 px counts as a small device; 479 or 481 keep the default
            // font sizes. showBarcode uses the same test.
            if (screenWidth == 480) {
                // 小型端末のフォント修正
                requireView().findViewById<TextView>(R.id.virtualCardAnnotation)?.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13.0f)
                requireView().findViewById<TextView>(R.id.pontaIdText)?.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.0f)
                LogUtil.d("device is small device. set fontSize")
            }
        }

        // ダイアログに使うフラグを設定する
        setStyle(DialogFragment.STYLE_NO_FRAME, 0)
        // 閉じるボタン
        requireView().findViewById<Button>(R.id.closeButton)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Taps rejected by CoreSupport.isFastDoubleClick are ignored entirely, so neither
                // the log nor the close runs. In the elvis expression, onClick returns Unit, never
                // null, so dismiss runs only when no listener is set.
                if (!CoreSupport.isFastDoubleClick()) {
                    // GA計測
                    WalletLogger.sendGaCxaCategoryActionLog(Category.PONTA_VIRTUAL_CARD_CLICK.categoryName,
                        Action.PONTA_VIRTUAL_CARD_CLOSE.actionName)
                    // リスナーがあれば通知、なければダイアログを閉じる
                    onCloseButtonClickListener?.onClick() ?: dismiss()
                }
            }
        })

        //presenterを開始
        presenter.start()
    }

    /**
     * レジューム処理
     *
     */
    override fun onResume() {
        // Each resume repeats the full sequence of hiding the card area, logging the screen,
        // loading, and starting the animation and the ad. onPause reverses the animation, ad and
        // brightness parts, so the two must stay paired.
        LogUtil.d("onResume()")
        super.onResume()

        // 仮想カード領域を非表示とする
        requireView().findViewById<LinearLayout>(R.id.pontVirtualCard).gone()
        // GA計測
        WalletLogger.sendGaCxaDispLog(GaFbConstants.Screen.PONTA_VIRTUAL_CARD.screenName)
        FirebaseAnalyticsHelper.logScreenEvent(GaFbConstants.Screen.PONTA_VIRTUAL_CARD.screenName)

        // presenterのロード処理
        presenter.onLoad()

        // ポンタアイコンのアニメーション開始
        startPontaIconAnimation()
        // ADG開始
        startAdg()
    }

    /**
     * ポーズ処理
     *
     */
    override fun onPause() {
        // Stops the animation and the ad, then resets brightness to -1, which returns control of
        // brightness to the system setting instead of the full value set by showBarcode.
        LogUtil.d("onPause()")
        super.onPause()

        // ポンタアイコンのアニメーション停止
        stopPontaIconAnimation()
        // ADG停止
        stopAdg()
        // ハンドラのクリア
        pontaAnimationHandler = null
        // バーコードの輝度をもとに戻す
        brightState(false)
        // presenterを停止
        presenter.stop()
    }

    /**
     * フラグメント 削除処理
     *
     */
    override fun onDestroy() {
        // onDestroy follows onPause, so when the flag is set the window brightness that onPause
        // reset is raised to full again. Because this is the hosting activity's window, the change
        // outlasts the dialog.
        super.onDestroy()
        if (shouldMaximizeBrightWhenDismissed) {
            // ダイアログを閉じるタイミングで輝度を最大にするフラグがtrueの場合は輝度をあげる
            brightState(true)
        }
    }

    /**
     * ポンタ仮想カード画面表示
     *
     */
    override fun showPontaVirtualCard() {
        LogUtil.d("showPontaVirtualCard()")

        // Reveals the area hidden in onResume. The warning-link listener is set on every call and
        // replaces the previous one.
        requireView().findViewById<LinearLayout>(R.id.pontVirtualCard)?.visible()
        requireView().findViewById<TextView>(R.id.virtualCardAnnotation)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                if (!CoreSupport.isFastDoubleClick()) {
                    // 不正使用注意喚起ページに遷移
                    WebViewBrowserTransHelper.moveWebView(context, R.string.annotation_of_unauthorized_use_url)
                    // GA計測
                    WalletLogger.sendGaCxaCategoryActionLog(Category.PONTA_VIRTUAL_CARD_CLICK.categoryName,
                        Action.PONTA_VIRTUAL_CARD_WARNING.actionName)
                }
            }
        })
    }


    /**
     * プログレス表示
     *
     * @param isVisible trueは表示、falseで非表示
     */
    override fun updateProgressVisibility(isVisible: Boolean) {
        LogUtil.d("updateProgressVisibility(isVisible:${isVisible})")
        // Shown only when isVisible is true; otherwise GONE, so the progress layout takes no
        // space.
        requireView().findViewById<RelativeLayout>(R.id.progress_layout)?.visibility =
            if (isVisible) View.VISIBLE else View.GONE
    }

    /**
     * APIエラー画面表示
     *
     * @param lmInfoIf エラー情報
     */
    override fun showErrorLayout(lmInfoIf: PontaVirtualScreenInquiry.LMInfoIf?) {
        LogUtil.d("showErrorLayout()")
        // エラー表示エリアの表示
        requireView().findViewById<LinearLayout>(R.id.errorView)?.visible()
        // The error area and the barcode image are mutually exclusive; showBarcode does the
        // reverse switch.
        requireView().findViewById<ImageView>(R.id.pontaBarcodeImage)?.gone()

        //ポンタ仮想カードAPI Error時の処理
        val errorMsg = if (lmInfoIf != null && !lmInfoIf.message.isNullOrEmpty()) {
            //サーバーからエラーメッセージを取得してある場合は、サーバーから取得したメッセージを表示
            lmInfoIf.message
        } else {
            //エラーメッセージの指定がない場合は、アプリで用意するエラーメッセージを表示
            context?.getString(R.string.ponta_virtual_card_common_error)
        }
        // A non-empty server message wins over the app message. If there is no message and no
        // context, the text is set to null and shows as empty.
        requireView().findViewById<TextView>(R.id.errorTextView)?.text = errorMsg
        // GA計測
        val errorScreenEventValue = String.format(GaFbConstants.Screen.PONTA_VIRTUAL_CARD_ERROR.screenName,
            errorMsg)
        WalletLogger.sendGaCxaDispLog(errorScreenEventValue)
        // firebase計測
        val firebaseScreenEventValue = String.format(GaFbConstants.Screen.PONTA_VIRTUAL_CARD_ERROR.screenName,
            errorMsg)
        FirebaseAnalyticsHelper.logScreenEvent(firebaseScreenEventValue)
    }

    /**
     * ADG表示
     *
     * @param isVisible trueは表示、falseで非表示
     */
    override fun showAdgBanner(isVisible: Boolean) {
        LogUtil.d("showAdgBanner $isVisible")
        // The update runs through the activity's runOnUiThread; with no activity attached it is
        // silently dropped. Exactly one of the banner and the fallback image is visible, and
        // INVISIBLE keeps the space of the other.
        runOnUiThread(Runnable {
            // バナー表示
            requireView().findViewById<LinearLayout>(R.id.adgBanner)?.visibility = if (isVisible) View.VISIBLE else View.INVISIBLE
            requireView().findViewById<ImageView>(R.id.adgErrorBanner)?.visibility = if (isVisible) View.INVISIBLE else View.VISIBLE
        })
    }

    /**
     * ポイント表示
     *
     * @param point ポイント
     */
    override fun showPoint(point: Int) {
        LogUtil.d("showPoint(point:$point")
        // The point is formatted by toStringWithComma before display.
        requireView().findViewById<TextView>(R.id.pointText)?.text = point.toStringWithComma()
    }

    /**
     * 通時ポイント取得エラー時の表示
     *
     */
    override fun showErrorPoint() {
        LogUtil.d("showErrorPoint()")
        // Replaces any earlier point value with the error text.
        requireView().findViewById<TextView>(R.id.pointText)?.text =
            getString(R.string.ponta_virtual_card_point_error)
    }

    /**
     * ポンタ仮想バーコード 表示
     *
     */
    override fun showBarcode(pontaId: String) {
        // The error area is hidden and the image shown before the ID is checked. A non-numeric ID
        // therefore leaves the image visible with no new bitmap and the brightness unchanged.
        LogUtil.d("showBarcode(pointaId:$pontaId")
        //エラー表示エリアの非表示
        requireView().findViewById<LinearLayout>(R.id.errorView)?.gone()

        //バーコード表示領域の表示
        requireView().findViewById<ImageView>(R.id.pontaBarcodeImage)?.visible()


        // ポンタIDが数値型に変換できないものかチェック
        if (!pontaId.isNumeric()) {
            LogUtil.d("pointa id is not numeric")
            return
        }
        // 輝度設定処理
        brightState(true)
        // 画面サイズの取得
        val displayMetrics = Resources.getSystem().displayMetrics
        // Height is 50 on a 480 px wide display and 72 otherwise; the value is passed straight to
        // createNw7Barcode.
        val width: Int? = displayMetrics?.widthPixels
        // 小型端末かどうかの判別フラグ
        val isSmallDevice = (width == 480)
        // バーコードの高さを指定（小型端末フラグとしてtrueが与えられた場合、バーコードの高さを変更する）
        val barcodeHeight = if (isSmallDevice) 50 else 72

        LogUtil.d("barcode height is $barcodeHeight, isSmallDevice : $isSmallDevice")

        // NW-7バーコード生成
        val bitmap = QrCodeHelper.createNw7Barcode(pontaId, barcodeHeight)
        requireView().findViewById<ImageView>(R.id.pontaBarcodeImage)?.setImageBitmap(bitmap)
        requireView().findViewById<ImageView>(R.id.pontaBarcodeImage)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                if (!CoreSupport.isFastDoubleClick()) {
                    // Tapping toggles brightness. If the window is not at 1.0 (for example -1
                    // after a pause), brightFlg is true and it goes to full; if it is already at
                    // 1.0, it goes back to -1.
                    val brightFlg = ((activity?.window?.takeIf { null != it }?.attributes?.screenBrightness != 1.0f))
                    brightState(brightFlg)
                }
            }
        })
    }

    /**
     * Ponta ID表示
     *
     * @param pontaId ポンタID
     */
    override fun showPontaId(pontaId: String) {
        LogUtil.d("showPontaId(pointaId:$pontaId")
        // An empty ID hides the text. Otherwise the formatted ID is shown, or a blank if the
        // formatter returns null.
        if (pontaId.isEmpty()) {
            requireView().findViewById<TextView>(R.id.pontaIdText)?.gone()
        } else {
            requireView().findViewById<TextView>(R.id.pontaIdText)?.text = pontaId.toPontaIdFormat() ?: ""
        }
    }

    /**
     * Ponta ID非表示
     */
    override fun hidePontaId() {
        LogUtil.d("hidePontaId()")
        requireView().findViewById<TextView>(R.id.pontaIdText)?.gone()
    }


    /**
     * ポンタアイコンのアニメーション開始
     *
     */
    private fun startPontaIconAnimation() {
        LogUtil.d("startPontaIconAnimation()")

        // Handler() binds to the calling thread's looper, here the main thread, so the posted
        // start runs after onResume returns.
        pontaAnimationHandler = Handler()
        pontaAnimationHandler?.post(object : Runnable {
            override fun run() {
                // 実行中のアニメーションを一旦停止
                stopPontaIconAnimation()
                // Stops any running animation first and restarts from frame 0, so each resume
                // begins the icon sequence fresh. The icon drawable is cast to AnimationDrawable.
                requireView().findViewById<ImageView>(R.id.pontaIcon)?.drawable?.let {
                    pontaAnimationDrawable = it as AnimationDrawable
                    pontaAnimationDrawable?.selectDrawable(0)
                    pontaAnimationDrawable?.start()
                }
            }
        }
        )
    }

    /**
     * ポンタアイコンのアニメーション停止
     *
     */
    private fun stopPontaIconAnimation() {
        LogUtil.d("startPontaIconAnimation()")
        // The reference is cleared only when the animation was running; a stopped drawable keeps
        // its reference until the next start replaces it.
        if (pontaAnimationDrawable?.isRunning == true) {
            pontaAnimationDrawable?.stop()
            pontaAnimationDrawable = null
        }
    }

    /**
     * ADG開始処理
     *
     */
    private fun startAdg() {
        LogUtil.d("startAdg()")

        // If the control info whitelist holds this key, the whole ad area is hidden and no ad view
        // is created.
        if (ControlUrlInfoHelper.getControlUrlInfo(WalletApplication.getInstance())?.hasWhiteList(
                "ponta_ad_generation_disable") == true) {
            requireView().findViewById<FrameLayout>(R.id.agdArea)?.gone()
            return
        }

        // stopAdg nulls the field on every pause, so each resume normally builds a new ad view.
        // Old children are removed from the banner container before the new view is added.
        if (null == adg) {
            adg = ADG(context)
            adg?.setLocationId(getString(R.string.adg_id_ponta_virtual_card))
            adg?.setAdFrameSize(ADG.AdFrameSize.RECT)
            adg?.setAdListener(adgListener())
            requireView().findViewById<LinearLayout>(R.id.adgBanner)?.removeAllViews()
            requireView().findViewById<LinearLayout>(R.id.adgBanner)?.addView(adg)
            adg!!.start()
        }
    }

    /**
     * ADG停止処理
     *
     */
    private fun stopAdg() {
        LogUtil.d("stopAdg()")

        // stop runs before the reference is dropped, so the next startAdg creates a new view.
        adg?.stop()
        adg = null
    }

    /**
     * スクリーン輝度変更処理
     *
     * @param brightFlg trueは最大輝度を指定
     */
    private fun brightState(brightFlg: Boolean) {
        LogUtil.d("brightState($brightFlg)")
        // A screen brightness of 1f forces full brightness, and -1f means no override. The
        // attributes are assigned back to the window so the change takes effect; with no activity
        // nothing happens.
        val windowAttributes = activity?.window?.takeIf { null != it }?.attributes
        windowAttributes?.screenBrightness = if (brightFlg) 1f else -1f
        activity?.window?.attributes = windowAttributes
    }

    /**
     * 閉じるボタン押下時のリスナーを設定します
     *
     * @param listener 設定対象
     */
    fun setOnCloseIconClickListener(listener: OnCloseButtonClickListener?) {
        LogUtil.d("setOnCloseIconClickListener")
        // Takes effect on the next close-button tap; null restores the plain dismiss.
        onCloseButtonClickListener = listener
    }

    /**
     * 閉じるボタン押下時のリスナー
     */
    interface OnCloseButtonClickListener {
        /**
         * 閉じるボタン押下時の処理
         */
        fun onClick()
    }

    /**
     * UIスレッドへの切り替え処理(Runnableの実行)
     *
     * @param action 更新処理
     */
    private fun runOnUiThread(action: Runnable) {
        LogUtil.d("runOnUiThread")
        // Uses the activity's runOnUiThread, which runs the action at once when already on the UI
        // thread.
        activity?.runOnUiThread(action)
    }

    /**
     * ADながーのリスナ―設定
     *
     */
    private fun adgListener(): ADGListener {
        return object : ADGListener() {
            /**
             * 広告受信できた場合
             */
            override fun onReceiveAd() {
                LogUtil.d("AdgListener Received an ad.")
                // On a received ad, the banner becomes visible and the fallback image is hidden.
                showAdgBanner(true)
            }

            /**
             * 広告受信失敗時の処理
             *
             * @param code エラーコード
             */
            override fun onFailedToReceiveAd(code: ADGConsts.ADGErrorCode?) {
                LogUtil.d("AdgListener Failed to receive an ad. code=$code")
                // NO_AD, NEED_CONNECTION and EXCEED_LIMIT show the fallback image and drop the
                // reference without calling stop. Any other code, including null, retries start on
                // the same view.
                when (code) {
                    ADGConsts.ADGErrorCode.NO_AD,
                    ADGConsts.ADGErrorCode.NEED_CONNECTION,
                    ADGConsts.ADGErrorCode.EXCEED_LIMIT -> {
                        LogUtil.d("AdgListener Failed ad.")
                        // 広告非表示
                        showAdgBanner(false)
                        // 広告削除
                        adg = null
                    }
                    else -> {
                        // 広告再表示
                        LogUtil.d("AdgListener Retry ad.")
                        // This does nothing if the reference was already cleared, for example by
                        // stopAdg.
                        adg?.start()
                    }
                }
            }

            /**
             * 広告領域押下時 処理
             *
             */
            override fun onClickAd() {
                // Only ad taps that pass the double-click check are logged; the ad's own click
                // handling is not affected here.
                if (!CoreSupport.isFastDoubleClick()) {
                    WalletLogger.sendGaCxaCategoryActionLog(
                        Category.PONTA_VIRTUAL_CARD_CLICK.categoryName, Action.PONTA_VIRTUAL_CARD_AD.actionName
                    )
                }
            }
        }
    }

    fun setShouldMaximizeBrightWhenDismissed(shouldMaximizeBrightWhenDismissed: Boolean) {
        LogUtil.d("setShouldMaximizeBrightWhenDismissed($shouldMaximizeBrightWhenDismissed)")
        // Read only in onDestroy, so it can be set at any time before the dialog is destroyed.
        this.shouldMaximizeBrightWhenDismissed = shouldMaximizeBrightWhenDismissed
    }

    companion object {

        const val TAG = "PontaVirtualCardDialog"

        /**
         * インスタンス生成
         *
         * @return インスタンス
         */
        fun newInstance(): PontaVirtualCardDialog {
            // Creates the dialog with no arguments bundle; all of its data comes from the
            // presenter.
            return PontaVirtualCardDialog()
        }
    }

}
