/*
 * Shows one of several mutually exclusive account-state panels in the fragment_jbank layout,
 * chosen by the presenter through the JbankContract.View callbacks, and records analytics screen
 * views and clicks for them. Each show method makes its own areas visible, wires click handlers
 * that log an action and open a web view, and hides the other areas one by one, because all panels
 * share one view tree. Most panels also start a native ad request: initAdBanner creates an ADG
 * instance whose listener checks the ad, loads its icon with Picasso and only then reveals the ad
 * area. Failure paths call hideJbankAdArea, which stops and drops that instance.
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
import com.socdm.d.adgeneration.ADG
import com.socdm.d.adgeneration.ADGConsts
import com.socdm.d.adgeneration.ADGListener
import com.socdm.d.adgeneration.nativead.ADGNativeAd
import com.socdm.d.adgeneration.nativead.ADGNativeAdOnClickListener
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso
import jp.bravovel.wallet.R
import jp.bravovel.wallet.constants.GaFbConstants
import jp.bravovel.wallet.core.extension.gone
import jp.bravovel.wallet.core.extension.invisible
import jp.bravovel.wallet.core.extension.toStringWithComma
import jp.bravovel.wallet.core.extension.typeface
import jp.bravovel.wallet.core.extension.visible
import jp.bravovel.wallet.enums.FontType
import jp.bravovel.wallet.enums.JbankRedirectUrl
import jp.bravovel.wallet.model.WalletInfo
import jp.bravovel.wallet.model.callback.GetAstTokenCallbackWithRedirect
import jp.bravovel.wallet.presentation.home.service.JbankContract
import jp.bravovel.wallet.presentation.home.service.JbankPresenter
import jp.bravovel.wallet.ui.home.HomeFragment
import jp.bravovel.wallet.util.FirebaseAnalyticsHelper
import jp.bravovel.wallet.util.LogUtil
import jp.bravovel.wallet.util.WalletLogger
import jp.bravovel.wallet.util.WalletUtil
import jp.bravovel.wallet.util.trans.JbankTransHelper

class JbankFragment : Fragment(), JbankContract.View {

    companion object {
        /**
         * Placeholder passed into the yen format string by showCorporateUserLayout in place of
         * real balances; the leading space is part of the value.
         */
        const val NO_BALANCE = " ---"
        const val PAGE_TITLE = "au\u3058\u3076\u3093\n\u9280\u884c"
        const val PAGE_TITLE_OPEN = "au\u3058\u3076\u3093\u9280\u884c"
        fun newInstance(): JbankFragment {
            return JbankFragment()
        }
    }
    /**
     * Never assigned in this class; it must be set before onPause or setInfo runs, or Kotlin
     * throws UninitializedPropertyAccessException on access.
     */
    override lateinit var presenter: JbankContract.Presenter
    /**
     * Constructs the presenter with this view during construction, before any lifecycle callback.
     */
    init {
        JbankPresenter(this)
    }

    /**
     * Last screen name chosen by a show method; it stays empty until one of them passes a
     * non-EMPTY screen, and it lets setUserVisibleHint resend the current sub-screen later.
     */
    private var gaScreenName = ""
    /**
     * Null whenever no ad request is active; initAdBanner replaces it, and hideJbankAdArea and
     * onDestroy clear it.
     */
    private var adg: ADG? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_jbank, container, false)
    }

    /**
     * Called by a pager when the page changes visibility; the default EMPTY argument makes
     * sendGaCxaDispLog reuse gaScreenName, so nothing is logged if no layout has been shown yet.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        LogUtil.d("setUserVisibleHint: (isResumed,isVisibleToUser=("
                + isResumed + " , " + isVisibleToUser + ")")
        // Both checks are needed because the hint can arrive before the fragment resumes, where
        // logging would be premature.
        if (isResumed && isVisibleToUser) {
            sendGaCxaDispLog()
        }
    }

    override fun onPause() {
        // Presenter work is stopped before the ad is paused, and both happen before the superclass
        // call.
        presenter.stop()
        adg?.pause()
        super.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the ad request and drops the reference so listener callbacks have no instance to
        // restart after destruction.
        adg?.stop()
        adg = null
    }

    override fun setInfo(walletInfo: WalletInfo) {
        // Passes the data straight to the presenter, which then picks one of the show methods
        // below.
        presenter.notifySetInfo(walletInfo)
    }

    override fun showIdentityUnconfirmedLayout(jbankRedirectUrl: JbankRedirectUrl) {
        // Every show method is skipped while detached, since context is null then; the same guard
        // appears in each of them.
        if (context != null) {
            // adg ad.
            initAdBanner()

            sendGaCxaDispLog(GaFbConstants.Screen.JBANK_UNCONFIRMED)
            requireView().findViewById<LinearLayout>(R.id.jbankNoLinkingArea).visible()
            requireView().findViewById<Button>(R.id.jbankLinkButton).setOnClickListener {
                sendClickGAEvent(GaFbConstants.Action.JBANK_LINKING_ACCOUNT)
                // Uses callWebViewContainAttachmentContents with the enum's string resource, not
                // transWebView, so no token callback is attached.
                WalletUtil.callWebViewContainAttachmentContents(activity,getString(jbankRedirectUrl.redirectUrlId))
            }

            // Hide other areas
            requireView().findViewById<TextView>(R.id.jbankOpenLink).gone()
            requireView().findViewById<LinearLayout>(R.id.jbankNotCooperatingArea).gone()
            requireView().findViewById<RelativeLayout>(R.id.jbankAfterCooperationArea).gone()
            requireView().findViewById<LinearLayout>(R.id.jbankPrepaidErrorArea).gone()
            requireView().findViewById<LinearLayout>(R.id.jbankNoticeAreaLayout).gone()
            requireView().findViewById<LinearLayout>(R.id.jbankOtherErrorArea).gone()
        }
    }

    /**
     * Same as showIdentityUnconfirmedLayout but also shows jbankOpenLink with its own URL, which
     * is why that link is not in the hide list here.
     */
    override fun showIdentityUnconfirmedLayoutHavingPrepaid(linkButtonRedirectUrl: JbankRedirectUrl, openLinkRedirectUrl: JbankRedirectUrl) {
        if (context != null) {
            // adg ad.
            initAdBanner()

            sendGaCxaDispLog(GaFbConstants.Screen.JBANK_UNCONFIRMED)
            requireView().findViewById<LinearLayout>(R.id.jbankNoLinkingArea).visible()
            requireView().findViewById<TextView>(R.id.jbankOpenLink).visible()
            requireView().findViewById<TextView>(R.id.jbankOpenLink).setOnClickListener {
                sendClickGAEvent(GaFbConstants.Action.JBANK_OPEN_ACCOUNT)
                WalletUtil.callWebViewContainAttachmentContents(activity,getString(openLinkRedirectUrl.redirectUrlId))
            }
            requireView().findViewById<Button>(R.id.jbankLinkButton).setOnClickListener {
                sendClickGAEvent(GaFbConstants.Action.JBANK_LINKING_ACCOUNT)
                WalletUtil.callWebViewContainAttachmentContents(activity,getString(linkButtonRedirectUrl.redirectUrlId))

            }
            // Hide other areas
            requireView().findViewById<LinearLayout>(R.id.jbankNotCooperatingArea).gone()
            requireView().findViewById<RelativeLayout>(R.id.jbankAfterCooperationArea).gone()
            requireView().findViewById<LinearLayout>(R.id.jbankPrepaidErrorArea).gone()
            requireView().findViewById<LinearLayout>(R.id.jbankNoticeAreaLayout).gone()
            requireView().findViewById<LinearLayout>(R.id.jbankOtherErrorArea).gone()
        }
    }

    /**
     * Reuses the not-cooperating area for the applying state by rewriting its title and button
     * text, so any state that uses this area must set those texts again.
     */
    override fun showIdentityApplyLayout(jbankRedirectUrl: JbankRedirectUrl) {
        if (context != null) {
            // adg ad.
            initAdBanner()

            sendGaCxaDispLog(GaFbConstants.Screen.JBANK_APPLYING)
            requireView().findViewById<LinearLayout>(R.id.jbankNotCooperatingArea).visible()
            requireView().findViewById<TextView>(R.id.jbankNotCooperationTitle).text = context?.getText(R.string.message_jbank_title_cooperating)
            requireView().findViewById<Button>(R.id.jbankFunctionButton).visible()
            requireView().findViewById<Button>(R.id.jbankFunctionButton).text = context?.getText(R.string.message_jbank_button_confirm)
            requireView().findViewById<Button>(R.id.jbankFunctionButton).setOnClickListener {
                sendClickGAEvent(GaFbConstants.Action.JBANK_CONFIRM_APPLYING)
                transWebView(getString(jbankRedirectUrl.redirectUrlId))
            }

            // Hide other areas
            requireView().findViewById<RelativeLayout>(R.id.jbankAfterCooperationArea).gone()
            requireView().findViewById<LinearLayout>(R.id.jbankPrepaidErrorArea).gone()
            requireView().findViewById<LinearLayout>(R.id.jbankNoticeAreaLayout).gone()
            requireView().findViewById<LinearLayout>(R.id.jbankOtherErrorArea).gone()
            requireView().findViewById<LinearLayout>(R.id.jbankNoLinkingArea).gone()
        }
    }

    /**
     * Shows the linked-account panel; the total comes from a display-string method on jbankInfo,
     * while the book balance is formatted with toStringWithComma, and both fill the same yen
     * format resource.
     */
    override fun showIdentityConfirmedLayout(walletInfo: WalletInfo) {
        if (context != null) {
            // adg ad.
            initAdBanner()

            sendGaCxaDispLog(GaFbConstants.Screen.JBANK_INUSE)
            requireView().findViewById<RelativeLayout>(R.id.jbankAfterCooperationArea).visible()
            requireView().findViewById<TextView>(R.id.totalAssetsUnderCustody).text = context?.getString(R.string.message_credit_tki_skg_yen, walletInfo.jbankInfo.jbankTotalAvailableBalanceLcyDisplayString())
            requireView().findViewById<TextView>(R.id.jbankBalance).text = context?.getString(R.string.message_credit_tki_skg_yen, walletInfo.jbankInfo.jbankBookBalance.toStringWithComma())
            // Made visible again because showCorporateUserLayout sets this arrow invisible in the
            // shared view.
            requireView().findViewById<ImageView>(R.id.totalAssetsUnderCustodyArrow).visible()
            requireView().findViewById<RelativeLayout>(R.id.totalAssetsUnderCustodyArea).setOnClickListener {
                sendClickGAEvent(GaFbConstants.Action.JBANK_TOTAL_AVAILABLE_BALANCE_LCY)
                JbankTransHelper.moveJbankDetail(context)
            }
            // History and button areas are likewise restored here, since the corporate layout
            // hides them.
            requireView().findViewById<LinearLayout>(R.id.jbankConfirmHistory).visible()
            requireView().findViewById<LinearLayout>(R.id.jbankConfirmHistory).setOnClickListener {
                sendClickGAEvent(GaFbConstants.Action.JBANK_CONFIRM_HISTORY)
                transWebView(getString(R.string.global_menu_jbank_account_history_url))
            }
            requireView().findViewById<LinearLayout>(R.id.jbankAfterCooperationButtonArea).visible()
            requireView().findViewById<LinearLayout>(R.id.jbankPrepaidChargeButton).visible()
            requireView().findViewById<LinearLayout>(R.id.jbankPrepaidChargeButton).setOnClickListener {
                sendClickGAEvent(GaFbConstants.Action.JBANK_PREPAID_CHARGE)
                transWebView(getString(R.string.charge_jbank_url))
            }
            requireView().findViewById<LinearLayout>(R.id.jbankCardLoanButton).visible()
            requireView().findViewById<LinearLayout>(R.id.jbankCardLoanButton).setOnClickListener {
                sendClickGAEvent(GaFbConstants.Action.JBANK_CARD_LOAN)
                transWebView(getString(R.string.card_loan_url))
            }
            requireView().findViewById<LinearLayout>(R.id.jbankForeignCurrencyDepositButton).visible()
            requireView().findViewById<LinearLayout>(R.id.jbankForeignCurrencyDepositButton).setOnClickListener {
                sendClickGAEvent(GaFbConstants.Action.JBANK_FOREIGN_CURRENCY_DEPOSIT)
                transWebView(getString(R.string.foreign_currency_deposit_url))
            }
            // Hide other areas
            requireView().findViewById<LinearLayout>(R.id.jbankNoticeAreaLayout).gone()
            requireView().findViewById<LinearLayout>(R.id.jbankNotCooperatingArea).gone()
            requireView().findViewById<LinearLayout>(R.id.jbankPrepaidErrorArea).gone()
            requireView().findViewById<LinearLayout>(R.id.jbankOtherErrorArea).gone()
            requireView().findViewById<LinearLayout>(R.id.jbankNoLinkingArea).gone()
        }
    }

    /**
     * Logs no screen name, so gaScreenName keeps whatever the previous layout stored.
     */
    override fun showPrepaidErrorLayout() {
        if (context != null) {
            // adg ad.
            initAdBanner()

            requireView().findViewById<LinearLayout>(R.id.jbankPrepaidErrorArea).visible()
            requireView().findViewById<TextView>(R.id.jbankPrepaidErrorBodytext).text = context?.getText(R.string.message_jbank_body_prepaid_error)
            requireView().findViewById<Button>(R.id.jbankPrepaidErrorFunctionButton).visible()
            requireView().findViewById<Button>(R.id.jbankPrepaidErrorFunctionButton).text = context?.getText(R.string.message_jbank_button_prepaid_error)
            // Switches the parent HomeFragment's serviceViewPager to page 0 with smooth scrolling;
            // if the parent is not a HomeFragment the click does nothing.
            requireView().findViewById<Button>(R.id.jbankPrepaidErrorFunctionButton).setOnClickListener {
                val fragment = parentFragment as? HomeFragment
                fragment?.let {
                    val viewPager = it.requireView().findViewById<ViewPager>(R.id.serviceViewPager)
                    if (viewPager != null) {
                        viewPager.setCurrentItem(0, true)
                    }
                }
            }

            // Hide other areas
            requireView().findViewById<RelativeLayout>(R.id.jbankAfterCooperationArea).gone()
            requireView().findViewById<LinearLayout>(R.id.jbankNoticeAreaLayout).gone()
            requireView().findViewById<LinearLayout>(R.id.jbankNotCooperatingArea).gone()
            requireView().findViewById<LinearLayout>(R.id.jbankOtherErrorArea).gone()
            requireView().findViewById<LinearLayout>(R.id.jbankNoLinkingArea).gone()
        }
    }

    /**
     * Error state shows no ad; hideJbankAdArea also stops any request started by an earlier
     * layout.
     */
    override fun showErrorLayout() {
        if (context != null) {
            sendGaCxaDispLog(GaFbConstants.Screen.JBANK_ERROR)
            requireView().findViewById<LinearLayout>(R.id.jbankOtherErrorArea).visible()
            requireView().findViewById<TextView>(R.id.jbankOtherErrorBodytext).text = context?.getText(R.string.message_jbank_body_error)

            hideJbankAdArea()

            // Hide other areas
            requireView().findViewById<RelativeLayout>(R.id.jbankAfterCooperationArea).gone()
            requireView().findViewById<LinearLayout>(R.id.jbankNoticeAreaLayout).gone()
            requireView().findViewById<LinearLayout>(R.id.jbankNotCooperatingArea).gone()
            requireView().findViewById<LinearLayout>(R.id.jbankPrepaidErrorArea).gone()
            requireView().findViewById<LinearLayout>(R.id.jbankNoLinkingArea).gone()
        }
    }

    /**
     * Reuses the linked-account panel with NO_BALANCE in both amounts; the arrow is made invisible
     * rather than gone, so the row keeps its space.
     */
    override fun showCorporateUserLayout() {
        if (context != null) {
            sendGaCxaDispLog(GaFbConstants.Screen.JBANK_CORPORATE_USER)

            hideJbankAdArea()

            requireView().findViewById<RelativeLayout>(R.id.jbankAfterCooperationArea).visible()
            requireView().findViewById<TextView>(R.id.totalAssetsUnderCustody).text = context?.getString(R.string.message_credit_tki_skg_yen, NO_BALANCE)
            requireView().findViewById<ImageView>(R.id.totalAssetsUnderCustodyArrow).invisible()
            requireView().findViewById<TextView>(R.id.jbankBalance).text = context?.getString(R.string.message_credit_tki_skg_yen, NO_BALANCE)
            requireView().findViewById<LinearLayout>(R.id.jbankConfirmHistory).gone()
            requireView().findViewById<LinearLayout>(R.id.jbankAfterCooperationButtonArea).gone()
            requireView().findViewById<TextView>(R.id.jbankNoticeBodytext).text = context?.getString(R.string.message_jbank_body_corporate_user)
            requireView().findViewById<LinearLayout>(R.id.jbankNoticeAreaLayout).visible()

            // Hide other areas
            requireView().findViewById<LinearLayout>(R.id.jbankNotCooperatingArea).gone()
            requireView().findViewById<LinearLayout>(R.id.jbankPrepaidErrorArea).gone()
            requireView().findViewById<LinearLayout>(R.id.jbankOtherErrorArea).gone()
            requireView().findViewById<LinearLayout>(R.id.jbankNoLinkingArea).gone()
        }
    }

    override fun setAppearanceBeforeLayout() {
        // A single-branch when, acting as an if on a non-null context.
        when {
            context != null -> {
                requireView().findViewById<TextView>(R.id.totalAssetsUnderCustody).typeface(FontType.AVENIR_LIGHT)
                requireView().findViewById<TextView>(R.id.jbankBalance).typeface(FontType.AVENIR_LIGHT)

            }
        }
    }

    /**
     * Logics
     */
    private fun transWebView(url: String) {
        // The token callback receives the same URL, which it is built with for the redirect after
        // the token step.
        WalletUtil.callWebView(activity, url, GetAstTokenCallbackWithRedirect(context,url))
    }

    /**
     * GA
     */
    private fun sendGaCxaDispLog(screenName: GaFbConstants.Screen = GaFbConstants.Screen.EMPTY) {
        if (screenName != GaFbConstants.Screen.EMPTY) {
            gaScreenName = screenName.screenName
        }
        // isMenuVisible keeps pages that are not on screen from logging views.
        if (isMenuVisible && gaScreenName.isNotEmpty()) {
            // Log the parent Jbank screen before the current sub-screen
            WalletLogger.sendGaCxaDispLog(GaFbConstants.Screen.JBANK.screenName)
            FirebaseAnalyticsHelper.logScreenEvent(GaFbConstants.Screen.JBANK.screenName)
            WalletLogger.sendGaCxaDispLog(gaScreenName)
        }
    }

    private fun sendClickGAEvent(actionName: GaFbConstants.Action) {
        // Every button action here is filed under HOME_CLICK; only the ad click in loadAdgImage
        // uses the JBANK_CLICK category.
        WalletLogger.sendGaCxaCategoryActionLog(GaFbConstants.Category.HOME_CLICK.categoryName, actionName.actionName)
    }

    /**
     * adg.
     */
    private fun initAdBanner() {
        // Each show call stops the previous instance before creating a new one, so at most one
        // instance stays referenced; runCatching swallows any exception from construction or
        // setup.
        runCatching {
            adg?.stop()
            adg = ADG(context)
            adg?.run {
                // The location id comes from a string resource; setUsePartsResponse(true) asks for
                // the ad as parts delivered to onReceiveAd(nativeAd).
                setLocationId(this@JbankFragment.context?.getString(R.string.adg_id_jbank))
                setUsePartsResponse(true)
                setInformationIconViewDefault(false)
                setAdListener(adgListener())
                start()
            }
        }
    }

    private fun adgListener() : ADGListener {
        return object : ADGListener() {
            /**
             * The no-argument variant is left empty because parts responses arrive through the
             * overload below.
             */
            override fun onReceiveAd() {}

            override fun onReceiveAd(nativeAd: Any?) {
                LogUtil.d("Received an ad. any")
                // Only ADGNativeAd objects are handled; any other type falls through without
                // showing or hiding the ad area.
                when(nativeAd) {
                    is ADGNativeAd -> {
                        if (shouldShowAdArea(nativeAd)) {
                            LogUtil.d("nativeAd.iconImage.url " + nativeAd.iconImage.url)
                            loadAdgImage(nativeAd)

                        } else {
                            LogUtil.d("nativeAd data invalid.")
                            hideJbankAdArea()
                        }
                    }
                }
            }

            override fun onFailedToReceiveAd(code: ADGConsts.ADGErrorCode) {
                LogUtil.d("AdgListener Failed to receive an ad. code=$code")
                // NO_AD, NEED_CONNECTION and EXCEED_LIMIT hide the area and drop the instance; any
                // other code calls start again on the current instance, which does nothing if adg
                // is already null.
                when (code) {
                    ADGConsts.ADGErrorCode.NO_AD,
                    ADGConsts.ADGErrorCode.NEED_CONNECTION,
                    ADGConsts.ADGErrorCode.EXCEED_LIMIT -> {
                        hideJbankAdArea()
                    }
                    else -> {
                        adg?.start()
                    }
                }
            }
        }
    }

    /**
     * The ad area stays hidden until the icon has loaded; the error drawable is set as a fallback,
     * yet onError still hides the whole area.
     */
    private fun loadAdgImage(adgNativeAd: ADGNativeAd) {
        LogUtil.d("loadAdgImage()")
        runCatching {
            Picasso.with(context).load(adgNativeAd.iconImage.url)
                    .error(R.drawable.sidemenu_adg_default)
                    .fit()
                    .into(requireView().findViewById<ImageView>(R.id.jBankAdIcon), object :
                            Callback {
                        override fun onSuccess() {
                            LogUtil.d("Picasso. onSuccess")
                            requireView().findViewById<RelativeLayout>(R.id.jBankAdArea).visible()
                            // Title and sponsor text are filled only after a successful icon load,
                            // so a half-built ad is never shown.
                            requireView().findViewById<TextView>(R.id.jBankAdBody)?.text = adgNativeAd.title?.text
                            requireView().findViewById<TextView>(R.id.jBankAdService)?.text = adgNativeAd.sponsored?.value
                            context?.let {
                                // The click event is bound to the whole ad area, and each ad click
                                // is logged under JBANK_CLICK with the JBANK_ADG action.
                                adgNativeAd.setClickEvent(it, requireView().findViewById(R.id.jBankAdArea), object : ADGNativeAdOnClickListener() {
                                    override fun onClickAd() {
                                        LogUtil.d("setClickEvent. onClickAd")
                                        WalletLogger.sendGaCxaCategoryActionLog(GaFbConstants.Category.JBANK_CLICK.categoryName, GaFbConstants.Action.JBANK_ADG.actionName, null)
                                    }
                                })
                            }
                        }

                        override fun onError() {
                            LogUtil.d("Picasso. onError")
                            hideJbankAdArea()
                        }
                    })
        }
    }

    /**
     * Hides the area and stops the request together, so a later onFailedToReceiveAd cannot restart
     * it.
     */
    private fun hideJbankAdArea() {
        requireView().findViewById<RelativeLayout>(R.id.jBankAdArea).gone()

        adg?.stop()
        adg = null
    }

    /**
     * True only if media can load and both the icon URL and the sponsor value are non-null and
     * non-empty; for example, an ad with an icon URL but an empty sponsor value returns false and
     * the area is hidden.
     */
    private fun shouldShowAdArea(nativeAd: ADGNativeAd): Boolean {
        return when {
            nativeAd.canLoadMedia() -> {
                if (!nativeAd.iconImage?.url.isNullOrEmpty() && !nativeAd.sponsored?.value.isNullOrEmpty()) {
                    true
                } else {
                    false
                }
            }
            else -> false
        }
    }
}
