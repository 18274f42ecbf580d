package jp.bravovel.wallet.qr.ui.fragment

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.google.android.material.tabs.TabLayout
import jp.bravovel.wallet.R
import jp.bravovel.wallet.activity.WalletApplication
import jp.bravovel.wallet.constants.GaFbConstants
import jp.bravovel.wallet.core.extension.gone
import jp.bravovel.wallet.core.extension.isVisible
import jp.bravovel.wallet.core.extension.typeface
import jp.bravovel.wallet.core.extension.visible
import jp.bravovel.wallet.core.util.AuPayCampaignHelper
import jp.bravovel.wallet.core.util.PaymentInfoCacheHelper
import jp.bravovel.wallet.core.util.SignUpOpenUserTransHelper
import jp.bravovel.wallet.data.helper.SignUpCampaignInfoHelper
import jp.bravovel.wallet.enums.FontType
import jp.bravovel.wallet.qr.cache.QrPreferences
import jp.bravovel.wallet.qr.presentation.QrAgreementProcessPresenter
import jp.bravovel.wallet.qr.presentation.QrPresenter
import jp.bravovel.wallet.qr.ui.QrViewPager
import jp.bravovel.wallet.qr.ui.activity.QrAgreementActivity
import jp.bravovel.wallet.qr.ui.adapter.QrViewPagerAdapter
import jp.bravovel.wallet.qr.ui.animation.DrummingBalanceView
import jp.bravovel.wallet.util.ControlUrlInfoHelper
import jp.bravovel.wallet.util.FirebaseAnalyticsHelper
import jp.bravovel.wallet.util.LogUtil
import jp.bravovel.wallet.util.WalletLogger

class QrFragment : Fragment(), QrPresenter.QrCodeView {

    enum class ChildUpdateState(val status: Int) {
        ALL_UPDATE(0), SINGLE_UPDATE(1), NO_UPDATE(2), RETRY(3), CAMPAIGN_UPDATE(4)
    }

    lateinit var appContext: Context

    lateinit var qrPresenter: QrPresenter

    private var qrViewPagerAdapter: QrViewPagerAdapter? = null

    private var isUpdating: Boolean = false

    /**
     * 画面更新
     */
    private fun reload() {

        //更新開始GA計測
        WalletLogger.sendGaCxaCategoryActionLog(GaFbConstants.Category.QR_CLICK.categoryName, GaFbConstants.Action.QR_PAGE_UPDATE.actionName)

        // reload() sets this and showQr() clears it.
        isUpdating = true

        // The cached pay code is dropped before the children update, so they cannot reuse it.
        PaymentInfoCacheHelper.clearPayCode()

        // If tutorial step three is open, it is replaced with the QR screen so the reloaded
        // content can be seen.
        if(requireView().findViewById<LinearLayout>(R.id.tutorialThree).isVisible()) {
            requireView().findViewById<LinearLayout>(R.id.tutorialThree).gone()
            requireView().findViewById<LinearLayout>(R.id.qrScreen).visible()
        }

        childTabUpdate(updateState = ChildUpdateState.ALL_UPDATE)
    }

    /**
     * 後払い登録のレスポンスを受け取るコールバック
     */
    private fun qrAgreementProcessCallback() = QrAgreementProcessCallback(this)

    /**
     * 後払い登録画面へ遷移
     */
    fun showAgreementWithOpenOrAu() {
        // Only users who are neither open nor UQ get QrAgreementActivity. Open and UQ users both
        // take the open-member flow with request code 1008.
        if (!qrPresenter.isOpenUser()) {
            if (!qrPresenter.isUqUser()) {
                val intent = Intent(appContext, QrAgreementActivity::class.java)
                // startActivityForResult needs the fragment to be attached. The result comes back
                // under request code 1002.
                if (isAdded) startActivityForResult(intent, 1002)
            } else {
                showAgreementWithOpen()
            }
        } else {
            showAgreementWithOpen()
        }

        // This runs whichever branch was taken, even when no screen was started.
        if (SignUpCampaignInfoHelper.shouldRemoveSignUpCampaignInfo()) {
            SignUpCampaignInfoHelper.removeSignUpCampaignInfo()
        }
    }

    /**
     * open会員のみ後払い登録画面へ遷移
     */
    fun showAgreementWithOpen() {
        val bundle = Bundle()
        bundle.putParcelableArrayList("AgreementInfo", QrAgreementProcessPresenter.getAgreementInfoList())
        bundle.putInt("PrepaidStatus", qrPresenter.getPrepaidStatus().status)
        SignUpOpenUserTransHelper.moveSignUpOpenUser(this, bundle, 1008)
    }

