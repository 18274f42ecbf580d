/*
 * Builds the point tab: it fetches point data through a chain of Core requests, then fills the
 * held balance, the next expiring points, a charge guide, a grid of point services, a promotional
 * banner and a paged history list from local database tables. A load starts from onResume (also
 * reached through setUserVisibleHint), the toolbar reload icon, the swipe gesture or the error
 * reload area, and each of these shows the progress indicator before calling updatePointScreen.
 * That method either goes straight to the point screen update or first fetches the top screen
 * data. Once the point screen update returns, a wallet info fetch runs, and its point status
 * selects the error text, the error layout or dispPointScreen. mWalletInfo, mPointHistList and
 * mHistoryPosition carry state between these steps, and onPause and onStop cancel requests still
 * in flight.
 */
package jp.bravovel.wallet.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import jp.bravovel.wallet.R;
import jp.bravovel.wallet.common.Action;
import jp.bravovel.wallet.common.WalletCommon;
import jp.bravovel.wallet.common.WalletConstants;
import jp.bravovel.wallet.constants.GaFbConstants;
import jp.bravovel.wallet.core.extension.TextViewKt;
import jp.bravovel.wallet.core.util.ApiRequestIntervalManager;
import jp.bravovel.wallet.data.source.remote.api.ApiRequestTag;
import jp.bravovel.wallet.data.source.remote.api.model.PointScreenRequest;
import jp.bravovel.wallet.db.DbManager;
import jp.bravovel.wallet.db.dao.CreditInfoDao;
import jp.bravovel.wallet.db.dao.InvalidPointInfoDao;
import jp.bravovel.wallet.db.dao.PointHistDao;
import jp.bravovel.wallet.db.dao.PointInfoDao;
import jp.bravovel.wallet.db.dao.PointServiceInfoDao;
import jp.bravovel.wallet.db.dao.PointUseInfoDao;
import jp.bravovel.wallet.db.dao.PrepaidInfoDao;
import jp.bravovel.wallet.db.dao.SokyuuDao;
import jp.bravovel.wallet.db.entity.CreditInfoEntity;
import jp.bravovel.wallet.db.entity.PointUseInfo;
import jp.bravovel.wallet.db.entity.PrepaidInfoEntity;
import jp.bravovel.wallet.enums.CreditCardStatus;
import jp.bravovel.wallet.enums.DataType;
import jp.bravovel.wallet.enums.FontType;
import jp.bravovel.wallet.enums.PointStatus;
import jp.bravovel.wallet.enums.PrepaidCardStatus;
import jp.bravovel.wallet.enums.ReproEventName;
import jp.bravovel.wallet.enums.SchemeType;
import jp.bravovel.wallet.logic.param.GetTopScreenDataParam;
import jp.bravovel.wallet.model.Core;
import jp.bravovel.wallet.model.InvalidPointInfo;
import jp.bravovel.wallet.model.InvalidPointList;
import jp.bravovel.wallet.model.PointHistInfo;
import jp.bravovel.wallet.model.PointServiceInfo;
import jp.bravovel.wallet.model.Sokyuu;
import jp.bravovel.wallet.model.WalletInfo;
import jp.bravovel.wallet.model.callback.GetAstTokenCallbackWithRedirect;
import jp.bravovel.wallet.ui.main.WalletMainActivity;
import jp.bravovel.wallet.util.BitmapUtil;
import jp.bravovel.wallet.util.FirebaseAnalyticsHelper;
import jp.bravovel.wallet.util.LogUtil;
import jp.bravovel.wallet.util.OkHttpUtil;
import jp.bravovel.wallet.util.PrefUtil;
import jp.bravovel.wallet.util.ReproUtil;
import jp.bravovel.wallet.util.StrUtil;
import jp.bravovel.wallet.util.WalletLogger;
import jp.bravovel.wallet.util.WalletToolBarPresetComposable;
import jp.bravovel.wallet.util.WalletUtil;
import jp.bravovel.wallet.util.trans.PointTransHelper;
import jp.bravovel.wallet.util.trans.WebViewBrowserTransHelper;
import jp.bravovel.wallet.view.PointSokyuuCloseView;
import jp.bravovel.wallet.view.WalletToolBar;
import jp.co.evvefen.smartplatform.bridge.CoreSupport;

public class DealsPointFragment extends Fragment {
    /** ポイント履歴リスト初期表示数 */
    private static final int POINT_LIST_DEFAULT_SIZE = 3;
    /** ポイント履歴リストさらに表示ボタン押下時表示追加数 */
    private static final int POINT_LIST_ADD_SIZE = 20;
    /** ポイント履歴リスト表示上限数 */
    private static final int POINT_LIST_MAX = 200;

