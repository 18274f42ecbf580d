/*
 * Hosts a horizontal RecyclerView carousel whose item style comes from a CarouselViewType chosen
 * by the first CarouselView styleable attribute. Construction inflates the layout, sets an empty
 * data set, attaches an empty adapter and a horizontal layout manager, then waits for the first
 * measured layout before adding DelayInitItemDecoration and DelayInitScrollListener. updateViews
 * swaps in a new CarouselAdapter for each list and copies the stored click and image-load
 * listeners onto it, so those listeners must be set before updateViews to reach the items. The
 * scroll listener is only stored here and is read by DelayInitScrollListener when scrolling stops.
 */
package jp.bravovel.wallet.ui.view.carousel

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewTreeObserver
import android.widget.LinearLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import jp.bravovel.wallet.R
import jp.bravovel.wallet.activity.WalletApplication
import jp.bravovel.wallet.enums.SchemeType
import jp.bravovel.wallet.model.callback.GetAstTokenCallbackWithRedirect
import jp.bravovel.wallet.ui.view.carousel.CarouselAdapter.OnItemClickListener
import jp.bravovel.wallet.ui.view.carousel.CarouselHolder.OnImageLoadListener
import jp.bravovel.wallet.util.WalletUtil
import jp.bravovel.wallet.util.trans.PointTransHelper

class CarouselView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : LinearLayout(context, attrs, defStyle) {

    /**
     * Given an empty list by initDataSet before initView reads it, so the first adapter never sees
     * an uninitialized property.
     */
    private lateinit var dataSet: List<CarouselModel>
    internal var scrollChangeListener: OnScrollChangeListener? = null
    private var loadListener: OnImageLoadListener? = null
    private var clickListener: OnItemClickListener? = null
    /**
     * Defaults to BANNER until initView reads the attribute; later read by each new adapter and by
     * the decoration.
     */
    internal var itemViewType: CarouselViewType = CarouselViewType.BANNER
    interface OnScrollChangeListener {
        fun onScrollChanged(view: View?, position: Int, item: CarouselModel?)
    }

    init {
        LayoutInflater.from(context).inflate(R.layout.view_carousel, this, true)
        // Must run before initView, which builds the first adapter from dataSet.
        initDataSet()
        initView(attrs)
    }

    /**
     * Replaces the adapter rather than updating it, so listeners set after this call do not reach
     * the current items.
     */
    fun updateViews(list: List<CarouselModel>) {
        dataSet = list
        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        val adapter = CarouselAdapter(context, dataSet, itemViewType)
        this.clickListener?.let {
            adapter.setOnItemClickListener(it)
        }

        this.loadListener?.let {
            adapter.setImageLoadListener(it)
        }

        recyclerView.adapter = adapter
    }

    fun openContents(url: String?, fallbackUrl: String? = null) {
        // Does nothing for a null url or when the view is not hosted directly by an Activity.
        if (url == null || context !is Activity) return
        val activity = context as Activity
        when {
            url.contains("http://") ->
                WalletUtil.callWebView(activity, url, GetAstTokenCallbackWithRedirect(context, url))
            url.contains("https://") ->
                WalletUtil.callWebView(activity, url, GetAstTokenCallbackWithRedirect(context, url))
            // Matches when the url starts with some SchemeType schemeUrl.
            isExistSchema(url) ->
                WalletUtil.callWebView(activity, url, GetAstTokenCallbackWithRedirect(context, url))
            url == "auwallet://point-movie" -> PointTransHelper.movePointMovie(activity)
            url == "auwallet://point-chirashi" -> PointTransHelper.moveFlyerMyArea(activity)
            // The fallback is only opened when no branch above matched url.
            fallbackUrl != null -> WalletUtil.callWebView(activity, fallbackUrl, GetAstTokenCallbackWithRedirect(activity, fallbackUrl))
        }
    }

    fun setOnScrollListener(listener: OnScrollChangeListener) {
        this.scrollChangeListener = listener
    }

    fun setImageLoadListener(listener: OnImageLoadListener) {
        this.loadListener = listener
    }

    fun setItemClickListener(listener: OnItemClickListener) {
        this.clickListener = listener
    }


    private fun initView(attrs: AttributeSet?) {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.CarouselView, 0, 0)
        try {
            val rawValue = typedArray.getInt(0, CarouselViewType.BANNER.rawValue)
            // first throws when the attribute holds a raw value outside 0 to 4.
            itemViewType = CarouselViewType.values().first { type -> type.rawValue == rawValue }
            val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
            recyclerView.adapter = CarouselAdapter(recyclerView.context, dataSet, itemViewType)
            // Horizontal and not reversed, so position 0 is the leftmost item.
            recyclerView.layoutManager = LinearLayoutManager(WalletApplication.getInstance(), LinearLayoutManager.HORIZONTAL, false)

            val viewTreeObserver = recyclerView.viewTreeObserver
            viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    // Decorations need the measured list, so wait for the first real layout pass
                    if (findViewById<RecyclerView>(R.id.recyclerView).measuredWidth > 0 && findViewById<RecyclerView>(R.id.recyclerView).measuredHeight > 0) {
                        // Removing the listener after the first measured pass makes delayInitView
                        // run once; without it each layout would stack another decoration and
                        // scroll listener.
                        findViewById<RecyclerView>(R.id.recyclerView).viewTreeObserver.removeOnGlobalLayoutListener(this)
                        delayInitView()
                    }
                }
            })
        } finally {
            // In finally so the TypedArray is recycled even when the type lookup throws.
            typedArray.recycle()
        }
    }

    private fun delayInitView() {

        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        // Returns without adding decoration or scroll handling when no display size is available.
        val screenSize = recyclerView.context?.let { WalletUtil.getDisplaySize(it) } ?: return
        val screenSizeX: Int = screenSize.x

        // Gap between items is 2.7% of screen width, e.g. 1080 px gives 29.16, stored as 29 after
        // toInt.
        var marginR = (screenSizeX * 0.0270)

        val margin16 = WalletUtil.dpToPx(recyclerView.context, 16f)
        if (itemViewType == CarouselViewType.CAMPAIGN_BANNER || itemViewType == CarouselViewType.COUPON) {
            // Campaign banners and coupons use a fixed 12dp gap instead of the width-based one.
            marginR = WalletUtil.dpToPx(recyclerView.context, 12f).toDouble()
        }

        recyclerView.addItemDecoration(DelayInitItemDecoration(margin16, marginR.toInt(), recyclerView, this))


        recyclerView.addOnScrollListener(DelayInitScrollListener(recyclerView, this))
    }


    private fun initDataSet() {
        dataSet = listOf()
    }

    private fun isExistSchema(url: String): Boolean {
        return SchemeType.containsForwardMatchSchemeUrl(url)
    }
}
