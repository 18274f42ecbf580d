package jp.bravovel.wallet

import android.app.AlertDialog
import jp.bravovel.wallet.activity.UserLoginActivity
import jp.bravovel.wallet.core.util.VTKTHelper
import jp.bravovel.wallet.util.PrefUtil
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The login screen, reached signed out from the launcher, shows the wallet server's popup notice and its update gate. */
@RunWith(RobolectricTestRunner::class)
class LoginScreenTest {
    @get:Rule val signedIn = SignedInServer()
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun signedOut() {
        VTKTHelper.delete(app)
        // the push-setting prompt of the first launch was answered before
        PrefUtil.putSpValBoolean(app, "displayedPushSettingDialog", true)
    }

    /** The messages of the dialogs the screen shows, once one shows (5 s at most). */
    private fun loginDialogs(): List<String> {
        val login = startFromLauncher(30).last()
        assertEquals(UserLoginActivity::class.java, login.javaClass)
        return awaitValue(50) {
            ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>().filter { it.isShowing }
                .map { shadowOf(it).message?.toString() ?: "" }.filter { it.isNotBlank() }.takeIf { it.isNotEmpty() }
        } ?: emptyList()
    }

    @Test
    fun popupNoticeShows() {
        signedIn.state.notices[0].popup = true
        assertEquals(listOf(signedIn.state.notices[0].text1), loginDialogs())
    }

    @Test
    fun serverVersionDecidesTheUpdateDialog() {
        signedIn.state.appVersion = "9.5.0" // a newer minor version: the update is required
        assertEquals(listOf(app.getString(R.string.app_update_body)), loginDialogs())
    }

    @Test
    fun newerPatchVersionRecommendsTheUpdate() {
        signedIn.state.appVersion = "9.4.5"
        assertEquals(listOf(app.getString(R.string.app_update_reco_body)), loginDialogs())
    }

    @Test
    fun versionThatCannotBeJudgedShowsNoDialog() {
        signedIn.state.appVersion = "9.5" // two parts against the app's three: the check can't judge
        assertEquals(emptyList<String>(), loginDialogs())
    }
}
