package jp.bravovel.wallet.qr.mlkit.common

import com.google.mlkit.common.MlKitException
import java.nio.ByteBuffer

/**
 * Receives raw frame bytes with their metadata and draws results on the overlay. process() may
 * throw MlKitException, which callers must handle.
 */
interface VisionImageProcessor {

    /** Processes the images that get passed in.  */
    @Throws(MlKitException::class)
    fun process(data: ByteBuffer, frameMetadata: FrameMetadata, graphicOverlay: GraphicOverlay)

    /** Stops the underlying machine learning model and release resources.  */
    fun stop()
}
