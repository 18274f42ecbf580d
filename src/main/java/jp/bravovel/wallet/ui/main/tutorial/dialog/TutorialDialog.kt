/*
 * Shows a paged tutorial dialog that ends by letting the user turn a QR setting on or off, and
 * decides from shared preferences whether it should appear at all. shouldShowTutorial is the gate:
 * it checks a companion flag that is set while an instance lives, the stored shown flag and the
 * stored version name. Once the view exists, initViews wires the buttons and the ViewPager,
 * updateDialog(0) sets up the first page's controls and an image download starts;
 * onActivityCreated then sizes the window. Page changes flow through onPageSelected into
 * updateDialog. Either QR button records preferences, dismisses the dialog and then notifies
 * callback, which must be assigned before either click.
 */
package jp.bravovel.wallet.ui.main.tutorial.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView

import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.DialogFragment
import androidx.viewpager.widget.ViewPager

import com.squareup.picasso.Picasso
import com.squareup.picasso.Target

import jp.bravovel.wallet.R
import jp.bravovel.wallet.constants.GaFbConstants.Action
import jp.bravovel.wallet.constants.GaFbConstants.Category
import jp.bravovel.wallet.constants.GaFbConstants.Screen
import jp.bravovel.wallet.core.extension.gone
import jp.bravovel.wallet.core.extension.invisible
import jp.bravovel.wallet.core.extension.visible
import jp.bravovel.wallet.core.util.AppVersionHelper
import jp.bravovel.wallet.qr.cache.QrPreferences
import jp.bravovel.wallet.ui.main.tutorial.dialog.adapter.TutorialImagePagerAdapter
import jp.bravovel.wallet.ui.main.tutorial.dialog.callback.TutorialDialogCallback
import jp.bravovel.wallet.ui.main.tutorial.dialog.fragment.TutorialDialogImageFragment
import jp.bravovel.wallet.util.FirebaseAnalyticsHelper
import jp.bravovel.wallet.util.PrefUtil
import jp.bravovel.wallet.util.WalletLogger

import kotlinx.android.synthetic.main.dialog_tutorial.*

class TutorialDialog : DialogFragment(), ViewPager.OnPageChangeListener {

    // Upper bound for both the next-button check and the indicator loops; with 2, forward
    // navigation stops once the current index reaches 2, and initViews builds two dots.
    private val maxTutorialPageSize = 2
    var imageBitmap: Bitmap? = null
    // Mirrors the Picasso target's state: it is set true on prepare and false when the load
    // succeeds or fails.
    var isLoading = true
    lateinit var callback: TutorialDialogCallback

    companion object {
        /**
         * Shared by all instances; it is true from initViews until onDestroy, so a second dialog
         * isn't offered while one exists.
         */
        private var isShowing = false
        /**
         * Returns false for a null context, while an instance is live, or once the shown flag is
         * stored; otherwise it defers to the version check.
         */
        fun shouldShowTutorial(context: Context?): Boolean {
            if (context == null || isShowing) {
                return false
            }
            val isTutorialShown = PrefUtil.getSpValBoolean(context, KEY_TOP_TUTORIAL_SHOW)
            return if (isTutorialShown) {
                false
            } else checkAppVersion(context)
        }

        /**
         * With no stored version name the tutorial is due. Otherwise dots are removed and the part
         * before the first hyphen is parsed, so "6.5.0-dev" becomes "650" and then 650, which is
         * below 662, so the result is true. A leading part that isn't all digits makes toInt
         * throw.
         */
        private fun checkAppVersion(context: Context?): Boolean {
            val tutorialShownVersionName = PrefUtil.getSpValStr(context, "tutorialAppVersion")
            if (tutorialShownVersionName.isNullOrEmpty()) {
                return true
            }
            val tutorialVersionCode = tutorialShownVersionName.replace(".", "").split("-")[0].toInt()
            return tutorialVersionCode < 662
        }

        const val KEY_TOP_TUTORIAL_SHOW = "top_tutorial_show"
        const val TUTORIAL_TWO = 1
        const val TUTORIAL_THREE = 2
        const val TUTORIAL_FOUR = 3
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_tutorial, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
        updateDialog(0)
        getTutorialImage()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        val window = requireDialog().window
        val windowParams = window?.attributes
        val screenHeight = resources.displayMetrics.heightPixels.toDouble()
        // The height is 80% of the screen, and the width scales that height by two fixed factors
        // and by tutorial_1's width-to-height ratio. For a 2000px screen the height is 1600, the
        // factors bring it to about 1039, and with a 0.5 aspect image the width is 519.
        val calculateHeight = (screenHeight * 0.8).toInt()
        // レイアウトxmlファイルからの縦横比を設定した後、アスペクト比算出
        val calculateWidth = (calculateHeight * 0.909090909f * 0.714285714f * getImageAspect(ResourcesCompat.getDrawable(resources, R.drawable.tutorial_1, null))).toInt()
        windowParams?.width = calculateWidth
        windowParams?.height = calculateHeight
        window?.attributes = windowParams
    }

