/*
 * A dialog offers two choices and reports the chosen one to a DialogListener that the caller
 * supplies. onCreateDialog removes the title bar, onCreateView inflates the layout, and
 * onViewCreated wires each button to its listener method, followed by dismiss.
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

class AuIdSettingTypeDialog : DialogFragment() {
    private var appContext: Context? = null
    /**
     * The caller assigns this. When it is null, a tap still dismisses the dialog, but no one is
     * notified.
     */
    var callback: DialogListener? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        appContext = context
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // This is requested inside onCreateDialog because a window feature cannot be requested
        // once content has been added to the window.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_au_id_setting_type, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<Button>(R.id.auContractSettingButton).setOnClickListener(
            object : View.OnClickListener {
                override fun onClick(v: View) {
                    // Taps for which CoreSupport.isFastDoubleClick returns true are ignored
                    // entirely, so they neither notify nor dismiss. On an accepted tap, the
                    // listener is called before dismiss.
                    if (!CoreSupport.isFastDoubleClick()) {
                        callback?.onAuContractSettingButton()
                        dismiss()
                    }
                }
            })

        requireView().findViewById<Button>(R.id.openSettingButton).setOnClickListener(
            object : View.OnClickListener {
                override fun onClick(v: View) {
                    if (!CoreSupport.isFastDoubleClick()) {
                        callback?.onOpenSettingButton()
                        dismiss()
                    }
                }
            })
    }

    /**
     * The caller implements this and assigns it to callback; each method matches one button in the
     * layout.
     */
    interface DialogListener {
        fun onAuContractSettingButton()
        fun onOpenSettingButton()
    }
}
