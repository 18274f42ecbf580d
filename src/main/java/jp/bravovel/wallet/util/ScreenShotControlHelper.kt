/*
 * Turns screenshot blocking on and off for a screen. On API 23 and later it sets or clears
 * FLAG_SECURE on the fragment's activity window. On older versions it adds one application-level
 * overlay view with FLAG_SECURE and removes it again. runCatching swallows any exception in both
 * methods, so callers get no sign of failure.
 */
package jp.bravovel.wallet.util

import android.content.Context
import android.graphics.PixelFormat
import android.os.Build
import android.view.WindowManager
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import jp.bravovel.wallet.activity.WalletApplication

object ScreenShotControlHelper {
    /**
     * Shared by every caller. When it is non-null, an overlay is currently attached to the window
     * manager.
     */
    private var mOverlapView: FrameLayout? = null

    /**
     * スクリーンショットの禁止をする
     *
     * @param fragment 画面のFragment
     */
    fun disableScreenShot(fragment: Fragment?) {
        runCatching<Unit> {
            val window = fragment?.activity?.window
            // On API 23 and later, a null fragment or activity makes the call do nothing. The
            // older branch does not use the fragment at all.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                window?.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
            } else if (mOverlapView == null) {
                val app = WalletApplication.getInstance()
                val wm = app.getSystemService(Context.WINDOW_SERVICE) as? WindowManager
                mOverlapView = FrameLayout(app)
                wm?.addView(
                    mOverlapView, WindowManager.LayoutParams(
                        WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY,
                        WindowManager.LayoutParams.FLAG_SECURE,
                        PixelFormat.TRANSLUCENT
                    )
                )
            }
        }
    }

    /**
     * スクリーンショットの許可をする
     *
     * @param fragment 画面のFragment
     */
    fun enableScreenShot(fragment: Fragment?) {
        runCatching<Unit> {
            val window = fragment?.activity?.window
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                window?.clearFlags(WindowManager.LayoutParams.FLAG_SECURE)
            } else {
                // Uses the application-level window manager, the same one that disableScreenShot
                // added the overlay to.
                val app = WalletApplication.getInstance()
                val wm = app.getSystemService(Context.WINDOW_SERVICE) as? WindowManager
                if (mOverlapView != null) {
                    wm?.removeView(mOverlapView)
                    // The field is cleared after removal, so the next disableScreenShot creates
                    // and adds a new overlay.
                    mOverlapView = null
                }
            }
        }
    }
}
