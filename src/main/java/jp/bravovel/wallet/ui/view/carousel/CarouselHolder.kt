package jp.bravovel.wallet.ui.view.carousel

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.squareup.picasso.Picasso
import com.squareup.picasso.Target

import jp.bravovel.wallet.R

abstract class CarouselHolder(val rootView: View, val loadListener: OnImageLoadListener?) :
  RecyclerView.ViewHolder(rootView) {

  abstract fun setLayout(position: Int, item: CarouselModel)

  /**
   * Get the picture by the given Url and show it on the given ImageView.
   * @param iconView
   *      ImageView for the picture.
   * @param position
   *      the position of this picture in the adapter list.
   * @param item
   *      CarouselModel that contains url for picture
   * @param defaultImage
   *      default image which will show if picture is not successfully loaded
   */
  fun showIcon(iconView: ImageView?, position: Int, item: CarouselModel, defaultImage: Int = R.drawable.no_image) {
    if (iconView == null || iconView.context == null)
      return

    val url = item.img
    // Reset before every load; setDefault sets it again on failure.
    item.isDefault = false
    if (url == null || url.isEmpty()) {
      setDefault(iconView, position, item, defaultImage)
    } else {
      // download picture

      /** create Target **/
      // The Target lives in the image view's tag because Picasso keeps only a weak reference to it
      // and could drop a local one mid-load. Each bind makes a new Target and cancels the pending
      // load of the previous one. A non-null tag must be a Target, or the cast throws.
      if (iconView.tag != null) {
        Picasso.with(iconView.context).cancelRequest(iconView.tag as Target)
      }
      val target = object : Target {
        override fun onBitmapLoaded(bitmap: Bitmap, from: Picasso.LoadedFrom) {
          iconView.setImageBitmap(bitmap)
          loadListener?.onSuccess(rootView, position, item)
        }

        override fun onBitmapFailed(errorDrawable: Drawable?) {
          setDefault(iconView, position, item, defaultImage)
        }

        override fun onPrepareLoad(placeHolderDrawable: Drawable?) {
          //do nothing
        }
      }
      iconView.tag = target

      val picasso = Picasso.with(iconView.context)
      picasso.load(url).into(target)
    }
  }

  /**
   * Show default image on the given image view when target url is invalid or failed loading.
   *
   * @param iconView
   *      the ImageView for show picture.
   * @param position
   *      the position of this picture in the adapter list.
   */
  open fun setDefault(iconView: ImageView, position: Int, item: CarouselModel, defaultImage: Int) {
    iconView.setImageResource(defaultImage)
    // Coupon banners never mark themselves as default, even when the fallback image is shown.
    if (item !is CouponBannerModel) {
      item.isDefault = true
    }
    loadListener?.onError(rootView, position, item)
  }

  interface OnImageLoadListener {
    fun onSuccess(view: View, position: Int, item: CarouselModel)
    fun onError(view: View, position: Int, item: CarouselModel)
  }

}
