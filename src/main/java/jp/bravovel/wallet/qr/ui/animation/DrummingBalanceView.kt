/*
 * Draws a centered yen amount that rolls step by step toward a new value. startDrumRoll computes a
 * fixed per-step increment and starts a Handler loop. Each message advances drawCnt and drumValue
 * and invalidates, and onDraw renders the value derived from those fields. The running view
 * reaches the handler through a companion field, so startDrumRoll must set that field before it
 * creates the handler.
 */
package jp.bravovel.wallet.qr.ui.animation

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Typeface
import android.os.Handler
import android.os.Message
import android.text.TextPaint
import android.view.View

import androidx.annotation.DimenRes
import androidx.core.content.ContextCompat

import jp.bravovel.wallet.R
import jp.bravovel.wallet.core.extension.toStringWithComma
import jp.bravovel.wallet.enums.FontType
import jp.bravovel.wallet.util.WalletUtil

class DrummingBalanceView(
    context: Context,
    private val number: Int,
    @DimenRes
    private val numberSizeResId: Int
) :
    View(context) {
    private var negative: Boolean = false
    private var defaultNumber = 0
    private var drawCnt = 0
    private var updateNumber = 0
    private var drumValue = 0
    private var drumUnit = 0
    private val numberPaint: TextPaint

    public override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas.drawText(drawNumber, xPos, yPos, numberPaint)
    }

    /**
     * The amount currently shown is the start value moved by drumValue in the roll's direction.
     */
    private val drumRollNumber: Int
        get() {
            val updateNumber: Int
            if (negative) {
                // 減額
                updateNumber = defaultNumber - drumValue
            } else {
                // 増額
                updateNumber = defaultNumber + drumValue
            }
            // Integer division in setDrumUnit drops the remainder: a diff of 510 gives a unit of
            // 25, and 20 steps reach only 500. So once drawCnt reaches DRUM_ROLL_COUNT, the exact
            // target is shown.
            return if (DRUM_ROLL_COUNT <= drawCnt) {
                // 最後1度は必ず結果表示するために処理を変える
                this.updateNumber
            } else {
                updateNumber
            }
        }

    fun startDrumRoll(updateNumber: Int) {
        setDrummingNumberView()
        val handler = DrummingNumberHandler()
        // Starts from whatever is displayed now, so a roll begun during another roll continues
        // from the visible value.
        defaultNumber = drumRollNumber
        drumValue = 0
        setDrumUnit(updateNumber)
        // 同値の場合、更新不要
        if (updateNumber == this.defaultNumber) {
            return
        }
        // drawCnt is reset after queuing because the first message runs later on the looper, so it
        // still sees zero.
        handler.sendEmptyMessageDelayed(0, UPDATE_INTERVAL)
        drawCnt = 0
    }

    init {
        // Negative amounts start the display from zero.
        this.defaultNumber = if (number < 0) 0 else number
        this.numberPaint = getNumberPaint(context)
    }

    private fun getNumberPaint(context: Context?): TextPaint {
        if (context != null) {
            val paint = TextPaint(Paint.ANTI_ALIAS_FLAG)
            paint.color = ContextCompat.getColor(context, R.color.black)
            paint.textSize = WalletUtil.dpToPxByResId(context, numberSizeResId).toFloat()
            paint.textAlign = Paint.Align.CENTER
            paint.typeface = Typeface.createFromAsset(context.assets, FontType.AVENIR_LIGHT.fileName)
            return paint
        } else {
            return TextPaint(Paint.ANTI_ALIAS_FLAG)
        }
    }

    private val xPos: Float
        private get() {
            val halfWidth = this.width / 2
            return halfWidth.toFloat()
        }

    private val yPos: Float
        private get() {
            val fontMetrics = numberPaint.fontMetrics
            val textHeight = fontMetrics.descent - fontMetrics.ascent
            // Ascent is negative, so this baseline puts the text's vertical middle at the view's
            // center.
            return height / 2f + textHeight / 2f - fontMetrics.descent
        }

    private val drawNumber: String
        /**
         * Falls back to the bare comma-formatted number when context is null.
         */
        private get() = (context?.getString(R.string.message_credit_tki_skg_yen,
            drumRollNumber.toStringWithComma())) ?: drumRollNumber.toStringWithComma()

    private fun setDrummingNumberView() {
        drummingNumberView = this
    }

    /**
     * Acts on the view stored in the companion when the handler was created, so each handler
     * animates the view whose startDrumRoll created it.
     */
    private class DrummingNumberHandler : Handler() {
        private val drummingNumberView: DrummingBalanceView = DrummingBalanceView.drummingNumberView
        override fun handleMessage(msg: Message) {
            val drumUnit = drummingNumberView.drumUnit
            val drawCnt = drummingNumberView.drawCnt
            drummingNumberView.drumValue = drumUnit * drawCnt
            drummingNumberView.invalidate()
            drummingNumberView.drawCnt = drummingNumberView.drawCnt + 1
            // Counting from 0, the loop handles 21 messages at UPDATE_INTERVAL, about 1050 ms. The
            // last message sets drumValue to drumUnit * DRUM_ROLL_COUNT.
            if (DRUM_ROLL_COUNT >= drummingNumberView.drawCnt) {
                sendEmptyMessageDelayed(0, UPDATE_INTERVAL)
            }
        }
    }

    private fun setDrumUnit(updateNumber: Int) {
        val diff: Int
        if (defaultNumber < updateNumber) {
            negative = false
            diff = updateNumber - defaultNumber
        } else {
            negative = true
            diff = defaultNumber - updateNumber
        }
        // Direction goes in negative and size in drumUnit; equal values count as negative with a
        // unit of zero.
        drumUnit = diff / DRUM_ROLL_COUNT
        this.updateNumber = updateNumber
    }

    companion object {
        private const val DRUM_ROLL_COUNT = 20
        private const val UPDATE_INTERVAL: Long = 50
        private const val ANIMATION_TIME: Long = 1000
        /**
         * Holds the view most recently started and is shared by all instances, so starting another
         * view redirects any handler created afterwards.
         */
        private lateinit var drummingNumberView: DrummingBalanceView
    }
}
