package jp.bravovel.wallet.view

import android.content.Context
import android.util.AttributeSet
import com.journeyapps.barcodescanner.DecoratedBarcodeView

/**
 * The camera barcode reader of the capture screens (POSA, bank ATM, Ponta, remittance). Its
 * statusView, barcodeView and decoding calls are those of DecoratedBarcodeView.
 */
class WalletCompoundBarcodeView : DecoratedBarcodeView {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
}
