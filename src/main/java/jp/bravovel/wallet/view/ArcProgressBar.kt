/*
 * Draws a circular progress ring with an icon that rides the end of the filled arc; the icon is a
 * real child ImageView of this RelativeLayout. Construction reads resource defaults, lets XML
 * attributes override them and then configures the paints. onMeasure makes the view square and
 * derives the ring box. onDraw turns progress into a sweep angle, paints the background ring and
 * the arc, and moves the icon. Size setters request a new layout, while progress only invalidates,
 * and setProgressWithAnimation drives progress through an ObjectAnimator.
 */
package jp.bravovel.wallet.view

import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.core.content.ContextCompat

import jp.bravovel.wallet.R

import kotlin.math.cos
import kotlin.math.min
import kotlin.math.sin

class ArcProgressBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : RelativeLayout(context, attrs, defStyleAttr) {

    companion object {
        private const val DEFAULT_PROGRESS_VALUE = 0F
        private const val DEFAULT_PROGRESS_MAX_VALUE = 100F
        /**
         * Android measures arc angles clockwise from 3 o'clock, so -90 starts the arc at 12
         * o'clock.
         */
        private const val DEFAULT_START_ANGLE = -90F
        /**
         * Subtracted from the sweep angle when the icon is placed, so a sweep of 0 puts the icon
         * at 12 o'clock; it mirrors startAngle, and changing only one of them would separate the
         * icon from the arc end.
         */
        private const val ICON_OFFSET_START_ANGLE = 90F
        /**
         * ObjectAnimator finds setProgress by this name through reflection, so renaming the
         * progress property breaks the animation.
         */
        private const val PROGRESS_PROPERTY_NAME = "progress"
        private const val ROUND_ANGLE = 360
        const val DEFAULT_ANIM_DURATION = 1000L
    }

    private val frontProgressPaint = Paint()
    private val backProgressPaint = Paint()
    private val progressRectF = RectF()
    private val startAngle: Float = DEFAULT_START_ANGLE

    private val debugPaint = Paint()
    var isDebugEnable: Boolean = false
        set(value) {
            field = value
            invalidate()
        }
    private var debugProgressColor: Int = 0
    private var debugIconColor: Int = 0

    /**
     * Also insets the ring box, which is why this setter requests a layout and not just a redraw.
     */
    var strokeWidth: Float = 0F
        set(value) {
            field = value
            frontProgressPaint.strokeWidth = value
            backProgressPaint.strokeWidth = value
            requestLayout()
        }

    private var frontProgressColor: Int = 0
    private var backProgressColor: Int = 0

    var outerPaddingWidth: Float = 0F
        set(value) {
            field = value
            requestLayout()
        }

    /**
     * Only the sweep depends on this value, so a redraw is enough; it is not clamped to
     * progressMaxValue here.
     */
    var progress: Float = DEFAULT_PROGRESS_VALUE
        set(value) {
            field = value
            invalidate()
        }

    /**
     * The sweep is 360 * progress / progressMaxValue, so a max of 0 gives an infinite or NaN
     * angle.
     */
    var progressMaxValue: Float = DEFAULT_PROGRESS_MAX_VALUE
        set(value) {
            field = value
            requestLayout()
        }

    private lateinit var movedIcon: ImageView

    var isVisibleMovedIcon: Boolean
        get() {
            return movedIcon.visibility == View.VISIBLE
        }
        set(value) {
            // INVISIBLE keeps the icon's size, so its width and height stay available for
            // centring.
            movedIcon.visibility = if (value) {
                View.VISIBLE
            } else {
                View.INVISIBLE
            }
        }

