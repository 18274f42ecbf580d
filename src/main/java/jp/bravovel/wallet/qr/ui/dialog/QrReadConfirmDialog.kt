/*
 * Shows a confirmation dialog before a payment: the store name, the amount and close and back
 * buttons, plus either a coupon section for scanned or typed QR payments or the billing month,
 * handling charge, net amount, invoice number and a consent checkbox for bill payments. The caller
 * puts the type and display values into the arguments bundle under the companion keys and sets
 * callback. onCreateView picks the layout from the type, and onViewCreated fills it through
 * commonSetting and then qrCodeTypeSetting or invoiceTypeSetting. Each button tap reports to
 * callback and then dismisses, and onResume and onPause show and remove a coupon error alert.
 */
package jp.bravovel.wallet.qr.ui.dialog

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.DialogFragment

import jp.bravovel.wallet.R
import jp.bravovel.wallet.constants.GaFbConstants
import jp.bravovel.wallet.core.extension.gone
import jp.bravovel.wallet.core.extension.invisible
import jp.bravovel.wallet.core.extension.toInvoiceFormat
import jp.bravovel.wallet.core.extension.typeface
import jp.bravovel.wallet.core.extension.visible
import jp.bravovel.wallet.core.util.PaymentInfoCacheHelper
import jp.bravovel.wallet.enums.FontType
import jp.bravovel.wallet.qr.common.QrCodeDefinitionConstants
import jp.bravovel.wallet.util.LogUtil
import jp.bravovel.wallet.util.WalletLogger
import jp.co.evvefen.smartplatform.bridge.CoreSupport

/**
 * QRリード金額確認ダイアログ
 *
 */
class QrReadConfirmDialog : DialogFragment() {

    /**
     * Argument keys. The type is an Int holding DialogType.type, the handling charge is an Int,
     * and every other value, payment included, is read as a String.
     */
    companion object {
        // ダイアログ種別キー
        const val KEY_DIALOG_TYPE = "dialog_type"
        // 店舗名キー
        const val KEY_DIALOG_STORE_NAME = "store_name"
        // 支払い予定額キー
        const val KEY_DIALOG_PAYMENT = "payment"
        // 手数料キー
        const val KEY_DIALOG_HANDLING_CHARGE = "handling_charge"
        // クーポン表示名(簡易名)キー
        const val KEY_DIALOG_COUPON_NAME = "coupon_name"
        // クーポン情報エラーキー
        const val KEY_DIALOG_COUPON_ERROR_MSG = "coupon_error_msg"
        // バーコード番号キー
        const val KEY_DIALOG_BARCODE_NUMBER = "barcode_number"
        // 請求年月キー
        const val KEY_DIALOG_BILLING_DATE = "billing_date"
    }

    // アプリコンテキスト
    private lateinit var appContext: Context

    /**
     * 確認ダイアログ種別
     */
    enum class DialogType(val type: Int) {
        // 読取
        DIALOG_TYPE_READ(0),
        // 入力
        DIALOG_TYPE_INPUT(1),
        // 払い込み
        DIALOG_TYPE_INVOICE(2)
    }

    /**
     * Held so that onPause can dismiss the alert. It is null whenever no alert is on screen.
     */
    private var couponErrorDialog: AlertDialog? = null

    /**
     * Callback listener
     */
    interface DialogListener {
        /**
         * "X"ボタンを押下されたときのコールバック
         */
        fun onClose()

        /**
         * 「戻る」ボタンを押下されたときのコールバック
         */
        fun onInputCancel()

        /**
         * 確定ボタンを押下されたときのコールバック
         */
        fun onAmountConfirm()

        /**
         * クーポン情報異常が発生したときのコールバック
         */
        fun onCouponError()
    }

    /**
     * Callback instance.
     */
    lateinit var callback: DialogListener

