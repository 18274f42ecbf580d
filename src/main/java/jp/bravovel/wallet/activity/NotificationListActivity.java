/*
 * Lists the customer-center notices and opens the detail screen for a tapped item. Each onResume
 * requests the list through a Core; when the shared transition flag is unset it also requests
 * top-screen data, and that listener cancels the first list request and starts another. Both list
 * listeners fill the ListView through NotificationListAdapter, which bolds unread rows, or show
 * the empty-state text. The detail screen is started for a result, and a result with END_MODE 0
 * finishes this screen too.
 */
package jp.bravovel.wallet.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import jp.bravovel.wallet.R;
import jp.bravovel.wallet.common.Action;
import jp.bravovel.wallet.common.WalletCommon;
import jp.bravovel.wallet.constants.GaFbConstants;
import jp.bravovel.wallet.core.util.OPOHelper;
import jp.bravovel.wallet.model.BaseParameter;
import jp.bravovel.wallet.model.Core;
import jp.bravovel.wallet.model.CoreDataManager;
import jp.bravovel.wallet.model.Notification;
import jp.bravovel.wallet.model.NotificationList;
import jp.bravovel.wallet.util.FirebaseAnalyticsHelper;
import jp.bravovel.wallet.util.WalletLogger;
import jp.bravovel.wallet.util.WalletToolBarPresetComposable;
import jp.bravovel.wallet.view.WalletToolBar;

/***
 * お客様センターからのお知らせ.
 */

public class NotificationListActivity extends BaseActivity {

    // 終了理由
    /** 終了モードのキー */
    private static final String END_MODE = "END_MODE";
    /** 終了する */
    private static final int END_CODE = 0;
    /**
     * Default read from the result when END_MODE is missing, so such a result never finishes the
     * screen.
     */
    private static final int NOT_END_CODE = -1;

    // リクエストコード
    private static final int REQUEST_CODE = 1;

    /**
     * Broadcast action sent from onCreate; the value is used exactly as spelled.
     */
    private static final String CHEACK_NEW_NOTIFI = "android.appwidget.action.CHEACK_NEW_NOTIFI";
    /** コンテキスト */
    private Context mContext;

    /**
     * Empty-state view, looked up lazily by the adapter constructor or the list listeners; it is
     * hidden when an adapter is built and shown for an empty list.
     */
    private TextView mNoNoticeText;

    /** リスト */
    private List<Notification> mNotificationList;

    /** 戻り処理判断フラグ */
    private boolean mBackFlg = false;
    /** 初回起動時ログイン状態 */
    private int mFirstLoginState;

    private Core mTopScreenInfoCore;
    private Core mCardStatusCore;
    /**
     * Holds whichever list request is current; the top-screen listener replaces it and cancels the
     * earlier one first.
     */
    private Core mNotificationListCore;

    /**
     * 初回起動用Intent作成メソッド.
     * @param ctx Context
     * @param loginFlg ログイン状態
     * @return Intent
     */
    public static Intent createIntent(Context ctx, int loginFlg) {
        Intent intent = new Intent(ctx, NotificationListActivity.class);
        // NEW_TASK lets this be started from a non-activity Context; LOGIN_STATUS is passed on to
        // every detail screen opened from the list.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("LOGIN_STATUS", loginFlg);
        return intent;
    }

    /**
     * 詳細画面からintent終了するIntent作成メソッド
     */
    public static Intent createResultSuccessIntent() {
        // Result built by the detail screen's close action; END_MODE = END_CODE (0) is the value
        // onActivityResult tests.
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putInt(END_MODE, END_CODE);
        intent.putExtras(bundle);
        return intent;
    }

