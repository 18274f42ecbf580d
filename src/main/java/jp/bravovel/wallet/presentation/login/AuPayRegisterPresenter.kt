/*
 * Drives the registration screen: starting it fetches top-screen data through the repository off
 * the main thread, then switches to the main thread so the view loads the registration page. Every
 * launched task runs under one Job, so onFinish cancels a pending fetch before closing the screen.
 * Stopping calls only the empty onCancel.
 */
package jp.bravovel.wallet.presentation.login

import jp.bravovel.wallet.data.repository.TopScreenInfoRepository
import jp.bravovel.wallet.data.source.Result
import jp.bravovel.wallet.logic.param.GetTopScreenDataParam
import jp.bravovel.wallet.model.SimpleInteger
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * AuPay新規登録画面のPresenter
 */
class AuPayRegisterPresenter(private val topScreenInquiryRepository: TopScreenInfoRepository,
                             private val aupayRegisterView: AuPayRegisterContract.View
) : AuPayRegisterContract.Presenter, CoroutineScope {

    private val job: Job = Job()

    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Default + job

    init {
        aupayRegisterView.presenter = this
    }

    override fun start() {
        onLoad()
    }

    override fun stop() {
        onCancel()
    }

    override fun onLoad() {
        launch {
            // トップ画面情報を取得
            loadTopScreenInfo()
            // The view is touched only on the main thread, and only after the fetch returns; its
            // Result is discarded, so the page loads even if the fetch fails.
            withContext(Dispatchers.Main){
                // WebViewにAPP向け新規登録画面URLをロード
                aupayRegisterView.startLoadingUrl()
            }
        }
    }

    /**
     * Cancelling first keeps a fetch still in flight from later calling startLoadingUrl on a
     * closed screen.
     */
    override fun onFinish() {
        // 実行中の処理をキャンセル
        job.cancel()
        aupayRegisterView.finishActivity()
    }

    override fun onCancel() {
        //処理なし
    }

    /**
     * トップ画面情報取得
     */
    private suspend fun loadTopScreenInfo(): Result<SimpleInteger> = withContext(Dispatchers.Default) {
        val getTopScreenDataParam = GetTopScreenDataParam.Builder()
                .setStaticFlg(true)
                .build()
        topScreenInquiryRepository.getTopScreenInfo(getTopScreenDataParam)

    }
}
