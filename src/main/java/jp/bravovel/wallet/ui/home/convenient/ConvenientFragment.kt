/*
 * Shows a grid of service icons and sends each tap to a dialog, a web view or another app. The
 * presenter is built in onAttach and calls back into updateConvenientInfo or
 * updateConvenientInfoError. updateConvenientInfo turns the entities into grid items in the same
 * order and installs a click listener that picks an action by entity type. Plain links go through
 * getOpenAppSchemeUrls, which splits a link into a web URL and an optional app scheme taken from
 * the auwalletopenapp query parameter. Each tap that passes the guards is then logged to GA and
 * Firebase.
 */
package jp.bravovel.wallet.ui.home.convenient

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import java.net.URLDecoder

import jp.bravovel.wallet.R
import jp.bravovel.wallet.activity.WalletApplication
import jp.bravovel.wallet.common.GlobalConfig
import jp.bravovel.wallet.constants.GaFbConstants
import jp.bravovel.wallet.core.extension.gone
import jp.bravovel.wallet.core.extension.visible
import jp.bravovel.wallet.data.helper.SignUpCampaignInfoHelper
import jp.bravovel.wallet.data.repository.Injection
import jp.bravovel.wallet.db.entity.ConvenientEntity
import jp.bravovel.wallet.enums.FirebaseEvents
import jp.bravovel.wallet.enums.FirebaseParams
import jp.bravovel.wallet.model.CoreDataManager
import jp.bravovel.wallet.model.WalletInfo
import jp.bravovel.wallet.model.callback.GetAstTokenCallbackWithRedirect
import jp.bravovel.wallet.presentation.home.convenient.ConvenientContract
import jp.bravovel.wallet.presentation.home.convenient.ConvenientPresenter
import jp.bravovel.wallet.ui.home.DailyModalDialogFragment
import jp.bravovel.wallet.ui.home.HomeFragment
import jp.bravovel.wallet.ui.view.gridicon.GridIconAdapter
import jp.bravovel.wallet.ui.view.gridicon.GridIconItem
import jp.bravovel.wallet.util.FirebaseAnalyticsHelper
import jp.bravovel.wallet.util.LogUtil
import jp.bravovel.wallet.util.SchemeUtil
import jp.bravovel.wallet.util.WalletLogger
import jp.bravovel.wallet.util.WalletUtil
import jp.bravovel.wallet.util.trans.WebViewBrowserTransHelper
import jp.co.evvefen.smartplatform.bridge.CoreSupport
import kotlinx.android.synthetic.main.fragment_convenient.*

class ConvenientFragment : Fragment(), ConvenientContract.View {

