package jp.bravovel.wallet

import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Resources
import android.os.Bundle
import android.view.InflateException
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.google.gson.Gson
import jp.bravovel.wallet.qr.common.QrCodeDefinitionConstants
import jp.bravovel.wallet.qr.remote.model.wafers.QrSettlementInfo
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * Every activity of the manifest, and the fragments of the main screen's tabs, inflate their layouts:
 * only failures caused by resources (missing resource, inflation error, wrong view class) are counted;
 * a screen that stops for other reasons (signed out, no server) is left alone.
 */
@RunWith(RobolectricTestRunner::class)
class ScreensInflateTest {

    class Host : FragmentActivity() {
        override fun onCreate(savedInstanceState: Bundle?) {
            setTheme(R.style.AppTheme)
            super.onCreate(savedInstanceState)
        }
    }

    private val tabs = listOf(
        "ui.home.HomeFragment", "ui.point.management.PointManagementFragment", "qr.ui.fragment.QrFragment",
        "ui.pfm.PfmFragment", "ui.availableshops.AvailableShopsFragment"
    )

    /** The extras that the callers put and that onCreate requires. */
    private fun extras(intent: Intent) = when (intent.component!!.className.substringAfterLast('.')) {
        "CokeOnActivity" -> intent.putExtra("coke_on_url", "https://localhost/")
        "QrSettlementActivity" -> intent.putExtra("QrSettlementInfo", Gson().fromJson("{}", QrSettlementInfo::class.java))
            .putExtra("PaymentType", QrCodeDefinitionConstants.PaymentType.CPM)
        else -> intent
    }

    @Test
    fun everyScreenInflates() {
        val app = RuntimeEnvironment.getApplication()
        val activities = app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_ACTIVITIES).activities!!
        val failures = mutableListOf<String>()
        for (info in activities) {
            val cls = Class.forName(info.name)
            check(failures, info.name) {
                val activity = Robolectric.buildActivity(cls as Class<android.app.Activity>, extras(Intent(app, cls))).setup().get()
                if (activity.findViewById<ViewGroup>(android.R.id.content).childCount == 0) println("no layout set, ${info.name}")
            }
        }
        for (name in tabs) {
            check(failures, name) {
                val host = Robolectric.buildActivity(Host::class.java).setup().get()
                val fragment = Class.forName("jp.bravovel.wallet.$name").newInstance() as Fragment
                host.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
            }
        }
        assertTrue(failures.joinToString("\n\n"), failures.isEmpty())
    }

    private fun check(failures: MutableList<String>, name: String, build: () -> Unit) {
        try {
            build()
        } catch (e: Throwable) {
            val chain = generateSequence(e) { it.cause }.toList()
            val cause = chain.firstOrNull {
                it is Resources.NotFoundException || it is InflateException || it is ClassCastException ||
                    it is UnsupportedOperationException && it.message.orEmpty().contains("attribute") ||
                    it is NullPointerException && it.message.orEmpty().contains(Regex("findViewById|\"view\" is null"))
            } ?: return println("not counted, $name: $e\n  at " + chain.last().stackTrace.take(12).joinToString("\n  at "))
            val root = chain.last()
            failures += "$name: $cause" + (if (root !== cause) "\n  root: $root" else "") +
                "\n  at " + root.stackTrace.take(8).joinToString("\n  at ")
        }
    }
}
