/*
 * Shows a dialog where the user confirms or edits a payment amount for the store named in its
 * arguments, then reports the result through DialogListener. Arguments carry the store name, a
 * prefilled amount and an optional coupon error message. onViewCreated wires the amount field, the
 * close, OK and clear buttons, and checks every edit with checkPayMaxValue against a limit parsed
 * from the "paymaxvalue" whitelist entries. OK is enabled only while the amount is non-empty, has
 * no leading zero and stays below that limit. A coupon error message makes onResume show an
 * AlertDialog, which onPause dismisses, and stops the keyboard from being forced open.
 */
package jp.bravovel.wallet.qr.ui.dialog

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import jp.bravovel.wallet.R
import jp.bravovel.wallet.activity.WalletApplication
import jp.bravovel.wallet.db.entity.ControlUrlEntity
import jp.bravovel.wallet.util.ControlUrlInfoHelper
import jp.bravovel.wallet.util.LogUtil
import jp.co.evvefen.smartplatform.bridge.CoreSupport

class QrReadConfirmInputDialog : DialogFragment() {
    private lateinit var appContext: Context
    /**
     * Kept so that onPause can dismiss the coupon error alert. It is reset to null after a
     * dismiss, and also when the activity is already finishing at show time.
     */
    private var couponErrorDialog: AlertDialog? = null

    companion object {
        const val KEY_DIALOG_STORE_NAME = "store_name"
        const val KEY_DIALOG_PAYMNT = "paymnt"
        const val KEY_DIALOG_COUPON_ERROR_MSG = "coupon_error_msg"
        const val KEY_DIALOG_COUPON_NAME = "coupon_name"
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // onCreateDialog, the clear button and showErrorDialog all read appContext, so none of
        // them may run before attach.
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

        /**
         * Called from the OK button of the coupon error alert. The fragment does not dismiss
         * itself on that path.
         */
        fun onCouponError()

        /**
         * OKボタンを押下時に呼ばれる
         */
        fun onOk(inputPayment: String)
    }