    @Override
    protected final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_notification_list);

        mContext = this;

        mBackFlg = false;

        // 遷移フラグの保持
        CoreDataManager.setIntentFlg(true);

        WalletCommon.setActivityHistoryList(NotificationListActivity.this);

        Intent intent = getIntent();
        // Defaults to 0 when absent and is forwarded unchanged to the detail screen.
        mFirstLoginState = intent.getIntExtra("LOGIN_STATUS", 0);

        initToolBar();

        OPOHelper.INSTANCE.loadOPOAccessToken(this);

        Intent refreshIntent = new Intent(CHEACK_NEW_NOTIFI);
        // Sent on every creation, not on resume.
        sendBroadcast(refreshIntent);
    }

    @Override
    protected final void onResume() {
        super.onResume();

        WalletLogger.sendGaCxaDispLog("InformationList");
        FirebaseAnalyticsHelper.INSTANCE.logScreenEvent(GaFbConstants.Screen.INFORMATION_LIST.getScreenName());

        // An unset flag means a resume without an in-app transition: top-screen data is then
        // requested, and mBackFlg lets onPause reset the version-info interval. Otherwise the flag
        // is only cleared.
        if (!CoreDataManager.getmIntentTransFlg()) {
            // 非同期対策
            mBackFlg = true;
            // 戻り時のみ実行
            mTopScreenInfoCore = new Core(mContext, null, mTopScreenInfoListener, Action.GET_TOP_SCREEN_INFO);
            mTopScreenInfoCore.execute();

            OPOHelper.INSTANCE.post(this);
        } else {
            CoreDataManager.setIntentFlg(false);
        }

        // お知らせ情報を取得
        mNotificationListCore = new Core(mContext, null,
            mNotificationListMoveScreenFinListener,
            Action.GET_NOTIFICATIONLIST);
        // Requested on every resume, so returning from the detail screen reloads the list and its
        // unread state.
        mNotificationListCore.execute();

    }

    @Override
    protected final void onPause() {
        super.onPause();
        cancelCore();

        if (mBackFlg) {
            mBackFlg = false;
            CoreDataManager.initVersionInfoIntervalTime();
        }
    }

    @Override
    public final void onStop() {
        super.onStop();
        cancelCore();
    }

    @Override
    public final void onBackPressed() {
        // super finishes the screen; the flag is then set so the screen below treats its resume as
        // an in-app arrival.
        super.onBackPressed();
        CoreDataManager.setIntentFlg(true);
    }

    @Override
    protected final void onActivityResult(final int requestCode, final int resultCode, final Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // A null data Intent, such as after the detail screen's back icon, which sets no result,
        // leaves the list open.
        if(data == null){
            return;
        }

        // 終了モード取得.
        int endMode = data.getIntExtra(END_MODE, NOT_END_CODE);

        // Example: the detail close action sends END_MODE 0 with request code 1, so both tests
        // pass; a missing END_MODE yields -1 and nothing happens.
        if(endMode == END_CODE && REQUEST_CODE == requestCode){
            CoreDataManager.setIntentFlg(true);
            finish();
        }

    }

    private void initToolBar(){
        WalletToolBar walletTb =(WalletToolBar) findViewById(R.id.toolbar);
        if( walletTb == null ){
            return;
        }

        WalletToolBarPresetComposable.INSTANCE.setActionBarClose(
            walletTb,
            createCloseIconListener()
        );
    }

    /**
     * リストビューアダプター.
     */
    private class NotificationListAdapter extends ArrayAdapter<Notification> {
        /** レイアウトインフレータ */
        private LayoutInflater mLayoutInflater;

        /**
         * コンストラクタ  .
         *
         * @param context 　コンテキスト
         * @param textViewResourceId リソースID
         * @param list リスト（お知らせリスト）
         */
        NotificationListAdapter(final Context context, final int textViewResourceId, final List<Notification> list) {
            // Passes 0 as the resource id; getView inflates notification_list_item itself instead.
            super(context, textViewResourceId, list);
            mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // An adapter is only built for a non-empty list, so the empty-state text is hidden
            // here.
            if (mNoNoticeText == null) {
                // 「お知らせはありません」レイアウトのリソースID取得
                mNoNoticeText = (TextView) findViewById(R.id.no_notice);
            }
            mNoNoticeText.setVisibility(View.GONE);
        }

        @Override
        public View getView(final int position, final View convertView, final ViewGroup parent) {
            View view = convertView;

            // Reuses a recycled row when one is given; inflating with a null parent applies no
            // layout params from the ListView.
            if (view == null) {
                view = mLayoutInflater.inflate(R.layout.notification_list_item, null);
            }

            final Notification item = getItem(position);
            // notChecked is the item's new flag, and true renders both lines bold; both branches
            // set the style, because a recycled row may carry the previous item's style.
            final boolean notChecked = item.getNewFlg();

            // 日付の設定
            final TextView dateView = (TextView) view.findViewById(R.id.notifi_title);
            dateView.setText(item.getOpenDate());

            // 件名の設定
            final TextView subjectView = (TextView) view.findViewById(R.id.notifi_body);
            subjectView.setText(item.getInfoText1());

            // 未読ならば太字にします。
            if (notChecked) {
                dateView.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
                subjectView.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
            } else {
                dateView.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
                subjectView.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
            }
            return view;
        }


    }

    /** リスト押下リスナ */
    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(final AdapterView<?> adapterView, final View convertView, final int position,
                final long id) {
            // The position indexes mNotificationList directly, which is the same list the adapter
            // was given.
            Notification notification = mNotificationList.get(position);
            Intent intent = NotificationDetailActivity.createIntent(mContext, notification.getInfoID(), mFirstLoginState, true);
            // REQUEST_CODE 1 is the value onActivityResult requires before finishing.
            startActivityForResult(intent, REQUEST_CODE);

            // 遷移フラグの保持
            CoreDataManager.setIntentFlg(true);

            // Example: a targeting flag of 1 with title Sale logs
            // InformationDetail_targeting_Sale, and with flag 0 it logs InformationDetail_Sale.
            WalletLogger.sendGaCxaDispLog("InformationDetail" +
                    (notification.getTargetingFlg() == 1 ? "_targeting" : "") +
                    "_" + notification.getInfoText1());
        }
    };

    /**
     * 戻ってきた時のお知らせ一覧セットFinish処理.
     */
    private Core.FinishedListener mNotificationListComeBackFinListener = new Core.FinishedListener() {

        @Override
        public void finished(final BaseParameter parameter) {

            NotificationList info = (NotificationList) parameter;

            mNotificationList = info.getNotifications();

            // A null list changes nothing; an empty one shows the empty-state text; a non-empty
            // one gets a fresh adapter and click listener.
            if (mNotificationList != null && mNotificationList.size() > 0) {
                NotificationListAdapter notificationListAdapter =
                    new NotificationListAdapter(mContext, 0, mNotificationList);

                final ListView listView = (ListView) findViewById(R.id.notification_list);
                listView.setAdapter(notificationListAdapter);
                listView.setOnItemClickListener(mOnItemClickListener);
            } else if (mNotificationList != null && mNotificationList.size() == 0) {
                if (mNoNoticeText == null) {
                    // 「お知らせはありません」レイアウトのリソースID取得
                    mNoNoticeText = (TextView) findViewById(R.id.no_notice);
                }
                mNoNoticeText.setVisibility(View.VISIBLE);
            }
         }
    };

    /**
     * 一覧から当画面へ遷移時用お知らせ一覧セットFinish処理.
     */
    private Core.FinishedListener mNotificationListMoveScreenFinListener = new Core.FinishedListener() {

        @Override
        public void finished(final BaseParameter parameter) {

            NotificationList info = (NotificationList) parameter;

            mNotificationList = info.getNotifications();

            // Same handling as the come-back listener; the two differ only in which request path
            // installs them.
            if (mNotificationList != null && mNotificationList.size() > 0) {
                NotificationListAdapter notificationListAdapter =
                    new NotificationListAdapter(mContext, 0, mNotificationList);

                final ListView listView = (ListView) findViewById(R.id.notification_list);
                listView.setAdapter(notificationListAdapter);
                listView.setOnItemClickListener(mOnItemClickListener);
            } else if (mNotificationList != null && mNotificationList.size() == 0) {
                if (mNoNoticeText == null) {
                    // 「お知らせはありません」レイアウトのリソースID取得
                    mNoNoticeText = (TextView) findViewById(R.id.no_notice);
                }
                mNoNoticeText.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * TopScreenInfo取得Finish処理
     */
    private Core.FinishedListener mTopScreenInfoListener = new Core.FinishedListener() {

        @Override
        public void finished(final BaseParameter parameter) {

            // お知らせ情報を取得
            if (mNotificationListCore != null) {
                // Cancels the list request started in the same onResume, so only this reload
                // updates the screen.
                mNotificationListCore.cancel();
            }
            mNotificationListCore = new Core(mContext, null,
                    mNotificationListComeBackFinListener,
                    Action.GET_NOTIFICATIONLIST);
            mNotificationListCore.execute();

        }
    };

    /**
     * Coreキャンセル処理.
     */
    private void cancelCore() {

        // Runs on both pause and stop; each Core is nulled after cancelling, so the second call
        // skips it.
        OPOHelper.INSTANCE.cancel(this.getApplication());

        // TopScreenInfo
        if (mTopScreenInfoCore != null) {
            mTopScreenInfoCore.cancel();
            mTopScreenInfoCore = null;
        }

        // カードステータス
        if (mCardStatusCore != null) {
            mCardStatusCore.cancel();
            mCardStatusCore = null;
        }

        // お知らせ情報
        if (mNotificationListCore != null) {
            mNotificationListCore.cancel();
            mNotificationListCore = null;
        }
    }

    /**
     * リストイベントリスナ（閉じるボタン）の作成
     */
    private WalletToolBar.OnCloseIconClickListener createCloseIconListener() {

        // Close behaves like the system back: it finishes the screen and sets the transition flag.
        return () -> onBackPressed();
    }
}
