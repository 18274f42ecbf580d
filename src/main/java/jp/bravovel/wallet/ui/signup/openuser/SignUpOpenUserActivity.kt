/*
 * Hosts the open-user sign-up screens behind a navigation host and reports the outcome to the
 * activity that started it: RESULT_OK through okFinish, or RESULT_CANCELED with a "mode" extra
 * through errorFinish. onCreate reads the agreement list and the prepaid status from the launching
 * intent. On the agreement, confirmation, registration and SMS destinations, back presses go
 * through only when the current fragment allows them. The toolbar close icon logs an analytics
 * event for the current destination and then cancels. The one exception is confirmation when the
 * stored OpenUserEdit is complete, which is read synchronously through runBlocking.
 */
package jp.bravovel.wallet.ui.signup.openuser

import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.findNavController

import jp.bravovel.wallet.R
import jp.bravovel.wallet.constants.GaFbConstants
import jp.bravovel.wallet.data.repository.Injection
import jp.bravovel.wallet.data.repository.OpenUserEditRepository
import jp.bravovel.wallet.data.source.Result
import jp.bravovel.wallet.enums.PrepaidCardStatus
import jp.bravovel.wallet.model.registuser.OpenUserEdit
import jp.bravovel.wallet.qr.remote.model.AgreementInfo
import jp.bravovel.wallet.util.LogUtil
import jp.bravovel.wallet.util.WalletLogger
import jp.bravovel.wallet.util.WalletToolBarPresetComposable
import jp.bravovel.wallet.view.WalletToolBar

import kotlinx.coroutines.runBlocking

class SignUpOpenUserActivity : AppCompatActivity() {
    /**
     * Both lateinit fields are assigned in onCreate, and reading them before that throws.
     */
    lateinit var agreementInfoList: ArrayList<AgreementInfo>
    lateinit var prepaidStatus: PrepaidCardStatus

    var openUserEditRepository: OpenUserEditRepository = Injection.provideOpenUserEditRepository()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_signup_openuser)
        initToolBar()

        // A missing intent, missing extras or missing key all give an empty list.
        agreementInfoList = intent?.extras?.getParcelableArrayList("AgreementInfo") ?: arrayListOf()
        LogUtil.d("agreementInfoList:$agreementInfoList")

        // The fallback 90 applies only when the intent or its extras are null. If the key alone is
        // missing, Bundle.getInt returns 0.
        prepaidStatus = PrepaidCardStatus.valueOf(
            intent?.extras?.getInt("PrepaidStatus") ?: 90)
        LogUtil.d("prepaidStatus:$prepaidStatus")
    }

    override fun onSupportNavigateUp(): Boolean =
        findNavController(R.id.nav_host_fragment).navigateUp()

    /**
     * If there is no current destination, the press is ignored.
     */
    override fun onBackPressed() {
        val navController = findNavController(R.id.nav_host_fragment)
        navController.currentDestination?.run {
            when (id) {
                R.id.agreementFragment,
                R.id.confirmationFragment,
                R.id.registrationFragment,
                R.id.smsFragment -> {
                    // On these four destinations the primary navigation fragment must be a
                    // SignUpOpenUserFragmentBase, or the cast throws. If either lookup returns
                    // null, the back press is swallowed.
                    supportFragmentManager.findFragmentById(R.id.nav_host_fragment)?.let { navHostFragment ->
                        navHostFragment.childFragmentManager.primaryNavigationFragment?.let{ fragment ->
                            if ((fragment as SignUpOpenUserFragmentBase).canBackKeyPressed()) {
                                super.onBackPressed()
                            }
                        }
                    }
                }
                else -> {
                    super.onBackPressed()
                }
            }
        }
    }

    fun okFinish() {
        setResult(RESULT_OK)
        finish()
    }

    fun errorFinish() {
        val returnIntent = Intent()
        // The caller gets RESULT_CANCELED with the string extra "mode" set to "1".
        returnIntent.putExtra("mode", "1")
        setResult(RESULT_CANCELED, returnIntent)
        finish()
    }

    private fun initToolBar() {
        // If there is no view with the toolbar id, no close handling is installed. A view that is
        // not a WalletToolBar fails the cast.
        findViewById<View>(R.id.toolbar)?.let { view ->
            val toolbar: WalletToolBar = view as WalletToolBar
            WalletToolBarPresetComposable.setActionBarWebView(toolbar, getString(R.string.webview_title_text), object : WalletToolBar.OnCloseIconClickListener {
                    override fun onClick() {
                        val navController = findNavController(R.id.nav_host_fragment)
                        navController.currentDestination?.run {
                            when (id) {
                                R.id.agreementFragment -> {
                                    WalletLogger.sendGaCxaCategoryActionLog(GaFbConstants.Category.AUPAY_REGISTER_AGREEMENT_CLICK.categoryName, GaFbConstants.Action.AUPAY_REGISTER_AGREEMENT_CLOSE.actionName, null)
                                }
                                R.id.registrationFragment -> {
                                    WalletLogger.sendGaCxaCategoryActionLog(GaFbConstants.Category.AUPAY_REGISTER_REGISTRATION_CLICK.categoryName, GaFbConstants.Action.AUPAY_REGISTER_REGISTRATION_CLOSE.actionName, null)
                                }
                                R.id.smsFragment -> {
                                    WalletLogger.sendGaCxaCategoryActionLog(GaFbConstants.Category.AUPAY_REGISTER_SMS_CLICK.categoryName, GaFbConstants.Action.AUPAY_REGISTER_SMS_CLOSE.actionName, null)
                                }
                                R.id.confirmationFragment -> {
                                    WalletLogger.sendGaCxaCategoryActionLog(GaFbConstants.Category.AUPAY_REGISTER_CONFIRM_CLICK.categoryName, GaFbConstants.Action.AUPAY_REGISTER_CONFIRM_CLOSE.actionName, null)
                                    // Confirmation is the only destination that can finish with
                                    // OK. When it is not complete, it falls through to errorFinish
                                    // below.
                                    if (hasCompleted()) {
                                        okFinish()
                                        // Returns from onClick so that the errorFinish below does
                                        // not also run.
                                        return
                                    }
                                }
                            }
                            errorFinish()
                        } ?: errorFinish()
                    }
                })
        }
    }

    /**
     * Returns false when the repository result is not a Success or carries no data.
     */
    private fun hasCompleted():Boolean = runBlocking {
        getOpenUserEdit()?.hasCompleted ?: false
    }

    /**
     * Blocks the calling thread until the repository answers, and any non-Success result becomes
     * null.
     */
    private fun getOpenUserEdit(): OpenUserEdit? = runBlocking {
        (openUserEditRepository.getOpenUserEdit() as? Result.Success)?.data
    }
}
