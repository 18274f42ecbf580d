package jp.bravovel.wallet.common

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Built with the default SERVER_MODE 0, so the server names carry no "_<mode>" suffix. */
@RunWith(RobolectricTestRunner::class)
class GlobalConfigTest {

    @Test
    fun commandUrlIsServerPlusPathPlusFormatPlusContent() {
        // apiServer2 has the path api/v1; the command adds only its content.
        assertEquals(
            "https://app2.wallet.example/api/v1/pointScreenInquiry",
            GlobalConfig.getWebServiceUrl("pointScreenInquiry")
        )
        // apiServer has no path; the content keeps its trailing slash.
        assertEquals("https://app2.wallet.example/img/", GlobalConfig.getWebServiceUrl("getIntroUsableShopImgPath"))
        // apiServer5 is plain http, and the command has a URL format but no content.
        assertEquals("http://i.socdm.com/s/kiyaku.xml", GlobalConfig.getWebServiceUrl("idSyncAgreement"))
    }
}
