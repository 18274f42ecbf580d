/*
 * Shows a full-screen white dialog without a title, with a custom toolbar, a close icon and four
 * tappable entries. onCreateDialog removes the title, onCreateView inflates the layout, and
 * onViewCreated wires the entries. onActivityCreated then replaces the toolbar content and sizes
 * the window. Each entry first sends a HOME_CLICK analytics action with its own action name, then
 * moves to its target screen.
 */
package jp.bravovel.wallet.ui.home

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.DialogFragment

import com.google.android.material.bottomnavigation.BottomNavigationView

import jp.bravovel.wallet.R
import jp.bravovel.wallet.constants.GaFbConstants
import jp.bravovel.wallet.ui.main.WalletMainActivity
import jp.bravovel.wallet.util.WalletLogger
import jp.bravovel.wallet.util.trans.PointTransHelper
import jp.bravovel.wallet.util.trans.WebViewBrowserTransHelper

/**
 * モーダルダイアログ
 */
class DailyModalDialogFragment : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // Set on the newly created dialog, before any content is attached, because window features
        // must be requested before that.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_daily_modal, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initViews()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // ToolBar init
        val toolbar = requireView().findViewById<Toolbar>(R.id.toolBarDailyModal)
        toolbar?.let {
            // Clears the toolbar's existing children so that only the custom layout remains. The
            // title is then emptied.
            it.removeAllViews()
            val newToolBarLayout =
                LayoutInflater.from(context).inflate(R.layout.view_dailymodal_toolbar_layout, null)
            it.addView(newToolBarLayout)
            it.title = ""
        }

        requireView().findViewById<ImageView>(R.id.closeIcon).setOnClickListener {
            dismiss()
        }

        // 画面全体に設定
        val params = dialog?.window?.attributes
        params?.width = WindowManager.LayoutParams.MATCH_PARENT
        params?.height = WindowManager.LayoutParams.MATCH_PARENT

        dialog?.window?.setAttributes(params)
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.WHITE))
    }

    private fun initViews() {
        // Opens the point gacha URL from resources in a WebView screen.
        requireView().findViewById<RelativeLayout>(R.id.itemGacha).setOnClickListener {
            WalletLogger.sendGaCxaCategoryActionLog(
                GaFbConstants.Category.HOME_CLICK.categoryName,
                GaFbConstants.Action.DAILY_MODAL_DIALOG_ITEM_GACHA.actionName,
                null
            )
            WebViewBrowserTransHelper.moveWebView(
                context,
                getString(R.string.wallet_top_button_point_gacha_url),
            )
        }
        requireView().findViewById<RelativeLayout>(R.id.itemFlyer).setOnClickListener {
            WalletLogger.sendGaCxaCategoryActionLog(
                GaFbConstants.Category.HOME_CLICK.categoryName,
                GaFbConstants.Action.DAILY_MODAL_DIALOG_ITEM_FLYER.actionName,
                null
            )
            PointTransHelper.moveFlyerMyArea(context)
        }
        requireView().findViewById<RelativeLayout>(R.id.itemMovie).setOnClickListener {
            WalletLogger.sendGaCxaCategoryActionLog(
                GaFbConstants.Category.HOME_CLICK.categoryName,
                GaFbConstants.Action.DAILY_MODAL_DIALOG_ITEM_MOVIE.actionName,
                null
            )
            PointTransHelper.movePointMovie(context)
        }
        requireView().findViewById<TextView>(R.id.morePoint).setOnClickListener {
            WalletLogger.sendGaCxaCategoryActionLog(
                GaFbConstants.Category.HOME_CLICK.categoryName,
                GaFbConstants.Action.DAILY_MODAL_DIALOG_ITEM_MORE_POINT.actionName,
                null
            )
            // A local copy of activity lets the type check smart-cast it. The bottom navigation
            // switches to the point tab only when the host is WalletMainActivity, while the dialog
            // is dismissed in every case.
            val activity = activity
            if (activity is WalletMainActivity) {
                activity.findViewById<BottomNavigationView?>(R.id.navigation)
                    ?.selectedItemId = R.id.navigation_point
            }
            dismiss()
        }
    }
}
