package jp.bravovel.wallet.util

import java.io.IOException
import java.net.ServerSocket
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import jp.bravovel.wallet.activity.WalletApplication
import jp.bravovel.wallet.data.source.remote.api.ApiRequestTag
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = OkHttpUtilTest.HookApp::class)
class OkHttpUtilTest {

    /**
     * Starts nothing of the real app; it only answers getInstance() and counts the hook's calls
     * (for the whole run, since OkHttpUtil builds its clients once).
     */
    class HookApp : WalletApplication() {
        companion object {
            val hook = Interceptor { chain -> chain.proceed(chain.request()) }
            var hookCalls = 0
        }

        override fun onCreate() {
            WalletApplication::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, this)
        }

        override fun addNetworkInterceptor(builder: OkHttpClient.Builder) {
            hookCalls++
            builder.addNetworkInterceptor(hook)
        }
    }

    @Test
    fun bothClientsCarryWhatTheApplicationHookAdds() {
        assertTrue(OkHttpUtil.getClient().networkInterceptors().contains(HookApp.hook))
        assertTrue(OkHttpUtil.getSslClient().networkInterceptors().contains(HookApp.hook))
        assertEquals(1, HookApp.hookCalls)
    }

    @Test
    fun cancelCallWithTagCancelsOnlyTheCallsOfThatTag() {
        // A server that accepts and never answers keeps both calls running.
        ServerSocket(0).use { server ->
            val url = "http://127.0.0.1:${server.localPort}/"
            val client = OkHttpUtil.getClient()
            val tagged = client.newCall(Request.Builder().url(url).tag(ApiRequestTag.TOP_SCREEN).build())
            val other = client.newCall(Request.Builder().url(url).tag(ApiRequestTag.POINT_SCREEN).build())
            val taggedFailed = CountDownLatch(1)
            tagged.enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) = taggedFailed.countDown()
                override fun onResponse(call: Call, response: Response) = response.close()
            })
            other.enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {}
                override fun onResponse(call: Call, response: Response) = response.close()
            })
            val deadline = System.currentTimeMillis() + 5000
            while (client.dispatcher().runningCallsCount() < 2 && System.currentTimeMillis() < deadline) {
                Thread.sleep(10)
            }

            OkHttpUtil.cancelCallWithTag(ApiRequestTag.TOP_SCREEN)

            assertTrue(tagged.isCanceled)
            assertFalse(other.isCanceled)
            assertTrue(taggedFailed.await(30, TimeUnit.SECONDS)) // the call may not have started running yet
            other.cancel()
        }
    }
}