    /**
     * Runs after every property initializer above it, so the paints already exist when the
     * strokeWidth setter touches them.
     */
    init {
        init(context, attrs)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Takes the smaller side so the ring is a circle: a 300x200 measure becomes 200x200.
        val minSize = min(measuredWidth, measuredHeight)
        setMeasuredDimension(minSize, minSize)

        // Sets left, top, right and bottom, inset by half the stroke plus the padding so the whole
        // stroke stays inside: a size of 200, a stroke of 20 and a padding of 5 give a box of
        // 15..185.
        progressRectF[strokeWidth / 2F + outerPaddingWidth, strokeWidth / 2F + outerPaddingWidth, minSize.toFloat() - strokeWidth / 2F - outerPaddingWidth] = minSize.toFloat() - strokeWidth / 2F - outerPaddingWidth
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Progress 25 of 100 gives a 90 degree clockwise sweep that ends at 3 o'clock.
        val angle: Float = ROUND_ANGLE.toFloat() * progress / progressMaxValue

        // リングバー背景の描画
        canvas.drawOval(progressRectF, backProgressPaint)
        // リングバーの描画
        canvas.drawArc(progressRectF, startAngle, angle, false, frontProgressPaint)

        // 移動アイコンを描画
        val progressX = (canvas.width / 2).toFloat()
        val progressY = (canvas.height / 2).toFloat()

        // Same radius as the stroke's centre line in progressRectF: 100 - 10 - 5 = 85 with the
        // sizes above.
        val progressRadius = canvas.width / 2 - strokeWidth / 2F - outerPaddingWidth
        // With an angle of 90 the offset angle is 0, so ax = 100 + 85 = 185 and ay = 100.
        val ax =
            progressX + (progressRadius * cos(Math.toRadians((angle - ICON_OFFSET_START_ANGLE).toDouble())))
                .toFloat()
        val ay =
            progressY + (progressRadius * sin(Math.toRadians((angle - ICON_OFFSET_START_ANGLE).toDouble())))
                .toFloat()

        // Shifts by half the icon size so the icon's centre sits on the arc end; because this runs
        // on every draw, the icon follows animated progress.
        movedIcon.x = ax - movedIcon.width / 2
        movedIcon.y = ay - movedIcon.height / 2

        if (isDebugEnable) {
            drawDebugGraph(canvas, progressX, progressY, progressRadius, ax, ay)
        }
    }

    private fun init(context: Context, attrs: AttributeSet?) {
        movedIcon = ImageView(context)
        // addView attaches these params, and the styled attributes below resize them in place.
        addView(movedIcon, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))

        // Resource values come first and serve as the fallbacks for each styled attribute read
        // below.
        strokeWidth = context.resources.getDimension(R.dimen.arc_progress_bar_stroke_width)
        outerPaddingWidth =
            context.resources.getDimension(R.dimen.arc_progress_bar_outer_padding_width)
        frontProgressColor =
            ContextCompat.getColor(context, R.color.arc_progress_bar_def_front_progress_color)
        backProgressColor =
            ContextCompat.getColor(context, R.color.arc_progress_bar_def_back_progress_color)

        var movedIconDrawable: Drawable? = null
        attrs?.let {
            val attributes =
                context.obtainStyledAttributes(attrs, R.styleable.ArcProgressBar)
            attributes?.let {
                try {
                    strokeWidth = it.getDimension(R.styleable.ArcProgressBar_arcPbStrokeWidth, strokeWidth)
                    outerPaddingWidth = it.getDimension(R.styleable.ArcProgressBar_arcPbOuterPaddingWidth, outerPaddingWidth)
                    progressMaxValue = it.getFloat(R.styleable.ArcProgressBar_arcPbMaxProgress, progressMaxValue)
                    progress = it.getFloat(R.styleable.ArcProgressBar_arcPbProgress, progress)
                    frontProgressColor = it.getColor(R.styleable.ArcProgressBar_arcPbFrontProgressColor, frontProgressColor)
                    backProgressColor = it.getColor(R.styleable.ArcProgressBar_arcPbBackProgressColor, backProgressColor)
                    // Stays null when the attribute is missing, so the icon then shows no image.
                    movedIconDrawable = it.getDrawable(R.styleable.ArcProgressBar_arcPbMovedIcon)
                    // getLayoutDimension accepts match_parent and wrap_content as well as sizes.
                    movedIcon.layoutParams.width = it.getLayoutDimension(R.styleable.ArcProgressBar_arcPbMovedIconWidth, LayoutParams.WRAP_CONTENT)
                    movedIcon.layoutParams.height = it.getLayoutDimension(R.styleable.ArcProgressBar_arcPbMovedIconHeight, LayoutParams.WRAP_CONTENT)
                } finally {
                    // The TypedArray is recycled even if a lookup throws.
                    it.recycle()
                }
            }
        }
        movedIconDrawable?.let {
            movedIcon.setImageDrawable(it)
        }

