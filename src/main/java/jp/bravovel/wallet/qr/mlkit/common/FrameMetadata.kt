package jp.bravovel.wallet.qr.mlkit.common

/**
 * Size and orientation of one camera frame: width and height in pixels, rotation in degrees
 * (0, 90, 180, 270) that turns the frame upright, and the camera facing it came from.
 */
data class FrameMetadata(
    val width: Int,
    val height: Int,
    val rotation: Int,
    val cameraFacing: Int
)
