/*
 * Shows the JBank balance breakdown and lets the user open the JBank app. onAttach builds a
 * JbankDetailPresenter from the JBank info repository with this fragment as its view. The
 * lifecycle then drives it: start on resume, stop on pause, onDestroy on destroy. The presenter
 * pushes seven balance strings back through updateViews. The toolbar close icon finishes the host
 * Activity, and the launch button logs a HOME_CLICK event before handing off through
 * JbankTransHelper.
 */
package jp.bravovel.wallet.ui.home.service.jbankdetail

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import jp.bravovel.wallet.R
import jp.bravovel.wallet.activity.WalletApplication
import jp.bravovel.wallet.constants.GaFbConstants
import jp.bravovel.wallet.core.extension.typeface
import jp.bravovel.wallet.data.repository.Injection
import jp.bravovel.wallet.enums.FontType
import jp.bravovel.wallet.presentation.home.service.jbankdetail.JbankDetailContract
import jp.bravovel.wallet.presentation.home.service.jbankdetail.JbankDetailPresenter
import jp.bravovel.wallet.util.WalletLogger
import jp.bravovel.wallet.util.WalletToolBarPresetComposable
import jp.bravovel.wallet.util.trans.JbankTransHelper
import jp.bravovel.wallet.view.WalletToolBar
import kotlinx.android.synthetic.main.fragment_jbank_detail.*
import kotlinx.android.synthetic.main.fragment_jbank_detail.view.*

class JbankDetailFragment : Fragment(), JbankDetailContract.View {

    // Set when the presenter is constructed in onAttach; if the context was null there, the first
    // access in onResume throws.
    override lateinit var presenter: JbankDetailContract.Presenter

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        context?.let {
            val jbankInfoRepository = Injection.provideJbankInfoRepository(WalletApplication().get(it))
            // The presenter registers itself on this view
            JbankDetailPresenter(jbankInfoRepository, this)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_jbank_detail, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
    }

    override fun onResume() {
        super.onResume()
        // start and stop pair with onResume and onPause, so the presenter is active only while the
        // screen is in the foreground.
        presenter.start()
    }

    override fun onPause() {
        super.onPause()
        presenter.stop()
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.onDestroy()
    }

    override fun updateViews(
        totalAvailableBalanceLcy: String,
        bookBalance: String,
        totalTDBal: String,
        totalSDBal: String,
        availableALLBalanceLcy: String,
        totalALLTDBalLcy: String,
        totalALLSDBalLcy: String
    ) {
        // Each value goes through the same format string resource; view!! throws if this runs
        // after the view is destroyed, and a detached fragment gets null text.
        view!!.totalAvailableBalanceLcyText.text =
            context?.getString(R.string.message_credit_tki_skg_yen, totalAvailableBalanceLcy)
        view!!.bookBalanceText.text =
            context?.getString(R.string.message_credit_tki_skg_yen, bookBalance)
        view!!.totalTDBalText.text =
            context?.getString(R.string.message_credit_tki_skg_yen, totalTDBal)
        view!!.totalSDBalText.text =
            context?.getString(R.string.message_credit_tki_skg_yen, totalSDBal)
        view!!.availableALLBalanceLcyText.text =
                context?.getString(R.string.message_credit_tki_skg_yen, availableALLBalanceLcy)
        view!!.totalALLTDBalLcyText.text =
                context?.getString(R.string.message_credit_tki_skg_yen, totalALLTDBalLcy)
        view!!.totalALLSDBalLcyText.text =
                context?.getString(R.string.message_credit_tki_skg_yen, totalALLSDBalLcy)
    }

    private fun initViews() {
        with(WalletToolBarPresetComposable) {
            setActionBarCloseAndTitle(
                view!!.toolbar,
                getString(R.string.jbank_detail_title),
                createCloseListener()
            )
        }
        // The block runs only while a context is attached, and it only sets the light Avenir
        // typeface on the seven balance fields.
        context?.let {
            view!!.totalAvailableBalanceLcyText.typeface(FontType.AVENIR_LIGHT)
            view!!.bookBalanceText.typeface(FontType.AVENIR_LIGHT)
            view!!.totalTDBalText.typeface(FontType.AVENIR_LIGHT)
            view!!.totalSDBalText.typeface(FontType.AVENIR_LIGHT)
            view!!.availableALLBalanceLcyText.typeface(FontType.AVENIR_LIGHT)
            view!!.totalALLTDBalLcyText.typeface(FontType.AVENIR_LIGHT)
            view!!.totalALLSDBalLcyText.typeface(FontType.AVENIR_LIGHT)
        }
        // No arguments are passed, so the defaults declared on the contract fill the fields until
        // the presenter supplies real values.
        updateViews()

        // Logs the click as JBANK_DETAIL_OPEN_APP under HOME_CLICK, then passes the possibly null
        // context to JbankTransHelper to switch to the JBank app.
        launchJbankButton.setOnClickListener {
            sendClickGAEvent(GaFbConstants.Action.JBANK_DETAIL_OPEN_APP)
            JbankTransHelper.moveJbankApplication(context)
        }
    }

    // Sends to GA only; unlike the Activity's screen log, no Firebase event is sent for clicks.
    private fun sendClickGAEvent(actionName: GaFbConstants.Action) {
        WalletLogger.sendGaCxaCategoryActionLog(
            GaFbConstants.Category.HOME_CLICK.categoryName,
            actionName.actionName
        )
    }

    private fun createCloseListener(): WalletToolBar.OnCloseIconClickListener {
        return object : WalletToolBar.OnCloseIconClickListener {
            override fun onClick() {
                // Closing ends the whole host Activity rather than popping this fragment; with no
                // activity attached nothing happens.
                activity?.finish()
            }
        }
    }

    companion object {
        fun newInstance(): JbankDetailFragment {
            return JbankDetailFragment()
        }
    }
}
