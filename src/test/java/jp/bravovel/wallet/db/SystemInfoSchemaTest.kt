package jp.bravovel.wallet.db

import android.app.Application
import jp.bravovel.wallet.common.GlobalConfig
import jp.bravovel.wallet.db.dao.CampAdgeneDao
import jp.bravovel.wallet.db.dao.CampaignDao
import jp.bravovel.wallet.db.dao.CouponGiveDao
import jp.bravovel.wallet.db.dao.CouponIdDao
import jp.bravovel.wallet.db.dao.InfoDao
import jp.bravovel.wallet.db.dao.OpoDao
import jp.bravovel.wallet.db.dao.SokyuuDao
import jp.bravovel.wallet.db.dao.SystemInfoDao
import jp.bravovel.wallet.db.entity.CampAdgeneEntity
import jp.bravovel.wallet.db.entity.CouponGiveEntity
import jp.bravovel.wallet.db.util.SokyuuIfUtil
import jp.bravovel.wallet.model.Notification
import jp.bravovel.wallet.model.NotificationList
import jp.bravovel.wallet.model.Opo
import jp.bravovel.wallet.qr.remote.model.UsedCoupon
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * SystemInfo, Info, Opo, Sokyuu, Campaign, CampAdgene, UsedCoupon and CouponGive, created by the asset scripts when
 * the app first opens its database, hold what their DAOs write; SystemInfo is seeded with the keys the code reads.
 */
@RunWith(RobolectricTestRunner::class)
class SystemInfoSchemaTest {

    private val app: Application = RuntimeEnvironment.getApplication()
    private val dbm = DbManager(app)

    @Test
    fun freshDatabaseHoldsThePushSettingRecordAndSystemInfoUpdates() {
        val db = dbm.readableDatabase
        val dao = SystemInfoDao(dbm)
        assertTrue(SystemInfoDao.isExistsPushSettingRecord(db))
        assertEquals("true", dao.getPushSettingsData(db, "NEED_DISPLAY_PUSH_SETTING_DIALOG"))
        assertEquals("on", dao.getPushSettingsData(db, "settingPushReceive"))

        assertEquals(1L, dao.updateSystemInfo("RefreshVTKTStatus", "1"))
        assertEquals("1", dao.getSystemInfo("RefreshVTKTStatus"))
        dao.clearSystemInfo()
        assertEquals("", dao.getSystemInfo("RefreshVTKTStatus"))
        assertEquals("statusBar", dao.getSystemInfo("settingPushStyle"))
    }

    @Test
    fun notificationsAndPushesAreWrittenAndReadBack() {
        val info = InfoDao(dbm)
        info.delete()
        val n = Notification.newInstance().apply {
            infoID = "IN0005"; openDate = "20260102093000"; infoText1 = "t1"; infoText2 = "t2"; infoOutUrl = "https://i.example/"
            infoPopup = 1; newFlg = true
        }
        info.saveInfoList(NotificationList.newInstance().apply { notifications = listOf(n) }, false)
        assertEquals(1, info.getNewInfoCount())
        assertEquals("IN0005", info.getMaxInfoIdWithNewFlg("4"))
        assertEquals(1, info.updateNewFlag("IN0005", false))
        val read = Notification.newInstance()
        assertTrue(info.getNotification(read, arrayOf("IN0005")))
        assertEquals(listOf("IN0005", "2026.01.02", "t1", "t2", "https://i.example/", 1, false),
            listOf(read.infoID, read.openDate, read.infoText1, read.infoText2, read.infoOutUrl, read.infoPopup, read.newFlg))

        val opoDao = OpoDao(dbm)
        val opo = Opo.newInstance().apply {
            pushId = "OPO_1"; title = "title"; kppSerialId = "k1"; sendFlg = 0; receiveDate = 1000L; ctTime = 5L
        }
        assertTrue(opoDao.saveOpoFromPush(opo) > 0)
        assertEquals("OPO_1", opoDao.getOpoUnsentData().pushId)
        assertEquals(1L, opoDao.getOpoUnsentCtCount())
        opoDao.updateOpo(opo.apply { sendFlg = 1; sendDate = 2000L; content = "sent" })
        val readOpo = Opo.newInstance()
        assertTrue(opoDao.getOpoById(readOpo, arrayOf("OPO_1")))
        assertEquals(listOf("title", "sent", 1, 1000L, 2000L, 5L),
            listOf(readOpo.title, readOpo.content, readOpo.sendFlg, readOpo.receiveDate, readOpo.sendDate, readOpo.ctTime))
        assertTrue(opoDao.isExistByKppSerialId("k1"))
    }

    @Test
    fun sokyuuKeepsItsClosedStateAcrossSaves() {
        val json = JSONObject("""{"sokyuu":[
            {"sokyuu_type":2,"sokyuu_id":"S1","priority":1,"sokyuu_text":"first","permeability":"1.0"},
            {"sokyuu_type":2,"sokyuu_id":"S2","priority":2,"sokyuu_text":"second","redisplay_days":"3"}]}""")
        SokyuuIfUtil.saveSokyuIfFromJson(app, json, intArrayOf(2))
        val dao = SokyuuDao(dbm)
        val top = dao.getSokyuuToBeDisplayedForTop("2")!!
        assertEquals(listOf("S1", "first", 255), listOf(top.sokyuuId, top.sokyuuText, top.permeability))

        assertEquals(1, dao.update("S1"))
        SokyuuIfUtil.saveSokyuIfFromJson(app, json, intArrayOf(2))
        assertEquals(listOf("S1"), dao.getClosedIdList(2))
        val shown = dao.getSokyuuToBeDisplayed("2")
        assertEquals(listOf("S2", 3), listOf(shown.sokyuuId, shown.redisplayDays))
    }

    @Test
    fun campaignsAndCouponsAreWrittenAndReadBack() {
        val base = GlobalConfig.getWebServiceUrl("getIntroUsableShopImgPath")
        val adg = CampAdgeneEntity("AB0001", 1, "2026-01-01 00:00", "2026-12-31 23:59", "https://c.example/", "c.png",
            2, "", "", "and1", "title", "owner")
        val adgDao = CampAdgeneDao(dbm)
        adgDao.refresh(listOf(adg))
        adgDao.updateReadFlg(adg.copy().apply { readFlg = 2 })
        assertEquals(listOf(adg.copy(campaignImg = base + "c.png", readFlg = 2)), adgDao.getCampAdgenes("AB0001"))

        val campaign = adg.toCampaignEntity()
        val campaignDao = CampaignDao(dbm)
        campaignDao.refresh(listOf(campaign))
        campaignDao.updateReadFlg(campaign.copy(readFlg = 1))
        campaignDao.refresh(listOf(campaign))
        assertEquals(listOf(campaign.copy(campaignImg = base + "c.png", readFlg = 1)),
            campaignDao.getCampaigns(CampaignDao.CampaignCategoryType.OTHER))

        val coupons = CouponIdDao(dbm)
        coupons.delete()
        coupons.insert(UsedCoupon("cp2", "20260102120000"))
        coupons.insert(UsedCoupon("cp1", "20260101120000"))
        assertTrue(coupons.isFoundCouponId("cp1"))
        coupons.deleteOldCouponIds(1)
        assertEquals(listOf(UsedCoupon("cp2", "20260102120000")), coupons.findAll())

        val give = CouponGiveEntity("0", "given", "https://g.example/", "b.png", "https://b.example/")
        CouponGiveDao(dbm).refresh(give)
        assertEquals(give, CouponGiveDao(dbm).getCouponGive())
    }
}
