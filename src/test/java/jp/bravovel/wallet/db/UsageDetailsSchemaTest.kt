package jp.bravovel.wallet.db

import jp.bravovel.wallet.db.dao.BrandDao
import jp.bravovel.wallet.db.dao.BusinessCategoryDao
import jp.bravovel.wallet.db.dao.CardUsageInfoDao
import jp.bravovel.wallet.db.dao.CategoryDao
import jp.bravovel.wallet.db.dao.PaymentMethodDao
import jp.bravovel.wallet.db.dao.UsageDetailsDao
import jp.bravovel.wallet.db.entity.CardUsageInfoEntity
import jp.bravovel.wallet.db.entity.UsageDetailsEntity
import jp.bravovel.wallet.model.BusinessCategory
import jp.bravovel.wallet.model.CardUsageInfo
import jp.bravovel.wallet.model.Category
import jp.bravovel.wallet.model.DealsStore
import jp.bravovel.wallet.model.PaymentMethod
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class UsageDetailsSchemaTest {

    private val dbm = DbManager(RuntimeEnvironment.getApplication())

    private fun usage(seqNo: String, amount: String, cardType: String, store: String) = UsageDetailsEntity().apply {
        this.seqNo = seqNo; usedAmount = amount; this.cardType = cardType; usedStoreName = store; usedDate = "2024060$seqNo"
        brandCd = "B$cardType"; brandName = "brand$cardType"; businessCategoryId = "10"; categoryCd = "01"
        categoryEditableFlg = "1"; inOutType = 2; memberType = 0; moneyTransferFlg = 1; voucherNo = "V$seqNo"
    }

    @Test
    fun usageRowsAndTheirMastersReadBackAndJoin() {
        CategoryDao(dbm).saveCategoryListFromWeb(listOf(Category.newInstance().apply {
            categoryCd = "01"; categoryLargeName = "food"; categorySmallName = "lunch" }))
        BusinessCategoryDao(dbm).saveBusinessCategoryListFromWeb(listOf(BusinessCategory.newInstance().apply {
            businessCategoryId = "10"; businessCategoryName = "shop" }))
        PaymentMethodDao(dbm).savePaymentMethodListFromWeb(listOf(PaymentMethod.newInstance().apply {
            paymentMethodCd = "01"; paymentMethodName = "once" }))
        val usageDao = UsageDetailsDao(dbm)
        usageDao.refreshCardUsageHistList(listOf(usage("1", "1000", "1", "A"), usage("2", "500", "0", "B")))

        assertEquals("lunch", CategoryDao(dbm).categoryList.single().categorySmallName)
        assertEquals("01", CategoryDao(dbm).getCategoryCd("food"))
        assertEquals("10", BusinessCategoryDao(dbm).getBizCategoryCd("shop"))
        assertEquals("shop", BusinessCategoryDao(dbm).businessCategoryList.single().businessCategoryName)
        assertEquals("once", PaymentMethodDao(dbm).paymentMethodList.single().paymentMethodName)

        val row = usageDao.getUsageDetail("1")
        assertEquals(listOf("A", "1000", "1", "V1"), listOf(row.usedStoreName, row.usedAmount, row.cardType, row.voucherNo))
        assertEquals(listOf(1, 1, 0), listOf(row.categoryEditableFlg, row.moneyTransferFlg, row.memberType))
        assertEquals(listOf("1", "2"), usageDao.getUsageDetailList(2).map { it.seqNo }.sorted())
        assertEquals("B1", usageDao.getBrandCd("brand1"))
        assertEquals("food=1500", usageDao.getSumEveryCategory(true, 2).joinToString { "${it.key}=${it.value}" })
        assertEquals("shop=1500", usageDao.getSumEveryBusinessCategory(false, 0).joinToString { "${it.key}=${it.value}" })
        assertEquals("brand1=1000", usageDao.getSumCreditBrandCd(true).joinToString { "${it.key}=${it.value}" })
        assertEquals("shop=500", usageDao.getSumPrepaidBusinessCategory(2).joinToString { "${it.key}=${it.value}" })
        assertEquals(listOf("B", "A"), usageDao.getUsageDetailsFromCategory(true, "food", 2).map { it.usedStoreName })
        assertEquals(listOf("B"), usageDao.getUsageDetailsPrepaidFromBizCategory("shop", 0).map { it.usedStoreName })
    }

    @Test
    fun cardUsageSummaryAndDealsStoresReadBack() {
        CardUsageInfoDao(dbm).refreshCardUsageInfo(CardUsageInfoEntity().apply {
            preSumAmount = 1500; creSumAmount = 700; usedStartYearMonth = "202406"; esyFinalGetDatetime = "20240601" })
        val info = CardUsageInfo.newInstance()
        assertTrue(CardUsageInfoDao(dbm).getCardUsageInfo(info))
        assertEquals(listOf(1500L, 700L), listOf(info.preSumAmount, info.creSumAmount))
        assertEquals(listOf("202406", "20240601"), listOf(info.usedStartYearMonth, info.esyFinalGetDatetime))

        BrandDao(dbm).saveBrandList(listOf(DealsStore.newInstance().apply {
            displayOrder = 3; brandName = "store"; brandOutUrl = "https://example.com"; brandSpAmenityFlg = 1; brandShopStampFlg = 1 }))
        val store = BrandDao(dbm).dealsStoreList.single()
        assertEquals(listOf<Any>(3, "store", "https://example.com", 1, 1),
            listOf<Any>(store.displayOrder, store.brandName, store.brandOutUrl, store.brandSpAmenityFlg, store.brandShopStampFlg))
    }
}
