/*
 * Shows one customer-center notice. onCreate reads the notice index from the launching Intent,
 * fetches the notice through a Core and fills the date, title, body and an optional link. The
 * shared CoreDataManager transition flag ties the lifecycle together: it is set before in-app
 * navigations, and onResume either clears it or, when it is unset, reloads top-screen data whose
 * listener chains a wallet-info fetch that caches the card status and redraws the notice. Running
 * Cores are kept in fields so cancelCore can stop them on pause, stop and toolbar taps.
 */
package jp.bravovel.wallet.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import jp.bravovel.wallet.R;
import jp.bravovel.wallet.charge.ui.ChargeActivity;
import jp.bravovel.wallet.common.Action;
import jp.bravovel.wallet.common.WalletCommon;
import jp.bravovel.wallet.core.util.AuIdLoginHelper;
import jp.bravovel.wallet.core.util.OPOHelper;
import jp.bravovel.wallet.db.DbManager;
import jp.bravovel.wallet.db.dao.InfoDao;
import jp.bravovel.wallet.enums.LogoutReason;
import jp.bravovel.wallet.enums.PointStatus;
import jp.bravovel.wallet.enums.PrepaidCardStatus;
import jp.bravovel.wallet.enums.SchemeType;
import jp.bravovel.wallet.logic.param.GetTopScreenDataParam;
import jp.bravovel.wallet.logic.param.ReproDataParam;
import jp.bravovel.wallet.model.BaseParameter;
import jp.bravovel.wallet.model.Core;
import jp.bravovel.wallet.model.CoreDataManager;
import jp.bravovel.wallet.model.Notification;
import jp.bravovel.wallet.model.WalletInfo;
import jp.bravovel.wallet.model.callback.GetAstTokenCallbackWithRedirect;
import jp.bravovel.wallet.ui.main.WalletMainActivity;
import jp.bravovel.wallet.util.PrefUtil;
import jp.bravovel.wallet.util.ReproUtil;
import jp.bravovel.wallet.util.StrUtil;
import jp.bravovel.wallet.util.WalletLogger;
import jp.bravovel.wallet.util.WalletToolBarPresetComposable;
import jp.bravovel.wallet.util.WalletUtil;
import jp.bravovel.wallet.util.trans.WebViewBrowserTransHelper;
import jp.bravovel.wallet.view.WalletToolBar;
import jp.co.evvefen.smartplatform.bridge.CoreSupport;

/**
 * お客様センターからのお知らせ詳細画面.
 */
public class NotificationDetailActivity extends BaseActivity {

    // 遷移フラグ
    private static final String FROM_NOTIFICATION_LIST = "FROM_NOTIFICATION_LIST";

    /** コンテキスト */
    private Context mContext;
    // ウォレットスキーム
    private String mPreWalletScheme;
    // キャッシュするWalletInfo
    private WalletInfo mWalletInfo;
    /** 初回起動時ログイン状態 */
    private int mFirstLoginState;
    // カードステータス
    private PrepaidCardStatus mPrepaidCardStatus = PrepaidCardStatus.ERROR;
    // カードステータスCore
    private Core mCardCore;
    // 非同期管理フラグ
    private boolean mBackFlg = false;
    // 詳細リンクURL
    private String mConfirmUrl;
    /**
     * Core for the OPEN_REPRO_PUSH action, started in onResume when the notice index passes
     * ReproUtil.isReproPush; it has no finish listener and is cancelled and nulled in cancelCore.
     */
    private Core mOpenReproPushCore;

    /**
     * Top-screen data request, started only on the resume path where the transition flag is unset;
     * its listener decides login and chains the wallet-info request.
     */
    private Core mTopScreenInfoCore;
    /**
     * Wallet-info request whose listener caches mWalletInfo and the prepaid card status; it is
     * started after top-screen data, or directly in onResume when the link's login scheme is
     * CHARGE.
     */
    private Core mWalletInfoCore;

