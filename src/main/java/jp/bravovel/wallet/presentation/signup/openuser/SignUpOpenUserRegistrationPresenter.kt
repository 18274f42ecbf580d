/*
 * Loads the stored open-user edit record and attaches the view's next URL to it. It then refreshes
 * the record through the repository on a background coroutine and shows the next web page on the
 * main thread. The same record supplies the JSON that onLoadJson and onLoadClearPasswordJson push
 * into the page. start loads unless a dialog is shown, and stop cancels repository work. onDestroy
 * cancels the Job behind every coroutine launched here.
 */
package jp.bravovel.wallet.presentation.signup.openuser

import android.net.Uri
import jp.bravovel.wallet.core.util.SignUpOpenUserJsonHelper
import jp.bravovel.wallet.data.repository.OpenUserEditRepository
import jp.bravovel.wallet.data.source.Result
import jp.bravovel.wallet.model.registuser.OpenUserEdit
import jp.bravovel.wallet.util.LogUtil
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

class SignUpOpenUserRegistrationPresenter(
        private val userEditRepository: OpenUserEditRepository,
        private val actionView: SignUpOpenUserRegistrationContract.View) : SignUpOpenUserRegistrationContract.Presenter, CoroutineScope {

    private val job: Job

    init {
        actionView.presenter = this
        job = Job()
    }

    override fun onCancel() {
        launch {
            userEditRepository.cancel()
        }
    }


    override fun onDestroy() {
        LogUtil.d("onDestroy()")
        job.cancel()
    }

    override fun onLoadJson() {
        LogUtil.d("onLoadJson()")
        actionView.javascriptJsonLoad(SignUpOpenUserJsonHelper.createDisplayRegisterJson(getOpenUserEdit()))
    }

    override fun onLoadClearPasswordJson() {
        LogUtil.d("onLoadClearPasswordJson()")
        // The JSON is sent only when needSetPwd returns true; a missing record or a false result
        // sends nothing.
        if (getOpenUserEdit()?.needSetPwd() == true) {
            actionView.javascriptJsonLoad("{\"pwd\":\"0\"}")
        }
    }

    override fun onLoad() {
        val uri: Uri = Uri.parse(actionView.getNextUrl())
        refreshRequest(uri)
    }

    override fun start() {
        LogUtil.d("start()")

        if (actionView.isShownDialog()) {
            return
        }

        onLoad()
    }

    override fun stop() {
        LogUtil.d("stop()")
        onCancel()
    }

    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Default + job

    /**
     * リフレッシュリクエスト
     *
     * @param uri URL
     */
    private fun refreshRequest(uri: Uri) = launch {
        LogUtil.d("refreshRequest($uri)")
        val openUserEdit = getOpenUserEdit()
        // A failed or missing record shows the system error dialog on the main thread and skips
        // both refresh and navigation.
        if (null == openUserEdit) {
            showSystemErrorDialog()
            return@launch
        }

        openUserEdit.setUri(uri)
        userEditRepository.refresh(openUserEdit)
        // The view is called on Dispatchers.Main because this coroutine runs on
        // Dispatchers.Default.
        withContext(Dispatchers.Main) {
            actionView.showWebNext()
        }
    }

    private fun getOpenUserEdit(): OpenUserEdit? {
        // Blocks the calling thread until the repository answers; any result other than Success
        // becomes null.
        return runBlocking {
            val result = userEditRepository.getOpenUserEdit()
            (result as? Result.Success)?.data
        }
    }

    private fun showSystemErrorDialog(): Job {
        return launch(Dispatchers.Main) {
            actionView.showSystemErrorDialog()
        }
    }
}
