/*
 * Loads text ads from the repository and hands them to the view, blocking the calling thread while
 * it does. The first load, or any forced one, refreshes the repository before reading; later loads
 * only read what is stored. Closing an ad writes its closed date, then reloads without a refresh.
 * Cancelling runs on a background coroutine tied to a job that onFinish cancels.
 */
package jp.bravovel.wallet.presentation.home.textad

import jp.bravovel.wallet.data.repository.TextAdInfoRepository
import jp.bravovel.wallet.data.source.Result
import jp.bravovel.wallet.db.entity.TextAdEntity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlin.coroutines.CoroutineContext

/**
 * This has helper method that is used to load Text ad information
 */
class TextAdPresenter(
    private val textAdInfoRepository: TextAdInfoRepository,
    private val textAdView: TextAdContract.View
) : TextAdContract.Presenter, CoroutineScope {

    // Keep track of whether the text ads have already been loaded or not.
    private var firstLoad = true

    private val job: Job

    init {
        textAdView.presenter = this
        job = Job()
    }

    override fun start() {
        onLoad(false)
    }

    override fun stop() {
        onCancel()
    }

    override fun onLoad(forceUpdate: Boolean) {
        // firstLoad is cleared after the load, so calling start() twice refreshes once and the
        // second call only reads.
        loadTextAdInfo(forceUpdate || firstLoad)
        firstLoad = false
    }

    override fun onCancel() {
        cancelTextAdInfo()
    }

    override fun updateTextAdInfoClosedDate(textAd: TextAdEntity) {
        runBlocking {
            textAdInfoRepository.updateTextAdInfoClosedDate(textAd)
            loadTextAdInfo(false)
        }
    }

    override fun onFinish() {
        job.cancel()
    }

    private fun loadTextAdInfo(forceUpdate: Boolean) {

        runBlocking {
            if (forceUpdate) {
                textAdInfoRepository.refreshTextAds()
            }
            val result = textAdInfoRepository.getTextAdInfo()
            if (result is Result.Success<*>) {
                // Success data is cast unchecked to a list of entities; any other result goes to
                // the error callback.
                textAdView.updateTextAdInfo(result.data as List<TextAdEntity>)
            } else {
                // Error
                textAdView.updateTextAdInfoError()
            }
        }
    }

    private fun cancelTextAdInfo() {
        launch {
            textAdInfoRepository.cancel()
        }
    }

    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Default + job
}
