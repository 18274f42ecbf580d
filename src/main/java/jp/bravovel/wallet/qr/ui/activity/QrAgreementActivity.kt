/*
 * Hosts the QR agreement screen by placing a new QrAgreementFragment in the container, using
 * commitAllowingStateLoss so the commit cannot fail on saved state. No saved state is checked, so
 * each onCreate replaces the fragment again.
 */
package jp.bravovel.wallet.qr.ui.activity

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import jp.bravovel.wallet.R
import jp.bravovel.wallet.qr.ui.fragment.QrAgreementFragment

class QrAgreementActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_qr_agreement)
        supportFragmentManager
            .beginTransaction()
            .replace(R.id.fragmentContainer, QrAgreementFragment.newInstance())
            .commitAllowingStateLoss()
    }
}
