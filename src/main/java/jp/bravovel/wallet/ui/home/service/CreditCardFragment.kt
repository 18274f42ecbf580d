/*
 * Shows the credit card panel of the home screen and switches it between states that the presenter
 * picks: in use (regular or gold card), applying, not applied, CS inquiry, auID cancellation, no
 * card held, error and corporate. onResume starts the presenter and onPause stops it, setInfo
 * hands wallet data to the presenter, and the presenter calls back one of the show methods. All
 * states share one inflated view tree, so each show method sets the visibility, text and click
 * listener of every shared view it relies on; showEmptyDataArea resets the amount area for the
 * states that have no data. Each show method also records a screen name in gaScreenName, and
 * sendGaCxaDispLog sends it only while the page's menu is visible.
 */
package jp.bravovel.wallet.ui.home.service

import android.content.Context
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
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import jp.bravovel.wallet.R
import jp.bravovel.wallet.activity.WalletApplication
import jp.bravovel.wallet.constants.GaFbConstants
import jp.bravovel.wallet.core.extension.addCustomItemDecoration
import jp.bravovel.wallet.core.extension.formatToString
import jp.bravovel.wallet.core.extension.gone
import jp.bravovel.wallet.core.extension.toDate
import jp.bravovel.wallet.core.extension.toPx
import jp.bravovel.wallet.core.extension.toStringWithComma
import jp.bravovel.wallet.core.extension.typeface
import jp.bravovel.wallet.core.extension.visible
import jp.bravovel.wallet.data.repository.Injection
import jp.bravovel.wallet.enums.CreditContent
import jp.bravovel.wallet.enums.FontType
import jp.bravovel.wallet.model.Sokyuu
import jp.bravovel.wallet.model.WalletInfo
import jp.bravovel.wallet.presentation.home.service.CreditCardContract
import jp.bravovel.wallet.presentation.home.service.CreditCardPresenter
import jp.bravovel.wallet.ui.home.HomeFragment
import jp.bravovel.wallet.util.FirebaseAnalyticsHelper
import jp.bravovel.wallet.util.LogUtil
import jp.bravovel.wallet.util.MynaPointHelper
import jp.bravovel.wallet.util.PrefUtil
import jp.bravovel.wallet.util.SchemeUtil
import jp.bravovel.wallet.util.WalletLogger
import jp.bravovel.wallet.util.WalletUtil
import jp.bravovel.wallet.util.trans.AuPayCardTransHelper
import jp.bravovel.wallet.util.trans.WebViewBrowserTransHelper
import jp.bravovel.wallet.view.HomeSokyuuView
import jp.co.evvefen.smartplatform.bridge.CoreSupport

/**
 * Keeps no view references: every access looks views up again through requireView(), which throws
 * IllegalStateException when there is no view, so all of this view work must run between
 * onViewCreated and onDestroyView.
 */
class CreditCardFragment : Fragment(), CreditCardContract.View {
    /**
     * Set to an empty list by initDataset in onCreate and replaced by updateCreditContents with
     * the wallet's contents; onViewCreated reads it, and reading a lateinit before assignment
     * throws.
     */
    private lateinit var dataset: List<CreditContent>
    override lateinit var presenter: CreditCardContract.Presenter
    /**
     * Builds the presenter with this view and the sokyuu repository. This class never assigns
     * `presenter` itself, so it must hold a value before onResume, onPause or any show method
     * reads it.
     */
    init {
        CreditCardPresenter(this, Injection.provideSokyuuInfoRepository(WalletApplication.getInstance()))
    }
    /**
     * Holds the last screen name set by a show method. It stays empty until the first layout is
     * chosen, so an earlier visibility change sends only the presenter's sokyuu log.
     */
    private var gaScreenName = ""

