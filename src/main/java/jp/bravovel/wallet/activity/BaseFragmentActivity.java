/*
 * Base class for activities that host fragments. Each resume may show the review prompt after a
 * major version update and runs the COCOA access check, as BaseActivity does but without tracking
 * push launches. It also handles permission results for request code 0: it starts the login from
 * AuIdLoginHelper when the permission is granted, and otherwise shows PermissionHelper's dialog.
 */
package jp.bravovel.wallet.activity;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import jp.bravovel.wallet.common.WalletCommon;
import jp.bravovel.wallet.core.util.AppVersionHelper;
import jp.bravovel.wallet.core.util.AuIdLoginHelper;
import jp.bravovel.wallet.core.util.PermissionHelper;
import jp.bravovel.wallet.util.CocoaUtil;
import jp.bravovel.wallet.util.PrefUtil;

public class BaseFragmentActivity extends AppCompatActivity {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Context context = this.getApplicationContext();

        // メジャーバージョン更新時、ガチャのレビュー促進ダイアログ表示
        Boolean showReview = PrefUtil.getSpValBoolean(context, "promotionReviewForPointGacha");
        if(showReview && WalletCommon.updateMajorVersion(context, AppVersionHelper.INSTANCE.getMajorVersion())){
            WalletCommon.showPromotionReviewDialog(this, "AppReviewGacha");
            PrefUtil.putSpValBoolean(context, "promotionReviewForPointGacha", false);
        }
        CocoaUtil.checkCocoaAccess(context); // COCOAアクセス確認
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    //権限のリクエスト結果を受け取るメソッド
    @Override
    public void onRequestPermissionsResult(
            int requestCode,
            String[] permissions,
            int[] grantResults) {
        if (requestCode == 0) {
            // Login starts only for exactly one result that is granted. An empty array, as from a
            // cancelled request, falls through to the dialog.
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                AuIdLoginHelper.INSTANCE.startLogin(this);
            } else {
                PermissionHelper.INSTANCE.showGetAccountsContactInfoDialog(this);
            }
        } else {
            // Any other request code goes to the superclass, so those codes get the framework's
            // default handling.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
