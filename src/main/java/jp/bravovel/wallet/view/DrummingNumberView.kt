/*
 * Draws one centered amount string and animates it from a starting value toward a target in fixed
 * steps. startDrumRoll computes a per-step increment and posts to a Handler. The handler reposts
 * itself every UPDATE_INTERVAL ms, raising drawCnt and drumValue and invalidating. onDraw reads
 * those fields through getDrumRollNumber and switches to the exact target once drawCnt reaches
 * DRUM_ROLL_COUNT. The handler reaches the view through a companion field, so that field must be
 * set before each handler is built.
 */
package jp.bravovel.wallet.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Typeface
import android.os.Handler
import android.os.Message
import android.text.TextPaint
import android.view.View
import androidx.core.content.ContextCompat
import jp.bravovel.wallet.R
import jp.bravovel.wallet.core.extension.toStringWithComma
import jp.bravovel.wallet.enums.FontType
import jp.bravovel.wallet.util.LogUtil
import jp.bravovel.wallet.util.WalletUtil

class DrummingNumberView : View {

    companion object {
        private const val ANIMATION_TIME = 1000L // ms
        private const val DRUM_ROLL_COUNT = 20 // count
        private const val UPDATE_INTERVAL = ANIMATION_TIME / DRUM_ROLL_COUNT // ms
        /**
         * Static; each handler keeps the view that was set here when the handler was created.
         */
        private lateinit var drummingNumberView: DrummingNumberView
    }

    /**
     * Steps run so far; startDrumRoll resets it to 0, and it is compared with DRUM_ROLL_COUNT to
     * decide when the exact target is shown.
     */
    private var drawCnt = 0 // times
    private var drumUnit = 0
    private var updateNumber = 0
    private val numberSizeResId: Int
    private val numberSize: Float

    private var negative = false
    private var drumValue = 0
    private var defaultNumber = 0
    private val number: Int

    private val numberPaint: TextPaint

    constructor(context: Context, number: Int, numberSizeResId: Int, numberSize: Float = -1f) : super(context) {
        this.number = number
        this.defaultNumber = if (0 > number) 0 else this.number
        this.numberSizeResId = numberSizeResId
        this.numberSize = numberSize
        this.numberPaint = getNumberPaint(context)
    }

    private fun getDrumRollNumber(): Int {
        val computeValue = if (negative) defaultNumber - drumValue else defaultNumber + drumValue
        // Example: from 1000 to 1250, drumUnit is 250 / 20 = 12, so frames show 1000 + 12 × step
        // and never reach 1250 by themselves; that is why updateNumber is returned once drawCnt
        // hits DRUM_ROLL_COUNT.
        return if (DRUM_ROLL_COUNT <= drawCnt) updateNumber else computeValue
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas.drawText(getDrawNumber(), getXPos(), getYPos(), this.numberPaint)
    }

    fun startDrumRoll(updateNumber: Int) {
        // Must run before the handler is created, because the handler copies the companion
        // reference in its initializer.
        setDrummingNumberView()
        val handler = DrummingNumberHandler()
        // 非更新・初期表示の場合は実行しない
        if (updateNumber == this.defaultNumber) {
            this.updateNumber = updateNumber
            invalidate()
            return
        }
        this.setDrumUnit(updateNumber)
        handler.sendEmptyMessageDelayed(0, UPDATE_INTERVAL)
        // The first message is delayed by UPDATE_INTERVAL, so resetting the counter after posting
        // still happens before the handler first reads it.
        this.drawCnt = 0
    }

    private fun getNumberPaint(context: Context?): TextPaint {
        if (context != null) {
            val textPaint = TextPaint(Paint.ANTI_ALIAS_FLAG)
            textPaint.color = ContextCompat.getColor(context, R.color.home_text_black)
            val defaultTextSize = WalletUtil.dpToPxByResId(context, numberSizeResId)
            // An explicit size is used only when it lies between 0 and the resource size; the
            // default -1, or anything larger, falls back to the resource pixel size.
            textPaint.textSize = if (0 <= this.numberSize && defaultTextSize >= this.numberSize) numberSize else defaultTextSize.toFloat()
            textPaint.textAlign = Paint.Align.CENTER
            try {
                val avenirTypeface = Typeface.createFromAsset(context.assets, FontType.AVENIR_LIGHT.fileName)
                textPaint.typeface = avenirTypeface
            } catch (e: Exception) {
                LogUtil.e(e)
            }
            return textPaint
        }
        return TextPaint(Paint.ANTI_ALIAS_FLAG)
    }

    private fun getXPos(): Float {
        return width / 2f
    }

    private fun getYPos(): Float {
        // fontMetrics.ascent is negative, so subtracting half of it moves the baseline down and
        // places the glyphs roughly centered vertically.
        return height / 2f - (numberPaint.fontMetrics.ascent) / 2f
    }

    private fun getDrawNumber(): String {
        return context?.getString(R.string.message_credit_tki_skg_yen, getDrumRollNumber().toStringWithComma())
            ?: getDrumRollNumber().toStringWithComma()
    }

    private fun setDrummingNumberView() {
        drummingNumberView = this@DrummingNumberView
    }

    private fun setDrumUnit(updateNumber: Int) {
        val unit: Int
        if (this.defaultNumber < updateNumber) {
            this.negative = false
            unit = updateNumber - this.defaultNumber
        } else {
            this.negative = true
            unit = this.defaultNumber - updateNumber
        }
        this.drumUnit = unit / DRUM_ROLL_COUNT
        this.updateNumber = updateNumber
    }

    private class DrummingNumberHandler : Handler() {
        /**
         * Bound once at construction, so this handler keeps driving the view registered at that
         * moment even if another view later replaces the companion field.
         */
        private val drummingNumberView: DrummingNumberView = DrummingNumberView.drummingNumberView
        override fun handleMessage(msg: Message) {
            // drumValue uses the count before the increment, but the redraw runs after it, so on
            // the step where drawCnt becomes 20 the exact target is drawn.
            drummingNumberView.drumValue = drummingNumberView.drumUnit * drummingNumberView.drawCnt
            drummingNumberView.invalidate()
            drummingNumberView.drawCnt++
            if (DRUM_ROLL_COUNT >= drummingNumberView.drawCnt) {
                // Posting continues while drawCnt is at most DRUM_ROLL_COUNT, which gives
                // DRUM_ROLL_COUNT + 1 messages per roll.
                sendEmptyMessageDelayed(0, UPDATE_INTERVAL)
            }
        }
    }
}
