/*
 * Shows the easy-pay panel of the home service pager: balances, a ring graph and one of several
 * notice-and-button layouts. Constructing the fragment builds an EasyPayPresenter, which registers
 * itself as `presenter`; onResume calls `start()` and onPause calls `stop()`. The presenter then
 * calls back through the View contract: `setGraphData` or `showDefaultGraph`, then exactly one
 * `show*Layout` method, and then the sokyuu area methods. Each layout method sets every amount
 * text, notice and button visibility, so the last one called decides the whole screen. The screen
 * name from the last layout shown is kept in `gaScreenName` and logged again each time the page
 * becomes visible.
 */
package jp.bravovel.wallet.ui.home.service

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.echo.holographlibrary.PieGraph
import com.echo.holographlibrary.PieSlice

import jp.bravovel.wallet.R
import jp.bravovel.wallet.activity.EasyPayAgreementActivity
import jp.bravovel.wallet.activity.WalletApplication
import jp.bravovel.wallet.common.WalletCommon
import jp.bravovel.wallet.constants.GaFbConstants
import jp.bravovel.wallet.constants.GaFbConstants.Action
import jp.bravovel.wallet.constants.GaFbConstants.Screen
import jp.bravovel.wallet.core.extension.toStringWithComma
import jp.bravovel.wallet.core.extension.typeface
import jp.bravovel.wallet.data.repository.Injection
import jp.bravovel.wallet.enums.FontType
import jp.bravovel.wallet.enums.PrepaidCardStatus
import jp.bravovel.wallet.model.Sokyuu
import jp.bravovel.wallet.model.WalletInfo
import jp.bravovel.wallet.model.callback.GetAstTokenCallbackWithRedirect
import jp.bravovel.wallet.model.easypay.EasyPayInfo
import jp.bravovel.wallet.presentation.home.service.EasyPayContract
import jp.bravovel.wallet.presentation.home.service.EasyPayPresenter
import jp.bravovel.wallet.ui.home.HomeFragment
import jp.bravovel.wallet.util.FirebaseAnalyticsHelper
import jp.bravovel.wallet.util.LogUtil
import jp.bravovel.wallet.util.PrefUtil
import jp.bravovel.wallet.util.SchemeUtil
import jp.bravovel.wallet.util.WalletLogger
import jp.bravovel.wallet.util.WalletUtil
import jp.bravovel.wallet.util.trans.WebViewBrowserTransHelper
import jp.bravovel.wallet.view.HomeSokyuuView

class EasyPayFragment : Fragment(), EasyPayContract.View {

    /**
     * Empty until a layout method passes a non-EMPTY Screen. Later calls with the default EMPTY
     * leave it unchanged, so becoming visible again logs the screen of the last layout shown.
     */
    private var gaScreenName = ""
    override lateinit var presenter: EasyPayContract.Presenter

    /**
     * Runs at construction, so `presenter` is set before onCreateView, onResume or any contract
     * callback can read it. Each new fragment instance gets its own presenter and repository
     * handle.
     */
    init {
        // Presenter側でViewにセットされる
        EasyPayPresenter(
                this, Injection.provideSokyuuInfoRepository(WalletApplication.getInstance()))
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // attachToRoot is false because the FragmentManager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_easy_pay, container, false)
    }

    override fun onResume() {
        // Called before super.onResume(), and the view already exists from onCreateView, so
        // presenter callbacks that use requireView() find their views.
        presenter.start()

        super.onResume()
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        LogUtil.d("setUserVisibleHint: (isResumed,isVisibleToUser=($isResumed , $isVisibleToUser)")
        // Fires only when the page is both resumed and shown in the pager. The call passes no
        // screen, so it re-sends whatever `gaScreenName` the last layout stored, and nothing if no
        // layout has been shown yet.
        if (isResumed && isVisibleToUser) {
            sendGaCxaDispLog()
        }
    }

    override fun onPause() {
        // Pairs with the start() in onResume; it runs before the fragment's own pause handling.
        presenter.stop()

        super.onPause()
    }

    /**
     * (デフォルト)グラフの表示
     */
    override fun showDefaultGraph() {
        // グラフの表示
        setGraphData(100, 0, 0)
        // setGraphData(100, 0, 0) first writes the comma-formatted limit "0" here, and this line
        // overwrites it with NO_AMOUNT. With available 0, the ring is drawn as 10000 : 1, almost
        // entirely in the rest colour.
        requireView().findViewById<TextView>(R.id.easyPeyGraphAmount).text =
                context?.getString(R.string.message_credit_tki_skg_yen, NO_AMOUNT)
    }

