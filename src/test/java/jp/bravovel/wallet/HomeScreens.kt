package jp.bravovel.wallet

import android.os.Looper
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import org.robolectric.Shadows.shadowOf

/**
 * The main screen as a device shows it: its window is laid out before it resumes, so the home's first answer finds
 * its service pages made (on a device that answer comes frames after the first layout).
 */
fun startMain(): jp.bravovel.wallet.ui.main.WalletMainActivity {
    val main = org.robolectric.Robolectric.buildActivity(jp.bravovel.wallet.ui.main.WalletMainActivity::class.java)
        .create().start().postCreate(null).visible()
    shadowOf(Looper.getMainLooper()).idle()
    return main.resume().topActivityResumed(true).get()
}

/** The fragments of the manager and of their children, in tree order. */
fun allFragments(fm: FragmentManager): List<Fragment> = fm.fragments.flatMap { listOf(it) + allFragments(it.childFragmentManager) }

/** Idles the main looper until the block gives a value (tries × 100 ms at most), while the app's requests answer. */
fun <T> awaitValue(tries: Int, block: () -> T?): T? {
    for (i in 0 until tries) {
        shadowOf(Looper.getMainLooper()).idle()
        block()?.let { return it }
        Thread.sleep(100)
    }
    return null
}

/** Idles the main looper until the condition holds (tries × 100 ms at most); false when it never does. */
fun waitFor(tries: Int = 50, condition: () -> Boolean): Boolean = awaitValue(tries) { condition().takeIf { it } } ?: false

/** As waitFor, 100 tries, failing the test with what was awaited when it never holds. */
fun waitFor(what: String, done: () -> Boolean) {
    if (!waitFor(100, done)) throw AssertionError("timed out: $what")
}

/** The rows a list shows on its screen (laid out in it), in the list's order. */
fun shownRows(list: androidx.recyclerview.widget.RecyclerView): List<android.view.View> {
    shadowOf(Looper.getMainLooper()).idle()
    return (0 until list.childCount).map { list.getChildAt(it) }.sortedBy { list.getChildAdapterPosition(it) }
}

/** The rows of a list, each bound as the list binds it. */
fun boundRows(list: androidx.recyclerview.widget.RecyclerView): List<android.view.View> {
    @Suppress("UNCHECKED_CAST")
    val adapter = (list.adapter ?: return emptyList()) as androidx.recyclerview.widget.RecyclerView.Adapter<androidx.recyclerview.widget.RecyclerView.ViewHolder>
    return (0 until adapter.itemCount).map { i ->
        adapter.createViewHolder(list, adapter.getItemViewType(i)).also { adapter.bindViewHolder(it, i) }.itemView
    }
}

/** What a screen shows (for a failing wait's message): its visible texts, its fragments, the activity it started. */
fun describe(activity: android.app.Activity): String {
    val texts = mutableListOf<String>()
    fun walk(v: android.view.View) {
        if (!v.isShown) return
        if (v is android.widget.TextView && v.text.isNotBlank()) texts.add(v.text.toString())
        if (v is android.view.ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
    }
    walk(activity.window.decorView)
    val fragments = (activity as? androidx.fragment.app.FragmentActivity)?.let { allFragments(it.supportFragmentManager) }
        ?.map { it.javaClass.simpleName + (if (it.isAdded) "" else "(detached)") }
    return "texts=$texts fragments=$fragments started=${shadowOf(activity).peekNextStartedActivity()}"
}

/** Taps the view as a user can: fails the test unless it is shown on its screen with a size. */
fun tap(view: android.view.View) {
    shadowOf(Looper.getMainLooper()).idle()
    val name = try { view.resources.getResourceEntryName(view.id) } catch (e: Exception) { view.javaClass.simpleName }
    if (!view.isShown || view.width == 0 || view.height == 0)
        throw AssertionError("$name can't be tapped: shown=${view.isShown}, ${view.width}x${view.height} px")
    if (!view.performClick() && view !is android.widget.CompoundButton) throw AssertionError("$name takes no tap") // a radio button or check box checks itself
}
