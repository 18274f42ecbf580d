package jp.bravovel.wallet

import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import jp.bravovel.wallet.activity.FlyerMyAreaActivity
import jp.bravovel.wallet.activity.MovieRewardsActivity
import jp.bravovel.wallet.activity.WebViewActivity
import jp.bravovel.wallet.stubserver.WalletState
import jp.bravovel.wallet.ui.mynapoint.MynaPointRegistrationActivity
import jp.bravovel.wallet.util.PrefUtil
import jp.obnotia.vamp.VAMPListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

/** The point-earning screens of the point tab (movie, flyers) and the national-ID point entry, against the wallet servers' stand-in. */
@RunWith(RobolectricTestRunner::class)
class PointRewardsTest {
    @get:Rule val signedIn = SignedInServer()
    private val state get() = signedIn.state
    private val app get() = RuntimeEnvironment.getApplication()

    /** The value of owner's private field of that name, read by reflection. */
    private fun field(owner: Any, name: String): Any? =
        owner.javaClass.getDeclaredField(name).apply { isAccessible = true }.get(owner)

    @Test
    fun aWatchedMovieFillsTheStampCardAndGrantsThePoints() {
        state.movieStamps = WalletState.MAX_STAMPS - 1 // one stamp short of a full card
        val points = state.points
        // auwallet://point-movie (PointTransHelper.movePointMovie)
        val controller = Robolectric.buildActivity(MovieRewardsActivity::class.java, Intent(app, MovieRewardsActivity::class.java)).setup()
        // Robolectric delivers the first answer before it attaches the window (the screen drops an answer while not shown);
        // the screen's next resume asks again
        controller.pause().resume()
        val screen = controller.get()
        val explain = screen.findViewById<TextView>(R.id.explain_text)
        assertTrue("usage shown", waitFor { explain.text.isNotEmpty() })
        assertEquals(View.GONE, screen.findViewById<View>(R.id.error).visibility)
        // the ad SDK (stand-in) reports a watched ad to the presenter's listener
        val fragment = screen.supportFragmentManager.fragments.single()
        val presenter = field(fragment, "mMovieRewardsPresenter")!!
        val listener = field(field(presenter, "mVamp")!!, "vampListener") as VAMPListener
        listener.onComplete("movie", "stub")
        listener.onClose("movie", "stub")
        assertTrue("points granted", waitFor { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true })
        val granted = state.points - points
        assertEquals(screen.getString(R.string.movie_rewards_point_result_dialog_message, granted.toInt()),
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString())
        assertTrue(granted > 0)
        assertEquals(0, state.movieStamps) // a new card
    }

    @Test
    fun aZipCodeListsItsFlyersAndAFlyerPageGrantsThePoint() {
        // auwallet://point-chirashi (PointTransHelper.moveFlyerMyArea)
        val screen = Robolectric.buildActivity(FlyerMyAreaActivity::class.java, Intent(app, FlyerMyAreaActivity::class.java)).setup().get()
        val shield = screen.findViewById<View>(R.id.loading_shield)
        assertTrue("use count checked", waitFor { shield.visibility == View.GONE })
        screen.findViewById<EditText>(R.id.flyer_edit_zipcode).setText("1000001")
        tap(screen.findViewById<Button>(R.id.flyer_button_register))
        val info = screen.findViewById<TextView>(R.id.flyer_text_adsInfo)
        val area = state.flyerAreas.getValue("1000001")
        assertTrue("flyers listed", waitFor { info.text.toString() == screen.getString(R.string.flyer_my_area_flyer_count_text, "${area.flyers}") })
        assertEquals(area.address, screen.findViewById<TextView>(R.id.flyer_text_address).text.toString())
        assertEquals("1000001", PrefUtil.getSpValStr(screen, "flyer_zip_code", ""))
        // "see the flyers" opens the area's flyer list; opening a flyer's page from it earns the slot's point
        Thread.sleep(900) // past the double-tap guard
        tap(screen.findViewById<Button>(R.id.flyer_button_flyer_list))
        val list = shadowOf(screen).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, list.component?.className)
        val web = Robolectric.buildActivity(WebViewActivity::class.java, list).setup().get()
        val webView = web.findViewById<WebView>(R.id.newWebview)
        val points = state.points
        // a flyer's page: <detail page>/<shop>/<flyer>/
        val flyerPage = web.getString(R.string.shufoo_detail_url).trimEnd('/') + "/123/456/index.html"
        shadowOf(webView).webViewClient.onPageFinished(webView, flyerPage)
        assertTrue("flyer point granted", waitFor { state.points == points + 1 })
        assertEquals(WalletState.FLYER_LIMIT, state.flyerUseCounts.sum())
    }

    @Test
    fun aFlyerPageReachedFromAnotherPageDoesNotCrashTheWebView() {
        // the web view opened on the wallet's own page (not the flyer search), whose link leads to a flyer's page
        val intent = jp.bravovel.wallet.util.WalletUtil.getIntentForWebView(app, "https://wallet.example/")!!
        val web = Robolectric.buildActivity(WebViewActivity::class.java, intent).setup().get()
        val webView = web.findViewById<WebView>(R.id.newWebview)
        val flyerPage = web.getString(R.string.shufoo_detail_url).trimEnd('/') + "/123/456/index.html"
        shadowOf(webView).webViewClient.onPageFinished(webView, flyerPage)
        assertTrue(!web.isFinishing)
    }

    @Test
    fun nationalIdPointEntryOpensTheRegistrationPage() {
        // the side menu's / home's national-ID point entry, or auwallet://apply-mkpf (WalletMainActivity.startScheme)
        val screen = Robolectric.buildActivity(MynaPointRegistrationActivity::class.java,
            MynaPointRegistrationActivity.createIntent(app)).setup().get()
        val page = nextStarted(screen, 50)
        assertEquals(WebViewActivity::class.java.name, page?.component?.className)
        // this device has no NFC: the page for devices that can't read the card
        assertEquals(screen.getString(R.string.myna_substitute_url), page?.dataString)
    }
}