    /**
     *  onAttach処理
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Kept for onCreateDialog and showErrorDialog, which the fragment lifecycle runs after
        // attachment.
        appContext = context
    }

    /**
     * onCreateDialog処理
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        LogUtil.d("onCreateDialog")
        // The layout is set here only for the invoice type or when there are no arguments. For the
        // other types, the dialog shows the view from onCreateView, which DialogFragment places in
        // its dialog.
        val dialog = Dialog(appContext)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val args = arguments
        if (args != null) {
            val type = args.getInt(KEY_DIALOG_TYPE)
            if (type == DialogType.DIALOG_TYPE_INVOICE.type) {
                // 公共料金画面の場合
                dialog.setContentView(R.layout.dialog_invoice_pay_read_confirm)
            }
        } else {
            dialog.setContentView(R.layout.dialog_qr_read_confirm)
        }
        dialog.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        // Back presses and outside taps do not close the dialog, so only the buttons, each of
        // which notifies callback, can end it.
        setCancelable(false)
        return dialog
    }

    /**
     * onCreateView処理
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        LogUtil.d("onCreateView")
        val args = arguments
        if (args != null) {
            val type = args.getInt(KEY_DIALOG_TYPE)
            if (type == DialogType.DIALOG_TYPE_INVOICE.type) {
                // 公共料金画面の場合
                return inflater.inflate(R.layout.dialog_invoice_pay_read_confirm, container, false)
            }
        }
        return inflater.inflate(R.layout.dialog_qr_read_confirm, container, false)
    }

    /**
     * onViewCreated処理
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        LogUtil.d("onViewCreated")
        super.onViewCreated(view, savedInstanceState)
        // 引数からダイアログの種類を判断
        val args = arguments
        // A missing type reads as 0, which is DIALOG_TYPE_READ. An unknown number gets no text or
        // listeners at all.
        if (args != null) {
            val type = args.getInt(KEY_DIALOG_TYPE)
            if (type == DialogType.DIALOG_TYPE_INPUT.type) {
                // Only the input type shows the back button. invisible() on the other types keeps
                // its space in the layout.
                requireView().findViewById<LinearLayout>(R.id.qrReadPaymntCancel).visible()
                commonSetting(args)
                qrCodeTypeSetting(args)
            } else if (type == DialogType.DIALOG_TYPE_READ.type) {
                requireView().findViewById<LinearLayout>(R.id.qrReadPaymntCancel).invisible()
                commonSetting(args)
                qrCodeTypeSetting(args)
            } else if (type == DialogType.DIALOG_TYPE_INVOICE.type) {
                requireView().findViewById<LinearLayout>(R.id.qrReadPaymntCancel).invisible()
                commonSetting(args)
                invoiceTypeSetting(args)
            }
        }
    }

    /**
     * onResume処理
     */
    override fun onResume() {
        // The alert is shown again on every resume while the error message argument is non-empty,
        // because onPause removes it each time.
        super.onResume()
        val args = arguments
        if (args != null) {
            val couponErrorMsg = args.getString(KEY_DIALOG_COUPON_ERROR_MSG)
            if (couponErrorMsg != null && couponErrorMsg.isNotEmpty()) {
                showErrorDialog(couponErrorMsg)
            }
        }
    }

    /**
     * onPause処理
     */
    override fun onPause() {
        super.onPause()
        // Dismissing here means no alert window is left attached while the fragment is paused.
        couponErrorDialog?.let { dialog ->
            dialog.dismiss()
            couponErrorDialog = null
        }
    }

    /**
     * エラーダイアログを表示
     */
    private fun showErrorDialog(msg: String) {
        // Nothing is shown if the fragment has no activity. If the activity is finishing, the
        // alert is built but dropped without being shown.
        activity?.let { activity ->
            couponErrorDialog = AlertDialog.Builder(appContext)
                .setMessage(msg)
                .setPositiveButton(R.string.dialog_ok) { _, _ ->
                    callback.onCouponError()
                }
                .setCancelable(false)
                .create()
            if (!activity.isFinishing) {
                couponErrorDialog?.show()
            } else {
                couponErrorDialog = null
            }
        }
    }

