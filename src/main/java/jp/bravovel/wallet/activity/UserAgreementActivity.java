/*
 * Shows a terms-of-use agreement screen whose layout and behaviour depend on an integer agreement
 * type passed in the launching intent. onCreate picks a layout and starts a Core request for the
 * agreement text, and mAgreementContentsListener fills the title and body from the result. For
 * type 0 it can fall back to a local cache or a bundled asset. With the buttoned layout (type 1),
 * agree and disagree store a status in preferences and start an ID sync Core, and mIdSyncReceiver
 * then opens either the wallet top or the internet error screen. The lifecycle methods share the
 * CoreDataManager intent flag and mBackFlg to decide when onPause resets the version-info interval
 * time.
 */
package jp.bravovel.wallet.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.widget.Button;
import android.widget.TextView;

import java.io.IOException;
import java.net.HttpURLConnection;

import jp.bravovel.wallet.R;
import jp.bravovel.wallet.common.Action;
import jp.bravovel.wallet.common.WalletCommon;
import jp.bravovel.wallet.constants.GaFbConstants;
import jp.bravovel.wallet.model.AgreementInfo;
import jp.bravovel.wallet.model.Core;
import jp.bravovel.wallet.model.CoreDataManager;
import jp.bravovel.wallet.model.IdSyncInfo;
import jp.bravovel.wallet.ui.main.WalletMainActivity;
import jp.bravovel.wallet.util.FileUtil;
import jp.bravovel.wallet.util.FirebaseAnalyticsHelper;
import jp.bravovel.wallet.util.JsonUtil;
import jp.bravovel.wallet.util.LogUtil;
import jp.bravovel.wallet.util.OperateStorage;
import jp.bravovel.wallet.util.PrefUtil;
import jp.bravovel.wallet.util.WalletLogger;
import jp.bravovel.wallet.util.WalletToolBarPresetComposable;
import jp.bravovel.wallet.view.WalletToolBar;

import org.json.JSONObject;

public class UserAgreementActivity extends BaseActivity {
    private TextView mAgreeTitle; /** タイトル **/
    private TextView mAgreeBody; /** 本文 **/
    private Core mAgreeCore; /** コア **/
    private Core mIdSyncCore; /** コア **/
    /**
     * Set once the contents arrive; onResume checks it together with a null mAgreeCore to restart
     * a fetch that onPause cancelled before it finished.
     */
    private boolean mAgreeLoaded = false;
    private int mAgreementType; /** 規約タイプ **/
    private Context mContext = null;
    /**
     * Set when onResume finds the intent flag false; onPause uses it once to reset the
     * version-info interval time.
     */
    private boolean mBackFlg = false;
    /**
     * Limits the ID-sync screen logging in onResume to the first resume of this instance.
     */
    private Boolean firstLoad = true;
    /**
     * Read from the SETTINGS_PAGE extra; mIdSyncReceiver uses it to decide whether the sync result
     * is checked at all.
     */
    private Boolean mSettingsPage;
    public static final String AGREEMENT_BUTTON = "AGREEMENT_BUTTON";
    public static final String SETTINGS_PAGE = "SETTINGS_PAGE";

    /**
     * The type is stored under "AGREE_TYPE", and flags replace the intent's flags only when they
     * are non-null. If agreementButton is true and the type is anything other than 0 or 1,
     * onCreate throws, because setButtonLayout supports only type 1.
     */
    public static Intent createIntent(final Context context, final int agreeType,
            final Boolean agreementButton, final Boolean settingsPage, final Integer flags) {
        Intent intent = new Intent(context, UserAgreementActivity.class);
        intent.putExtra("AGREE_TYPE", agreeType);
        intent.putExtra(AGREEMENT_BUTTON, agreementButton);
        intent.putExtra(SETTINGS_PAGE, settingsPage);
        if (flags != null) {
            intent.setFlags(flags);
        }
        return intent;
    }

