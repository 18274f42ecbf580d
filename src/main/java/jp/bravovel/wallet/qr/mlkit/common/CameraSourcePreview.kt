/*
 * Hosts a TextureView that fills this view group and starts a CameraSource on the view's
 * SurfaceTexture, but only once a start has been requested and the surface exists. start records
 * the source and its preview size. startIfReady is retried from start, from layout and from the
 * surface callbacks, so whichever of these happens last performs the real start. Before starting,
 * the texture gets a scale-and-translate matrix built from the view size and the preview size.
 * stop and release set the on/off state that isCameraResumed reports, and release also frees the
 * source and the surface texture.
 */
package jp.bravovel.wallet.qr.mlkit.common

import android.content.Context
import android.graphics.Matrix
import android.graphics.SurfaceTexture
import android.util.AttributeSet
import android.view.TextureView
import android.view.ViewGroup
import com.google.android.gms.common.images.Size
import jp.bravovel.wallet.util.LogUtil
import java.io.IOException

class CameraSourcePreview(context: Context, attrs: AttributeSet?) : ViewGroup(context, attrs) {

    private val textureView: TextureView = TextureView(context)
    /**
     * Stays true until a start actually happens; startIfReady then clears it so that later layouts
     * do not restart the source.
     */
    private var startRequested = false
    private var surfaceAvailable = false
    private var cameraSource: CameraSource? = null
    private var state = CameraState.CAMERA_OFF

    private var overlay: GraphicOverlay? = null
    private var previewSize: Size? = null

    init {
        textureView.surfaceTextureListener = surfaceTextureListener()
        addView(textureView)
    }

    @Throws(IOException::class)
    fun start(cameraSource: CameraSource?) {
        // The state becomes CAMERA_ON here, and a null source below sets it back to CAMERA_OFF.
        state = CameraState.CAMERA_ON
        // A null source stops the previous one without releasing it, then leaves the field null so
        // no start is attempted.
        if (cameraSource == null) {
            stop()
            state = CameraState.CAMERA_OFF
        }
        this.cameraSource = cameraSource
        if (this.cameraSource != null) {
            // The preview size is captured here and used later by startIfReady to build the
            // texture transform.
            previewSize = this.cameraSource?.let { CameraSource.getPreviewSize(it) }
            startRequested = true
            startIfReady()
        }
    }

    @Throws(IOException::class)
    fun start(cameraSource: CameraSource?, overlay: GraphicOverlay?) {
        this.overlay = overlay
        start(cameraSource)
    }

    fun stop() {
        if (cameraSource != null) {
            state = CameraState.CAMERA_OFF
            cameraSource?.stop()
        }
    }

    fun release() {
        if (cameraSource != null) {
            state = CameraState.CAMERA_OFF
            cameraSource?.release()
            cameraSource = null
        }
        textureView.surfaceTexture?.release()
    }

    @Throws(IOException::class)
    private fun startIfReady() {
        if (startRequested && surfaceAvailable) {
            // Without a preview size the texture keeps its current transform.
            previewSize?.let {
                val textureTransform = calculateTextureTransform(
                    Size(
                        textureView.width,
                        textureView.height
                    ), it
                )
                textureView.setTransform(textureTransform)
            }
            cameraSource?.start(textureView.surfaceTexture)
            requestLayout()
            startRequested = false
        }
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        val width = right - left
        val height = bottom - top

        for (i in 0 until childCount) {
            // Every child, here the TextureView, gets the full bounds of this view.
            getChildAt(i).layout(0, 0, width, height)
            LogUtil.d("Assigned view: $i")
        }

        try {
            // Layout is the point where the texture gets a real width and height, which the
            // transform needs, so the start is retried here.
            startIfReady()
        } catch (e: IOException) {
            LogUtil.e("Could not start camera source.", e)
        }
    }

    fun isCameraResumed(): Boolean {
        // Reflects only calls to start, stop and release, not whether the camera actually opened.
        return state == CameraState.CAMERA_ON
    }

    private fun surfaceTextureListener() = object : TextureView.SurfaceTextureListener {
        override fun onSurfaceTextureAvailable(surfaceTexture: SurfaceTexture, width: Int, height: Int) {
            // Availability is handled like a size change, so both mark the surface usable and
            // retry the start.
            this.onSurfaceTextureSizeChanged(surfaceTexture, width, height)
        }

        override fun onSurfaceTextureSizeChanged(surfaceTexture: SurfaceTexture, width: Int, height: Int) {
            surfaceAvailable = true
            startIfReady()
        }

        override fun onSurfaceTextureDestroyed(surfaceTexture: SurfaceTexture): Boolean {
            surfaceAvailable = false
            // Returning false leaves releasing the SurfaceTexture to this class, which does it in
            // release().
            return false
        }

        override fun onSurfaceTextureUpdated(surfaceTexture: SurfaceTexture) {
        }
    }

    /**
     * Calculates the scale and centering translation applied to the texture for the given preview size.
     */
    private fun calculateTextureTransform(srcRectSize: Size, dstSize: Size): Matrix {
        val srcAspectRatio = srcRectSize.width.toFloat() / srcRectSize.height.toFloat()
        val dstAspectRatio = dstSize.width.toFloat() / dstSize.height.toFloat()

        var x: Float
        var y: Float

        if (srcAspectRatio < dstAspectRatio) {
            y = srcAspectRatio / dstAspectRatio + 1f
            x = 1f
        } else {
            y = 1f
            x = dstAspectRatio / srcAspectRatio
            x += 1f
        }

        val scaleMatrix = Matrix()
        scaleMatrix.setScale(x, y)
        // Translating by (size - size * scale) / 2 keeps the scaled texture centered; for example,
        // a width of 1000 with x at 1.5 shifts by -250.
        scaleMatrix.postTranslate(
            (srcRectSize.width - srcRectSize.width * x) / 2,
            (srcRectSize.height - srcRectSize.height * y) / 2
        )

        return scaleMatrix
    }

    enum class CameraState { CAMERA_ON, CAMERA_OFF }
}
