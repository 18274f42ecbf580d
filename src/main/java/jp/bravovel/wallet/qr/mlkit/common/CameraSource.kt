package jp.bravovel.wallet.qr.mlkit.common

import android.app.Activity
import android.graphics.ImageFormat
import android.graphics.SurfaceTexture
import android.hardware.Camera
import android.view.Surface
import android.view.WindowManager
import com.google.android.gms.common.images.Size
import com.google.mlkit.common.MlKitException
import jp.bravovel.wallet.util.LogUtil
import java.io.IOException
import java.nio.ByteBuffer

/**
 * Back camera source for the QR reader: shows the preview on a SurfaceTexture and hands each
 * preview frame (NV21) to the frame processor on its own thread, the latest frame first.
 */
@Suppress("DEPRECATION")
class CameraSource(private val activity: Activity, private val graphicOverlay: GraphicOverlay) {

    private var camera: Camera? = null
    private var rotationDegrees = 0
    private var previewSize: Size? = null
    private var processingThread: Thread? = null
    private val processingRunnable = FrameProcessingRunnable()
    private val processorLock = Any()
    private var frameProcessor: VisionImageProcessor? = null

    /** Buffers handed to the camera, keyed by their array so the frame can be wrapped again. */
    private val bytesToByteBuffer = HashMap<ByteArray, ByteBuffer>()

    /** Opens the camera and starts the preview on the given texture and the frame thread. */
    @Synchronized
    @Throws(IOException::class)
    fun start(surfaceTexture: SurfaceTexture?): CameraSource {
        if (camera != null) {
            return this
        }
        camera = createCamera().also {
            it.setPreviewTexture(surfaceTexture)
            it.startPreview()
        }
        processingThread = Thread(processingRunnable).also {
            processingRunnable.setActive(true)
            it.start()
        }
        return this
    }

    /** Stops the preview and the frame thread and closes the camera. */
    @Synchronized
    fun stop() {
        processingRunnable.setActive(false)
        processingThread?.let {
            try {
                it.join()
            } catch (e: InterruptedException) {
                LogUtil.d("Frame processing thread interrupted on stop.")
            }
        }
        processingThread = null
        camera?.let {
            it.stopPreview()
            it.setPreviewCallbackWithBuffer(null)
            try {
                it.setPreviewTexture(null)
            } catch (e: Exception) {
                LogUtil.e("Failed to clear camera preview: $e")
            }
            it.release()
        }
        camera = null
        bytesToByteBuffer.clear()
    }

    /** Stops the camera and the frame processor for good. */
    fun release() {
        // Stopped before taking the processor lock: stop() waits for the frame thread, which may be
        // waiting for that lock.
        stop()
        synchronized(processorLock) {
            processingRunnable.release()
            frameProcessor?.stop()
        }
    }

    fun setMachineLearningFrameProcessor(processor: VisionImageProcessor) {
        synchronized(processorLock) {
            frameProcessor?.stop()
            frameProcessor = processor
        }
    }

    @Throws(IOException::class)
    private fun createCamera(): Camera {
        val cameraId = (0 until Camera.getNumberOfCameras()).firstOrNull {
            Camera.CameraInfo().also { info -> Camera.getCameraInfo(it, info) }.facing == CAMERA_FACING_BACK
        } ?: throw IOException("Could not find requested camera.")
        val camera = Camera.open(cameraId)
        val parameters = camera.parameters
        val size = parameters.supportedPreviewSizes.minByOrNull {
            Math.abs(it.width - REQUESTED_PREVIEW_WIDTH) + Math.abs(it.height - REQUESTED_PREVIEW_HEIGHT)
        } ?: throw IOException("Could not find suitable preview size.")
        previewSize = Size(size.width, size.height)
        parameters.setPreviewSize(size.width, size.height)
        parameters.previewFormat = ImageFormat.NV21
        if (parameters.supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.focusMode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE
        }
        setRotation(camera, parameters, cameraId)
        camera.parameters = parameters
        camera.setPreviewCallbackWithBuffer { data, _ -> processingRunnable.setNextFrame(data, camera) }
        // Four buffers: one being processed, one waiting and two for the camera to fill.
        repeat(4) { camera.addCallbackBuffer(createPreviewBuffer(size.width, size.height)) }
        return camera
    }

