/*
 * Shows a privacy-policy agreement screen and serves as the passive view for
 * PrivacyPolicyManagerPresenter, which onAttach builds from a model over the application context.
 * The fragment passes its lifecycle events and the agree tap to the presenter. The presenter calls
 * back through the view interface to fill the HTML texts, set or read the opt-out check, switch
 * progress and content visibility, and leave for the main screen. Link rows open either an
 * agreement activity or a web view intent. The presenter is nullable, so every forwarded call is
 * skipped if onAttach found no activity.
 */
package jp.bravovel.wallet.fragment

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.Button
import android.widget.CheckedTextView
import android.widget.TextView
import android.widget.ToggleButton

import androidx.fragment.app.Fragment

import jp.bravovel.wallet.R
import jp.bravovel.wallet.activity.BaseActivity
import jp.bravovel.wallet.activity.PrivacyPolicyManagerActivity
import jp.bravovel.wallet.activity.UserAgreementActivity
import jp.bravovel.wallet.constants.WebRequestConst
import jp.bravovel.wallet.model.BaseParameter
import jp.bravovel.wallet.ppm.PrivacyPolicyManagerModel
import jp.bravovel.wallet.ppm.PrivacyPolicyManagerModelImpl
import jp.bravovel.wallet.ppm.PrivacyPolicyManagerPresenter
import jp.bravovel.wallet.ppm.model.ListTagHandler
import jp.bravovel.wallet.ui.main.WalletMainActivity
import jp.bravovel.wallet.util.LogUtil
import jp.bravovel.wallet.util.WalletLogger
import jp.bravovel.wallet.util.WalletToolBarPresetComposable
import jp.bravovel.wallet.util.WalletUtil
import jp.bravovel.wallet.view.WalletToolBar
import jp.co.evvefen.smartplatform.bridge.CoreSupport

class PrivacyPolicyManagerFragment : Fragment(), PrivacyPolicyManagerPresenter.PrivacyPolicyManagerView {

    /**
     * Set only when onAttach sees a non-null activity; otherwise it stays null and all presenter
     * calls below become no-ops.
     */
    private var privacyPolicyManagerPresenter: PrivacyPolicyManagerPresenter? = null
    private lateinit var mPrivacyPolicyManagerModel: PrivacyPolicyManagerModel
    private lateinit var optOutMessage: TextView
    private var optOutView: ToggleButton? = null
    /**
     * Its checked state is the single source of the opt-out choice: isOptOutAgreed reads it and
     * updateOptOutAgreed writes it.
     */
    private lateinit var optOutCheckedTextView: CheckedTextView
    private lateinit var agreeButton: Button