    companion object {
        /**
         * Span count of the contents grid, so 4 items per row; a dataset of 6 fills one full row
         * and half of a second.
         */
        const val COLUMN_ITEMS = 4
        const val PAGE_TITLE = "クレジット\nカード"
        /**
         * Placeholder passed to the yen format string when there is no amount to show; the leading
         * space is part of the value.
         */
        const val NO_AMOUNT = " ---"

        fun newInstance() = CreditCardFragment()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs before onViewCreated, so dataset is already set when the first adapter is built.
        initDataset()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_credit_card, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The first adapter is built from the empty dataset. The real contents come later from
        // updateCreditContents, which installs a new adapter.
        requireView().findViewById<RecyclerView>(R.id.creditContents).adapter = CreditContentsAdapter(dataset)
        requireView().findViewById<RecyclerView>(R.id.creditContents).layoutManager =
            GridLayoutManager(activity, COLUMN_ITEMS)
        requireView().findViewById<RecyclerView>(R.id.creditContents).scrollToPosition(0)
        // Adds the item decoration with offsets 0, 0, 1.toPx and 10.toPx, whose meaning depends on
        // addCustomItemDecoration. The decoration goes onto the RecyclerView that was just
        // inflated, so it is added once per view.
        if (context != null) {
            requireView().findViewById<RecyclerView>(R.id.creditContents)
                .addCustomItemDecoration(0, 0, 1.toPx, 10.toPx)
        }
    }

    override fun onResume() {
        // start() runs on every resume, before the framework's own onResume, so the presenter has
        // a chance to pick the layout again each time the page returns.
        presenter.start()
        super.onResume()
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        LogUtil.d("setUserVisibleHint: (isResumed,isVisibleToUser=($isResumed , $isVisibleToUser)")
        // This is the only path that logs with no new screen name: the EMPTY default keeps
        // gaScreenName, so swiping back to this page re-sends the screen that the last show method
        // chose. The show methods cover the other case, where data arrives while the page is
        // already visible.
        if (isResumed && isVisibleToUser) {
            sendGaCxaDispLog()
        }
    }

    override fun onPause() {
        // Stops the presenter before the framework pauses the fragment, mirroring the order in
        // onResume.
        presenter.stop()
        super.onPause()
    }

    override fun initDataset() {
        // An empty grid is the starting state. The list is replaced only on the non-family in-use
        // path.
        dataset = listOf()
    }

    override fun setInfo(walletInfo: WalletInfo) {
        // This view makes no decision here; the presenter turns the wallet info into one of the
        // show calls below.
        presenter.notifySetInfo(walletInfo)
    }

    /**
     * Like the other no-data states, it first resets the amount area through showEmptyDataArea. It
     * then shows the notice at 14sp with one detail button that opens the applying URL, and hides
     * the member-site button.
     */
    override fun showApplyLayout() {
        if (context != null) {
            sendGaCxaDispLog(GaFbConstants.Screen.CREDIT_APPLYING)
            showEmptyDataArea()
            requireView().findViewById<LinearLayout>(R.id.creditUsingTextArea).visible()
            requireView().findViewById<TextView>(R.id.creditNoticeText).visible()
            requireView().findViewById<TextView>(R.id.creditNoticeText).text =
                context?.getString(R.string.message_credit_notice_body_apply)
            // TextView.setTextSize(float) is in sp. The CS inquiry state sets 10sp, so each state
            // has to set the size again.
            requireView().findViewById<TextView>(R.id.creditNoticeText).textSize = 14.0F
            requireView().findViewById<LinearLayout>(R.id.creditUsingButtonArea).gone()
            requireView().findViewById<Button>(R.id.creditMemberSiteButton).gone()
            requireView().findViewById<Button>(R.id.creditDetailButton).visible()
            requireView().findViewById<Button>(R.id.creditDetailButton).text =
                context?.getString(R.string.message_credit_button_examination)
            // setOnClickListener replaces any listener an earlier state left on this shared
            // button. The lambda reads `context` at click time, not at layout time.
            requireView().findViewById<Button>(R.id.creditDetailButton).setOnClickListener {
                sendClickGAEvent(GaFbConstants.Action.CREDIT_APPLYING)
                WebViewBrowserTransHelper.moveWebView(
                    context,
                    R.string.credit_applying_url
                )
            }
        }
    }