    /** Turns the preview upright for the display and keeps the angle for the frame metadata. */
    private fun setRotation(camera: Camera, parameters: Camera.Parameters, cameraId: Int) {
        val windowManager = activity.getSystemService(Activity.WINDOW_SERVICE) as WindowManager
        val degrees = when (windowManager.defaultDisplay.rotation) {
            Surface.ROTATION_90 -> 90
            Surface.ROTATION_180 -> 180
            Surface.ROTATION_270 -> 270
            else -> 0
        }
        val cameraInfo = Camera.CameraInfo()
        Camera.getCameraInfo(cameraId, cameraInfo)
        val angle = (cameraInfo.orientation - degrees + 360) % 360
        rotationDegrees = angle
        camera.setDisplayOrientation(angle)
        parameters.setRotation(angle)
    }

    private fun createPreviewBuffer(width: Int, height: Int): ByteArray {
        val bitsPerPixel = ImageFormat.getBitsPerPixel(ImageFormat.NV21)
        val sizeInBits = width.toLong() * height * bitsPerPixel
        val bufferSize = Math.ceil(sizeInBits / 8.0).toInt() + 1
        val byteArray = ByteArray(bufferSize)
        val buffer = ByteBuffer.wrap(byteArray)
        bytesToByteBuffer[byteArray] = buffer
        return byteArray
    }

    /** Takes the newest preview frame and runs the processor on it, one frame at a time. */
    private inner class FrameProcessingRunnable : Runnable {
        private val lock = Object()
        private var active = true
        private var pendingFrameData: ByteBuffer? = null

        fun release() {
            synchronized(lock) { pendingFrameData = null }
        }

        fun setActive(active: Boolean) {
            synchronized(lock) {
                this.active = active
                lock.notifyAll()
            }
        }

        fun setNextFrame(data: ByteArray, camera: Camera) {
            synchronized(lock) {
                pendingFrameData?.let {
                    camera.addCallbackBuffer(it.array())
                    pendingFrameData = null
                }
                val buffer = bytesToByteBuffer[data]
                if (buffer == null) {
                    LogUtil.d("Skipping frame. Could not find ByteBuffer associated with the image data from the camera.")
                    return
                }
                pendingFrameData = buffer
                lock.notifyAll()
            }
        }

        override fun run() {
            while (true) {
                var data: ByteBuffer
                synchronized(lock) {
                    while (active && pendingFrameData == null) {
                        try {
                            lock.wait()
                        } catch (e: InterruptedException) {
                            return
                        }
                    }
                    if (!active) {
                        return
                    }
                    data = pendingFrameData ?: return
                    pendingFrameData = null
                }
                try {
                    synchronized(processorLock) {
                        val size = previewSize ?: return
                        frameProcessor?.process(
                            data,
                            FrameMetadata(size.width, size.height, rotationDegrees, CAMERA_FACING_BACK),
                            graphicOverlay
                        )
                    }
                } catch (e: MlKitException) {
                    LogUtil.e("Exception thrown from receiver: $e")
                } finally {
                    camera?.addCallbackBuffer(data.array())
                }
            }
        }
    }

    companion object {
        const val CAMERA_FACING_BACK = Camera.CameraInfo.CAMERA_FACING_BACK
        private const val REQUESTED_PREVIEW_WIDTH = 1280
        private const val REQUESTED_PREVIEW_HEIGHT = 720

        /** The preview size chosen when the camera was opened; null before that. */
        fun getPreviewSize(cameraSource: CameraSource): Size? = cameraSource.previewSize
    }
}