    /**
     * Application context taken in onAttach. DAOs, Picasso loads and Core requests use it, so they
     * do not hold on to the activity.
     */
    private Context mContext;
    /**
     * The attaching activity, kept for calls that need an activity: opening web views, reading
     * window metrics and converting dp to pixels.
     */
    private Activity mActivity;
    private View mRootView;
    /**
     * Inflater from onCreateView, reused for service items, history rows and the more button.
     * onDestroyView clears it.
     */
    private LayoutInflater mLayoutInflater;
    /**
     * History rows built by setPointHistList, capped at POINT_LIST_MAX, and read one page at a
     * time by dispPointHistList.
     */
    private List<AuPointDetail> mPointHistList;
    /**
     * Result of the wallet info fetch. dispHoldPointData and dispInvalidPointData read the point
     * value and prepaid status from it, so they must run after mGetWalletInfoListener has set it.
     * onDestroyView does not clear it.
     */
    private WalletInfo mWalletInfo;
    /**
     * Handles for in-flight requests. Each is set when its request starts and set back to null by
     * cancelCore.
     */
    private Core mUpdateTopScreenCore;
    private Core mGetWalletInfoCore;
    private Core mUpdatePointCore;
    /**
     * Item id of the balloon shown in the charge guide, or null when there is none. The exchange
     * button records a use time against it.
     */
    private String useItemId = null;
    /**
     * True until the first startProgressBar call, which is the only call that hides the content
     * behind the indicator.
     */
    private Boolean firstLoad = true;
    private LinearLayout mFooterBorder;
    private LinearLayout mFooterLayout;
    private SwipeRefreshLayout mPointRefresh;
    private TextView mTextPointError;
    private LinearLayout mErrorLayout;
    /**
     * Set by the reload icon and the swipe gesture so that updatePointScreen takes the top screen
     * path. updatePointScreen clears it after reading it.
     */
    private boolean mRefreshUnderFlickFlg = false;
    /**
     * The first entry of the expiring point list, or null when that list is empty.
     */
    private InvalidPointInfo mInvalidPointInfo;
    /**
     * Index of the next history row to show. dispPointHistList advances it, and a non-add call to
     * setPointListMoreButton resets it to 0.
     */
    private int mHistoryPosition = 0;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        LogUtil.d("onAttach");
        // The cast requires the host context to be an Activity; any other context throws
        // ClassCastException here.
        mActivity = (Activity) context;
        mContext = context.getApplicationContext();
    }

    /*
       ViewPagerでFragmentを使用すると
       このメソッドが呼ばれることに注意！

       isResumed :このフラグで呼び出し元のViewPagerが表示を実行中化を判断。
       getUserVisibleHint:このフラグでユーザーが見えているFragmentか判断。
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // The reload runs only when the pager page is resumed, has just become visible, and
        // ApiRequestIntervalManager reports that the point data is due. updatePointScreen records
        // each request time with that manager.
        if (isResumed() && isVisibleToUser
                && ApiRequestIntervalManager.INSTANCE.shouldUpdatePontaPointUseInfo()) {
            // Calling onResume directly runs the whole visible-tab path again, including the
            // footer tab check, logging and the load.
            onResume();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        LogUtil.d("onCreateView");
        mLayoutInflater = inflater;
        // The view is not attached to the container; the fragment manager adds the returned view
        // itself.
        mRootView = inflater.inflate(R.layout.point, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        LogUtil.d("onViewCreated");
        // Sets the toolbar title and reload icon before the content views are wired.
        initToolBar();

        // Both header buttons send a Browse event, then open a web view for a string-resource URL
        // with a redirect callback built for the same URL.
        mRootView.findViewById(R.id.button_pay).setOnClickListener(v -> {
            WalletLogger.sendGaCxaCategoryActionLog("Browse", "PointUse", null);
            String moveUrl = getString(R.string.global_menu_use_point_url);
            WalletUtil.callWebView(mActivity, moveUrl, new GetAstTokenCallbackWithRedirect(mContext, moveUrl));
        });

        mRootView.findViewById(R.id.button_save).setOnClickListener(v -> {
            WalletLogger.sendGaCxaCategoryActionLog("Browse", "PointSave", null);
            String moveUrl = getString(R.string.deals_point_button_charge_point_url);
            WalletUtil.callWebView(mActivity, moveUrl, new GetAstTokenCallbackWithRedirect(mContext, moveUrl));
        });

        mPointRefresh = (SwipeRefreshLayout) mRootView.findViewById(R.id.point_refresh);
        mPointRefresh.setColorSchemeColors(WalletUtil.getColor(getContext(), R.color.au_brand));
        // Swipes go through refreshListener, which shows this fragment's own indicator rather than
        // the swipe spinner.
        mPointRefresh.setOnRefreshListener(refreshListener);

        mFooterBorder = mRootView.findViewById(R.id.deals_footer_border);
        mFooterLayout = mRootView.findViewById(R.id.deals_point_footer_layout);
        mTextPointError = mRootView.findViewById(R.id.textView_point_error);
        mErrorLayout = mRootView.findViewById(R.id.error_layout);
        // The indicator is shown as soon as the view exists. The data load itself starts later,
        // from onResume or setUserVisibleHint.
        startProgressBar();
    }

    public void initToolBar() {
        // 画面がAttachされていない場合（遷移直後など）再描画を行わない
        if (getActivity() == null) {
            return;
        }
        // The toolbar belongs to the host activity, so it is looked up there and not in mRootView.
        final WalletToolBar toolBar = getActivity().findViewById(jp.bravovel.wallet.R.id.toolbar);
        // toolBarの存在チェックを行う
        if (toolBar == null) {
            return;
        }
        // Installs the point tab title and the listener from createReloadIconClickListener. The
        // activity's drawer layout is passed along with them.
        WalletToolBarPresetComposable.INSTANCE.setActionBarMenuTitleReload(
                toolBar,
                (DrawerLayout) getActivity().findViewById(R.id.drawer_layout),
                getString(R.string.deals_title_point),
                createReloadIconClickListener()
        );
    }

    /**
     * スクロールしてフッタータブ領域付近に戻す
     */
    public void scrollToTop() {
        // 画面構築されていない場合（遷移直後など）何もしない
        if (mRootView == null) {
            return;
        }
        // スケルトンが表示されている場合、何もしない
        final RelativeLayout relativeLayout = (RelativeLayout)
                mRootView.findViewById(R.id.progress_indicator);
        if (relativeLayout != null && relativeLayout.getVisibility() == View.VISIBLE) {
            return;
        }

        ScrollView pointScroll = (ScrollView) mRootView.findViewById(R.id.pointScroll);
        if (pointScroll == null) {
            return;
        }
        // A second tap within CoreSupport's double-click window is ignored.
        if (CoreSupport.isFastDoubleClick()) {
            return;
        }
        // Scrolls the point content back to its very top.
        pointScroll.smoothScrollTo(0, 0);
    }

    /**
     * 更新ボタンのクリックイベントを生成
     *
     * @return 更新ボタンのクリックイベント
     */
    private WalletToolBar.OnReloadIconClickListener createReloadIconClickListener() {
        // Applies the same guards as the swipe gesture, plus the update dialog check, then
        // reloads. Because the flag is set before updatePointScreen, this reload always fetches
        // the top screen data first.
        return () -> {
            LogUtil.d("更新ボタン押下.");
            // アップデートダイアログを表示している場合押下させない。
            if (isShownVersionUpdateDialog()) {
                return;
            }
            // スケルトンが表示されている場合、何もしない
            final RelativeLayout relativeLayout = (RelativeLayout)
                    mRootView.findViewById(R.id.progress_indicator);
            if (relativeLayout != null && relativeLayout.getVisibility() == View.VISIBLE) {
                return;
            }
            // 連続押下無効
            if (CoreSupport.isFastDoubleClick()) {
                return;
            }
            startProgressBar();
            // This must be set before updatePointScreen, which reads the flag and then clears it.
            mRefreshUnderFlickFlg = true;
            updatePointScreen();
        };
    }

    @Override
    public final void onResume() {
        super.onResume();
        LogUtil.d("onResume");
        // ユーザー操作選択中のフッタータブ名が「ポイント」タブではない場合
        if (!isCurrentFooterTabSelected()) {
            return;
        }
        // Stops any swipe spinner left over, because loading is shown by this fragment's own
        // indicator.
        if (mPointRefresh != null) {
            mPointRefresh.setRefreshing(false);
        }
        // 更新されるべき場合のみ
        if (!shouldUpdate()) {
            return;
        }
        // Nothing loads or logs while the version update dialog is shown.
        if (isShownVersionUpdateDialog()) {
            return;
        }

        // ECMP
        WalletLogger.sendGaCxaDispLog("DealsPoint");
        FirebaseAnalyticsHelper.INSTANCE.logScreenEvent(GaFbConstants.Screen.DEALS_POINT.getScreenName());
        ReproUtil.sendEventTracking(ReproEventName.SCREEN_VIEW_POINT);

        // A stored push URL whose login scheme is POINT_MEISAI adds a display log tagged with the
        // stored push title.
        String pushUrl = PrefUtil.getSpValStr(getContext(), "pushUrl");
        SchemeType schemeType = SchemeType.getLoginScheme(pushUrl);
        String title = PrefUtil.getSpValStr(getContext(), "pushTitle");
        if (schemeType == SchemeType.POINT_MEISAI) {
            WalletLogger.sendGaCxaDispLog("DealsPoint_Push_" + title);
        }

        //　プロモーションカードの表示対象判定
        PrefUtil.putSpValBoolean(mContext, "point_screen_display_flg", true);

        //　プッシュ通知受信によるPontaポイントのバッジ表示を初期化
        PrefUtil.putSpValBoolean(mContext, "point_badge_display_flg_by_point_push", false);

        // Shows the indicator and starts the request chain that updatePointScreen chooses.
        if (shouldUpdate()) {
            LogUtil.d("onResume BG復帰");
            startProgressBar();
            updatePointScreen();
        } else {
            LogUtil.d("onResume 通常起動 更新なし");
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        LogUtil.d("onPause");

        // Cancels requests still in flight when the tab leaves the foreground. onStop repeats the
        // call; cancelCore does nothing for handles that are already null.
        cancelCore();
    }

    @Override
    public final void onStop() {
        super.onStop();
        LogUtil.d("onStop");

        cancelCore();
    }

    /**
     * For the top screen and point screen requests, HTTP calls with the matching tag are cancelled
     * first, then the Core, and the handle is cleared so a repeat call skips it. The wallet info
     * request has no tag to cancel, so only its Core is cancelled.
     */
    private void cancelCore() {
        if (mUpdateTopScreenCore != null) {
            OkHttpUtil.cancelCallWithTag(ApiRequestTag.TOP_SCREEN);
            mUpdateTopScreenCore.cancel();
            mUpdateTopScreenCore = null;
        }

        if (mUpdatePointCore != null) {
            OkHttpUtil.cancelCallWithTag(ApiRequestTag.POINT_SCREEN);
            mUpdatePointCore.cancel();
            mUpdatePointCore = null;
        }

        if (mGetWalletInfoCore != null) {
            mGetWalletInfoCore.cancel();
            mGetWalletInfoCore = null;
        }
    }

    @Override
    public final void onDestroyView() {
        // Drops the view references and the history paging state with the view. The next
        // onCreateView and load rebuild them, while mWalletInfo and the request handles are kept.
        super.onDestroyView();

        mInvalidPointInfo = null;
        mPointHistList = null;
        mRootView = null;
        mLayoutInflater = null;
        mHistoryPosition = 0;
        mPointRefresh = null;
        mFooterBorder = null;
        mFooterLayout = null;
        mFooterBorder = null;
        mTextPointError = null;
        mErrorLayout = null;
    }

    /**
     * Listener for the top screen request. Result codes 0 and 100 chain into the point screen
     * update; any other code shows the error layout with that code as text.
     */
    private Core.FinishedListener mUpdateTopScreenListener = resultParam -> {
        LogUtil.d("mUpdateTopScreenListener");
        final int resultCode = resultParam.getResultCode();
        if (resultCode == 0 || resultCode == 100) {
            // The handle is stored so that cancelCore can also stop this second step.
            mUpdatePointCore = new Core(mContext, null, this.mUpdatePointListener, Action.UPDATE_POINT_SCREEN_INFO);
            mUpdatePointCore.executeWithParameter(createPointScreenRequest());
        } else {
            showErrorLayout(String.valueOf(resultCode));
        }
    };

    /**
     * Picks the request path and records the request time. When both stored card statuses are
     * readable and no reload flag is set, only the point screen is updated. Otherwise the top
     * screen data is fetched first, and its listener chains to the point screen update.
     */
    private void updatePointScreen() {
        DbManager dbManager = new DbManager(mContext);
        // プリペイドカードのステータス
        PrepaidCardStatus prepaidCardStatus = PrepaidCardStatus.ERROR;
        // クレジットカードのステータス
        CreditCardStatus creditCardStatus = CreditCardStatus.ERROR;
        PrepaidInfoDao prepaidInfoDao = new PrepaidInfoDao(dbManager);
        PrepaidInfoEntity prepaidInfo = prepaidInfoDao.getPrepaidInfo(DataType.NEW);
        // With no prepaid row the status stays ERROR, which forces the top screen path. The credit
        // row below works the same way.
        if (prepaidInfo != null) {
            prepaidCardStatus = PrepaidCardStatus.Companion.valueOf(prepaidInfo.getPrepaidCardStatus());
        }
        CreditInfoDao creditInfoDao = new CreditInfoDao(dbManager);
        CreditInfoEntity creditInfo = creditInfoDao.getCreditInfo();
        if (creditInfo != null) {
            creditCardStatus = CreditCardStatus.Companion.valueOf(creditInfo.getCreditCardStatus());
        }

        // プリペイドカード、クレジットカードステータスがERRORの場合はTopScreenDataからポイントを取得する。
        // フリック更新時も同様とする。
        if (!mRefreshUnderFlickFlg
                && prepaidCardStatus != PrepaidCardStatus.ERROR
                && creditCardStatus != CreditCardStatus.ERROR) {
            LogUtil.d("ポイント情報更新");
            mUpdatePointCore = new Core(mContext, null, mUpdatePointListener, Action.UPDATE_POINT_SCREEN_INFO);
            mUpdatePointCore.executeWithParameter(createPointScreenRequest());
        } else {
            LogUtil.d("プリペ・クレカ・ポイント情報更新");
            mUpdateTopScreenCore = new Core(mContext, null, mUpdateTopScreenListener, Action.GET_TOP_SCREEN_INFO);
            mUpdateTopScreenCore.executeWithParameter(getTopScreenDataParam());
        }
        // Cleared here so that the next onResume load can take the direct path again when the
        // statuses allow.
        mRefreshUnderFlickFlg = false;
        dbManager.closeDb();
        // APIのリクエストを実行したことを通知
        ApiRequestIntervalManager.INSTANCE.updatePontaPointUseInfoIntervalTime();
    }

    /**
     * Requests the user, prepaid, credit, point and wow point sections together in one top screen
     * call.
     */
    private GetTopScreenDataParam getTopScreenDataParam() {
        return new GetTopScreenDataParam.Builder()
                .setUserFlg(true)
                .setPrepaidFlg(true)
                .setCreditFlg(true)
                .setPointFlg(true)
                .setWowPointFlg(true)
                .build();
    }

    /**
     * The request carries the user status code of the NEW prepaid row, or null when that row is
     * absent.
     */
    private PointScreenRequest createPointScreenRequest() {
        DbManager dbManager = new DbManager(mContext);
        PrepaidInfoDao prepaidInfoDao = new PrepaidInfoDao(dbManager);
        PrepaidInfoEntity prepaidInfo = prepaidInfoDao.getPrepaidInfo(DataType.NEW);
        String userStatusCode = (prepaidInfo == null) ? null : prepaidInfo.getUserStatusCode();
        return new PointScreenRequest(userStatusCode);
    }

    /**
     * The point screen result is not inspected here. The wallet info fetch follows in every case,
     * and its point status decides between an error and the display.
     */
    private Core.FinishedListener mUpdatePointListener = resultParam -> {
        LogUtil.d("mUpdatePointListener");
        mGetWalletInfoCore = new Core(mContext, null, this.mGetWalletInfoListener, Action.GET_WALLET_INFO);
        mGetWalletInfoCore.execute();
    };

    private Core.FinishedListener mGetWalletInfoListener = resultParam -> {
        LogUtil.d("mGetWalletInfoListener");
        // The result object is cast to WalletInfo and kept for the display steps that follow.
        mWalletInfo = (WalletInfo) resultParam;

        // システムエラーが返却された場合の処理
        PointStatus pointStatus = mWalletInfo.getPointStatus();
        LogUtil.d("pointStatus: " + pointStatus.getStatus());
        // Corporate users get a plain message with no reload, and pending requests are cancelled
        // before it is shown.
        if (pointStatus == PointStatus.CORPORATE_USER) {
            cancelCore();
            showErrorText();
        } else if (pointStatus == PointStatus.ERROR
                || pointStatus == PointStatus.MAINTENANCE) {
            // ERROR and MAINTENANCE pass their numeric status as the code. showErrorLayout
            // compares that code with the maintenance status to pick the message and decide
            // whether reload is allowed.
            showErrorLayout(String.valueOf(pointStatus.getStatus()));
        } else {
            dispPointScreen();
        }
    };

    /**
     * Copies at most POINT_LIST_MAX rows from the point history table into AuPointDetail objects,
     * replacing mPointHistList. With 250 stored rows, only the first 200 are kept.
     */
    private void setPointHistList() {
        if (mRootView == null) {
            return;
        }
        DbManager dbManager = new DbManager(mContext);
        PointHistDao pointHistDao = new PointHistDao(dbManager);
        List<PointHistInfo> pointHistList = pointHistDao.getPointHistList();
        mPointHistList = new ArrayList<>();
        for (int i = 0; i < POINT_LIST_MAX; i++) {
            // Stops early when the table holds fewer rows than the cap. With 5 rows, the loop ends
            // at i = 5.
            if (pointHistList.size() < i + 1) {
                break;
            }
            PointHistInfo pointHistInfo = pointHistList.get(i);
            AuPointDetail auPointDetail = new AuPointDetail();
            auPointDetail.setPointHpnDate(pointHistInfo.getPointHpnDate());
            auPointDetail.setPointProcName(pointHistInfo.getPointProcName());
            auPointDetail.setPoint(pointHistInfo.getPointNumValue());
            auPointDetail.setCommodity(pointHistInfo.getCommodity());
            auPointDetail.setPointType(pointHistInfo.getPointType());
            mPointHistList.add(auPointDetail);
        }
    }

    /**
     * Reads the expiring points, then fills each section in order. setPointHistList must build the
     * list before setPointListMoreButton reads it. The footer appears and the indicator hides only
     * after every section is set.
     */
    private void dispPointScreen() {
        DbManager dbManager = new DbManager(mContext);
        InvalidPointList invalidPointList = InvalidPointList.newInstance();
        InvalidPointInfoDao invalidPointInfoDao = new InvalidPointInfoDao(dbManager);
        invalidPointInfoDao.getInvalidPointList(invalidPointList);
        List<InvalidPointInfo> invalidPointInfos = invalidPointList.getPInvalidPointInfos();
        // 次回失効ポイントは直近で失効するポイントを１つのみ表示
        if (invalidPointInfos.size() > 0) {
            mInvalidPointInfo = invalidPointInfos.get(0);
        } else {
            mInvalidPointInfo = null;
        }

        // ポイント訴求を表示
        dispPointSokyuu();
        // ポイント履歴リストを作成
        setPointHistList();

        // 保有ポイント情報を表示
        dispHoldPointData();
        // 次回失効ポイント・失効ポイントチャージ情報
        dispInvalidPointData();
        // wowma!ショッピングリンク表示
        dispWowmaShopping();
        // ポイント対象サービス一覧表示
        dispSavePointList();
        // ポイント履歴リストを表示
        setPointListMoreButton(false);

        // The view may already be gone when the fetch finishes. The section methods above return
        // early in that case, and this block is skipped.
        if (mRootView != null) {
            // フッターを表示する
            mFooterBorder.setVisibility(View.VISIBLE);
            mFooterLayout.setVisibility(View.VISIBLE);
            // データ再取得時のインジケータを消す
            setProgressIndicator(false);
            // SWipeRefresh有効
            mPointRefresh.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The header switches between two labels depending on whether the NEW point info has usable
     * common points. The date is today in yyyy/MM/dd form, and the amount uses the default
     * locale's grouping, so 12345 becomes 12,345 in locales that group digits with commas.
     */
    private void dispHoldPointData() {
        if (mRootView == null) {
            return;
        }
        String currentDate = new SimpleDateFormat("yyyy'/'MM'/'dd", Locale.JAPAN).format(new Date());
        NumberFormat format = NumberFormat.getNumberInstance();

        TextView sppHeader = mRootView.findViewById(R.id.hold_point_header);
        TextView sppDate = mRootView.findViewById(R.id.hold_point_date);
        TextView sppPoint = mRootView.findViewById(R.id.hold_point_value);

        DbManager dbManager = new DbManager(getActivity());
        PointInfoDao pointDao = new PointInfoDao(dbManager);
        sppHeader.setText(pointDao.getPointInfo(DataType.NEW).hasUseableCmnPoint()
                ? getString(R.string.hold_au_point) : getString(R.string.hold_point));

        sppDate.setText(currentDate);
        sppPoint.setText(getString(R.string.hold_point_amount, format.format(mWalletInfo.getPointValue())));

        TextViewKt.typeface(sppDate, FontType.AVENIR_LIGHT);
        TextViewKt.typeface(sppPoint, FontType.AVENIR_LIGHT);
    }

    private void dispInvalidPointData() {
        if (mRootView == null) {
            return;
        }
        TextView invalidPoint = (TextView) mRootView.findViewById(R.id.invalid_point_text);
        // 失効ポイントがある場合
        if (mInvalidPointInfo != null) {
            NumberFormat format = NumberFormat.getNumberInstance();
            String toBeInvalidDate = mInvalidPointInfo.getToBeInvalidDate();
            // The shown total adds the au ID part and the common part; for example, 100 and 50
            // give 150.
            int allPoint = mInvalidPointInfo.getToBeInvalidAuIdPoint() + mInvalidPointInfo.getToBeInvalidCmnPoint();
            // toBeInvalidDate is read as a yyyyMMdd value, so characters 4 to 6 and 6 to 8 become
            // the MM/dd shown in the message.
            String strDate = String.format("%s/%s",
                    toBeInvalidDate.substring(4, 6),
                    toBeInvalidDate.substring(6, 8));

            invalidPoint.setText(WalletUtil.fromHtml(getString(R.string.invalid_point,
                    format.format(allPoint),
                    strDate)));
        } else {
            // 失効ポイントが無い場合
            invalidPoint.setText(getString(R.string.invalid_point_empty));
        }

        View pointChargeLayout = mRootView.findViewById(R.id.point_charge_layout);
        // The charge guide appears only with at least 120 points and a prepaid card in IN_USE or
        // USE_RESTRICTION. With 119 points, or any other card status, it is hidden.
        if ((mWalletInfo.getPointValue() >= 120)
                && ((mWalletInfo.getPrepaid().getPrepaidCardStatus() == PrepaidCardStatus.IN_USE)
                || (mWalletInfo.getPrepaid().getPrepaidCardStatus() == PrepaidCardStatus.USE_RESTRICTION))) {
            showPointChargeLayout(pointChargeLayout);
        } else {
            // 以下いずれかの場合、チャージ案内を非表示
            // ・保有ポイントが120p未満の場合
            // ・プリペイドカードが「OK」、「利用制限あり」状態以外の場合
            pointChargeLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Fills the charge guide. When a balloon row exists, its text is shown and the layout is 138dp
     * tall; without one, the info part is hidden and the layout is 58dp.
     */
    private void showPointChargeLayout(View layout) {
        View infoLayout = mRootView.findViewById(R.id.point_charge_info_layout);
        DbManager dbManager = new DbManager(mContext);
        PointUseInfoDao pointUseInfoDao = new PointUseInfoDao(dbManager);
        PointUseInfo pointUseInfo = pointUseInfoDao.getBalloonInfo();

        // Reset first, so a balloon id from an earlier load does not stay behind when the DAO now
        // returns none.
        useItemId = null;
        if (pointUseInfo != null) {
            String itemId = pointUseInfo.getItemId();
            String text = pointUseInfo.getDetailText();
            TextView pointUseText = (TextView) mRootView.findViewById(R.id.point_use_text);
            pointUseText.setText(text);
            useItemId = itemId;
        }

        if (useItemId != null) {
            infoLayout.setVisibility(View.VISIBLE);
            // The height is set on the existing layout params, then applied when the layout
            // becomes visible on the next line.
            layout.getLayoutParams().height = WalletUtil.dpToPx(mActivity, 138);
        } else {
            infoLayout.setVisibility(View.GONE);
            layout.getLayoutParams().height = WalletUtil.dpToPx(mActivity, 58);
        }
        layout.setVisibility(View.VISIBLE);

        Button button = mRootView.findViewById(R.id.point_charge_button);
        // Both buttons get fresh listeners on each load, which replace the earlier ones.
        button.setOnClickListener(view -> {
            String url = getString(R.string.charge_point_url);
            WalletUtil.callWebView(mActivity, url, new GetAstTokenCallbackWithRedirect(mContext, url));
            WalletLogger.sendGaCxaCategoryActionLog("Browse", "ChargeInvalidPoint", null);
        });

        Button exchangeButton = mRootView.findViewById(R.id.point_exchange_button);

        exchangeButton.setOnClickListener(view -> {
            String url = getString(R.string.charge_point_exchange_url);
            WalletUtil.callWebView(mActivity, url, new GetAstTokenCallbackWithRedirect(mContext, url));
            // A tap with a balloon item records the current time, in yyyyMMddHHmm form, against
            // that item through PointUseInfoDao.update.
            if (!StrUtil.isEmpty(useItemId)) {
                Calendar cal = Calendar.getInstance();
                String date = new SimpleDateFormat("yyyyMMddHHmm", Locale.JAPAN).format(cal.getTime());
                new PointUseInfoDao(new DbManager(mContext)).update(useItemId, date);
            }
            WalletLogger.sendGaCxaCategoryActionLog(
                    GaFbConstants.Category.POINT_CLICK.getCategoryName(),
                    GaFbConstants.Action.POINT_EXCHANGE.getActionName(),
                    null);
        });
    }

    /**
     * Only wires the shopping link: a tap opens its URL in a web view and logs a POINT_CLICK
     * event.
     */
    private void dispWowmaShopping() {
        if (mRootView == null) {
            return;
        }
        View wowmaPointLink = mRootView.findViewById(R.id.wowma_point_link);
        wowmaPointLink.setOnClickListener(view -> {
            String url = getString(R.string.wowma_shopping_point_url);
            WalletUtil.callWebView(mActivity, url, new GetAstTokenCallbackWithRedirect(mContext, url));
            WalletLogger.sendGaCxaCategoryActionLog(
                    GaFbConstants.Category.POINT_CLICK.getCategoryName(),
                    GaFbConstants.Action.POINT_WOWMA_SHOPPING.getActionName(),
                    null);
        });
    }

    /**
     * ポイント対象サービス一覧をDBより取得して表示する
     */
    private void dispSavePointList() {

        if (mRootView == null) {
            return;
        }
        // Lays out the point services as a three-column grid inside a RelativeLayout. Each item
        // gets its icon, title and New badge, plus a click handler that opens its link and records
        // a confirm time. Each item also adds its analytics entry to sendParamArray, which is sent
        // as one batch after the loop.
        final DbManager dbManager = new DbManager(mContext);
        final PointServiceInfoDao pointServiceInfoDao = new PointServiceInfoDao(dbManager);
        final List<PointServiceInfo> pointServiceInfoList = pointServiceInfoDao.getPointServiceList();
        final SparseArray<String> sendParamArray = new SparseArray<>();

        // ポイント対象サービス一覧の Label
        final TextView savePointLabel = mRootView.findViewById(R.id.save_point_label);
        // ポイント対象サービス一覧の 一覧
        final RelativeLayout savePointLayout = mRootView.findViewById(R.id.save_point_layout);

        // Cleared first because this runs on every load; without it, a second set of items would
        // stack on the first.
        savePointLayout.removeAllViews();

        if (pointServiceInfoList.size() == 0) {
            // リストが存在しないため、Labelを非表示に
            savePointLabel.setVisibility(View.GONE);

        } else {
            savePointLabel.setVisibility(View.VISIBLE);
        }

        // 画面の表示幅を取得
        DisplayMetrics metrics = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Item sizes come from the full screen width in pixels, not from the container's width.
        final int width = metrics.widthPixels;
        // A 5dp gap; two thirds and one third of it become the item margins.
        final int spacing = WalletUtil.dpToPx(mActivity, 5);

        // 取得したポイント対象サービス情報を表示
        for (int index = 0; index < pointServiceInfoList.size(); index++) {

            final PointServiceInfo pointServiceInfo = pointServiceInfoList.get(index);

            final View pointSaveItem = mLayoutInflater.inflate(R.layout.point_save, null);
            final TextView itemTitle = pointSaveItem.findViewById(R.id.point_save_item_title);
            final ImageView itemIcon = pointSaveItem.findViewById(R.id.point_save_item_icon);

            // アイコンサイズ変更のためTargetクラスを用意
            itemIcon.setTag(new Target() {
                // Scales the bitmap to one third of the screen width minus the gap, keeping its
                // aspect ratio. On a 1080px screen with a 15px gap, a 200x100 image becomes
                // 345x172.
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    // 1サービスあたりの幅で算出(代理店画像ピッタリ表示用)
                    int resizeWidth = width / POINT_LIST_DEFAULT_SIZE - spacing;
                    // 幅を縮尺に合わせ高さ算出
                    int resizeHeight = (int) ((float) resizeWidth / bitmap.getWidth() * bitmap.getHeight());
                    Bitmap result = BitmapUtil.resize(bitmap, resizeWidth, resizeHeight);

                    if (itemIcon != null) {
                        itemIcon.setImageBitmap(result);
                    }
                }

                @Override
                public void onBitmapFailed(Drawable errorDrawable) {
                    // getResources needs the fragment to be attached, so a failure that arrives
                    // after detaching is ignored and the icon stays empty.
                    if (isAdded() && getContext() != null) {
                        // リソースから横用画像を取得
                        Bitmap bitmapFromResource = BitmapFactory.decodeResource(getResources(), R.drawable.no_image_horizontal);
                        // 1サービスあたりの幅で算出(代理店画像ピッタリ表示用)
                        int resizeWidth = width / POINT_LIST_DEFAULT_SIZE - spacing;
                        // 幅を縮尺に合わせ高さ算出
                        int resizeHeight = (int) ((float) resizeWidth / bitmapFromResource.getWidth() * bitmapFromResource.getHeight());
                        Bitmap result = BitmapUtil.resize(bitmapFromResource, resizeWidth, resizeHeight);
                        if (itemIcon != null) {
                            itemIcon.setImageBitmap(result);
                        }
                    }
                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {
                    // pass
                }
            });

            // 画像を取得
            if (TextUtils.isEmpty(pointServiceInfo.getDispImg())) {
                // リソースからの取得となるため横用リソースを使用する
                Picasso.with(mContext).load(R.drawable.no_image_horizontal).into((Target) itemIcon.getTag());
            } else {
                // The Target is read back from the view's tag, which keeps it strongly referenced
                // by the icon view during the load; Picasso holds Targets only weakly.
                Picasso.with(mContext)
                        .load(pointServiceInfo.getDispImg())
                        .into((Target) itemIcon.getTag());
            }
            final ImageView pointSaveNewBadge = pointSaveItem.findViewById(R.id.point_save_new_badge);
            // タイトルを取得
            itemTitle.setText(pointServiceInfo.getTitleText());
            // 日付の判定
            long currentDate = TextUtils.isEmpty(pointServiceInfo.getLastConfirmTime()) ? 0L : Long.parseLong(pointServiceInfo.getLastConfirmTime());
            long lastUpdateDate = TextUtils.isEmpty(pointServiceInfo.getLastUpdateTime()) ? 0L : Long.parseLong(pointServiceInfo.getLastUpdateTime());

            if (lastUpdateDate > currentDate) {
                // 最終確認日時より更新日時が新しいためNewを表示
                pointSaveNewBadge.setVisibility(View.VISIBLE);
            } else {
                // 更新日時が最終確認日時以前のためNewを非表示
                pointSaveNewBadge.setVisibility(View.GONE);
            }

            // item毎の設定
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width / POINT_LIST_DEFAULT_SIZE - spacing, ViewGroup.LayoutParams.MATCH_PARENT);
            final int itemNumber = index;
            // Views get ids of 100 plus their index, so that later rows can anchor BELOW the item
            // three positions earlier.
            pointSaveItem.setId(100 + itemNumber);
            // The history page size of 3 also serves as the column count. Index 4 sits in column 4
            // - 4/3*3 = 1, below id 101, with a left margin of width/3*1 + spacing*2/3; with a
            // width of 1080 and a spacing of 15 that is 370px.
            if (index > (POINT_LIST_DEFAULT_SIZE - 1)) {
                final int countPage = itemNumber - itemNumber / POINT_LIST_DEFAULT_SIZE * POINT_LIST_DEFAULT_SIZE;
                // 1行上の同じ列のitemの下に配置
                final int top = itemNumber - POINT_LIST_DEFAULT_SIZE;
                layoutParams.addRule(RelativeLayout.BELOW, 100 + top);
                layoutParams.setMargins(width / POINT_LIST_DEFAULT_SIZE * countPage + spacing * 2 / 3, spacing * 2 / 3, 0, spacing / 3);
            } else {
                // 1行目のitem
                layoutParams.setMargins(width / POINT_LIST_DEFAULT_SIZE * itemNumber + spacing * 2 / 3, spacing * 2 / 3, 0, spacing / 3);
            }
            pointSaveItem.setLayoutParams(layoutParams);
            savePointLayout.addView(pointSaveItem);

            pointSaveItem.setOnClickListener(view -> {
                if (!TextUtils.isEmpty(pointServiceInfo.getOutUrl())) {
                    if (pointServiceInfo.getOutUrl().contains("http://")
                            || pointServiceInfo.getOutUrl().contains("https://")) {

                        String url = pointServiceInfo.getOutUrl();
                        WalletUtil.callWebView(mActivity, url, new GetAstTokenCallbackWithRedirect(mContext, url));

                    } else if (pointServiceInfo.getOutUrl().equals("auwallet://point-movie")) {
                        PointTransHelper.INSTANCE.movePointMovie(mActivity);
                        // ポイントのトップ画面からおまとめスキーム起動・ECMP
                        WalletLogger.sendGaCxaDispLog("Douga_Bonus_Scheme");
                    } else if (pointServiceInfo.getOutUrl().equals("auwallet://point-chirashi")) {
                        PointTransHelper.INSTANCE.moveFlyerMyArea(mActivity);
                        WalletLogger.sendGaCxaDispLog("Chirashi_Bonus_Scheme");
                    } else {
                        // flyer,サンクキングなどスキームを想定
                        WalletCommon.schemeStarting(mActivity, pointServiceInfo.getOutUrl());
                    }
                }

                // Logged before the badge is hidden, so the event still carries + when the item
                // was new.
                setPointServiceSendParam(pointServiceInfo, pointSaveNewBadge);

                Calendar cal = Calendar.getInstance();
                String date = new SimpleDateFormat("yyyyMMddHHmm", Locale.JAPAN).format(cal.getTime());
                // Stores the current time, in yyyyMMddHHmm form, for this item through the DAO;
                // the badge is then hidden at once, without a reload.
                pointServiceInfoDao.update(pointServiceInfo.getItemId(), date);
                // Newを非表示
                pointSaveNewBadge.setVisibility(View.GONE);
            });

            // ECMP 送信処理
            setPointServiceSendParam(pointServiceInfo, pointSaveNewBadge, sendParamArray);
        }
        // ECMP
        // CustomDimention送信処理
        WalletLogger.sendPointCustomDimension(sendParamArray);
    }

    /**
     * ポイント対象サービス表示時に送信するパラメータを作成
     *
     * @param pointServiceInfo  ポイント対象サービス情報
     * @param pointSaveNewBadge Newバッジ
     * @param sendParamArray    ECMP 送信するパラメータリスト
     */
    private void setPointServiceSendParam(final PointServiceInfo pointServiceInfo,
                                          final ImageView pointSaveNewBadge,
                                          final SparseArray<String> sendParamArray) {

        // Item ids take the form "<int>_<value>". For example, "12_abc" with the New badge visible
        // is stored at key 12 as "abc+" followed by the detail text. Badge hidden gives "-". An
        // equal key overwrites the earlier entry in the SparseArray, and a NumberFormatException
        // from the key or an id without an underscore is logged and skipped here.
        final StringBuilder sendParam = new StringBuilder();
        try {
            String[] id = pointServiceInfo.getItemId().split("_");
            int key = Integer.parseInt(id[0]);
            String value = id[1];
            if (!TextUtils.isEmpty(value)) {
                // ECMP パラメータの連結
                // ID
                sendParam.append(value);
                // ID+, ID-
                if (pointSaveNewBadge.getVisibility() == View.VISIBLE) {
                    sendParam.append("+");
                    sendParam.append(pointServiceInfo.getDetailText());
                } else {
                    sendParam.append("-");
                    sendParam.append(pointServiceInfo.getDetailText());
                }
                // ECMP 送信リストにパラメータを登録
                sendParamArray.put(key, sendParam.toString());
            }

        } catch (final NumberFormatException | ArrayIndexOutOfBoundsException e) {
            LogUtil.e(e);
        }
    }

    /**
     * ポイント対象サービスクリック後に送信するパラメータを作成
     *
     * @param pointServiceInfo  ポイント対象サービス情報
     * @param pointSaveNewBadge Newバッジ
     */
    private void setPointServiceSendParam(final PointServiceInfo pointServiceInfo,
                                          final ImageView pointSaveNewBadge) {

        // Builds the same text as the display variant, without the numeric key. For example,
        // "12_abc" with the badge hidden gives "abc-" followed by the detail text, which is sent
        // as the action DealsPoint_ plus that text. An id without an underscore is logged and
        // nothing is sent, and an empty second part leaves the builder empty, which also sends
        // nothing.
        final StringBuilder sendParam = new StringBuilder();
        try {
            String value = pointServiceInfo.getItemId().split("_")[1];
            if (!TextUtils.isEmpty(value)) {
                // ECMP パラメータの連結
                // ID
                sendParam.append(value);
                // ID+, ID-
                if (pointSaveNewBadge.getVisibility() == View.VISIBLE) {
                    sendParam.append("+");
                    sendParam.append(pointServiceInfo.getDetailText());
                } else {
                    sendParam.append("-");
                    sendParam.append(pointServiceInfo.getDetailText());
                }
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            LogUtil.e(e);
            return;
        }
        if (!TextUtils.isEmpty(sendParam.toString())) {
            WalletLogger.sendGaCxaCategoryActionLog("Browse", "DealsPoint_" + sendParam.toString(), null);
        }
    }

    /**
     * ポイント履歴リスト
     *
     * @param isAddCall さらに表示ボタン押下時処理であることを表す
     */
    private void setPointListMoreButton(boolean isAddCall) {

        if (mRootView == null) {
            return;
        }
        LinearLayout historyList = mRootView.findViewById(R.id.point_history_layout);
        TextView historyEmpty = mRootView.findViewById(R.id.point_history_empty);
        if (!isAddCall) {
            // 初期表示か再取得の場合にListのみ初期化
            mHistoryPosition = 0;
            historyList.removeAllViews();
        }

        // The remaining count is measured before dispPointHistList advances mHistoryPosition. With
        // 50 rows, the first call shows 3 and adds a button (47 > 3). Taps then show rows 3 to 22
        // and 23 to 42, each with a new button (47 > 20, 27 > 20), and the last tap shows 43 to 49
        // with no button (7 > 20 is false).
        int listSize = mPointHistList.size();
        int remainSize = listSize - mHistoryPosition;
        int historyListSize = (isAddCall) ? POINT_LIST_ADD_SIZE : POINT_LIST_DEFAULT_SIZE;

        if (mPointHistList == null || listSize == 0) {
            // リストがない場合メッセージ表示
            historyEmpty.setVisibility(View.VISIBLE);
            historyList.setVisibility(View.GONE);
        } else {
            // リストがある場合ボタン制御
            historyEmpty.setVisibility(View.GONE);
            historyList.setVisibility(View.VISIBLE);

            // リスト表示
            dispPointHistList(historyList, isAddCall);

            // 残りがあればさらに表示ボタンを追加
            if (remainSize > historyListSize) {
                // The button is appended after the rows just added, so each page ends with its own
                // button. Exactly 20 remaining rows add no button.
                addMoreButton(historyList);
            }
        }
    }

    /**
     * ポイント履歴リストを表示
     */
    private void dispPointHistList(LinearLayout historyList, boolean isAddCall) {

        // An add call starts at mHistoryPosition and shows up to 20 more rows; a first call starts
        // at 0 and shows up to 3. The end is capped at the list size, so 10 rows show 0 to 2, then
        // 3 to 9.
        int startCount = (isAddCall) ? POINT_LIST_DEFAULT_SIZE : 0;
        if (mHistoryPosition > 0) {
            startCount = mHistoryPosition;
        }
        int listCount = (isAddCall) ? startCount + POINT_LIST_ADD_SIZE : POINT_LIST_DEFAULT_SIZE;
        if (listCount > mPointHistList.size()) {
            listCount = mPointHistList.size();
        }
        NumberFormat format = NumberFormat.getNumberInstance();
        for (int count = startCount; count < listCount; count++) {

            View viewPointListItem = mLayoutInflater.inflate(R.layout.point_list_item, null);
            historyList.addView(viewPointListItem);

            final AuPointDetail pointHistInfo = mPointHistList.get(count);
            TextView date = viewPointListItem.findViewById(R.id.point_list_item_date);
            TextView type = viewPointListItem.findViewById(R.id.point_list_item_type);
            TextView value = viewPointListItem.findViewById(R.id.point_list_item_value);
            TextView process = viewPointListItem.findViewById(R.id.point_list_item_process);

            // Turns a yyyyMMdd-shaped value into yyyy/MM/dd; shorter values are shown as they are.
            String AplDate = (pointHistInfo.getPointHpnDate() == null) ? "" : pointHistInfo.getPointHpnDate();
            if (AplDate.length() >= 8) {
                AplDate = String.format("%s/%s/%s",
                        AplDate.substring(0, 4),
                        AplDate.substring(4, 6),
                        AplDate.substring(6, 8));
            }
            String pointType = (pointHistInfo.getPointProcName() == null) ? "" : pointHistInfo.getPointProcName();
            // Amounts get the default locale's grouping and a trailing p; for example, -1500
            // becomes -1,500p in locales that group digits with commas.
            String pointValue = format.format(pointHistInfo.getPoint()) + "p";
            String commodity = (pointHistInfo.getCommodity() == null) ? "" : pointHistInfo.getCommodity();

            // Commodity names longer than 27 characters drop to a 10dip font; shorter ones keep
            // the layout's size.
            if (commodity.length() > 27) {
                process.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
            }

            // タイプ2（Ponta×auポイント）の場合は、文字色変更処理をスキップ
            if (!"2".equals(pointHistInfo.getPointType())) {
                // Positive amounts use the obtain color, while zero and negative amounts use the
                // use color.
                if (pointHistInfo.getPoint() > 0) {
                    type.setTextColor(ContextCompat.getColor(mContext, R.color.point_hist_obtain_point_color));
                    value.setTextColor(ContextCompat.getColor(mContext, R.color.point_hist_obtain_point_color));
                } else {
                    type.setTextColor(ContextCompat.getColor(mContext, R.color.point_hist_use_point_color));
                    value.setTextColor(ContextCompat.getColor(mContext, R.color.point_hist_use_point_color));
                }
            }

            date.setText(AplDate);
            type.setText(pointType);
            value.setText(pointValue);
            process.setText(commodity);

            TextViewKt.typeface(date, FontType.AVENIR_LIGHT);
            TextViewKt.typeface(type, FontType.SHIN_GOTHIC);
            TextViewKt.typeface(value, FontType.AVENIR_LIGHT);
            TextViewKt.typeface(process, FontType.SHIN_GOTHIC);

            // After the loop, the increment below makes mHistoryPosition the last shown index plus
            // one, which is the next start. With rows 0 to 2 shown, it goes from 2 to 3.
            mHistoryPosition = count;
        }
        // 次回の開始はmHistoryPosition+1から
        mHistoryPosition++;
    }

    /**
     * さらに表示ボタンを追加
     */
    private void addMoreButton(LinearLayout popupList) {

        final View buttonView = mLayoutInflater.inflate(R.layout.more_button, null);
        popupList.addView(buttonView);
        Button button = buttonView.findViewById(R.id.btn);
        // A tap shows the next page, then hides the tapped button; the new page brings its own
        // button if rows remain.
        button.setOnClickListener(view -> {
            setPointListMoreButton(true);
            view.setVisibility(View.GONE);
        });
    }

    /**
     * ポイント訴求表示
     */
    public void dispPointSokyuu() {

        if (mRootView == null) {
            return;
        }

        final DbManager dbManager = new DbManager(mContext);
        final SokyuuDao sokyuuDao = new SokyuuDao(dbManager);
        // Fetches the point star banner that the DAO selects for display. The code below reads it
        // without a null check.
        final Sokyuu sokyuu = sokyuuDao.getSokyuuToBeDisplayed(String.valueOf(WalletConstants.SOKYUU_TYPE_POINT_STAR));

        final TextView pointSokyuuText = mRootView.findViewById(R.id.point_sokyuu_text);
        final PointSokyuuCloseView pointSokyuuClose = mRootView.findViewById(R.id.point_sokyuu_close);
        final RelativeLayout pointSokyuuLayout = mRootView.findViewById(R.id.point_sokyuu_layout);
        final ImageView pointSokyuuIcon = mRootView.findViewById(R.id.point_sokyuu_icon);
        final ImageView pointSokyuuNoIcon = mRootView.findViewById(R.id.point_sokyuu_no_icon);

        // Without an image URL, the placeholder icon is shown. Otherwise the Picasso callback
        // switches between the loaded icon and the placeholder.
        if (TextUtils.isEmpty(sokyuu.getSokyuuImg())) {
            pointSokyuuIcon.setVisibility(View.GONE);
            pointSokyuuNoIcon.setVisibility(View.VISIBLE);
        } else {
            // 画像の取得結果に応じてアイコンを切り替える
            Picasso.with(mContext).load(sokyuu.getSokyuuImg())
                    .into(pointSokyuuIcon, new Callback() {
                        @Override
                        public void onSuccess() {
                            if (pointSokyuuIcon != null) {
                                pointSokyuuIcon.setVisibility(View.VISIBLE);
                            }
                            if (pointSokyuuNoIcon != null) {
                                pointSokyuuNoIcon.setVisibility(View.GONE);
                            }
                        }

                        @Override
                        public void onError() {
                            if (pointSokyuuIcon != null) {
                                pointSokyuuIcon.setVisibility(View.GONE);
                            }
                            if (pointSokyuuNoIcon != null) {
                                pointSokyuuNoIcon.setVisibility(View.VISIBLE);
                            }
                        }
                    });
        }

        // An empty text hides the whole banner, whatever the image result.
        if (TextUtils.isEmpty(sokyuu.getSokyuuText())) {
            if (pointSokyuuLayout != null) {
                pointSokyuuLayout.setVisibility(View.GONE);
            }
        } else {
            final String id = sokyuu.getSokyuuId();
            final String text = sokyuu.getSokyuuText();
            final String outUrl = sokyuu.getSokyuuOutUrl();

            if (pointSokyuuText != null && pointSokyuuClose != null
                    && pointSokyuuLayout != null) {

                pointSokyuuText.setText(text);
                pointSokyuuLayout.setVisibility(View.VISIBLE);
                // ECMP
                WalletLogger.sendGaCxaDispLog("DealsPoint_Appeal_" + text);

                if (sokyuu.shouldHiddenCloseButton()) {
                    pointSokyuuClose.setVisibility(View.GONE);
                } else {
                    pointSokyuuClose.setVisibility(View.VISIBLE);
                }
                // 枠クリックを押下、リンク先画面遷移
                pointSokyuuLayout.setOnClickListener(v -> {
                    if (!StrUtil.isEmpty(outUrl)) {
                        // Only a non-empty out URL opens a web view; the tap is logged either way.
                        WebViewBrowserTransHelper.INSTANCE.moveWebView(getActivity(), outUrl);
                    }
                    WalletLogger.sendGaCxaCategoryActionLog("Browse", "PointAppealArea_" + text, null);
                });
                // クローズボタン押下、枠を非表示にする
                pointSokyuuClose.setOnClickListener(v -> {
                    pointSokyuuLayout.setVisibility(View.GONE);
                    // On close, the banner id is passed to SokyuuDao.update using the DbManager
                    // created for this load.
                    SokyuuDao sd = new SokyuuDao(dbManager);
                    sd.update(id);
                    WalletLogger.sendGaCxaCategoryActionLog("Action", "ClosePointAppeal", null);
                });
            }
        }
    }

    /**
     * 取得エラー表示
     */
    private void showErrorText() {
        // 初回ローディングが終わったらそのまま消す（真っ白な状態も有り得る）
        setProgressIndicator(false);
        // Hides the footer and the content, then shows a fixed message. Unlike showErrorLayout, it
        // offers no reload.
        mFooterBorder.setVisibility(View.GONE);
        mFooterLayout.setVisibility(View.GONE);
        mPointRefresh.setVisibility(View.GONE);
        mTextPointError.setText(getString(R.string.point_no_shown_points));
        mTextPointError.setVisibility(View.VISIBLE);
    }

    /**
     * エラー表示
     */
    private void showErrorLayout(String errCode) {

        // Starts from the offline image and the connection message with reload on. A code equal to
        // the maintenance status switches to the maintenance image and message and removes the
        // reload listener. Nothing changes once the view is gone.
        LogUtil.d("showErrorLayout code:" + errCode);

        if (mRootView != null) {
            setProgressIndicator(false);
            mFooterBorder.setVisibility(View.GONE);
            mFooterLayout.setVisibility(View.GONE);
            mPointRefresh.setVisibility(View.GONE);
            mErrorLayout.setVisibility(View.VISIBLE);
            ImageView errorImageView = mRootView.findViewById(R.id.error_image);
            errorImageView.setImageResource(R.drawable.offline);
            TextView errorMsg = mRootView.findViewById(R.id.error_message);
            errorMsg.setText(getResources().getString(R.string.connect_error));

            boolean reload = true;
            if (!TextUtils.isEmpty(errCode) && String.valueOf(PointStatus.MAINTENANCE.getStatus()).equals(errCode)) {
                reload = false;
                errorImageView.setImageResource(R.drawable.maintenance);
                errorMsg.setText(getResources().getString(R.string.maintenance_message));
            }

            final RelativeLayout reloadLayout = mRootView.findViewById(R.id.include_network_system_error_reload);
            // The reload area repeats the normal load without setting mRefreshUnderFlickFlg, so
            // the stored card statuses again choose between the two request paths.
            if (reload) {
                reloadLayout.setOnClickListener((view) -> {
                    // ローディング開始
                    startProgressBar();
                    // タブの画面更新APIを実行
                    updatePointScreen();
                });
            } else {
                reloadLayout.setOnClickListener(null);
            }
        }
    }

    /**
     * プログレスインジケータの表示を開始します
     *
     */
    private void startProgressBar() {
        mErrorLayout.setVisibility(View.GONE);
        // Only the first call hides the content; later reloads keep the old data visible behind
        // the indicator. The error layout is hidden on every call.
        if (firstLoad) {
            mTextPointError.setVisibility(View.GONE);
            mFooterBorder.setVisibility(View.GONE);
            mFooterLayout.setVisibility(View.GONE);
            mPointRefresh.setVisibility(View.GONE);
            firstLoad = false;
        }

        setProgressIndicator(true);
    }

    /**
     * プログレスインジケータの表示/非表示を切替えます
     *
     * @param isShowProgress true:表示, false:非表示
     */
    private void setProgressIndicator(boolean isShowProgress) {
        // Requires mRootView to be set. A layout without the indicator view is tolerated and
        // leaves nothing to toggle.
        RelativeLayout relativeLayout = (RelativeLayout) mRootView.findViewById(R.id.progress_indicator);
        if (relativeLayout != null) {
            if (isShowProgress) {
                relativeLayout.setVisibility(View.VISIBLE);
            } else {
                relativeLayout.setVisibility(View.GONE);
            }
        }
    }

    /*
        更新するタイミング
      */
    private boolean shouldUpdate() {
        // True only while the fragment is started or resumed and marked visible to the user.
        // STARTED counts too, which covers calls made while onResume is still running.
        final Lifecycle.State fragmentState = getLifecycle().getCurrentState();
        return (fragmentState == Lifecycle.State.STARTED || fragmentState == Lifecycle.State.RESUMED)
                && getUserVisibleHint();
    }

    /**
     * アップデートダイアログの表示・非表示に応じて、ボタン押下可否を取得
     * ダイアログが表示されている場合はtrueを返却する。
     *
     * @return アップデートダイアログの表示・非表示
     */
    private boolean isShownVersionUpdateDialog() {
        // False when there is no host or the host is another activity type, so buttons stay usable
        // there.
        final FragmentActivity activity = getActivity();
        if (activity == null) {
            return false;
        }
        if (activity instanceof WalletMainActivity) {
            return ((WalletMainActivity) activity).isShownVersionDialog();
        }
        return false;
    }

    /**
     * ユーザー操作選択中のフッタータブ名が「ポイント」タブであるか
     *
     * @return true: ポイントタブが選択されている
     */
    private boolean isCurrentFooterTabSelected() {
        // Compares the host's current footer tab id with the point tab id. No host, or any other
        // host type, counts as not selected.
        final FragmentActivity activity = getActivity();
        if (activity == null) {
            return false;
        }
        if (activity instanceof WalletMainActivity) {
            WalletMainActivity walletMainActivity = (WalletMainActivity) activity;
            return walletMainActivity.getCurrentFooterTabId() == R.id.navigation_point;
        }
        return false;
    }

    //更新するタイミング
    SwipeRefreshLayout.OnRefreshListener refreshListener = () -> {

        // The swipe spinner is stopped at once; this fragment's own indicator shows progress
        // instead.
        mPointRefresh.setRefreshing(false);

        // 更新時インジケータが表示されている場合、何もしない
        final RelativeLayout relativeLayout =
                mRootView.findViewById(R.id.progress_indicator);
        // Rapid repeats, and swipes while the indicator is already visible, are ignored.
        if (CoreSupport.isFastDoubleClick() || (relativeLayout != null && relativeLayout.getVisibility() == View.VISIBLE)) {
            return;
        }

        LogUtil.d("refreshListener");

        // ローディング開始
        startProgressBar();
        // フリックされたことを示す
        mRefreshUnderFlickFlg = true;
        // With the flag set, this load fetches the top screen data first.
        updatePointScreen();
    };
}
