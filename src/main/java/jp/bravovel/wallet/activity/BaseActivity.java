/*
 * On each resume, records in WalletApplication whether the activity was started from a push
 * notification. It may then show a review prompt after a major version update and runs the COCOA
 * access check. checkVTKTStatusLogic gives subclasses a way to test a response's result code
 * through VTKTHelper.
 */
package jp.bravovel.wallet.activity;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import jp.bravovel.wallet.common.WalletCommon;
import jp.bravovel.wallet.core.util.AppVersionHelper;
import jp.bravovel.wallet.core.util.VTKTHelper;
import jp.bravovel.wallet.model.BaseParameter;
import jp.bravovel.wallet.util.CocoaUtil;
import jp.bravovel.wallet.util.PrefUtil;

public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The push flag ends up true only when the intent has extras and the stored pushUrl is
        // non-empty. Resuming without extras always clears it.
        Bundle extras = getIntent().getExtras();
        // extrasがある場合、保存済みのプッシュ通知URLの有無でプッシュ起動かを判定
        if (extras != null){
            String url = PrefUtil.getSpValStr(this, "pushUrl");
            WalletApplication wallet = (WalletApplication) getApplication();
            if(url.isEmpty()){
                wallet.setPushStarting(false);
            }else {
                wallet.setPushStarting(true);
            }
        } else {
            WalletApplication wallet = (WalletApplication) getApplication();
            wallet.setPushStarting(false);
        }

        Context context = this.getApplicationContext();

        // メジャーバージョン更新時、ガチャのレビュー促進ダイアログ表示
        Boolean showReview = PrefUtil.getSpValBoolean(context, "promotionReviewForPointGacha");
        // && short-circuits, so updateMajorVersion runs only while the preference is true.
        // Clearing the preference after the dialog stops the prompt from showing again unless
        // something sets the preference again.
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

    /**
     * A null param yields true. Otherwise VTKTHelper decides from the result code.
     */
    public boolean checkVTKTStatusLogic(BaseParameter param) {
        boolean result = true;
        if (param != null) {
            VTKTHelper vtktHelper = VTKTHelper.INSTANCE;
            int resultCode = param.getResultCode();
            result = vtktHelper.isVTKTEnabled(this, resultCode);
        }

        return result;
    }

}