    /**
     * The screen name depends on isFamily(). showUsingLayout never sets the card image, so this
     * method has to choose the regular image itself.
     */
    override fun showInUseLayout(walletInfo: WalletInfo) {
        if (walletInfo.isFamily()) {
            sendGaCxaDispLog(GaFbConstants.Screen.CREDIT_FAMILY_REGULAR_CARD)
        } else {
            sendGaCxaDispLog(GaFbConstants.Screen.CREDIT_IN_USING_REGULAR_CARD)
        }
        requireView().findViewById<ImageView>(R.id.creditCardImage)
            .setImageResource(R.drawable.credit_card_img_normal)
        showUsingLayout(walletInfo)
    }

    /**
     * The only state that shows both the member-site button and the detail button, each opening
     * its own URL and sending its own click action. The notice here is 10sp.
     */
    override fun showCSInquiryLayout() {
        if (context != null) {
            sendGaCxaDispLog(GaFbConstants.Screen.CREDIT_CS_INQUIRY)
            showEmptyDataArea()
            requireView().findViewById<LinearLayout>(R.id.creditUsingTextArea).visible()
            requireView().findViewById<TextView>(R.id.creditNoticeText).visible()
            requireView().findViewById<TextView>(R.id.creditNoticeText)
                .text = context?.getString(R.string.message_credit_notice_body_cs_inquiry)
            requireView().findViewById<TextView>(R.id.creditNoticeText).textSize = 10.0F
            requireView().findViewById<LinearLayout>(R.id.creditUsingButtonArea).gone()
            requireView().findViewById<Button>(R.id.creditMemberSiteButton).visible()
            requireView().findViewById<Button>(R.id.creditMemberSiteButton).setOnClickListener {
                sendClickGAEvent(GaFbConstants.Action.CREDIT_MEMBER_SITE)
                WebViewBrowserTransHelper.moveWebView(
                    context,
                    R.string.credit_dedicated_url
                )
            }
            // The detail button gets a new label and a new listener, so nothing from the previous
            // state stays on it.
            requireView().findViewById<Button>(R.id.creditDetailButton).visible()
            requireView().findViewById<Button>(R.id.creditDetailButton).text =
                context?.getString(R.string.message_credit_button_contact)
            requireView().findViewById<Button>(R.id.creditDetailButton).setOnClickListener {
                sendClickGAEvent(GaFbConstants.Action.CREDIT_INQUIRY)
                WebViewBrowserTransHelper.moveWebView(
                    context,
                    R.string.credit_inquiry_url
                )
            }
        }
    }

    /**
     * Same structure as showApplyLayout, with the cancellation notice, the detail label and the
     * cancellation URL.
     */
    override fun showAuIdCancellationLayout() {
        if (context != null) {
            sendGaCxaDispLog(GaFbConstants.Screen.CREDIT_AUID_CANCEL)
            showEmptyDataArea()
            requireView().findViewById<LinearLayout>(R.id.creditUsingTextArea).visible()
            requireView().findViewById<TextView>(R.id.creditNoticeText).visible()
            requireView().findViewById<TextView>(R.id.creditNoticeText)
                .text = context?.getString(R.string.message_credit_notice_body_cancellation)
            requireView().findViewById<TextView>(R.id.creditNoticeText).textSize = 14.0F
            requireView().findViewById<LinearLayout>(R.id.creditUsingButtonArea).gone()
            requireView().findViewById<Button>(R.id.creditMemberSiteButton).gone()
            requireView().findViewById<Button>(R.id.creditDetailButton).visible()
            requireView().findViewById<Button>(R.id.creditDetailButton).text =
                context?.getString(R.string.message_credit_button_detail)
            requireView().findViewById<Button>(R.id.creditDetailButton).setOnClickListener {
                sendClickGAEvent(GaFbConstants.Action.CREDIT_DETAIL)
                WebViewBrowserTransHelper.moveWebView(
                    context,
                    R.string.credit_cancellation_url
                )
            }
        }
    }