    /**
     * Same as the five-argument form, with no intent flags set.
     */
    public static Intent createIntent(final Context context, final int agreeType,
                                      final Boolean agreementButton, final Boolean settingsPage) {
        return createIntent(context, agreeType, agreementButton, settingsPage, null);
    }

    @Override
    protected final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = this;
        mBackFlg = false;
        // Set true before the first onResume, so that resume clears the flag instead of setting
        // mBackFlg.
        CoreDataManager.setIntentFlg(true);

        Intent intent = getIntent();

        // 規約タイプの取得
        mAgreementType = intent.getIntExtra("AGREE_TYPE", 0);
        //規約タイプを共有プリファレンスに保存
        PrefUtil.putSpValInt(getApplicationContext(), "agreementType", mAgreementType);
        // ボタンの有無を取得
        boolean agreementButton = intent.getBooleanExtra(AGREEMENT_BUTTON, false);
        // 規約タイプ0はボタン無しのレイアウト
        if (mAgreementType == 0) {
            setNoButtonLayout();
        }
        // ボタンの有無でレイアウトを取得
        else {
            // Only type 1 has a buttoned layout; any other type with the button extra throws from
            // setButtonLayout before the contents request starts.
            if (agreementButton) {
                setButtonLayout(mAgreementType);
            } else {
                setNoButtonLayout();
            }
        }
        // Not needed for the layout; it is read only later by mIdSyncReceiver.
        mSettingsPage = intent.getBooleanExtra(SETTINGS_PAGE, false);

