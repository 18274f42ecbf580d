package jp.bravovel.wallet.core.extension

import java.util.Calendar
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Test

class FormattingExtensionsTest {

    @Test
    fun amountsAndPointsAreGroupedByThousandsWhateverTheDeviceLocale() {
        val saved = Locale.getDefault()
        try {
            Locale.setDefault(Locale.GERMANY)
            assertEquals("0", 0.toStringWithComma())
            assertEquals("999", 999.toStringWithComma())
            assertEquals("1,234,567", 1234567.toStringWithComma())
            assertEquals("-12,000", (-12000).toStringWithComma())
            assertEquals("12,345,678,901", 12345678901L.toStringWithComma())
        } finally {
            Locale.setDefault(saved)
        }
    }

    @Test
    fun datesFollowThePatternTheScreensPass() {
        val date = Calendar.getInstance().apply { clear(); set(2024, Calendar.MARCH, 7) }.time
        assertEquals("2024/03/07", date.formatToString("yyyy/MM/dd"))
        assertEquals("20240307", date.formatToString("yyyyMMdd"))
        assertEquals("03/07", date.formatToString("MM/dd"))
        assertEquals("3", date.formatToString("M"))
        assertEquals("7", date.formatToString("d"))
        assertEquals("20240310", date.addDays(3).formatToString("yyyyMMdd"))
    }
}