    // Falls back to a square ratio when the drawable can't be loaded.
    private fun getImageAspect(image: Drawable?): Float {
        if (image == null) return 1f
        return image.intrinsicWidth.toFloat() / image.intrinsicHeight
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
    }

    override fun onPageSelected(position: Int) {
        updateDialog(position)
    }

    override fun onPageScrollStateChanged(state: Int) {
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears the companion flag so shouldShowTutorial can allow another dialog.
        isShowing = false
    }

    private fun initViews() {
        // Set here rather than on show, so the flag only becomes true once the view has been
        // built.
        isShowing = true
        backButton.setOnClickListener {
            switchPrevFragment()
        }
        nextButton.setOnClickListener {
            switchNextFragment()
        }
        transQrButton.setOnClickListener {
            WalletLogger.sendGaCxaCategoryActionLog(
                Category.HOME_CLICK.categoryName,
                Action.TUTORIAL_QR_ON.actionName
            )

            // Both QR buttons persist the shown flag and the current version name before
            // dismissing, so shouldShowTutorial returns false next time; the callback runs after
            // dismiss.
            updateTutorialShownPref()
            context?.let { saveAppVersion(it) }
            updateQrSettingPref()
            this.dismiss()
            callback.didSelectQROn()
        }
        noSettingTextButton.setOnClickListener {
            WalletLogger.sendGaCxaCategoryActionLog(
                Category.HOME_CLICK.categoryName,
                Action.TUTORIAL_QR_OFF.actionName
            )

            updateTutorialShownPref()
            context?.let { saveAppVersion(it) }
            updateQrNoticeShownPref()
            this.dismiss()
            callback.didSelectQROff()
        }
        // Missing arguments default to false before being passed to the adapter.
        val isOpenUser = arguments?.getBoolean("isOpenUser") ?: false
        itemImageArea.adapter = TutorialImagePagerAdapter(childFragmentManager, isOpenUser)
        itemImageArea.addOnPageChangeListener(this)

        val screenHeight = resources.displayMetrics.heightPixels.toDouble()
        // Keeps the content area at least 70% of the screen height regardless of page content.
        itemArea.minimumHeight = (screenHeight * 0.7).toInt()

        tutorialPageControl?.removeAllViews()
        val layoutParams = tutorialPageDot.layoutParams
        // Each dot copies the layout params of the tutorialPageDot template view.
        for (i in 1..maxTutorialPageSize) {
            val imageView = ImageView(context)
            imageView.setBackgroundResource(R.drawable.and_1080_otoku_07)
            imageView.layoutParams = layoutParams
            tutorialPageControl?.addView(imageView)
        }
        // Marks the dot at index 1 and hides the strip; updateDialog(0), which runs right after
        // initViews, re-marks index 0 and makes the strip visible.
        changeIndicatorDot(1)
        tutorialPageControl?.visibility = View.GONE
    }


    /**
     * Previous Fragment
     */
    private fun switchPrevFragment() {
        val currentIndex = itemImageArea.currentItem
        if (currentIndex > 0) {
            itemImageArea.setCurrentItem(currentIndex - 1, true)
        }
    }

    /**
     * Next Fragment
     */
    private fun switchNextFragment() {
        val currentIndex = itemImageArea.currentItem
        // Going forward is allowed from index 0 or 1, so the furthest reachable page is 2; going
        // backward stops at 0.
        if (currentIndex < maxTutorialPageSize) {
            itemImageArea.setCurrentItem(currentIndex + 1, true)
        }
    }