    // Assigned by the ConvenientPresenter built in onAttach. onPause, onDestroy, updateViews and
    // the click handlers all read it, so they rely on onAttach having received a non-null context.
    override lateinit var presenter: ConvenientContract.Presenter

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        context?.let {
            val walletApplication = WalletApplication.getInstance()
            val topScreenInfoRepository =
                Injection.provideTopScreenInfoRepository(walletApplication)
            val convenientInfoRepository =
                Injection.provideConvenientInfoRepository(walletApplication)
            val smartLoanRepository =
                Injection.provideSmartLoanInfoRepository()
            // The presenter registers itself with this view
            ConvenientPresenter(topScreenInfoRepository, convenientInfoRepository, smartLoanRepository, this)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_convenient, container, false)
    }

    override fun onResume() {
        super.onResume()
        // Sends the display log only while the fragment reports its menu as visible, so a resumed
        // but hidden fragment logs nothing.
        if (isMenuVisible) {
            WalletLogger.sendGaCxaDispLog(GaFbConstants.Screen.CONVENIENT.screenName)
        }
    }

    override fun onPause() {
        super.onPause()
        presenter.stop()
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.onFinish()
    }

    override fun updateConvenientInfo(convenientsInfo: List<ConvenientEntity>) {
        convenientService.setItemClickListener(object : GridIconAdapter.OnItemClickListener {
            override fun onItemClick(view: View, position: Int, gridIconItem: GridIconItem) {
                LogUtil.d("(position,convenientEntity)=($position,$gridIconItem)")

                // Repeated taps within the double-click window are dropped before any navigation
                // or logging.
                if (CoreSupport.isFastDoubleClick())
                    return

                val url = gridIconItem.url
                // Items without a URL do nothing and send no GA or Firebase log.
                if (url.isNullOrEmpty())
                    return

                // The position indexes the entity list directly. This works because
                // createGridIconItemListFromConvenientsInfo maps entities to items one to one and
                // in the same order.
                val convenientEntity = convenientsInfo[position]

                // デイリーポイントの場合
                if (convenientEntity.isDailyPointScheme()) {
                    dailyPointSchemeAction()
                }

                // スマートローンの場合
                else if (convenientEntity.isSmartLoan()) {
                    moveSmartLoanWebView()
                }

                // マイローソンの場合
                else if (convenientEntity.isMyLawsonScheme()) {
                    // This branch does not navigate here. Navigation is left to the presenter,
                    // which can call moveMyLawsonWebView and getMyLawsonUrl through the view
                    // contract.
                    presenter.loadSignUpCampaignInfo()
                }

                else {
                    // Any other entity falls back to openAppSchemeAction, which may launch another
                    // app or open a web view.
                    openAppSchemeAction(url)
                }

                // GA送信
                WalletLogger.sendGaCxaCategoryActionLog(GaFbConstants.Category.HOME_CLICK.categoryName, convenientEntity.getGaCxaActionName())

                // Firebase送信
                val specsParamsMap = mapOf(
                        FirebaseParams.SERVICE_TITLE.paramName to convenientEntity.convenientTitle,
                        FirebaseParams.TEXT.paramName to convenientEntity.convenientText)
                // Logging runs after whichever branch was taken, including the branch whose
                // navigation waits on the presenter.
                FirebaseAnalyticsHelper.logEvents(FirebaseEvents.RECOMMEND_SERVICE.eventName, specsParamsMap)
            }
        })

        convenientService.updateViews(createGridIconItemListFromConvenientsInfo(convenientsInfo))
        convenientService.visible()

        // Hides the error area that an earlier updateConvenientInfoError may have shown.
        errorMessageArea?.gone()
    }

    override fun setProgressIndicator(active: Boolean) {
        // Returns quietly when the fragment is not added. Otherwise it forwards the call only if
        // the parent is a HomeFragment; with any other parent the call has no effect.
        if (!isAdded) {
            return
        }

        (parentFragment as? HomeFragment)?.setProgressIndicator(active)
    }

    // デイリーポイントの場合
    private fun dailyPointSchemeAction() {
        val dailyModalDialogFragment = DailyModalDialogFragment()
        // commitAllowingStateLoss lets the dialog be added even after the activity has saved its
        // state, but the transaction may then be lost on restore.
        activity?.supportFragmentManager?.beginTransaction()?.add(dailyModalDialogFragment, null)?.commitAllowingStateLoss()
    }

    // スマートローンの場合
    private fun moveSmartLoanWebView() {
        val url = getSmartLoanUrl()
        WebViewBrowserTransHelper.moveWebView(context, url)
    }

    // マイローソンの場合
    override fun moveMyLawsonWebView(url: String) {
        WebViewBrowserTransHelper.moveWebView(context, url)
    }

    // スマートローンのURLを取得する
    private fun getSmartLoanUrl(): String {
        // Returns the charge URL resource when the presenter reports a contract and the apply URL
        // resource otherwise.
        return if (presenter.isContractedSmartLoan()) {
            // 契約済の場合
            (getString(R.string.charge_smart_loan_url))
        } else {
            // 未契約の場合
            (getString(R.string.apply_smart_loan_url))
        }
    }

    // マイローソンのURLを取得する
    override fun getMyLawsonUrl(): String {
        val signUpCampaignInfo = SignUpCampaignInfoHelper.getSignUpCampaignInfo()
        // Null campaign info makes the subject null, which falls to the else branch, so missing
        // data yields the error URL.
        return when (signUpCampaignInfo?.campaignStatusCd) {
            // 実施中対象外
            "A" -> {
                (getString(R.string.my_lawson_not_applicable_url))
            }
            // 実施中対象
            "B",
            "C",
            "D",
            "E" -> {
                (getString(R.string.my_lawson_target_url))
            }
            // エラー
            else -> {
                (getString(R.string.my_lawson_error_url))
            }
        }
    }

    override fun updateConvenientInfoError() {
        errorMessageArea.visible()
        convenientService.gone()
    }

    private fun callWebView(url: String) {
        // Sets the CoreDataManager intent flag before handing off to WalletUtil.callWebView,
        // passing a GetAstTokenCallbackWithRedirect that carries the same URL.
        CoreDataManager.setIntentFlg(true)
        WalletUtil.callWebView(activity,
                url,
                GetAstTokenCallbackWithRedirect(activity, url))
    }

    fun shouldOpenAppSchemeUrl(url: String): Boolean {
        return context?.let {
            // True only when SchemeUtil accepts the URL for this context and the URL carries an
            // auwalletopenapp parameter, even an empty one. Without an attached context the result
            // is false.
            SchemeUtil.isAppSchemeHttpUrl(url, it) && Uri.parse(url).getQueryParameter("auwalletopenapp") != null
        } ?: false
    }

    private fun openAppSchemeAction(url: String) {
        val schemeList = getOpenAppSchemeUrls(url)
        // The size is null when getOpenAppSchemeUrls returned null, so the else branch opens the
        // URL unchanged.
        when (schemeList?.size) {
        // 元URLと遷移先スキームが含まれている場合は遷移先スキームに遷移する
            2 -> {
                try {
                    // Launches the decoded scheme in a new task. If starting it throws, for
                    // example because no app handles it, the stripped web URL opens instead.
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(schemeList[1]))
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    activity?.startActivity(intent)
                } catch (e: Exception) {
                    LogUtil.e(e)
                    callWebView(schemeList[0])
                }
            }
            // A single entry means the parameter was blank or failed to decode, which leaves only
            // the stripped URL.
            1 -> {
                callWebView(schemeList[0])
            }
            else -> {
                callWebView(url)
            }
        }
    }

    // 遷移URL、遷移先スキームを取得
    fun getOpenAppSchemeUrls(url: String): List<String>? {
        if (!shouldOpenAppSchemeUrl(url)) {
            return null
        }
        val list: ArrayList<String> = ArrayList()
        with(url.trim().split("?")) {
            if (isNotEmpty()) {
                // Drops as many leading characters as the scheme_wallet string has, which assumes
                // the URL starts with that prefix.
                list.add(this[0].substring(startIndex = getString(R.string.scheme_wallet).length))
            }
        }
        with(Uri.parse(url).getQueryParameter("auwalletopenapp")) {
            if (this != null && this.trim().isNotEmpty()) {
                try {
                    val schemeUrl = URLDecoder.decode(this, "UTF-8")
                    list.add(schemeUrl)
                } catch (e: Exception) {
                    LogUtil.e(e)
                }
            }
        }
        return list.toList()
    }

    fun updateViews(walletInfo: WalletInfo) {
        // Only forwards the wallet info to presenter.onLoad.
        presenter.onLoad(walletInfo)
    }

    private fun createGridIconItemListFromConvenientsInfo(convenientsInfo: List<ConvenientEntity>): List<GridIconItem> {
        val usableShopImgUrl = GlobalConfig.getWebServiceUrl("getIntroUsableShopImgPath")
        return convenientsInfo.map { convenientEntity ->
            GridIconItem(
                    id = convenientEntity.convenientId,
                    url = convenientEntity.convenientOutUrl,
                    img = if (convenientEntity.convenientImg.startsWith(usableShopImgUrl))
                        convenientEntity.convenientImg.replace(usableShopImgUrl, "")
                    else
                        convenientEntity.convenientImg,
                    text = convenientEntity.convenientText,
                    title = if (convenientEntity.isSmartLoan())
                        convenientEntity.smartLoanTitle ?: convenientEntity.convenientTitle
                    else
                        convenientEntity.convenientTitle
            )
        }
    }

    companion object {
        fun newInstance(): ConvenientFragment {
            return ConvenientFragment()
        }
    }
}
