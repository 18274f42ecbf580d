package jp.bravovel.wallet

import android.app.Activity
import android.content.Intent
import jp.bravovel.wallet.ui.main.DeviceCredentialActivity
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Builds the activity that the intent names. */
fun buildStarted(intent: Intent): Activity {
    @Suppress("UNCHECKED_CAST")
    val type = Class.forName(intent.component!!.className) as Class<Activity>
    return Robolectric.buildActivity(type, intent).setup().get()
}

/** Idles the main looper until the activity starts another (tries × 100 ms at most); returns the started intent. */
fun nextStarted(activity: Activity, tries: Int): Intent? = awaitValue(tries) { shadowOf(activity).nextStartedActivity }

/** From the launcher (DeviceCredentialActivity, MAIN/LAUNCHER), the activities started one after another. */
fun startFromLauncher(tries: Int): List<Activity> {
    val route = mutableListOf(buildStarted(Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        .setClass(RuntimeEnvironment.getApplication(), DeviceCredentialActivity::class.java)))
    while (route.size < 10) route.add(buildStarted(nextStarted(route.last(), tries) ?: break))
    return route
}