    /**
     * Update Back, Next and QR Button
     */
    private fun updateDialog(position: Int) {
        tutorialHeader.visible()
        if (position == 0) {
            // First Layout(チュートリアル1枚目)
            backButton.invisible()
        } else {
            backButton.visible()
        }
        menuTitle.text = getTitle()
        menuTitle.visible()
        // Only page 1 swaps Next for the QR choice; every other index, including 2, shows Next and
        // logs the first screen name. Each call logs a screen event, so the initial
        // updateDialog(0) also counts as a view.
        if (position == 1) {
            nextButton.gone()
            transQrButtonArea.visible()
            questionQrArea.visible()
            changeIndicatorDot(position)
            tutorialPageControl.visible()

            WalletLogger.sendGaCxaDispLog(Screen.TUTORIAL_1_2.screenName)
            FirebaseAnalyticsHelper.logScreenEvent(Screen.TUTORIAL_1_2.screenName)
        } else {
            nextButton.visible()
            transQrButtonArea.gone()
            questionQrArea.gone()
            changeIndicatorDot(position)
            tutorialPageControl.visible()

            WalletLogger.sendGaCxaDispLog(Screen.TUTORIAL_1_1.screenName)
            FirebaseAnalyticsHelper.logScreenEvent(Screen.TUTORIAL_1_1.screenName)
        }
    }

    private fun getTitle(): String {
        return getString(R.string.tutorial_title_text)
    }

    /**
     * Update Dialog Show Or Not Pref
     */
    private fun updateTutorialShownPref() {
        PrefUtil.putSpValBoolean(context, KEY_TOP_TUTORIAL_SHOW, true)
    }

    /**
     * Update Tutorial Image Dot
     *
     * @param position  画像のインデックス
     */
    private fun changeIndicatorDot(position: Int) {
        if (tutorialPageControl != null) {
            // Iterates indices 0 through 2 while initViews adds two dots; getChildAt returns null
            // for an index with no child, and the safe call skips it.
            for (j in 0..maxTutorialPageSize) {
                tutorialPageControl.getChildAt(j)?.let {
                    if (j == position) {
                        it.setBackgroundResource(R.drawable.tutorial_page_indicator_on)
                    } else {
                        it.setBackgroundResource(R.drawable.tutorial_page_indicator_off)
                    }
                }
            }
        }
    }

    /* update qr notice shown flag shared preference */
    private fun updateQrNoticeShownPref() {
        context?.let {
            QrPreferences.visitedQrNoticeShownFlag(it)
        }
    }

    /* update qr setting status shared preference */
    private fun updateQrSettingPref() {
        context?.let {
            // Stores the string "1" as the QR setting status, the only value this dialog writes.
            QrPreferences.putQrSettingStatus(it, "1")
        }
    }

    /**
     * チュートリアル画像を変更
     *
     */
    private fun changeTutorialImage(bitmap: Bitmap?) {
        // Gets the fragment for page index TUTORIAL_THREE through the adapter and casts it, so
        // that page must be a TutorialDialogImageFragment.
        itemImageArea?.adapter?.let {
            (it.instantiateItem(itemImageArea, TUTORIAL_THREE) as TutorialDialogImageFragment).setImageView(bitmap)
        }
    }

    /**
     * チュートリアル画像を取得
     *
     */
    private fun getTutorialImage() {
        val imageUrl = getString(R.string.tutorial_image_url)
        // The bitmap arrives asynchronously in target's callbacks.
        Picasso.with(context).load(imageUrl).into(target)
    }

    // Property initializers run at construction, so target exists before onViewCreated starts the
    // load; holding it in a field keeps the same object referenced while the request is pending.
    private val target = object : Target {
        override fun onBitmapLoaded(bitmap: Bitmap?, from: Picasso.LoadedFrom) {
            isLoading = false
            updateProgressVisibility(false)
            // The downloaded image is applied directly only if page 2 is showing; otherwise it is
            // kept in imageBitmap.
            if (itemImageArea?.currentItem == TUTORIAL_THREE) {
                itemImageArea?.adapter?.let {
                    changeTutorialImage(bitmap)
                }
            } else {
                imageBitmap = bitmap
            }
        }

        override fun onBitmapFailed(errorDrawable: Drawable?) {
            isLoading = false
            // On failure, and before loading, the spinner is only touched when page 2 is current,
            // whereas success always hides it.
            if (itemImageArea?.currentItem == TUTORIAL_THREE) {
                updateProgressVisibility(false)
            }
        }

        override fun onPrepareLoad(placeHolderDrawable: Drawable?) {
            isLoading = true
            if (itemImageArea?.currentItem == TUTORIAL_THREE) {
                updateProgressVisibility(true)
            }
        }

    }

    private fun updateProgressVisibility(isVisible: Boolean) {
        // The synthetic view may be null when no view is attached, in which case nothing happens.
        progress_layout?.let {
            it.visibility = if (isVisible) {
                View.VISIBLE
            } else {
                View.GONE
            }
        }
    }

    /**
     * Save appVersion Pref
     */
    private fun saveAppVersion(context: Context) {
        // The stored name is what checkAppVersion later parses.
        PrefUtil.putSpValStr(context, "tutorialAppVersion", AppVersionHelper.getVersionName())
    }
}