    /**
     * Unlike the other no-data states, it does not call showEmptyDataArea: it hides creditArea and
     * the amount area and shows creditNoHoldArea instead. The image and the button label depend on
     * the user type. isAuUser gets cp_au, and both isUqUser and every other user get cp_uq_open
     * with the same label. The labels pass through WalletUtil.fromHtml before display.
     */
    override fun showNoHoldLayout() {
        if (context != null) {
            sendGaCxaDispLog(GaFbConstants.Screen.CREDIT_NO_HOLD)
            requireView().findViewById<RelativeLayout>(R.id.creditNoHoldArea).visible()
            if (presenter.isAuUser()) {
                requireView().findViewById<ImageView>(R.id.creditNoHoldCardImage)
                    .setImageResource(R.drawable.cp_au)
                requireView().findViewById<Button>(R.id.creditDetailButton).text =
                    WalletUtil.fromHtml(context?.getString(R.string.message_credit_button_no_hold))
            } else if (presenter.isUqUser()) {
                requireView().findViewById<ImageView>(R.id.creditNoHoldCardImage)
                    .setImageResource(R.drawable.cp_uq_open)
                requireView().findViewById<Button>(R.id.creditDetailButton).text =
                    WalletUtil.fromHtml(context?.getString(R.string.message_credit_button_no_hold_uq_open))
            } else {
                requireView().findViewById<ImageView>(R.id.creditNoHoldCardImage)
                    .setImageResource(R.drawable.cp_uq_open)
                requireView().findViewById<Button>(R.id.creditDetailButton).text =
                    WalletUtil.fromHtml(context?.getString(R.string.message_credit_button_no_hold_uq_open))
            }
            // Hides the notice text but keeps its container visible, so only the detail button
            // shows in that area.
            requireView().findViewById<RelativeLayout>(R.id.creditArea).gone()
            requireView().findViewById<LinearLayout>(R.id.creditAmountArea).gone()
            requireView().findViewById<LinearLayout>(R.id.creditUsingTextArea).visible()
            requireView().findViewById<TextView>(R.id.creditNoticeText).gone()
            requireView().findViewById<LinearLayout>(R.id.creditUsingButtonArea).gone()
            requireView().findViewById<Button>(R.id.creditMemberSiteButton).gone()
            requireView().findViewById<Button>(R.id.creditDetailButton).visible()
            // The target URL is chosen when the button is clicked, using the presenter's current
            // user type. A user who is neither au nor UQ but isOpenUser gets
            // credit_apply_open_url, and anyone matching none of the three falls back to
            // credit_apply_url.
            requireView().findViewById<Button>(R.id.creditDetailButton).setOnClickListener {
                sendClickGAEvent(GaFbConstants.Action.CREDIT_MEMBERSHIP_BENEFIT)
                WebViewBrowserTransHelper.moveWebView(
                    context,
                    when {
                        presenter.isAuUser() -> {
                            R.string.credit_apply_url
                        }
                        presenter.isUqUser() -> {
                            R.string.credit_apply_uq_url
                        }
                        presenter.isOpenUser() -> {
                            R.string.credit_apply_open_url
                        }
                        else -> {
                            R.string.credit_apply_url
                        }
                    }
                )
            }
        }
    }

    /**
     * Same as showInUseLayout apart from the gold screen names and the gold card image.
     */
    override fun showInUseGoldCardLayout(walletInfo: WalletInfo) {
        if (walletInfo.isFamily()) {
            sendGaCxaDispLog(GaFbConstants.Screen.CREDIT_FAMILY_GOLD_CARD)
        } else {
            sendGaCxaDispLog(GaFbConstants.Screen.CREDIT_IN_USING_GOLD_CARD)
        }
        requireView().findViewById<ImageView>(R.id.creditCardImage)
            .setImageResource(R.drawable.credit_card_img_gold)
        showUsingLayout(walletInfo)
    }

