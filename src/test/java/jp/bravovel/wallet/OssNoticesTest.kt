package jp.bravovel.wallet

import android.text.Spanned
import android.text.style.URLSpan
import android.widget.TextView
import jp.bravovel.wallet.activity.OSSActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The side menu's open-source notices (OSSActivity) name the libraries the app ships, each licence with a link to its text. */
@RunWith(RobolectricTestRunner::class)
class OssNoticesTest {
    @Test
    fun noticesNameTheLibrariesAndLinkTheLicences() {
        val screen = Robolectric.buildActivity(OSSActivity::class.java,
            OSSActivity.createIntent(RuntimeEnvironment.getApplication())).setup().get()
        val body = screen.findViewById<TextView>(R.id.oss_body)
        for (library in listOf("OkHttp", "Picasso", "ZXing", "Moshi", "Gson", "RxJava", "Socket.IO", "EventBus", "AndroidX", "Firebase")) {
            assertTrue(library, body.text.contains(library))
        }
        val links = (body.text as Spanned).getSpans(0, body.text.length, URLSpan::class.java).map { it.url }
        assertEquals(listOf("https://www.apache.org/licenses/LICENSE-2.0", "https://opensource.org/licenses/MIT",
            "https://developer.android.com/studio/terms", "https://dejavu-fonts.github.io/License.html"), links)
    }
}
