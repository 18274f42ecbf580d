/*
 * Shows the QR payment terms and records whether the user agrees. The activity result starts as
 * cancelled. Each resume shows a progress overlay and asks the static presenter for the terms
 * text. Ticking the checkbox enables Next, which asks the presenter to start the QR user. Results
 * come back through the three callbacks registered in onViewCreated, each of which hides the
 * overlay. AGREED finishes with RESULT_OK. ERROR and the close icon finish with a cancelled
 * result. FORCE_LOGOUT and NEED_REFRESH_VTKT hand the activity to VTKTHelper and leave the screen
 * open.
 */
package jp.bravovel.wallet.qr.ui.fragment

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.Fragment

import jp.bravovel.wallet.R
import jp.bravovel.wallet.constants.GaFbConstants
import jp.bravovel.wallet.core.util.VTKTHelper
import jp.bravovel.wallet.enums.ReproUserProfileName
import jp.bravovel.wallet.qr.common.QrCodeDefinitionConstants
import jp.bravovel.wallet.qr.enums.QrAgreementStatement
import jp.bravovel.wallet.qr.presentation.QrAgreementProcessPresenter
import jp.bravovel.wallet.util.FileUtil
import jp.bravovel.wallet.util.FirebaseAnalyticsHelper
import jp.bravovel.wallet.util.LogUtil
import jp.bravovel.wallet.util.ReproUtil
import jp.bravovel.wallet.util.WalletLogger
import jp.bravovel.wallet.view.WalletToolBar
import jp.co.evvefen.smartplatform.bridge.CoreSupport

/**
 * 規約画面表示フラグメント
 *
 */
