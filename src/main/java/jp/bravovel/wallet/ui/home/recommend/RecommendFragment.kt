package jp.bravovel.wallet.ui.home.recommend

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import jp.bravovel.wallet.R
import jp.bravovel.wallet.constants.GaFbConstants.Action
import jp.bravovel.wallet.constants.GaFbConstants.Category
import jp.bravovel.wallet.constants.GaFbConstants.Screen
import jp.bravovel.wallet.core.extension.gone
import jp.bravovel.wallet.core.extension.visible
import jp.bravovel.wallet.data.repository.Injection
import jp.bravovel.wallet.data.source.remote.api.model.AdGenerationRecommendRequest
import jp.bravovel.wallet.data.source.remote.api.model.Recommend
import jp.bravovel.wallet.model.UserStageType
import jp.bravovel.wallet.presentation.home.recommend.RecommendContract
import jp.bravovel.wallet.presentation.home.recommend.RecommendPresenter
import jp.bravovel.wallet.util.WalletLogger
import jp.bravovel.wallet.util.trans.WebViewBrowserTransHelper
import jp.co.evvefen.smartplatform.bridge.CoreSupport

/**
 * ホーム画面の1to1レコメンド(おすすめ広告)を表示するFragment
 */
class RecommendFragment : Fragment(), RecommendContract.View {
    override lateinit var presenter: RecommendContract.Presenter

    /** 表示中のレコメンド。読み込み前・エラー時はnull。 */
    private var recommend: Recommend? = null

    /** GAに載せるユーザのステージ名 */
    private var stageName = ""

    override fun onAttach(context: Context) {
        super.onAttach(context)
        RecommendPresenter(Injection.provideAdGenerationRecommendRepository(), this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_recommend, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<RecyclerView>(R.id.recommendView).layoutManager =
            LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
    }

    override fun onPause() {
        super.onPause()
        presenter.stop()
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.onFinish()
    }

    /************************************
     * View
     ***********************************/

    override fun updateRecommendTitle(userStageType: UserStageType) {
        stageName = getString(userStageType.stageName)
        requireView().findViewById<TextView>(R.id.recommendTitle).text =
            getString(R.string.recommend_title, stageName)
    }

    override fun updateRecommendInfo(recommend: Recommend) {
        if (!isAdded) return
        this.recommend = recommend
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.recommendView)
        recyclerView.adapter = RecommendAdapter(recommend).apply {
            setOnItemClickListener(object : RecommendAdapter.OnItemClickListener {
                override fun onClick(view: View, recommend: Recommend.RecommendItem) {
                    if (CoreSupport.isFastDoubleClick()) return
                    WalletLogger.sendGaCxaCategoryActionLog(
                        Category.HOME_CLICK.categoryName,
                        String.format(Action.RECOMMEND.actionName, stageName, recommend.title)
                    )
                    WebViewBrowserTransHelper.moveBrowser(context, recommend.linkUrl)
                }
            })
        }
        requireView().findViewById<LinearLayout>(R.id.recommendErrorView).gone()
        recyclerView.visible()
    }

    override fun updateRecommendInfoError(adGenerationRecommendRequest: AdGenerationRecommendRequest) {
        if (!isAdded) return
        recommend = null
        requireView().findViewById<RecyclerView>(R.id.recommendView).gone()
        requireView().findViewById<LinearLayout>(R.id.recommendErrorView).visible()
        requireView().findViewById<Button>(R.id.recommendRetryButton).setOnClickListener {
            if (CoreSupport.isFastDoubleClick()) return@setOnClickListener
            WalletLogger.sendGaCxaCategoryActionLog(
                Category.HOME_CLICK.categoryName,
                String.format(Action.RECOMMEND_RELOAD.actionName, stageName)
            )
            presenter.onLoad(adGenerationRecommendRequest, true)
        }
    }

    override fun initDataSet() {
        recommend = null
        view?.findViewById<RecyclerView>(R.id.recommendView)?.adapter = null
    }

    /**
     ************************************
     * Public
     ***********************************/

    /**
     * レコメンドを読み込んで表示する.
     * @param decryptedAcst 復号済みのACST
     */
    fun updateViews(decryptedAcst: String) {
        initDataSet()
        presenter.onLoad(AdGenerationRecommendRequest(decryptedAcst), true)
    }

    /**
     * レコメンドが初めて画面に表示されたとき、各広告のビーコンとページビューを送出する.
     */
    fun sendFirstViewBeacon() {
        recommend?.items?.forEach {
            presenter.sendBeacon(it)
            WalletLogger.sendGaCxaDispLog(String.format(Screen.RECOMMEND.screenName, stageName, it.title))
        }
    }

    /**
     * エラー表示が初めて画面に表示されたときのページビューを送出する.
     */
    fun sendFirstErrorViewGA() {
        WalletLogger.sendGaCxaDispLog(String.format(Screen.RECOMMEND_ERROR.screenName, stageName))
    }
}
