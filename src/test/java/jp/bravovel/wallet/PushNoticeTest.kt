package jp.bravovel.wallet

import android.app.Activity
import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.provider.Settings
import android.widget.ListView
import android.widget.TextView
import com.google.firebase.messaging.RemoteMessage
import com.lanretix.android.ast.auIdLogin
import com.lanretix.android.kpplib.KppLibClient
import com.lanretix.android.kpplib.KppLibState
import io.repro.android.Repro
import jp.bravovel.wallet.activity.NotificationListActivity
import jp.bravovel.wallet.activity.SchemeActivity
import jp.bravovel.wallet.activity.WalletApplication
import jp.bravovel.wallet.core.util.TwoStepAuthHelper
import jp.bravovel.wallet.kpp.KPPService
import jp.bravovel.wallet.logic.UpdateTopScreenInfoLogic
import jp.bravovel.wallet.model.SimpleInteger
import jp.bravovel.wallet.opo.OpoBroadcastReceiver
import jp.bravovel.wallet.opo.OpoKppMessagingService
import jp.bravovel.wallet.opo.OpoService
import jp.bravovel.wallet.stubserver.WalletState
import jp.bravovel.wallet.ui.sidemenu.sections.factory.SideMenuItemCommonFactory
import jp.bravovel.wallet.util.KppUtil
import jp.bravovel.wallet.util.WalletUtil
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Push notices: FCM -> OpoKppMessagingService -> OpoService job -> notification / KPPService -> tap -> SchemeActivity. */
@RunWith(RobolectricTestRunner::class)
class PushNoticeTest {
    @get:Rule val signedIn = SignedInServer()
    private val app: Application get() = RuntimeEnvironment.getApplication()

    /** Runs the services the app started (the job dispatcher starts a JobService), up to the one of the given class. */
    private fun <T> runStarted(type: Class<T>): Intent {
        while (true) {
            val intent = shadowOf(app).nextStartedService ?: throw AssertionError("${type.simpleName} not started")
            if (intent.component?.className == type.name) return intent
        }
    }

    /** The push library's broadcast of a KPP push (its XML) -> OpoService job -> KPPService. */
    private fun deliverKpp(xml: String) {
        OpoBroadcastReceiver().onReceive(app, Intent("jp.bravovel.wallet.kpp.RECEIVE_KPP_BROADCAST").putExtra("PUSHINFO", xml))
        Robolectric.buildService(OpoService::class.java, runStarted(OpoService::class.java)).create().startCommand(0, 1)
        Robolectric.buildIntentService(KPPService::class.java, runStarted(KPPService::class.java)).create().handleIntent()
    }

    /** The notification list screen, opened, with its list once filled. */
    private fun notificationList(): ListView {
        val list = Robolectric.buildActivity(NotificationListActivity::class.java,
            NotificationListActivity.createIntent(app, WalletUtil.getLoginState())).setup().get()
        val listView = list.findViewById<ListView>(R.id.notification_list)
        waitFor("list") { listView.adapter != null }
        return listView
    }

    @Test
    fun newTokenProvisionsAndOpoPushIsShownTappedReadAndReported() {
        // signed in to the sign-in ID library
        app.getSharedPreferences("com.lanretix.android.ast.stub", Context.MODE_PRIVATE).edit()
            .putString("loginState", auIdLogin.ASTLoginState.LOGINED.name).commit()
        // FCM hands a new token to its messaging service: it reaches Repro, the app and (by provisioning) KPP
        Robolectric.buildService(OpoKppMessagingService::class.java).create().get().onNewToken("fcm-token-1")
        assertEquals("fcm-token-1", Repro::class.java.getDeclaredField("pushRegistrationId").apply { isAccessible = true }.get(null))
        assertEquals("fcm-token-1", WalletApplication.getInstance().fcmDeviceToken)
        val activity = Robolectric.buildActivity(Activity::class.java).create().get()
        // the device's ID, from which the push library makes its key (Robolectric's devices have none)
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "0123456789abcdef")
        KppUtil.provisioningKpp(activity, auIdLogin.ASTLoginState.LOGINED) // as AuIdLoginHelper.refreshAstCore does
        waitFor("provisioning") { KppLibClient.getInstance(app).kppLibState == KppLibState.PROVISIONED }
        assertEquals("fcm-token-1", signedIn.state.kppDeviceToken)

        // an OPO push from the push service
        val extras = JSONObject().put("a", "OPO_0001").put("b", "セール開始").put("c", "本日からポイント2倍")
            .put("d", "auwallet://detail").put("f", "0").put("KPPSerialID", "SER0001")
            .put("KPPPushTime", System.currentTimeMillis().toString())
        Robolectric.buildService(OpoKppMessagingService::class.java).create().get()
            .onMessageReceived(RemoteMessage.Builder("wallet@fcm").setData(mapOf("extras" to extras.toString())).build())
        Robolectric.buildService(OpoService::class.java, runStarted(OpoService::class.java)).create()
            .startCommand(0, 1)
        val manager = app.getSystemService(NotificationManager::class.java)
        waitFor("notification") { shadowOf(manager).allNotifications.isNotEmpty() }
        assertEquals(1, signedIn.state.pushResults.size)
        assertEquals("OPO_0001", JSONObject(signedIn.state.pushResults[0]).getJSONArray("push_result").getJSONObject(0).getString("push_ID"))

