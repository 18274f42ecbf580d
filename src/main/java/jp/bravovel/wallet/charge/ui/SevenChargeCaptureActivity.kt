package jp.bravovel.wallet.charge.ui

import android.os.Bundle

import jp.bravovel.wallet.activity.BaseActivity

/**
 * 銀行ATM(セブン/ローソン)チャージのQRコード読み取り画面。
 * IntentIntegrator から起動され、読み取りは SevenChargeCaptureFragment が行う。
 * インテントの extras("chargeBankType" など)をそのままフラグメントの引数に渡す。
 */
class SevenChargeCaptureActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 再生成時はフラグメントマネージャが復元したフラグメントをそのまま使う
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(android.R.id.content, SevenChargeCaptureFragment().apply {
                    arguments = intent.extras ?: Bundle()
                })
                .commit()
        }
    }
}
