/*
 * Binds a coupon banner cell. A coupon-list entry shows only its image. Any other coupon shows
 * due-date text, a badge chosen by smartPassFlg, and a used stamp.
 */
package jp.bravovel.wallet.ui.view.carousel

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import jp.bravovel.wallet.R
import jp.bravovel.wallet.core.extension.gone
import jp.bravovel.wallet.core.extension.invisible
import jp.bravovel.wallet.core.extension.visible

class CarouselCouponBannerHolder(
    val view: View,
    val adapter: CarouselAdapter,
    listener: CarouselHolder.OnImageLoadListener?
) : CarouselHolder(view, listener) {
  private val image: ImageView? = view.findViewById(R.id.image)
  private val dueDateLayout: View? = view.findViewById(R.id.dueDateLayout)
  private val badgePremium: ImageView? = view.findViewById(R.id.badge_premium)
  private val dueDateText: TextView? = view.findViewById(R.id.dueDate)
  private val couponUsed: ImageView? = view.findViewById(R.id.couponUsed)

  /**
   * Each status string is compared against the item's smartPassFlg.
   */
  enum class BadgeType(val status: String) {
    BADGE_ALL_CUSTOMER("0"),
    BADGE_SMART_PREMIUM("1"),
    BADGE_SMART_PASS("2")
  }

  /**
   * Items that are not a CouponBannerModel leave the cell untouched.
   */
  override fun setLayout(position: Int, item: CarouselModel) {
    if (item is CouponBannerModel) {
      // Each branch sets the visibility of all four views because holders are recycled. Otherwise
      // state from the previous coupon would show through.
      if (item.isCouponList) {
        super.showIcon(image, position, item, R.drawable.coupon_all)
        dueDateLayout.invisible()
        dueDateText.invisible()
        badgePremium.invisible()
        // gone removes the stamp from layout, whereas invisible keeps the space of the other
        // views.
        couponUsed.gone()
      } else {
        super.showIcon(image, position, item, R.drawable.coupon_banner_error)
        if (!item.couponbannerText.isNullOrEmpty()) {
          dueDateLayout.visible()
          dueDateText?.text = item.couponbannerText
          dueDateText.visible()
          // The lineCount is only known after layout, so the check is posted. Text that wraps to
          // two lines is then fixed at two lines.
          dueDateText?.post {
            if (dueDateText.lineCount == 2) {
              dueDateText.setLines(2)
            }
          }
        } else {
          dueDateLayout.invisible()
          dueDateText.invisible()
        }
        //badgePremium
        if (!item.smartPassFlg.isNullOrEmpty()) {
          // The badge is made visible first, then hidden again for "0" or any unknown value. "1"
          // shows the premium image and "2" shows the pass image.
          badgePremium.visible()
          when (item.smartPassFlg) {
            BadgeType.BADGE_ALL_CUSTOMER.status -> {
              badgePremium.invisible()
            }
            BadgeType.BADGE_SMART_PREMIUM.status -> {
              badgePremium?.setImageResource(R.drawable.coupon_banner_badge_premium)
            }
            BadgeType.BADGE_SMART_PASS.status -> {
              badgePremium?.setImageResource(R.drawable.coupon_banner_badge_pass)
            }
            else -> {
              badgePremium.invisible()
            }
          }
        } else {
          badgePremium.invisible()
        }
        //used stamp
        if (item.isUsed) {
          couponUsed.visible()
        } else {
          couponUsed.gone()
        }

      }
    }
  }

}