    /**
     * 「こちら」のクリックイベント。
     */
    private View.OnClickListener linkClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // mConfirmUrl is set in setDisp, and this listener is attached only when
            // isDispDetailLink accepted that URL, so here it is non-empty and contains the scheme
            // separator.
            setLayeredActivity(mConfirmUrl);
        }
    };

    /**
     * Plain web addresses go through callWebView; anything SchemeType recognises as a scheme, or
     * anything not starting with http (a prefix https also matches), is handed to
     * WebViewBrowserTransHelper instead.
     */
    private void setLayeredActivity(String inUrl) {
        if (SchemeType.getScheme(inUrl) == SchemeType.NOT_SCHEME &&
                inUrl.startsWith("http")) {
            callWebView(inUrl);
        } else {
            WebViewBrowserTransHelper.INSTANCE.moveWebView(this, inUrl);
        }
    }

    /**
     * If WalletUtil.startBlistBrowser reports that it handled the URL, nothing else happens;
     * otherwise the in-app web view is opened with a GetAstTokenCallbackWithRedirect bound to the
     * same URL.
     */
    private void callWebView(String linkUrl) {

        if (WalletUtil.startBlistBrowser(mContext, linkUrl)) {
            return;
        }

        WalletUtil.callWebView(this, linkUrl, new GetAstTokenCallbackWithRedirect(mContext, linkUrl));
    }

    /**
     * スキーム格納.
     *
     * @param scheme スキーム
     */
    private void setTopPreference(SchemeType scheme) {

        // Stores the scheme's URL string under the "scheme" preference key, overwriting any
        // earlier value.
        PrefUtil.putSpValStr(mContext, "scheme", scheme.getSchemeUrl());

    }

    /**
     * Prepares the result the list screen checks in onActivityResult: the success intent carries
     * END_MODE = 0, so the list finishes as well. Cores are cancelled first, and the flag is set
     * so the next resume counts as an in-app arrival.
     */
    private void setReturnForNotificationList() {
        cancelCore();
        setResult(RESULT_OK, NotificationListActivity.createResultSuccessIntent());
        CoreDataManager.setIntentFlg(true);
    }

    /**
     * The index is required, because onCreate finishes at once when it is empty. LOGIN_STATUS
     * feeds the forced-logout check, and fromNotificationList chooses between the back-and-close
     * and the close-only toolbar.
     */
    public static Intent createIntent(Context ctx, String notificationIndex, int loginFlg, boolean fromNotificationList) {
        Intent intent = new Intent(ctx, NotificationDetailActivity.class);
        intent.putExtra("NOTIFICATION_INDEX", notificationIndex);
        intent.putExtra("LOGIN_STATUS", loginFlg);
        intent.putExtra(FROM_NOTIFICATION_LIST, fromNotificationList);
        return intent;
    }

    @Override
    protected final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_notification_details);

        mContext = this;

        mBackFlg = false;

        // 遷移フラグの保持
        WalletCommon.setActivityHistoryList(NotificationDetailActivity.this);
        // Marks this arrival as an in-app transition, so the first onResume clears the flag
        // instead of reloading top-screen data.
        CoreDataManager.setIntentFlg(true);

        // Defaults to 0 when absent; 0 is the value that permits the forced logout in
        // mTopScreenInfoListener.
        mFirstLoginState = getIntent().getIntExtra("LOGIN_STATUS", 0);

        initToolBar(getIntent().getBooleanExtra(FROM_NOTIFICATION_LIST, false));

        DbManager dbManager = new DbManager(this);
        InfoDao dao = new InfoDao(dbManager);
        // The DAO update runs on every creation, before the index is validated.
        dao.updateInfoNewFlg();

        // 選択されたお知らせを取得
        Notification notification = null;
        Intent intent = getIntent();
        if (intent != null) {
            String notificationIndex = intent.getStringExtra("NOTIFICATION_INDEX");
            // The index is saved to preferences before the empty check and before the synchronous
            // fetch, which itself receives no index argument.
            PrefUtil.putSpValStr(this, "notificationIndex", notificationIndex);
            // A null or empty index ends the screen immediately, and the return skips the rest of
            // setup.
            if (TextUtils.isEmpty(notificationIndex)) {
                finish();
                return;
            }
            notification = getNotification();
        }
        if (notification != null) {
            setDisp(notification);

            // OPOアクセストークンの読み込み
            OPOHelper.INSTANCE.loadOPOAccessToken(this);

            // プッシュから詳細を開いた場合はGA送信をする
            if (SchemeType.getNotLoginScheme(
                    PrefUtil.getSpValStr(this, "pushUrl")) == SchemeType.DETAIL) {
                // Logged only when the stored pushUrl resolves to the DETAIL scheme; onPause
                // clears pushUrl afterwards, so a later creation logs again only if it is stored
                // anew.
                WalletLogger.sendGaCxaDispLog("InformationDetail_Push_" + notification.getInfoText1());
            }
        } else {
            // A fetch with a nonzero result code yields null here and closes the screen.
            finish();
        }
    }

    @Override
    protected final void onResume() {
        super.onResume();

        // An unset flag means the screen resumed without an in-app transition; mBackFlg records
        // that a refresh was started, so onPause resets the version-info interval.
        if (!CoreDataManager.getmIntentTransFlg()) {

            mBackFlg = true;
            mTopScreenInfoCore = new Core(this, null, mTopScreenInfoListener, Action.GET_TOP_SCREEN_INFO);
            mTopScreenInfoCore.executeWithParameter(getTopScreenDataParam());

            OPOHelper.INSTANCE.post(this);

        } else {
            // 遷移フラグの初期化
            CoreDataManager.setIntentFlg(false);

            // On an in-app return the link target is checked again: a CHARGE login scheme triggers
            // a fresh wallet-info fetch, whose listener redraws the notice.
            if (SchemeType.getLoginScheme(mConfirmUrl) == SchemeType.CHARGE) {
                mWalletInfoCore = new Core(mContext, null, mStartPointBalanceFinListener,
                        Action.GET_WALLET_INFO);
                mWalletInfoCore.execute();

            }
            // repro push送信
            Intent intent = getIntent();
            String notificationIndex = intent.getStringExtra("NOTIFICATION_INDEX");
            // The open event is posted on each in-app resume whose index passes isReproPush, not
            // only on the first.
            if(ReproUtil.isReproPush(notificationIndex)) {
                ReproDataParam reproDataParam = new ReproDataParam(notificationIndex);
                mOpenReproPushCore = new Core(mContext, null, null, Action.OPEN_REPRO_PUSH);
                mOpenReproPushCore.executeWithParameter(reproDataParam);
            }
        }
    }

    @Override
    protected final void onPause() {
        super.onPause();
        // Cancelling here and again in onStop causes no double cancel, because cancelCore nulls
        // each Core after cancelling it.
        cancelCore();

        // 非同期管理の判定
        if (mBackFlg) {
            // Reset here so the interval is reinitialised once per refresh started in onResume.
            mBackFlg = false;
            CoreDataManager.initVersionInfoIntervalTime();
        }

        // プッシュ起動時のみ登録される、拡張URLとタイトル情報を初期化する
        PrefUtil.putSpValStr(this, "pushUrl", "");
        PrefUtil.putSpValStr(this, "pushTitle", "");
    }

    @Override
    public final void onStop() {
        super.onStop();
        cancelCore();
    }

    @Override
    public final void onBackPressed() {
        // super.onBackPressed finishes this screen first; then, only for a push launch, the home
        // or login screen is started in a cleared task.
        super.onBackPressed();
        finishActivityIfOpenFromPush();
    }

    private void initToolBar(boolean fromNotificationList){
        WalletToolBar walletTb =(WalletToolBar) findViewById(R.id.toolbar);
        if( walletTb == null ){
            return;
        }

        // From the list both icons are shown: back only returns to the list, while close also ends
        // the list through the result set in setReturnForNotificationList.
        if(fromNotificationList){
            WalletToolBarPresetComposable.INSTANCE.setActionBarBackClose(
                walletTb,
                createBackIconListener(),
                createCloseIconListener()
            );
        } else {
            WalletToolBarPresetComposable.INSTANCE.setActionBarClose(
                walletTb,
                createCloseIconListener()
            );
        }
    }

    private void finishAndShowHomeActivity() {
        Intent intent;
        // Logged-in users go to WalletMainActivity and others to UserLoginActivity; CLEAR_TOP
        // removes activities above an existing instance of the target.
        if(WalletUtil.isLogin()){
            intent = new Intent(this, WalletMainActivity.class);
        } else {
            intent = new Intent(this, UserLoginActivity.class);
        }

        CoreDataManager.setIntentFlg(true);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        this.finish();
    }

    private void finishActivityIfOpenFromPush() {
        if( WalletCommon.isOpenFromPush(this) ){
            finishAndShowHomeActivity();
        }
    }

    /**
     * TopScreenDataを取得する
     * @return TopScreenDataParam
     */
    private GetTopScreenDataParam getTopScreenDataParam() {
        // Requests all six sections set below: user, prepaid, credit, point, WowPoint and static.
        return new GetTopScreenDataParam.Builder()
                .setUserFlg(true)
                .setPrepaidFlg(true)
                .setCreditFlg(true)
                .setPointFlg(true)
                .setWowPointFlg(true)
                .setStaticFlg(true)
                .build();
    }

    /**
     * お知らせ詳細取得
     */
    private Notification getNotification() {
        // Uses executeSync and casts its result; a nonzero result code maps to null, which makes
        // onCreate finish and setDisp return early.
        Core core = new Core(mContext, null, null, Action.GET_NOTIFICATION_BY_ID);
        Notification result = (Notification)core.executeSync();
        if(result.getResultCode() != 0) {
            return null;
        }
        return result;
    }

    /**
     * Also reached from the wallet-info listener with a fresh fetch; a null notice leaves the
     * current display untouched.
     */
    private void setDisp(final Notification notification) {
        if (notification == null) {
            return;
        }

        final TextView dateView = (TextView) findViewById(R.id.notifi_detail_date);
        dateView.setText(notification.getOpenDate());
        final TextView titleView = (TextView) findViewById(R.id.notifi_detail_title);
        titleView.setText(notification.getInfoText1());
        final TextView bodyView = (TextView) findViewById(R.id.notifi_detail_body);
        bodyView.setText(notification.getInfoText2());

        // 「こちら」リンクの表示・非表示を判定
        TextView kochiraView = (TextView) findViewById(R.id.notifi_kochira);
        // mConfirmUrl is refreshed on every redraw and is read by the link listener and by
        // onResume's CHARGE check.
        mConfirmUrl = notification.getInfoOutUrl();
        mPreWalletScheme = getString(R.string.scheme_wallet);

        // An empty URL, or one containing the detail-screen scheme, hides both the label with id
        // notifi_detailed and the link view.
        if (isDispDetailLink(mConfirmUrl)) {
            kochiraView.setOnClickListener(linkClickListener);
        } else {
            ((TextView) findViewById(R.id.notifi_detailed)).setVisibility(View.GONE);
            kochiraView.setVisibility(View.GONE);
        }
    }

    /**
     * 詳細リンク表示判定
     * ①URLなし or auwallet://detail　の場合は「詳細」のみを表示
     * ②①以外の場合リンクと「こちら」を出す
     * @param linkUrl リンクURL
     * @return true:こちらを表示
     */
    boolean isDispDetailLink(String linkUrl) {

        // 詳細画面へのリンクは除外
        boolean isLinkForDetail = isLinkForDetail(linkUrl);
        // 外部URLかの確認
        boolean isLinkUrl = isLinkUrl(linkUrl);

        // Worked cases: null makes isLinkForDetail true, so the result is false; a value of http,
        // the separator and a host gives true; a bare word without the separator gives false.
        if(!isLinkForDetail && isLinkUrl){
            return true;
        }
        return false;
    }

    /**
     * 詳細画面へリンクを指定しているか判定
     * @param linkUrl  リンク先URL
     * @return 対象スキーマ：true 該当なし:false
     */
    boolean isLinkForDetail(String linkUrl) {
        // Null or empty counts as a detail link, so a notice without a URL never shows the link.
        return StrUtil.isEmpty(linkUrl) || linkUrl.contains("auwallet://detail");
    }

    /**
     * リンク先がURLかの確認
     * @param linkUrl リンク先URL
     * @return　URL判定:true 該当なし:false
     */
    boolean isLinkUrl(String linkUrl) {
        // 外部URLかの確認
        return !StrUtil.isEmpty(linkUrl) && linkUrl.contains("://");
    }




    /**
     * チャージ画面へ遷移.
     */
    private void moveChargeTop() {

        // カードステータス判定
        Boolean status = isCardstatusInUsingError();
        // ChargeActivity is started with request code 1 only when the card is usable, and it
        // receives mPrepaidCardStatus, which stays ERROR until a wallet-info response arrives.
        if (!status) {

            CoreDataManager.setIntentFlg(true);
            Intent intent = ChargeActivity.Companion.createIntent(this);
            intent.putExtra("CARD_STATUS", mPrepaidCardStatus);
            startActivityForResult(intent, 1);
        }
    }

    /**
     * カード利用不可判定.
     *
     * @return true:利用不可 false: 利用可
     */
    private Boolean isCardstatusInUsingError() {

        return isPointDisableFlag(mPrepaidCardStatus);
    }
    /**
     * カードステータスの判定(ポイントステータスが通常かつポイント利用不可の場合に利用不可とする)
     *
     * @param cardStatus ステータス
     * @return 判定結果(true:利用不可)
     */
    private Boolean isPointDisableFlag(PrepaidCardStatus cardStatus) {

        boolean isError = false;
        // Worked case: status LOCK, point status NORMAL and pointUseable 0 give true; the same
        // with pointUseable 1, or a status outside the six listed such as ERROR, gives false.
        // mWalletInfo must already be set by the wallet-info listener.
        switch (cardStatus) {
            case NO_HOLD: // 未保有
            case LOCK: // ロック中
            case FIRST_LOCK: // 初回ロック中
            case IN_USE: // 利用中
            case APPLY: // 申込中
            case USE_RESTRICTION: // 利用制限
                // ポイント状態が通常かつポイント利用不可の場合はエラー扱い
                if (mWalletInfo.getPointStatus() == PointStatus.NORMAL) {
                    if (mWalletInfo.getPointUseable() == 0) {
                        isError = true;
                    }
                }
                break;
            default:
                break;
        }

        return isError;
    }

    /**
     * ウォレットステータス取得Finish処理.
     */
    private Core.FinishedListener mStartPointBalanceFinListener = new Core.FinishedListener() {

        @Override
        public final void finished(BaseParameter parameter) {
            // ウォレットステータス取得
            mWalletInfo = (WalletInfo)parameter;
            // Caches the wallet info and card status, then fetches the notice again and redraws
            // it, so the link state matches the latest data.
            mPrepaidCardStatus = mWalletInfo.getPrepaid().getPrepaidCardStatus();
            setDisp(getNotification());
        }
    };

    /**
     * TopScreenInfo取得Finish処理
     */
    private Core.FinishedListener mTopScreenInfoListener = new Core.FinishedListener() {

        @Override
        public void finished(BaseParameter parameter) {

            // データ取得完了
            boolean isLogin = checkVTKTStatusLogic(parameter);
            if( isLogin ){

                // ウォレットステータスのチェックを行う
                mWalletInfoCore = new Core(mContext, null,
                        mStartPointBalanceFinListener, Action.GET_WALLET_INFO);
                mWalletInfoCore.execute();

                // 未ログイン状態の場合は強制ログアウト
                if (!CoreSupport.isLoggedStatus()
                        && mFirstLoginState == 0) {

                    // Reached only when CoreSupport reports not logged in and the launch login
                    // state was 0; the flag is set and the logout reason recorded before the
                    // forced logout, and then every screen except the login screen is finished.
                    CoreDataManager.setIntentFlg(true);

                    // ログアウト動作
                    WalletLogger.setLogoutReason(LogoutReason.POINT_INFO_FAILURE.getValue());
                    AuIdLoginHelper.INSTANCE.forceLogout(mContext);
                    WalletCommon.finishExceptUserLoginActivityFromHistoryList();
                }
            }
        }
    };

    /**
     * Coreキャンセル処理.
     */
    private void cancelCore() {

        // TopScreenInfo
        if (mTopScreenInfoCore != null) {
            // Each Core is cancelled and then nulled so later calls skip it, while
            // OPOHelper.cancel runs on every call.
            mTopScreenInfoCore.cancel();
            mTopScreenInfoCore = null;
        }

        // OPO
        OPOHelper.INSTANCE.cancel(this.getApplication());

        if (mOpenReproPushCore != null) {
            mOpenReproPushCore.cancel();
            mOpenReproPushCore = null;
        }

        // ウォレットステータス
        if (mWalletInfoCore != null) {
            mWalletInfoCore.cancel();
            mWalletInfoCore = null;
        }

        // カードステータス
        if (mCardCore != null) {
            mCardCore.cancel();
            mCardCore = null;
        }
    }

    /**
     * リストイベントリスナ（戻るボタン）の作成
     */
    private WalletToolBar.OnBackCloseArrowIconClickListener createBackIconListener() {
        // Back returns to the list without setting a result, so the list stays open; the flag
        // makes the list's next resume skip the top-screen reload.
        return () -> {
            cancelCore();

            CoreDataManager.setIntentFlg(true);
            finish();
        };
    }

    /**
     * リストイベントリスナ（閉じるボタン）の作成
     */
    private WalletToolBar.OnCloseIconClickListener createCloseIconListener() {
        return () -> {
            // For a push launch the home screen is started first; the success result is then
            // always set before finish, so a list that launched this screen closes too.
            finishActivityIfOpenFromPush();
            setReturnForNotificationList();
            finish();
        };
    }
}
