package jp.bravovel.wallet.db

import android.app.Application
import java.net.ServerSocket
import kotlin.concurrent.thread
import jp.bravovel.wallet.common.GlobalConfig
import jp.bravovel.wallet.data.source.remote.api.model.EasyPayChargeable
import jp.bravovel.wallet.db.dao.EsyInfoDao
import jp.bravovel.wallet.db.dao.InvalidPointInfoDao
import jp.bravovel.wallet.db.dao.InvalidWowPointDao
import jp.bravovel.wallet.db.dao.MemberStatusDao
import jp.bravovel.wallet.db.dao.PointHistDao
import jp.bravovel.wallet.db.dao.PointServiceInfoDao
import jp.bravovel.wallet.db.dao.PointUseInfoDao
import jp.bravovel.wallet.db.dao.WowPointDao
import jp.bravovel.wallet.db.entity.PointHistEntity
import jp.bravovel.wallet.db.entity.PointUseInfo
import jp.bravovel.wallet.enums.CreditCardStatus
import jp.bravovel.wallet.enums.JbankStatus
import jp.bravovel.wallet.enums.PointStatus
import jp.bravovel.wallet.enums.PontaLink
import jp.bravovel.wallet.enums.PrepaidCardStatus
import jp.bravovel.wallet.logic.GetWalletInfoLogic
import jp.bravovel.wallet.logic.UpdateTopScreenInfoLogic
import jp.bravovel.wallet.logic.param.GetTopScreenDataParam
import jp.bravovel.wallet.model.CsType
import jp.bravovel.wallet.model.Prepaid
import jp.bravovel.wallet.model.SimpleInteger
import jp.bravovel.wallet.model.UserStageType
import jp.bravovel.wallet.model.WalletInfo
import jp.bravovel.wallet.model.easypay.EasyPayInfo
import jp.bravovel.wallet.model.PointServiceInfo
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The home tab's tables (asset scripts sql/create), written and read back through the app's own DAOs and logic. */
@RunWith(RobolectricTestRunner::class)
class TopScreenSchemaTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private val db = DbManager(app)

    /** A top-screen answer with every section these tables keep. */
    private val answer = """{"createDate":"20260101120000","codeisyif":{"httpResCd":200,"resultCd":"0"},
        "userif":{"userStatus":0,"userContractAu":1,"userContractMVNO":0,"mvnoType":2,"wmMgNumber":"1000200030004000",
          "wmMg3Pin":"123","wmMgPin":"9876","creditCardContractStatus":4},
        "prepaidif":{"prepaidCardStatus":4,"qrPrepaidCardStatus":4,"userStatusCode":"100000","physicalCardStatus":0,
          "displayBalance":8000,"displayCashBalance":1000,"displayPrepaidBalance":7000},
        "creditif":{"creditCardStatus":3,"tkiSday":"20260127","tkiSkg":12000,"crdSbt":"03","hnnKzkHanKbn":2},
        "jbankif":{"jbankStatus":3,"bookBalance":50000,"totalSDBal":30000},
        "pointif":{"pointStatus":0,"useablePointTotal":1234,"pontaLink":"1","pointUseable":1,
          "toBeInvalidPointInfo":[{"toBeInvalidPointTotal":100,"toBeInvalidPontaPoint":100,"toBeInvalidDate":"20261231"}]},
        "wowPointif":{"wowPointStatus":0,"useableWowPoint":500,"useablePointWowTotal":600,
          "toBeInvalidWowPointInfo":{"toBeInvalidWowPoint":50,"toBeInvalidDate":"20261130"}},
        "pointprogramif":{"httpResCd":200,"resultCd":"0","badgeDate":"20260101",
          "stageInfoif":{"csType":"1","stageInfo":"03","stageInfoGetDate":"20260101"}}}"""

    @Test
    fun topScreenAnswerIsReadBackAsWalletInfo() {
        // a plain HTTP exchange: the JDK's HttpServer would rewrite the header name "X-API-Status" that the logic matches
        val server = ServerSocket(0)
        thread(isDaemon = true) {
            while (!server.isClosed) runCatching {
                server.accept().use { client ->
                    val request = client.getInputStream().bufferedReader()
                    var length = 0
                    while (true) {
                        val line = request.readLine()
                        if (line.isNullOrEmpty()) break
                        if (line.startsWith("Content-Length:", true)) length = line.substringAfter(':').trim().toInt()
                    }
                    repeat(length) { request.read() } // the form is URL-encoded ASCII
                    val body = answer.toByteArray()
                    client.getOutputStream().write(("HTTP/1.1 200 OK\r\nX-API-Status: 000000\r\nContent-Type: application/json\r\n" +
                        "Content-Length: ${body.size}\r\nConnection: close\r\n\r\n").toByteArray() + body)
                }
            }
        }
        val saved = GlobalConfig.serverInfos
        System.setProperty("wallet.server.url", "http://127.0.0.1:${server.localPort}")
        GlobalConfig.serverInfos = saved.map { row ->
            arrayOf("connect_type:http", "ip_addr:127.0.0.1", "ip_port:${server.localPort}", "url_path:", row.first { it.startsWith("name:") })
        }.toTypedArray()
        try {
            // the home tab's request (HomePresenterLoadTopScreenInfo), then its read (WalletInfoCacheDataSource)
            val param = GetTopScreenDataParam.Builder().setUserFlg(true).setPrepaidFlg(true).setCreditFlg(true)
                .setJBankFlg(true).setPointFlg(true).setStaticFlg(true).setWowPointFlg(true).build()
            assertEquals(0, (UpdateTopScreenInfoLogic(app, param).execute() as SimpleInteger).resultCode)
        } finally {
            System.clearProperty("wallet.server.url")
            GlobalConfig.serverInfos = saved
            server.close()
        }
        repeat(2) { // the second read comes after GetWalletInfoLogic has pruned the old rows
            val info = GetWalletInfoLogic(app).execute(null) as WalletInfo
            assertEquals(Prepaid(PrepaidCardStatus.IN_USE, 4, 8000, 1000, 7000), info.prepaid)
            assertEquals("100000", info.userStatusCode)
            assertEquals(PointStatus.NORMAL, info.pointStatus)
            assertEquals(1234L, info.pointValue)
            assertEquals(PontaLink.LINKED, info.pontaLink)
            assertEquals(CreditCardStatus.IN_USE, info.creditCardStatus)
            assertEquals(12000L, info.tkiSkg)
            assertEquals(JbankStatus.IDENTITY_CONFIRMED, info.jbankInfo.jbankStatus)
            assertEquals(50000L, info.jbankInfo.jbankBookBalance)
            assertEquals(30000L, info.jbankInfo.jbankTotalSDBal)
            assertEquals(UserStageType.GOLD, info.userStageType)
            assertEquals(CsType.PERSON, info.csType)
            assertEquals("20260101", info.badgeDate)
            assertEquals("1000200030004000123", info.auWalletMemberId)
            assertEquals("9876", info.wmMgPin)
            assertEquals(true, info.userContractAu)
            assertEquals(2, info.mvnoType)
        }
        // the home tab reads the wow points and the expiring points through their DAOs
        assertEquals(600L, WowPointDao(db).getWowPoint()!!.useablePointWowTotal)
        assertEquals("20261130", InvalidWowPointDao(db).getInvalidWowPoint()!!.toBeInvalidDate)
        assertEquals(100, InvalidPointInfoDao(db).getTotalInvalidPoint("20261231"))
    }

    @Test
    fun pointScreenAndEasyPayTablesKeepWhatIsWritten() {
        PointHistDao(db).refreshPointHistInfo(listOf(PointHistEntity().apply {
            pointHpnDate = "20260105"; pointProcName = "お買い物"; point = 12; pointType = "1"
        }))
        val hist = PointHistDao(db).getPointHistList().single()
        assertEquals("お買い物" to 12, hist.pointProcName to hist.pointNumValue)

        val service = PointServiceInfo.newInstance().apply { itemId = "s1"; displayOrder = 1; titleText = "t"; lastUpdateTime = "202601010000" }
        PointServiceInfoDao(db).insertPointServiceInfo(listOf(service), emptyList())
        assertEquals(1, PointServiceInfoDao(db).update("s1", "202601020000"))
        assertEquals("202601020000", PointServiceInfoDao(db).getPointServiceList().single().lastConfirmTime)

        // UpdatePointScreenInfoLogic.insertPointUse: a refreshed list keeps the confirm time of an item seen before
        val use = PointUseInfo("1_a", "t", "交換できます", "url", "img", "202601010000", null, 1)
        val pointUse = PointUseInfoDao(db)
        pointUse.insert(listOf(use), emptyList())
        assertEquals(1, pointUse.update("1_a", "202601020000"))
        val old = pointUse.getList()!!
        pointUse.delete()
        pointUse.insert(listOf(use), old)
        val balloon = pointUse.getBalloonInfo()!!
        assertEquals("202601010000" to "202601020000", balloon.lastUpdateTime to balloon.lastConfirmTime)

        EsyInfoDao(db).refreshEsyInfo(EasyPayInfo.newInstance().apply { chargeable = EasyPayChargeable(1, 0, 3000, "001") })
        assertEquals(EasyPayChargeable(1, 0, 3000, "001"), EsyInfoDao(db).getChargeable())

        assertEquals(0, MemberStatusDao(db).updateTableIsReaded())
    }
}