    /**
     * setCancelable(false) on the fragment means back presses and outside taps do not close it.
     * Only the close and OK buttons call dismiss.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return Dialog(appContext).apply {
            // タイトル非表示
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            setContentView(R.layout.dialog_qr_read_confirm_input)
            window?.setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
            )
            this@QrReadConfirmInputDialog.setCancelable(false)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? =
        inflater.inflate(R.layout.dialog_qr_read_confirm_input, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val application =
            WalletApplication().get(context)
        val controlUrlInfo = ControlUrlInfoHelper.getControlUrlInfo(application)
        // Computed once and captured by the text watcher, so a changed whitelist only takes effect
        // when the view is recreated. A null value means no upper limit is checked.
        val payMaxValue = getPayMaxValue(
            controlUrlInfo?.getWhitelistValue("paymaxvalue")
        )

        val storeName =
            arguments?.getString(KEY_DIALOG_STORE_NAME, "")
        view.findViewById<TextView>(R.id.qrReadStoreName).apply {
            text = storeName
        }

        // 決済金額初期表示
        arguments?.getString(KEY_DIALOG_PAYMNT, "")?.also {
            // The watcher is attached only after this point, so setText does not trigger it. That
            // is why validation and the clear-button state are run by hand for the prefilled
            // value.
            view.findViewById<EditText>(R.id.qrReadPaymntAmt).setText(it)
            checkPayMaxValue(it, payMaxValue)
            priceClearButtonControl()
        }

        view.findViewById<EditText>(R.id.qrReadPaymntAmt)
            .addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                    LogUtil.d("beforeTextChanged() : $s")
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    LogUtil.d("onTextChanged() : $s")
                }

                // Each edit re-runs validation, which toggles OK and the limit error text, and
                // then updates the clear button's visibility.
                override fun afterTextChanged(s: Editable?) {
                    val inputPaymentAmt = s.toString()
                    checkPayMaxValue(inputPaymentAmt, payMaxValue)
                    priceClearButtonControl()
                }
            }
            )

        view.findViewById<ImageView>(R.id.readConfirmInputClose).run {
            setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    // CoreSupport.isFastDoubleClick filters repeated taps. Otherwise the keyboard
                    // is hidden, the listener is told, and the dialog is dismissed, in that order.
                    if (!CoreSupport.isFastDoubleClick()) {
                        hidekeyboard(view)
                        callback.onClose()
                        dismiss()
                    }
                }
            })
        }

        // 金額入力OK
        view.findViewById<Button>(R.id.amountOk).run {
            setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    if (!CoreSupport.isFastDoubleClick()) {
                        hidekeyboard(view)
                        // The field is read at tap time and passed on as typed. Its only check is
                        // that the button was enabled by checkPayMaxValue.
                        val inputPaymentAmt = requireView().findViewById<EditText>(R.id.qrReadPaymntAmt).text.toString()
                        callback.onOk(inputPaymentAmt)

                        dismiss()
                    }
                }
            })
        }

        // 金額クリアボタン
        view.findViewById<ImageView>(R.id.qrReadPriceClear).run {
            setOnClickListener(object : View.OnClickListener {
                override fun onClick(p0: View?) {
                    if (!CoreSupport.isFastDoubleClick()) {
                        val errorText = requireView().findViewById<TextView>(R.id.pay_max_over)
                        // エラー文を非表示にする
                        errorText.visibility = View.INVISIBLE
                        // テキストフィールドをクリアする
                        val text = requireView().findViewById<EditText>(R.id.qrReadPaymntAmt)
                        // Clearing the text fires afterTextChanged, which disables OK and hides
                        // this clear button again.
                        text.editableText.clear()
                        // テキストフィールドにフォーカスを当て
                        requireView().findViewById<EditText>(R.id.qrReadPaymntAmt).requestFocus()
                        // ソフトキーボードを表示する
                        (appContext.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?)
                            ?.showSoftInput(requireView().findViewById<EditText>(R.id.qrReadPaymntAmt), 0)
                    }
                }
            })
        }

        // When a coupon error message is present, the soft keyboard is not forced visible, because
        // onResume puts the error alert over this dialog.
        if (shouldShowCouponError()) return

        getDialog()?.window?.setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
        )
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so a fresh alert is built after each pause. The earlier alert was
        // already dismissed by onPause.
        arguments?.getString(KEY_DIALOG_COUPON_ERROR_MSG)?.takeIf { it.isNotBlank() }
            ?.let { showErrorDialog(it) }
    }

    override fun onPause() {
        super.onPause()

        // Dismissing and dropping the reference here means each resume starts with no alert held.
        couponErrorDialog?.also {
            it.dismiss()
            couponErrorDialog = null
        }
    }

    /**
     * クーポンにおけるエラーダイアログを表示すべきか判定
     *
     * @return Boolean
     */
    private fun shouldShowCouponError(): Boolean =
        arguments?.getString(KEY_DIALOG_COUPON_ERROR_MSG)?.isNotEmpty() ?: false

    /**
     * エラーダイアログの表示
     *
     * @param msg error prompt string
     */
    private fun showErrorDialog(msg: String?) {
        // Without an attached activity, no alert is built and couponErrorDialog keeps its previous
        // value.
        val activity = activity ?: return

        couponErrorDialog = AlertDialog.Builder(appContext)
            .setMessage(msg)
            .setPositiveButton(R.string.dialog_ok,
                DialogInterface.OnClickListener { _, _ ->
                    callback.onCouponError()
                })
            .setCancelable(false)
            .create()
        // If the activity is finishing, the alert is never shown and the reference is cleared.
        if (!activity.isFinishing) couponErrorDialog?.show()
        else {
            couponErrorDialog = null
        }
    }

