/*
 * Draws a square scan frame over the camera preview. It paints a mask around the square, colored
 * top and bottom edges, white corner marks and thin white side lines. The square's side is nine
 * tenths of the view width, and the square is centred both ways; the stroke is 6 dp converted to
 * pixels. The mask color is read once from theme attributes in the constructor, while all geometry
 * is recomputed from the current size on each draw.
 */
package jp.bravovel.wallet.ui.miniapp

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

import androidx.annotation.ColorInt
import androidx.core.content.ContextCompat

import jp.bravovel.wallet.R
import jp.bravovel.wallet.util.WalletUtil

/**
 * カメラのファインダー表示するクラス
 */
class MiniAppScannerFrameView : View {

    /**
     * One Paint is reused for every shape, with its color and stroke width changed between steps,
     * so the drawing order below decides which settings each shape gets.
     */
    private var paint: Paint = Paint()
    @ColorInt
    private var maskColor: Int = Color.WHITE

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet) {
        // Reads the zxing_finder styleable; if the mask attribute is absent, the color falls back
        // to the zxing_viewfinder_mask color resource.
        val typedArray: TypedArray = context.theme.obtainStyledAttributes(attributeSet, R.styleable.zxing_finder,0, 0)

        try {
            maskColor = typedArray.getColor(R.styleable.zxing_finder_zxing_viewfinder_mask, ContextCompat.getColor(context, R.color.zxing_viewfinder_mask))
        }finally {
            // Recycled in finally, so the TypedArray is returned even if reading the color throws.
            typedArray.recycle()
        }
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)

        canvas?.let {

            val strokeWidth = WalletUtil.dpToPx(context, 6.0f)
            paint.strokeWidth = strokeWidth.toFloat()
            // For a view 1000 px wide and 1600 px high: cameraW = cameraH = 900, paddingTop = 350
            // and paddingLeft = 50, so the square spans left 50, right 950, top 350 and bottom
            // 1250; cornerLength equals paddingLeft, 50.
            val cameraW = width * 9 / 10
            val cameraH = cameraW
            val paddingTop = (height - cameraH) / 2f
            val paddingLeft = (width - cameraW) / 2f
            val cornerLength = (width - cameraW) / 2f
            val top = paddingTop
            val bottom = cameraH + paddingTop
            val left = paddingLeft
            val right = cameraW + paddingLeft

            // The left and right mask rectangles stop half a stroke outside the square, leaving a
            // gap where the thin side lines are drawn later.
            paint.color = maskColor
            // 上の着色
            canvas.drawRect(0f, 0f, width.toFloat(), top, paint)
            // 下の着色
            canvas.drawRect(0f, bottom, width.toFloat(), height.toFloat(), paint)
            // 左の着色
            canvas.drawRect(0f, top, left - (strokeWidth / 2), bottom, paint)
            // 右の着色
            canvas.drawRect(right + (strokeWidth / 2), top, width.toFloat(), bottom, paint)

            // The top and bottom edges use a brand color resource and start half a stroke left of
            // the square so that they cover the corner.
            paint.color = ContextCompat.getColor(context, R.color.au_brand)
            // 上のスキャナーの線
            canvas.drawLine(left - (strokeWidth / 2), top, right, top, paint)
            // 下のスキャナーの線
            canvas.drawLine(left - (strokeWidth / 2), bottom, right, bottom, paint)
            // In the horizontal corner marks, the half strokes cancel out, so each spans exactly
            // cornerLength from the corner. The lower vertical marks start at bottom - left + 1,
            // which works only because left equals cornerLength; in the example that is y 1201.
            paint.color = ContextCompat.getColor(context, R.color.white)
            // 左上のカーソルの縦線
            canvas.drawLine(left, top - (strokeWidth / 2), left, top + cornerLength, paint)
            // 右上のカーソルの縦線
            canvas.drawLine(right, top - (strokeWidth / 2), right, top + cornerLength, paint)
            // 左上のカーソルの横線
            canvas.drawLine(left, top,left  - (strokeWidth / 2) + (top + cornerLength) - (top - (strokeWidth / 2)), top, paint)
            // 左下のカーソルの横線
            canvas.drawLine(left, bottom,left  - (strokeWidth / 2) + (top + cornerLength) - (top - (strokeWidth / 2)), bottom, paint)
            // 左下のカーソルの縦線
            canvas.drawLine(left, bottom-left + 1, left, bottom + (strokeWidth / 2), paint)
            // 右下のカーソルの縦線
            canvas.drawLine(right, bottom-left + 1, right, bottom + (strokeWidth / 2), paint)
            // 右上のカーソルの横線
            canvas.drawLine(right + (strokeWidth / 2) - ((top + cornerLength) - (top - (strokeWidth / 2))), top,right, top, paint)
            // 右下のカーソルの横線
            canvas.drawLine(right + (strokeWidth / 2) - ((top + cornerLength) - (top - (strokeWidth / 2))), bottom,right, bottom, paint)

            // The side lines are 1 px wide and sit half a stroke outside the square, running
            // between the upper and lower corner marks (y 400 to 1201 in the example).
            paint.strokeWidth = 1f
            // 左側のスキャナーの線
            canvas.drawLine(left  - (strokeWidth / 2), top + cornerLength, left - (strokeWidth / 2), bottom-left + 1, paint)
            // 右側のスキャナーの線
            canvas.drawLine(right  + (strokeWidth / 2), top + cornerLength, right + (strokeWidth / 2), bottom-left + 1, paint)
        }
    }
}
