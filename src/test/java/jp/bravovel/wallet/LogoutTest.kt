package jp.bravovel.wallet

import android.app.AlertDialog
import android.os.Looper
import android.webkit.WebView
import androidx.recyclerview.widget.RecyclerView
import jp.bravovel.wallet.activity.StartActivity
import jp.bravovel.wallet.activity.UserLoginActivity
import jp.bravovel.wallet.core.util.ACSTHelper
import jp.bravovel.wallet.core.util.VTKTHelper
import jp.bravovel.wallet.ui.login.AuidLoginActivity
import jp.bravovel.wallet.ui.main.DeviceCredentialActivity
import jp.bravovel.wallet.ui.main.WalletMainActivity
import jp.bravovel.wallet.ui.sidemenu.SideMenuAdapter
import jp.co.evvefen.smartplatform.bridge.CoreSupport
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

/** The side menu's logout (OTHER > logout, its dialog's OK) signs the user out; the launcher then opens the login screen. */
@RunWith(RobolectricTestRunner::class)
class LogoutTest {
    @get:Rule val signedIn = SignedInServer()
    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun sideMenuLogoutSignsOutAndLauncherShowsLogin() {
        assertTrue(CoreSupport.isLoggedStatus())
        assertTrue(ACSTHelper.encrypt(app, "ACST=stub-acst-1"))
        val main = Robolectric.buildActivity(WalletMainActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val drawerList = main.findViewById<RecyclerView>(R.id.drawerList)
        val adapter = drawerList.adapter as SideMenuAdapter
        val logout = adapter.items.indexOfFirst { it.text == main.getString(R.string.sidemenu_other_logout) }
        tap(sideMenuRow(main, logout))
        tap((ShadowAlertDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE))
        // the sign-in SDK tells its listener of the logout: online, the wallet's logout page opens
        val logoutPage = nextStarted(main, 30)!!
        assertEquals(AuidLoginActivity::class.java.name, logoutPage.component?.className)
        val web = buildStarted(logoutPage)
        // the logout page's part: it ends the web session and redirects to the wallet's top URL
        val webView = web.findViewById<WebView>(R.id.auidLoginWebView)
        assertEquals(main.getString(R.string.logout_url), shadowOf(webView).lastLoadedUrl)
        shadowOf(webView).webViewClient.onPageStarted(webView, "https://wallet.example/", null)
        assertEquals(UserLoginActivity::class.java.name, shadowOf(web).nextStartedActivity?.component?.className)
        assertFalse(CoreSupport.isLoggedStatus())
        assertNull(VTKTHelper.getVTKT(app))
        assertNull(ACSTHelper.decrypt(app))
        // started from the launcher, the app opens the login screen
        val route = startFromLauncher(30)
        assertEquals(listOf(DeviceCredentialActivity::class.java, StartActivity::class.java, UserLoginActivity::class.java),
            route.map { it.javaClass })
    }
}
