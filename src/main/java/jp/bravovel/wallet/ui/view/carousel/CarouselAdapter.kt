/*
 * Feeds carousel items to a RecyclerView. Every item shares the one CarouselViewType fixed at
 * construction. That type picks both the layout to inflate and the CarouselHolder subclass to use.
 * Binding hands each item to the holder's setLayout and routes taps to the click listener. addItem
 * and removeItem change the list without notifying the RecyclerView.
 */
package jp.bravovel.wallet.ui.view.carousel

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

class CarouselAdapter(val context: Context?) : RecyclerView.Adapter<CarouselHolder>() {
  private val items = ArrayList<CarouselModel>()
  private var clickListener: OnItemClickListener? = null

  /**
   * This is passed to holders only when they are created, so it must be set before the first
   * layout. Holders made earlier keep the listener they got, which may be null.
   */
  private var loadListener: CarouselHolder.OnImageLoadListener? = null
  // item viewtype
  private var itemViewType: CarouselViewType = CarouselViewType.BANNER

  constructor(
      context: Context?,
      dataSet: List<CarouselModel>,
      itemViewType: CarouselViewType
  ) : this(context) {
    items.addAll(dataSet)
    this.itemViewType = itemViewType
  }

  private val inflater =
    context?.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

  /**
   * The result is the same for every position, so all holders are of one kind.
   */
  override fun getItemViewType(position: Int): Int {
    return itemViewType.rawValue
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CarouselHolder {
    // This maps the raw int back to its enum. first throws if no CarouselViewType has that
    // rawValue.
    val type = CarouselViewType.values().first { it.rawValue == viewType }
    val view = inflater.inflate(type.layoutId, parent, false)

    return type.getHolder(view, this, loadListener)
  }

  override fun onBindViewHolder(holder: CarouselHolder, position: Int) {
    val item = items[position]
    // The holder is stored on its item view so that code holding only the view can get back to the
    // holder.
    holder.itemView.tag = holder
    holder.setLayout(position, item)
    // The position and item are captured at bind time. The listener itself is read at click time,
    // so setting it later still takes effect.
    holder.itemView.setOnClickListener {
      clickListener?.onItemClick(it, position, item)
    }
  }

  override fun getItemCount(): Int = items.size

  fun getAt(index: Int): CarouselModel? {
    return if (index < itemCount) {
      items[index]
    } else null
  }

  fun removeItem(index: Int) {
    items.removeAt(index)
  }

  fun addItem(item: CarouselModel) {
    items.add(item)
  }

  fun setOnItemClickListener(listener: OnItemClickListener) {
    this.clickListener = listener
  }

  fun setImageLoadListener(listener: CarouselHolder.OnImageLoadListener) {
    this.loadListener = listener
  }

  interface OnItemClickListener {
    fun onItemClick(view: View, position: Int, item: CarouselModel)
  }

}
