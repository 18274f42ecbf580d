/*
 * Animates a view's layout height linearly from startHeight by addHeight, re-laying out every
 * frame, so the view expands or, with a negative addHeight, collapses.
 */
package jp.bravovel.wallet.qr.ui.animation

import android.view.View
import android.view.animation.Animation
import android.view.animation.Transformation

class AccordionAnimation(val view: View, val addHeight: Int, val startHeight: Int) : Animation() {

    override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
        // Example: startHeight 100, addHeight 200 and interpolatedTime 0.5 give height 200; toInt
        // truncates any fraction toward zero.
        view.layoutParams.height = (startHeight + addHeight * interpolatedTime).toInt()
        view.requestLayout()
    }

    override fun initialize(width: Int, height: Int, parentWidth: Int, parentHeight: Int) {
        super.initialize(width, height, parentWidth, parentHeight)
    }

    override fun willChangeBounds(): Boolean {
        return true
    }

    companion object {
        val DURATION_TIME_MILLISECOND: Long = 400L
    }

}