        // front
        // 手前側のリングバーの描画設定
        frontProgressPaint.apply {
            // With stroke style and no fill, drawOval makes a ring and drawArc makes an open
            // curve.
            style = Paint.Style.STROKE
            isAntiAlias = true
            color = frontProgressColor
            strokeWidth = this@ArcProgressBar.strokeWidth
        }

        // back
        // 背面側のリングバーの描画設定
        backProgressPaint.apply {
            style = Paint.Style.STROKE
            isAntiAlias = true
            color = backProgressColor
            strokeWidth = this@ArcProgressBar.strokeWidth
        }

        // debug
        debugPaint.apply {
            style = Paint.Style.STROKE
            isAntiAlias = true
            strokeWidth = context.resources.getDimension(R.dimen.arc_progress_bar_debug_paint_stroke_width)
        }
        debugProgressColor = ContextCompat.getColor(context, R.color.arc_progress_bar_debug_progress_color)
        debugIconColor = ContextCompat.getColor(context, R.color.arc_progress_bar_debug_icon_color)

        // A ViewGroup skips onDraw by default, so the ring would never be painted without this
        // call.
        setWillNotDraw(false)
    }

    /**
     * Animates from the current progress with a decelerating curve, and the target is capped at
     * progressMaxValue: 150 with a max of 100 animates to 100. Negative targets are not raised to
     * 0.
     */
    fun setProgressWithAnimation(progress: Float, duration: Long, animatorListener: Animator.AnimatorListener?) {
        val animator = ObjectAnimator.ofFloat(this, PROGRESS_PROPERTY_NAME, min(progressMaxValue, progress))
        animator.duration = duration
        animator.interpolator = DecelerateInterpolator()
        animatorListener?.let { animator.addListener(it) }
        animator.start()
    }

    /**
     * Draws guides over the view: the icon's path circle, a centre cross, the ring box and the
     * view bounds, then the icon's circle, cross and box around its current centre.
     */
    private fun drawDebugGraph(canvas: Canvas, progressX: Float, progressY: Float, progressRadius: Float, ax: Float, ay: Float) {
        debugPaint.color = debugProgressColor

        // 円の中心と半径
        canvas.drawCircle(progressX, progressY, progressRadius, debugPaint)
        //外枠の中心を通る線
        canvas.drawLine((canvas.width / 2).toFloat(), 0F, (canvas.width / 2).toFloat(), canvas.height.toFloat(), debugPaint)
        canvas.drawLine(0F, (canvas.height / 2).toFloat(), canvas.width.toFloat(), (canvas.height / 2).toFloat(), debugPaint)
        // 円の外枠
        canvas.drawRect(progressRectF, debugPaint)
        // view の外枠
        canvas.drawRect(RectF(0F, 0F, canvas.width.toFloat(), canvas.height.toFloat()), debugPaint)

        // The colour changes partway through the method, so the ring guides must stay above this
        // line and the icon guides below it.
        debugPaint.color = debugIconColor

        // icon の中心
        canvas.drawCircle(ax, ay, (movedIcon.width / 2).toFloat(), debugPaint)
        // icon の中心を通る線
        canvas.drawLine(ax - movedIcon.width / 2, ay, ax + movedIcon.width / 2, ay, debugPaint)
        canvas.drawLine(ax, ay - movedIcon.height / 2, ax, ay + movedIcon.height / 2, debugPaint)
        // icon の外枠
        canvas.drawRect(RectF(ax - movedIcon.width / 2, ay - movedIcon.height / 2, ax + movedIcon.width / 2, ay + movedIcon.height / 2), debugPaint)
    }
}