    /**
     * Same structure as showApplyLayout, with the not-applied notice, the conditions URL and its
     * own click action.
     */
    override fun showNotApplyLayout() {
        if (context != null) {
            sendGaCxaDispLog(GaFbConstants.Screen.CREDIT_NOT_APPLY)
            showEmptyDataArea()
            requireView().findViewById<LinearLayout>(R.id.creditUsingTextArea).visible()
            requireView().findViewById<TextView>(R.id.creditNoticeText).visible()
            requireView().findViewById<TextView>(R.id.creditNoticeText)
                .text = context?.getString(R.string.message_credit_notice_body_not_apply)
            requireView().findViewById<TextView>(R.id.creditNoticeText).textSize = 14.0F
            requireView().findViewById<LinearLayout>(R.id.creditUsingButtonArea).gone()
            requireView().findViewById<Button>(R.id.creditMemberSiteButton).gone()
            requireView().findViewById<Button>(R.id.creditDetailButton).visible()
            requireView().findViewById<Button>(R.id.creditDetailButton).text =
                context?.getString(R.string.message_credit_button_not_apply)
            requireView().findViewById<Button>(R.id.creditDetailButton).setOnClickListener {
                sendClickGAEvent(GaFbConstants.Action.CREDIT_MEMBERSHIP_CONDITIONS)
                WebViewBrowserTransHelper.moveWebView(
                    context,
                    R.string.credit_imp_apply_url
                )
            }
        }
    }

    /**
     * Shows only the reset amount area and the error notice. Both buttons are hidden, so this
     * state offers no navigation.
     */
    override fun showErrorLayout() {
        if (context != null) {
            sendGaCxaDispLog(GaFbConstants.Screen.CREDIT_ERROR)
            showEmptyDataArea()
            requireView().findViewById<LinearLayout>(R.id.creditUsingTextArea).visible()
            requireView().findViewById<TextView>(R.id.creditNoticeText).visible()
            requireView().findViewById<TextView>(R.id.creditNoticeText)
                .text = context?.getString(R.string.message_credit_notice_error)
            requireView().findViewById<TextView>(R.id.creditNoticeText).textSize = 14.0F
            requireView().findViewById<LinearLayout>(R.id.creditUsingButtonArea).gone()
            requireView().findViewById<Button>(R.id.creditMemberSiteButton).gone()
            requireView().findViewById<Button>(R.id.creditDetailButton).gone()
        }
    }

    /**
     * Laid out like the error state, with both buttons hidden, but with the corporate notice and
     * screen name.
     */
    override fun showCorporateLayout() {
        if (context != null) {
            sendGaCxaDispLog(GaFbConstants.Screen.CREDIT_CORPORATE_USER)
            showEmptyDataArea()
            requireView().findViewById<LinearLayout>(R.id.creditUsingTextArea).visible()
            requireView().findViewById<TextView>(R.id.creditNoticeText).visible()
            requireView().findViewById<TextView>(R.id.creditNoticeText)
                .text = context?.getString(R.string.message_credit_notice_corporate)
            requireView().findViewById<TextView>(R.id.creditNoticeText).textSize = 14.0F
            requireView().findViewById<LinearLayout>(R.id.creditUsingButtonArea).gone()
            requireView().findViewById<Button>(R.id.creditMemberSiteButton).gone()
            requireView().findViewById<Button>(R.id.creditDetailButton).gone()
        }
    }

    /**
     * Binds the sokyuu data, shows the view and sets its click handler. The handler branches on
     * the URL: a campaign scheme is stored in preferences under "scheme" and handed to the parent,
     * and any other URL opens in the web view. Both paths then log the sokyuu's own action name.
     */
    override fun showSokyuuArea(sokyuu: Sokyuu) {
        requireView().findViewById<HomeSokyuuView>(R.id.creditSokyuText).setSokyuu(sokyuu)
        requireView().findViewById<HomeSokyuuView>(R.id.creditSokyuText).visible()
        requireView().findViewById<HomeSokyuuView>(R.id.creditSokyuText)
            .setOnSokyuuTextClickListener(object : HomeSokyuuView.OnSokyuuTextClickListener {
                override fun onClick(sokyuu: Sokyuu) {
                    val sokyuuOutUrl = sokyuu.sokyuuOutUrl
                    if (SchemeUtil.isCampaignScheme(sokyuuOutUrl)) {
                        PrefUtil.putSpValStr(activity, "scheme", sokyuuOutUrl)
                        (parentFragment as HomeFragment).startCampaignSchemeClick()
                    } else {
                        WebViewBrowserTransHelper.moveWebView(context, sokyuuOutUrl)
                    }
                    WalletLogger.sendGaCxaCategoryActionLog(
                        GaFbConstants.Category.HOME_CLICK.categoryName,
                        sokyuu.sokyuuTextEventActionName
                    )
                }
            })
    }