    /**
     * 共通設定を行う
     */
    private fun commonSetting(args: Bundle) {
        LogUtil.d("commonSetting")
        // 店舗名を設定する
        args.getString(KEY_DIALOG_STORE_NAME, "").also {
            // A missing store name shows as an empty string.
            requireView().findViewById<TextView>(R.id.qrReadStoreName)?.text = it
        }
        // 戻るボタンを設定する
        requireView().findViewById<LinearLayout>(R.id.qrReadPaymntCancel)?.setOnClickListener {
            // isFastDoubleClick filters repeated taps, so the callback and dismiss run once per
            // burst of taps.
            if (!CoreSupport.isFastDoubleClick()) {
                // The callback runs before dismiss, so the listener acts while the dialog is still
                // attached.
                callback.onInputCancel()
                dismiss()
            }
        }
        // X閉じるボタンを設定する
        requireView().findViewById<ImageView>(R.id.readConfirmClose)?.setOnClickListener {
            if (!CoreSupport.isFastDoubleClick()) {
                callback.onClose()
                dismiss()
            }
        }
    }

    /**
     * QRコードタイプの設定を行う
     */
    private fun qrCodeTypeSetting(args: Bundle) {
        LogUtil.d("qrCodeTypeSetting")
        // 確定ボタンを設定する
        requireView().findViewById<ImageButton>(R.id.amountConfirm)?.setOnClickListener {
            if (!CoreSupport.isFastDoubleClick()) {
                val coupon = PaymentInfoCacheHelper.getCoupon()
                // A null coupon or an empty cid both count as not set for the analytics event.
                if (coupon?.cid.isNullOrEmpty()) {
                    // QRリード画面クリック_クーポン未設定
                    WalletLogger.sendGaCxaCategoryActionLog(
                        GaFbConstants.Category.QR_READ_CONFIRM_CLICK.categoryName, GaFbConstants.Action.QR_READ_CONFIRM_PAY_COPUON_NOT_SET.actionName
                    )
                } else {
                    // QRリード画面クリック_クーポン設定済
                    WalletLogger.sendGaCxaCategoryActionLog(
                        GaFbConstants.Category.QR_READ_CONFIRM_CLICK.categoryName, GaFbConstants.Action.QR_READ_CONFIRM_PAY_COPUON_SET.actionName
                    )
                }
                callback.onAmountConfirm()
                dismiss()
            }
        }
        args.getString(KEY_DIALOG_PAYMENT, "").also {
            // The payment must be a decimal integer string, because toLong throws
            // NumberFormatException on anything else, including the "" default. For example,
            // "12345" shows as "¥12,345".
            requireView().findViewById<TextView>(R.id.qrReadConfPaymntAmt)?.text = toMoneyString(it.toLong())
        }
        requireView().findViewById<TextView>(R.id.qrReadConfPaymntAmt)?.let { view ->
            view.typeface(FontType.AVENIR_LIGHT)
        }
        val couponName = args.getString(KEY_DIALOG_COUPON_NAME)
        // A null or empty coupon name hides both the coupon caution text and the coupon row.
        if (couponName.isNullOrEmpty()) {
            // 未選択時
            requireView().findViewById<TextView>(R.id.readCouponCautionArea).gone()
            requireView().findViewById<LinearLayout>(R.id.readCouponArea).gone()
        } else {
            // 選択時
            requireView().findViewById<TextView>(R.id.readCouponText)?.text = couponName
            // The coupon name is underlined by setting the flag on the text paint.
            requireView().findViewById<TextView>(R.id.readCouponText)?.paint?.isUnderlineText = true
            requireView().findViewById<TextView>(R.id.readCouponCautionArea).visible()
            requireView().findViewById<LinearLayout>(R.id.readCouponArea).visible()
        }
    }

