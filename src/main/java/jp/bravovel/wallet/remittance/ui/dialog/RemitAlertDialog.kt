/*
 * Shows a two-button alert that cannot be cancelled. The companion factory stores its title,
 * message, button labels and an integer in the fragment arguments. When the positive button is
 * tapped and the hosting activity implements the listener interface, that integer is passed to it.
 * Either button then closes the dialog.
 */
package jp.bravovel.wallet.remittance.ui.dialog

import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle

import androidx.fragment.app.DialogFragment

class RemitAlertDialog : DialogFragment(){
    interface RemitOnclickListener {
        fun positiveClick(param : Int? = 0)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val listener = DialogInterface.OnClickListener { _, which ->
            activity?.let {
                if (it is RemitOnclickListener) {
                    if (which == Dialog.BUTTON_POSITIVE) {
                        // This yields null if no arguments bundle is set; createDialog always
                        // stores this key.
                        it.positiveClick(arguments?.getInt(ARG_KEY_PARAM))
                    }
                }
            }
            // This runs for both buttons, so the negative button only closes the dialog.
            dismiss()
        }

        val builder = AlertDialog.Builder(context)
        builder.setTitle(arguments?.getString(ARG_KEY_TITLE))
        builder.setMessage(arguments?.getString(ARG_KEY_MESSAGE))

        builder.setNegativeButton(arguments?.getString(ARG_KEY_NEGATIVE_TEXT), listener)
        builder.setPositiveButton(arguments?.getString(ARG_KEY_POSITIVE_TEXT), listener)
        // Back presses and outside touches are ignored, so the user must pick a button.
        isCancelable = false

        return builder.create()
    }

    companion object {

        private const val ARG_KEY_TITLE = "title"
        private const val ARG_KEY_MESSAGE = "message"
        private const val ARG_KEY_NEGATIVE_TEXT = "negativeText"
        private const val ARG_KEY_POSITIVE_TEXT = "positiveText"
        private const val ARG_KEY_PARAM = "param"

        /**
         * The title and negative label default to empty strings, and param defaults to 0.
         */
        fun createDialog(
            title: String = "",
            message: String,
            negativeText: String = "",
            positiveText: String,
            param: Int = 0
        ): RemitAlertDialog {
            val alertDialog = RemitAlertDialog()
            val args = Bundle()
            args.putString(ARG_KEY_TITLE, title)
            args.putString(ARG_KEY_MESSAGE, message)
            args.putString(ARG_KEY_NEGATIVE_TEXT, negativeText)
            args.putString(ARG_KEY_POSITIVE_TEXT, positiveText)
            args.putInt(ARG_KEY_PARAM, param)
            alertDialog.arguments = args

            return alertDialog
        }
    }
}
