/*
 * Runs the registration step of the sign-up web flow. The WebView page signals actions through
 * scheme URLs, and onEvent turns them into analytics logs plus presenter or navigation calls. A
 * next-scheme tap stores its URL and starts the presenter. showWebNext later forwards that URL to
 * the next destination as the "scheme" argument and arms a one-time password clear for when the
 * user comes back. Each finished page load asks the presenter for the JSON that javascriptJsonLoad
 * injects into the page.
 */
package jp.bravovel.wallet.ui.signup.openuser

import android.content.Context
import android.os.Bundle
import android.webkit.WebView
import org.json.JSONObject

import androidx.navigation.Navigation

import jp.bravovel.wallet.R
import jp.bravovel.wallet.constants.GaFbConstants.Action
import jp.bravovel.wallet.constants.GaFbConstants.Category
import jp.bravovel.wallet.enums.SchemeType
import jp.bravovel.wallet.enums.SignUpOpenUserType
import jp.bravovel.wallet.presentation.signup.openuser.SignUpOpenUserRegistrationContract
import jp.bravovel.wallet.presentation.signup.openuser.SignUpOpenUserRegistrationPresenter
import jp.bravovel.wallet.util.LogUtil
import jp.bravovel.wallet.util.WalletLogger

class SignUpOpenUserRegistrationFragment : SignUpOpenUserFragmentBase(SignUpOpenUserType.REGISTRATION), SignUpOpenUserRegistrationContract.View {

    //region properties
    override lateinit var presenter: SignUpOpenUserRegistrationContract.Presenter

    /**
     * Holds the last next-scheme URL. It stays empty until the page sends one, and it is what
     * getNextUrl returns.
     */
    private var webNextUrl: String = ""

    /**
     * Set only after navigating forward, so the clear-password load runs once, on the first resume
     * after the user returns to this page.
     */
    private var shouldClearPassword = false
    //endregion properties

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // The presenter is built only when a context is given. Otherwise presenter stays
        // uninitialized, and any later access to it throws.
        context?.let {
            // the presenter registers itself on this view
            SignUpOpenUserRegistrationPresenter(
                provideOpenUserEditRepository(),
                this
            )
        }
    }

    override fun onResume() {
        super.onResume()
        if (shouldClearPassword) {
            presenter.onLoadClearPasswordJson()
            shouldClearPassword = false
        }
    }

    /**
     * Returns true only for the next and back schemes, and only while the fragment has a view.
     * With no view, every URL yields false and nothing is logged.
     */
    override fun onEvent(view: WebView?, url: String?): Boolean {
        var isEvent = false
        if(url==null){
            return isEvent
        }
        getView()?.let {
            if (url.startsWith(SchemeType.WEB_NEXT.schemeUrl)) {
                WalletLogger.sendGaCxaCategoryActionLog(Category.AUPAY_REGISTER_REGISTRATION_CLICK.categoryName,Action.AUPAY_REGISTER_REGISTRATION_NEXT.actionName,null)
                webNextUrl = url
                presenter.start()
                isEvent = true
            } else if (url.startsWith(SchemeType.WEB_BACK.schemeUrl)) {
                hookWebBack()
                Navigation.findNavController(it).popBackStack()
                isEvent = true
            } else {
                isEvent = false
            }
        }
        return isEvent
    }

    override fun hookWebBack() {
        WalletLogger.sendGaCxaCategoryActionLog(Category.AUPAY_REGISTER_REGISTRATION_CLICK.categoryName,Action.AUPAY_REGISTER_REGISTRATION_BACK.actionName,null)
    }

    override fun getNextUrl(): String {
        return webNextUrl
    }

    override fun showWebNext() {
        view?.let {
            // The stored next URL travels to the next destination under the "scheme" key.
            val bundle = Bundle().apply { putString("scheme", webNextUrl) }
            Navigation.findNavController(it).navigate(R.id.action_next, bundle)
            shouldClearPassword = true
        }
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)

        presenter.onLoadJson()
    }

    override fun javascriptJsonLoad(json: String?) {
        LogUtil.d("javascriptJsonLoad($json)")
        // JSONObject.quote turns the JSON into a double-quoted JS string, so {"a":1} arrives as
        // "{\"a\":1}". A null json is passed as the word null inside quotes.
        loadJavaScript("javascript:setInitValueRegistration(${JSONObject.quote(json ?: "null")});")
    }

}
