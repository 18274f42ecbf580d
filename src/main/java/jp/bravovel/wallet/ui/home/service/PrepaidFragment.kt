/*
 * Renders the prepaid panel of the home screen as a passive view whose state is decided by a
 * presenter, which is started on resume and stopped on pause. The presenter calls back one
 * show*Layout method per card state. Each of these puts up an animated balance or a placeholder,
 * shows or hides the notice text and the shared action button, and either fills the contents grid
 * or collapses it. Screen analytics go through sendGaCxaDispLog, which remembers the last screen
 * name so that a later visibility change can resend it. A child HomeBarcodeFragment, looked up by
 * tag, receives wallet info and visibility changes and can suppress screen logs while it shows its
 * barcode. Taps in the contents grid open web views, other activities, the QR tab or a dialog, and
 * invoice-pay results come back through onActivityResult with request code 1.
 */
package jp.bravovel.wallet.ui.home.service

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.bottomnavigation.BottomNavigationView

import java.util.Date

import jp.bravovel.wallet.R
import jp.bravovel.wallet.activity.WalletApplication
import jp.bravovel.wallet.constants.GaFbConstants
import jp.bravovel.wallet.constants.GaFbConstants.Action
import jp.bravovel.wallet.constants.GaFbConstants.Category
import jp.bravovel.wallet.constants.GaFbConstants.Screen
import jp.bravovel.wallet.core.extension.addCustomItemDecoration
import jp.bravovel.wallet.core.extension.adjustTextSize
import jp.bravovel.wallet.core.extension.gone
import jp.bravovel.wallet.core.extension.invisible
import jp.bravovel.wallet.core.extension.toPx
import jp.bravovel.wallet.core.extension.toStringWithComma
import jp.bravovel.wallet.core.extension.visible
import jp.bravovel.wallet.core.util.SignUpOpenUserTransHelper
import jp.bravovel.wallet.data.repository.Injection
import jp.bravovel.wallet.enums.JbankStatus
import jp.bravovel.wallet.enums.PrepaidCardStatus
import jp.bravovel.wallet.enums.PrepaidContent
import jp.bravovel.wallet.enums.ReproUserProfileName
import jp.bravovel.wallet.model.CoreDataManager
import jp.bravovel.wallet.model.JbankCooperationType
import jp.bravovel.wallet.model.Sokyuu
import jp.bravovel.wallet.model.WalletInfo
import jp.bravovel.wallet.model.callback.GetAstTokenCallbackWithRedirect
import jp.bravovel.wallet.presentation.home.service.PrepaidContract
import jp.bravovel.wallet.presentation.home.service.PrepaidPresenter
import jp.bravovel.wallet.qr.cache.QrPreferences
import jp.bravovel.wallet.qr.common.QrCodeDefinitionConstants
import jp.bravovel.wallet.qr.ui.activity.InvoicePayPortalActivity
import jp.bravovel.wallet.qr.ui.adapter.QrViewPagerAdapter
import jp.bravovel.wallet.remittance.ui.activity.RemitPaySelectPortalActivity
import jp.bravovel.wallet.ui.home.HomeFragment
import jp.bravovel.wallet.ui.home.prepaid.PrepaidContentsAdapter
import jp.bravovel.wallet.ui.main.WalletMainActivity
import jp.bravovel.wallet.ui.mynapoint.MynaPointRegistrationActivity
import jp.bravovel.wallet.ui.ponta.PontaVirtualCardDialog
import jp.bravovel.wallet.util.FirebaseAnalyticsHelper
import jp.bravovel.wallet.util.LogUtil
import jp.bravovel.wallet.util.PrefUtil
import jp.bravovel.wallet.util.ReproUtil
import jp.bravovel.wallet.util.SchemeUtil
import jp.bravovel.wallet.util.WalletLogger
import jp.bravovel.wallet.util.WalletUtil
import jp.bravovel.wallet.util.trans.ChargeTransHelper
import jp.bravovel.wallet.util.trans.WebViewBrowserTransHelper
import jp.bravovel.wallet.view.DrummingNumberView
import jp.bravovel.wallet.view.HomeSokyuuView

import kotlinx.android.synthetic.main.fragment_prepaid.view.*

class PrepaidFragment : Fragment(), PrepaidContract.View {

