/*
 * Shows one Sokyuu item as a bordered, tinted banner and reports taps to listeners set by the
 * host. setSokyuu paints the background from the item's colors, chooses between a close button and
 * an arrow, and fills the text, whose alignment is settled after the first layout. A close tap
 * starts a disappear animation and sets the view GONE, stores the closed date through SokyuuDao
 * and sends a tracking log. It then calls the close listener after 500 ms. Click handlers read the
 * listener fields only when tapped, so listeners may be set before or after setSokyuu.
 */
package jp.bravovel.wallet.view

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Handler
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewTreeObserver
import android.view.animation.AnimationUtils
import android.widget.LinearLayout
import jp.bravovel.wallet.R
import jp.bravovel.wallet.core.extension.formatToString
import jp.bravovel.wallet.core.extension.gone
import jp.bravovel.wallet.core.extension.isOutOfMeasuredWidth
import jp.bravovel.wallet.core.extension.visible
import jp.bravovel.wallet.db.DbManager
import jp.bravovel.wallet.db.dao.SokyuuDao
import jp.bravovel.wallet.model.Sokyuu
import jp.bravovel.wallet.util.DateUtil
import jp.bravovel.wallet.util.WalletLogger
import jp.bravovel.wallet.util.WalletUtil
import kotlinx.android.synthetic.main.view_home_sokyuu.view.*

class HomeSokyuuView : LinearLayout {

    companion object {
        private const val BORDER_STROKE_DP_SIZE = 1f
    }

    private var onSokyuuTextClickListener: OnSokyuuTextClickListener? = null
    internal var onSokyuuCloseClickListener: OnSokyuuCloseClickListener? = null

    @JvmOverloads
    constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = android.R.attr.textViewStyle
    ) : super(context, attrs, defStyleAttr) {
        inflate(context, R.layout.view_home_sokyuu, this)
    }

    fun setOnSokyuuTextClickListener(listener: OnSokyuuTextClickListener) {
        this.onSokyuuTextClickListener = listener
    }

    fun setOnSokyuuCloseClickListener(listener: OnSokyuuCloseClickListener) {
        this.onSokyuuCloseClickListener = listener
    }

    fun setSokyuu(sokyuu: Sokyuu) {
        WalletUtil.setBackground(this, getSokyuuDrawable(sokyuu))
        setCloseButton(sokyuu)
        setSokyuuText(sokyuu)
    }

    private fun getSokyuuDrawable(sokyuu: Sokyuu): GradientDrawable {
        val shape = GradientDrawable()
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse, so each
        // Sokyuu color field must be in a format it accepts.
        shape.setStroke(
            WalletUtil.dpToPx(context, BORDER_STROKE_DP_SIZE),
            Color.parseColor(sokyuu.strokeColor)
        )
        shape.setColor(Color.parseColor(sokyuu.backgroundColor))
        // permeability becomes the drawable alpha, which Android reads on a 0 to 255 scale.
        shape.alpha = sokyuu.permeability
        return shape
    }

    private fun setSokyuuText(sokyuu: Sokyuu) {
        sokyuuText.setTextColor(Color.parseColor(sokyuu.textColor))
        sokyuuText.text = sokyuu.sokyuuText
        sokyuuText.setOnClickListener {
            onSokyuuTextClickListener?.onClick(sokyuu)
        }
        sokyuuText.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // Removing itself first makes the alignment check run only for the first layout
                // pass after the text is set.
                WalletUtil.removeOnGlobalLayoutListener(sokyuuText.viewTreeObserver, this)
                // Text that the width check flags, or that wraps to two or more lines, is
                // left-aligned; a single line that fits is centered.
                if (sokyuuText.isOutOfMeasuredWidth(sokyuuText.width) || 1 < sokyuuText.lineCount) {
                    sokyuuText.gravity = Gravity.LEFT or Gravity.CENTER_VERTICAL
                } else {
                    sokyuuText.gravity = Gravity.CENTER
                }
            }
        })
    }

    private fun setCloseButton(sokyuu: Sokyuu) {
        // Without a close button, the arrow takes its place and behaves like a text tap.
        if (sokyuu.shouldHiddenCloseButton()) {
            sokyuuClose.visibility = View.GONE
            sokyuuArrow.visible()
            sokyuuArrow.setOnClickListener {
                onSokyuuTextClickListener?.onClick(sokyuu)
            }
        } else {
            sokyuuClose.visibility = View.VISIBLE
            sokyuuArrow.gone()

            sokyuuClose.setOnClickListener {
                startDisappearAnimation()

                val currentDateTime = DateUtil.getTimeTruncationDate()

                // Stored as a yyyyMMdd string built from the truncated current time before the row
                // is updated.
                sokyuu.closedDate = currentDateTime.formatToString("yyyyMMdd")

                val sokyuuDao = SokyuuDao(DbManager(context))
                sokyuuDao.updateSokyuuForClose(sokyuu)

                sendTracking("Action", sokyuu)

                onSokyuuCloseClickListener?.let {
                    // The outer check decides whether to schedule, but the delayed call reads the
                    // field again, so a listener cleared within the 500 ms is not called.
                    Handler().postDelayed({
                        onSokyuuCloseClickListener?.onClick()
                    }, 500)
                }
            }
        }
    }

    internal fun startDisappearAnimation() {
        val animation = AnimationUtils.loadAnimation(context, R.anim.top_solicition_disappear)
        startAnimation(animation)
        visibility = View.GONE
    }

    internal fun sendTracking(actionConstants: String, sokyuu: Sokyuu) {
        // Example: spaceNo 2 with targeting A and text Sale gives the label
        // CloseTopAppealPreA_Sale; any number other than 9 or 2 maps to the Kantan id.
        val actionId = when (sokyuu.spaceNo) {
            9 -> "CloseTopAppealCre"
            2 -> "CloseTopAppealPre"
            else -> "CloseTopAppealKantan"
        }
        WalletLogger.sendGaCxaCategoryActionLog(actionConstants, "${actionId}${sokyuu.targeting}_${sokyuu.sokyuuText}", null)
    }

    interface OnSokyuuTextClickListener {
        fun onClick(sokyuu: Sokyuu)
    }

    interface OnSokyuuCloseClickListener {
        fun onClick()
    }
}
