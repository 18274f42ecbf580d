/*
 * Starts charge-related screens. The charge activity receives the scheme and payout flags only for
 * certain bank states, and QR scanners are opened through ZXing's IntentIntegrator for code
 * capture. transitionAtmCharge is the ATM entry point: it reads the control-URL whitelist and a
 * stored per-bank preference flag, then either calls moveSevenChargeCapture or opens the bank's
 * charge web page. Scanner results come back to the launching Activity, since initiateScan starts
 * the capture screen for a result.
 */
package jp.bravovel.wallet.util.trans

import android.app.Activity
import android.content.Context
import com.google.zxing.integration.android.IntentIntegrator
import jp.bravovel.wallet.R
import jp.bravovel.wallet.activity.PosaCaptureActivity
import jp.bravovel.wallet.activity.WalletApplication
import jp.bravovel.wallet.charge.ui.ChargeActivity
import jp.bravovel.wallet.charge.ui.SevenChargeCaptureActivity
import jp.bravovel.wallet.data.source.remote.api.model.ControlUrl
import jp.bravovel.wallet.enums.ChargeBankType
import jp.bravovel.wallet.enums.JbankStatus
import jp.bravovel.wallet.model.CoreDataManager
import jp.bravovel.wallet.model.JbankCooperationType
import jp.bravovel.wallet.util.ControlUrlInfoHelper
import jp.bravovel.wallet.util.PrefUtil

/**
 * チャージ画面遷移用ユーティリティクラス。
 */
object ChargeTransHelper {

    /**
     * チャージ画面遷移。
     *
     * @param context コンテキスト
     * @param jbankStatus JBankステータス
     * @param isSchema 始動スキームからの呼び出しかの判定
     * @param isFromPayout 払出からの呼び出しかの判定
     */
    fun moveCharge(context: Context?, jbankStatus: JbankStatus, isSchema: Boolean, isFromPayout: Boolean = false) {
        // A null context makes this a no-op.
        context?.let {
            // Only these three states forward isSchema and isFromPayout; every other state uses
            // createIntent's one-argument form, so both flags are dropped.
            if (jbankStatus == JbankStatus.IDENTITY_CONFIRMED
                || jbankStatus == JbankStatus.RESPONSE_LIMIT
                || jbankStatus == JbankStatus.ERROR
            ) {
                it.startActivity(ChargeActivity.createIntent(it, isSchema, isFromPayout))
            } else {
                it.startActivity(ChargeActivity.createIntent(it))
            }
        }
    }

    /**
     * チャージ画面遷移。
     *
     * @param context コンテキスト
     * @param jbankCooperationStatus JBank連携ステータス
     * @param isSchema 始動スキームからの呼び出しかの判定
     */
    fun moveCharge(context: Context?, jbankCooperationStatus: JbankCooperationType, isSchema: Boolean) {
        context?.let {
            when (jbankCooperationStatus) {
                // Only AFTER forwards isSchema; this overload has no payout flag to pass.
                JbankCooperationType.AFTER -> it.startActivity(ChargeActivity.createIntent(it, isSchema))
                else -> it.startActivity(ChargeActivity.createIntent(it))
            }
        }
    }

    /**
     * POSAコードキャプチャ画面を表示する。
     *
     * @param activity アクティビティ
     */
    fun movePosaCapture(activity: Activity) {
        // The scanner accepts QR codes only, opens PosaCaptureActivity, leaves orientation free,
        // stays silent and keeps the barcode image.
        val integrator = IntentIntegrator(activity)
        integrator.setDesiredBarcodeFormats(IntentIntegrator.QR_CODE)
        integrator.setCaptureActivity(PosaCaptureActivity::class.java)
        integrator.setOrientationLocked(false)
        integrator.setBeepEnabled(false)
        integrator.setBarcodeImageEnabled(true)
        integrator.initiateScan()
    }

    /**
     * 銀行ATM QRコードキャプチャー画面を起動する。
     *
     * @param context コンテキスト
     * @param bankType セブンorローソン
     */
    fun moveSevenChargeCapture(context: Context?, bankType: String) {
        context?.let {
            // IntentIntegrator needs an Activity, so a non-Activity context returns without
            // scanning.
            val activity = it as? Activity ?: return
            val integrator = IntentIntegrator(activity)
            // The bank type string reaches the capture screen as the chargeBankType extra, with
            // the same scanner settings as movePosaCapture.
            integrator.addExtra("chargeBankType", bankType)
            integrator.setDesiredBarcodeFormats(IntentIntegrator.QR_CODE)
            integrator.setCaptureActivity(SevenChargeCaptureActivity::class.java)
            integrator.setOrientationLocked(false)
            integrator.setBeepEnabled(false)
            integrator.setBarcodeImageEnabled(true)
            integrator.initiateScan()
        }
    }

    /**
     * 遷移先アクティビティ選択
     *
     * @param context コンテキスト
     * @param bankType セブンorローソン
     */
    fun transitionAtmCharge(context: Context, bankType: String) {
        // If this is null, neither whitelist check passes and the choice rests on the stored flag
        // alone.
        val controlUrlInfo: ControlUrl? = ControlUrlInfoHelper.getControlUrlInfo(WalletApplication.getInstance())

        // セブンorローソン分岐
        val isWhiteList: Boolean
        val bankFirstFlg: Boolean
        val bankUrlId: Int
        // Any bankType other than the SEVEN type, not only Lawson, takes the Lawson branch with
        // its URL and keys.
        if (bankType == (ChargeBankType.SEVEN.type)) {
            bankUrlId = R.string.seven_bank_charge_url
            isWhiteList = controlUrlInfo != null
                    && controlUrlInfo.hasWhiteList("seven_explanation1_display")

            // ホワイトリスト対象の場合はSPキーを削除
            if (isWhiteList) {
                // For a whitelisted user the stored capture flag is cleared, so it stays absent
                // until written again, even after the user leaves the whitelist.
                PrefUtil.removeSpKey(context, "success_seven_charge_capture")
            }

            // This is read after the possible removal, so for a whitelisted user it reflects the
            // cleared key.
            bankFirstFlg = PrefUtil.getSpValBoolean(context, "success_seven_charge_capture")
        } else {
            bankUrlId = R.string.lawson_bank_charge_url
            isWhiteList = controlUrlInfo != null
                    && controlUrlInfo.hasWhiteList("lawson_explanation1_display")

            // ホワイトリスト対象の場合はSPキーを削除
            if (isWhiteList) {
                PrefUtil.removeSpKey(context, "success_lawson_charge_capture")
            }

            bankFirstFlg = PrefUtil.getSpValBoolean(context, "success_lawson_charge_capture")
        }

        // The scanner opens only when the user is not whitelisted and the flag is true. Example:
        // SEVEN with no whitelist entry and the flag true opens the capture scanner; with a
        // whitelist entry, it opens seven_bank_charge_url instead.
        if (!isWhiteList && bankFirstFlg) {
            // CoreDataManager's intent flag is set before the scanner starts, as other helpers do
            // before their screens.
            CoreDataManager.setIntentFlg(true)
            moveSevenChargeCapture(context, bankType)
        } else {
            WebViewBrowserTransHelper.moveWebView(context, bankUrlId)
        }
    }
}
