package jp.bravovel.wallet.data.source.cache

import android.app.Application

import jp.bravovel.wallet.data.source.CacheDataNotFoundException
import jp.bravovel.wallet.data.source.Result

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SharedPreferencesCacheDataSourceTest {
    @Test
    fun storesReadsAndClears() {
        val dataSource = SharedPreferencesCacheDataSource.getInstance(RuntimeEnvironment.getApplication())
        assertTrue((dataSource.getStringValue("testKey") as Result.Error).exception is CacheDataNotFoundException)

        assertTrue(dataSource.putValue("testKey" to "value") is Result.Success)
        assertTrue(dataSource.putValue("testCount" to 3) is Result.Success)
        assertEquals("value", (dataSource.getStringValue("testKey") as Result.Success).data)
        assertEquals(3, (dataSource.getIntValue("testCount") as Result.Success).data)

        assertTrue(dataSource.removeKey("testKey") is Result.Success)
        assertTrue((dataSource.getStringValue("testKey") as Result.Error).exception is CacheDataNotFoundException)
    }
}