    /**
     * コードを表示する
     */
    private fun showQr() {
        LogUtil.d("showQr()")
        // The flag is cleared on every call, even when getCurrent() returns null and nothing else
        // runs.
        isUpdating = false
        getCurrent()?.let {
            if (it == QrViewPagerAdapter.QrViewPageIndex.QR_CODE) {
                LogUtil.d("getCurrent():QrViewPagerAdapter.QrViewPageIndex.QR_CODE")
                // There are three outcomes. true fetches the code again. false just shows it. null
                // either runs a campaign refresh or shows the cached code with the scheme coupon.
                qrPresenter.isReGetQrCode()?.let {reGetQrCode->
                    if (reGetQrCode == true) {
                        LogUtil.d("isReGetQrCode():true")
                        val campaignId = AuPayCampaignHelper.getCampaignId(WalletApplication.getInstance())
                        LogUtil.d("campaignId: $campaignId")
                        // A non-empty campaign id refreshes every part of the page. Otherwise only
                        // a single update with all three flags set to "1" is requested.
                        if (campaignId.isNotEmpty()) {
                            childTabUpdate(ChildUpdateState.ALL_UPDATE)
                        } else {
                            childTabUpdate(ChildUpdateState.SINGLE_UPDATE, "1", "1", "1")
                        }
                    } else {
                        LogUtil.d("isReGetQrCode():false")
                        qrPresenter.showQr()
                    }
                } ?: let {
                    LogUtil.d("isReGetQrCode():null")
                    if (PaymentInfoCacheHelper.shouldResetQrScreenInquiry) {
                        childTabUpdate(ChildUpdateState.CAMPAIGN_UPDATE, "1", "1", "1")
                    } else {
                        qrPresenter.showQr(true)
                        showSchemCoupon()
                    }
                }
            } else {
                LogUtil.d("getCurrent():QrViewPagerAdapter.QrViewPageIndex.QR_READ")
                qrPresenter.showQr()
            }
        }
    }

    /**
     * 残高を表示する
     */
    private fun showBalanceNoAmount() {
        LogUtil.d("showBalanceNoAmount")

        val prepaidBalanceLayout: LinearLayout? = requireView().findViewById(R.id.prepaidBalance)
        prepaidBalanceLayout?.visibility = View.GONE

        val prepaidBalanceNoAmountLayout: TextView? = requireView().findViewById(R.id.prepaidBalanceNoAmount)
        prepaidBalanceNoAmountLayout?.visibility = View.VISIBLE
        // "---" marks a balance with no digits.
        prepaidBalanceNoAmountLayout?.text = "---"
        prepaidBalanceNoAmountLayout?.typeface(FontType.AVENIR_LIGHT)
    }

    /**
     * 残高を表示する
     */
    private fun showBalance(preBalance: Int, balance: Int) {
        LogUtil.d("showBalance $preBalance $balance")

        FirebaseAnalyticsHelper.logBalance(balance)

        val prepaidBalanceLayout: LinearLayout? = requireView().findViewById(R.id.prepaidBalance)
        prepaidBalanceLayout?.visibility = View.VISIBLE
        val prepaidBalanceNoAmountLayout: TextView? = requireView().findViewById(R.id.prepaidBalanceNoAmount)
        prepaidBalanceNoAmountLayout?.visibility = View.GONE

        // The old drum view is removed first, so the new one is not stacked beside it. It starts
        // at preBalance and rolls to balance.
        clearBalance()
        prepaidBalanceLayout?.let { prepaidBalance ->
            val drumBalanceView = DrummingBalanceView(context, preBalance, R.dimen.qr_prepaid_balance_text)
            prepaidBalance.addView(drumBalanceView)
            drumBalanceView.startDrumRoll(balance)
        }
    }

    /**
     * 表示済みの残高をクリアする
     */
    private fun clearBalance() {
        LogUtil.d("clearBalance")
        requireView().findViewById<LinearLayout>(R.id.prepaidBalance)?.let { prepaidBalance ->
            for (i in 0 until prepaidBalance.childCount) {
                val drumBalanceView = prepaidBalance.getChildAt(i)
                if (drumBalanceView is DrummingBalanceView) {
                    prepaidBalance.removeView(drumBalanceView)
                }
            }
        }
    }

