package jp.bravovel.wallet

import android.app.Activity
import android.app.Application
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import jp.bravovel.wallet.qr.cache.QrPreferences
import jp.bravovel.wallet.qr.ui.activity.QrAgreementActivity
import jp.bravovel.wallet.qr.ui.activity.QrSettlementActivity
import jp.bravovel.wallet.stubserver.WalletState
import jp.bravovel.wallet.ui.main.WalletMainActivity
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

/**
 * A coupon the user sets (auwallet://setcoupon) is shown on the QR tab from the server's answer, and the server takes it
 * off the next code payment, whose result screen opens from the payment socket.
 */
@RunWith(RobolectricTestRunner::class)
class QrCouponsTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    @get:Rule val signedIn = SignedInServer()
    private val server get() = signedIn.server

    private fun texts(view: View, out: MutableList<String> = mutableListOf()): List<String> {
        if (view.isShown && view is TextView && view.text.isNotBlank()) out.add(view.text.toString())
        if (view is ViewGroup) for (i in 0 until view.childCount) texts(view.getChildAt(i), out)
        return out
    }

    /** Opens the main screen as the coupon page's link does, and waits for the QR tab to show the set coupon. */
    private fun openedWithCoupon(coupon: WalletState.Coupon): Activity {
        server.state.agreements.replaceAll { _, _ -> "1" }
        server.state.qrUseStarted = true
        QrPreferences.putQrSettingStatus(app, "1") // the user has started code payment before and seen its tutorial
        QrPreferences.putQrShowTutorialTwoFrag(app, "1")
        // the coupon page's link (auwallet://setcoupon) was opened: the main screen shows the QR tab with that coupon
        PrefUtil.putSpValStr(app, "scheme", "auwallet://setcoupon?id=${coupon.cid}")
        val main: Activity = Robolectric.buildActivity(WalletMainActivity::class.java).setup().get()
        // the QR tab asks the server in the background (qrScreenInquiry with the cid)
        waitFor { main.findViewById<TextView>(R.id.couponText).text.isNotEmpty() }
        shadowOf(Looper.getMainLooper()).idle()
        return main
    }

    @Test
    fun setCouponIsShownAndTakenOffTheNextPayment() {
        val coupon = server.state.coupons[0]
        val main = openedWithCoupon(coupon)
        val shown = texts(main.window.decorView)
        // the set coupon (gimeif) is shown as the one the next payment uses, and the server's usable coupons are listed
        assertEquals(coupon.name, main.findViewById<TextView>(R.id.couponText).text.toString())
        val banners = main.findViewById<View>(R.id.bannerView).findViewById<RecyclerView>(R.id.recyclerView)
        @Suppress("UNCHECKED_CAST")
        val adapter = banners.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        val listed = (0 until adapter.itemCount).map { i ->
            val holder = adapter.createViewHolder(banners, adapter.getItemViewType(i))
            adapter.bindViewHolder(holder, i)
            holder.itemView.findViewById<TextView>(R.id.dueDate).text.toString()
        }
        assertEquals(server.state.coupons.map { it.name }, listed.filter { it.isNotEmpty() })
        // a store reads the code the screen shows: the server takes the set coupon off that payment
        val code = server.state.oneTimeCode
        assertTrue(shown.contains(code))
        val before = server.state.balance()
        val pointsBefore = server.state.points
        server.state.payByCode(code, 1000, "スタブストア")
        assertEquals(before - 1000 + coupon.discount, server.state.balance())
        // the payment socket tells the app: the result screen opens with the amount paid and the points earned
        val started = nextStarted(main, 100)
        assertEquals(QrSettlementActivity::class.java.name, started?.component?.className)
        val result = buildStarted(started!!)
        val points = result.findViewById<TextView>(R.id.basePointView)
        for (i in 0 until 50) { // getQrFinish, in the background
            shadowOf(Looper.getMainLooper()).idle()
            if (points.text.isNotEmpty()) break
            Thread.sleep(100)
        }
        val earned = server.state.points - pointsBefore
        assertEquals("${1000 - coupon.discount}", result.findViewById<TextView>(R.id.qrPaymntAmt).text.toString())
        assertTrue(points.text.toString(), points.isShown && earned > 0 && points.text.contains(earned.toString()))
    }

    @Test
    fun couponPaymentResultOpensWhenNoUsedCouponIsKept() {
        PrefUtil.putSpValInt(app, "usedCouponIdCacheLimit", 0) // the last limit the server gave: keep no used coupon ids
        val coupon = server.state.coupons[0]
        val main = openedWithCoupon(coupon)
        server.state.payByCode(server.state.oneTimeCode, 1000, "スタブストア")
        // the result screen opens and shows the amount paid; the used coupon's id is recorded on it
        val result = buildStarted(nextStarted(main, 100)!!)
        assertEquals("${1000 - coupon.discount}", result.findViewById<TextView>(R.id.qrPaymntAmt).text.toString())
    }

    @Test
    fun clearedCouponIsNotTakenOffTheNextPayment() {
        val main = openedWithCoupon(server.state.coupons[0])
        val code = server.state.oneTimeCode
        // the coupon's close button: the QR tab asks again, with no cid, for a new code
        tap(main.findViewById(R.id.couponCancel))
        waitFor("a new code") { server.state.oneTimeCode != code }
        val before = server.state.balance()
        server.state.payByCode(server.state.oneTimeCode, 1000, "スタブストア")
        assertEquals(before - 1000, server.state.balance())
    }

    @Test
    fun qrConsentWaitsForTheTick() {
        val screen = Robolectric.buildActivity(QrAgreementActivity::class.java).setup().get()
        waitFor("the terms text") { screen.findViewById<TextView>(R.id.agreementMessage).text.isNotEmpty() }
        val next = screen.findViewById<View>(R.id.agreementNext)
        // with the box empty a finger on Next does nothing (a touch, as a disabled button takes no click)
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP))
            next.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, next.width / 2f, next.height / 2f, 0))
        waitFor(20) { server.state.qrUseStarted }
        assertFalse(server.state.qrUseStarted)
        assertEquals("2", server.state.agreements["A014A"])
        // ticked, Next starts code payment with the terms agreed
        tap(screen.findViewById(R.id.agreementCheck))
        tap(next)
        waitFor("qrUseStart with A014A agreed") { server.state.qrUseStarted && server.state.agreements["A014A"] == "1" }
    }
}
