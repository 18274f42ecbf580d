package jp.bravovel.wallet

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.RadioButton
import android.widget.Switch
import androidx.recyclerview.widget.RecyclerView
import jp.bravovel.wallet.activity.UserPushSettingActivity
import jp.bravovel.wallet.ui.main.WalletMainActivity
import jp.bravovel.wallet.ui.sidemenu.SideMenuAdapter
import jp.bravovel.wallet.util.PrefUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The side menu's SETTING screen shows the stored push settings (fresh install: all on, status bar) and stores a switch the user turns. */
@RunWith(RobolectricTestRunner::class)
class UserPushSettingTest {
    @get:Rule val signedIn = SignedInServer()
    private val app get() = RuntimeEnvironment.getApplication()

    private fun open(intent: Intent): Activity =
        Robolectric.buildActivity(UserPushSettingActivity::class.java, intent).setup().get()

    @Test
    fun showsStoredSettingsAndStoresPushOff() {
        val main = Robolectric.buildActivity(WalletMainActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val drawerList = main.findViewById<RecyclerView>(R.id.drawerList)
        val adapter = drawerList.adapter as SideMenuAdapter
        val setting = adapter.items.indexOfFirst { it.text == main.getString(R.string.sidemenu_common_setting) }
        tap(sideMenuRow(main, setting))
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(UserPushSettingActivity::class.java.name, intent.component?.className)

        val screen = open(intent)
        fun on(id: Int) = screen.findViewById<Switch>(id).isChecked
        assertTrue(on(R.id.setting_push_receive_switch))
        assertTrue(screen.findViewById<RadioButton>(R.id.setting_push_style_status_bar).isChecked)
        assertTrue(on(R.id.setting_push_sound_switch) && on(R.id.setting_push_vibration_switch))
        assertFalse(on(R.id.setting_security_lock_switch))
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.push_layout_sound).visibility)
        // signed in: the account links (registered bank) are shown
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.setting_management_registered_bank_layout).visibility)

        // the user turns push off and closes the screen
        tap(screen.findViewById<Switch>(R.id.setting_push_receive_switch))
        assertEquals(View.GONE, screen.findViewById<View>(R.id.push_layout_sound).visibility)
        screen.onBackPressed()
        assertTrue(screen.isFinishing)
        // what the push receivers read (OpoService, KPPService), and the screen opened again
        assertFalse(PrefUtil.getSpValBoolean(app, "pushReceive", true))
        val again = open(UserPushSettingActivity.createIntent(app))
        assertFalse(again.findViewById<Switch>(R.id.setting_push_receive_switch).isChecked)
        assertEquals(View.GONE, again.findViewById<View>(R.id.push_layout_sound).visibility)
        assertTrue(again.findViewById<Switch>(R.id.setting_push_sound_switch).isChecked)
        // and the push server was told (SendOpoAppPermissionLogic, in the background)
        for (i in 0 until 50) {
            if (signedIn.state.pushPermission != null) break
            Thread.sleep(100)
        }
        assertTrue(signedIn.state.pushPermission.orEmpty().isNotEmpty())
    }
}
