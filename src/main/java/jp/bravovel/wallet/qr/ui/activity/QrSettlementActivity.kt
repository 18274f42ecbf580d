/*
 * Hosts the QR settlement screen by passing the settlement info and payment type from the
 * launching intent to a QrSettlementFragment. The fragment is added under the tag
 * "QrSettlementFragment", and window focus changes are later found and forwarded under that same
 * tag.
 */
package jp.bravovel.wallet.qr.ui.activity

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import jp.bravovel.wallet.R
import jp.bravovel.wallet.qr.common.QrCodeDefinitionConstants
import jp.bravovel.wallet.qr.remote.model.wafers.QrSettlementInfo
import jp.bravovel.wallet.qr.ui.fragment.QrSettlementFragment
import jp.bravovel.wallet.util.LogUtil

class QrSettlementActivity : AppCompatActivity() {

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // The tag must match the one used in onCreate; if no fragment is attached yet, the focus
        // change is not forwarded.
        supportFragmentManager.findFragmentByTag("QrSettlementFragment")?.let {
            if (it is QrSettlementFragment) {
                it.onWindowFocusChanged(hasFocus)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        LogUtil.dLog("QrSettlementActivity", "onCreate $savedInstanceState")
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_qr_settlement)

        // After recreation the fragment manager restores the fragment and its arguments, so
        // building a new one here would add a second copy.
        if (savedInstanceState != null) {
            return
        }

        val bundle: Bundle = Bundle()
        // The cast is not nullable, so the intent must carry both this extra and PaymentType, or
        // the screen fails during onCreate.
        val qrSettlementInfo = this.intent?.getSerializableExtra("QrSettlementInfo") as QrSettlementInfo
        bundle.putSerializable("QrSettlementInfo", qrSettlementInfo)

        val paymentType = this.intent?.getSerializableExtra("PaymentType") as QrCodeDefinitionConstants.PaymentType
        bundle.putSerializable("PaymentType", paymentType)

        QrSettlementFragment.newInstance().apply {
            arguments = bundle
            supportFragmentManager
                .beginTransaction()
                .replace(R.id.fragmentContainer, this, "QrSettlementFragment")
                .commit()
        }
    }
}