    // Never assigned in this class; the presenter built in init receives this view and must set
    // this before onResume, or reading it throws UninitializedPropertyAccessException.
    override lateinit var presenter: PrepaidContract.Presenter

    // Holds the last non-EMPTY screen name passed to sendGaCxaDispLog, so a call with the default
    // argument (as from setUserVisibleHint) resends the same screen; while it is still empty, no
    // prepaid screen log is sent at all.
    private var gaScreenName = ""

    // Starts true and is changed only through setIsCurrentTab; it gates only the presenter's
    // sokyuu display log, not the screen logs.
    private var isShowing = true

    init {
        // The presenter object is not kept here; it is built with this view and a repository from
        // the application instance, which must already exist when the fragment is constructed.
        PrepaidPresenter(
            this,
            Injection.provideSokyuuInfoRepository(WalletApplication.getInstance())
        )
    }

    // The view is inflated without attaching it; every later view access goes through
    // requireView(), so the show* methods must only run while the view exists, or requireView
    // throws IllegalStateException.
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_prepaid, container, false)

    override fun onResume() {
        // Starting on each resume lets the presenter recompute the layout whenever the fragment
        // returns to the foreground, and onPause stops it again.
        presenter.start()
        super.onResume()
    }

    override fun setAppearanceBeforeLayout() {

    }

    // The prepaid screen is logged again under the remembered name only when the fragment is
    // resumed, visible and the child is not showing its barcode; the visibility hint is forwarded
    // to the barcode child in every case.
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        LogUtil.d("setUserVisibleHint: (isResumed,isVisibleToUser=($isResumed , $isVisibleToUser)")
        if (isResumed && isVisibleToUser && !isCurrentViewBarcode()) {
            sendGaCxaDispLog()
        }
        setUserVisibleHintBarcode(isVisibleToUser)
    }

    override fun onPause() {
        presenter.stop()
        super.onPause()
    }

    override fun setInfo(oldWalletInfo: WalletInfo?, walletInfo: WalletInfo) {
        // Passes straight through; the presenter compares the old and new info and chooses which
        // show* method to call back.
        presenter.notifySetInfo(oldWalletInfo, walletInfo)
    }

    // The screen name comes from the jbank status, for example IDENTITY_APPLY logs
    // PREPAID_APPLYING; the notice and button are hidden, and the charge button is shown and wired
    // to the wallet's cooperation type.
    override fun showInUseLayout(preBalance: Int, balance: Int, walletInfo: WalletInfo) {
        if (!isCurrentViewBarcode()) {
            sendGaCxaDispLog(getInUseGAScreenName(walletInfo.jbankInfo.jbankStatus))
        }
        showBalance(preBalance, balance)
        requireView().prepaidNoticeText.gone()
        requireView().prepaidFunctionButton.gone()
        updateChargeButton(false, walletInfo.getJbankCooperationType())
        showContentsArea(walletInfo)
    }

    // Same as the in-use layout, but it adds a notice and a button that leads to the usage-limit
    // page; the charge button stays visible.
    override fun showUseRestrictionLayout(preBalance: Int, balance: Int, walletInfo: WalletInfo) {
        if (!isCurrentViewBarcode()) {
            sendGaCxaDispLog(Screen.PREPAID_RESTRICTED)
        }
        showBalance(preBalance, balance)
        // The notice's top margin is set to zero here, and no other method in this class restores
        // it, so it stays zero for later layouts on the same view.
        var noticeLayoutParams = requireView().prepaidNoticeText.layoutParams as ViewGroup.MarginLayoutParams
        noticeLayoutParams.topMargin = 0

        requireView().prepaidNoticeText.layoutParams = noticeLayoutParams

        showTextAndButton(
            R.string.message_prepaid_notice_start_using,
            R.string.message_prepaid_button_start_using
        )
        // The shared button's listener is replaced on every layout call, so only the most recently
        // shown layout decides where a tap goes.
        requireView().prepaidFunctionButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                sendClickGAEvent(GaFbConstants.Action.PREPAID_START_USING)
                transWebView(getString(R.string.usage_limit))
            }
        })
        updateChargeButton(false, walletInfo.getJbankCooperationType())
        showContentsArea(walletInfo)
    }

    // Unlike the in-use, restriction and error layouts, this one logs without checking the barcode
    // child; it shows a placeholder balance, a button to the first-lock page and a collapsed grid.
    override fun showFirstLockLayout() {
        sendGaCxaDispLog(Screen.PREPAID_FIRST_LOCK)
        showBalanceNoAmount()
        showTextAndButton(
            R.string.message_prepaid_notice_start_using,
            R.string.message_prepaid_button_start_using
        )
        requireView().prepaidFunctionButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                sendClickGAEvent(GaFbConstants.Action.PREPAID_START_USING)
                transWebView(getString(R.string.prepaid_card_first_lock))
            }
        })
        hideContentsArea()
    }

    // Uses the same notice and button text as the first-lock layout and differs only in the URL
    // the button opens.
    override fun showApplyLayout() {
        sendGaCxaDispLog(Screen.PREPAID_FIRST_LOCK)
        showBalanceNoAmount()
        showTextAndButton(
            R.string.message_prepaid_notice_start_using,
            R.string.message_prepaid_button_start_using
        )
        requireView().prepaidFunctionButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                sendClickGAEvent(GaFbConstants.Action.PREPAID_START_USING)
                transWebView(getString(R.string.prepaid_card_apply))
            }
        })
        hideContentsArea()
    }

    // Placeholder balance with an entry notice; the button opens the URL for users who hold no
    // card.
    override fun showNoHoldLayout() {
        sendGaCxaDispLog(Screen.PREPAID_NO_HOLD)
        showBalanceNoAmount()
        showTextAndButton(
            R.string.message_prepaid_notice_entry_prepaid,
            R.string.message_prepaid_button_entry_prepaid
        )
        requireView().prepaidFunctionButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                sendClickGAEvent(GaFbConstants.Action.PREPAID_ENTRY_PREPAID)
                transWebView(getString(R.string.wallet_top_btn_no_card_url))
            }
        })
        hideContentsArea()
    }

    // Sends no click event; the button hands off to SignUpOpenUserTransHelper.moveToQrTab with the
    // host activity.
    override fun showOpenNoHoldLayout() {
        sendGaCxaDispLog(Screen.PREPAID_NO_HOLD)
        showBalanceNoAmount()
        showTextAndButton(
            R.string.message_prepaid_au_pay_sign_up,
            R.string.message_prepaid_button_sign_up
        )
        requireView().prepaidFunctionButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                SignUpOpenUserTransHelper.moveToQrTab(activity)
            }
        })
        hideContentsArea()
    }

    // Locked state: the button opens the lock-cancel URL after sending its click event.
    override fun showLockLayout() {
        sendGaCxaDispLog(Screen.PREPAID_LOCKED)
        showBalanceNoAmount()
        showTextAndButton(
            R.string.message_prepaid_notice_lock,
            R.string.message_prepaid_button_cancel_lock
        )
        requireView().prepaidFunctionButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                sendClickGAEvent(GaFbConstants.Action.PREPAID_CANCEL_LOCK)
                transWebView(getString(R.string.wallet_top_btn_card_lock_url))
            }
        })
        hideContentsArea()
    }

    // Shows the notice only; the button is hidden and its earlier listener is left in place.
    override fun showCorporateUserLayout() {
        sendGaCxaDispLog(Screen.PREPAID_CORPORATE_USER)
        showBalanceNoAmount()
        requireView().prepaidNoticeText.apply {
            visible()
            text = getString(R.string.message_prepaid_notice_corporate_user)
        }
        requireView().prepaidFunctionButton.gone()
        hideContentsArea()
    }

    // getErrorMessage returns the corporate text for CORPORATE_USER and the generic error text for
    // every other status.
    override fun showErrorLayout(status: PrepaidCardStatus) {
        if (!isCurrentViewBarcode()) {
            sendGaCxaDispLog(GaFbConstants.Screen.PREPAID_ERROR)
        }
        showBalanceNoAmount()
        requireView().prepaidNoticeText.apply {
            visible()
            text = getErrorMessage(status)
        }
        requireView().prepaidFunctionButton.gone()
        hideContentsArea()
    }

    // The listeners are set again on every call and read the clicked item's fields when the tap
    // happens.
    override fun showSokyuuArea(sokyuu: Sokyuu) {
        requireView().prepaidSokyuuText.setSokyuu(sokyuu)
        requireView().prepaidSokyuuText.visible()
        requireView().prepaidSokyuuText.setOnSokyuuTextClickListener(object : HomeSokyuuView.OnSokyuuTextClickListener {
            override fun onClick(sokyuu: Sokyuu) {
                val sokyuuOutUrl = sokyuu.sokyuuOutUrl
                // Campaign-scheme links are stored in preferences under "scheme" and handed to the
                // parent; that cast needs this fragment to be a child of HomeFragment, or it
                // throws.
                if (SchemeUtil.isCampaignScheme(sokyuuOutUrl)) {
                    PrefUtil.putSpValStr(activity, "scheme", sokyuuOutUrl)
                    (parentFragment as HomeFragment).startCampaignSchemeClick()
                } else {
                    WebViewBrowserTransHelper.moveWebView(context, sokyuuOutUrl)
                }
                // The click is logged after navigating, whichever branch was taken.
                WalletLogger.sendGaCxaCategoryActionLog(
                    Category.HOME_CLICK.categoryName,
                    sokyuu.sokyuuTextEventActionName
                )
            }
        })
        requireView().prepaidSokyuuText.setOnSokyuuCloseClickListener(object :
            HomeSokyuuView.OnSokyuuCloseClickListener {
            override fun onClick() {
                // Closing goes to the presenter; this view does not hide the area itself.
                presenter.onclickSokyuuClose()
            }
        })
    }

    override fun hideSokyuuArea() {
        requireView().prepaidSokyuuText.gone()
    }

    // The Int and Date overloads both forward to the user-profile helper without change.
    override fun sendReproUserProfile(
        name: ReproUserProfileName,
        value: Int
    ) {
        ReproUtil.sendUserProfile(name, value)
    }

    override fun sendReproUserProfile(
        name: ReproUserProfileName,
        value: Date
    ) {
        ReproUtil.sendUserProfile(name, value)
    }

    // Both guards matter: childFragmentManager throws when this fragment is not attached, and the
    // child is skipped unless it is itself added. The return inside let leaves the whole method,
    // and the cast throws if the tag holds another type.
    override fun updateHomeBarcodeFragment(walletInfo: WalletInfo?) {
        if (!isAdded) {
            return
        }
        childFragmentManager.findFragmentByTag("HomeBarcodeFragment")?.let { fragment ->
            fragment as HomeBarcodeFragment
            if (!fragment.isAdded) {
                return
            }
            fragment.setInfo(walletInfo)
        }
    }

    // Uses the same guarded lookup as updateHomeBarcodeFragment, but forwards visibility instead
    // of wallet info.
    override fun setUserVisibleHintBarcode(isVisibleToUser: Boolean) {
        if (!isAdded) {
            return
        }
        childFragmentManager.findFragmentByTag("HomeBarcodeFragment")?.let { fragment ->
            fragment as HomeBarcodeFragment
            if (!fragment.isAdded) {
                return
            }
            fragment.setUserVisibleHint(isVisibleToUser)
        }
    }

    // Called by the host to say whether this tab is current; it affects only the sokyuu log in
    // sendGaCxaDispLog.
    fun setIsCurrentTab(isCurrentTab: Boolean) {
        this.isShowing = isCurrentTab
    }

    // Returns false when detached or when no child has the tag; otherwise returns whatever the
    // barcode child reports.
    fun isShowingDialogs() =
        if (!isAdded) {
            false
        } else childFragmentManager.findFragmentByTag("HomeBarcodeFragment")?.let { fragment ->
            fragment as HomeBarcodeFragment
            fragment.isShowingDialogs()
        } ?: run {
            false
        }

    // Returns true only when the child reports that its barcode view is current; several layouts
    // then skip their screen log.
    private fun isCurrentViewBarcode() =
        if (!isAdded) {
            false
        } else childFragmentManager.findFragmentByTag("HomeBarcodeFragment")?.let { fragment ->
            fragment as HomeBarcodeFragment
            fragment.isCurrentViewBarcode
        } ?: run {
            false
        }

    private fun transWebView(url: String) {
        // The token callback gets the same URL so that it can redirect there.
        WalletUtil.callWebView(activity, url, GetAstTokenCallbackWithRedirect(context, url))
    }

    private fun sendGACXATracking(trackingCode: String) {
        WalletLogger.sendGaCxaCategoryActionLog("Browse", trackingCode, null)
    }

    // Shows both the notice and the button, filling each from a string resource.
    private fun showTextAndButton(textId: Int, buttonTextId: Int) {
        requireView().prepaidNoticeText.apply {
            visible()
            text = getString(textId)
        }
        requireView().prepaidFunctionButton.apply {
            visible()
            text = getString(buttonTextId)
        }
    }

    // With isInvisible true, the button and its title become INVISIBLE and keep their space, and
    // the listener is left alone. Otherwise a new listener is set, and a tap does nothing, not
    // even logging, when jbankType is null.
    private fun updateChargeButton(isInvisible: Boolean, jbankType: JbankCooperationType? = null) {
        if (isInvisible) {
            requireView().prepaidChargeButton.invisible()
            requireView().prepaidChargeButtonTitle.invisible()
        } else {
            requireView().prepaidChargeButtonTitle.visible()
            requireView().prepaidChargeButton.visible()
            requireView().prepaidChargeButton.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    jbankType?.let {
                        ChargeTransHelper.moveCharge(context, it, false)
                        sendClickGAEvent(GaFbConstants.Action.PREPAID_CHARGE)
                    }
                }
            })
        }
    }

    // Sends the linked or not-linked display log only when the card item is in the list, then
    // builds a fresh adapter bound to this walletInfo.
    private fun showContentsArea(walletInfo: WalletInfo) {
        val itemList = walletInfo.getPrepaidAreaDisplayContent()
        if (itemList.contains(PrepaidContent.PONTA_VIRTUAL_CARD)) {
            sendPontaVirtualCardGa(walletInfo)
        }
        val recyclerView = requireView().prepaidContents
        recyclerView.visible()
        val adapter = PrepaidContentsAdapter(itemList)
        adapter.setOnItemClickListener(
            getOnPrepaidContentClickListener(walletInfo)
        )
        recyclerView.adapter = adapter
        // The column count is the smaller of the item count and CONTENTS_COLUMN_SIZE: 3 items give
        // 3 columns across the width, and 6 items give 4 columns in two rows.
        val layoutManager: RecyclerView.LayoutManager =
            if (itemList.size < CONTENTS_COLUMN_SIZE) {
                GridLayoutManager(recyclerView.context, itemList.size)
            } else {
                GridLayoutManager(recyclerView.context, CONTENTS_COLUMN_SIZE)
            }
        recyclerView.layoutManager = layoutManager
        recyclerView.context?.let {
            recyclerView.addCustomItemDecoration(0, 0, 1.toPx, 10.toPx)
        }

        // Restores the wrap-content height that hideContentsArea had set to 0.
        recyclerView.layoutParams.height = RecyclerView.LayoutParams.WRAP_CONTENT
    }

    // A height of 0 hides the grid without changing its visibility. The weights give all leftover
    // space to the notice area (height 0, weight 1), while the recycler area wraps its content
    // with weight 0.
    private fun hideContentsArea() {
        val recyclerView = requireView().prepaidContents
        val layoutParam = recyclerView.layoutParams
        layoutParam.height = 0
        requireView().prepaidContents.layoutParams = layoutParam
        requireView().prepaidRecyclerArea.layoutParams =
            LinearLayout.LayoutParams(
                RecyclerView.LayoutParams.MATCH_PARENT,
                RecyclerView.LayoutParams.WRAP_CONTENT,
                0f
            )

        requireView().prepaidNoticeArea.layoutParams =
            LinearLayout.LayoutParams(
                RecyclerView.LayoutParams.MATCH_PARENT,
                0,
                1f
            )

        // Layout is requested on the shared parent so the replaced params of both children take
        // effect together.
        requireView().prepaidContentsArea.requestLayout()

        // Passes no cooperation type; with isInvisible true, the listener is not touched anyway.
        updateChargeButton(true)
    }

    // Every handler reads the walletInfo captured when the grid was built, not the info of any
    // later update.
    private fun getOnPrepaidContentClickListener(walletInfo: WalletInfo) =

        object : PrepaidContentsAdapter.OnItemClickListener {
            override fun onClickCardSignUp() {
                sendClickGAEvent(GaFbConstants.Action.PREPAID_CARD_SIGN_UP)
                val url = walletInfo.getPrepaidAreaContentUrl().cardSignUpId
                WebViewBrowserTransHelper.moveWebView(context, url)
            }

            override fun onClickPay() {
                // Selecting the QR item switches tabs; nothing happens if the activity or the
                // navigation view is missing.
                activity?.findViewById<BottomNavigationView>(R.id.navigation)
                    ?.selectedItemId = R.id.navigation_qr
                sendClickGAEvent(GaFbConstants.Action.PREPAID_PAYMENT)
            }

            // A null cooperation type falls back to NO_HOLD here, while onClickCharge falls back
            // to BEFORE.
            override fun onClickTransDeposit() {
                sendClickGAEvent(GaFbConstants.Action.PREPAID_TRANSFER_REQUEST)
                context?.let {
                    startActivity(
                        RemitPaySelectPortalActivity.createIntent(
                            it,
                            walletInfo.getPrepaidStatus().status,
                            (walletInfo.getJbankCooperationType()
                                ?: JbankCooperationType.NO_HOLD).type,
                            walletInfo.getPrepaidAreaContentUrl().transId
                        )
                    )
                }
            }

            override fun onClickHistory() {
                sendClickGAEvent(GaFbConstants.Action.PREPAID_HISTORY)
                // Opens the history URL prefixed with the app's scheme; onActivityResult opens the
                // same target for MOVE_HISTORY.
                WebViewBrowserTransHelper.moveWebView(
                    context,
                    "auwallet://kakeibo://" + getString(R.string.pfm_history_url)
                )
            }

            override fun onClickCharge() {
                val cooperationType = walletInfo.getJbankCooperationType() ?: JbankCooperationType.BEFORE

                ChargeTransHelper.moveCharge(context, cooperationType, false)
                sendClickGAEvent(GaFbConstants.Action.PREPAID_CHARGE)
            }

            // On the first tap the usage guide page opens, its screen is logged and the flag is
            // stored, so later taps open the portal instead. The portal is started for result with
            // request code 1, which onActivityResult handles.
            override fun onCLickInvoicePay() {
                LogUtil.d("onClickInvoicePay")
                sendClickGAEvent(GaFbConstants.Action.PREPAID_INVOICE_PAY)
                // The click event is sent before this check, so it is logged even when the
                // fragment has no context.
                val context = this@PrepaidFragment.context ?: return
                if (QrPreferences.getDidDisplayInvoicePayUsageGuide(context).not()) {
                    WalletLogger.sendGaCxaDispLog(GaFbConstants.Screen.INVOICE_PAY_PORTAL_USAGE_GUIDE.screenName)
                    FirebaseAnalyticsHelper.logScreenEvent(GaFbConstants.Screen.INVOICE_PAY_PORTAL_USAGE_GUIDE.screenName)
                    WebViewBrowserTransHelper.moveWebView(context, getString(R.string.invoice_pay_usage_guide_url))
                    QrPreferences.putDidDisplayInvoicePayUsageGuide(context, true)
                } else {
                    CoreDataManager.setIntentFlg(true)
                    val intent = InvoicePayPortalActivity.createIntent(context)
                    startActivityForResult(intent, 1)
                }
            }

            override fun onClickPontaCard() {
                // If not linked, a page is opened from a string resource and a display log is
                // sent. If linked, a dialog is shown, but only when the host is
                // WalletMainActivity; otherwise the method returns after logging.
                if (!walletInfo.isPontaLinked()) {
                    sendClickGAEvent(GaFbConstants.Action.PREPAID_PONTA_NOT_LINKED_PONTA_CARD)
                    LogUtil.d("onClickPontaCard: pontaId not Linked")
                    WebViewBrowserTransHelper.moveWebView(
                        context,
                        R.string.ponta_id_not_linked_url_for_home_screen
                    )
                    WalletLogger.sendGaCxaDispLog(Screen.PREPAID_PONTA_ID_LINKED.screenName)
                } else {
                    LogUtil.d("onClickPontaCard: pontaId Linked")
                    sendClickGAEvent(GaFbConstants.Action.PREPAID_PONTA_LINKED_PONTA_CARD)
                    val mainActivity = activity as? WalletMainActivity ?: return

                    // PontaVirtualCardDialogの作成と"×"ボタンをクリックで閉じるようにするイベントの設定
                    val pontaVirtualCardDialog = PontaVirtualCardDialog()
                    pontaVirtualCardDialog.setOnCloseIconClickListener(object :
                        PontaVirtualCardDialog.OnCloseButtonClickListener {
                        override fun onClick() {
                            pontaVirtualCardDialog.dismiss()
                        }
                    })
                    // Because the dialog is not cancelable, back and outside taps do not close it;
                    // only the close-icon listener above dismisses it.
                    pontaVirtualCardDialog.isCancelable = false

                    // commitAllowingStateLoss lets the add go ahead even after the activity saved
                    // its state, but the dialog may then be missing after a restore.
                    mainActivity.supportFragmentManager.run {
                        beginTransaction()
                            .add(pontaVirtualCardDialog, "PontaVirtualCardDialog")
                            .commitAllowingStateLoss()
                    }
                }
            }

            override fun onClickMynaPoint() {
                // Without a context, nothing happens, not even the click log.
                this@PrepaidFragment.context?.let { context ->
                    sendClickGAEvent(GaFbConstants.Action.PREPAID_MYNA_POINT)
                    startActivity(MynaPointRegistrationActivity.createIntent(context))
                }
            }
        }

    // Handles only request code 1, the invoice-pay portal. MOVE_QR_READ switches to the QR tab and
    // stores QR_READ as the last view index; MOVE_HISTORY switches to the pfm tab and opens the
    // history URL. Any other result is ignored.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        LogUtil.d("onActivityResult() requestCode=$requestCode resultCode=$resultCode")
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1) {
            if (resultCode == QrCodeDefinitionConstants.InvoicePayPortalActionResult.MOVE_QR_READ.value) {
                val context = this.context ?: return
                activity?.findViewById<BottomNavigationView>(R.id.navigation)
                    ?.selectedItemId = R.id.navigation_qr
                QrPreferences.putQrLastViewIndex(
                    context,
                    QrViewPagerAdapter.QrViewPageIndex.QR_READ.index
                )
            } else if (resultCode == QrCodeDefinitionConstants.InvoicePayPortalActionResult.MOVE_HISTORY.value) {
                activity?.findViewById<BottomNavigationView>(R.id.navigation)
                    ?.selectedItemId = R.id.navigation_pfm
                WebViewBrowserTransHelper.moveWebView(
                    context,
                    "auwallet://kakeibo://" + getString(R.string.pfm_history_url)
                )
            }
        }
    }

    private fun getErrorMessage(status: PrepaidCardStatus): String {
        return when (status) {
            PrepaidCardStatus.CORPORATE_USER ->
                getString(R.string.message_prepaid_notice_corporate_user)
            else ->
                getString(R.string.message_prepaid_notice_error)
        }
    }

    // An EMPTY argument keeps the remembered name. The name is stored before the isMenuVisible
    // check, so a hidden page still records it for a later call. When visible, the generic PREPAID
    // screen goes to both GA and Firebase and the specific name goes to GA only; for example,
    // showLockLayout logs PREPAID and then PREPAID_LOCKED. The sokyuu log is reached only when
    // visible and isShowing is true.
    fun sendGaCxaDispLog(screenName: Screen = Screen.EMPTY) {
        if (screenName != Screen.EMPTY) {
            gaScreenName = screenName.screenName
        }

        if (!isMenuVisible) {
            return
        }

        if (gaScreenName.isNotEmpty()) {
            WalletLogger.sendGaCxaDispLog(Screen.PREPAID.screenName)
            FirebaseAnalyticsHelper.logScreenEvent(Screen.PREPAID.screenName)
            WalletLogger.sendGaCxaDispLog(gaScreenName)
        }

        if (isShowing) {
            presenter.sendSokyuuGaCxaDispLog()
        }
    }

    // Statuses not listed map to the generic PREPAID screen; sendGaCxaDispLog then sends that name
    // to GA twice, once as the generic log and once as the specific one.
    private fun getInUseGAScreenName(jbankStatus: JbankStatus) =
        when (jbankStatus) {
            JbankStatus.IDENTITY_UNCONFIRMED -> Screen.PREPAID_UNCONFIRMED
            JbankStatus.IDENTITY_APPLY -> Screen.PREPAID_APPLYING
            JbankStatus.IDENTITY_CONFIRMED -> Screen.PREPAID_IN_USE
            JbankStatus.ACCOUNT_TRANSFER_IMPOSSIBLE -> Screen.PREPAID_IMPOSSIBLE
            else -> Screen.PREPAID
        }

    // Every click event here is sent under the HOME_CLICK category.
    private fun sendClickGAEvent(actionName: Action) =
        WalletLogger.sendGaCxaCategoryActionLog(
            Category.HOME_CLICK.categoryName,
            actionName.actionName
        )

    private fun sendPontaVirtualCardGa(walletInfo: WalletInfo) {
        if (walletInfo.isPontaLinked()) {
            WalletLogger.sendGaCxaDispLog(Screen.HOME_LINKED_PONTA_CARD.screenName)
        } else {
            WalletLogger.sendGaCxaDispLog(Screen.HOME_NOT_LINKED_PONTA_CARD.screenName)
        }
    }

    // The placeholder goes through the same yen format string as a real balance, using NO_AMOUNT
    // as the amount.
    private fun showBalanceNoAmount() {
        requireView().prepaidBalance.gone()
        requireView().prepaidBalanceNoAmount.visible()
        requireView().prepaidBalanceNoAmount.text =
            context?.getString(R.string.message_credit_tki_skg_yen, NO_AMOUNT)
    }

    // The old drum-roll view is removed before a new one is added; the new one starts at
    // preBalance and rolls to balance. Its text size is fitted to the final balance string.
    // Without a context, that string falls back to the bare comma-separated number.
    private fun showBalance(preBalance: Int, balance: Int) {
        requireView().prepaidBalance.visible()
        requireView().prepaidBalanceNoAmount.gone()

        FirebaseAnalyticsHelper.logBalance(balance)

        clearBalance()

        val balanceString = context?.getString(
            R.string.message_credit_tki_skg_yen,
            balance.toStringWithComma()
        ) ?: run { balance.toStringWithComma() }

        val drummingNumberView =
            DrummingNumberView(
                context,
                preBalance,
                R.dimen.balance_text_size,
                getBalanceTextSize(balanceString)
            )
        requireView().prepaidBalance.addView(drummingNumberView)
        (drummingNumberView.layoutParams as RelativeLayout.LayoutParams).addRule(RelativeLayout.CENTER_IN_PARENT)
        drummingNumberView.startDrumRoll(balance)
    }

    // The available width is screen width − 2×80dp − 20dp; on a 1080px screen at 3x density that
    // gives 1080 − 480 − 60 = 540px. The method returns 0f when there is no context.
    private fun getBalanceTextSize(balanceString: String): Float {
        context?.let {
            val metrics = WalletUtil.getDisplaySize(it)

            val margin = WalletUtil.dpToPx(it, 20f)
            val balanceMargin = WalletUtil.dpToPx(it, 80f)

            val textViewWidth = metrics.x - (balanceMargin * 2) - margin
            val textView = TextView(it).apply {
                text = balanceString
                textSize =
                    WalletUtil.dpToPxByResId(context, R.dimen.balance_text_size).toFloat()
            }
            return textView.adjustTextSize(textViewWidth)
        }
        return 0f
    }

    // Only DrummingNumberView children are removed; any other child of the balance container
    // stays.
    private fun clearBalance() {
        for (i in 0 until requireView().prepaidBalance.childCount) {
            val view = requireView().prepaidBalance.getChildAt(i)

            if (view is DrummingNumberView) {
                requireView().prepaidBalance.removeView(view)
            }
        }
    }

    companion object {

        /**
         * Creates the fragment with no arguments bundle; all state arrives later through the
         * presenter callbacks.
         */
        fun newInstance(): PrepaidFragment {
            return PrepaidFragment()
        }

        /**
         * The maximum number of grid columns; smaller lists use one column per item.
         */
        const val CONTENTS_COLUMN_SIZE = 4
        const val PAGE_TITLE = "au PAY"
        /**
         * The text shown in place of an amount, with its leading space, passed into the yen format
         * string.
         */
        const val NO_AMOUNT = " ---"
    }
}
