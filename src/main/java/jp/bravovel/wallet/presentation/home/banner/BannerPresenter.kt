/*
 * Loads banner entities from the repository on a background dispatcher and passes them to the
 * banner view, closing the banner when nothing usable comes back. Every coroutine is a child of
 * one Job, so onFinish cancels pending loads. After that, new launches from this scope do not run,
 * so a finished presenter cannot be restarted.
 */
package jp.bravovel.wallet.presentation.home.banner

import jp.bravovel.wallet.data.repository.CommonBannerInfoRepository
import jp.bravovel.wallet.data.source.Result
import jp.bravovel.wallet.db.entity.CommonBannerEntity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.coroutines.CoroutineContext

/**
 * TopScreenに表示するバナーの責務を担う
 *
 * @param commonBannerInfoRepository バナー情報リポジトリ
 * @param bannerView バナーView
 */
class BannerPresenter(
        private val commonBannerInfoRepository: CommonBannerInfoRepository,
        private val bannerView: BannerContract.View
) : BannerContract.Presenter, CoroutineScope {

    /**
     * Parent of every coroutine launched here; only onFinish cancels it.
     */
    private val job: Job

    init {
        bannerView.presenter = this
        job = Job()
    }

    override fun onLoad() {
        launch(Dispatchers.Main) {
            // Null covers both a failed fetch and an empty list, so either case closes the banner.
            val bannerInfo = loadBannerInfo(true) ?: let {
                // バナー情報が取得無しの場合クローズ
                bannerView.closeBannerInfo()
                return@launch
            }

            // 各View更新
            bannerView.updateBannerInfo(bannerInfo)
        }
    }

    override fun onFinish() {
        job.cancel()
    }

    override fun start() {
        onLoad()
    }

    override fun stop() {
        // Not implemented
    }

    override fun sendPageView() {
        // No dispatcher is given, so this runs on Dispatchers.Default from coroutineContext and
        // the view's sendPageView is called off the main thread. It loads with forceUpdate false
        // and stays silent when there is nothing to send.
        launch {
            // バナー情報
            val bannerInfo = loadBannerInfo(false) ?: return@launch
            bannerView.sendPageView(bannerInfo)
        }
    }

    /**
     * バナー情報取得
     */
    private suspend fun loadBannerInfo(forceUpdate: Boolean): List<CommonBannerEntity>? {
        return withContext(Dispatchers.Default) {
            val result = commonBannerInfoRepository.getCommonBannerInfo(forceUpdate)
            var bannerInfo: List<CommonBannerEntity>? = null
            if (result is Result.Success) {
                val data = result.data
                if (data.isNotEmpty()) {
                    bannerInfo = data
                }
            }
            return@withContext bannerInfo
        }
    }

    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Default + job
}
