/*
 * Mediates the login WebView: the view reports URLs, and this presenter decides whether to save
 * the token from each URL and whether to redirect or close. A private flag, cleared by onLoad and
 * onCancel, lets refreshLoginCookie act at most once per load. updateLoginCookie saves and closes
 * on every redirect URL. Both methods use isRedirectUrl as their shared test.
 */
package jp.bravovel.wallet.presentation.login

import java.util.Locale
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job

/**
 * AUIDログイン画面のPresenter
 */
class AuidLoginPresenter(
        private val auidLoginAppView: AuidLoginContract.View
) : AuidLoginContract.Presenter, CoroutineScope
{

    private val job: Job = Job()

    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Default + job

    init {
        auidLoginAppView.presenter = this
    }

    override fun start() {
        onLoad()
    }

    override fun stop() {
        onCancel()
    }

    override fun onLoad() {
        // VToken更新処理中フラグをリセットする
        isRefreshVtkt = false

        // WebViewにAppLoginURLをロード
        auidLoginAppView.startLoadingUrl()
    }

    override fun onCancel() {
        // VToken更新処理中フラグをリセットする
        isRefreshVtkt = false
    }

    override fun onFinish() {
        // 成功応答にてActivityをfinishする
        auidLoginAppView.finishSuccessActivity()
    }

    override fun writeLoginCookie(url: String?) : Boolean {

        // VToken取得時はvtktをローカルストレージに保存する
        return auidLoginAppView.saveVtktToLocalStorage(url)
    }

    // Example: if this is called twice with a redirect URL in the same load, the first call saves
    // and redirects. The second call is skipped until onLoad or onCancel clears the flag.
    override fun refreshLoginCookie(url: String?) {
        // リダイレクトURLからVToken情報を取得し、ローカルストレージへの保存とリダイレクトURLにおけるロードを実行する
        // VToken更新処理が未実施かつリダイレクトURLの場合に実行する
        if (!isRefreshVtkt && isRedirectUrl(url)) {
            // VToken更新処理フラグを「実行中」にする
            isRefreshVtkt = true

            // ローカルストレージにvtktを保存する
            auidLoginAppView.saveVtktToLocalStorage(url)

            // リダイレクトURLのロード処理を実行する
            auidLoginAppView.redirectLoadingUrl()
        }
    }

    override fun updateLoginCookie(url: String?) {

        // リダイレクトURLでない場合は処理しない
        if(!isRedirectUrl(url)){
            return
        }

        // VTokenを保存する
        auidLoginAppView.saveVtktToLocalStorage(url)

        // リダイレクトURLの場合 >Nativeへ制御を返却する
        auidLoginAppView.finishSuccessActivity()
    }

    // VToken更新処理中フラグ
    private var isRefreshVtkt = false

    override fun isRedirectUrl(url : String?) : Boolean{
        var result = false

        if(url != null) {
            if (url.equals("https://wallet.example/", true) ||
                    (url.lowercase(Locale.ROOT).startsWith("https://wallet.example/", false) &&
                            url.lowercase(Locale.ROOT).contains("ccahashflg=true", false)) ) {
                // リダイレクトURLの場合にtrueを設定する
                result = true
            }
        }

        return result
    }
}
