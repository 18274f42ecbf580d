package jp.bravovel.wallet

import android.app.Application
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import jp.bravovel.wallet.data.source.Result
import jp.bravovel.wallet.data.source.remote.PontaPointUseInquiryInfoRemoteDataSource
import jp.bravovel.wallet.data.source.remote.SevenChargeInfoRemoteDataSource
import jp.bravovel.wallet.data.source.remote.api.model.PontaPointUseInquiryRequest
import jp.bravovel.wallet.data.source.remote.api.model.SevenChargeRequest
import jp.bravovel.wallet.db.DbManager
import jp.bravovel.wallet.db.dao.SystemInfoDao
import jp.bravovel.wallet.logic.CheckRemittanceOneTimeCodeLogic
import jp.bravovel.wallet.logic.GetQrAgreementLogic
import jp.bravovel.wallet.logic.GetRemittanceOneTimeCodeLogic
import jp.bravovel.wallet.logic.QrPayLogic
import jp.bravovel.wallet.logic.QrScreenInquiryLogic
import jp.bravovel.wallet.logic.ReadQrCodeLogic
import jp.bravovel.wallet.logic.UpdateTopScreenInfoLogic
import jp.bravovel.wallet.logic.param.CheckRemittanceOneTimeCodeParam
import jp.bravovel.wallet.logic.param.GetRemittanceOneTimeCodeParam
import jp.bravovel.wallet.logic.param.QrPayParam
import jp.bravovel.wallet.logic.param.QrScreenInquiryParam
import jp.bravovel.wallet.logic.param.ReadQrCodeParam
import jp.bravovel.wallet.qr.remote.model.response.QrAgreementInfo
import jp.bravovel.wallet.qr.remote.model.response.QrPayInfo
import jp.bravovel.wallet.qr.remote.model.response.QrScreenInquiryInfo
import jp.bravovel.wallet.qr.remote.model.response.ReadQrCodeInfo
import jp.bravovel.wallet.remittance.remote.model.response.CheckRemittanceOneTimeCodeInfo
import jp.bravovel.wallet.remittance.remote.model.response.GetRemittanceOneTimeCodeInfo
import jp.bravovel.wallet.ui.usagehistory.UsageHistoryActivity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The app's own request classes against the wallet servers' stand-in (stubs/wallet-server), signed in. */
@RunWith(RobolectricTestRunner::class)
class WalletServerJobsTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    @get:Rule val signedIn = SignedInServer()
    private val server get() = signedIn.server
    private val state get() = server.state

    @Test
    fun atmChargeRaisesTheBalance() {
        val before = state.balance()
        val request = SevenChargeRequest(state.wmMgNumber, "ATM0001;amount=3000")
        val charge = runBlocking { SevenChargeInfoRemoteDataSource.getInstance().getSevenChargeInfo(request) }
        val answer = (charge as Result.Success).data
        assertTrue(answer.isResultsSuccess() && answer.tradingreserveif!!.reserveId.isNotEmpty())
        assertEquals(before + 3000, state.balance())
    }

    @Test
    fun qrPaymentLowersTheBalance() {
        val screen = QrScreenInquiryLogic(app, QrScreenInquiryParam(null, "0", "1", "0", "0", "1")).execute() as QrScreenInquiryInfo
        assertEquals(state.oneTimeCode, screen.oneTimeCodeif!!.onetmQrCd)
        assertEquals(state.usableCoupons(), screen.couponNumif!!.totalCount)
        val before = state.balance()
        val read = ReadQrCodeLogic(app, ReadQrCodeParam("STUBSHOP-0001")).execute() as ReadQrCodeInfo
        val quiche = read.quicheif!!
        assertTrue(quiche.isResultCd && quiche.isInputAmount)
        assertEquals(state.merchants["STUBSHOP"], quiche.merchantName)
        val pay = QrPayLogic(app, QrPayParam(quiche.procNo!!, quiche.onetmQrCd!!, "1200", "", "")).execute() as QrPayInfo
        assertTrue(pay.quicheif!!.isResultCd)
        assertEquals("1200", pay.quicheif!!.paymntAmt)
        assertEquals(1, state.payments.size)
        assertEquals(before - 1200, state.balance())
    }

    @Test
    fun qrAgreementReadsTheTermsText() {
        val info = GetQrAgreementLogic(app, null).execute() as QrAgreementInfo
        assertTrue(info.getAgreementText()!!.contains("第${state.agreementVersion}版"))
    }

    @Test
    fun pointInquiryReadsTheServersPoints() {
        val result = runBlocking {
            PontaPointUseInquiryInfoRemoteDataSource.getInstance().getPontaPointUseInquiryInfo(PontaPointUseInquiryRequest())
        }
        val points = (result as Result.Success).data
        assertTrue(points.isResultsSuccess() && points.isLinkedPonta())
        assertEquals(state.points, points.getPossessionTotalPoint())
    }

    @Test
    fun remittanceCodeIsIssuedAndChecked() {
        val issued = GetRemittanceOneTimeCodeLogic(app, GetRemittanceOneTimeCodeParam("1", "500")).execute()
        val code = (issued as GetRemittanceOneTimeCodeInfo).oneTimeCdif!!
        assertTrue(code.isResultCd())
        val checked = CheckRemittanceOneTimeCodeLogic(app, CheckRemittanceOneTimeCodeParam(code.oneTimeCd!!)).execute()
        val user = (checked as CheckRemittanceOneTimeCodeInfo).userif!!
        assertEquals(state.wmMgNumber, user.wmMgNumber)
        assertEquals(500, user.remittanceAmount)
    }

    @Test
    fun usageHistoryScreenShowsThePayment() {
        // a payment at the stand-in's shop, through the app's own QR logic
        val quiche = (ReadQrCodeLogic(app, ReadQrCodeParam("STUBSHOP-0001")).execute() as ReadQrCodeInfo).quicheif!!
        QrPayLogic(app, QrPayParam(quiche.procNo!!, quiche.onetmQrCd!!, "800", "", "")).execute()
        val screen = Robolectric.buildActivity(UsageHistoryActivity::class.java).setup().get()
        val list = screen.findViewById<ViewGroup>(R.id.usage_history_list_layout)
        for (i in 0 until 50) {
            shadowOf(Looper.getMainLooper()).idle()
            if (list.childCount > 0) break
            Thread.sleep(100)
        }
        val texts = mutableListOf<String>()
        fun walk(v: View) {
            if (v is TextView) texts.add(v.text.toString())
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(list)
        assertTrue(texts.contains(state.merchants["STUBSHOP"] + " 本店"))
        assertTrue(texts.any { it.trim() == "800" })
    }

    @Test
    fun topScreenKeepsTheTicketErrorCode() {
        state.sessions.add("stub-vtkt-2") // the app's VTKT is no longer a session: the server refuses its ticket (resultCd 1)
        UpdateTopScreenInfoLogic(app, null).execute()
        assertEquals("1", SystemInfoDao(DbManager(app)).getSystemInfo("GetTopScreenErrorCode"))
    }
}
