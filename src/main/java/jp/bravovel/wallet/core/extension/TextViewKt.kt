/*
 * Measures a TextView's text with a Paint set up like the view, to test whether it overflows a
 * pixel width and to find a text size that fits. It also applies a FontType typeface through
 * TypefaceHelper.
 */
@file:JvmName("TextViewKt")

package jp.bravovel.wallet.core.extension

import android.graphics.Paint
import android.widget.TextView

import jp.bravovel.wallet.core.util.TypefaceHelper
import jp.bravovel.wallet.enums.FontType

fun TextView.isOutOfMeasuredWidth(limitWidth: Int): Boolean {
    // The text size and typeface are copied so the measured width matches what
    // the view draws.
    val paint = Paint().apply {
        this.textSize = this@isOutOfMeasuredWidth.textSize
        this.typeface = this@isOutOfMeasuredWidth.typeface
    }
    // The comparison is strict, so text exactly as wide as limitWidth counts as fitting.
    return paint.measureText(this.text.toString()) > limitWidth
}

fun TextView.typeface(fontType: FontType) {
    this.typeface = TypefaceHelper.getFont(fontType)
}

/**
 * The size is only returned and never applied to the view. Starting at 40 with text that fits at
 * 37 returns 37. If the text already fits, the original size is returned even when it is below
 * minSize.
 */
fun TextView.adjustTextSize(limitWidth: Int, minSize: Float = 2F): Float {
    val paint = Paint().apply {
        this.textSize = this@adjustTextSize.textSize
        this.typeface = this@adjustTextSize.typeface
    }
    var size = this.textSize
    var textWidth = paint.measureText(this.text.toString())
    while (limitWidth < textWidth) {
        // 最小サイズに達したら最小サイズを返す
        if (minSize >= size) {
            // Stops at minSize even if the text still overflows.
            return minSize
        }
        size--
        paint.textSize = size
        textWidth = paint.measureText(this.text.toString())
    }
    return size
}