        // The result goes to mAgreementContentsListener, which writes into mAgreeTitle and
        // mAgreeBody, so a layout must be set before this request.
        mAgreeCore = new Core(mContext, null, mAgreementContentsListener, Action.GET_AGREEMENTCONTENTS);
        mAgreeCore.execute();
    }

    @Override
    protected final void onResume() {
        super.onResume();
        WalletCommon.setActivityHistoryList(this);
        // On the first resume mAgreeCore is still the request from onCreate, so no second request
        // starts; a new one starts only after onPause has cancelled an unfinished fetch.
        if (!mAgreeLoaded && mAgreeCore == null) {
            mAgreeCore = new Core(mContext, null, mAgreementContentsListener, Action.GET_AGREEMENTCONTENTS);
            mAgreeCore.execute();
        }
        // Screen logging applies only to type 1, once per instance.
        if (firstLoad && mAgreementType==1){
            //Gsa計測
            WalletLogger.sendGaCxaDispLog("IDSyncLicense");
            FirebaseAnalyticsHelper.INSTANCE.logScreenEvent(GaFbConstants.Screen.ID_SYNC_LICENSE.getScreenName());
            firstLoad=false;
        }
        // A false flag means no call set it true since the last resume; otherwise the flag is
        // cleared here, so the next resume sees false unless something sets it again.
        if (CoreDataManager.getmIntentTransFlg() == false) {

            mBackFlg = true;
        } else {
            CoreDataManager.setIntentFlg(false);
        }
    }

    @Override
    protected final void onPause() {
        super.onPause();

        // Only the contents request is cancelled; setting mAgreeCore to null lets onResume restart
        // it while mAgreeLoaded is still false.
        cancelCore();

        // mBackFlg is reset here, so each flagged resume triggers at most one interval reset.
        if (mBackFlg) {
            mBackFlg = false;
            CoreDataManager.initVersionInfoIntervalTime();
        }
    }
    @Override
    public final void onStop() {
        super.onStop();

        //履歴を消す
        WalletCommon.clearActivityHistoryList(this);

    }

    @Override
    protected final void onDestroy() {
        super.onDestroy();
        //履歴を消す
        WalletCommon.clearActivityHistoryList(this);

    }


    /**
     * ボタン付きのレイアウトを設定
     */
    private void setButtonLayout(int agreementType) {

        // Only type 1 has a layout with agree and disagree buttons.
        if (agreementType == 1) {
            this.setContentView(R.layout.id_sync_agreement);
        } else {
            throw new UnsupportedOperationException(
                    "Wallet agreement type does not supported to the layout that have agree/disagree button.");
        }
        // Toolbar
        initToolBar();
        // タイトル
        mAgreeTitle = (TextView) findViewById(R.id.agree_title);
        // 本文
        mAgreeBody = (TextView) findViewById(R.id.agree_body);

        // 同意
        Button agreePass = (Button) findViewById(R.id.agreebutton);

        // Writes the choice under "idSyncStatus" and the request type "update" before starting the
        // ID sync; the outcome arrives in mIdSyncReceiver.
        agreePass.setOnClickListener(v -> {
                PrefUtil.putSpValStr(mContext, "idSyncStatus", "agreed");
                PrefUtil.putSpValStr(mContext, "idSyncRequestType", "update");
                mIdSyncCore = new Core(mContext, null, mIdSyncReceiver,
                        Action.ID_SYNC);
                mIdSyncCore.execute();
            //Gsa計測
            WalletLogger.sendGaCxaCategoryActionLog("Action", "IDSyncAccept", null);
        });
        // 同意不可
        Button agreeNoPass = (Button) findViewById(R.id.not_agreebutton);
        // Same flow as agree, but it stores "disagreed" and logs a different action.
        agreeNoPass.setOnClickListener(v -> {
                PrefUtil.putSpValStr(mContext, "idSyncStatus", "disagreed");
                PrefUtil.putSpValStr(mContext, "idSyncRequestType", "update");
                mIdSyncCore = new Core(mContext, null, mIdSyncReceiver,
                        Action.ID_SYNC);
                mIdSyncCore.execute();
                //Gsa計測
                WalletLogger.sendGaCxaCategoryActionLog("Action", "IDSyncNotAccept", null);
        });
    }

    private void initToolBar() {
        WalletToolBar toolbar = findViewById(R.id.toolbar);
        // Layouts without a toolbar view are left unchanged.
        if (toolbar == null) return;

        WalletToolBarPresetComposable.INSTANCE.setActionBar(toolbar);
    }

    private void updateToolBar() {
        WalletToolBar toolbar = findViewById(R.id.toolbar);
        if (toolbar == null) return;

        // The display-only layout gets a close icon instead of the plain action bar.
        WalletToolBarPresetComposable.INSTANCE.setActionBarClose(toolbar, createCloseIconListener());
    }

    private WalletToolBar.OnCloseIconClickListener createCloseIconListener() {
        return () -> {
            // The intent flag is set in CoreDataManager before finishing, as in onCreate.
            CoreDataManager.setIntentFlg(true);
            finish();
        };
    }

    /**
     * ボタン無しレイアウトを設定
     */
    private void setNoButtonLayout() {
        this.setContentView(R.layout.activity_user_agreement_disp);
        updateToolBar();
        // タイトル
        mAgreeTitle = (TextView) findViewById(R.id.agree_title_disp);
        // 本文
        mAgreeBody = (TextView) findViewById(R.id.agree_body_disp);
    }

    /**
     * コア停止
     */
    private void cancelCore() {
        // The null check lets onPause call this again after the request has already been cancelled
        // or cleared.
        if (mAgreeCore != null) {
            mAgreeCore.cancel();
            mAgreeCore = null;
        }
    }

    /**
     * Receives the AgreementInfo from the contents request. It may replace the title and text in
     * place before showing them, and the body scrolls inside its TextView.
     */
    private Core.FinishedListener mAgreementContentsListener = paramObj -> {
                AgreementInfo info = (AgreementInfo) paramObj;
                mAgreeLoaded = true;
                // インスタンスを生成
                OperateStorage storage = new OperateStorage(mContext);
                // Non-empty text overwrites the cache only for type 0, and only type 0 reads the
                // cache back. Type 1 and other types go to the error screen on empty text.
                if (TextUtils.isEmpty(info.getText())) {

                    switch(mAgreementType) {
                        case 0:

                            // コンテンツが空の場合、ローカルキャッシュから表示コンテンツを取得
                            String contents = storage.loadFile(
                                    "cache_user_agreement",
                                    OperateStorage.FileType.JSON);

                            // Example: type 0, first launch offline with no cache. The text is
                            // empty and the cache load returns null or an empty string, so the
                            // title and body come from the asset wallet_agreement.json.
                            if (contents == null || contents.isEmpty()) {
                                // ローカルキャッシュも無い場合、アセットより表示コンテンツを取得
                                try {
                                    // アセットより同意文の文字列を読み込む
                                    String fileString = FileUtil.getFileContents(
                                            getAssets().open("wallet_agreement.json"),
                                            "UTF-8");
                                    JSONObject object = JsonUtil.toJsonObject(fileString);
                                    info.setTitle(JsonUtil.getString(
                                            object, "title"));
                                    info.setText(JsonUtil.getString(
                                            object, "body"));
                                } catch (IOException e) {
                                    // An IOException is only logged; the views then show whatever
                                    // info still holds, with an empty body.
                                    LogUtil.e(e);
                                }
                            } else {
                                // ローカルキャッシュから表示コンテンツを取得できた場合
                                JSONObject object = JsonUtil.toJsonObject(contents);
                                info.setTitle(JsonUtil.getString(
                                        object, "title"));
                                info.setText(JsonUtil.getString(
                                        object, "body"));
                            }
                            break;
                        // Type 1 falls through to default: there is no fallback, the error screen
                        // replaces this one, and the views are left untouched.
                        case 1:

                        default:
                            moveInternetError();
                            return;
                    }
                } else if (mAgreementType == 0) {
                    // コンテンツがある場合、ローカルキャッシュを更新
                    storage.saveAgreementJsonFile(
                            "cache_user_agreement",
                            info.getTitle(),
                            info.getText());
                }
                // Reached for type 0 in every case, and for other types only when the text is
                // non-empty.
                mAgreeTitle.setText(info.getTitle());
                mAgreeBody.setText(info.getText());
                mAgreeBody.setMovementMethod(ScrollingMovementMethod.getInstance());
    };
    //ID同期情報受信

    private Core.FinishedListener mIdSyncReceiver = paramObj -> {
                // ID同期画面からの遷移（IDを連携しない場合を含む）は、WALLET画面に遷移する
                if (!mSettingsPage) {
                    // Outside the settings page the result is never inspected, so null or failed
                    // results also lead to the wallet top.
                    moveWalletTop();
                    return;
                }
                //設定画面からID同期画面
                if (paramObj == null) {
                    // A null result is handled the same as a failed request.
                    moveInternetError();
                } else {
                    // ステータスを取得
                    IdSyncInfo idSyncInfo = (IdSyncInfo)paramObj;
                    // 通信成功
                    if (idSyncInfo.getResultCode()==HttpURLConnection.HTTP_OK) {
                        // Only HTTP 200 counts as success; any other result code goes to the error
                        // screen.
                        moveWalletTop();
                       // 通信失敗
                    } else {
                        moveInternetError();
                    }
                }
    };
    /**
     * ウォレットTOP画面に遷移
     */
    private void moveWalletTop(){
        // The intent flag is cleared here, whereas the close icon sets it before finishing.
        CoreDataManager.setIntentFlg(false);
        Intent intent = new Intent(mContext, WalletMainActivity.class);
        // NEW_TASK with CLEAR_TOP starts the wallet top and clears activities above it, and this
        // screen also finishes itself.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("AGREE_TYPE", 1);
        startActivity(intent);
        finish();
    }
    /**
     * 通信エラー画面に遷移
     */
    private void moveInternetError(){
        Intent intent = new Intent(mContext, InternetErrorActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // AGREE_TYPE is always 1 here, whatever this screen's own type is, the same as in
        // moveWalletTop.
        intent.putExtra("AGREE_TYPE", 1);
        startActivity(intent);
        finish();
    }
}
