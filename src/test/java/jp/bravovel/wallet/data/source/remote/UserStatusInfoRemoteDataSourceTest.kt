package jp.bravovel.wallet.data.source.remote

import android.app.Application

import com.sun.net.httpserver.HttpServer

import java.net.InetSocketAddress

import jp.bravovel.wallet.common.GlobalConfig
import jp.bravovel.wallet.data.source.RemoteDataNotFoundException
import jp.bravovel.wallet.data.source.Result

import kotlinx.coroutines.runBlocking

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * UserStatusInfoRemoteDataSource against a local server that answers the user status inquiry:
 * every server of GlobalConfig is pointed at 127.0.0.1 for the test.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class UserStatusInfoRemoteDataSourceTest {
    private lateinit var server: HttpServer
    private lateinit var savedServerInfos: Array<Array<String>>
    private var status = 200
    private var apiStatus = "000000"
    private var body = ""

    @Before
    fun setUp() {
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { exchange ->
            exchange.requestBody.readBytes()
            val bytes = body.toByteArray()
            exchange.responseHeaders.add("X-API-Status", apiStatus)
            exchange.sendResponseHeaders(status, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        server.start()
        savedServerInfos = GlobalConfig.serverInfos
        GlobalConfig.serverInfos = savedServerInfos.map { row ->
            arrayOf(
                "connect_type:http",
                "ip_addr:127.0.0.1",
                "ip_port:${server.address.port}",
                "url_path:",
                row.first { it.startsWith("name:") }
            )
        }.toTypedArray()
    }

    @After
    fun tearDown() {
        GlobalConfig.serverInfos = savedServerInfos
        server.stop(0)
    }

    @Test
    fun goodAnswerBecomesSuccess() {
        body = """{"createDate":"20261215120000","codeisyif":{"httpResCd":200,"resultCd":"0"}}"""
        val result = runBlocking { UserStatusInfoRemoteDataSource.getInstance().getUserStatusInfo() }
        assertTrue(result is Result.Success)
        assertEquals("20261215120000", (result as Result.Success).data.createDate)
    }

    @Test
    fun errorStatusBecomesError() {
        status = 500
        body = """{"createDate":"20261215120000"}"""
        val result = runBlocking { UserStatusInfoRemoteDataSource.getInstance().getUserStatusInfo() }
        assertTrue((result as Result.Error).exception is RemoteDataNotFoundException)
    }

    @Test
    fun brokenBodyBecomesError() {
        body = """{"createDate":"2026"""
        val result = runBlocking { UserStatusInfoRemoteDataSource.getInstance().getUserStatusInfo() }
        assertTrue((result as Result.Error).exception is RemoteDataNotFoundException)
    }
}
