/*
 * Clears local user state on logout without contacting a server. It deletes all database tables,
 * resets several SDK and cache singletons, and resets preference keys for coupons, flyers, Ponta
 * linking and ID-sync status. The ID-sync reset repeats the reset that IdSyncLogic does before
 * update and status requests. The result code reflects only the table deletion. The database is
 * closed in the finally block even when a later step throws.
 */
package jp.bravovel.wallet.logic;

import android.content.Context;

import jp.bravovel.wallet.core.util.ApiRequestIntervalManager;
import jp.bravovel.wallet.core.util.BarcodeTimer;
import jp.bravovel.wallet.core.util.PaymentInfoCacheHelper;
import jp.bravovel.wallet.core.util.SchemePaymentInfoCacheHelper;
import jp.bravovel.wallet.db.DbManager;
import jp.bravovel.wallet.enums.CustomDimension;
import jp.bravovel.wallet.model.BaseParameter;
import jp.bravovel.wallet.model.Result;
import jp.bravovel.wallet.qr.ui.adapter.QrViewPagerAdapter;
import jp.bravovel.wallet.util.LogUtil;
import jp.bravovel.wallet.util.PrefUtil;
import jp.bravovel.wallet.util.WalletLogger;
import jp.bravovel.wallet.zoyiklop.enums.ZoyiAgreementType;
import jp.bravovel.wallet.zoyiklop.util.KlopUtil;
import jp.bravovel.wallet.zoyiklop.util.ZoyiUtil;

/**
 * ログアウト処理を行う.
 */
public class LogoutLogic {

    /**
     * Used both to open the database and for every preference write.
     */
    private Context mContext;

    /**
     * コンストラクタ
     *
     * @param context コンテキスト
     */
    public LogoutLogic(Context context) {
        mContext = context;
    }

    /**
     * ログアウト(オンライン処理なし)
     *
     * @return 成否条件
     */
    public BaseParameter execute() {

        // Returned to callers through the BaseParameter type.
        Result result = Result.newInstance();

        // DBオブジェクトを作成
        DbManager db = new DbManager(mContext);
        LogUtil.d("CMLAB_openDb");

        // This try has only a finally block, so an exception from any step reaches the caller
        // after the database is closed, and no result is returned.
        try {
            // 各テーブルのレコード全削除
            boolean success = db.deleteAllTable();

            if (success) {
                // 0 means every table was cleared.
                result.setResultCode(0);
            } else {
                // 999 marks a failed deletion, but all the resets below still run.
                result.setResultCode(999);
            }
            //KLOP権限を削除
            KlopUtil.klopDeletePermission();

            // ZOYIオプトイン
            ZoyiUtil.updateZoyiAgreementState(mContext, ZoyiAgreementType.UNSELECTED);

            // 通信停止
            ZoyiUtil.zoyiStop();

            // ユーザーステータスをログアウトに設定
            WalletLogger.setUserStatus(CustomDimension.Companion.getByStatus(CustomDimension.LOGOUT.getStatus()), false);

            // 支払い情報キャッシュクリア
            PaymentInfoCacheHelper.INSTANCE.clear();

            // バーコードタイマークリア
            BarcodeTimer.INSTANCE.stop();

            // チラシ郵便番号クリア
            PrefUtil.putSpValStr(mContext, "flyer_zip_code", "");

            // Resetting this flag means a later login does not start with the previous user's
            // Ponta link marked as finished.
            PrefUtil.putSpValBoolean(mContext, "key_ponta_link_finish_flag", false);//Prefsにフラグ保存

            //Prefsのクーポン数取得時刻を初期化
            PrefUtil.putSpValLong(mContext, "qrCouponCountGetTimeMillis", -1);
            // The count and its fetch time are both set to -1 together, so neither keeps a value
            // from the logged-out user.
            PrefUtil.putSpValInt(mContext, "qrCouponCount", -1);

            // クーポン 同意情報クリア
            PrefUtil.putSpValStr(mContext, "keyPpmQrAgreementStatus", null);
            // Date keys are overwritten with Long.MIN_VALUE instead of being removed, and the
            // status keys are overwritten with empty or null strings.
            PrefUtil.putSpValLong(mContext, "qrAgreementDate", Long.MIN_VALUE);
            PrefUtil.putSpValBoolean(mContext, "qrAgreementFirst", false);
            PrefUtil.putSpValStr(mContext, "qrAgreementStatus", "");
            PrefUtil.putSpValStr(mContext, "qrAppVersion", "");
            PrefUtil.putSpValLong(mContext, "qrAgreementErrorDate", Long.MIN_VALUE);

            // クーポン抽選ID
            PrefUtil.putSpValStr(mContext, "qr_coupon_id", null);
            // クーポン QR表示位置
            PrefUtil.putSpValInt(mContext, "qrLastViewIndex", QrViewPagerAdapter.QrViewPageIndex.QR_CODE.getIndex());
            // クーポン取得ボタンNEW!フラグクリア
            PrefUtil.putSpValBoolean(mContext, "qrCouponListButtonBadgeFlag", false);

            // ID連携 連携ステータスを初期化
            PrefUtil.putSpValStr(mContext, "idSyncStatusForPontaVirtualCard", "");
            // ID連携 intervalTime 初期化
            ApiRequestIntervalManager.INSTANCE.initializeGetIdSyncStatusIntervalTime();

            // Scheme用支払い情報キャッシュクリア
            SchemePaymentInfoCacheHelper.INSTANCE.clear();

        } finally {
            // DB切断
            db.closeDb();
            // Logged in every case, including when a step above threw.
            LogUtil.d("CMLAB_closeDb");
        }

        // The result carries only the deletion outcome, never the outcome of the resets.
        return result;
    }
}