    /**
     * グラフの表示
     */
    override fun setGraphData(totalAmount: Long, availableAmount: Long, limitAmount: Long) {
        // 1円以内の差の円グラフを表示するのに1/10000の差にする対応
        // mLimitAmount
        requireView().findViewById<TextView>(R.id.easyPeyGraphAmount).text =
                context?.getString(R.string.message_credit_tki_skg_yen, limitAmount.toStringWithComma())
        // mEasyPayGraph
        val graph = requireView().findViewById<PieGraph>(R.id.easyPayGraph)
        // `limitAmount` only feeds the centre text; the ring is built from `totalAmount` and
        // `availableAmount` as two independent slices. So the brand-colour share is available /
        // (total + available). Example: total 30000, available 10000 gives a brand slice covering
        // a quarter of the ring.
        with(graph) {
            // Cleared first so that repeated presenter updates replace the slices instead of
            // adding more.
            removeSlices()
            setInnerCircleRatio(140)
            val restColor = WalletUtil.getColor(this@EasyPayFragment.context, R.color.default_text)
            val enableColor = WalletUtil.getColor(this@EasyPayFragment.context, R.color.au_brand)
            val colors = intArrayOf(restColor, enableColor)
            val plotValues = longArrayOf(totalAmount, availableAmount)

            // `when` takes only the first matching branch. Total 0 gives 1 : 10000 (nearly all
            // brand colour), available 0 gives 10000 : 1, and both 0 matches the first branch. A
            // zero-valued slice therefore never reaches the graph.
            when {
                plotValues[0] == 0L -> {
                    plotValues[0] = 1
                    plotValues[1] = 10000
                }
                plotValues[1] == 0L -> {
                    plotValues[0] = 10000
                    plotValues[1] = 1
                }
            }

            // use or restの数値、色
            for (i in plotValues.indices) {
                // Index 0 pairs the rest colour with the total and index 1 pairs the brand colour
                // with the available amount, so colors and plotValues must stay the same length
                // and order.
                val color = colors[i]
                addSlice(PieSlice().apply {
                    this.color = color
                    this.value = plotValues[i].toFloat()
                })
            }
        }
    }

    /**
     * 平常時のレイアウトを表示
     *
     * @param totalAmount 総利用可能額
     * @param availableAmount おサイフかんたん決済利用額
     * @param chargeableAmount おサイフかんたん決済限度額
     */
    override fun showNormalLayout(
            totalAmount: String,
            availableAmount: String,
            chargeableAmount: String
    ) {

        // Stores this layout's screen name before logging, so the value is reused when the page is
        // later shown again.
        sendGaCxaDispLog(Screen.EASY_PAYMENT_SUCCESS)

        // 総利用可能額（メイン、サブ）
        showEnableAmount(totalAmount, availableAmount)
        // おサイフかんたん決済利用額
        requireView().findViewById<TextView>(R.id.easyPayChargeableAmount).text =
                context?.getString(R.string.message_credit_tki_skg_yen, chargeableAmount)
        // ご案内文言
        requireView().findViewById<LinearLayout>(R.id.easyPayNoticeArea).visibility = View.GONE
        // チャージ画面へ遷移ボタン
        requireView().findViewById<Button>(R.id.easyPayChargeButton).apply {
            // The normal layout is the only one that shows the charge button. The listener is set
            // again each time this layout is applied, replacing any earlier one.
            visibility = View.VISIBLE
            setOnClickListener {
                sendClickGAEvent(Action.EASY_PAY_PREPAID_CHARGE)
                transWebView(getString(R.string.charge_decide_amount_url))
            }
        }
        // おサイフかんたん決済の規約に戻るボタン
        requireView().findViewById<Button>(R.id.easyPayDetailButton).visibility = View.GONE
        // プリペイドカード申し込みボタン
        requireView().findViewById<Button>(R.id.easyPayEntryButton).visibility = View.GONE
    }

