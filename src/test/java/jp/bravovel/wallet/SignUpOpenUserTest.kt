package jp.bravovel.wallet

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.webkit.WebView
import androidx.appcompat.app.AppCompatActivity
import jp.bravovel.wallet.enums.PrepaidCardStatus
import jp.bravovel.wallet.qr.remote.model.AgreementInfo
import jp.bravovel.wallet.ui.signup.openuser.SignUpOpenUserActivity
import jp.bravovel.wallet.ui.signup.openuser.SignUpOpenUserConfirmationFragment
import jp.bravovel.wallet.ui.signup.openuser.SignUpOpenUserRegistrationFragment
import jp.bravovel.wallet.ui.signup.openuser.SignUpOpenUserSmsFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Open-user sign-up (SignUpOpenUserActivity, as the QR tab starts it for an open member without a prepaid card). */
@RunWith(RobolectricTestRunner::class)
class SignUpOpenUserTest {
    @get:Rule val signedIn = SignedInServer()

    private fun page(activity: AppCompatActivity) = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!
        .childFragmentManager.primaryNavigationFragment!!

    /** The page's link (the app's auwallet-web:// schemes), as the page of the current step would follow it. */
    private fun follow(activity: AppCompatActivity, url: String) {
        val web = page(activity).requireView().findViewById<WebView>(R.id.registWebView)
        shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, url)
    }

    /** The wizard, as QrFragment.showAgreementWithOpen starts it. */
    private fun start(): SignUpOpenUserActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), SignUpOpenUserActivity::class.java)
            .putExtra("PrepaidStatus", PrepaidCardStatus.NO_HOLD.status)
            .putParcelableArrayListExtra("AgreementInfo", arrayListOf(AgreementInfo("Y001A", "1", "1")))
        return Robolectric.buildActivity(SignUpOpenUserActivity::class.java, intent).setup().get()
            .also { shadowOf(Looper.getMainLooper()).idle() }
    }

    @Test
    fun signUpCompletes() {
        val state = signedIn.state
        val activity = start()

        // agreement: the page loaded (the user's details are read from the server), then "next"
        val agreement = page(activity).requireView().findViewById<WebView>(R.id.registWebView)
        assertEquals(activity.getString(R.string.signup_openuser_agreement), shadowOf(agreement).lastLoadedUrl)
        shadowOf(agreement).webViewClient.onPageFinished(agreement, shadowOf(agreement).lastLoadedUrl)
        Thread.sleep(500)
        follow(activity, "auwallet-web://next")
        waitFor("SMS step") { page(activity) is SignUpOpenUserSmsFragment }

        // SMS: the number, then the code the server sent
        follow(activity, "auwallet-web://send?telNo=09087654321")
        waitFor("SMS sent") { state.smsCode != null }
        follow(activity, "auwallet-web://next?oneTimeCd=" + state.smsCode)
        waitFor("registration step") { page(activity) is SignUpOpenUserRegistrationFragment }

        // registration: the details the user entered
        val entered = Uri.parse("auwallet-web://next").buildUpon()
            .appendQueryParameter("userNameKanjiLast", "佐藤").appendQueryParameter("userNameKanjiFirst", "一郎")
            .appendQueryParameter("userNameKanaLast", "サトウ").appendQueryParameter("userNameKanaFirst", "イチロウ")
            .appendQueryParameter("userMobileTelNo", "09087654321").appendQueryParameter("userZipCode", "1500001")
            .appendQueryParameter("userAddress", "東京都渋谷区神宮前1-1").appendQueryParameter("userSex", "1")
            .appendQueryParameter("userBirthday", "19850505").appendQueryParameter("pwd", "1234").build().toString()
        follow(activity, entered)
        waitFor("confirmation step") { page(activity) is SignUpOpenUserConfirmationFragment }

        // confirmation: "next" saves the details, starts code payments and agrees to the terms
        follow(activity, "auwallet-web://next")
        val confirmation = page(activity).requireView().findViewById<WebView>(R.id.registWebView)
        waitFor("completed") { shadowOf(confirmation).lastEvaluatedJavascript == "javascript:showCompleted();" }
        assertEquals("佐藤", state.lastName)
        assertEquals("09087654321", state.telNo)
        assertTrue(state.csPwdSet && state.qrUseStarted)
        assertEquals("1", state.agreements["Y001A"]) // modAgreements

        // the completed page's button closes the wizard
        follow(activity, "auwallet-web://finish")
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
    }

    @Test
    fun agreementPageFinishingAfterTheUserWentOnDoesNotCrash() {
        val activity = start()
        // the user follows "next" while the agreement page is still loading (its images, say)
        val agreement = page(activity).requireView().findViewById<WebView>(R.id.registWebView)
        follow(activity, "auwallet-web://next")
        waitFor("SMS step") { page(activity) is SignUpOpenUserSmsFragment }
        // the agreement page finishes loading behind the SMS step
        shadowOf(agreement).webViewClient.onPageFinished(agreement, shadowOf(agreement).lastLoadedUrl)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(page(activity) is SignUpOpenUserSmsFragment)
    }
}
