/*
 * A custom toolbar that replaces its children with an inflated layout holding back, refresh and
 * close controls and a title. Each control sends its click to this view, which dispatches by view
 * id to an optional listener set through the matching setter; a click does nothing while its
 * listener is unset. setTitle blanks any text that starts with "http".
 */
package jp.bravovel.wallet.ui.miniapp

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.Toolbar

import jp.bravovel.wallet.R

class MiniAppToolBar : Toolbar, View.OnClickListener {

    /**
     * onClickイベントを定義したインターフェース.
     */
    interface OnCloseClickListener {
        fun onClick()
    }

    interface OnBackClickListener {
        fun onClick()
    }

    interface OnRefreshClickListener {
        fun onClick()
    }

    private var onBackClickListener: OnBackClickListener? = null
    private var onRefreshClickListener: OnRefreshClickListener? = null
    private var onCloseClickListener: OnCloseClickListener? = null

    /**
     * Every constructor passes on to the three-argument one, so init runs once per instance.
     */
    constructor(context: Context) : this(context, null, 0)

    constructor(context: Context, attrs: AttributeSet) : this(context, attrs, 0)

    constructor(context: Context?, attrs: AttributeSet?, defStyles: Int): super(context, attrs, defStyles) {
        init(context, attrs, defStyles)
    }

    private fun init(context: Context?, attrs: AttributeSet?, defStyles: Int) {

        context?.let {
            // Removing existing children first makes the inflated layout the toolbar's only child.
            removeAllViews()
            // Inflated with a null parent, so the layout root's own layout params are not applied
            // within this toolbar.
            addView(LayoutInflater.from(context).inflate(R.layout.view_mini_app_toolbar_layout, null))

            // onClickをセットする
            findViewById<LinearLayout>(R.id.miniAppBackButton)?.setOnClickListener(this)
            // The safe calls skip any control whose id is missing from the layout instead of
            // crashing.
            findViewById<ImageView>(R.id.miniAppRefreshButton)?.setOnClickListener(this)
            findViewById<ImageView>(R.id.miniAppCloseButton)?.setOnClickListener(this)
        }
    }

    override fun onClick(v: View?) {
        // Clicks from any other view id fall through without effect.
        when (v?.id) {
            R.id.miniAppBackButton -> {
                onBackClickListener?.onClick()
            }
            R.id.miniAppRefreshButton -> {
                onRefreshClickListener?.onClick()
            }
            R.id.miniAppCloseButton -> {
                onCloseClickListener?.onClick()
            }
        }
    }

    fun setOnBackClickListener(listener: OnBackClickListener?) {
        this.onBackClickListener = listener
    }

    fun setOnRefreshClickListener(listener: OnRefreshClickListener?) {
        this.onRefreshClickListener = listener
    }

    fun setOnCloseClickListener(listener: OnCloseClickListener?) {
        this.onCloseClickListener = listener
    }

    fun setTitle(text: String?) {
        findViewById<TextView>(R.id.miniAppTitle).text = text?.let {
            if (it.startsWith("http")) {
                ""
            } else {
                it
            }
        } ?: run {
            ""
        }
    }
}
