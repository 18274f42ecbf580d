/*
 * Starts a barcode scanner limited to one-dimensional formats, with PontaRelationCaptureActivity
 * as the capture screen. A null or non-Activity context returns without scanning.
 */
package jp.bravovel.wallet.util.trans

import android.app.Activity
import android.content.Context
import com.google.zxing.integration.android.IntentIntegrator
import jp.bravovel.wallet.ui.pontarelation.PontaRelationCaptureActivity

/**
 * ポンタ連携画面遷移用ユーティリティクラス。
 */
object PontaRelationTransHelper {

    /**
     * バーコードキャプチャー表示
     */
    fun movePontaRelationCapture(context: Context?) {
        context?.let {
            val activity = it as? Activity ?: return
            val integrator = IntentIntegrator(activity)
            // This uses ONE_D_CODE_TYPES instead of the QR_CODE format used by the charge
            // scanners; the other settings match theirs.
            integrator.setDesiredBarcodeFormats(IntentIntegrator.ONE_D_CODE_TYPES)
            integrator.setCaptureActivity(PontaRelationCaptureActivity::class.java)
            integrator.setOrientationLocked(false)
            integrator.setBeepEnabled(false)
            integrator.setBarcodeImageEnabled(true)
            integrator.initiateScan()
        }
    }
}
