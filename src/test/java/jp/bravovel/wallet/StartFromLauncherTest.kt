package jp.bravovel.wallet

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import jp.bravovel.wallet.activity.StartActivity
import jp.bravovel.wallet.activity.UserLoginActivity
import jp.bravovel.wallet.ui.main.DeviceCredentialActivity
import jp.co.evvefen.smartplatform.bridge.CoreSupport

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Starts the program as its launcher does (DeviceCredentialActivity with MAIN/LAUNCHER) and follows the
 * activities it starts, building each from the started intent.
 */
@RunWith(RobolectricTestRunner::class)
class StartFromLauncherTest {

    /** Builds the activity named by the intent, idles the main looper and returns the activity. */
    private fun start(intent: Intent): Activity {
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        val activity = Robolectric.buildActivity(type, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    /** From the launcher, following started activities until one starts no other; returns the route. */
    private fun startFromLauncher(): List<Activity> {
        val launch = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            .setClass(RuntimeEnvironment.getApplication(), DeviceCredentialActivity::class.java)
        val route = mutableListOf(start(launch))
        while (route.size < 10) {
            val next = shadowOf(route.last()).nextStartedActivity ?: break
            route.add(start(next))
        }
        return route
    }

    /** The visible texts and buttons of the activity's view tree, in tree order. */
    private fun visibleTexts(activity: Activity): List<String> {
        val lines = mutableListOf<String>()
        fun walk(view: View) {
            if (!view.isShown) return
            if (view is TextView && view.text.isNotBlank()) {
                lines.add((if (view is Button) "[button] " else "") + view.text.toString().replace('\n', ' '))
            }
            if (view is ViewGroup) for (i in 0 until view.childCount) walk(view.getChildAt(i))
        }
        walk(activity.window.decorView)
        return lines
    }

    @Test
    fun signedOutLaunchShowsLogin() {
        assertFalse(CoreSupport.isLoggedStatus())
        val route = startFromLauncher()
        assertEquals(
            listOf(DeviceCredentialActivity::class.java, StartActivity::class.java, UserLoginActivity::class.java),
            route.map { it.javaClass })
        val login = route.last()
        assertTrue(login.findViewById<Button>(R.id.login).isShown)
    }

    /** Prints the route and what the reached screen shows (run alone with -Dtest=StartFromLauncherTest). */
    @Test
    fun printReachedScreen() {
        val route = startFromLauncher()
        println("route: " + route.joinToString(" -> ") { it.javaClass.simpleName })
        visibleTexts(route.last()).forEach { println("  $it") }
    }
}