    private fun hidekeyboard(v: View) {
        // キーボードを非表示にする
        val inputMethodManager =
            activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Uses the window token of the tapped view to hide the activity's soft keyboard.
        inputMethodManager.hideSoftInputFromWindow(v.windowToken, 0)
    }

    /**
     * @brief 入力可能決済金額を取得
     * @return Int 入力可能決済金額
     */
    private fun getPayMaxValue(infoList: List<ControlUrlEntity>?) : Int? {
        // A null or empty entry list gives null, so no limit is applied.
        if (infoList.isNullOrEmpty()) {
            return null
        }
        // Only the last entry counts. Its url has "paymaxvalue=" removed, so "paymaxvalue=50000"
        // becomes "50000" and then 50000.
        val payMaxValueStr = infoList.last().url.replace("paymaxvalue=", "")
        return changePayMaxValue(payMaxValueStr)
    }

    /**
     *  @brief payMaxValueStrをIntに変換
     *  @param payMaxValueStr 入力可能決済金額
     *  @return Int Int変換済み入力可能決済金額
     */
    private fun changePayMaxValue(payMaxValueStr:String) : Int? {
        var payMaxValue: Int?
        try {
            // Negative values, like non-numeric text, become null. For example "-1" and "abc" both
            // leave the amount without a limit.
            payMaxValue = if (payMaxValueStr.toInt() < 0) {
                null
            } else {
                payMaxValueStr.toInt()
            }
        } catch (e: NumberFormatException) {
            payMaxValue = null
        }
        return payMaxValue
    }


    /**
     * @brief payValueがpayMaxValue以上かの判定
     * @param payValue 支払い金額
     * @param payMaxValue 入力可能決済金額
     */
    private fun checkPayMaxValue(payValue: String?, payMaxValue: Int?) {
        // The branches are checked in order. Empty input and input with a leading zero disable OK
        // silently. Input at or above the limit disables OK and shows the message. Anything else
        // enables OK and hides the message.
        if (payValue.isNullOrEmpty()) {
            requireView().findViewById<Button>(R.id.amountOk).isEnabled = false
            requireView().findViewById<TextView>(R.id.pay_max_over).visibility = View.INVISIBLE
        } else if (payValue.startsWith("0")) {
            requireView().findViewById<Button>(R.id.amountOk).isEnabled = false
            requireView().findViewById<TextView>(R.id.pay_max_over).visibility = View.INVISIBLE
        } else if (payMaxValue != null && payMaxValue > 0 && payMaxValue <= payValue.toInt()) {
            val payMaxValueStr = toMoneyString(payMaxValue.toLong())
            val errString = getString(R.string.qr_read_confirm_dialog_input_error)

            val finalString= String.format(errString, payMaxValueStr)
            requireView().findViewById<Button>(R.id.amountOk).isEnabled = false
            requireView().findViewById<TextView>(R.id.pay_max_over).text = finalString
            requireView().findViewById<TextView>(R.id.pay_max_over).visibility = View.VISIBLE
        } else {
            requireView().findViewById<Button>(R.id.amountOk).isEnabled = true
            requireView().findViewById<TextView>(R.id.pay_max_over).visibility = View.INVISIBLE
        }
    }

    /**
     * @brief 数字をカンマ区切りの文字列にして返す
     * @param num 数字
     * @return カンマ区切りの文字列
     */
    private fun toMoneyString(num: Long): String {
        // The "%,d" format groups digits using the default locale, so 1234567 gives "1,234,567"
        // under an English locale.
        return String.format("%,d", num)
    }

    /**
     * @brief 金額クリアボタンの表示/非表示を判定
     */
    private fun priceClearButtonControl() {
        val text = requireView().findViewById<EditText>(R.id.qrReadPaymntAmt)
        val clearButton = requireView().findViewById<ImageView>(R.id.qrReadPriceClear)
        // The clear button stays hidden while the field is empty, so it only appears once there is
        // something to clear.
        clearButton.visibility = if(text.text.isNullOrEmpty()) View.INVISIBLE else View.VISIBLE
    }
}
