package jp.bravovel.wallet.util

import android.app.Application
import android.preference.PreferenceManager
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PrefUtilTest {

    private val context: Application = RuntimeEnvironment.getApplication()

    @Test
    fun storedValuesReadBackAndMissingKeysGiveTheDefaults() {
        assertEquals(-1, PrefUtil.getSpValInt(context, "promotionReview", -1))
        // a missing int reads -1, "none stored" (QrSettlementFragment's coupon-id cache limit, FirebaseAnalyticsHelper)
        assertEquals(-1, PrefUtil.getSpValInt(context, "usedCouponIdCacheLimit"))
        assertEquals(0L, PrefUtil.getSpValLong(context, "qrAgreementDate"))
        PrefUtil.putSpValStr(context, "pushUrl", "wallet://home")
        PrefUtil.putSpValBoolean(context, "displayedPushSettingDialog", true)
        PrefUtil.putSpValInt(context, "promotionReview", 3)
        PrefUtil.putSpValLong(context, "qrAgreementDate", 1_700_000_000_000L)

        assertEquals("wallet://home", PrefUtil.getSpValStr(context, "pushUrl"))
        assertTrue(PrefUtil.getSpValBoolean(context, "displayedPushSettingDialog"))
        assertEquals(3, PrefUtil.getSpValInt(context, "promotionReview"))
        assertEquals(1_700_000_000_000L, PrefUtil.getSpValLong(context, "qrAgreementDate"))

        // a missing string reads "" (BaseActivity and UserLoginActivity call isEmpty() on the stored push URL)
        assertEquals("", PrefUtil.getSpValStr(context, "scheme"))
        assertFalse(PrefUtil.getSpValBoolean(context, "OPEN_USER_FOR_ALML"))
    }

    @Test
    fun keysAreThoseOfTheDefaultPreferencesThatTheHelpersUse() {
        // LogoutStatusHelper writes "logoutStatus" to the default preferences; WalletMainActivity
        // removes it with PrefUtil.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("logoutStatus", "{}").commit()
        assertTrue(PrefUtil.hasSpKey(context, "logoutStatus"))

        PrefUtil.removeSpKey(context, "logoutStatus")
        assertFalse(PrefUtil.hasSpKey(context, "logoutStatus"))
        assertFalse(PreferenceManager.getDefaultSharedPreferences(context).contains("logoutStatus"))
    }
}