    override fun hideSokyuuArea() {
        // Only hides the view. The data and listener set by showSokyuuArea stay attached to it.
        requireView().findViewById<HomeSokyuuView>(R.id.creditSokyuText).gone()
    }

    /**
     * Applies the AVENIR_LIGHT font to the two amount values. Only the font changes; text and
     * visibility are set by the show methods.
     */
    override fun setAppearanceBeforeLayout() {
        if (context != null) {
            requireView().findViewById<TextView>(R.id.creditScheduleAmountValue).typeface(FontType.AVENIR_LIGHT)
            requireView().findViewById<TextView>(R.id.creditConfirmAmountValue).typeface(FontType.AVENIR_LIGHT)
        }
    }

    /**
     * Fills the amount area with real data. Each date is parsed as yyyyMMdd and shown as
     * yyyy/MM/dd. When the field is null, or toDate yields null, the placeholder gets an empty
     * string, so the title still renders without a date. Family members get a notice in place of
     * the grid. Everyone else gets the button area and a grid rebuilt from the wallet info. Both
     * paths hide the two buttons.
     */
    private fun showUsingLayout(walletInfo: WalletInfo) {
        if (context != null) {
            requireView().findViewById<RelativeLayout>(R.id.creditNoHoldArea).gone()
            requireView().findViewById<RelativeLayout>(R.id.creditArea).visible()
            requireView().findViewById<LinearLayout>(R.id.creditAmountArea).visible()
            requireView().findViewById<TextView>(R.id.creditScheduleAmountTitle).text =
                context?.getString(
                    R.string.message_credit_schedule_amount_text,
                    walletInfo.tkiYtiSday?.toDate("yyyyMMdd")?.formatToString("yyyy/MM/dd") ?: ""
                )
            // The scheduled amount, tkiYtiSkg, goes through toStringWithComma and then into the
            // same yen format that the no-data states fill with NO_AMOUNT.
            requireView().findViewById<TextView>(R.id.creditScheduleAmountValue).text =
                context?.getString(R.string.message_credit_tki_skg_yen, walletInfo.tkiYtiSkg.toStringWithComma())
            // The amount values become links only in the in-use state. showEmptyDataArea removes
            // these listeners when the panel later moves to a no-data state.
            requireView().findViewById<TextView>(R.id.creditScheduleAmountValue).setOnClickListener {
                WebViewBrowserTransHelper.moveWebView(
                    context,
                    R.string.credit_unsettled_url
                )
            }
            requireView().findViewById<ImageView>(R.id.creditScheduleAmountArrow).visible()
            requireView().findViewById<TextView>(R.id.creditConfirmAmountTitle).text =
                context?.getString(
                    R.string.message_credit_confirm_amount_text,
                    walletInfo.tkiSday?.toDate("yyyyMMdd")?.formatToString("yyyy/MM/dd") ?: ""
                )
            requireView().findViewById<TextView>(R.id.creditConfirmAmountValue).text =
                context?.getString(
                    R.string.message_credit_tki_skg_yen,
                    walletInfo.tkiSkg.toStringWithComma()
                )
            requireView().findViewById<TextView>(R.id.creditConfirmAmountValue).setOnClickListener {
                WebViewBrowserTransHelper.moveWebView(context, R.string.credit_confirm_url)
            }
            requireView().findViewById<ImageView>(R.id.creditConfirmAmountArrow).visible()
            // With no grid to rebuild, family members keep whatever dataset and adapter the grid
            // already had.
            if (walletInfo.isFamily()) {
                requireView().findViewById<LinearLayout>(R.id.creditUsingTextArea).visible()
                requireView().findViewById<TextView>(R.id.creditNoticeText).visible()
                requireView().findViewById<TextView>(R.id.creditNoticeText)
                    .text = context?.getString(R.string.message_credit_notice_body_family)
                requireView().findViewById<LinearLayout>(R.id.creditUsingButtonArea).gone()
            } else {
                requireView().findViewById<LinearLayout>(R.id.creditUsingTextArea).gone()
                requireView().findViewById<TextView>(R.id.creditNoticeText).gone()
                requireView().findViewById<LinearLayout>(R.id.creditUsingButtonArea).visible()
                updateCreditContents(walletInfo)
            }
            requireView().findViewById<Button>(R.id.creditMemberSiteButton).gone()
            requireView().findViewById<Button>(R.id.creditDetailButton).gone()
        }
    }

