package jp.bravovel.wallet.db

import android.app.Application
import jp.bravovel.wallet.R
import jp.bravovel.wallet.common.GlobalConfig
import jp.bravovel.wallet.common.WalletCommon
import jp.bravovel.wallet.data.source.remote.api.model.BlackList
import jp.bravovel.wallet.data.source.remote.api.model.Monochromeif
import jp.bravovel.wallet.data.source.remote.api.model.WhiteList
import jp.bravovel.wallet.db.dao.CommonBannerDao
import jp.bravovel.wallet.db.dao.ControlUrlDao
import jp.bravovel.wallet.db.dao.ConvenientDao
import jp.bravovel.wallet.db.dao.CouponsDao
import jp.bravovel.wallet.db.dao.GimeDao
import jp.bravovel.wallet.db.dao.NearbyShopDao
import jp.bravovel.wallet.db.dao.PrShopDao
import jp.bravovel.wallet.db.dao.QuicheDao
import jp.bravovel.wallet.db.dao.SideMenuDao
import jp.bravovel.wallet.db.dao.TextAdDao
import jp.bravovel.wallet.db.entity.CommonBannerEntity
import jp.bravovel.wallet.db.entity.ConvenientEntity
import jp.bravovel.wallet.db.entity.GimeEntity
import jp.bravovel.wallet.db.entity.QuicheEntity
import jp.bravovel.wallet.db.entity.SideMenuEntity
import jp.bravovel.wallet.db.entity.SideMenuGroupId
import jp.bravovel.wallet.db.entity.TextAdEntity
import jp.bravovel.wallet.model.NearbyShop
import jp.bravovel.wallet.model.PrShop
import jp.bravovel.wallet.qr.remote.model.Coupons
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The content tables, created by the asset scripts when the app first opens its database, hold what their DAOs write.
 */
@RunWith(RobolectricTestRunner::class)
class ContentSchemaTest {

    private val app: Application = RuntimeEnvironment.getApplication()
    private val dbm = DbManager(app)

    @Test
    fun controlUrlIsSeededOnCreateAndRefreshed() {
        val seed = app.resources.getStringArray(
            if (WalletCommon.isProduction()) R.array.webview_black_list else R.array.webview_black_verify_list).toList()
        val dao = ControlUrlDao(dbm)
        assertEquals(seed, dao.getControlUrl()!!.blackList.map { it.url })

        dao.refresh(Monochromeif(2, listOf(BlackList("https://b.example/")), listOf(WhiteList("myna_point_enable"))))
        val read = dao.getControlUrl()!!
        assertEquals(listOf("https://b.example/"), read.blackList.map { it.url })
        assertEquals(listOf("myna_point_enable"), read.whiteList.map { it.url })
    }

    @Test
    fun topScreenContentIsWrittenAndReadBack() {
        val coupon = Coupons("c1", 0, "name", "cp", "pf", "pt", "uf", "ut", "img", 1, 2, 100L, 500L, 1, 50L, "g1", "g2",
            "desc", "method", "cond", "att", "link", "contact", "t1", "i1", "t2", "i2", "t3", "i3", "t4", "i4", "t5", "i5",
            "manual", "shop", "1", "u", "d", "0")
        CouponsDao(dbm).refresh(coupon)
        assertEquals(coupon, CouponsDao(dbm).getCoupons())

        val ad = TextAdEntity("ad1", 1, "text", "https://ad.example/", 1, "202612312359", 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 3, null)
        val textAdDao = TextAdDao(dbm)
        textAdDao.refresh(listOf(ad))
        textAdDao.updateClosedDate(ad.copy(closedDate = "20260101"))
        assertEquals(listOf(ad.copy(closedDate = "20260101")), textAdDao.getTextAds())

        val base = GlobalConfig.getWebServiceUrl("getIntroUsableShopImgPath")
        val banner = CommonBannerEntity("b1", "ga", "202601010000", "202612312359", "https://banner.example/", "b.png")
        CommonBannerDao(dbm).refresh(listOf(banner))
        assertEquals(listOf(banner.copy(image = base + "b.png")), CommonBannerDao(dbm).getCommonBanners())

        val later = ConvenientEntity("AB0002", 2, "202601010000", "202612312359", null, "", "second", "")
        val first = ConvenientEntity("AB0001", 1, "202601010000", "202612312359", "aupay://smartloan", "c.png", "first", "x")
        ConvenientDao(dbm).refresh(listOf(later, first))
        assertEquals(listOf(first.copy(convenientImg = base + "c.png"), later), ConvenientDao(dbm).getAllConvenient())

        val quiche = QuicheEntity(200, "QCH10000", "bar", "qr", "pay1")
        QuicheDao(dbm).refresh(quiche)
        assertEquals(quiche, QuicheDao(dbm).getQuiche())

        GimeDao(dbm).refresh(GimeEntity(200, "00000"))
        assertEquals(GimeEntity(200, "00000"), GimeDao(dbm).getGime())

        val menu = listOf(SideMenuEntity("33", "Myna", "https://menu.example/"), SideMenuEntity("4", "hidden", "u"))
        SideMenuDao(dbm).refresh(SideMenuGroupId.POINT, menu)
        assertEquals(menu.take(1), SideMenuDao(dbm).getSideMenu(SideMenuGroupId.POINT))
    }

    @Test
    fun shopListsAreWrittenAndReadBack() {
        val pr = PrShop.newInstance().apply {
            displayOrder = 3; prShopTitle = "title"; prShopPageUrl = "https://shop.example/"; submitId = "s1"; prShopStampFlg = 1
        }
        PrShopDao(dbm).delete()
        PrShopDao(dbm).savePrShopList(listOf(pr))
        val readPr = PrShopDao(dbm).prShopList.single()
        assertEquals(listOf(3, "title", "https://shop.example/", "s1", 1),
            listOf(readPr.displayOrder, readPr.prShopTitle, readPr.prShopPageUrl, readPr.submitId, readPr.prShopStampFlg))

        val nearby = NearbyShop.newInstance().apply { displayOrder = 2; shopName = "shop"; linkUrl = "https://near.example/"; stampFlg = 1 }
        NearbyShopDao(dbm).delete()
        NearbyShopDao(dbm).saveNearbyShopList(listOf(nearby))
        val readNearby = NearbyShopDao(dbm).nearbyShopList.single()
        assertEquals(listOf(2, "shop", "https://near.example/", 1),
            listOf(readNearby.displayOrder, readNearby.shopName, readNearby.linkUrl, readNearby.stampFlg))
    }
}
