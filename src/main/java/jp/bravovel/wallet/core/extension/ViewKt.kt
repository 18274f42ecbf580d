@file:JvmName("ViewKt")

package jp.bravovel.wallet.core.extension

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

fun View?.visible() {
    this?.visibility = View.VISIBLE
}

fun View?.invisible() {
    this?.visibility = View.INVISIBLE
}

fun View?.gone() {
    this?.visibility = View.GONE
}

fun View.enabled() {
    isEnabled = true
}

fun View.disabled() {
    isEnabled = false
}

/** Both forms are used: `view.isVisible` and `view.isVisible()`. */
val View.isVisible: Boolean
    @JvmName("isVisibleProperty") get() = visibility == View.VISIBLE

fun View.isVisible(): Boolean = visibility == View.VISIBLE

/** Both forms are used: `view.isGone` and `view.isGone()`. */
val View.isGone: Boolean
    @JvmName("isGoneProperty") get() = visibility == View.GONE

fun View.isGone(): Boolean = visibility == View.GONE

fun View.isInvisible(): Boolean = visibility == View.INVISIBLE

/**
 * Lets go of the drawables of this view and of every view inside it: image drawables are removed,
 * and background drawables are detached from their views (the backgrounds stay set).
 */
fun View.clearDrawable() {
    background?.callback = null
    if (this is ImageView) {
        drawable?.callback = null
        setImageDrawable(null)
    }
    if (this is ViewGroup) {
        for (i in 0 until childCount) {
            getChildAt(i).clearDrawable()
        }
    }
}

/*
 * The same operations called with the view as argument (`gone(view)`), as some screens write them.
 * A null view is left alone and counts as not shown.
 */

@JvmName("visibleOf")
fun visible(view: View?) = view?.visible()

@JvmName("invisibleOf")
fun invisible(view: View?) = view?.invisible()

@JvmName("goneOf")
fun gone(view: View?) = view?.gone()

@JvmName("enabledOf")
fun enabled(view: View?) = view?.enabled()

@JvmName("disabledOf")
fun disabled(view: View?) = view?.disabled()

@JvmName("isVisibleOf")
fun isVisible(view: View?): Boolean = view?.isVisible() == true

@JvmName("isInvisibleOf")
fun isInvisible(view: View?): Boolean = view?.isInvisible() == true
