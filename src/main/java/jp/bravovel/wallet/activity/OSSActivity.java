/*
 * Shows a license screen: onCreate inflates activity_oss, fills the version label from
 * AppVersionHelper and puts the oss_body string into a text view whose links respond to taps.
 * Across the lifecycle it toggles CoreDataManager's intent flag: it is true on create, on back and
 * on close, and false once the screen has resumed. It registers itself in WalletCommon's activity
 * history on resume and clears that entry on stop and on destroy. The "License" display log is
 * sent only on the first resume of an instance.
 */
package jp.bravovel.wallet.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import jp.bravovel.wallet.R;
import jp.bravovel.wallet.common.WalletCommon;
import jp.bravovel.wallet.core.util.AppVersionHelper;
import jp.bravovel.wallet.model.CoreDataManager;
import jp.bravovel.wallet.util.WalletLogger;
import jp.bravovel.wallet.util.WalletToolBarPresetComposable;
import jp.bravovel.wallet.view.WalletToolBar;

/**
 * OSS画面表示アクティビティ.
 */
public class OSSActivity extends BaseActivity {

    /******************************************************************************************
     * インスタンス生成
     *****************************************************************************************/
    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, OSSActivity.class);
        // NEW_TASK lets a caller start this screen from a Context that is not an Activity, such as
        // the application context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /******************************************************************************************
     * 変数
     *****************************************************************************************/
    /** 初回起動フラグ */
    private boolean firstLoad = true;

    /******************************************************************************************
     * ライフサイクル＆イベント処理
     *****************************************************************************************/

    @Override
    protected final void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Set to true while the screen is being created; onResume sets it back to false once the
        // screen is showing.
        CoreDataManager.setIntentFlg(true);

        // ボタンレイアウトなし
        setNoButtonLayout();
    }

    @Override
    protected final void onResume() {
        super.onResume();

        // アクティビティ履歴に存在しない場合、リストに追加
        WalletCommon.setActivityHistoryList(OSSActivity.this);
        // Cleared after super.onResume and the history registration; the back, close and create
        // paths set it to true again.
        CoreDataManager.setIntentFlg(false);

        // GAのログを送信
        if (firstLoad) {
            WalletLogger.sendGaCxaDispLog("License");
            firstLoad = false;
        }
    }

    @Override
    protected final void onPause() {
        super.onPause();
    }

    @Override
    public final void onStop() {
        super.onStop();
        // The entry is removed on stop as well as on destroy, so it is absent while the screen is
        // hidden; the next onResume adds it back.
        WalletCommon.clearActivityHistoryList(this);
    }

    @Override
    protected final void onDestroy() {
        super.onDestroy();

        WalletCommon.clearActivityHistoryList(this);
    }

    @Override
    public final void onBackPressed() {
        super.onBackPressed();

        CoreDataManager.setIntentFlg(true);
    }

    private void setNoButtonLayout() {
        setContentView(R.layout.activity_oss);

        // アクションバー
        initToolBar();

        // For a version name of 1.2.3 the label reads "Ver.1.2.3".
        String version = "Ver." + AppVersionHelper.INSTANCE.getVersionName();

        TextView tvVersion = (TextView) findViewById(R.id.version_body);
        tvVersion.setText(version);

        TextView tvOssBody = (TextView) findViewById(R.id.oss_body);
        String ossText = getResources().getString(R.string.oss_body);
        // HTMLテキストのリンクにタッチ可能設定
        tvOssBody.setMovementMethod(LinkMovementMethod.getInstance());
        // LinkMovementMethod routes touches on link spans to their click handlers; it is set
        // before the text, and the resource string is passed in unchanged.
        tvOssBody.setText(ossText);
    } // 表示処理

    /**
     * ツールバーの初期化処理.
     */
    private void initToolBar() {
        WalletToolBar toolBar = findViewById(R.id.toolbar);
        // With no toolbar view in the layout, the close preset is skipped and the screen gets no
        // close icon.
        if(toolBar == null) {
            return;
        }

        WalletToolBarPresetComposable.INSTANCE.setActionBarClose(toolBar, mCloseIconListener);
    }

    /**
     * Close icon handler: sets the intent flag to true as onBackPressed does, then finishes.
     */
    private WalletToolBar.OnCloseIconClickListener mCloseIconListener = () -> {
        CoreDataManager.setIntentFlg(true);
        finish();
    };
}