        // the user taps it in the status bar
        TwoStepAuthHelper.updateTwoStepAuthVerifiedInfo(app, true)
        val notification = shadowOf(manager).allNotifications[0]
        val tap = shadowOf(notification.contentIntent).savedIntent
        val device = buildStarted(tap)
        val scheme = buildStarted(nextStarted(device, 30)!!)
        assertTrue(scheme is SchemeActivity)
        waitFor("click-through report") { signedIn.state.clickThroughs.isNotEmpty() }
        val ct = JSONObject(signedIn.state.clickThroughs[0]).getJSONArray("CT_result").getJSONObject(0)
        assertEquals("OPO_0001", ct.getString("push_ID"))
        assertEquals("true", ct.getString("reaction"))
        assertTrue(ct.getString("CT_time").toLong() > 0)
    }

    @Test
    fun kppNoticeOfTwoEntriesIsListedOnceEachAndUnread() {
        val xml = "<infos>" +
            "<info><info_id>IF0001</info_id><info_text1>メンテナンスのお知らせ</info_text1><info_text2>本文1</info_text2>" +
            "<info_out_url></info_out_url><info_popup>0</info_popup><targeting_flg>0</targeting_flg><open_date>20260301000000</open_date></info>" +
            "<info><info_id>IF0002</info_id><info_text1>キャンペーンのお知らせ</info_text1><info_text2>本文2</info_text2>" +
            "<info_out_url>https://wallet.example/campaign/CA0001</info_out_url><info_popup>0</info_popup><targeting_flg>0</targeting_flg><open_date>20260302000000</open_date></info>" +
            "</infos>"
        deliverKpp(xml)

        // the side menu's notification badge counts them (before the list is opened)
        val item = SideMenuItemCommonFactory(app).createItem(R.string.sidemenu_common_notification, 0)
        assertEquals(2, item.badgeNum)
        val listView = notificationList()
        assertEquals(2, listView.adapter.count)
        shadowOf(listView).populateItems()
        for (i in 0 until 2) {
            val subject = listView.getChildAt(i).findViewById<TextView>(R.id.notifi_body)
            assertEquals(Typeface.BOLD, subject.typeface.style) // unread
        }
        assertEquals("キャンペーンのお知らせ", listView.getChildAt(0).findViewById<TextView>(R.id.notifi_body).text.toString())
        // its detail shows the link to its page
        listView.performItemClick(listView.getChildAt(0), 0, 0)
        val detail = buildStarted(shadowOf(listView.context as Activity).nextStartedActivity)
        val link = detail.findViewById<TextView>(R.id.notifi_kochira)
        assertTrue(link.isShown)
        assertEquals(detail.getString(R.string.notification_detail_kochira), link.text.toString())
        assertEquals(detail.getString(R.string.notification_detail_detailed), detail.findViewById<TextView>(R.id.notifi_detailed).text.toString())
    }

    /** A KPP push of these notices. */
    private fun kppPush(vararg ids: String) = deliverKpp(ids.joinToString("", "<infos>", "</infos>") {
        "<info><info_id>$it</info_id><info_text1>お知らせ$it</info_text1><info_text2>本文$it</info_text2><info_out_url></info_out_url>" +
            "<info_popup>0</info_popup><targeting_flg>0</targeting_flg><open_date>20260301000000</open_date></info>"
    })

    /** The IDs of the notices the notification list shows. */
    private fun listedIds(): List<String> {
        val listView = notificationList()
        return (0 until listView.adapter.count).map { (listView.adapter.getItem(it) as jp.bravovel.wallet.model.Notification).infoID }
    }

    @Test
    fun noticesSharingAnIdAreKeptOnceAndTheStoredOneAnnounced() {
        kppPush("2201", "2202")
        for (id in listOf("2101", "2102", "2201")) signedIn.state.notices.add(WalletState.Notice(id, "お知らせ$id", "本文$id", "", "20260201000000"))
        // the server's top-screen list (sharing 2201 with the pushes) is stored beside the pushed notices
        assertEquals(0, (UpdateTopScreenInfoLogic(app, null).execute() as SimpleInteger).resultCode)
        assertEquals(listOf("1001", "2101", "2102", "2201", "2202"), listedIds().sorted())
        // a push of a stored notice and a new one stores and announces the new one
        kppPush("2202", "2203")
        assertEquals(listOf("1001", "2101", "2102", "2201", "2202", "2203"), listedIds().sorted())
        val announced = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.last()
        assertEquals("お知らせ2203", announced.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
    }
}