    /**
     * おサイフかんたん決済の規約未同意時のレイアウトを表示
     */
    override fun showNotAcceptLayout() {

        sendGaCxaDispLog(Screen.EASY_PAYMENT_NO_AGREE)

        // 総利用可能額（メイン、サブ）
        showDisableAmount()
        // おサイフかんたん決済利用額
        requireView().findViewById<TextView>(R.id.easyPayChargeableAmount).text =
                context?.getString(R.string.message_credit_tki_skg_yen, NO_AMOUNT)
        // ご案内文言
        requireView().findViewById<LinearLayout>(R.id.easyPayNoticeArea).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.easyPayNoticeBody).text =
                context?.getText(R.string.message_easy_pay_body_no_using)
        // チャージ画面へ遷移ボタン
        requireView().findViewById<Button>(R.id.easyPayChargeButton).visibility = View.GONE
        // おサイフかんたん決済の規約に戻るボタン
        requireView().findViewById<Button>(R.id.easyPayDetailButton).apply {
            // Opens the agreement screen with request code 2 through startActivityForResult.
            visibility = View.VISIBLE
            setOnClickListener {
                sendClickGAEvent(Action.EASY_PAY_DETAIL)
                val intent = EasyPayAgreementActivity.createIntent(this@EasyPayFragment.context)
                startActivityForResult(intent, 2)
            }
        }
        // プリペイドカード申し込みボタン
        requireView().findViewById<Button>(R.id.easyPayEntryButton).visibility = View.GONE
    }

    /**
     * プリペイドカード未所持時のレイアウトを表示
     *
     * @param totalAmount 総利用可能額
     * @param availableAmount おサイフかんたん決済利用額
     */
    override fun showNotHavePrepaidLayout(totalAmount: String, availableAmount: String) {

        sendGaCxaDispLog(Screen.EASY_PAYMENT_NO_PREPAID)

        // 総利用可能額（メイン、サブ）
        showEnableAmount(totalAmount, availableAmount)
        // おサイフかんたん決済利用額
        requireView().findViewById<TextView>(R.id.easyPayChargeableAmount).text =
                context?.getString(R.string.message_credit_tki_skg_yen, NO_AMOUNT)
        // ご案内文言
        requireView().findViewById<LinearLayout>(R.id.easyPayNoticeArea).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.easyPayNoticeBody).text =
                context?.getText(R.string.message_easy_pay_body_no_prepaid_card)
        // チャージ画面へ遷移ボタン
        requireView().findViewById<Button>(R.id.easyPayChargeButton).visibility = View.GONE
        // おサイフかんたん決済の規約に戻るボタン
        requireView().findViewById<Button>(R.id.easyPayDetailButton).visibility = View.GONE
        // プリペイドカード申し込みボタン
        requireView().findViewById<Button>(R.id.easyPayEntryButton).apply {
            visibility = View.VISIBLE
            setOnClickListener {
                sendClickGAEvent(Action.EASY_PAY_APPLY)
                transWebView(getString(R.string.wallet_top_btn_no_card_url))
            }
        }
    }

    /**
     * チャージ不可時のレイアウトを表示
     *
     * @param totalAmount 総利用可能額
     * @param availableAmount おサイフかんたん決済利用額
     * @param chargeDisableReason チャージ不可理由
     * @param prepaidCardStatus プリペイドカードステータス
     */
    override fun showCannotChargeLayout(
            totalAmount: String,
            availableAmount: String,
            chargeDisableReason: String,
            prepaidCardStatus: PrepaidCardStatus
    ) {

        sendGaCxaDispLog(Screen.EASY_PAYMENT_CANNOT_CHARGE)

        // 総利用可能額（メイン、サブ）
        showEnableAmount(totalAmount, availableAmount)
        // おサイフかんたん決済利用額
        requireView().findViewById<TextView>(R.id.easyPayChargeableAmount).text =
                context?.getString(R.string.message_credit_tki_skg_yen, NO_AMOUNT)
        // ご案内文言
        requireView().findViewById<LinearLayout>(R.id.easyPayNoticeArea).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.easyPayNoticeBody).text =
                context?.getText(R.string.message_easy_pay_body_cannot_charge)
        // チャージ画面へ遷移ボタン
        requireView().findViewById<Button>(R.id.easyPayChargeButton).visibility = View.GONE
        // おサイフかんたん決済の規約に戻るボタン
        requireView().findViewById<Button>(R.id.easyPayDetailButton).apply {
            visibility = View.VISIBLE
            setOnClickListener {
                // The popup appears only when the card status is none of APPLY, LOCK or FIRST_LOCK
                // and a reason text exists. Example: status LOCK with a non-empty reason, or any
                // status with an empty reason, takes the else branch and jumps to the first pager
                // page. `!==` is safe for enum constants because each constant is a single
                // instance.
                if (prepaidCardStatus !== PrepaidCardStatus.APPLY &&
                        prepaidCardStatus !== PrepaidCardStatus.LOCK &&
                        prepaidCardStatus !== PrepaidCardStatus.FIRST_LOCK &&
                        chargeDisableReason.isNotEmpty()) {
                    // プリペイド依頼中/ロック 以外で不可理由がある場合、ポップアップを表示する
                    WalletCommon.getDisableChargeDialog(this@EasyPayFragment.context, chargeDisableReason).create().apply {
                        // The dialog cannot be dismissed by the back key or by touching outside
                        // it.
                        setCanceledOnTouchOutside(false)
                        setCancelable(false)
                        show()
                    }
                    WalletLogger.sendGaCxaCategoryActionLog(
                            "Action",
                            "KantanDispPopup",
                            null)
                } else {
                    // それ以外の場合、先頭のページへ遷移する
                    val fragment = parentFragment
                    // If the parent is not a HomeFragment or its view is gone, the tap does
                    // nothing.
                    if (fragment is HomeFragment) {
                        fragment.view?.findViewById<ViewPager>(R.id.serviceViewPager)
                                ?.setCurrentItem(0, true)
                    }
                }
            }
        }
        // プリペイドカード申し込みボタン
        requireView().findViewById<Button>(R.id.easyPayEntryButton).visibility = View.GONE
    }

    /**
     * エラー時のレイアウトを表示
     */
    override fun showErrorLayout() {

        sendGaCxaDispLog(Screen.EASY_PAYMENT_ERROR)

        // 総利用可能額（メイン、サブ）
        showDisableAmount()
        // おサイフかんたん決済利用額
        requireView().findViewById<TextView>(R.id.easyPayChargeableAmount).text =
                context?.getString(R.string.message_credit_tki_skg_yen, NO_AMOUNT)
        // ご案内文言
        requireView().findViewById<LinearLayout>(R.id.easyPayNoticeArea).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.easyPayNoticeBody).text =
                context?.getText(R.string.message_easy_pay_error)
        // チャージ画面へ遷移ボタン
        requireView().findViewById<Button>(R.id.easyPayChargeButton).visibility = View.GONE
        // おサイフかんたん決済の規約に戻るボタン
        requireView().findViewById<Button>(R.id.easyPayDetailButton).visibility = View.GONE
        // プリペイドカード申し込みボタン
        requireView().findViewById<Button>(R.id.easyPayEntryButton).visibility = View.GONE
    }

    /**
     * 法人ユーザのレイアウトを表示
     */
    override fun showCorporateUserLayout() {

        sendGaCxaDispLog(Screen.EASY_PAYMENT_CORPORATE_USER)

        // 総利用可能額（メイン、サブ）
        showDisableAmount()
        // おサイフかんたん決済利用額
        requireView().findViewById<TextView>(R.id.easyPayChargeableAmount).text =
                context?.getString(R.string.message_credit_tki_skg_yen, NO_AMOUNT)
        // ご案内文言
        requireView().findViewById<LinearLayout>(R.id.easyPayNoticeArea).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.easyPayNoticeBody).text =
                context?.getText(R.string.message_easy_pay_body_corporate_user)
        // チャージ画面へ遷移ボタン
        requireView().findViewById<Button>(R.id.easyPayChargeButton).visibility = View.GONE
        // おサイフかんたん決済の規約に戻るボタン
        requireView().findViewById<Button>(R.id.easyPayDetailButton).visibility = View.GONE
        // プリペイドカード申し込みボタン
        requireView().findViewById<Button>(R.id.easyPayEntryButton).visibility = View.GONE
    }

    /**
     * Viewの表示を更新
     *
     * @param easyPayInfo おさいふかんたん決済情報
     * @param walletInfo ウォレット情報
     */
    override fun updateView(easyPayInfo: EasyPayInfo, walletInfo: WalletInfo?) {
        // The fragment makes no layout choice itself; the presenter decides which show* method to
        // call from these two objects.
        presenter.onUpdateView(easyPayInfo, walletInfo)
    }

    /**
     * 送客エリアを表示
     *
     * @param sokyuu 送客情報
     */
    override fun showSokyuuArea(sokyuu: Sokyuu) {
        // The listener below is set on every call, so it always acts on the Sokyuu passed in that
        // click callback.
        requireView().findViewById<HomeSokyuuView>(R.id.easyPaySokyuText).setSokyuu(sokyuu)
        requireView().findViewById<HomeSokyuuView>(R.id.easyPaySokyuText).visibility = View.VISIBLE
        requireView().findViewById<HomeSokyuuView>(R.id.easyPaySokyuText).setOnSokyuuTextClickListener(
                object : HomeSokyuuView.OnSokyuuTextClickListener {
                    override fun onClick(sokyuu: Sokyuu) {
                        val sokyuuOutUrl = sokyuu.sokyuuOutUrl
                        // A campaign-scheme URL is stored under the "scheme" preference key and
                        // then handed to the parent HomeFragment. Any other URL opens in the
                        // in-app web view.
                        if (SchemeUtil.isCampaignScheme(sokyuuOutUrl)) {
                            PrefUtil.putSpValStr(activity, "scheme", sokyuuOutUrl)
                            (parentFragment as HomeFragment).startCampaignSchemeClick()
                        } else {
                            WebViewBrowserTransHelper.moveWebView(context, sokyuuOutUrl)
                        }
                        // The click is logged after either branch, using the sokyuu's own action
                        // name under the HOME_CLICK category.
                        WalletLogger.sendGaCxaCategoryActionLog(
                                GaFbConstants.Category.HOME_CLICK.categoryName,
                                sokyuu.sokyuuTextEventActionName)
                    }
                })
    }

    /**
     * 送客エリアを非表示
     */
    override fun hideSokyuuArea() {
        // GONE removes the area from layout, so the content below moves up.
        requireView().findViewById<HomeSokyuuView>(R.id.easyPaySokyuText).visibility = View.GONE
    }

    /**
     * 画面の変更があった時に使うレイアウト初期化
     */
    override fun setAppearanceBeforeLayout() {
        // Skipped entirely while the fragment has no context. It applies the same light font to
        // the graph amount, total, available and chargeable amount texts.
        context?.let {
            // フォント
            requireView().findViewById<TextView>(R.id.easyPeyGraphAmount).apply {
                typeface(FontType.AVENIR_LIGHT)
            }
            // フォント
            requireView().findViewById<TextView>(R.id.easyPayTotalAmount).apply {
                typeface(FontType.AVENIR_LIGHT)
            }
            // フォント
            requireView().findViewById<TextView>(R.id.easyPayAvailableAmount).apply {
                typeface(FontType.AVENIR_LIGHT)
            }
            // フォント
            requireView().findViewById<TextView>(R.id.easyPayChargeableAmount).apply {
                typeface(FontType.AVENIR_LIGHT)
            }
        }
    }

    /**
     * 総利用可能額の表示
     */
    private fun showEnableAmount(totalAmount: String, availableAmount: String) {
        // 総利用可能額
        requireView().findViewById<TextView>(R.id.easyPayTotalAmount).text =
                context?.getString(R.string.message_credit_tki_skg_yen, totalAmount)
        // >マーク
        requireView().findViewById<ImageView>(R.id.easyPayTotalAmountArrow).apply {
            // The arrows and tappable rows mark amounts that link to a detail page;
            // showDisableAmount hides them again.
            visibility = View.VISIBLE
        }
        // 枠エリア
        requireView().findViewById<RelativeLayout>(R.id.easyPayTotalAmountArea).apply {
            // Each tap logs its own action and opens a separate URL resource for the total amount.
            setOnClickListener {
                sendClickGAEvent(Action.EASY_PAY_TOTAL_AMOUNT)
                transWebView(getString(R.string.easy_pay_use_amt_url))
            }
        }
        // おサイフかんたん決済利用額
        requireView().findViewById<TextView>(R.id.easyPayAvailableAmount).text =
                context?.getString(R.string.message_credit_tki_skg_yen, availableAmount)
        // >マーク
        requireView().findViewById<ImageView>(R.id.easyPayAvailableAmountArrow).apply {
            visibility = View.VISIBLE
        }
        // 枠エリア
        requireView().findViewById<RelativeLayout>(R.id.easyPayAvailableAmountArea).apply {
            setOnClickListener {
                sendClickGAEvent(Action.EASY_PAY_AVAILABLE_AMOUNT)
                transWebView(getString(R.string.easy_pay_available_amt_url))
            }
        }
    }

    /**
     * 金額欄を無効表示にする
     */
    private fun showDisableAmount() {
        // mLimitAmount
        requireView().findViewById<TextView>(R.id.easyPeyGraphAmount).text =
                context?.getString(R.string.message_credit_tki_skg_yen, NO_AMOUNT)

        // mTotalAmount
        requireView().findViewById<TextView>(R.id.easyPayTotalAmount).text =
                context?.getString(R.string.message_credit_tki_skg_yen, NO_AMOUNT)
        // >マーク
        requireView().findViewById<ImageView>(R.id.easyPayTotalAmountArrow).apply {
            // INVISIBLE keeps the arrow's space, so the row layout does not shift between the
            // enabled and disabled states.
            visibility = View.INVISIBLE
        }
        // 枠エリア
        requireView().findViewById<RelativeLayout>(R.id.easyPayTotalAmountArea).apply {
            // The empty listener replaces the one set by showEnableAmount, so tapping a disabled
            // row no longer opens the web page.
            setOnClickListener {

            }
        }

        // mAvailableAmount
        requireView().findViewById<TextView>(R.id.easyPayAvailableAmount).text =
                context?.getString(R.string.message_credit_tki_skg_yen, NO_AMOUNT)
        // >マーク
        requireView().findViewById<ImageView>(R.id.easyPayAvailableAmountArrow).apply {
            visibility = View.INVISIBLE
        }
        // 枠エリア
        requireView().findViewById<RelativeLayout>(R.id.easyPayAvailableAmountArea).apply {
            setOnClickListener {

            }
        }
    }

    /**
     * Webビュー遷移
     */
    private fun transWebView(url: String) {
        // The same URL goes both to callWebView and to the token callback, which is built with the
        // fragment's current context.
        WalletUtil.callWebView(activity, url, GetAstTokenCallbackWithRedirect(context, url))
    }

    /**
     * GA CXA Disp ログ送信
     */
    private fun sendGaCxaDispLog(
            screenName: Screen = Screen.EMPTY
    ) {
        // Only a non-EMPTY argument overwrites the stored name. Logging happens only while
        // isMenuVisible is true. The parent EASY_PAYMENT screen is sent first, then the stored
        // sub-screen, and the presenter sends the sokyuu display log whenever the page is visible,
        // even if no name is stored yet.
        if (screenName != Screen.EMPTY) {
            gaScreenName = screenName.screenName
        }
        // 画面表示時のみ
        if (isMenuVisible) {
            // 表示判定
            if (gaScreenName.isNotEmpty()) {
                // 親サービス画面
                WalletLogger.sendGaCxaDispLog(Screen.EASY_PAYMENT.screenName)
                // Firebase receives only the parent screen name; the sub-screen name goes only to
                // WalletLogger.
                FirebaseAnalyticsHelper.logScreenEvent(Screen.EASY_PAYMENT.screenName)
                // パラメータの画面(エラーなど)
                WalletLogger.sendGaCxaDispLog(gaScreenName)
            }
            // 添字送客のログも送信
            presenter.sendSokyuuGaCxaDispLog()
        }
    }

    /**
     * ボタンクリックイベントの送信
     */
    private fun sendClickGAEvent(
            actionName: Action
    ) {
        // Every button and row tap in this fragment is logged under the HOME_CLICK category with
        // the given action name.
        WalletLogger.sendGaCxaCategoryActionLog(
                GaFbConstants.Category.HOME_CLICK.categoryName,
                actionName.actionName)
    }

    companion object {
        /**
         * Contains a newline, so the title is split across two lines wherever it is rendered.
         */
        const val PAGE_TITLE = "auかんたん\n決済"

        /**
         * Inserted into the same yen format string as the real amounts, wherever an amount is not
         * shown.
         */
        const val NO_AMOUNT = " ---"

        fun newInstance(): EasyPayFragment {
            // Takes no arguments, and each call builds a new fragment together with its own
            // presenter.
            return EasyPayFragment()
        }
    }
}