    /**
     * Resets everything that showUsingLayout may have changed. It fills both titles with an empty
     * date and both values with NO_AMOUNT, hides the arrows, restores the normal card image and
     * clears the value click listeners. After a gold in-use state is followed by an error, for
     * example, the card turns normal and both amounts show " ---" with no links.
     */
    private fun showEmptyDataArea() {
        if (context != null) {
            requireView().findViewById<RelativeLayout>(R.id.creditArea).visible()
            requireView().findViewById<RelativeLayout>(R.id.creditNoHoldArea).gone()
            requireView().findViewById<LinearLayout>(R.id.creditAmountArea).visible()
            requireView().findViewById<TextView>(R.id.creditScheduleAmountTitle).text =
                context?.getString(R.string.message_credit_schedule_amount_text, "")
            requireView().findViewById<TextView>(R.id.creditScheduleAmountValue).text =
                context?.getString(R.string.message_credit_tki_skg_yen, NO_AMOUNT)
            requireView().findViewById<ImageView>(R.id.creditScheduleAmountArrow).gone()
            requireView().findViewById<TextView>(R.id.creditConfirmAmountTitle).text =
                context?.getString(R.string.message_credit_confirm_amount_text, "")
            requireView().findViewById<TextView>(R.id.creditConfirmAmountValue).text =
                context?.getString(R.string.message_credit_tki_skg_yen, NO_AMOUNT)
            requireView().findViewById<ImageView>(R.id.creditConfirmAmountArrow).gone()
            requireView().findViewById<ImageView>(R.id.creditCardImage)
                .setImageResource(R.drawable.credit_card_img_normal)
            requireView().findViewById<TextView>(R.id.creditScheduleAmountValue)
                .setOnClickListener(null)
            requireView().findViewById<TextView>(R.id.creditConfirmAmountValue)
                .setOnClickListener(null)
        }
    }

    /**
     * Called with a screen, it records that screen first. Nothing is sent unless isMenuVisible.
     * When a screen is known, it logs the generic CREDIT screen to both loggers and then the
     * specific screen to WalletLogger only. The presenter's sokyuu log is sent whenever the menu
     * is visible, even with no screen name. If showApplyLayout runs while the page is off screen,
     * only the name is stored. A later visible, resumed hint then sends CREDIT, CREDIT_APPLYING
     * and the sokyuu log.
     */
    private fun sendGaCxaDispLog(screenName: GaFbConstants.Screen = GaFbConstants.Screen.EMPTY) {
        if (screenName != GaFbConstants.Screen.EMPTY) {
            gaScreenName = screenName.screenName
        }
        if (isMenuVisible) {
            if (gaScreenName.isNotEmpty()) {
                WalletLogger.sendGaCxaDispLog(GaFbConstants.Screen.CREDIT.screenName)
                FirebaseAnalyticsHelper.logScreenEvent(GaFbConstants.Screen.CREDIT.screenName)
                WalletLogger.sendGaCxaDispLog(gaScreenName)
            }
            presenter.sendSokyuuGaCxaDispLog()
        }
    }

    /**
     * Every click in this panel is logged under the HOME_CLICK category; only the action name
     * differs.
     */
    private fun sendClickGAEvent(actionName: GaFbConstants.Action) {
        WalletLogger.sendGaCxaCategoryActionLog(
            GaFbConstants.Category.HOME_CLICK.categoryName,
            actionName.actionName
        )
    }