class QrAgreementFragment : Fragment(),
    QrAgreementProcessPresenter.QrAgreementProcessCallback,
    QrAgreementProcessPresenter.QrAgreementStringCallback,
    QrAgreementProcessPresenter.QrUserStartCallback
{
    // Set in onAttach and used for presenter calls and for reading the bundled terms asset.
    private lateinit var thisContext: Context

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val intent = Intent()
        // Leaving the screen without agreeing reports cancellation, unless a later path replaces
        // this result.
        activity?.setResult(Activity.RESULT_CANCELED, intent)
    }

    override fun onAttach(context: Context) {
        LogUtil.d("onAttach()")
        super.onAttach(context)
        thisContext = context
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        LogUtil.d("onCreateView()")
        return inflater.inflate(R.layout.fragment_qr_agreement, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        LogUtil.d("onViewCreated()")
        super.onViewCreated(view, savedInstanceState)
        initToolBar()
        // All three callbacks are registered here, before onResume or a Next tap can start a
        // request whose result they receive.
        QrAgreementProcessPresenter.setQrAgreementStatementCallbackFromAgree(this)
        QrAgreementProcessPresenter.setCompleteAgreementStringCallback(this)
        QrAgreementProcessPresenter.setCompleteUserStartCallback(this)

        val checkBox = requireView().findViewById<CheckBox>(R.id.agreementCheck)
        // Each checkbox tap logs the tap, then sets Next's enabled state to match the checkbox, so
        // unticking disables Next again.
        checkBox?.apply { setOnClickListener {
            WalletLogger.sendGaCxaCategoryActionLog(GaFbConstants.Category.QR_CLICK.categoryName,
                GaFbConstants.Action.QR_AGREEMENT_AGREE.actionName)
            val agreementNext = requireView().findViewById<Button>(R.id.agreementNext)
            val agreementCheck = requireView().findViewById<CheckBox>(R.id.agreementCheck)
            agreementNext.isEnabled = agreementCheck.isChecked
        } }

        val nextButton = requireView().findViewById<Button>(R.id.agreementNext)
        nextButton?.apply { setOnClickListener {
            // A fast double tap is ignored, so the request is started only once.
            if (!CoreSupport.isFastDoubleClick()) {
                // The overlay stays until one of the result callbacks hides it.
                updateProgressVisibility(true)
                QrAgreementProcessPresenter.startQrUser(thisContext)
                WalletLogger.sendGaCxaCategoryActionLog(GaFbConstants.Category.QR_CLICK.categoryName,
                    GaFbConstants.Action.QR_AGREEMENT_AGREE_NEXT.actionName)
                // Sent as soon as the request starts, whatever its outcome.
                ReproUtil.sendUserProfile(ReproUserProfileName.AGREED_QR_AGREEMENT, "有")
            }
        } }
    }

    override fun onResume() {
        LogUtil.d("onResume()")
        super.onResume()
        // Runs on every resume, so returning to the screen shows the overlay and fetches the text
        // again; onCompleteAgreementString hides the overlay.
        updateProgressVisibility(true)
        QrAgreementProcessPresenter.getAgreementString(thisContext)

        WalletLogger.sendGaCxaDispLog(GaFbConstants.Screen.QR_AU_PAY_AGREEMENT.screenName)
        FirebaseAnalyticsHelper.logScreenEvent(GaFbConstants.Screen.QR_AU_PAY_AGREEMENT.screenName)
    }

    override fun onPause() {
        LogUtil.d("onPause()")
        super.onPause()
        // Pending presenter work is cancelled whenever the screen pauses; the next onResume starts
        // a new text fetch.
        QrAgreementProcessPresenter.cancelTask()
    }

    override fun onDestroy() {
        LogUtil.d("onDestroy()")
        super.onDestroy()
    }

    /**
     * 規約文言取得完了時処理（空の場合はアセットの規約文言を表示）
     * @param agreementString
     * @param dynamic
     */
    override fun onCompleteAgreementString(agreementString: String?, dynamic: Boolean) {
        LogUtil.d("onCompleteAgreementString() agreementString:" + agreementString + " dynamic:" + dynamic)
        updateProgressVisibility(false)
        // Null or empty text falls back to the bundled UTF-8 asset; the dynamic flag is only
        // logged.
        if (agreementString.isNullOrEmpty()) {
            val content = FileUtil.getFileContents(thisContext.assets.open("au_pay_agreement.txt"), "UTF-8")
            requireView().findViewById<TextView>(R.id.agreementMessage)?.apply {
                text = content
            }
        } else {
            requireView().findViewById<TextView>(R.id.agreementMessage)?.apply {
                text = agreementString
            }
        }
    }

    /**
     * QR基本契約起動要求完了時処理
     * @param agreementState
     */
    override fun onCompleteQrUserStart(agreementState: QrAgreementStatement) {
        LogUtil.d("onCompleteQrUserStart()　" + agreementState)
        updateProgressVisibility(false)
        // Only ERROR closes the screen here, and it replaces the result with a cancelled one
        // carrying MODE_ERROR in the "mode" extra. The two session states pass 320 or 310 to
        // VTKTHelper. Every other state only hides the overlay.
        when(agreementState) {
            QrAgreementStatement.FORCE_LOGOUT -> {
                LogUtil.d("FORCE_LOGOUT")
                VTKTHelper.isVTKTEnabled(activity, 320)
            }
            QrAgreementStatement.NEED_REFRESH_VTKT -> {
                LogUtil.d("NEED_REFRESH_VTKT")
                VTKTHelper.isVTKTEnabled(activity, 310)
            }
            QrAgreementStatement.ERROR -> {
                val intent = Intent()
                intent.putExtra("mode", QrCodeDefinitionConstants.MODE_ERROR)
                activity?.apply { setResult(Activity.RESULT_CANCELED, intent) }
                close()
            }
            else -> {}
        }
    }

    /**
     * 規約利用同意の意思確認結果通知
     *@param agreementState
     */
    override fun onAgreementStatement(agreementState: QrAgreementStatement) {
        LogUtil.d("onAgreementStatement()　" + agreementState)
        updateProgressVisibility(false)
        // AGREED is the only path that sets RESULT_OK, and it sets it without an intent. The
        // session states are handled as in onCompleteQrUserStart, and other states only hide the
        // overlay.
        when (agreementState) {
            QrAgreementStatement.AGREED -> {
                activity?.apply { setResult(Activity.RESULT_OK) }
                close()
            }
            QrAgreementStatement.FORCE_LOGOUT -> {
                LogUtil.d("FORCE_LOGOUT")
                VTKTHelper.isVTKTEnabled(activity, 320)
            }
            QrAgreementStatement.NEED_REFRESH_VTKT -> {
                LogUtil.d("NEED_REFRESH_VTKT")
                VTKTHelper.isVTKTEnabled(activity, 310)
            }
            else -> {}
        }
    }

    private fun close() {
        LogUtil.d("close()")
        // Finishes the host activity; every caller sets the result before calling this.
        activity?.finish()
    }

    private fun updateProgressVisibility(isVisible: Boolean) {
        LogUtil.d("updateProgressVisibility() isVisible:" + isVisible)
        // requireView throws once the view is gone, so result callbacks must arrive while the view
        // exists; a layout without the overlay is ignored.
        val progress = requireView().findViewById<RelativeLayout?>(R.id.progress_layout)
        progress?.apply { visibility = if (isVisible) View.VISIBLE else View.GONE }
    }

    private fun initToolBar() {
        activity?.apply {
            // The toolbar belongs to the activity's layout; if it is missing, nothing is
            // configured.
            val toolBar = this?.findViewById<View?>(jp.bravovel.wallet.R.id.toolbar) as WalletToolBar?
            toolBar?.apply {
                setDisplayLeftItemEnabled(false)
                setDisplayCenterItemEnabled(true)
                setDisplayRightItemEnabled(true)
                setCenterItemType(WalletToolBar.CenterItemType.TITLE_TEXT)
                setTitleText(getString(R.string.page_name_qr_agreement))
                setRightItemType(WalletToolBar.RightItemType.CLOSE_ICON)
                // The close icon ignores fast double taps, logs the tap, sets a cancelled result
                // with an empty intent and finishes the activity.
                setOnCloseIconClickListener(object : WalletToolBar.OnCloseIconClickListener{
                    override fun onClick() {
                        if (!CoreSupport.isFastDoubleClick()) {
                            WalletLogger.sendGaCxaCategoryActionLog(
                                GaFbConstants.Category.QR_CLICK.categoryName,
                                GaFbConstants.Action.QR_AGREEMENT_CLOSE.actionName
                            )
                            val intent = Intent()
                            activity?.apply { setResult(Activity.RESULT_CANCELED, intent) }
                            close()
                        }
                    }
                })
            }
        }
    }

    companion object {
        fun newInstance(): QrAgreementFragment {
            return QrAgreementFragment()
        }
    }
}
