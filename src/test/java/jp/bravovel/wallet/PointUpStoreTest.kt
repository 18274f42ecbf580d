package jp.bravovel.wallet

import android.Manifest
import android.app.Application
import android.location.Location
import android.location.LocationManager
import android.view.ViewGroup
import android.widget.TextView
import jp.bravovel.wallet.activity.PointUpStoreActivity
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The point-up store screen lists the wallet server's (stand-in) merchants, near the user and as popular stores. */
@RunWith(RobolectricTestRunner::class)
class PointUpStoreTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    @get:Rule val signedIn = SignedInServer()

    /** Opens the store screen as auwallet://otoku does, at a position fix, and waits for the nearby stores. */
    private fun openedAtAPosition(): PointUpStoreActivity {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        // opened as auwallet://otoku and the shops tab open it (PointUpStoreActivity.createIntent, no extras)
        val activity = Robolectric.buildActivity(PointUpStoreActivity::class.java,
            PointUpStoreActivity.createIntent(app)).setup().get()
        // a position fix starts the store inquiry (brandInfoInquiry), made in the background
        shadowOf(app.getSystemService(LocationManager::class.java)).simulateLocation(
            Location(LocationManager.GPS_PROVIDER).apply { latitude = 35.68; longitude = 139.76 })
        val nearby = activity.findViewById<ViewGroup>(R.id.layout_nearbyshop_list)
        waitFor { nearby.childCount > 0 }
        return activity
    }

    @Test
    fun serversStoresAreListed() {
        signedIn.state.merchants["STUBCAFE"] = "スタブカフェ"
        val activity = openedAtAPosition()
        val nearby = activity.findViewById<ViewGroup>(R.id.layout_nearbyshop_list)
        fun names(list: ViewGroup) = (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.store_name).text.toString() }
        assertEquals(listOf("スタブマート 本店", "スタブカフェ 本店"), names(nearby))
        assertEquals(listOf("スタブマート", "スタブカフェ"), names(activity.findViewById(R.id.layout_shop_list)))
    }

    @Test
    fun tappedStoreOpensItsPage() {
        val activity = openedAtAPosition()
        // on each tab, nearby and popular stores, the merchant's row opens its page in the app's web view
        for ((tab, list) in listOf(R.id.button_message_shopnearby to R.id.layout_nearbyshop_list,
                R.id.button_message_best_recommended to R.id.layout_shop_list)) {
            tap(activity.findViewById(tab))
            tap(activity.findViewById<ViewGroup>(list).getChildAt(0))
            assertEquals(signedIn.state.merchantPages["STUBSHOP"], shadowOf(activity).nextStartedActivity?.dataString)
            Thread.sleep(900) // past the double-tap guard (CoreSupport.isFastDoubleClick)
        }
    }
}
