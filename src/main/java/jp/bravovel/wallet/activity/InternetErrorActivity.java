/*
 * Shows a connection error screen where a tap either closes the screen once the network is back or
 * reruns the version check. A version result other than code 999 with agreement code 0 leads to an
 * agreement contents request. Non-empty agreement text then moves to the user agreement screen of
 * the type passed in AGREE_TYPE, and this screen finishes. onResume and onPause share mBackFlg,
 * which decides whether the version-check interval time is reset when the screen leaves the
 * foreground.
 */
package jp.bravovel.wallet.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RelativeLayout;

import jp.bravovel.wallet.R;
import jp.bravovel.wallet.common.Action;
import jp.bravovel.wallet.model.AgreementInfo;
import jp.bravovel.wallet.model.BaseParameter;
import jp.bravovel.wallet.model.Core;
import jp.bravovel.wallet.model.CoreDataManager;
import jp.bravovel.wallet.model.VersionInfo;
import jp.bravovel.wallet.core.util.NetworkHelper;
import jp.bravovel.wallet.util.PrefUtil;
import jp.bravovel.wallet.util.WalletToolBarPresetComposable;
import jp.bravovel.wallet.util.trans.UserAgreementTransHelper;
import jp.bravovel.wallet.view.WalletToolBar;

public class InternetErrorActivity extends BaseActivity {

    private Context mContext = null;
    private boolean mBackFlg = false;

    private int mAgreementType;
    private Core mVersionCore;

    private Core.FinishedListener mAgreementReceiver = new Core.FinishedListener() {
        @Override
        public void finished(BaseParameter parameter) {
            AgreementInfo agreementInfo = (AgreementInfo) parameter;
            // Only non-empty agreement text opens the agreement screen, with NEW_TASK and
            // CLEAR_TOP, after which this screen finishes; empty text leaves the user here.
            if (!agreementInfo.getText().isEmpty()) {
                UserAgreementTransHelper.INSTANCE.moveUserAgreement(
                        InternetErrorActivity.this,
                        mAgreementType,
                        false,
                        Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                InternetErrorActivity.this.finish();

            }
        }
    };



    private Core.FinishedListener mVersionReceiver = new Core.FinishedListener() {
        @Override
        public void finished(BaseParameter parameter) {
            // The interval time is recorded before the result is inspected, so every completed
            // check counts.
            CoreDataManager.setVersionInfoIntervalTime();
            VersionInfo versionInfo = (VersionInfo) parameter;
            int resultCode = versionInfo.getResultCode();
            int agreeCode = versionInfo.getAgreementResultCode();
            // Result 999 with agreement code 0 ends the flow without further action; every other
            // combination fetches the agreement contents.
            if (999 == resultCode && 0 == agreeCode) {
                return;
            }

            new Core(mContext, null, mAgreementReceiver, Action.GET_AGREEMENTCONTENTS).execute();
        }

    };



    /**
     * 画面生成処理.
     *
     * @param savedInstanceState 状態
     */
    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = this;
        mBackFlg = false;


        setContentView(R.layout.activity_internet_error);
        initToolBar();

        RelativeLayout layout = findViewById(R.id.internet_error_layout);


        final Intent intent = getIntent();
        mAgreementType = intent.getIntExtra("AGREE_TYPE", 0);
        // The agreement type, 0 if the extra is absent, is also saved under "agreementType" in
        // preferences.
        PrefUtil.putSpValInt(getApplicationContext(), "agreementType", mAgreementType);

        // With the unreachable extra, a tap only closes the screen once a network connection
        // exists; otherwise each tap repeats the version check.
        if (intent.getBooleanExtra("unreachable", false)) {
            layout.setOnClickListener(view -> {
                if (NetworkHelper.INSTANCE.isConnected(getApplicationContext())) {
                    InternetErrorActivity.this.finish();
                }
            });
        } else {
            layout.setOnClickListener(v -> {
                // Cancels any earlier check so only the newest request reports back.
                if (mVersionCore != null) {
                    mVersionCore.cancel();
                }
                mVersionCore = new Core(mContext, null, mVersionReceiver, Action.CHECK_VERSION);
                mVersionCore.execute();
            });
        }
    }


    /**
     * 再開処理.
     */
    @Override
    protected final void onResume() {
        super.onResume();

        // When the intent-transition flag is not set, the resume is treated as a return and
        // mBackFlg is set; otherwise the flag is cleared.
        if (!CoreDataManager.getmIntentTransFlg()) {
            mBackFlg = true;
        } else {
            CoreDataManager.setIntentFlg(false);
        }


    }

    /**
     * 停止処理.
     */
    @Override
    protected final void onPause() {
        super.onPause();
        if (mVersionCore != null) {
            mVersionCore.cancel();
            mVersionCore = null;
        }

        // A resume that set mBackFlg resets the version-check interval time on the next pause, and
        // the flag is cleared so the reset happens only once.
        if (mBackFlg) {
            mBackFlg = false;
            CoreDataManager.initVersionInfoIntervalTime();
        }
    }

    /**
     * 初期化処理.
     */
    private void initToolBar() {
        WalletToolBar toolBar = (WalletToolBar) findViewById(R.id.toolbar);
        if (toolBar == null) {
            return;
        }

        WalletToolBarPresetComposable.INSTANCE.setActionBar(toolBar);
    }


}
