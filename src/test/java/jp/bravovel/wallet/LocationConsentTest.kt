package jp.bravovel.wallet

import android.Manifest
import android.content.pm.PackageManager
import android.os.Looper
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.lanretix.android.klop.KLoPLib
import jp.bravovel.wallet.ui.main.WalletMainActivity
import jp.bravovel.wallet.zoyiklop.ui.activity.ZoyiAgreementActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The location consent (shops tab on a device with Bluetooth LE): agreed and permitted, it is kept by the location SDK. */
@RunWith(RobolectricTestRunner::class)
class LocationConsentTest {
    @get:Rule val signedIn = SignedInServer()

    @Test
    fun agreedConsentIsKeptAndTheMainScreenResumes() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true)
        val main = Robolectric.buildActivity(WalletMainActivity::class.java).setup()
        main.get().findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.navigation_available_shops
        shadowOf(Looper.getMainLooper()).idle()
        val consent = shadowOf(main.get()).nextStartedActivity
        assertEquals(ZoyiAgreementActivity::class.java.name, consent.component?.className)
        val screen = Robolectric.buildActivity(ZoyiAgreementActivity::class.java, consent).setup().get()
        // the agreement is a page the screen's web view loads
        assertTrue(shadowOf(screen.findViewById<android.webkit.WebView>(R.id.agreementView)).lastLoadedUrl.startsWith("https://"))
        tap(screen.findViewById<android.view.View>(R.id.agree))
        // the user grants the location permission the screen asks for
        val asked = shadowOf(screen).lastRequestedPermission
        assertTrue(asked.requestedPermissions.contains(Manifest.permission.ACCESS_FINE_LOCATION))
        shadowOf(app).grantPermissions(*asked.requestedPermissions)
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
            IntArray(asked.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(screen.isFinishing)
        assertEquals(KLoPLib.KLOPLIB_STATUS_PERMITTED, KLoPLib(app).permissionState)
        // back on the main screen, its resume checks the consent (and keeps it)
        main.pause().resume()
        assertEquals(KLoPLib.KLOPLIB_STATUS_PERMITTED, KLoPLib(app).permissionState)
    }
}
