package jp.bravovel.wallet

import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import com.google.android.material.bottomnavigation.BottomNavigationView
import jp.bravovel.wallet.activity.StartActivity
import jp.bravovel.wallet.core.util.AutoChargeUseHelper
import jp.bravovel.wallet.core.util.TwoStepAuthHelper
import jp.bravovel.wallet.qr.ui.adapter.QrViewPagerAdapter
import jp.bravovel.wallet.qr.cache.QrPreferences
import jp.bravovel.wallet.ui.main.DeviceCredentialActivity
import jp.bravovel.wallet.ui.main.WalletMainActivity
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.xmlpull.v1.XmlPullParser

/** The launcher's static shortcuts (res/xml/shortcuts.xml) open the QR tab on the page each one names. */
@RunWith(RobolectricTestRunner::class)
class LauncherShortcutTest {
    @get:Rule val signedIn = SignedInServer()
    private val app get() = RuntimeEnvironment.getApplication()

    /** The shortcuts' intents as the launcher builds them from the xml the manifest names (android.app.shortcuts). */
    private fun shortcutIntents(): Map<String, Intent> {
        val android = "http://schemas.android.com/apk/res/android"
        val meta = app.packageManager.getActivityInfo(ComponentName(app, DeviceCredentialActivity::class.java),
            PackageManager.GET_META_DATA).metaData
        val parser = app.resources.getXml(meta.getInt("android.app.shortcuts"))
        val intents = linkedMapOf<String, Intent>()
        var id = ""
        while (parser.next() != XmlPullParser.END_DOCUMENT) {
            if (parser.eventType != XmlPullParser.START_TAG) continue
            when (parser.name) {
                "shortcut" -> id = parser.getAttributeValue(android, "shortcutId")
                "intent" -> intents[id] = Intent(parser.getAttributeValue(android, "action")).setComponent(
                    ComponentName(parser.getAttributeValue(android, "targetPackage"), parser.getAttributeValue(android, "targetClass")))
                "extra" -> intents[id]!!.putExtra(parser.getAttributeValue(android, "name"), parser.getAttributeValue(android, "value"))
            }
        }
        return intents
    }

    @Test
    fun eachShortcutOpensItsQrPage() {
        // the device passed the two-step and real-time charge authentications; the agreements were accepted
        TwoStepAuthHelper.updateTwoStepAuthVerifiedInfo(app, true)
        AutoChargeUseHelper.updateAutoChargeUseInfo(app, true)
        signedIn.state.agreements.replaceAll { _, _ -> "1" }
        val intents = shortcutIntents()
        assertEquals(listOf("jp.bravovel.wallet.qr", "jp.bravovel.wallet.qr.mpm"), intents.keys.toList())
        for ((id, page) in listOf("jp.bravovel.wallet.qr" to QrViewPagerAdapter.QrViewPageIndex.QR_CODE,
                "jp.bravovel.wallet.qr.mpm" to QrViewPagerAdapter.QrViewPageIndex.QR_READ)) {
            QrPreferences.putQrLastViewIndex(app, -1)
            val route = mutableListOf(buildStarted(intents.getValue(id)))
            while (route.size < 5) route.add(buildStarted(nextStarted(route.last(), 50) ?: break))
            assertEquals(listOf(DeviceCredentialActivity::class.java, StartActivity::class.java, WalletMainActivity::class.java),
                route.take(3).map { it.javaClass })
            val main = route[2]
            assertEquals(id, R.id.navigation_qr, main.findViewById<BottomNavigationView>(R.id.navigation).selectedItemId)
            assertEquals(id, page.index, QrPreferences.getQrLastViewIndex(app))
            main.finish()
        }
    }
}