    /**
     * 桁のある残高か：桁の無い残高は---で表示しているので差し換え処理用のフラグ
     *
     * @return true：桁あり false：桁なし
     */
    private fun isRepresentingDigits(): Boolean {
        // Any child of prepaidBalance counts, not only a DrummingBalanceView, so this is true as
        // long as the layout holds anything. The "---" placeholder lives in a separate TextView
        // and never counts.
        return (requireView().findViewById<LinearLayout>(R.id.prepaidBalance)?.childCount ?: 0) > 0
    }

    /**
     * 最後に開いたタブを最初に開く
     */
    private fun showPagerLastTab() {
        // Only a stored QR_READ index opens the read tab. Every other stored value opens the code
        // tab.
        if (appContext.let { QrPreferences.getQrLastViewIndex(it) } == QrViewPagerAdapter.QrViewPageIndex.QR_READ.index) {
            requireView().findViewById<QrViewPager>(R.id.qrViewPager)?.setCurrentItem(QrViewPagerAdapter.QrViewPageIndex.QR_READ.index)
            //GA計測
            WalletLogger.sendGaCxaDispLog(GaFbConstants.Screen.QR_READ_TAB.screenName)
            FirebaseAnalyticsHelper.logScreenEvent(GaFbConstants.Screen.QR_READ_TAB.screenName)
        } else {
            requireView().findViewById<QrViewPager>(R.id.qrViewPager)?.setCurrentItem(QrViewPagerAdapter.QrViewPageIndex.QR_CODE.index)
            //GA計測
            WalletLogger.sendGaCxaDispLog(GaFbConstants.Screen.QR_CODE_PAY_TAB.screenName)
        }
    }

    /**
     * コードの残り時間を確認する：キャッシュ対象の場合は再取得時間をリセットしfalseを返す
     */
    private fun barCodeTimerCheck(): Boolean {
        LogUtil.d("barCodeTimerCheck")
        val expiredTimerVal = PaymentInfoCacheHelper.getRemainingTime()
        LogUtil.d("barCodeTimerCheck():expiredTimerVal $expiredTimerVal")
        // Zero remaining time returns true without checking the whitelist. Whitelisting only
        // matters while time remains.
        if (expiredTimerVal == 0) {
            LogUtil.d("barCodeTimerCheck():barCodeTimer do not StartT")
            return true
        }
        LogUtil.d("barCodeTimerCheck():containsBarcodeCacheWhiteList is ${containsBarcodeCacheWhiteList()}")
        if (containsBarcodeCacheWhiteList()) {
            // For whitelisted caching, the re-get time is reset so the current code is kept, and
            // false is returned.
            qrPresenter.resetReGetGrCodeTime()
            return false
        }
        return true
    }

    /**
     * コードのキャッシュがホワイトリストで有効になっているか
     */
    private fun containsBarcodeCacheWhiteList(): Boolean {
        LogUtil.d("containsBarcodeCacheWhiteList()")
        // Missing control URL info counts as not whitelisted.
        val result = ControlUrlInfoHelper.getControlUrlInfo(WalletApplication.getInstance())?.hasWhiteList("qrcode_all_cache_enabled") ?: false
        LogUtil.d("result $result")
        return result
    }

    private fun toMoneyString(money: Long): String {
        // For example, 12345 gives "¥12,345". The grouping separator follows the default locale.
        return "\u00A5" + String.format("%,d", money)
    }

    /**
     * The flags default to "0". reload() and showQr() pass "1" where they want a refresh.
     */
    private fun childTabUpdate(updateState: ChildUpdateState, memberStatusFlg: String = "0", campaignBannerFlg: String = "0", couponBannerFlg: String = "0") {
        LogUtil.d("childViewUpdate() : ${updateState.status} $memberStatusFlg $campaignBannerFlg")
        qrViewPagerAdapter?.let {
            requireView().findViewById<QrViewPager>(R.id.qrViewPager)?.let { viewPager->
                val qrCodeFragment = it.findFragmentByPosition(viewPager, QrViewPagerAdapter.QrViewPageIndex.QR_CODE.index) as QrCodeFragment
                val qrReadFragment = it.findFragmentByPosition(viewPager, QrViewPagerAdapter.QrViewPageIndex.QR_READ.index) as QrReadFragment
                getCurrent()?.also { currentIndex ->
                    val couponNumFlg = getCouponNumFlg()
                    if (currentIndex == QrViewPagerAdapter.QrViewPageIndex.QR_CODE) {
                        // This argument is "0" only for CAMPAIGN_UPDATE and "1" for every other
                        // state.
                        qrCodeFragment.updateCurrentPageState(updateState, memberStatusFlg, if (updateState == ChildUpdateState.CAMPAIGN_UPDATE) "0" else "1", campaignBannerFlg, couponBannerFlg, couponNumFlg)
                    } else {
                        qrReadFragment.updateCurrentPageState(updateState, couponNumFlg)
                    }
                    // After updating, the visible hint is re-synced so only the current page is
                    // marked visible.
                    setUserVisibleHint(currentIndex)
                }
            }
        }
    }

