/*
 * Shows a modal that cannot be cancelled, built from a mini app's name and icon URL. createDialog
 * passes these in through the fragment arguments. onViewCreated picks the message text and the
 * icon from those arguments, and uses default text and a default logo when either value is empty
 * or missing. Both buttons store a shown flag through PrefUtil. The back button also finishes the
 * hosting activity when it is a MiniAppActivity, while the cancel button only closes the dialog.
 */
package jp.bravovel.wallet.ui.miniapp

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.DialogFragment

import com.squareup.picasso.Picasso

import jp.bravovel.wallet.R
import jp.bravovel.wallet.activity.WalletApplication
import jp.bravovel.wallet.util.PrefUtil

class MiniAppCloseMessageDialogFragment : DialogFragment() {

    companion object {
        private const val ARG_KEY_MINI_APP_NAME = "miniAppName"
        private const val ARG_KEY_MINI_APP_ICON_URL = "miniAppIconUrl"

        /**
         * Null arguments are stored as empty strings, so onViewCreated sees the empty case rather
         * than null; for example, createDialog(null, null) yields the default text and the default
         * logo.
         */
        fun createDialog(miniAppName: String? = "", miniAppIconUrl: String? = ""): MiniAppCloseMessageDialogFragment {
            return MiniAppCloseMessageDialogFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_KEY_MINI_APP_NAME, miniAppName ?: "")
                    putString(ARG_KEY_MINI_APP_ICON_URL, miniAppIconUrl ?: "")
                }
            }
        }
    }

    /**
     * This inflated view becomes the fragment's view, which onViewCreated looks up through
     * requireView(); onCreateDialog separately gives the dialog window the same layout.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_mini_app_close_message_modal, container, false)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return super.onCreateDialog(savedInstanceState).apply {
            // Must come before setContentView, because a window feature cannot be requested once
            // content has been set.
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            setContentView(R.layout.dialog_mini_app_close_message_modal)
            // A transparent window background leaves only the layout's own drawing visible around
            // the content.
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            // Touches outside the dialog are ignored, and isCancelable = false also stops the back
            // key from closing it, so only the two buttons dismiss it.
            setCanceledOnTouchOutside(false)
            this@MiniAppCloseMessageDialogFragment.isCancelable = false
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A non-empty name is inserted into the format string; an empty or missing name falls back
        // to the plain message, so "" gives mini_app_close_message_modal_text.
        requireView().findViewById<TextView>(R.id.closeDialogMessage).text = arguments?.getString(ARG_KEY_MINI_APP_NAME)?.let {
            if (it.isNotEmpty()) {
                String.format(getString(R.string.mini_app_close_message_modal_text_and_mini_app_name), it)
            } else {
                getString(R.string.mini_app_close_message_modal_text)
            }
        } ?: run {
            getString(R.string.mini_app_close_message_modal_text)
        }

        // With no context, nothing is set on the icon, and the image view keeps whatever the
        // layout gives it.
        context?.let { context ->
            arguments?.getString(ARG_KEY_MINI_APP_ICON_URL)?.let { miniAppIconUrl ->
                if (miniAppIconUrl.isNotEmpty()) {
                    // Picasso loads the URL asynchronously and puts in the default logo if the
                    // load fails.
                    Picasso.with(context)
                        .load(miniAppIconUrl)
                        .error(R.drawable.miniapp_logo_default)
                        .into(requireView().findViewById<ImageView>(R.id.miniAppIcon))
                } else {
                    requireView().findViewById<ImageView>(R.id.miniAppIcon).setImageResource(R.drawable.miniapp_logo_default)
                }
            } ?: run {
                requireView().findViewById<ImageView>(R.id.miniAppIcon).setImageResource(R.drawable.miniapp_logo_default)
            }
        }

        // Cancel stores the flag and closes only the dialog, leaving the mini app screen open.
        requireView().findViewById<Button>(R.id.closeDialogCancelButton).setOnClickListener {
            putKeyCloseMessageModal()
            dismiss()
        }

        // The safe cast gives null for any host other than MiniAppActivity, in which case only the
        // dialog closes.
        requireView().findViewById<Button>(R.id.closeDialogBackButton).setOnClickListener {
            putKeyCloseMessageModal()
            (activity as? MiniAppActivity)?.finish()
            dismiss()
        }
    }

    // モーダル表示済みフラグを保存する
    private fun putKeyCloseMessageModal() {
        // Always writes true under the fixed key "openCloseMessageModalInMiniApp", using the
        // application instance as context; nothing in this class reads or clears it.
        PrefUtil.putSpValBoolean(WalletApplication.getInstance(), "openCloseMessageModalInMiniApp", true)
    }
}