    override fun onAttach(context: Context) {
        super.onAttach(context)
        activity?.let {
            mPrivacyPolicyManagerModel = PrivacyPolicyManagerModelImpl(it.applicationContext)
            privacyPolicyManagerPresenter = PrivacyPolicyManagerPresenter(this, mPrivacyPolicyManagerModel)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        val rootView = inflater.inflate(R.layout.privacy_policy_manager_content, container, false).apply {
            initToolBar(this)
            optOutMessage = findViewById(R.id.opt_out_message)
            optOutView = findViewById<ToggleButton>(R.id.opt_out_toggle_button).apply {
                // The toggle only shows or hides the opt-out message body; it does not change the
                // opt-out check.
                setOnCheckedChangeListener { _, isChecked ->
                    optOutMessage.visibility = if (isChecked) View.VISIBLE else View.GONE
                }
            }
            optOutCheckedTextView = findViewById<CheckedTextView>(R.id.opt_out).apply {
                setOnClickListener {
                    // CheckedTextView does not flip itself on click, so the state is inverted
                    // here; the log runs after the flip, so isChecked true means the change was
                    // OFF to ON.
                    isChecked = !isChecked
                    if (isChecked) {
                        WalletLogger.sendGaCxaCategoryActionLog("【click】利用規約画面", "利用規約画面_パーソナルデータの利用(OFF→ON)", null)
                    } else {
                        WalletLogger.sendGaCxaCategoryActionLog("【click】利用規約画面", "利用規約画面_パーソナルデータの利用(ON→OFF)", null)
                    }
                }
            }
            agreeButton = findViewById<Button>(R.id.agreeButton).apply {
                setOnClickListener {
                    // Taps for which CoreSupport.isFastDoubleClick returns true are dropped, so
                    // neither the presenter nor the log sees them.
                    if (!CoreSupport.isFastDoubleClick()) {
                        privacyPolicyManagerPresenter?.onAgreeClick()
                        // ContentView上のイベント
                        WalletLogger.sendGaCxaCategoryActionLog("【click】利用規約画面", "同意する", null)
                    }
                }
            }
            // All five link rows share one listener that picks the target by view id.
            listOf(R.id.wallet_term_of_service_link,
                    R.id.wallet_privacy_policy_link,
                    R.id.personal_common_rules_link,
                    R.id.au_id_use_policy_link,
                    R.id.point_program_policy_link).forEach {
                findViewById<TextView>(it).setOnClickListener(mAgreementLinkClickListener)
            }

        }
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        resources.apply {
            // With a smallest width of 600dp the tablet title is used and the tail text is later
            // sized to the head text; at 599dp the default title and widths stay.
            if (configuration.smallestScreenWidthDp >= TABLET7_SMALLEST_WIDTH_DP) {
                requireView().findViewById<TextView>(R.id.privacyPolicyTitle).text = getString(R.string.privacy_policy_title_text_for_tablet)
                requireView().findViewById<TextView>(R.id.privacyPolicyHead).afterMeasured {
                    // Inside the lambda the receiver is the head TextView, so width here is the
                    // head's width copied onto the tail.
                    requireView().findViewById<TextView>(R.id.privacyPolicyTail).width = width
                }
            }
        }

        // Called after the views are bound, so presenter callbacks that touch them find them
        // ready.
        privacyPolicyManagerPresenter?.onViewCreated()
    }

    override fun onResume() {
        super.onResume()
        privacyPolicyManagerPresenter?.onResume()
    }

    override fun onPause() {
        super.onPause()
        privacyPolicyManagerPresenter?.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        privacyPolicyManagerPresenter?.onDestroy()
    }

    /**
     * Runs f at most once, on the first layout pass where the view has a positive width and
     * height; the listener removes itself before calling f. If the view never gets a size, f never
     * runs and the listener stays registered.
     */
    private fun <T : View> T.afterMeasured(f: T.() -> Unit) {
        viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                if (measuredWidth > 0 && measuredHeight > 0) {
                    viewTreeObserver.removeOnGlobalLayoutListener(this)
                    f()
                }
            }
        })
    }

    override fun updateAgreeContractText(majorText: String) {
        // The first title's text feeds the heading and every title element is stripped from the
        // body. For "<title>A</title><p>B</p>" the heading uses "A" and the body renders
        // "<p>B</p>". Without a title an empty string is used. The lazy pattern has no DOTALL, so
        // a title that spans lines is not matched. Nothing happens when the fragment has no view.
        Regex("<title>(.+?)</title>").run regex@{
            view?.run {
                (findViewById<TextView>(R.id.privacy_policy_title_user_personal_data)).text = getString(R.string.privacy_policy_title_use_personal_data, find(majorText)?.groups?.get(1)?.value ?: "")
                (findViewById<TextView>(R.id.privacy_detail)).run {
                    text = majorText.replace(this@regex, "").fromHtml()
                    // Makes the links in the rendered HTML respond to taps.
                    movementMethod = LinkMovementMethod.getInstance()
                }
            }
        }
    }

    override fun updateOptOutText(minorText: String) {
        // This follows the same rule as the title. The first <summary> text becomes the opt-out
        // heading, and all summary elements are removed from the rendered body.
        Regex("<summary>(.+?)</summary>").run regex@{
            // Skipped entirely when the fragment's view does not exist yet or has been destroyed.
            view?.let {
                (it.findViewById<TextView>(R.id.privacy_policy_opt_out_message)).text = find(minorText)?.groups?.get(1)?.value ?: ""
                (it.findViewById<TextView>(R.id.opt_out_message)).run {
                    text = minorText.replace(this@regex, "").fromHtml()
                    movementMethod = LinkMovementMethod.getInstance()
                }
            }
        }
    }

    override fun updateOptOutAgreed(optOutAgreed: Boolean) {
        // Needs onCreateView to have run first; the lateinit field otherwise throws.
        optOutCheckedTextView.isChecked = optOutAgreed
    }

    override fun isOptOutAgreed(): Boolean {
        return optOutCheckedTextView.isChecked
    }

    override fun onRefreshVtkt(out: BaseParameter): Boolean {
        // Delegated to the host when it is a BaseActivity; any other host or none yields false.
        return (activity as? BaseActivity)?.checkVTKTStatusLogic(out) ?: false
    }

    override fun updateProgressVisibility(isVisible: Boolean) {
        // Does nothing if either the fragment view or the progress view is missing.
        view?.findViewById<View>(R.id.progress)?.visibility = if (isVisible) View.VISIBLE else View.GONE
    }

    override fun updateContentVisibility(isVisible: Boolean) {
        view?.findViewById<View>(R.id.container)?.visibility = if (isVisible) View.VISIBLE else View.GONE
    }

    override fun moveToTop() {
        LogUtil.d("moveToTop")
        activity?.let {
            it.finish()
            // CLEAR_TASK with NEW_TASK leaves the main activity as the only one in its task, so
            // Back cannot come back to this screen.
            it.startActivity(Intent(it, WalletMainActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK
            })
        }
    }

    private fun initToolBar(root: View) {
        root.findViewById<WalletToolBar>(R.id.toolbar)?.apply {
            WalletToolBarPresetComposable.setActionBarClose(this, object : WalletToolBar.OnCloseIconClickListener {
                override fun onClick() {
                    // The close icon hands off to the activity's cancel handling instead of
                    // finishing here; activity may be null at this point.
                    PrivacyPolicyManagerActivity.CancelCloseActionComposable.doCancel(activity)
                }
            })
        }
    }

    private val mAgreementLinkClickListener = View.OnClickListener { view ->
        var intent: Intent? = null
        when (view.id) {
            R.id.wallet_term_of_service_link -> {
                LogUtil.d("リンク押下: > au WALLET アプリ利用規約")
                intent = Intent(view.context, UserAgreementActivity::class.java).apply {
                    putExtra("AGREEMENT_BUTTON", false)
                    putExtra("AGREE_TYPE", 0)
                }
            }
            R.id.wallet_privacy_policy_link -> {
                LogUtil.d("リンク押下: > au WALLET アプリプライバシーポリシー")
                // Null when the fragment is detached, in which case the tap is ignored.
                intent = createForWebViewIntent(R.string.au_wallet_privacy_policy_url)
            }
            R.id.personal_common_rules_link -> {
                LogUtil.d("リンク押下: > 個人情報取扱共通規約")
                intent = createForWebViewIntent(R.string.common_privacy_policy_url)
            }
            R.id.au_id_use_policy_link -> {
                LogUtil.d("リンク押下: > au ID利用規約")
                intent = createForWebViewIntent(R.string.au_id_use_policy_url)
            }
            R.id.point_program_policy_link -> {
                LogUtil.d("リンク押下: > ポイントプログラム利用規約")
                intent = createForWebViewIntent(R.string.point_program_policy_url)
            }
            else -> Unit
        }
        intent?.run {
            activity?.startActivity(this)
        }
    }

    /**
     * Returns null when there is no activity. Otherwise it resolves the URL string resource,
     * builds the web view intent through WalletUtil, adds NEW_TASK and marks the request type
     * WEBVIEW_FLG_NEED_VTKT.
     */
    private fun createForWebViewIntent(resId: Int) : Intent? {
        return activity?.let {
            WalletUtil.getIntentForWebView(it, it.getString(resId)).apply {
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                putExtra("REQUEST_TYPE", WebRequestConst.WEBVIEW_FLG_NEED_VTKT)
            }
        }
    }

    /**
     * From API 24 the mode-taking overload is used with FROM_HTML_MODE_LEGACY; older devices use
     * the deprecated overload. Both pass no image getter and a new ListTagHandler(15) on each
     * call.
     */
    private fun String.fromHtml(): Spanned {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Html.fromHtml(this, Html.FROM_HTML_MODE_LEGACY, null, ListTagHandler(15))
        } else {
            @Suppress("DEPRECATION")
            Html.fromHtml(this, null, ListTagHandler(15))
        }
    }

    companion object {
        private const val TABLET7_SMALLEST_WIDTH_DP = 600
    }
}