    /**
     * 請求書払いタイプの設定を行う
     */
    private fun invoiceTypeSetting(args: Bundle) {
        LogUtil.d("invoiceTypeSetting")
        // 確定ボタンを設定する
        requireView().findViewById<Button>(R.id.invoiceAmountConfirm)?.setOnClickListener {
            if (!CoreSupport.isFastDoubleClick()) {
                // 公共料金確認_支払い確定
                WalletLogger.sendGaCxaCategoryActionLog(
                    GaFbConstants.Category.INVOICE_PAY_READ_CONFIRM_CLICK.categoryName, GaFbConstants.Action.INVOICE_PAY_READ_CONFIRM_PAYMENT_CONFIRM.actionName
                )
                callback.onAmountConfirm()
                dismiss()
            }
        }
        // 請求年月
        args.getString(KEY_DIALOG_BILLING_DATE, "").also {
            requireView().findViewById<TextView>(R.id.billingDate)?.text = it
        }
        // 支払い予定額
        val payment = args.getString(KEY_DIALOG_PAYMENT)
        // A missing payment leaves the amount text null rather than throwing.
        requireView().findViewById<TextView>(R.id.qrReadConfPaymntAmt)?.text = payment?.let { toMoneyString(it.toLong()) }
        requireView().findViewById<TextView>(R.id.qrReadConfPaymntAmt)?.let { view ->
            view.typeface(FontType.AVENIR_LIGHT)
        }
        // 手数料
        val handlingCharge = args.getInt(KEY_DIALOG_HANDLING_CHARGE, 0)
        // The handling charge defaults to 0 when absent. The charge and net-amount rows are hidden
        // only when it equals the constant in QrCodeDefinitionConstants.
        if (handlingCharge != QrCodeDefinitionConstants.VALUE_TO_GONE_FOR_HANDLING_CHARGE) {
            // 手数料表示
            requireView().findViewById<TextView>(R.id.handlingChargeText)?.text = toMoneyString(handlingCharge.toLong())
            requireView().findViewById<TextView>(R.id.handlingChargeText)?.let { view ->
                view.typeface(FontType.AVENIR_LIGHT)
            }
            // 支払額
            val payAmount = payment?.toLong()?.minus(handlingCharge)
            requireView().findViewById<TextView>(R.id.inVoicePayAmtText)?.text = payAmount?.let { toMoneyString(it) }
            requireView().findViewById<TextView>(R.id.inVoicePayAmtText)?.let { view ->
                view.typeface(FontType.AVENIR_LIGHT)
            }
        } else {
            // 手数料非表示
            requireView().findViewById<LinearLayout>(R.id.handlingChargeArea).gone()
            requireView().findViewById<LinearLayout>(R.id.invoicePayAmtArea).gone()
        }
        // 請求番号
        args.getString(KEY_DIALOG_BARCODE_NUMBER, "")?.let {
            // If toInvoiceFormat returns null, the number shows as blank.
            requireView().findViewById<TextView>(R.id.invoiceNumberText)?.text = it.toInvoiceFormat() ?: ""
        }
        // Tapping anywhere in the area toggles the checkbox, and the confirm button's enabled
        // state then follows the checked state. This means payment can only be confirmed while the
        // box is checked.
        requireView().findViewById<LinearLayout>(R.id.confirmCheckArea)?.setOnClickListener {
            // チェックボックスの切替
            requireView().findViewById<CheckBox>(R.id.confirmCheck).isChecked =
                !requireView().findViewById<CheckBox>(R.id.confirmCheck).isChecked
            // 確定ボタン制御
            requireView().findViewById<Button>(R.id.invoiceAmountConfirm).isEnabled =
                requireView().findViewById<CheckBox>(R.id.confirmCheck).isChecked
        }
    }

    /**
     * 数値を"￥"付き＋カンマ区切り文字に変換する
     *
     * @return カンマ区切りの文字
     */
    private fun toMoneyString(value: Long): String {
        // The grouping separator comes from the default locale. For example, 1234567 becomes
        // "¥1,234,567" in locales that group with commas.
        return String.format("¥%,d", value)
    }

}
