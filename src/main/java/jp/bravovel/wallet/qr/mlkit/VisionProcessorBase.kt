package jp.bravovel.wallet.qr.mlkit

import android.graphics.Bitmap
import androidx.annotation.GuardedBy
import com.google.android.gms.tasks.Task
import com.google.mlkit.vision.common.InputImage
import jp.bravovel.wallet.qr.mlkit.common.FrameMetadata
import jp.bravovel.wallet.qr.mlkit.common.GraphicOverlay
import jp.bravovel.wallet.qr.mlkit.common.VisionImageProcessor
import java.nio.ByteBuffer

/**
 * Runs one detection at a time on NV21 camera frames. A frame that arrives while another is being
 * detected replaces any earlier waiting frame, so only the latest one is detected next.
 */
abstract class VisionProcessorBase<T> : VisionImageProcessor {

    @GuardedBy("this")
    private var latestImage: ByteBuffer? = null

    @GuardedBy("this")
    private var latestImageMetaData: FrameMetadata? = null

    @GuardedBy("this")
    private var processingImage: ByteBuffer? = null

    @GuardedBy("this")
    private var processingMetaData: FrameMetadata? = null

    @Synchronized
    override fun process(data: ByteBuffer, frameMetadata: FrameMetadata, graphicOverlay: GraphicOverlay) {
        latestImage = data
        latestImageMetaData = frameMetadata
        if (processingImage == null && processingMetaData == null) {
            processLatestImage(graphicOverlay)
        }
    }

    @Synchronized
    private fun processLatestImage(graphicOverlay: GraphicOverlay) {
        processingImage = latestImage
        processingMetaData = latestImageMetaData
        latestImage = null
        latestImageMetaData = null
        val data = processingImage ?: return
        val metadata = processingMetaData ?: return
        val image = InputImage.fromByteBuffer(
            data, metadata.width, metadata.height, metadata.rotation, InputImage.IMAGE_FORMAT_NV21
        )
        detectInImage(image)
            .addOnSuccessListener { results ->
                onSuccess(null, results, metadata, graphicOverlay)
                processLatestImage(graphicOverlay)
            }
            .addOnFailureListener { e ->
                onFailure(e)
                processLatestImage(graphicOverlay)
            }
    }

    override fun stop() {}

    protected abstract fun detectInImage(image: InputImage): Task<T>

    protected abstract fun onSuccess(
        originalCameraImage: Bitmap?,
        results: T,
        frameMetadata: FrameMetadata,
        graphicOverlay: GraphicOverlay
    )

    protected abstract fun onFailure(e: Exception)
}
