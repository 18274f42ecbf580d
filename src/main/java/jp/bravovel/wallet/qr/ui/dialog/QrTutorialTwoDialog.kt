/*
 * Shows a full-screen tutorial dialog with a transparent background that cannot be cancelled and
 * closes only through its next button. When the view is created, it logs a Firebase event, stores
 * "1" through QrPreferences.putQrPasswordConfigPopUpFlag, and switches the analytics action and
 * screen to their security-config variants. The next button sends a click log and calls the
 * listener's onClose. It then sends a Repro screen event when the Ponta tutorial should be shown,
 * and dismisses the dialog. onResume sends screen-view logs using the current screen name.
 */
package jp.bravovel.wallet.qr.ui.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import androidx.fragment.app.DialogFragment
import jp.bravovel.wallet.R
import jp.bravovel.wallet.activity.WalletApplication
import jp.bravovel.wallet.constants.GaFbConstants
import jp.bravovel.wallet.core.extension.shouldUpdate
import jp.bravovel.wallet.enums.FirebaseEvents
import jp.bravovel.wallet.enums.ReproEventName
import jp.bravovel.wallet.qr.cache.QrPreferences
import jp.bravovel.wallet.util.FirebaseAnalyticsHelper
import jp.bravovel.wallet.util.PontaTutorialHelper
import jp.bravovel.wallet.util.ReproUtil
import jp.bravovel.wallet.util.WalletLogger

class QrTutorialTwoDialog : DialogFragment() {
    private lateinit var appContext: Context

    /**
     * These defaults are replaced in onViewCreated, which runs before the button can be clicked or
     * onResume fires. As a result, the logs here use the SECURITY_CONFIG values.
     */
    private var gaFbactionName: GaFbConstants.Action =
        GaFbConstants.Action.QR_TUTORIAL_2_CLOSED
    private var gaScreenName: GaFbConstants.Screen =
        GaFbConstants.Screen.QR_TUTORIAL_2

    override fun onAttach(context: Context) {
        super.onAttach(context)
        appContext = context
    }

    /**
     * コールバック通知用Listener
     */
    lateinit var callback: DialogListener

    interface DialogListener {
        /**
         * 閉じるボタンを押下時に呼ばれる
         */
        fun onClose()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return Dialog(appContext).apply {
            // タイトル非表示
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            setContentView(R.layout.dialog_fragment_qr_tutorial_two)
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            window?.setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
            )
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.dialog_fragment_qr_tutorial_two, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Logged before the super call, once for every view creation, including recreations.
        FirebaseAnalyticsHelper.logEvents(FirebaseEvents.AU_PAYMENT_ACTIVATION.eventName)
        super.onViewCreated(view, savedInstanceState)

        //別の画面に進むまでタップして自動でダイアログを閉じないようにする
        setCancelable(false)

        //Tutorial画面表示フラグをtrue(表示済み)に更新
        QrPreferences.putQrPasswordConfigPopUpFlag(appContext, "1")

        //ga,fb
        gaFbactionName =  GaFbConstants.Action.QR_TUTORIAL_2_SECURITY_CONFIG_CLOSED
        // The click handler and onResume read these two fields, so they must be set before either
        // one runs.
        gaScreenName =  GaFbConstants.Screen.QR_TUTORIAL_2_SECURITY_CONFIG

        view.findViewById<ImageView>(R.id.tutorialNextButton).run {
            setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    //流入元のビジュアルとラベル　固定値/fix value
                    WalletLogger.sendGaCxaCategoryActionLog(
                        GaFbConstants.Category.QR_CLICK.categoryName,
                        gaFbactionName!!.actionName)

                    // callback is lateinit, so the host must assign it before the button is
                    // tapped, or this line throws.
                    callback.onClose()

                    val instance = WalletApplication.getInstance()
                    // The Repro event is sent only when an application instance exists and the
                    // Ponta tutorial helper says the tutorial should show. The dialog is dismissed
                    // in either case.
                    if (instance != null && PontaTutorialHelper.shouldShowPontaTutorial(instance)) {
                        ReproUtil.sendEventTracking(ReproEventName.SCREEN_VIEW_AU_PAY_PONTA_TUTORIAL)
                    }

                    dismiss()
                }
            })
        }
    }

    /**
     * 画面がResumeした際に呼び出されます。
     */
    override fun onResume() {
        super.onResume()

        //ga,fb
        if (lifecycle.shouldUpdate() && userVisibleHint) {
            // Both screen logs are sent only when lifecycle.shouldUpdate() and userVisibleHint are
            // both true.
            WalletLogger.sendGaCxaDispLog(
                gaScreenName!!.screenName)
            FirebaseAnalyticsHelper.logScreenEvent(gaScreenName!!.screenName)
        }
    }
}
