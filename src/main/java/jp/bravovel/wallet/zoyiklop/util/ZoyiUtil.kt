package jp.bravovel.wallet.zoyiklop.util

import android.Manifest
import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import com.dordavel.sdk_ibeacon_android.lib.Target
import com.dordavel.sdk_ibeacon_android.lib.ZBeaconManager
import jp.bravovel.wallet.R
import jp.bravovel.wallet.common.WalletCommon
import jp.bravovel.wallet.constants.PrefConst
import jp.bravovel.wallet.util.PrefUtil
import jp.bravovel.wallet.zoyiklop.enums.ZoyiAgreementType
import jp.bravovel.wallet.zoyiklop.ui.activity.ZoyiAgreementActivity

/**
 * ビーコン(ZOYI)による位置情報サービスの制御。
 * 同意状態はプリファレンス(zoyiAgreementState)に ZoyiAgreementType の値で保存する。未保存は未選択。
 */
object ZoyiUtil {

    /**
     * ビーコンSDKを初期化する。端末がBLEに対応していない場合は何もしない。
     */
    @JvmStatic
    fun zoyiInit(context: Context) {
        if (!zoyiEnabled(context)) return
        ZBeaconManager.init(
            context.applicationContext as Application,
            context.getString(R.string.zoyi_email),
            context.getString(R.string.zoyi_auth_token),
            if (WalletCommon.isProduction()) Target.PRODUCTION else Target.DEVELOPMENT
        )
    }

    /**
     * 端末がビーコン(BLE)の受信に対応しているか。
     */
    @JvmStatic
    fun zoyiEnabled(context: Context): Boolean =
        context.packageManager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)

    /**
     * 利用規約同意画面のインテント。
     */
    @JvmStatic
    fun createIntent(context: Context): Intent = Intent(context, ZoyiAgreementActivity::class.java)

    /**
     * 同意済みで位置情報の許可もあり、ビーコンの受信を再開してよいか。
     */
    @JvmStatic
    fun zoyiRestartCheck(context: Context): Boolean =
        zoyiEnabled(context) &&
            getZoyiAgreementState(context) == ZoyiAgreementType.ACCEPTED.status &&
            checkLocationPermissions(context)

    @JvmStatic
    fun zoyiStart() {
        ZBeaconManager.start()
    }

    @JvmStatic
    fun zoyiStop() {
        ZBeaconManager.stop()
    }

    /**
     * @return 同意状態(ZoyiAgreementType.status)
     */
    @JvmStatic
    fun getZoyiAgreementState(context: Context): String =
        PrefUtil.getSpValStr(context, PrefConst.KEY_ZOYI_AGREEMENT_STATE, ZoyiAgreementType.UNSELECTED.status)

    @JvmStatic
    fun updateZoyiAgreementState(context: Context, type: ZoyiAgreementType) {
        PrefUtil.putSpValStr(context, PrefConst.KEY_ZOYI_AGREEMENT_STATE, type.status)
    }

    /**
     * 位置情報(詳細・おおよそ)の両方が許可されているか。
     */
    @JvmStatic
    fun checkLocationPermissions(context: Context): Boolean =
        ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
            ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
}
