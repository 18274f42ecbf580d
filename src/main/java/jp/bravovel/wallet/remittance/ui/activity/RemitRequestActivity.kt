/*
 * Reads a scheme string from the launching Intent and hands it to RemitRequestPresenter.start,
 * which answers through the RemitRequestContract methods. The presenter can open a web view screen
 * for a serial number (showLatteView), show an error dialog, toggle the progress overlay or close
 * the screen. Any result from the started web view screen, or a positive click from the alert
 * dialog, finishes this activity. On resume the presenter is restarted with the stored scheme when
 * it reports result code 310.
 */
package jp.bravovel.wallet.remittance.ui.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout

import jp.bravovel.wallet.R
import jp.bravovel.wallet.activity.BaseActivity
import jp.bravovel.wallet.constants.GaFbConstants
import jp.bravovel.wallet.constants.WebRequestConst
import jp.bravovel.wallet.core.util.VTKTHelper
import jp.bravovel.wallet.enums.SchemeType
import jp.bravovel.wallet.remittance.presenter.RemitRequestPresenter
import jp.bravovel.wallet.remittance.presenter.contract.RemitRequestContract
import jp.bravovel.wallet.remittance.ui.dialog.RemitAlertDialog
import jp.bravovel.wallet.util.FirebaseAnalyticsHelper
import jp.bravovel.wallet.util.LogUtil
import jp.bravovel.wallet.util.WalletLogger
import jp.bravovel.wallet.util.WalletUtil

/**
 * 送金依頼関連Activity
 * スキーマをもとにパラメータを取得しWebViewを表示する
 */
class RemitRequestActivity : BaseActivity(), RemitRequestContract, RemitAlertDialog.RemitOnclickListener {

    private lateinit var remitRequestPresenter: RemitRequestPresenter
    /**
     * Kept so onResume can restart the presenter; it stays "" when the Intent has no such extra.
     */
    private var scheme = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_remit_request)

        remitRequestPresenter = RemitRequestPresenter(this, applicationContext)

        val intent = getIntent()
        if (null != intent) {
            // The extra is keyed by the REMIT_REQUEST scheme URL; a missing extra becomes "", and
            // start is still called with it.
            scheme = intent.getStringExtra(SchemeType.REMIT_REQUEST.schemeUrl) ?: ""
            LogUtil.d("scheme: $scheme")
            remitRequestPresenter.start(scheme)
        }
    }

    override fun onResume() {
        LogUtil.d("onResume()")
        super.onResume()
        // GA ディスパッチログ
        WalletLogger.sendGaCxaDispLog(GaFbConstants.Screen.REQUEST_REMITTANCE.screenName);
        // Firebase Analytics Screenイベント
        FirebaseAnalyticsHelper.logScreenEvent(GaFbConstants.Screen.REQUEST_REMITTANCE.screenName)
        // Reruns start with the same scheme when the presenter reports result code 310, on top of
        // the call already made in onCreate.
        if (remitRequestPresenter.getVtktResultCode() == 310) {
            remitRequestPresenter.start(scheme)
        }
    }

    override fun onPause() {
        LogUtil.d("onPause()")
        super.onPause()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        LogUtil.d("onActivityResult() requestCode: $requestCode resultCode :$resultCode")
        super.onActivityResult(requestCode, resultCode, data)
        // Finishes whatever the requestCode or resultCode, so any return from the web view started
        // with 999 closes this screen.
        finishActivity()
    }

    /**
     * LatteViewを表示する
     */
    override fun showLatteView(serialNo: String) {
        // The serial number is appended directly to the transfer_set_url string.
        val url = getString(R.string.transfer_set_url) + serialNo
        val intent = WalletUtil.getIntentForWebView(applicationContext, url)
        // NEW_TASK is added because the Intent is built from the application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.putExtra("REQUEST_TYPE", WebRequestConst.WEBVIEW_FLG_NEED_VTKT)

        // The Intent is built first; if the activity is already finishing, nothing is started.
        if (isFinishing) {
            return
        }
        startActivityForResult(intent, 999)
    }

    /**
     * 電文再送信をするかを判断する
     * @param resultCode
     * @return Boolean 電文再送信する場合true
     */
    override fun isVTKTEnabled(resultCode: Int): Boolean {
        LogUtil.d("isVTKTEnabled() $this")
        return VTKTHelper.isVTKTEnabled(this, resultCode)
    }

    /**
     * errorDialogの表示
     * @param errorType エラータイプ
     */
    override fun showErrorDialog(errorType: Int) {
        LogUtil.d("showErrorDialog() $errorType")
        // errorType is only logged; the same one-time-code error message and button text are shown
        // for every type.
        val remitAlertDialog = RemitAlertDialog.createDialog("",
                getString(R.string.money_transfer_onetime_code_error_message),
                "",
                getString(R.string.money_transfer_onetime_code_error_btn))
        if(isFinishing) {
            return
        }
        remitAlertDialog.show(supportFragmentManager, "dialog");
    }

    override fun positiveClick(param: Int?) {
        // Closes the activity whatever param the dialog passes.
        finish()
    }

    override fun finishActivity() {
        finish()
    }

    /**
     * Progressの表示制御
     * @param isVisible Visible/Gone
     */
    override fun showProgress(isVisible: Boolean) {
        LogUtil.d("showProgress(): $isVisible")
        val progressLayout = findViewById<RelativeLayout>(R.id.progress_layout)
        progressLayout?.visibility = if (!isVisible) View.GONE else View.VISIBLE
    }

}
