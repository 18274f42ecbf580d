package jp.bravovel.wallet

import android.app.DatePickerDialog
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import jp.bravovel.wallet.activity.UsageDetailsCategoryActivity
import jp.bravovel.wallet.activity.UsageDetailsInputActivity
import jp.bravovel.wallet.stubserver.WalletState
import jp.bravovel.wallet.ui.usagehistory.UsageHistoryActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import java.util.Locale
import java.util.TimeZone

/** Usage history: the graph by category, the months offered, and a row's category chosen from the servers' (stand-in) list. */
@RunWith(RobolectricTestRunner::class)
class UsageCategoryTest {
    @get:Rule val signedIn = SignedInServer()
    private val state get() = signedIn.state

    private fun texts(view: View, out: MutableList<String> = mutableListOf()): List<String> {
        if (view is TextView) out.add(view.text.toString().trim())
        if (view is ViewGroup) for (i in 0 until view.childCount) texts(view.getChildAt(i), out)
        return out
    }

    @Test
    fun theGraphSumsByCategoryAndARowsCategoryIsChosen() {
        state.history.add(WalletState.Usage("S-OLD", "20250105120000", "初期チャージ", 1000, 1, "charge", "", 0))
        val lunch = state.history.first { it.store == "スタブ食堂" } // entered by hand, category 食費
        // auwallet://card-meisai (UsageHistoryTransHelper.moveUsageHistory)
        val screen = Robolectric.buildActivity(UsageHistoryActivity::class.java,
            UsageHistoryActivity.createIntent(RuntimeEnvironment.getApplication())).setup().get()
        val list = screen.findViewById<ViewGroup>(R.id.usage_history_list_layout)
        assertTrue("history listed", waitFor { list.childCount > 0 })
        // the graph (prepaid, money out, by category) sums the hand-entered row under its category
        val legend = texts(screen.findViewById(R.id.layout_graph_description))
        assertTrue(legend.toString(), legend.containsAll(listOf(state.categories.getValue("1100"), "1,200")))
        // the row opens its input screen, with the months from the oldest row on and, being entered by hand, its business category
        val row = (0 until list.childCount).map { list.getChildAt(it) }.first { texts(it).contains(lunch.store) }
        tap(row)
        val edit = shadowOf(screen).nextStartedActivity
        assertEquals("202501", edit.getStringExtra("usedStartYearMonth"))
        val input = Robolectric.buildActivity(UsageDetailsInputActivity::class.java, edit).setup().get()
        assertEquals(state.businessCategories.getValue("01"), input.findViewById<TextView>(R.id.usage_details_business_view).text.toString())
        // the category screen lists the servers' categories (not "unclassified"); one is chosen and saved
        tap(input.findViewById<View>(R.id.usage_details_category_layout))
        val pick = shadowOf(input).nextStartedActivityForResult
        val categories = Robolectric.buildActivity(UsageDetailsCategoryActivity::class.java, pick.intent).setup().get()
        val items = categories.findViewById<ViewGroup>(R.id.category_layout)
        val names = (0 until items.childCount).map { items.getChildAt(it).findViewById<TextView>(R.id.category_title).text.toString() }
        assertEquals(state.categories.filterKeys { it != "9100" }.values.toList(), names)
        tap(items.getChildAt(names.indexOf("交通費")))
        shadowOf(input).receiveResult(pick.intent, shadowOf(categories).resultCode, shadowOf(categories).resultIntent)
        assertEquals("交通費", input.findViewById<TextView>(R.id.usage_details_category_view).text.toString())
        // its payment method, 現金, is kept, though the list holds one more after it
        assertEquals(state.paymentMethods.getValue("1"), input.findViewById<TextView>(R.id.usage_details_payment_view).text.toString())
        tap(input.findViewById<View>(R.id.usage_details_input_save_button))
        assertTrue("category saved", waitFor { lunch.categoryCd == "1300" })
        assertEquals("1", lunch.paymentMethod)
    }

    @Test
    fun aRowsDatePickerOffersNoDayBeforeTheOldestRowsJanuary() {
        state.history.add(WalletState.Usage("S-OLD", "20250105120000", "初期チャージ", 1000, 1, "charge", "", 0))
        val lunch = state.history.first { it.store == "スタブ食堂" }
        val screen = Robolectric.buildActivity(UsageHistoryActivity::class.java,
            UsageHistoryActivity.createIntent(RuntimeEnvironment.getApplication())).setup().get()
        val list = screen.findViewById<ViewGroup>(R.id.usage_history_list_layout)
        assertTrue("history listed", waitFor { list.childCount > 0 })
        tap((0 until list.childCount).map { list.getChildAt(it) }.first { texts(it).contains(lunch.store) })
        val input = Robolectric.buildActivity(UsageDetailsInputActivity::class.java, shadowOf(screen).nextStartedActivity).setup().get()
        // the months start at the oldest row's, January 2025 (usedStartYearMonth "202501")
        tap(input.findViewById<View>(R.id.usage_details_date_layout))
        val picker = awaitValue(20) { ((input.supportFragmentManager.findFragmentByTag("datePickerDialog") as? DialogFragment)
            ?.dialog as? DatePickerDialog)?.datePicker }!!
        assertTrue(picker.minDate >= GregorianCalendar(2025, Calendar.JANUARY, 1).timeInMillis)
    }

    @Test
    fun codePaymentsAreCountedInTheGraphByCategory() {
        val now = SimpleDateFormat("yyyyMMddHHmmss", Locale.US).apply { timeZone = TimeZone.getTimeZone("Asia/Tokyo") }.format(Date())
        state.history.add(0, WalletState.Usage("S-QR1", now, "スタブマート", 1200, 2, "qr", "V-QR1", 0))
        state.history.add(0, WalletState.Usage("S-QR2", now, "スタブ書店", 480, 2, "qr", "V-QR2", 0).apply { categoryCd = "1200" })
        val screen = Robolectric.buildActivity(UsageHistoryActivity::class.java,
            UsageHistoryActivity.createIntent(RuntimeEnvironment.getApplication())).setup().get()
        val list = screen.findViewById<ViewGroup>(R.id.usage_history_list_layout)
        assertTrue("history listed", waitFor { list.childCount > 0 })
        // both code payments are in the graph: 480 under its category, 1,200 unclassified
        val legend = texts(screen.findViewById(R.id.layout_graph_description))
        assertTrue(legend.toString(), legend.containsAll(listOf(state.categories.getValue("1200"), "480", state.categories.getValue("9100"))))
        // the graph's centre lists the categories; 日用品 lists the code payment
        tap(screen.findViewById<View>(R.id.basic_graph_click_view))
        val rows = awaitValue(20) { (screen.supportFragmentManager.findFragmentByTag("classification") as? DialogFragment)?.dialog
            ?.findViewById<ViewGroup>(R.id.dialog_usage_history_list_layout) }!!
        tap((0 until rows.childCount).map { rows.getChildAt(it) }.first { texts(it).contains(state.categories.getValue("1200")) })
        val slice = awaitValue(20) { (screen.supportFragmentManager.findFragmentByTag("classificationChild") as? DialogFragment)?.dialog
            ?.findViewById<ViewGroup>(R.id.dialog_usage_history_child_list_layout) }!!
        assertTrue(texts(slice).toString(), texts(slice).containsAll(listOf("スタブ書店", "480")))
    }
}
