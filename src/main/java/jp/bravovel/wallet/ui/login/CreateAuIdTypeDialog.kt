/*
 * Shows a title-less dialog with three buttons, each of which forwards the user's choice to the
 * listener in callback and then closes the dialog. The host must set callback before a button is
 * pressed. If callback is null, the dialog still dismisses but nobody is told. A press that
 * CoreSupport.isFastDoubleClick() flags is ignored and leaves the dialog open.
 */
package jp.bravovel.wallet.ui.login

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button

import androidx.fragment.app.DialogFragment

import jp.bravovel.wallet.R
import jp.co.evvefen.smartplatform.bridge.CoreSupport

class CreateAuIdTypeDialog : DialogFragment() {
    interface DialogListener {
        fun onAuContractCreateButton()
        fun onUqLoginCreateButton()
        fun onOpenLoginCreateButton()
    }

    private var appContext: Context? = null
    /**
     * Plain field, not saved in the fragment's arguments, so after the fragment is recreated it is
     * null until the host sets it again.
     */
    var callback: DialogListener? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        appContext = context
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // This has to run before the dialog gets its content view, which is why it is done here
        // rather than in onCreateView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_create_au_id_type, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<Button>(R.id.auContractCreateButton).setOnClickListener {
            // A flagged press returns early, so neither the listener nor dismiss runs for it.
            if (CoreSupport.isFastDoubleClick()) return@setOnClickListener
            callback?.onAuContractCreateButton()
            // Dismissing after the callback means the listener runs while the dialog is still
            // attached.
            dismiss()
        }

        view.findViewById<Button>(R.id.uqCreateButton).setOnClickListener {
            if (CoreSupport.isFastDoubleClick()) return@setOnClickListener
            callback?.onUqLoginCreateButton()
            dismiss()
        }

        view.findViewById<Button>(R.id.openCreateButton).setOnClickListener {
            if (CoreSupport.isFastDoubleClick()) return@setOnClickListener
            callback?.onOpenLoginCreateButton()
            dismiss()
        }
    }
}
