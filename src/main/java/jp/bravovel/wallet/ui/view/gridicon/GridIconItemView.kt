/*
 * Builds one grid cell by inflating view_grid_icon_item into itself, then fills it from a
 * GridIconItem. setData sets the title and call-out text, sizes the title to its line breaks, and
 * loads the icon with Picasso, using no_image when there is no image or when loading fails.
 */
package jp.bravovel.wallet.ui.view.gridicon

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.squareup.picasso.Picasso
import jp.bravovel.wallet.R

class GridIconItemView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * The layout has to be inflated here, because setData looks up its child views by id and
     * expects them to exist.
     */
    init {
        initView()
    }

    fun setData(data: GridIconItem) {
        val iconTitle = findViewById<TextView>(R.id.gridIconTitle)
        iconTitle.text = data.title
        val iconCallOutText = findViewById<TextView>(R.id.callOutText)
        iconCallOutText.text = data.text

        data.title?.let { it ->
            val num = "\\n".toRegex().findAll(it).count()
            findViewById<TextView>(R.id.gridIconTitle).setLines(num + 1)
        }

        context?.let { ctx ->
            // 画像がnullまたは空のとき
            if (data.img.isNullOrEmpty()) {
                Picasso.with(ctx)
                        .load(R.drawable.no_image)
                        .into(findViewById<ImageView>(R.id.gridIconImg))
            } else {
                Picasso.with(ctx)
                        .load(data.getImgUrl())
                        .error(R.drawable.no_image)
                        .into(findViewById<ImageView>(R.id.gridIconImg))
            }
        }
    }

    private fun initView() {
        // Clears any existing children first, so the inflated layout, attached directly to this
        // view, is the only content.
        removeAllViews()

        LayoutInflater.from(context).inflate(R.layout.view_grid_icon_item, this, true)
    }
}