    /**
     * Replaces dataset with the wallet's contents and installs a new adapter whose listener maps
     * each CreditContent to its destination. The listener captures this call's walletInfo, so
     * later clicks use the data from the last in-use layout.
     */
    private fun updateCreditContents(walletInfo: WalletInfo) {
        dataset = walletInfo.getCreditCardContents()
        requireView().findViewById<RecyclerView>(R.id.creditContents).run {
            val creditContentsAdapter = CreditContentsAdapter(dataset)
            creditContentsAdapter.setOnItemClickListener(object : CreditContentsAdapter.OnItemClickListener {
                override fun onClick(view: View, creditContent: CreditContent) {
                    // When CoreSupport reports a fast double click, the tap is dropped with no
                    // navigation and no log.
                    if (CoreSupport.isFastDoubleClick()) {
                        return
                    }
                    when (creditContent) {
                        CreditContent.CONFIRM -> { //請求額確認
                            startWebViewActivity(
                                this@CreditCardFragment.context,
                                R.string.credit_claim_url,
                                GaFbConstants.Action.CREDIT_CONFIRM
                            )
                        }
                        CreditContent.PAYMENT -> { //分割払い
                            startWebViewActivity(
                                this@CreditCardFragment.context,
                                R.string.credit_split_url,
                                GaFbConstants.Action.CREDIT_SPLIT
                            )
                        }
                        CreditContent.USABLE_AMOUNT -> { //利用可能枠変更
                            startWebViewActivity(
                                this@CreditCardFragment.context,
                                R.string.credit_change_limit_url,
                                GaFbConstants.Action.CREDIT_LIMIT
                            )
                        }
                        CreditContent.AU_PAY_CARD -> { //auPayカードチャージ
                            // With a null userType the tap does nothing and logs nothing.
                            // Otherwise the transition goes through AuPayCardTransHelper, and the
                            // click is logged here rather than through startWebViewActivity.
                            walletInfo.userType?.let { userType ->
                                AuPayCardTransHelper.startWebViewActivity(
                                    this@CreditCardFragment.context,
                                    userType,
                                    walletInfo
                                )
                                WalletLogger.sendGaCxaCategoryActionLog(
                                    GaFbConstants.Category.HOME_CLICK.categoryName,
                                    GaFbConstants.Action.CREDIT_CHARGE_AU_PAY_CHARGE.actionName
                                )
                            }
                        }
                        CreditContent.MYNA_POINT -> { //マイナポイント申込
                            // Needs an attached activity, because MynaPointHelper checks the
                            // device. isTargetDevice decides between the target and non-target
                            // URL, and both send the same action.
                            activity?.let { fragmentActivity ->
                                val mynaPointUrl = if (MynaPointHelper.isTargetDevice(fragmentActivity)) {
                                    R.string.myna_credit_url
                                } else {
                                    R.string.myna_credit_non_target_url
                                }

                                startWebViewActivity(
                                    this@CreditCardFragment.context,
                                    mynaPointUrl,
                                    GaFbConstants.Action.CREDIT_MYNA_POINT
                                )
                            }
                        }
                        CreditContent.RAKU_PAY -> {
                            startWebViewActivity(
                                this@CreditCardFragment.context,
                                R.string.credit_rakupay_url,
                                GaFbConstants.Action.CREDIT_RAKU_PAY
                            )
                        }
                        CreditContent.CASHING -> { //キャッシング
                            startWebViewActivity(
                                this@CreditCardFragment.context,
                                R.string.credit_cashing_url,
                                GaFbConstants.Action.CREDIT_CASHING
                            )
                        }
                        else -> {
                        }
                    }
                }
            })
            // Setting a new adapter drops the old one and its listener, so repeated calls do not
            // stack handlers.
            adapter = creditContentsAdapter
        }
        requireView().findViewById<RecyclerView>(R.id.creditContents).visible()
    }

    /**
     * Opens the URL, then logs under HOME_CLICK. actionName defaults to null, and the null action
     * name is still passed to the logger.
     */
    private fun startWebViewActivity(context: Context?, urlId: Int, actionName: GaFbConstants.Action? = null) {
        WebViewBrowserTransHelper.moveWebView(context, urlId)
        WalletLogger.sendGaCxaCategoryActionLog(
            GaFbConstants.Category.HOME_CLICK.categoryName,
            actionName?.actionName
        )
    }
}
