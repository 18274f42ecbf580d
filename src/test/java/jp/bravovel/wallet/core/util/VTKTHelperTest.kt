package jp.bravovel.wallet.core.util

import android.app.Application
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

/**
 * The sign-in token file goes through the KSL library that WalletApplication.onCreate loaded from the assets.
 */
@RunWith(RobolectricTestRunner::class)
class VTKTHelperTest {

    private val app: Application = RuntimeEnvironment.getApplication()

    @Test
    fun tokenFileIsWrittenEncryptedReadBackAndDeleted() {
        assertFalse(VTKTHelper.isLoggedStatus(app))

        assertTrue(VTKTHelper.encrypt(app, "VTKT=0123abcd; Expires=Tue Dec 15 10:00:00 UTC 2026"))
        val file = File(VTKTHelper.getFullPath(app))
        assertTrue(file.exists())
        assertFalse(String(file.readBytes(), Charsets.ISO_8859_1).contains("0123abcd"))
        assertEquals("0123abcd", VTKTHelper.getVTKT(app))
        assertTrue(VTKTHelper.isLoggedStatus(app))

        VTKTHelper.delete(app)
        assertFalse(VTKTHelper.isLoggedStatus(app))
        assertNull(VTKTHelper.getVTKT(app))
    }
}
