/*
 * Runs ML Kit barcode detection limited to QR and Code 128 formats and sends each decoded barcode
 * to one settable listener. detectInImage passes each InputImage to the scanner, and the resulting
 * lists arrive in onSuccess, which relays every barcode in turn. Failures are only logged, and
 * stop closes the scanner.
 */
package jp.bravovel.wallet.qr.mlkit.barcodescanning

import android.graphics.Bitmap

import com.google.android.gms.tasks.Task
import com.google.mlkit.vision.barcode.Barcode
import com.google.mlkit.vision.barcode.BarcodeScanner
import com.google.mlkit.vision.barcode.BarcodeScannerOptions
import com.google.mlkit.vision.barcode.BarcodeScanning
import com.google.mlkit.vision.common.InputImage

import java.io.IOException

import jp.bravovel.wallet.qr.mlkit.VisionProcessorBase
import jp.bravovel.wallet.qr.mlkit.common.FrameMetadata
import jp.bravovel.wallet.qr.mlkit.common.GraphicOverlay
import jp.bravovel.wallet.util.LogUtil

/** A processor to run the barcode detector */
class BarcodeScanningProcessor : VisionProcessorBase<List<Barcode>>() {
    /**
     * The scanner is built lazily on first access, so calling stop before any detection creates a
     * client only to close it.
     */
    private val detector: BarcodeScanner by lazy {
        val options =
            BarcodeScannerOptions.Builder()
                .setBarcodeFormats(
                    Barcode.FORMAT_QR_CODE,
                    Barcode.FORMAT_CODE_128
                )
                .build()
        BarcodeScanning.getClient(options)
    }

    /** コードスキャンリスナーの設定. */
    var onSuccessListener: OnSuccessListener? = null
        set(listener) {
            LogUtil.d("setOnCloseIconClickListener")
            field = listener
        }

    /**
     *  Closes the BarcodeScanner.
     */
    override fun stop() {
        // An IOException from close is logged, not rethrown.
        try {
            detector.close()
        } catch (e: IOException) {
            LogUtil.e("Exception thrown while trying to close Barcode Detector: $e")
        }
    }

    /**
     * The InputImage for processing
     */
    override fun detectInImage(image: InputImage): Task<List<Barcode>> {
        return detector.process(image)
    }

    override fun onSuccess(
        originalCameraImage: Bitmap?,
        results: List<Barcode>,
        frameMetadata: FrameMetadata,
        graphicOverlay: GraphicOverlay
    ) {
        // The overlay is cleared and then redrawn, but nothing is drawn onto it here.
        graphicOverlay.clear()
        // If no listener is set, the results are dropped; an empty list triggers no callback.
        results.forEach {
            onSuccessListener?.onSuccess(it)
        }
        graphicOverlay.postInvalidate()
    }

    override fun onFailure(e: Exception) {
        LogUtil.e("Barcode detection failed $e")
    }

    /** コードスキャンリスナー. */
    interface OnSuccessListener {
        fun onSuccess(barcode: Barcode)
    }
}
