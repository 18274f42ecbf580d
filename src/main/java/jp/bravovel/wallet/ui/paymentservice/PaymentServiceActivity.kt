/*
 * Hosts one PaymentServiceFragment in the fragment container and passes on the launching intent's
 * PAYMENT_SERVICE_MINI string extra as a fragment argument under the same key. Setup runs only on
 * a fresh start, back presses do nothing, and finishing plays no transition animation.
 */
package jp.bravovel.wallet.ui.paymentservice

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import jp.bravovel.wallet.R
import jp.bravovel.wallet.enums.SchemeType
import jp.bravovel.wallet.util.LogUtil

class PaymentServiceActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        LogUtil.dLog(TAG,  "onCreate $savedInstanceState")
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_payment_service)
        // On recreation the fragment manager restores the earlier fragment, so replacing it again
        // here would start a second fresh instance.
        if (savedInstanceState != null) {
            LogUtil.d("savedInstanceState return")
            return
        }

        val bundle = Bundle()
        val paymentServiceFragment = PaymentServiceFragment.newInstance()

        intent?.let {
            bundle.putString(
                SchemeType.PAYMENT_SERVICE_MINI.schemeUrl,
                it.getStringExtra(SchemeType.PAYMENT_SERVICE_MINI.schemeUrl) ?: ""
            )
        }

        paymentServiceFragment.arguments = bundle
        supportFragmentManager.beginTransaction().replace(
            R.id.fragmentContainer,
            paymentServiceFragment,
            "PaymentServiceFragment"
        ).commit()
    }

    override fun finish() {
        super.finish()
        overridePendingTransition(0, 0)
    }

    override fun onBackPressed() {}

    companion object {
        private const val TAG: String = "PaymentServiceActivity"
    }
}
