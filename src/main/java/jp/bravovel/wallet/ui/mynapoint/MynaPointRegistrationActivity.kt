/*
 * Shows a progress screen that runs a presenter once and then, through the View callbacks the
 * presenter calls, opens one of several web pages and finishes. The presenter is created in
 * onCreate, started on the first onResume only, stopped on each onPause and told onFinish in
 * onDestroy. The registration page chosen depends on whether the device is a target device and
 * whether the stored scheme URL is the point scheme. Leaving through finishActivity or any
 * finishing destroy clears that stored scheme so a later launch does not reuse it.
 */
package jp.bravovel.wallet.ui.mynapoint

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import jp.bravovel.wallet.R
import jp.bravovel.wallet.constants.GaFbConstants
import jp.bravovel.wallet.core.extension.gone
import jp.bravovel.wallet.core.extension.isVisible
import jp.bravovel.wallet.core.extension.visible
import jp.bravovel.wallet.data.repository.Injection
import jp.bravovel.wallet.presentation.mynapoint.MynaPointRegistrationContract
import jp.bravovel.wallet.presentation.mynapoint.MynaPointRegistrationPresenter
import jp.bravovel.wallet.util.MynaPointHelper
import jp.bravovel.wallet.util.SchemeUtil
import jp.bravovel.wallet.util.WalletLogger
import jp.bravovel.wallet.util.WalletToolBarPresetComposable
import jp.bravovel.wallet.util.trans.WebViewBrowserTransHelper
import jp.bravovel.wallet.view.WalletToolBar

class MynaPointRegistrationActivity : AppCompatActivity(), MynaPointRegistrationContract.View {

    override lateinit var presenter: MynaPointRegistrationContract.Presenter

    /**
     * Guards presenter.start so that resuming the same instance again, for example after a dialog
     * or another screen, does not start it twice. A recreated instance starts with false and
     * starts the presenter again.
     */
    private var firstLoad = false

    companion object {
        fun createIntent(context: Context) = Intent(context, MynaPointRegistrationActivity::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_myna_point_registration)
        // Passing zero for both animations shows the screen without a transition.
        overridePendingTransition(0, 0)

        // Create the presenter
        presenter = MynaPointRegistrationPresenter(
            Injection.provideMynaPointGetTokenInfoRepository(),
            this
        )

        initToolBar()
    }

    override fun onResume() {
        super.onResume()

        if (!firstLoad) {
            presenter.start()
            firstLoad = true
        }
    }

    override fun onPause() {
        super.onPause()

        presenter.stop()
    }

    override fun onDestroy() {
        super.onDestroy()

        // The scheme is cleared only when the activity is really finishing, not when it is
        // recreated, so a recreated instance can still read it.
        if (isFinishing) {
            removeMynaPointScheme()
        }

        presenter.onFinish()
    }

    override fun setProgressIndicator(active: Boolean) {
        findViewById<RelativeLayout>(R.id.progress_layout)?.apply {
            when (active) {
                true -> this.visible()
                else -> this.gone()
            }
        }
    }

    override fun moveToRegistration() {
        // There are three possible targets: a target device entering from the scheme, a target
        // device entering from the app, or the substitute page for other devices.
        if (MynaPointHelper.isTargetDevice(this)) {
            if (isMynaPointScheme()) {
                WalletLogger.sendGaCxaDispLog(GaFbConstants.Screen.MYNA_POINT_ENTRY_FROM_LP.screenName)
                WebViewBrowserTransHelper.moveWebView(this, R.string.myna_entry_from_lp_url)
            } else {
                WalletLogger.sendGaCxaDispLog(GaFbConstants.Screen.MYNA_POINT_ENTRY_FROM_APP.screenName)
                WebViewBrowserTransHelper.moveWebView(this, R.string.myna_entry_from_app_url)
            }
        } else {
            WalletLogger.sendGaCxaDispLog(GaFbConstants.Screen.MYNA_POINT_SUBSTITUTE.screenName)
            WebViewBrowserTransHelper.moveWebView(this, R.string.myna_substitute_url)
        }
        // The web page is launched first, and then this screen closes.
        finishActivity()
    }

    override fun moveToRegistered() {
        WalletLogger.sendGaCxaDispLog(GaFbConstants.Screen.MYNA_POINT_ENTERED.screenName)
        WebViewBrowserTransHelper.moveWebView(this, R.string.myna_entered_url)
        finishActivity()
    }

    override fun moveToRegistrationClosed() {
        WebViewBrowserTransHelper.moveWebView(this, R.string.myna_end_url)
        finishActivity()
    }

    override fun showErrorMessage(message: String?) {
        // Closing the error dialog also ends the screen, so an error always leaves the flow.
        showErrorDialog(message, object : DialogInterface.OnClickListener {
            override fun onClick(di: DialogInterface?, i: Int) {
                di?.dismiss()
                finishActivity()
            }
        })
    }

    override fun showCorporationUserErrorMessage() {
        showErrorMessage(getString(R.string.myna_point_corporation_user_message))
    }

    private fun initToolBar() = (findViewById<View>(R.id.toolbar) as WalletToolBar?)?.apply {
        WalletToolBarPresetComposable.setActionBar(this)
    }

    private fun showErrorDialog(message: String?, onClickCloseListener: DialogInterface.OnClickListener) {
        // The spinner is hidden first so it does not stay on screen behind the dialog.
        if (findViewById<RelativeLayout>(R.id.progress_layout).isVisible()) {
            setProgressIndicator(false)
        }

        // A null message falls back to the generic error text. Because the dialog cannot be
        // cancelled, only its button dismisses it.
        val dialog = AlertDialog.Builder(this)
            .setMessage(message ?: getString(R.string.myna_point_error_message))
            .setPositiveButton(R.string.dialog_close, onClickCloseListener)
            .setCancelable(false)
            .create()
        dialog.run {
            // The title feature is requested before show, since window features must be set before
            // the dialog's content is created.
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            setCanceledOnTouchOutside(false)
            show()
        }
    }

    private fun isMynaPointScheme(): Boolean {
        return SchemeUtil.isMynaPointScheme(SchemeUtil.getUrl(this))
    }

    private fun removeMynaPointScheme() {
        if (isMynaPointScheme()) {
            SchemeUtil.resetSchemePref(this)
        }
    }

    private fun finishActivity() {
        // The stored scheme is cleared before finish, so it is already gone before onDestroy runs.
        removeMynaPointScheme()
        finish()
    }
}
