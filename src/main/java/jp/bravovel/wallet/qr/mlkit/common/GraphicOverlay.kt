package jp.bravovel.wallet.qr.mlkit.common

import android.content.Context
import android.util.AttributeSet
import android.view.View

/**
 * Transparent view laid over the camera preview. The barcode processor clears it for each result
 * and redraws it with postInvalidate().
 */
class GraphicOverlay(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    /** Drops whatever was drawn for the previous frame. */
    fun clear() {
        postInvalidate()
    }
}
