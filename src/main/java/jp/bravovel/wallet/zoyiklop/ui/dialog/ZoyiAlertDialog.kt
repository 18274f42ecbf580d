package jp.bravovel.wallet.zoyiklop.ui.dialog

import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle

import androidx.fragment.app.DialogFragment

/**
 * 位置情報サービス同意画面のダイアログ。
 * ボタン押下で閉じ、肯定ボタンのときは呼び出し元アクティビティの ZoyiOnclickListener に知らせる。
 */
class ZoyiAlertDialog : DialogFragment() {
    interface ZoyiOnclickListener {
        fun positiveClick()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val listener = DialogInterface.OnClickListener { _, which ->
            if (which == Dialog.BUTTON_POSITIVE) {
                (activity as? ZoyiOnclickListener)?.positiveClick()
            }
            dismiss()
        }

        val builder = AlertDialog.Builder(context)
        builder.setTitle(arguments?.getString(ARG_KEY_TITLE))
        builder.setMessage(arguments?.getString(ARG_KEY_MESSAGE))
        // 空文字のボタンは表示されない
        builder.setNegativeButton(arguments?.getString(ARG_KEY_NEGATIVE_TEXT), listener)
        builder.setPositiveButton(arguments?.getString(ARG_KEY_POSITIVE_TEXT), listener)
        isCancelable = false

        return builder.create()
    }

    companion object {
        private const val ARG_KEY_TITLE = "title"
        private const val ARG_KEY_MESSAGE = "message"
        private const val ARG_KEY_NEGATIVE_TEXT = "negativeText"
        private const val ARG_KEY_POSITIVE_TEXT = "positiveText"

        fun createDialog(title: String, message: String, negativeText: String, positiveText: String): ZoyiAlertDialog {
            return ZoyiAlertDialog().apply {
                arguments = Bundle().apply {
                    putString(ARG_KEY_TITLE, title)
                    putString(ARG_KEY_MESSAGE, message)
                    putString(ARG_KEY_NEGATIVE_TEXT, negativeText)
                    putString(ARG_KEY_POSITIVE_TEXT, positiveText)
                }
            }
        }
    }
}