    override fun isCouponAreaFromCouponNum(couponNumFlg: String, totalCount: Int): Boolean {
        LogUtil.d("isCouponAreaFromCouponNum() $couponNumFlg $totalCount")
        // With "1" the fresh totalCount and the current time are stored, and the area shows only
        // when totalCount is non-zero. Any other flag falls back to the stored count, so a stored
        // 0 hides the area.
        return if (couponNumFlg == "1") {
            QrPreferences.putQrCouponCountGetTimeMillis(appContext, System.currentTimeMillis())
            QrPreferences.putQrCouponCount(appContext, totalCount)
            totalCount != 0
        } else {
            val couponConut = QrPreferences.getQrCouponCount(appContext)
            LogUtil.d("couponConut $couponConut")
            couponConut != 0
        }
    }

    /**
     * クーポン件数フラグを取得する
     */
    private fun getCouponNumFlg(): String {
        val couponCount = appContext.let { QrPreferences.getQrCouponCount(it) }
        val couponCountGetTime = appContext.let { QrPreferences.getQrCouponCountGetTimeMillis(it) }
        val cid = PaymentInfoCacheHelper.coupon?.cid
        var couponNumFlg = qrPresenter.getCouponNumFlg(couponCountGetTime)
        if (couponNumFlg == "0") {
            // Even when the presenter says "0", a cached coupon with a non-empty cid and a stored
            // count below 1 forces "1". That way the count is fetched again instead of trusting a
            // stale zero.
            if (!cid.isNullOrEmpty() && couponCount < 1) {
                couponNumFlg = "1"
            }
        }
        return couponNumFlg
    }

    /**
     * タブをカスタムViewにする
     */
    private fun setTabView() {
        val layoutInflater = appContext.applicationContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

        requireView().findViewById<TabLayout>(R.id.qrTabLayout).let { qrTabLayout ->
            qrTabLayout.getTabAt(0)?.let { tab ->
                val view = layoutInflater.inflate(R.layout.view_qr_tab, null)
                val tebText = view.findViewById<TextView>(R.id.qrTebText)
                tebText.text = getString(R.string.qr_tab_code)
                val tebImage = view.findViewById<ImageView>(R.id.qrTebImage)
                tebImage.setImageResource(R.drawable.qr_tab_selector_code)
                tab.customView = view
            }
            qrTabLayout.getTabAt(1)?.let { tab ->
                val view = layoutInflater.inflate(R.layout.view_qr_tab, null)
                val tebText = view.findViewById<TextView>(R.id.qrTebText)
                tebText.text = getString(R.string.qr_tab_read)
                val tebImage = view.findViewById<ImageView>(R.id.qrTebImage)
                tebImage.setImageResource(R.drawable.qr_tab_selector_read)
                tab.customView = view
            }
        }
    }

    private fun setUserVisibleHint(currentIndex: QrViewPagerAdapter.QrViewPageIndex) {
        LogUtil.d("setUserVisibleHint() : ${currentIndex.index}")
        qrViewPagerAdapter?.let {viewPagerAdapter->
            requireView().findViewById<QrViewPager>(R.id.qrViewPager)?.also {diaViewPager->
                val qrCodeFragment = viewPagerAdapter.findFragmentByPosition(diaViewPager, QrViewPagerAdapter.QrViewPageIndex.QR_CODE.index) as QrCodeFragment
                val qrReadFragment = viewPagerAdapter.findFragmentByPosition(diaViewPager, QrViewPagerAdapter.QrViewPageIndex.QR_READ.index) as QrReadFragment
                qrCodeFragment.setUserVisibleHint(currentIndex == QrViewPagerAdapter.QrViewPageIndex.QR_CODE)
                qrReadFragment.setUserVisibleHint(currentIndex == QrViewPagerAdapter.QrViewPageIndex.QR_READ)
            }
        }
    }
}
