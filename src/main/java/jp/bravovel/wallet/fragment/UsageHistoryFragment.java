/*
 * Shows one month's card usage history as a paged list, per-card totals, a pie or dot graph and
 * banners. Data arrives through a chain of Core requests started by updateInfo: top-screen data
 * (skipped when reload is false and both card statuses are known), then wallet info, then the
 * usage-detail list for mYear/mMonth, then card usage totals. Each listener checks its result and
 * starts the next step, and any failure cancels every pending Core through cancelCore and shows
 * the error layout. After the totals arrive, the list, selectors, sums, graph and banners are
 * drawn from the local database and the selection fields mHistoryType, mInOutType, mUserType,
 * mGraphTab and mGraphType. Nested dialog fragments change those fields through public callbacks
 * and trigger a redraw, and accelerometer readings tilt the dot graph while the fragment is
 * resumed.
 */
package jp.bravovel.wallet.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.echo.holographlibrary.PieGraph;
import com.echo.holographlibrary.PieSlice;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import jp.bravovel.wallet.R;
import jp.bravovel.wallet.activity.UsageDetailsInputActivity;
import jp.bravovel.wallet.activity.WalletApplication;
import jp.bravovel.wallet.activity.WebViewActivity;
import jp.bravovel.wallet.adapter.KeyValuePair;
import jp.bravovel.wallet.common.Action;
import jp.bravovel.wallet.common.WalletConstants;
import jp.bravovel.wallet.constants.GaFbConstants;
import jp.bravovel.wallet.constants.WebRequestConst;
import jp.bravovel.wallet.core.extension.TextViewKt;
import jp.bravovel.wallet.core.util.ApiRequestIntervalManager;
import jp.bravovel.wallet.data.helper.AppControlInfo;
import jp.bravovel.wallet.data.helper.AppControlInfoHelper;
import jp.bravovel.wallet.data.source.remote.api.ApiRequestTag;
import jp.bravovel.wallet.db.DbManager;
import jp.bravovel.wallet.db.dao.BusinessCategoryDao;
import jp.bravovel.wallet.db.dao.CategoryDao;
import jp.bravovel.wallet.db.dao.CreditInfoDao;
import jp.bravovel.wallet.db.dao.PaymentMethodDao;
import jp.bravovel.wallet.db.dao.PointInfoDao;
import jp.bravovel.wallet.db.dao.PrepaidInfoDao;
import jp.bravovel.wallet.db.dao.SokyuuDao;
import jp.bravovel.wallet.db.dao.SystemInfoDao;
import jp.bravovel.wallet.db.dao.UsageDetailsDao;
import jp.bravovel.wallet.db.entity.CreditInfoEntity;
import jp.bravovel.wallet.db.entity.PointInfoEntity;
import jp.bravovel.wallet.db.entity.PrepaidInfoEntity;
import jp.bravovel.wallet.enums.CreditCardStatus;
import jp.bravovel.wallet.enums.CreditMemberType;
import jp.bravovel.wallet.enums.DataType;
import jp.bravovel.wallet.enums.FontType;
import jp.bravovel.wallet.enums.HistoryType;
import jp.bravovel.wallet.enums.PointStatus;
import jp.bravovel.wallet.enums.PrepaidCardStatus;
import jp.bravovel.wallet.enums.SchemeType;
import jp.bravovel.wallet.logic.param.GetTopScreenDataParam;
import jp.bravovel.wallet.model.CardUsageInfo;
import jp.bravovel.wallet.model.Core;
import jp.bravovel.wallet.model.CoreDataManager;
import jp.bravovel.wallet.model.PaymentMethod;
import jp.bravovel.wallet.model.Sokyuu;
import jp.bravovel.wallet.model.UsageDetail;
import jp.bravovel.wallet.model.UsageDetailList;
import jp.bravovel.wallet.model.WalletInfo;
import jp.bravovel.wallet.ui.main.WalletMainActivity;
import jp.bravovel.wallet.util.FirebaseAnalyticsHelper;
import jp.bravovel.wallet.util.LogUtil;
import jp.bravovel.wallet.core.util.NetworkHelper;
import jp.bravovel.wallet.util.OkHttpUtil;
import jp.bravovel.wallet.util.PrefUtil;
import jp.bravovel.wallet.util.StrUtil;
import jp.bravovel.wallet.util.WalletLogger;
import jp.bravovel.wallet.util.WalletUtil;
import jp.bravovel.wallet.util.trans.WebViewBrowserTransHelper;
import jp.bravovel.wallet.view.DotGraphView;
import jp.bravovel.wallet.view.TopSokyuuCloseView;

/**
 * Implements SensorEventListener so the fragment can register itself with the SensorManager in
 * onResume and unregister in onPause. The constructor fixes the starting view state: CATEGORY tab,
 * PREPAID history, OUT payments, all members and the pie graph. onCreateView may then replace the
 * tab and graph type with the values saved in preferences.
 */
public class UsageHistoryFragment extends Fragment implements SensorEventListener {
    /**
     * Request codes for UsageDetailsInputActivity. onActivityResult never reads requestCode, so a
     * result from either request leads to the same flag handling.
     */
    private final int REQUEST_CODE_HISTORY_INPUT = 0;
    private final int REQUEST_CODE_HISTORY_EDIT = 1;

    /**
     * Totals, reason codes and the usage start month from the GET_USAGE request. It is null until
     * mCardUsageInfoListener first succeeds. While it is null, setSumAmount shows zeros or the
     * no-data label, setFinalGetDate returns early, and the graph centre and month dialog fall
     * back to 0 and an empty start month.
     */
    private CardUsageInfo mCardUsageInfo;

    /**
     * These fields are static, so every instance of this fragment shares them.
     * mOnGraphClickListener and displayChildDialog replace them when a new dialog opens,
     * ChildDialogFragment's close button dismisses the parent through this field, and
     * onDestroyView clears both.
     */
    public static ParentDialogFragment mParentDialogFragment;
    public static ChildDialogFragment mChildDialogFragment;

    /**
     * The chosen graph style. setGraphCommon saves it by enum name under usageHistGraphType, and
     * onCreateView matches that name back to a constant.
     */
    private enum GraphType {
        BASIC, // 円グラフ
        DOT  // ドットグラフ
    }

    /**
     * Grouping for graph sums and drill-down queries. It also selects the banner type and the log
     * labels used inside ParentDialogFragment.
     */
    private enum GraphTab {
        BUSINESS_CATEGORY, // 業種カテゴリ
        CATEGORY,          // カテゴリ
        BRAND              // ブランド
    }

    /**
     * Payment filter. Its id is the integer passed to UsageDetailsDao queries, and it matches the
     * per-row in/out value that picks the list icon.
     */
    private enum PaymentType {
        ALL(0),  // すべて
        IN(1),   // 入金
        OUT(2);  // 利用

        /**
         * Fixed per constant: ALL 0, IN 1, OUT 2. The DAO receives this number, not the enum.
         */
        private final int id;

        PaymentType(int id) {
            this.id = id;
        }

        /**
         * The only way the numeric id leaves the enum, used for every DAO call that filters by
         * in/out type.
         */
        public int getInt() {
            return id;
        }
    }

    /**
     * List and sum filtering honour this value only when isHnnOnly also finds the family type
     * BOOK_MEMBER_EXIST_FAMILY. setGraphCommon, getChildDialogData and the graph centre total look
     * at this value alone.
     */
    private enum UserType {
        ALL,      // 本会員と家族会員
        HNK_ONLY  // 本会員のみ
    }

    // 家族会員区分
    private CreditMemberType mFamilyType;

    // データ取得に利用するコア
    private Core mTopScreenCore;
    /**
     * Each pending request's Core is kept so that cancelCore can stop it. A field is null when no
     * request of that kind has been started or after it has been cancelled.
     */
    private Core mCardUsageInfoCore;
    private Core mWalletInfoCore;
    private Core mUsageHistListCore;

    // 表示対象の会員種別
    private UserType mUserType;

    /**
     * Current selections. Every change goes through a setter path that requeries stored data and
     * redraws, so a new value is never shown without its matching list and graph.
     */
    private HistoryType mHistoryType;
    private PaymentType mInOutType;
    private GraphTab mGraphTab;
    private GraphType mGraphType;
    /**
     * Number of list rows currently in the history layout. setUsageHistoryList resets it to 0 on a
     * fresh draw and adds one per row appended. The more button relies on it to know where the
     * next page starts.
     */
    private int mDisplayedResults;

    /**
     * Inflater from onCreateView, reused for list rows, the more button and graph legend rows
     * outside onCreateView.
     */
    private LayoutInflater mLayoutInflater;

    /**
     * Application context taken in onAttach. The database, Cores, preferences and resources use it
     * so none of them holds the activity.
     */
    private Context mContext;
    private FragmentActivity mActivity;
    private SwipeRefreshLayout mUsageHistoryRefresh;
    /**
     * Display rotation, read only in onCreateView. onSensorChanged uses it to map device axes to
     * screen axes.
     */
    private int mRotationValue;
    /**
     * Set when the opened screen returns RESULT_CANCELED without data. The next onResume clears it
     * and returns at once, so that return neither reloads nor registers the sensor.
     */
    private boolean mCancelFlg;
    /**
     * Set when the opened screen returns RESULT_OK with data. It steers the next onResume into the
     * full-reload branch, which also clears it.
     */
    private boolean mUpdateFlg;
    /**
     * Non-null only while the progress overlay is showing. stopProgressBar nulls it, so further
     * stops do nothing.
     */
    private View mProgressBar;
    private View mRootView;
    /**
     * Taken once when the fragment object is created. The default year and month, the month dialog
     * and updateTargetDate all count from this instant, not from the current time.
     */
    private Calendar mCurrentDate = Calendar.getInstance();
    /**
     * -1 means no month chosen yet. onResume and the error-retry tap then fill in the current year
     * and the zero-based Calendar month, so mMonth runs from 0 to 11 and display code adds 1.
     */
    private int mYear = -1;
    private int mMonth = -1;
    /**
     * True from onCreate until the first onPause, readable through getOnCreatePassedFlg.
     */
    private boolean onCreatePassedFlg;

    /**
     * Created in onCreateView and never replaced. Sensor events, the lifecycle callbacks and
     * setDotGraph all call into this one instance.
     */
    private DotGraphView mDotGraphView;
    private LinearLayout mDotGraphLayout;
    /**
     * onResume checks this flag before resuming the dot graph. It is changed only through
     * setDotGraphDestroyFlg, which onCreateView calls with false.
     */
    private boolean mDotGraphDestroyFlg;

    // 加速度センサ
    private SensorManager mSensorManager;
    /**
     * The first accelerometer found in onCreateView. It stays null on devices without one, and
     * then onResume never registers for sensor events.
     */
    private Sensor mAccelerometer;

    // プリペイドカードの状態
    private PrepaidCardStatus mPrepaidCardStatus = PrepaidCardStatus.ERROR;
    // クレジットカードの状態
    private CreditCardStatus mCreditCardStatus = CreditCardStatus.ERROR;

    // 表示リスト
    List<UsageDetail> mDisplayList;
    // 利用明細リスト
    List<UsageDetail> mUsageDetailList;
    /**
     * Per-group totals for the current tab as key and amount-string pairs, filled by
     * setGraphCommon. The pie graph, the dot graph and ParentDialogFragment all read it, and each
     * value must parse as a long.
     */
    List<KeyValuePair> mSumList;
    /**
     * How many mSumList entries have an amount above zero, from calcPositiveEntrySize. When it is
     * 0, the dot graph is shown even if the pie is selected.
     */
    int mPositiveEntrySize;

    // トップ画面データ取得リスナー
    private Core.FinishedListener mTopScreenListener = parameterBase -> {
        // Handles the top-screen result. It checks the stored error code first, then the stored
        // point info, then the Core result code. Only the fully successful path goes on to
        // updatePointInfo; every other path closes the database, cancels all Cores and shows an
        // error.
        LogUtil.d("mTopScreenListener");

        // A DbManager is opened per callback, and each branch below closes it before leaving.
        final DbManager dbManager = new DbManager(mContext);
        final SystemInfoDao systemInfoDao = new SystemInfoDao(dbManager);
        // The error code comes from the database, not from parameterBase. An empty value, or
        // either code named in the next check, lets processing continue.
        String errorCode = systemInfoDao.getSystemInfo("GetTopScreenErrorCode");

        // A non-empty code other than the two accepted ones goes straight to the error layout as
        // the displayed error code.
        if (!TextUtils.isEmpty(errorCode) && !"LTTE00000".equals(errorCode) && !"000000".equals(errorCode)) {
            dbManager.closeDb();
            cancelCore();
            showErrorLayout(errorCode);
            return;
        }
        PointInfoDao pointInfoDao = new PointInfoDao(dbManager);

        PointInfoEntity pointInfoEntity = pointInfoDao.getPointInfo(DataType.NEW);
        // No stored point info. The error layout receives the code read above, which at this point
        // is empty or one of the accepted codes.
        if (pointInfoEntity == null) {
            dbManager.closeDb();
            cancelCore();
            showErrorLayout(errorCode);

        } else {
            PointStatus pointStatus;

            pointStatus = PointStatus.Companion.valueOf(pointInfoEntity.getPointStatus());
            // Corporate users see a text message instead of the retry layout, and no retry handler
            // is set.
            if (pointStatus == PointStatus.CORPORATE_USER) {
                dbManager.closeDb();
                cancelCore();
                showErrorText();

            } else {
                // Any other non-normal status is passed to the error layout as its numeric status,
                // converted to text.
                if (pointStatus != PointStatus.NORMAL) {
                    dbManager.closeDb();
                    cancelCore();
                    showErrorLayout(String.valueOf(pointStatus.getStatus()));

                } else {
                    dbManager.closeDb();
                    // Named like a field but local: the Core's own result code, checked only after
                    // the stored data has passed.
                    int mCode = parameterBase.getResultCode();
                    // Result codes 0 and 100 both count as success, the same pair
                    // mCardUsageInfoListener accepts.
                    if (mCode == 0 || mCode == 100) {
                        updatePointInfo();

                    } else {
                        cancelCore();
                        showErrorLayout();
                    }
                }
            }
        }
    };

    // 利用金額情報取得リスナー
    private Core.FinishedListener mCardUsageInfoListener = parameterBase -> {
        // Last step of the chain. After validating the result, it refreshes the card statuses from
        // the database and redraws the whole screen from the returned totals and the stored
        // details.
        LogUtil.d("mCardUsageInfoListener");

        // A null result, or any code other than 0 or 100, stops the chain and shows the retry
        // layout.
        if (parameterBase == null || (parameterBase.getResultCode() != 0
                && parameterBase.getResultCode() != 100)) {
            cancelCore();
            showErrorLayout();
        } else {
            // Statuses are reread here because the top-screen request may have stored new card
            // data. setSumAmount and setChargeHistoryLink below use them.
            updatePrepaidCardStatus();
            updateCreditCardStatus();

            // 後処理が続いている間に画面を離れ、detachされた際に呼ばれるのを防ぐ
            if (UsageHistoryFragment.this.isAdded()) {
                // The order matters. getUsageDetailList replaces mUsageDetailList with rows from
                // the database for the current payment filter, setUsageHistoryList filters that
                // into mDisplayList, and setSumAmount and setGraphCommon then read mDisplayList.
                // setTextAd runs after setBannerSokyuu, so it decides the final state of the
                // shared banner area.
                mCardUsageInfo = (CardUsageInfo) parameterBase;
                getUsageDetailList();
                setUsageHistoryList(false);
                setYearMonth();
                setPayment();
                setUserSelect();
                setSumAmount();
                setFinalGetDate();
                setChargeHistoryLink();
                setUseAmountHelpLink();
                setAnnotation();
                setGraphCommon();
                setTypeFace();
                setBannerSokyuu(null);
                setTextAd();
                stopProgressBar();
            }
        }
    };

    // 利用明細リスト取得リスナー
    private Core.FinishedListener mUsageHistListListener = parameterBase -> {
        // Handles the usage-detail request for the month stored under requestDate. With an
        // accepted server code and result 0, it keeps the returned list and starts the GET_USAGE
        // request. Otherwise it cancels everything and shows an error.
        LogUtil.d("mUsageHistListListener");

        final DbManager dbManager = new DbManager(mContext);
        final SystemInfoDao systemInfoDao = new SystemInfoDao(dbManager);
        // The server code is read from the database like the top-screen one. Only the two literals
        // checked below count as acceptance.
        String errorCode = systemInfoDao.getSystemInfo("GetCardUsageDetailServerErrorCode");

        if ("LTTE00000".equals(errorCode) || "000000".equals(errorCode)) {
            // Within an accepted server code, only result 0 continues. 100 is not accepted here,
            // unlike in the other listeners.
            if (parameterBase.getResultCode() == 0) {
                mUsageDetailList = ((UsageDetailList) parameterBase).getUsageDetailList();
                dbManager.closeDb();
                // The next Core goes in mCardUsageInfoCore so that cancelCore can reach it while
                // it runs.
                mCardUsageInfoCore = new Core(mContext, null,
                        mCardUsageInfoListener, Action.GET_USAGE);
                mCardUsageInfoCore.execute();

            } else {
                cancelCore();
                // Result 200 is shown with the error code "0". Any other failure passes its
                // numeric code as text, e.g. 500 becomes "500".
                if (parameterBase.getResultCode() == 200) {
                    showErrorLayout("0");
                } else {
                    showErrorLayout(String.valueOf(parameterBase.getResultCode()));
                }
                stopProgressBar();
                dbManager.closeDb();
            }
            return;
        }

        // Reached when the server code is neither accepted literal, including an empty value. That
        // value goes to showErrorLayout as it is.
        cancelCore();
        showErrorLayout(errorCode);
        stopProgressBar();
        dbManager.closeDb();
    };

    // ウォレット情報取得リスナー
    private Core.FinishedListener mWalletInfoListener = parameterBase -> {
        // Receives the wallet info. It stores the family-member type used by isHnnOnly and by the
        // row tap, then either stops for corporate users or requests the month's details.
        LogUtil.d("mWalletInfoListener");

        WalletInfo walletInfo = (WalletInfo) parameterBase;
        // Must be set before any list row is tapped, because the row click reads
        // mFamilyType.getType().
        mFamilyType = walletInfo.getHnnKzkHanKbn();

        // Corporate users get the text message and no further requests. cancelCore also hides the
        // progress overlay.
        if (walletInfo.getPointStatus() == PointStatus.CORPORATE_USER) {
            cancelCore();
            showErrorText();

        } else {
            // 利用明細一覧の取得
            String mRequestDate = String.format(Locale.JAPAN, "%04d%02d",
                    mYear, mMonth + 1);
            // The month reaches the next request through preferences under requestDate, as a
            // four-digit year followed by a two-digit 1-based month. For example, mMonth 0 is
            // written with month 01 and mMonth 11 with month 12.
            PrefUtil.putSpValStr(mContext, "requestDate", mRequestDate);

            // The Core for the detail list is built with a numeric action code. Its result arrives
            // in mUsageHistListListener.
            mUsageHistListCore = new Core(mContext, null,
                    mUsageHistListListener, 1027);
            mUsageHistListCore.execute();
        }
    };

    // グラフクリック
    private View.OnClickListener mOnGraphClickListener = v -> {
        // Opens the breakdown dialog only while the activity is alive and not finishing. The
        // listener ignores its View argument, so showDialogFromDotGraph can pass null.
        if (mActivity != null && !mActivity.isFinishing()) {
            // Uses getFragmentManager while the add below uses the activity's support manager.
            // With a null lookup result, any stale static dialogs are dismissed before the new one
            // is created.
            Fragment dialogFragment = getFragmentManager().findFragmentByTag("classification");
            if (dialogFragment == null) {
                // Clears a parent or child dialog still held in the static fields, so at most one
                // of each remains open.
                dismissDialogFragment();
                mParentDialogFragment = new ParentDialogFragment();
                // setData hands over the current mSumList and tab by reference. The dialog builds
                // its rows from them only when onCreateDialog runs.
                mParentDialogFragment.setData(UsageHistoryFragment.this, mSumList, mGraphTab);

                // commitAllowingStateLoss lets the add go through even after the activity has
                // saved its state. The price is that such a transaction is not restored later.
                mActivity.getSupportFragmentManager().beginTransaction().add(mParentDialogFragment,
                        "classification").commitAllowingStateLoss();
                WalletLogger.sendGaCxaCategoryActionLog(
                        "Action", "Graph_Usage_List", null);
            }
        }
    };

    /**
     * Starting filters. onCreateView can still replace mGraphTab and mGraphType with the saved
     * preferences before anything is drawn.
     */
    public UsageHistoryFragment() {
        mGraphTab = GraphTab.CATEGORY;
        mHistoryType = HistoryType.PREPAID;
        mInOutType = PaymentType.OUT;
        mUserType = UserType.ALL;
        mGraphType = GraphType.BASIC;
        mDisplayedResults = 0;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        LogUtil.d("onAttach");

        // The host must be a FragmentActivity, otherwise this cast throws ClassCastException.
        // Dialogs are added through its support fragment manager.
        mActivity = (FragmentActivity) context;

        // The application context outlives the activity, so Cores and DAOs built from it stay
        // valid after detach.
        mContext = context.getApplicationContext();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // When the fragment is already resumed and becomes visible, it calls its own onResume if
        // ApiRequestIntervalManager reports that the update interval has passed. That call then
        // goes through the same gate of checks as a real resume.
        if (isResumed() && isVisibleToUser) {
            if (ApiRequestIntervalManager.INSTANCE.shouldUpdateUsageHistoryInfo()) {
                // The manual call bypasses the framework, so super.onResume runs again inside it.
                this.onResume();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.d("onCreate");

        // The flag is cleared again in onPause, so it is true only between creation and the first
        // pause.
        onCreatePassedFlg = true;
        mRotationValue = 0;

        DbManager dbManager = new DbManager(mContext);

        // Card statuses are loaded before the first updateInfo so it can skip the top-screen
        // request when both are known. mContext is already set, because onAttach runs before
        // onCreate.
        updatePrepaidCardStatus();
        updateCreditCardStatus();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        LogUtil.d("onCreateView");

        // Kept for later inflation of list rows, legend rows and the more button, all of which
        // happen outside this method.
        mLayoutInflater = inflater;
        mRootView = inflater.inflate(R.layout.usage_history_main,
                container, false);

        mDotGraphLayout = mRootView.findViewById(R.id.dot_graph);
        // The dot graph view is built in code with a reference to this fragment and placed in the
        // dot_graph container. There is one per view creation.
        mDotGraphView = new DotGraphView(mContext, this);
        mDotGraphLayout.addView(mDotGraphView);
        // A new view starts with the destroy flag cleared, so onResume may resume this dot graph.
        this.setDotGraphDestroyFlg(false);

        // SPからのグラフ状態を取得
        String spGraphTabValue = PrefUtil.getSpValStr(mContext, "usageHistGraphTab");
        // Both preference values are written by name in setGraphCommon. A missing value keeps the
        // constructor defaults.
        String spGraphTypeValue = PrefUtil.getSpValStr(mContext, "usageHistGraphType");
        // A stored name matching no enum constant leaves the current value unchanged. Tab and type
        // are matched independently.
        if (!TextUtils.isEmpty(spGraphTabValue) && !TextUtils.isEmpty(spGraphTabValue)) { // 初回起動時はデフォルトのbasicを表示
            if (GraphTab.BRAND.toString().equals(spGraphTabValue)) {
                mGraphTab = GraphTab.BRAND;
            } else if (GraphTab.BUSINESS_CATEGORY.toString().equals(spGraphTabValue)) {
                mGraphTab = GraphTab.BUSINESS_CATEGORY;
            } else if (GraphTab.CATEGORY.toString().equals(spGraphTabValue)) {
                mGraphTab = GraphTab.CATEGORY;
            }
            if (GraphType.BASIC.toString().equals(spGraphTypeValue)) {
                mGraphType = GraphType.BASIC;
            } else if (GraphType.DOT.toString().equals(spGraphTypeValue)) {
                mGraphType = GraphType.DOT;
            }
        }

        // スワイプリフレッシュ
        mUsageHistoryRefresh = mRootView.findViewById(R.id.usage_history_refresh);
        // The refresh spinner uses the brand colour resource. Pulls are handled by
        // refreshListener, which reloads everything.
        mUsageHistoryRefresh.setColorSchemeColors(
                WalletUtil.getColor(getContext(), R.color.au_brand));
        mUsageHistoryRefresh.setOnRefreshListener(refreshListener);

        //加速度センサの取得
        mSensorManager = (SensorManager) mActivity.getSystemService(Context.SENSOR_SERVICE);
        List<Sensor> sensorList =
                mSensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);
        // Only the first accelerometer is used. With an empty list, mAccelerometer stays null, so
        // no tilt listener is ever registered.
        if (sensorList.size() > 0) {
            mAccelerometer = sensorList.get(0);
        }

        // 画面回転の角度
        final Display display = mActivity.getWindowManager().getDefaultDisplay();
        if (display != null) {
            // One of the Surface.ROTATION_* constants, read only here, so onSensorChanged maps
            // axes for the orientation in effect when the view was created.
            mRotationValue = display.getRotation();
        }

        return mRootView;
    }

    @Override
    public final void onStart() {
        super.onStart();
        LogUtil.d("onStart");

    }

    //画面が表示された時に呼び出される
    @Override
    public final void onResume() {
        // Loading passes a gate of early returns: the cancel flag, lifecycle and visibility
        // through shouldUpdate, an open version-update dialog, and network connectivity. Only
        // after all of them are the sensor registered and updateInfo called.
        super.onResume();
        LogUtil.d("onResume");

        // 遷移先のキャンセルによる復帰
        if (mCancelFlg) {
            // Returning from a cancelled detail screen consumes the flag and leaves the screen as
            // it was: no reload, no logging and no sensor registration on this resume.
            mCancelFlg = false;
            return;
        }

        // Not started or resumed, or not marked visible, so nothing is logged or loaded.
        if (!shouldUpdate()) {
            return;
        }

        // While the main activity shows its version dialog, nothing is loaded or logged. A later
        // resume loads normally.
        if (isShownVersionUpdateDialog()) {
            return;
        }

        // Screen-view events are sent only after the gate above, so they count only resumes that
        // show the screen.
        WalletLogger.sendGaCxaDispLog("DealsUsage");
        FirebaseAnalyticsHelper.INSTANCE.logScreenEvent(GaFbConstants.Screen.DEALS_USAGE.getScreenName());
        // GAログ送信
        SchemeType loginScheme = SchemeType.getLoginScheme(
                PrefUtil.getSpValStr(getContext(), "pushUrl"));
        String pushTitle =
                PrefUtil.getSpValStr(getContext(), "pushTitle");
        // An extra screen log is sent when the stored push URL maps to the CARD_MEISAI login
        // scheme, tagged with the stored push title.
        if (loginScheme == SchemeType.CARD_MEISAI) {
            WalletLogger.sendGaCxaDispLog("DealsUsage_Push_" + pushTitle);
        }

        // Offline: show the retry layout. Tapping it checks the connection again before calling
        // updateInfo(true).
        if (!NetworkHelper.INSTANCE.isConnected(mContext)) { // オフライン
            showErrorLayout();

            return;
        }

        // Any earlier error layout is hidden before loading, so it doesn't cover fresh data.
        hideErrorLayout();

        // センサーのリスナーを登録する
        if (mAccelerometer != null) {
            // Registered on each resume that gets this far and removed in onPause, so tilt events
            // arrive only while resumed.
            mSensorManager.registerListener(this, mAccelerometer,
                    SensorManager.SENSOR_DELAY_NORMAL);
        }

        if (shouldUpdate()) {
            // The intent flag is set by a row tap before the detail screen opens. Coming back from
            // it without a RESULT_OK result reuses the cached card statuses through
            // updateInfo(false). Every other case, including a RESULT_OK return, takes the
            // full-reload branch.
            if (CoreDataManager.getmIntentTransFlgOnly() && !mUpdateFlg) { // 入力ボタンから入力後にも利用明細更新処理が実行されるように
                // Both -1 means the user has not picked a month yet, so the current month is used.
                // A month chosen earlier is kept across resumes.
                if (mYear == -1 && mMonth == -1) {
                    mYear = mCurrentDate.get(Calendar.YEAR);
                    mMonth = mCurrentDate.get(Calendar.MONTH);
                }
                updateInfo(false);
                // Resumes the dot graph at once when it is the graph on screen and has not been
                // flagged destroyed. setGraphCommon resets it again when the data arrives.
                if (mDotGraphView != null && isDisplayDotGraph() && !this.getDotGraphDestroyFlg()) {
                    mDotGraphView.viewOnResume();
                }
                // Clearing the flag sends the next ordinary resume into the full-reload branch.
                CoreDataManager.setIntentFlg(false);
            } else {
                // Consumed here so that only one resume per RESULT_OK return is affected.
                mUpdateFlg = false;
                if (mYear == -1 && mMonth == -1) {
                    mYear = mCurrentDate.get(Calendar.YEAR);
                    mMonth = mCurrentDate.get(Calendar.MONTH);
                }
                updateInfo(true);
            }
        }

        // The log label follows the payment filter: OUT, IN and ALL each map to their own history
        // name.
        String paymentOrUse = null;
        if (mInOutType == PaymentType.OUT) {
            paymentOrUse = "PayoutHistory";
        } else if (mInOutType == PaymentType.IN) {
            paymentOrUse = "ChargeHistory";
        } else if (mInOutType == PaymentType.ALL) {
            paymentOrUse = "PaymentHistory";
        }
        WalletLogger.sendGaCxaDispLog(paymentOrUse);
    }

    // Fragmentが破棄される時に呼び出される
    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        LogUtil.d("onDestroyView");

        // Pending requests are cancelled so their listeners don't draw into a view that no longer
        // exists. The static dialog references are dropped as well.
        cancelCore();
        // Clearing the static references stops dismissDialogFragment and the child close button
        // from reaching dialogs of a destroyed view.
        mParentDialogFragment = null;
        mChildDialogFragment = null;
    }


    // 画面が非表示になる時に呼び出される
    @Override
    public final void onPause() {
        super.onPause();
        LogUtil.d("onPause");

        // The dot graph is paused only when it is the graph on screen, the same condition
        // setDotGraph uses to resume it.
        if (isDisplayDotGraph()) {
            mDotGraphView.viewOnPause();
        }

        // センサーのリスナーを解除する
        if (mSensorManager != null) {
            // Pairs with the registration in onResume. Unregistering a listener that was never
            // registered has no effect.
            mSensorManager.unregisterListener(this);
        }

        // From the first pause on, getOnCreatePassedFlg reports false until onCreate runs again.
        onCreatePassedFlg = false;
    }

    // ホーム画面表示・スリープ時など
    @Override
    public final void onStop() {
        super.onStop();
        LogUtil.d("onStop");

        // The dot graph's finish hook runs only for the visible dot graph, as in onPause.
        if (isDisplayDotGraph()) {
            mDotGraphView.viewOnFinish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.d("onActivityResult");

        // RESULT_CANCELED with no data suppresses the next reload, and RESULT_OK with data forces
        // a full one. Other combinations, such as RESULT_OK without data, leave both flags
        // unchanged.
        if (resultCode == Activity.RESULT_CANCELED && data == null) {
            mCancelFlg = true;
        } else if (resultCode == Activity.RESULT_OK && data != null) {
            mUpdateFlg = true;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.d("onDestroy");
    }

    /**
     * コア処理中断
     */
    private void cancelCore() {
        // Hides the progress overlay and stops every pending Core. The detail-list and top-screen
        // requests also have their tagged HTTP calls cancelled. Each field is nulled, so a second
        // call only hides the overlay again.
        LogUtil.d("cancelCore");

        stopProgressBar();

        // The tagged HTTP cancel runs only when this Core is still referenced, i.e. its request
        // was started and not yet cancelled.
        if (mUsageHistListCore != null) {
            OkHttpUtil.cancelCallWithTag(ApiRequestTag.CARD_USAGE_DETAIL);
            mUsageHistListCore.cancel();
            mUsageHistListCore = null;
        }

        if (mTopScreenCore != null) {
            OkHttpUtil.cancelCallWithTag(ApiRequestTag.TOP_SCREEN);
            mTopScreenCore.cancel();
            mTopScreenCore = null;
        }

        // The usage-info and wallet-info Cores are only cancelled; no HTTP tag is cancelled for
        // them.
        if (mCardUsageInfoCore != null) {
            mCardUsageInfoCore.cancel();
            mCardUsageInfoCore = null;
        }

        if (mWalletInfoCore != null) {
            mWalletInfoCore.cancel();
            mWalletInfoCore = null;
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // 加速度センサの値が変化した時に呼び出される
        if (event.sensor == mAccelerometer) {
            // Device x and y axes are swapped and sign-flipped to match the screen orientation,
            // then scaled by 0.1 before reaching the dot graph. For example, in the default
            // orientation x=2 and y=9.8 become (-0.2, 0.98). ROTATION_90 passes (0.98, 0.2), and
            // ROTATION_270 passes (-0.98, -0.2).
            if (mRotationValue == Surface.ROTATION_270) {
                mDotGraphView.setAcce(-event.values[1] * 0.1f, -event.values[0] * 0.1f);
            } else if (mRotationValue == Surface.ROTATION_90) {
                mDotGraphView.setAcce(event.values[1] * 0.1f, event.values[0] * 0.1f);
            } else {
                // Used for ROTATION_0 and ROTATION_180 alike, since only 90 and 270 get their own
                // mapping.
                mDotGraphView.setAcce(-event.values[0] * 0.1f, event.values[1] * 0.1f);
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    // リフレッシュ(スワイプアップ)のリスナー
    SwipeRefreshLayout.OnRefreshListener refreshListener = () -> {
        // The swipe spinner is stopped at once, because updateInfo shows its own progress overlay
        // while the requests run.
        mUsageHistoryRefresh.setRefreshing(false);
        // A pull always passes reload true, so the top-screen data is fetched again even when both
        // card statuses are known.
        updateInfo(true);
        FinishRefresh finishRefresh = new FinishRefresh();
        finishRefresh.execute();
    };

    /**
     * Starts the request chain for mYear/mMonth. It stores the target month, then starts at the
     * top-screen request when reload is true or a card status is ERROR; otherwise it goes straight
     * to the wallet-info request. The interval timestamp is refreshed at once, not when the
     * requests finish, so setUserVisibleHint won't start another load before the interval passes.
     */
    private void updateInfo(boolean reload) {
        LogUtil.d("updateInfo");

        startProgressBar();

        // mMonth is zero-based, so 1 is added before StrUtil.addZero. The stored value is the year
        // followed by that month text.
        String month = StrUtil.addZero(String.valueOf(mMonth + 1));
        String targetMonth = String.valueOf(mYear) + month;
        PrefUtil.putSpValStr(mContext, "usageHistSokyuuTargetMonth", targetMonth);

        // For example, a month change with both statuses known skips the top-screen request, while
        // a single ERROR status forces it.
        if (reload || mPrepaidCardStatus == PrepaidCardStatus.ERROR || mCreditCardStatus == CreditCardStatus.ERROR) {
            mTopScreenCore = new Core(mContext, null, mTopScreenListener, Action.GET_TOP_SCREEN_INFO);
            mTopScreenCore.executeWithParameter(getTopScreenDataParam());
        } else {
            updatePointInfo();
        }

        // Runs even though the requests have only been started, so a failure still counts as an
        // update for interval purposes.
        ApiRequestIntervalManager.INSTANCE.updateUsageHistoryInfoIntervalTime();
    }

    private void updatePointInfo() {
        // Shared by the top-screen listener and the short path of updateInfo. Its result goes to
        // mWalletInfoListener.
        mWalletInfoCore = new Core(mContext, null, mWalletInfoListener, Action.GET_WALLET_INFO);
        mWalletInfoCore.execute();
    }

    private GetTopScreenDataParam getTopScreenDataParam() {
        // Asks for every section of the top-screen data. mTopScreenListener afterwards reads the
        // point info and error code the request stores in the database.
        return new GetTopScreenDataParam.Builder()
                .setUserFlg(true)
                .setPrepaidFlg(true)
                .setCreditFlg(true)
                .setPointFlg(true)
                .setWowPointFlg(true)
                .setAppControlFlg(true)
                .build();
    }

    /**
     * フォント設定を行う
     */
    private void setTypeFace() {
        // 英字フォント
        TextView sumPrepaid = mRootView.findViewById(R.id.amount_sum_prepaid);
        // Amount figures use the Latin Avenir font, and headings and yen labels use the gothic
        // font. This runs after every successful load, once the views have been filled.
        TextView sumCredit = mRootView.findViewById(R.id.amount_sum_credit);
        TextView sumEasy = mRootView.findViewById(R.id.amount_sum_easy);
        TextView sumInput = mRootView.findViewById(R.id.amount_sum_input);

        TextViewKt.typeface(sumPrepaid, FontType.AVENIR_LIGHT);
        TextViewKt.typeface(sumCredit, FontType.AVENIR_LIGHT);
        TextViewKt.typeface(sumEasy, FontType.AVENIR_LIGHT);
        TextViewKt.typeface(sumInput, FontType.AVENIR_LIGHT);

        // 見出しフォント
        TextView messageSumPrepaid = mRootView.findViewById(R.id.message_sum_prepaid);
        TextView messageSumCredit = mRootView.findViewById(R.id.message_sum_credit);
        TextView messageSumEasy = mRootView.findViewById(R.id.message_sum_easy);
        TextView messageSumInput = mRootView.findViewById(R.id.message_sum_input);
        TextView messageNoUsageHistList = mRootView.findViewById(R.id.usage_history_empty_message);
        TextView textSumPrepaid = mRootView.findViewById(R.id.amount_sum_prepaid_yen);
        TextView textSumCredit = mRootView.findViewById(R.id.amount_sum_credit_yen);
        TextView textSumEasy = mRootView.findViewById(R.id.amount_sum_easy_yen);
        TextView textSumInput = mRootView.findViewById(R.id.amount_sum_input_yen);

        // The empty-list message and the yen labels next to each card total share the heading
        // font.
        TextViewKt.typeface(messageSumPrepaid, FontType.SHIN_GOTHIC);
        TextViewKt.typeface(messageSumCredit, FontType.SHIN_GOTHIC);
        TextViewKt.typeface(messageSumEasy, FontType.SHIN_GOTHIC);
        TextViewKt.typeface(messageSumInput, FontType.SHIN_GOTHIC);
        TextViewKt.typeface(messageNoUsageHistList, FontType.SHIN_GOTHIC);
        TextViewKt.typeface(textSumPrepaid, FontType.SHIN_GOTHIC);
        TextViewKt.typeface(textSumCredit, FontType.SHIN_GOTHIC);
        TextViewKt.typeface(textSumEasy, FontType.SHIN_GOTHIC);
        TextViewKt.typeface(textSumInput, FontType.SHIN_GOTHIC);
    }

    /**
     * 利用明細リスト表示
     */
    private void setUsageHistoryList(boolean reload) {
        // Filters mUsageDetailList into mDisplayList for the history type and member choice, then
        // appends rows. A fresh draw (reload false) clears the layout and shows up to 5 rows; each
        // more-button tap (reload true) appends up to 20 after those already shown. With 30 items,
        // the first draw shows 5 and a button, the first tap adds rows 6–25 and keeps the button,
        // and the second tap adds rows 26–30 with no button.
        LinearLayout layout = mRootView.findViewById(R.id.usage_history_list_layout);

        // リロードなし: 5件, リロードあり: 20件ずつ表示
        int displayUnit = 5;
        // Page sizes: 5 rows on a fresh draw, 20 more per tap on the more button.
        int reloadUnit = 20;

        List<UsageDetail> list = new ArrayList<>();

        // Member filtering applies only when isHnnOnly holds. ALL then keeps the listed card types
        // plus any row whose userKbn equals the main-member literal. CREDIT keeps main-member rows
        // whatever their card type.
        if (isHnnOnly()) {
            // 家族会員が本会員のみを選択した場合
            for (UsageDetail usageDetail : mUsageDetailList) {
                String userKbn = usageDetail.getUserKbn();
                String cardType = usageDetail.getCardType();
                switch (mHistoryType) {
                    case ALL:
                        if ("0".equals(cardType) || "2".equals(cardType) || // プリペイド
                                "3".equals(cardType) || // Easy
                                "本会員".equals(userKbn)) { // 本会員
                            list.add(usageDetail);
                        }
                        break;
                    case PREPAID:
                        if (isPrepaidDisplayCardType(cardType)) {
                            list.add(usageDetail);
                        }
                        break;
                    case EASY:
                        if ("3".equals(cardType)) { // 電子マネー：Easy
                            list.add(usageDetail);
                        }
                        break;
                    case CREDIT:
                        // 本会員のクレジットのみ検索
                        if ("本会員".equals(userKbn)) {
                            list.add(usageDetail);
                        }
                        break;
                }
            }
            mDisplayList = list;
        } else {
            // Without member filtering, ALL uses mUsageDetailList itself as mDisplayList, so both
            // fields point to the same list object.
            if (mHistoryType == HistoryType.ALL) {
                // Shares the object rather than copying it, so later changes to one list are
                // visible through the other.
                mDisplayList = mUsageDetailList;
            } else {
                for (UsageDetail usageDetail : mUsageDetailList) {
                    String cardType = usageDetail.getCardType();
                    switch (mHistoryType) {
                        case PREPAID:
                            if (isPrepaidDisplayCardType(cardType)) {
                                list.add(usageDetail);
                            }
                            break;
                        case EASY:
                            if ("3".equals(cardType)) { // 電子マネー：Easy
                                list.add(usageDetail);
                            }
                            break;
                        case CREDIT:
                            // In the unfiltered branch CREDIT selects card type "1", whereas the
                            // member-filtered branch above selects by userKbn.
                            if ("1".equals(cardType)) {
                                list.add(usageDetail);
                            }
                            break;
                    }
                }
                mDisplayList = list;
            }
        }

        // 利用以外でプリペイドまたはすべての場合のみ「0件」を表示する
        int allSize = mDisplayList != null ? mDisplayList.size() : 0;

        // The zero-items row shows only for IN or ALL payments with PREPAID or ALL history. An
        // empty OUT list, or any empty CREDIT or EASY list, shows no such row.
        if (mInOutType != PaymentType.OUT && allSize == 0
                && (mHistoryType == HistoryType.PREPAID || mHistoryType == HistoryType.ALL)) {
            mRootView.findViewById(R.id.bottom_line_history_zero).setVisibility(View.VISIBLE);
            mRootView.findViewById(R.id.no_usage_history_list).setVisibility(View.VISIBLE);
        } else {
            mRootView.findViewById(R.id.bottom_line_history_zero).setVisibility(View.GONE);
            mRootView.findViewById(R.id.no_usage_history_list).setVisibility(View.GONE);
        }

        //まだ表示されていない履歴がある（もっと見るボタンが押された）場合
        boolean isShowMoreButton;
        int maxDisplaySize = 0;
        // Reload counts from the rows already drawn; a fresh draw starts at 0 and empties the
        // layout, so the page always begins at index mDisplayedResults.
        if (reload) {
            isShowMoreButton = allSize - mDisplayedResults > reloadUnit;
            maxDisplaySize = reloadUnit + mDisplayedResults;
        } else {
            isShowMoreButton = allSize > displayUnit;
            maxDisplaySize = displayUnit;
            // A fresh draw forgets earlier pages, so a filter change always returns to the first 5
            // rows.
            mDisplayedResults = 0;
            layout.removeAllViews();
        }

        // Caps the loop at the list size, so 5 rows requested with 3 items gives 3.
        if (maxDisplaySize > allSize) {
            maxDisplaySize = allSize;
        }

        // The old more button sits right after the rows already drawn, at index mDisplayedResults.
        // It is removed before new rows take its place. On a fresh draw the layout is already
        // empty, so the lookup finds nothing.
        View subView = layout.getChildAt(mDisplayedResults);
        if (subView != null) {
            if ("more".equals(subView.getTag())) {
                layout.removeView(subView);
            }
        }
        for (int i = mDisplayedResults; i < maxDisplaySize; i++) {
            UsageDetail usageDetail = mDisplayList.get(i);
            // Inflated without a parent, so the item's root layout params are dropped and the
            // LinearLayout applies its defaults.
            View v = mLayoutInflater.inflate(R.layout.usage_history_list_item, null);
            final String seqNo = usageDetail.getSeqNo();
            final String date = usageDetail.getUsedDate();
            final String storeName = usageDetail.getUsedStoreName();
            final String money = usageDetail.getUsedAmount();
            final String category = usageDetail.getCategoryCd();
            final String cardType = usageDetail.getCardType();
            int inOutType = usageDetail.getInOutType();

            // Prepaid and QR card types share one label. A card type matching none of the three
            // resource strings gets its label from the payment-method table, and the label stays
            // empty when no code matches.
            String cardTypeName;
            if (getString(R.string.usage_details_input_card_type_prepaid).equals(cardType)
                    || getString(R.string.usage_details_input_card_type_qr).equals(cardType)) {
                cardTypeName = mContext.getString(R.string.history_au_wallet_card);
            } else if (getString(R.string.usage_details_input_card_type_credit).equals(cardType)) {
                cardTypeName = mContext.getString(R.string.history_au_wallet_credit_card);
            } else if (getString(R.string.usage_details_input_card_type_easy).equals(cardType)) {
                cardTypeName = mContext.getString(R.string.history_au_wallet_easy);
            } else {
                // 支払方法名を取得
                String paymentCd = usageDetail.getPaymentMethod();
                DbManager dbManager = new DbManager(mContext);
                cardTypeName = "";
                PaymentMethodDao paymentMethodDao = new PaymentMethodDao(dbManager);
                // Every payment method is compared and the last match wins. An empty payment code
                // matches nothing.
                for (PaymentMethod paymentMethod : paymentMethodDao.getPaymentMethodList()) {
                    // DBから支払方法コードが取れた場合は名称を取得
                    if (!TextUtils.isEmpty(paymentCd) && paymentCd.equals(paymentMethod.getPaymentMethodCd())) {
                        cardTypeName = paymentMethod.getPaymentMethodName();
                    }
                }
            }

            //支払アイコン設定
            ImageView payment = v.findViewById(R.id.imageView_history_detail_payment);

            // 1 and 2 are the IN and OUT PaymentType ids. Any other value leaves the layout's
            // default icon.
            if (inOutType == 1) {
                payment.setImageResource(R.drawable.payment_in);
            } else if (inOutType == 2) {
                payment.setImageResource(R.drawable.payment_out);
            }

            // 日付 MM/dd
            String dateStringForGraph = null;
            // A non-empty date needs at least 8 characters: positions 4–5 and 6–7 become the MM/dd
            // label. An empty date leaves the text null.
            if (!TextUtils.isEmpty(date)) {
                dateStringForGraph = String.format("%s/%s",
                        date.substring(4, 6), date.substring(6, 8));
            }
            TextView dateView = v.findViewById(R.id.textView_history_detail_date);
            dateView.setText(dateStringForGraph);
            TextViewKt.typeface(dateView, FontType.AVENIR_LIGHT);

            //店舗名
            TextView storeNameView = v.findViewById(R.id.textView_history_detail_store_name);

            // 画面横幅取得、画面幅 - 180dp
            final DisplayMetrics dm = new DisplayMetrics();
            mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
            // The store name width is the screen width minus 180dp. For example, a 1080px-wide
            // screen at density 3 gives 1080 - 540 = 540px.
            int rightSpace = dm.widthPixels - WalletUtil.dpToPx(mActivity, 180F);
            RelativeLayout.LayoutParams storeNameLp = new RelativeLayout.LayoutParams(rightSpace,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            int tbMargin = WalletUtil.dpToPx(mActivity, 8F);
            storeNameLp.setMargins(0, tbMargin, 0, tbMargin);
            // Placement is rebuilt in code: below the date, right of the payment icon, with 8dp
            // top and bottom margins.
            storeNameLp.addRule(RelativeLayout.BELOW, dateView.getId());
            storeNameLp.addRule(RelativeLayout.RIGHT_OF, payment.getId());
            storeNameView.setLayoutParams(storeNameLp);

            storeNameView.setText(storeName);
            TextViewKt.typeface(storeNameView, FontType.SHIN_GOTHIC);

            //カードタイプ
            TextView cardTypeView = v.findViewById(
                    R.id.textView_history_detail_card_type);
            cardTypeView.setText(cardTypeName);
            TextViewKt.typeface(cardTypeView, FontType.SHIN_GOTHIC);

            ImageView categoryView =
                    v.findViewById(R.id.imageView_history_detail_category);
            // The icon drawable is looked up by the name usage_cat_ plus the category code.
            // getIdentifier returns 0 when no such drawable exists, which selects the no-image
            // icon. An empty category keeps the layout's icon.
            if (!TextUtils.isEmpty(category)) {
                int resId = getResources().getIdentifier(
                        "usage_cat_" + category, "drawable",
                        mContext.getPackageName());
                if (resId > 0) {
                    categoryView.setImageDrawable(
                            ContextCompat.getDrawable(mContext, resId));
                } else {
                    categoryView.setImageDrawable(
                            ContextCompat.getDrawable(mContext, R.drawable.usage_cat_noimage));
                }
            }

            TextView valueView =
                    v.findViewById(R.id.textView_history_detail_value);
            TextViewKt.typeface(valueView, FontType.AVENIR_LIGHT);

            String moneyValue;
            // Amounts other than empty or "-" are parsed as int and printed with digit grouping,
            // e.g. "1234567" becomes "1,234,567". More than 7 characters, as in "12345678", also
            // shrinks the text to 9dip. Empty strings and "-" are shown as they are.
            if (!TextUtils.isEmpty(money)) {
                if (!money.equals("-")) {
                    if (money.length() > 7) {
                        valueView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9);
                    }
                    // The ',' flag adds grouping separators, and the width of 3 pads only amounts
                    // shorter than three characters, e.g. 5 becomes "  5".
                    moneyValue = String.format(Locale.JAPAN, "%1$,3d", Integer.parseInt(money));
                } else {
                    moneyValue = money;
                }
            } else {
                moneyValue = money;
            }
            valueView.setText(moneyValue);
            TextView yenSignView = v.findViewById(R.id.textView_history_detail_value_yen);
            yenSignView.setText(getString(R.string.history_yen));
            TextViewKt.typeface(yenSignView, FontType.SHIN_GOTHIC);

            //タップされたら詳細画面へ
            v.setOnClickListener(view -> {
                // The flag sends the next onResume into the cached-status branch unless the detail
                // screen returns RESULT_OK with data.
                CoreDataManager.setIntentFlg(true);
                Intent intent = new Intent(mContext, UsageDetailsInputActivity.class);
                // The detail screen receives the family type, the usage start month (empty without
                // totals) and the row's sequence number. mFamilyType must already be set by
                // mWalletInfoListener.
                intent.putExtra("familyType", mFamilyType.getType());
                intent.putExtra("usedStartYearMonth",
                        mCardUsageInfo != null ? mCardUsageInfo.getUsedStartYearMonth() : "");
                intent.putExtra("seqNo", seqNo);
                startActivityForResult(intent, REQUEST_CODE_HISTORY_EDIT);
            });

            layout.addView(v);
            // Counting each added row keeps mDisplayedResults equal to the number of rows before
            // the more button, which the next reload depends on.
            mDisplayedResults += 1;
        }

        // Decided before the loop, so the button is appended after the new rows and is found at
        // index mDisplayedResults on the next tap.
        if (isShowMoreButton) {
            addMoreButton(layout);
        }
    }

    /**
     * 金額合算値を表示する
     */
    private void setSumAmount() {
        // すべての場合は合算値と内訳を表示する
        if (mHistoryType == HistoryType.ALL) {
            // 見出し
            mRootView.findViewById(R.id.usage_history_amount_title).setVisibility(View.VISIBLE);

            // 内訳表示
            if (mInOutType == PaymentType.OUT) {
                // The per-card breakdown appears only for OUT. IN and ALL payments show just the
                // heading.
                mRootView.findViewById(R.id.usage_history_sum_area).setVisibility(View.VISIBLE);
            } else {
                mRootView.findViewById(R.id.usage_history_sum_area).setVisibility(View.GONE);
            }

            // 利用金額取得
            long sumAmount = 0;
            long prepaidAmount = 0;
            long creditAmount = 0;
            long easyAmount = 0;
            long manualAmount = 0;

            // Without totals every amount stays 0. The checks below then show the no-data label
            // wherever the matching card status is not valid.
            if (mCardUsageInfo != null) {
                prepaidAmount = mCardUsageInfo.getPreSumAmount(); // プリペイド
                creditAmount = mCardUsageInfo.getCreSumAmount(); // クレジット
                easyAmount = mCardUsageInfo.getEsySumAmount(); // Easy
                manualAmount = mCardUsageInfo.getHandSumAmount(); // 手入力
                sumAmount = mCardUsageInfo.getCommonSumAmount();
                // With only the main member selected, the credit and overall totals switch to the
                // self-only figures. Prepaid, Easy and manual totals stay the same.
                if (isHnnOnly()) {
                    // 家族会員が本会員のみを選択した場合
                    creditAmount = mCardUsageInfo.getCreSelfSumAmount(); // クレジット
                    sumAmount = mCardUsageInfo.getCommonSelfSumAmount();
                }
            }

            TextView sumPrepaidView = mRootView.findViewById(R.id.amount_sum_prepaid);
            TextView sumCreditView = mRootView.findViewById(R.id.amount_sum_credit);
            TextView sumEasyView = mRootView.findViewById(R.id.amount_sum_easy);
            TextView sumInputView = mRootView.findViewById(R.id.amount_sum_input);

            // A zero amount is printed as 0 only for a card in a valid status; otherwise the
            // no-data string is shown. A non-zero amount is always printed.
            if (prepaidAmount == 0 && !isPrepaidStatusValid()) {
                sumPrepaidView.setText(getResources().getString(R.string.history_no_data));
            } else {
                sumPrepaidView.setText(getSumAmountStr(prepaidAmount));
            }

            if (creditAmount == 0 && !isCreditStatusValid()) {
                sumCreditView.setText(getResources().getString(R.string.history_no_data));
            } else {
                sumCreditView.setText(getSumAmountStr(creditAmount));
            }

            // The Easy total is printed unconditionally, including 0.
            sumEasyView.setText(getSumAmountStr(easyAmount));

            // The manual-input figure is gated by the overall total and both statuses. With
            // sumAmount 0 and both statuses invalid, it shows no-data; in every other case
            // manualAmount is printed.
            if (sumAmount == 0 && !isPrepaidStatusValid() && !isCreditStatusValid()) {
                sumInputView.setText(getResources().getString(R.string.history_no_data));
            } else {
                sumInputView.setText(getSumAmountStr(manualAmount));
            }
            return;
        }

        // For other history types only the heading may appear: when the filtered list has entries,
        // or when a prepaid list is filtered by IN or ALL.
        if ((mInOutType != PaymentType.OUT && mHistoryType == HistoryType.PREPAID)
                || (mUsageDetailList != null && mDisplayList != null && mDisplayList.size() != 0)) {
            mRootView.findViewById(R.id.usage_history_amount_title).setVisibility(View.VISIBLE);
            mRootView.findViewById(R.id.usage_history_sum_area).setVisibility(View.GONE);
        } else {
            mRootView.findViewById(R.id.usage_history_amount_title).setVisibility(View.GONE);
            mRootView.findViewById(R.id.usage_history_sum_area).setVisibility(View.GONE);
        }
    }

    /**
     * 各カードの最新利用金額照会日を表示する。
     */
    private void setFinalGetDate() {
        // Shows when each card's totals were last fetched, driven by one character per card in the
        // reason code, where "0" hides that card. Without totals the block is left untouched.
        if (mCardUsageInfo == null) {
            return;
        }
        LinearLayout layout = mRootView.findViewById(R.id.layout_final_get_date);
        String reasonCd = mCardUsageInfo.getReasonCd();
        String prepaidFinalGetDatetime = mCardUsageInfo.getPreFinalGetDatetime(); // プリペイド
        String creditFinalGetDatetime = mCardUsageInfo.getCreFinalGetDatetime(); // クレジット
        String easyFinalGetDatetime = mCardUsageInfo.getEsyFinalGetDatetime(); // Easy
        String qrFinalGetDatetime = mCardUsageInfo.getQrFinalGetDatetime(); //QR
        final TextView viewPrepaidTitle =
                mRootView.findViewById(R.id.view_final_get_date_prepaid_title);
        final TextView viewCreditTitle =
                mRootView.findViewById(R.id.view_final_get_date_credit_title);
        final TextView viewEasyTitle =
                mRootView.findViewById(R.id.view_final_get_date_easy_title);
        final TextView viewPrepaidValue =
                mRootView.findViewById(R.id.view_final_get_date_prepaid);
        final TextView viewCreditValue =
                mRootView.findViewById(R.id.view_final_get_date_credit);
        final TextView viewEasyValue =
                mRootView.findViewById(R.id.view_final_get_date_easy);
        // These defaults are overwritten below before use, since the early return handles the
        // empty code.
        String prepaidState = "0";
        String creditState = "0";
        String easyState = "0";

        // An empty reason code, or one of the listed all-zero codes, hides the whole block. Any
        // other value must have at least 2 characters for the substrings below.
        if (TextUtils.isEmpty(reasonCd) || "000".equals(reasonCd) || "0000".equals(reasonCd) || "0000000".equals(reasonCd)) {
            layout.setVisibility(View.GONE);
            return;
        }
        // Prepaid and credit flags are the first and second characters of every non-empty code.
        prepaidState = reasonCd.substring(0, 1);
        creditState = reasonCd.substring(1, 2);
        // The Easy flag is the fourth character whenever the code has 4 or more characters, and
        // QR's is the seventh only for 7 or more. "1010001" gives prepaid "1", credit "0", Easy
        // "0" and QR "1", while "1100" gives prepaid "1", credit "1", Easy "0" and QR "0".
        easyState = reasonCd.length() >= 7 ? reasonCd.substring(3, 4) : reasonCd.length() >= 4 ? reasonCd.substring(3, 4) : "0";
        String qrState = reasonCd.length() >= 7 ? reasonCd.substring(6, 7) : "0";


        // A card's time is shown only when its flag is not "0" and its timestamp is non-empty.
        boolean doDisplayOnPrepaidTitle = (!"0".equals(prepaidState) && !TextUtils
                .isEmpty(prepaidFinalGetDatetime));
        boolean doDisplayOnQrTitle = (!"0".equals(qrState) && !TextUtils
                .isEmpty(qrFinalGetDatetime));
        // Prepaid and QR share one slot. When only one has a time, that one is used.
        boolean usePrepaidDate = doDisplayOnPrepaidTitle && !doDisplayOnQrTitle;
        boolean useQrDate = !doDisplayOnPrepaidTitle && doDisplayOnQrTitle;
        // When both have a time, the strings are compared directly, which orders equal-length
        // digit strings by time, and the earlier one is shown. Identical values make both flags
        // false, so the slot is hidden.
        if (doDisplayOnPrepaidTitle && doDisplayOnQrTitle) {
            // 両方ある場合は日時を比較して表示する方を決める
            usePrepaidDate = prepaidFinalGetDatetime.compareTo(qrFinalGetDatetime) < 0;
            useQrDate = qrFinalGetDatetime.compareTo(prepaidFinalGetDatetime) < 0;
        }

        if (usePrepaidDate) {
            // The container is made visible by any card that shows a time. If none does, it keeps
            // whatever visibility it had before.
            layout.setVisibility(View.VISIBLE);
            viewPrepaidTitle.setVisibility(View.VISIBLE);
            TextViewKt.typeface(viewPrepaidTitle, FontType.SHIN_GOTHIC);
            viewPrepaidValue.setVisibility(View.VISIBLE);
            TextViewKt.typeface(viewPrepaidValue, FontType.AVENIR_LIGHT);
            // Timestamps need at least 14 characters. Positions 4–13 are printed in the form MM/dd
            // HH:mm:ss.
            viewPrepaidValue.setText(
                    prepaidFinalGetDatetime.substring(4, 6) + "/" +
                            prepaidFinalGetDatetime.substring(6, 8) + " " +
                            prepaidFinalGetDatetime.substring(8, 10) + ":" +
                            prepaidFinalGetDatetime.substring(10, 12) + ":" +
                            prepaidFinalGetDatetime.substring(12, 14)
            );
        } else if (useQrDate) {
            // The QR time is written into the prepaid title and value views, since both share the
            // slot.
            layout.setVisibility(View.VISIBLE);
            viewPrepaidTitle.setVisibility(View.VISIBLE);
            TextViewKt.typeface(viewPrepaidTitle, FontType.SHIN_GOTHIC);
            viewPrepaidValue.setVisibility(View.VISIBLE);
            TextViewKt.typeface(viewPrepaidValue, FontType.AVENIR_LIGHT);
            viewPrepaidValue.setText(
                    qrFinalGetDatetime.substring(4, 6) + "/" +
                            qrFinalGetDatetime.substring(6, 8) + " " +
                            qrFinalGetDatetime.substring(8, 10) + ":" +
                            qrFinalGetDatetime.substring(10, 12) + ":" +
                            qrFinalGetDatetime.substring(12, 14)
            );
        } else {
            // Hiding only the prepaid views leaves the container's visibility to the credit and
            // Easy branches.
            viewPrepaidTitle.setVisibility(View.GONE);
            viewPrepaidValue.setVisibility(View.GONE);
        }

        // Credit uses its own views and needs only its flag and timestamp.
        if (!"0".equals(creditState) && !TextUtils.isEmpty(
                creditFinalGetDatetime)) {
            layout.setVisibility(View.VISIBLE);
            viewCreditTitle.setVisibility(View.VISIBLE);
            TextViewKt.typeface(viewCreditTitle, FontType.SHIN_GOTHIC);
            viewCreditValue.setVisibility(View.VISIBLE);
            TextViewKt.typeface(viewCreditValue, FontType.AVENIR_LIGHT);
            viewCreditValue.setText(
                    creditFinalGetDatetime.substring(4, 6) + "/" +
                            creditFinalGetDatetime.substring(6, 8) + " " +
                            creditFinalGetDatetime.substring(8, 10) + ":" +
                            creditFinalGetDatetime.substring(10, 12) + ":" +
                            creditFinalGetDatetime.substring(12, 14)
            );
        } else {
            viewCreditTitle.setVisibility(View.GONE);
            viewCreditValue.setVisibility(View.GONE);
        }

        // Easy is treated like credit, using the flag taken from the fourth character.
        if (!"0".equals(easyState) && !TextUtils.isEmpty(easyFinalGetDatetime)) {
            layout.setVisibility(View.VISIBLE);
            viewEasyTitle.setVisibility(View.VISIBLE);
            TextViewKt.typeface(viewEasyTitle, FontType.SHIN_GOTHIC);
            viewEasyValue.setVisibility(View.VISIBLE);
            TextViewKt.typeface(viewEasyValue, FontType.AVENIR_LIGHT);
            viewEasyValue.setText(
                    easyFinalGetDatetime.substring(4, 6) + "/" +
                            easyFinalGetDatetime.substring(6, 8) + " " +
                            easyFinalGetDatetime.substring(8, 10) + ":" +
                            easyFinalGetDatetime.substring(10, 12) + ":" +
                            easyFinalGetDatetime.substring(12, 14)
            );
        } else {
            viewEasyTitle.setVisibility(View.GONE);
            viewEasyValue.setVisibility(View.GONE);
        }
    }

    /**
     * 訴求バナーを設定します。
     *
     * @param dialogView ダイアログのView
     */
    public void setBannerSokyuu(View dialogView) {
        // Draws the Sokyuu banner either in the main view (dialogView null) or inside a graph
        // dialog. The main view uses the usage-history type; a dialog uses the type for the
        // current tab. Colours, transparency and close-button visibility come from the stored
        // Sokyuu record, and the close button records sokyuuId through SokyuuDao.update.
        DbManager dbManager = new DbManager(mContext);
        TextView sokyuuText = mRootView.findViewById(R.id.usage_history_sokyuu_text);
        TopSokyuuCloseView sokyuuCloseButton = mRootView.findViewById(R.id.usage_history_sokyuu_close);
        LinearLayout sokyuuLayout = mRootView.findViewById(R.id.usage_history_sokyuu_layout);
        // Non-null only in dialog mode. It wraps the dialog's banner and is shown or hidden
        // together with it.
        LinearLayout dialogSokyuuLayout = null;

        Sokyuu sokyuu = null;

        // バナー訴求データ DBから該当するものを取得
        if (dialogView == null) { // 通常時
            if (sokyuuLayout != null) {
                sokyuuLayout.setVisibility(View.GONE);
            }
            // The banner is hidden first and shown again only when a displayable record is found.
            sokyuu = new SokyuuDao(dbManager).getSokyuuToBeDisplayed(Integer.toString(WalletConstants.SOKYUU_TYPE_USAGE_HIST));
        } else { // Dialog表示時
            dialogSokyuuLayout = dialogView.findViewById(R.id.usage_history_dialog_sokyuu_layout);
            if (dialogSokyuuLayout != null) {
                dialogSokyuuLayout.setVisibility(View.GONE);
            }
            // Each tab has its own banner type, so switching tabs can change the dialog banner.
            if (mGraphTab == GraphTab.BUSINESS_CATEGORY) {
                sokyuu = new SokyuuDao(dbManager).getSokyuuToBeDisplayed(Integer.toString(WalletConstants.SOKYUU_TYPE_USAGE_HIST_BUSINESS));
            } else if (mGraphTab == GraphTab.CATEGORY) {
                sokyuu = new SokyuuDao(dbManager).getSokyuuToBeDisplayed(Integer.toString(WalletConstants.SOKYUU_TYPE_USAGE_HIST_CATEGORY));
            } else if (mGraphTab == GraphTab.BRAND) {
                sokyuu = new SokyuuDao(dbManager).getSokyuuToBeDisplayed(Integer.toString(WalletConstants.SOKYUU_TYPE_USAGE_HIST_BRAND));
            }
        }

        // No record, or a record with empty text, leaves the banner hidden. In dialog mode the
        // main view's banner is not touched.
        if (sokyuu == null || TextUtils.isEmpty(sokyuu.getSokyuuText())) {
            if (dialogView == null && sokyuuLayout != null) {
                sokyuuLayout.setVisibility(View.GONE);
            }
            return;
        }

        final String sokyuuId = sokyuu.getSokyuuId();
        final String sokyuuTextStr = sokyuu.getSokyuuText();
        final String sokyuuOutUrl = sokyuu.getSokyuuOutUrl();
        // Always true after the empty check above, so the styling and listeners below always run
        // for a found record.
        if (sokyuuTextStr != null) {
            // GA送信
            if (dialogView == null) {
                WalletLogger.sendGaCxaDispLog("DealsUsage_Appeal_" + sokyuuTextStr);

            } else {
                // In dialog mode all four views are swapped for those inside dialogView, so the
                // main-view lookups above only serve the non-dialog case.
                sokyuuText = dialogView.findViewById(
                        R.id.usage_history_sokyuu_text);
                sokyuuCloseButton = dialogView.findViewById(
                        R.id.usage_history_sokyuu_close);
                sokyuuLayout = dialogView.findViewById(
                        R.id.usage_history_sokyuu_layout);
                dialogSokyuuLayout = dialogView.findViewById(
                        R.id.usage_history_dialog_sokyuu_layout);

                if (mGraphTab == GraphTab.BUSINESS_CATEGORY) {
                    WalletLogger.
                            sendGaCxaDispLog("DealsUsage_BizCategory_Appeal");

                } else if (mGraphTab == GraphTab.CATEGORY) {
                    WalletLogger.
                            sendGaCxaDispLog("DealsUsage_Category_Appeal");

                } else if (mGraphTab == GraphTab.BRAND) {
                    WalletLogger.
                            sendGaCxaDispLog("DealsUsage_Brand_Appeal");
                }
            }

            // 枠色、バック色、フォント色、バック色透過率
            GradientDrawable drawableStyle = new GradientDrawable();
            // 枠要素
            String sokyuuLineRgb = WalletUtil.getSokyuuColor(
                    sokyuu.getBrightnessBorderRed(), sokyuu.getBrightnessBorderGreen(),
                    sokyuu.getBrightnessBorderBlue());
            String sokyuuBackRgb = WalletUtil.getSokyuuColor(
                    sokyuu.getBrightnessBgRed(), sokyuu.getBrightnessBgGreen(),
                    sokyuu.getBrightnessBgBlue());
            String sokyuuFontRgb = WalletUtil.getSokyuuColor(
                    sokyuu.getBrightnessFontRed(), sokyuu.getBrightnessFontGreen(),
                    sokyuu.getBrightnessFontBlue());

            // The stroke is 1 pixel wide. The border, background and text colours come from
            // WalletUtil.getSokyuuColor as strings that Color.parseColor must accept.
            drawableStyle.setStroke(1, Color.parseColor(sokyuuLineRgb));

            drawableStyle.setColor(Color.parseColor(sokyuuBackRgb));
            // The record's permeability becomes the drawable alpha, which GradientDrawable takes
            // in the range 0–255.
            drawableStyle.setAlpha(sokyuu.getPermeability());
            // The background goes on before the null checks below, so sokyuuLayout has to exist in
            // whichever view is in use.
            WalletUtil.setBackground(sokyuuLayout, drawableStyle);

            // Text, visibility and listeners are applied only when all three views are present in
            // the chosen view.
            if (sokyuuText != null
                    && sokyuuCloseButton != null
                    && sokyuuLayout != null) {
                sokyuuText.setText(sokyuuTextStr);
                TextViewKt.typeface(sokyuuText, FontType.SHIN_GOTHIC);
                sokyuuText.setTextColor(Color.parseColor(sokyuuFontRgb));
                sokyuuLayout.setVisibility(View.VISIBLE);
                if (dialogSokyuuLayout != null) {
                    dialogSokyuuLayout.setVisibility(View.VISIBLE);
                }
                // The record decides whether the close button shows.
                if (sokyuu.shouldHiddenCloseButton()) {
                    sokyuuCloseButton.setVisibility(View.GONE);
                } else {
                    sokyuuCloseButton.setVisibility(View.VISIBLE);
                }

                // 訴求文タップ
                sokyuuLayout.setOnClickListener(v -> {
                    // A tap opens the record's URL in the web view when it is non-empty. The log
                    // label depends on main view versus dialog tab.
                    if (!StrUtil.isEmpty(sokyuuOutUrl)) {
                        WebViewBrowserTransHelper.INSTANCE.moveWebView(getActivity(), sokyuuOutUrl);
                    }
                    // GA送信
                    if (dialogView == null) {
                        // The main-view label carries the banner text, so each distinct text is
                        // logged separately.
                        WalletLogger.sendGaCxaCategoryActionLog("Browse",
                                "UsageDetailAppealArea_" + sokyuuTextStr, null);
                    } else {
                        if (mGraphTab == GraphTab.BUSINESS_CATEGORY) {
                            WalletLogger.sendGaCxaCategoryActionLog("Browse",
                                    "GraphBizDetailsAppeal_" + sokyuuTextStr, null);

                        } else if (mGraphTab == GraphTab.CATEGORY) {
                            WalletLogger.sendGaCxaCategoryActionLog("Browse",
                                    "GraphCategoryDetailsAppeal_" + sokyuuTextStr, null);

                        } else if (mGraphTab == GraphTab.BRAND) {
                            WalletLogger.sendGaCxaCategoryActionLog("Browse",
                                    "GraphBrandDetailsAppeal_" + sokyuuTextStr, null);

                        }
                    }
                });

                // 非表示ボタンタップ
                final LinearLayout finalSokyuuLayout = sokyuuLayout;
                // Copied into final locals for the close lambda, because sokyuuLayout and
                // dialogSokyuuLayout are reassigned above.
                final LinearLayout finalDialogSokyuuLayout = dialogSokyuuLayout;
                sokyuuCloseButton.setOnClickListener(v -> {
                    finalSokyuuLayout.setVisibility(View.GONE);

                    // Closing hides the banner and passes sokyuuId to SokyuuDao.update. The DAO
                    // reuses the DbManager captured from the enclosing call.
                    SokyuuDao sokyuuDao = new SokyuuDao(dbManager);
                    sokyuuDao.update(sokyuuId);
                    if (finalDialogSokyuuLayout != null) {
                        finalDialogSokyuuLayout.setVisibility(View.GONE);
                    }

                    // GA送信
                    if (dialogView == null) {
                        WalletLogger.sendGaCxaCategoryActionLog(
                                "Action", "CloseUsageAppeal", null);
                    } else {
                        // Stays empty when mGraphTab matches none of the three tabs, and is then
                        // logged as an empty label.
                        String logStr = "";
                        if (mGraphTab == GraphTab.BUSINESS_CATEGORY) {
                            logStr = "CloseBizDetailsAppeal";

                        } else if (mGraphTab == GraphTab.CATEGORY) {
                            logStr = "CloseCategoryDetailsAppeal";

                        } else if (mGraphTab == GraphTab.BRAND) {
                            logStr = "CloseBrandDetailsAppeal";

                        }
                        WalletLogger.sendGaCxaCategoryActionLog(
                                "Action", logStr, null);
                    }
                });
            }
        }
    }

    /**
     * Fills the shared banner area with the first text ad from the app control info. When there is
     * none, the area is hidden. Because it runs after setBannerSokyuu, a text ad replaces the
     * banner, and no text ad hides whatever setBannerSokyuu just showed.
     */
    public void setTextAd() {
        LinearLayout sokyuuLayout = mRootView.findViewById(R.id.usage_history_sokyuu_layout);
        // App control data is read through AppControlInfoHelper using the object returned by
        // WalletApplication.get for this context.
        AppControlInfo.UsageHistoryInfo usageHistoryInfo = AppControlInfoHelper.INSTANCE.getUsageHistory(
                new WalletApplication().get(mContext));

        // A null info object or an empty text-ad list counts as nothing to show.
        if (usageHistoryInfo == null || usageHistoryInfo.getTextAd().size() == 0) {
            if (sokyuuLayout != null) {
                sokyuuLayout.setVisibility(View.GONE);
            }
            return;
        }

        TopSokyuuCloseView sokyuuCloseButton = mRootView.findViewById(R.id.usage_history_sokyuu_close);
        // The text ad has no close action here, so the button left over from the banner is hidden.
        sokyuuCloseButton.setVisibility(View.GONE);
        // Reuses the banner layout, so its background and click listener replace the banner's.
        updateTextAd(sokyuuLayout, usageHistoryInfo);
    }

    /**
     * Styles the banner area with fixed colours instead of per-record ones and links it to the
     * ad's URL.
     */
    private void updateTextAd(LinearLayout sokyuuLayout, AppControlInfo.UsageHistoryInfo usageHistoryInfo) {
        // Only the first text ad is used. setTextAd has already made sure the list is not empty.
        String sokyuuTextStr = usageHistoryInfo.getTextAd().get(0).getText();
        String sokyuuOutUrl = usageHistoryInfo.getTextAd().get(0).getOutUrl();
        TextView sokyuuText = mRootView.findViewById(R.id.usage_history_sokyuu_text);
        if (sokyuuText != null) {
            // 枠色、バック色、フォント色
            GradientDrawable drawableStyle = new GradientDrawable();
            // 枠要素
            int sokyuuLineRgb = WalletUtil.getColor(mContext, R.color.au_brand).intValue();
            int sokyuuBackRgb = WalletUtil.getColor("#FFFFFF").intValue();

            // A 1dp border, converted to pixels, in the brand colour on a white fill. The text
            // colour is fixed as well.
            int dp = WalletUtil.dpToPx(mContext, 1.0F);
            drawableStyle.setStroke(dp, sokyuuLineRgb);
            drawableStyle.setColor(sokyuuBackRgb);
            WalletUtil.setBackground(sokyuuLayout, drawableStyle);

            sokyuuText.setTextColor(WalletUtil.getColor(mContext, R.color.dark_gray_ios).intValue());
            sokyuuText.setText(sokyuuTextStr);
            TextViewKt.typeface(sokyuuText, FontType.SHIN_GOTHIC);
            // Long ad text is cut to two lines with a trailing ellipsis.
            sokyuuText.setLines(2);
            sokyuuText.setEllipsize(TextUtils.TruncateAt.END);

            sokyuuLayout.setVisibility(View.VISIBLE);
            // This replaces any banner click listener, so the tap now goes only to the ad's URL,
            // with no log.
            sokyuuLayout.setOnClickListener(v -> {
                if (!StrUtil.isEmpty(sokyuuOutUrl)) {
                    WebViewBrowserTransHelper.INSTANCE.moveWebView(getActivity(), sokyuuOutUrl);
                }
            });
        }
    }

    /**
     * ダイアログを消す
     */
    private void dismissDialogFragment() {
        // Dismisses whichever static dialogs are still referenced. The fields keep their values
        // until the next open replaces them or onDestroyView clears them.
        if (null != mParentDialogFragment) {
            mParentDialogFragment.dismiss();
        }
        if (null != mChildDialogFragment) {
            mChildDialogFragment.dismiss();
        }
    }

    /**
     * Two-item member chooser. setUserDialog must be called before it is shown, since each choice
     * calls back through mParent.updateTargetUser.
     */
    public static class SelectUserDialogFragment extends DialogFragment {
        /**
         * Set only by setUserDialog and not kept in arguments, so it is unset in an instance the
         * framework recreates.
         */
        private UsageHistoryFragment mParent;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final CharSequence[] choiceItems = {
                    "本会員と家族会員",
                    "本会員"
            };
            final AlertDialog.Builder builder =
                    new AlertDialog.Builder(getActivity());
            builder.setItems(choiceItems,
                    (dialog, which) -> {
                        // which is the item index: 0 selects all members and 1 the main member
                        // only. The log is sent before the redraw.
                        switch (which) {
                            case 0: // すべて
                                WalletLogger.sendGaCxaCategoryActionLog(
                                        "Action",
                                        "FamilyMember_1", null);
                                mParent.updateTargetUser(UserType.ALL);
                                break;
                            case 1: // 本会員
                                WalletLogger.sendGaCxaCategoryActionLog(
                                        "Action",
                                        "FamilyMember_0", null);
                                mParent.updateTargetUser(UserType.HNK_ONLY);
                                break;
                            default:
                                break;
                        }
                    });

            return builder.create();
        }

        public void setUserDialog(UsageHistoryFragment parent) {
            mParent = parent;
        }
    }

    /**
     * Payment chooser offered for ALL and PREPAID history. setPaymentDialog must supply mParent
     * before it is shown.
     */
    public static class SelectPaymentDialogFragment extends DialogFragment {
        private UsageHistoryFragment mParent;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Items are listed as IN, OUT, ALL, which is not the PaymentType id order 0, 1, 2, so
            // the switch below maps indexes explicitly.
            final CharSequence[] choiceItems = {
                    getString(R.string.history_payment_type_in),
                    getString(R.string.history_payment_type_out),
                    getString(R.string.history_payment_type_all),
            };
            final AlertDialog.Builder builder =
                    new AlertDialog.Builder(getActivity());
            builder.setItems(choiceItems,
                    (dialog, which) -> {
                        // Index 0 maps to IN, 1 to OUT and 2 to ALL. Each choice redraws first,
                        // then logs a screen view and a pulldown action.
                        switch (which) {
                            case 0: // 入金
                                mParent.updateTargetPayment(PaymentType.IN);
                                WalletLogger.sendGaCxaDispLog("ChargeHistory");
                                WalletLogger.sendGaCxaCategoryActionLog(
                                        "Browse",
                                        "Pulldown_ChargeHistory", null);
                                break;

                            case 1: // 利用
                                mParent.updateTargetPayment(PaymentType.OUT);
                                WalletLogger.sendGaCxaDispLog("PayoutHistory");
                                WalletLogger.sendGaCxaCategoryActionLog(
                                        "Browse",
                                        "Pulldown_PayoutHistory", null);
                                break;

                            case 2: // すべて
                                mParent.updateTargetPayment(PaymentType.ALL);
                                WalletLogger.sendGaCxaDispLog("PaymentHistory");
                                WalletLogger.sendGaCxaCategoryActionLog(
                                        "Browse",
                                        "Pulldown_PaymentHistory", null);
                                break;

                            default:
                                break;
                        }
                    });

            return builder.create();
        }

        public void setPaymentDialog(UsageHistoryFragment parent) {
            mParent = parent;
        }
    }

    /**
     * Single-item chooser used for CREDIT and EASY, which list only payments out.
     */
    public static class SelectPaymentOutDialogFragment extends DialogFragment {
        private UsageHistoryFragment mParent;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final CharSequence[] choiceItems = {getString(R.string.history_payment_type_out)};

            final AlertDialog.Builder builder =
                    new AlertDialog.Builder(getActivity());
            // With one item, any tap selects OUT, so which is not checked.
            builder.setItems(choiceItems,
                    (dialog, which) -> {
                        mParent.updateTargetPayment(PaymentType.OUT);
                        WalletLogger.sendGaCxaDispLog("PayoutHistory");
                        WalletLogger.sendGaCxaCategoryActionLog(
                                "Browse",
                                "Pulldown_PayoutHistory", null);
                    });

            return builder.create();
        }

        public void setPaymentOutDialog(UsageHistoryFragment parent) {
            mParent = parent;
        }
    }

    /**
     * Lists months counting back from the current one, newest first. setMonthDialog fills mParent,
     * the entry count and the month index before the dialog is shown. The tapped index goes to
     * updateTargetDate as the number of months back.
     */
    public static class SelectMonthDialogFragment extends DialogFragment {
        private UsageHistoryFragment mParent;
        private int mYearMonthSize;
        /**
         * Months as year * 12 + zero-based month, so subtracting i steps back across year
         * boundaries.
         */
        private int mCurrentMonth;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // The array length is fixed by setMonthDialog, at least 1 and at most 15.
            final CharSequence[] choiceItems = new CharSequence[mYearMonthSize];

            // With month index 2 in year Y, i = 0 shows year Y month 03. i = 3 gives 12Y - 1,
            // which divides to Y - 1 with remainder 11, so it shows year Y - 1 month 12.
            for (int i = 0; i < mYearMonthSize; ++i) {
                choiceItems[i] = String.format(Locale.JAPAN, "%04d年%02d月",
                        (mCurrentMonth - i) / 12, (mCurrentMonth - i) % 12 + 1);
            }

            final AlertDialog.Builder builder =
                    new AlertDialog.Builder(getActivity());
            // Index 0 is the current month, so which equals the number of months back that
            // updateTargetDate subtracts.
            builder.setItems(choiceItems, (dialog, which) -> {
                mParent.updateTargetDate(which);
                WalletLogger.sendGaCxaCategoryActionLog(
                        "Action", "UsageYearMonth", null);
            });

            return builder.create();
        }

        @Override
        public void setArguments(Bundle args) {
            super.setArguments(args);
        }

        /**
         * Counts the months from usedStartYearMonth (six characters: four-digit year, then 1-based
         * month) up to the current month, inclusive, capped at 15. No start month gives 1 entry,
         * and a start three or more years back gives 15.
         */
        public void setMonthDialog(UsageHistoryFragment parent, int year, int month,
                                   String usedStartYearMonth) {
            mParent = parent;
            // Computed before month is incremented, so it holds the zero-based index that
            // onCreateDialog expects.
            mCurrentMonth = year * 12 + month;
            // From here month is 1-based, matching the start month parsed from the string.
            month++;
            if (TextUtils.isEmpty(usedStartYearMonth)) {
                // Without a start month only the current month can be picked.
                mYearMonthSize = 1;
            } else {
                // The start string must be at least 5 characters and numeric, or parseInt throws
                // NumberFormatException.
                int startYear = Integer.parseInt(usedStartYearMonth.substring(0, 4));
                int startMonth = Integer.parseInt(usedStartYearMonth.substring(4));
                if (year == startYear) {
                    // Same year: e.g. current month 5 and start month 2 give 5 - 2 + 1 = 4
                    // entries.
                    mYearMonthSize = month - startMonth + 1;

                } else if (year - startYear == 1) {
                    // Previous year: current month 5 and start month 2 give 5 + 12 - 2 + 1 = 16,
                    // which the cap below cuts to 15.
                    mYearMonthSize = month + 12 - startMonth + 1;

                } else if (year - startYear == 2) {
                    mYearMonthSize = month + 24 - startMonth + 1;

                } else {
                    // Three or more years apart, the count goes straight to the cap of 15.
                    mYearMonthSize = 12 + 3;
                }
            }

            // 選択できるのは最大15ヶ月
            if (mYearMonthSize > 15) {
                // Fifteen entries reach back 14 months, the most updateTargetDate handles by
                // borrowing at most two years.
                mYearMonthSize = 15;
            }
        }
    }

    /**
     * Lists each sum for the current tab with its amount. Rows whose group code appears in the
     * parent's mDisplayList get a tap that opens ChildDialogFragment, and the others hide the
     * arrow. setData must run before showing, since onCreateDialog reads the parent's context
     * through mParent.
     */
    public static class ParentDialogFragment extends DialogFragment {
        private UsageHistoryFragment mParent;
        private List<KeyValuePair> mEntries;
        /**
         * Kept from setData rather than read live, so a tab change on the parent does not affect
         * an open dialog.
         */
        private GraphTab mGraphTab;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            String graphTabStr = "";
            // The title text and a screen log follow the tab. An unmatched tab leaves the title
            // part empty.
            if (mGraphTab == GraphTab.BUSINESS_CATEGORY) {
                graphTabStr = getString(R.string.history_detail_title_usage_business_category);
                WalletLogger.sendGaCxaDispLog("DealsUsage_BizCategory");

            } else if (mGraphTab == GraphTab.CATEGORY) {
                graphTabStr = getString(R.string.history_detail_title_usage_category);
                WalletLogger.sendGaCxaDispLog("DealsUsage_Category");

            } else if (mGraphTab == GraphTab.BRAND) {
                graphTabStr = getString(R.string.history_detail_title_usage_brand);
                WalletLogger.sendGaCxaDispLog("DealsUsage_Brand");

            }

            LayoutInflater inflater = getActivity().getLayoutInflater();
            // Inflated without a parent because the AlertDialog takes it through setView.
            View dialogView = inflater.inflate(R.layout.dialog_usage_history, null);

            TextView titleText = dialogView.findViewById(R.id.dialog_usage_history_title);
            TextView negativeButton =
                    dialogView.findViewById(R.id.dialog_usage_history_negative_button);

            // ダイアログ項目ごとのフォント設定
            TextViewKt.typeface(titleText, FontType.SHIN_GOTHIC);
            // The common title resource receives the tab name as its format argument.
            titleText.setText(getString(R.string.history_detail_title_common, graphTabStr));

            // ダイアログ項目ごとのフォント設定
            TextViewKt.typeface(negativeButton, FontType.SHIN_GOTHIC);

            negativeButton.setOnClickListener(v -> {
                dismiss();
            });

            // One DbManager serves the code lookups for every row.
            DbManager dbManager = new DbManager(mParent.mContext);

            // リスト
            ScrollView listScroll = dialogView.findViewById(R.id.dialog_usage_history_list_scroll);
            listScroll.setVisibility(View.VISIBLE);
            LinearLayout listLayout =
                    dialogView.findViewById(R.id.dialog_usage_history_list_layout);
            // Rows follow mSumList order and include zero amounts, unlike the pie graph, which
            // draws only positive ones.
            for (int i = 0; i < mEntries.size(); ++i) {
                KeyValuePair keyValuePair = mEntries.get(i);

                String key = keyValuePair.getKey();
                boolean existItem = false;
                String categoryCd = "";
                // The display key is mapped back to a code through the tab's DAO, and the parent's
                // filtered list is searched for that code.
                if (mGraphTab == GraphTab.BUSINESS_CATEGORY) {
                    BusinessCategoryDao businessCategoryDao = new BusinessCategoryDao(dbManager);
                    categoryCd = businessCategoryDao.getBizCategoryCd(key);
                    existItem = mParent.isExistBizCategoryCdInList(categoryCd);

                } else if (mGraphTab == GraphTab.CATEGORY) {
                    CategoryDao categoryDao = new CategoryDao(dbManager);
                    categoryCd = categoryDao.getCategoryCd(key);
                    existItem = mParent.isExistCategoryCdInList(categoryCd);

                } else if (mGraphTab == GraphTab.BRAND) {
                    UsageDetailsDao usageDetailsDao = new UsageDetailsDao(dbManager);
                    categoryCd = usageDetailsDao.getBrandCd(key);
                    existItem = mParent.isExistBrandCdInList(categoryCd);

                }

                String value = keyValuePair.getValue();
                // Amounts are parsed as long, so a non-numeric amount string throws
                // NumberFormatException while the dialog is being built.
                long valueLong = Long.parseLong(value);

                View view =
                        inflater.inflate(R.layout.usage_history_dialog_list_item, null);
                ImageView iconView =
                        view.findViewById(R.id.usage_history_dialog_list_item_icon);
                // Only the category tab shows icons, named usage_cat_ plus the code, with the
                // no-image drawable as fallback.
                if (mGraphTab == GraphTab.CATEGORY) {
                    iconView.setVisibility(View.VISIBLE);
                    final int resId = getResources().getIdentifier(
                            "usage_cat_" + categoryCd, "drawable", mParent.mContext.getPackageName());
                    iconView.setImageDrawable(WalletUtil.getDrawable(mParent.mContext,
                            resId > 0 ? resId : R.drawable.usage_cat_noimage));
                } else {
                    iconView.setVisibility(View.GONE);
                }

                TextView itemName =
                        view.findViewById(R.id.usage_history_dialog_list_item_name);
                TextView itemValue =
                        view.findViewById(R.id.usage_history_dialog_list_item_value);
                TextView itemValueYen =
                        view.findViewById(R.id.usage_history_dialog_list_item_value_yen);
                ImageView itemArrow =
                        view.findViewById(R.id.usage_history_dialog_list_item_arrow);

                // ダイアログ項目ごとのフォント設定
                TextViewKt.typeface(itemName, FontType.SHIN_GOTHIC);
                TextViewKt.typeface(itemValue, FontType.AVENIR_LIGHT);
                TextViewKt.typeface(itemValueYen, FontType.SHIN_GOTHIC);

                itemName.setText(key);
                // Digit grouping follows the default locale, e.g. 1234567 shows as 1,234,567 in a
                // Japanese or English locale.
                itemValue.setText(String.valueOf(
                        NumberFormat.getNumberInstance().format(valueLong)));
                // ３階層目にlistが存在しない場合は矢印を表示しない
                if (!existItem) {
                    // INVISIBLE keeps the arrow's space in the row layout, and such rows get no
                    // click listener.
                    itemArrow.setVisibility(View.INVISIBLE);
                } else {
                    // key is effectively final, so each row's lambda keeps its own item name for
                    // the child query.
                    view.setOnClickListener(v -> {
                        mParent.displayChildDialog(key, false);
                    });
                }
                listLayout.addView(view);
            }

            // Fills the dialog's banner slot through setBannerSokyuu's dialog mode, which picks
            // the banner type from the parent's current tab.
            mParent.setBannerSokyuu(dialogView);
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setView(dialogView);

            return builder.create();
        }

        public void setData(UsageHistoryFragment parent, List<KeyValuePair> entries,
                            GraphTab graphTab) {
            mParent = parent;
            mEntries = entries;
            mGraphTab = graphTab;
        }
    }

    /**
     * Shows the usage details behind one graph item, queried through mParent.getChildDialogData
     * with the item name. mIsDotGraph selects a separate layout. setData must run before the
     * dialog is shown.
     */
    public static class ChildDialogFragment extends DialogFragment {
        private UsageHistoryFragment mParent;
        private String mItemName;
        private boolean mIsDotGraph;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            WalletLogger.sendGaCxaDispLog("DealsUsage_Detail");

            LayoutInflater inflater = getActivity().getLayoutInflater();
            View dialogView;
            // The two layouts must both contain the title, close button and list container looked
            // up below.
            if (mIsDotGraph) {
                dialogView = inflater.inflate(R.layout.dialog_usage_history_child_dot, null);
            } else {
                dialogView = inflater.inflate(R.layout.dialog_usage_history_child, null);
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            TextView titleView =
                    dialogView.findViewById(R.id.dialog_usage_history_child_title);

            TextViewKt.typeface(titleView, FontType.SHIN_GOTHIC);
            titleView.setText(mItemName);

            TextView backButton =
                    dialogView.findViewById(R.id.dialog_usage_history_child_back_button);
            // The back button is looked up with a null check, so a layout variant may leave it
            // out. Back dismisses only this dialog.
            if (backButton != null) {
                TextViewKt.typeface(backButton, FontType.SHIN_GOTHIC);
                backButton.setOnClickListener(v -> {
                    dismiss();
                });
            }

            TextView closeButton =
                    dialogView.findViewById(R.id.dialog_usage_history_child_close_button);

            TextViewKt.typeface(closeButton, FontType.SHIN_GOTHIC);

            // Close also dismisses the static parent dialog, so both levels go away at once.
            closeButton.setOnClickListener(v -> {
                if (null != mParentDialogFragment) {
                    mParentDialogFragment.dismiss();
                }
                dismiss();
            });

            // Rows are built like the main list's rows, but without the row tap, the font shrink
            // for long amounts, or the category icon.
            List<UsageDetail> list = mParent.getChildDialogData(mItemName);

            LinearLayout child_dialog_list_layout =
                    dialogView.findViewById(R.id.dialog_usage_history_child_list_layout);
            for (UsageDetail usageDetail : list) {
                final String date = usageDetail.getUsedDate();
                final String storeName = usageDetail.getUsedStoreName();
                final String money = usageDetail.getUsedAmount();
                final String cardType = usageDetail.getCardType();

                String cardTypeName;
                // Card type labels follow the same rules as the main list, with the payment-method
                // table as fallback.
                if (getString(R.string.usage_details_input_card_type_prepaid).equals(cardType)
                        || getString(R.string.usage_details_input_card_type_qr).equals(cardType)) {
                    cardTypeName = getString(R.string.history_au_wallet_card);
                } else if (getString(R.string.usage_details_input_card_type_credit).equals(cardType)) {
                    cardTypeName = getString(R.string.history_au_wallet_credit_card);
                } else if (getString(R.string.usage_details_input_card_type_easy).equals(cardType)) {
                    cardTypeName = getString(R.string.history_au_wallet_easy);
                } else {
                    // 支払方法名を取得
                    String paymentCd = usageDetail.getPaymentMethod();
                    // The payment-method lookup goes through the parent activity's application
                    // context, so the parent fragment must still be attached.
                    DbManager dbManager = new DbManager(mParent.getActivity().getApplicationContext());
                    cardTypeName = "";
                    PaymentMethodDao paymentMethodDao = new PaymentMethodDao(dbManager);
                    for (PaymentMethod paymentMethod : paymentMethodDao.getPaymentMethodList()) {
                        // DBから支払方法コードが取れた場合は名称を取得
                        if (!TextUtils.isEmpty(paymentCd) && paymentCd.equals(paymentMethod.getPaymentMethodCd())) {
                            cardTypeName = paymentMethod.getPaymentMethodName();
                        }
                    }
                }

                // 日付 MM/dd
                String dateStringForGraph = null;
                // Same date rule as the main list: at least 8 characters, with positions 4–5 and
                // 6–7 becoming MM/dd.
                if (!TextUtils.isEmpty(date)) {
                    dateStringForGraph = String.format("%s/%s",
                            date.substring(4, 6), date.substring(6, 8));
                }

                View child_dialog_item_view = inflater.inflate(
                        R.layout.usage_history_child_dialog_list_item, null);

                TextView listItemDateView =
                        child_dialog_item_view.findViewById(R.id.usage_history_child_dialog_date);
                TextView listItemCardTypeView =
                        child_dialog_item_view.findViewById(R.id.usage_history_child_dialog_card_type);
                TextView listItemValueView =
                        child_dialog_item_view.findViewById(R.id.usage_history_child_dialog_value);
                TextView listItemYenView =
                        child_dialog_item_view.findViewById(R.id.usage_history_child_dialog_yen);
                TextView listItemStoreNameView =
                        child_dialog_item_view.findViewById(R.id.usage_history_child_dialog_store_name);

                TextViewKt.typeface(listItemDateView, FontType.AVENIR_LIGHT);
                TextViewKt.typeface(listItemCardTypeView, FontType.SHIN_GOTHIC);
                TextViewKt.typeface(listItemValueView, FontType.AVENIR_LIGHT);
                TextViewKt.typeface(listItemYenView, FontType.SHIN_GOTHIC);
                TextViewKt.typeface(listItemStoreNameView, FontType.SHIN_GOTHIC);

                listItemDateView.setText(dateStringForGraph);
                listItemCardTypeView.setText(cardTypeName);

                String moneyValue;
                // Same amount formatting as the main list, e.g. "2500" shows as "2,500". Empty
                // strings and "-" are passed through.
                if (!TextUtils.isEmpty(money)) {
                    if (!money.equals("-")) {
                        moneyValue = String.format(Locale.JAPAN,
                                "%1$,3d", Integer.parseInt(money));
                    } else {
                        moneyValue = money;
                    }
                } else {
                    moneyValue = money;
                }

                listItemValueView.setText(moneyValue);
                listItemYenView.setText(getString(R.string.history_yen));
                listItemStoreNameView.setText(storeName);

                child_dialog_list_layout.addView(child_dialog_item_view);
            }

            builder.setView(dialogView);
            return builder.create();
        }

        public void setData(UsageHistoryFragment parent, String itemName, boolean isDotGraph) {
            mParent = parent;
            mItemName = itemName;
            mIsDotGraph = isDotGraph;
        }
    }

    /**
     * Replaces any open child dialog and adds a new one under the tag classificationChild.
     * isDotGraph picks the child layout, and parent-dialog rows pass false.
     */
    public void displayChildDialog(String itemName, boolean isDotGraph) {
        if (mChildDialogFragment != null) {
            mChildDialogFragment.dismiss();
        }
        mChildDialogFragment = new ChildDialogFragment();
        mChildDialogFragment.setData(this, itemName, isDotGraph);
        // Added through the activity's manager with state loss allowed, like the parent dialog.
        mActivity.getSupportFragmentManager().beginTransaction().add(mChildDialogFragment,
                "classificationChild").commitAllowingStateLoss();
        WalletLogger.sendGaCxaCategoryActionLog(
                "Action", "Graph_Usage_Detail", null);
    }

    /**
     * 最終カテゴリコードのリストを存在チェックする
     *
     * @param categoryCd 最終カテゴリコード
     * @return true: 存在する, false: 存在しない
     */
    public boolean isExistCategoryCdInList(String categoryCd) {
        // A linear scan of mDisplayList. It returns false when the list is null or empty, which
        // hides the row arrow in ParentDialogFragment.
        if (mDisplayList != null) {
            for (UsageDetail usageDetail : mDisplayList) {
                if (usageDetail.getCategoryCd().equals(categoryCd)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 業種カテゴリコードのリストを存在チェックする
     *
     * @param bizCategoryCd 業種カテゴリコード
     * @return true: 存在する, false: 存在しない
     */
    public boolean isExistBizCategoryCdInList(String bizCategoryCd) {
        // The same scan, comparing each row's business category id with the code from
        // BusinessCategoryDao.
        if (mDisplayList != null) {
            for (UsageDetail usageDetail : mDisplayList) {
                if (usageDetail.getBusinessCategoryId().equals(bizCategoryCd)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * ブランドコードのリストを存在チェックする
     *
     * @param brandCd ブランドコード
     * @return true: 存在する, false: 存在しない
     */
    public boolean isExistBrandCdInList(String brandCd) {
        // The same scan over brand codes, used by the BRAND tab.
        if (mDisplayList != null) {
            for (UsageDetail usageDetail : mDisplayList) {
                if (usageDetail.getBrandCd().equals(brandCd)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 利用明細リスト（『もっと見る』ボタン）
     */
    private void addMoreButton(LinearLayout mListViewAreaLayout) {
        // Appends the more button after the current rows. Each tap calls setUsageHistoryList(true)
        // to append the next page.
        View moreButton = mLayoutInflater.inflate(R.layout.more_button, null);
        // The "more" tag is how setUsageHistoryList recognises and removes this view before
        // appending rows in its place.
        moreButton.setTag("more");
        mListViewAreaLayout.addView(moreButton);
        Button moreButtonView = (Button) moreButton.findViewById(R.id.more_btn);
        moreButton.findViewById(R.id.more_btn_under_line).setVisibility(View.VISIBLE);

        // Each press removes this button and may add a new one, so no button receives a second
        // click.
        moreButtonView.setOnClickListener(v -> {
            setUsageHistoryList(true);
        });
    }

    private class FinishRefresh extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
        }
    }

    /**
     * Four prepaid statuses count as valid. This governs the prepaid no-data label, the manual
     * total and the charge-history link. ERROR and any other status count as invalid.
     */
    private boolean isPrepaidStatusValid() {
        return mPrepaidCardStatus == PrepaidCardStatus.FIRST_LOCK
                || mPrepaidCardStatus == PrepaidCardStatus.IN_USE
                || mPrepaidCardStatus == PrepaidCardStatus.LOCK
                || mPrepaidCardStatus == PrepaidCardStatus.USE_RESTRICTION;
    }

    /**
     * Only IN_USE and CS_INQUIRY count, for the credit no-data label and the manual total.
     */
    private boolean isCreditStatusValid() {
        return mCreditCardStatus == CreditCardStatus.IN_USE
                || mCreditCardStatus == CreditCardStatus.CS_INQUIRY;
    }

    /**
     * Reads the month's stored details for the payment filter.
     */
    private void getUsageDetailList() {
        DbManager dbManager = new DbManager(mContext);
        PaymentType inOutTpye = mInOutType;

        // CREDIT and EASY always query OUT, whatever mInOutType holds. For example, EASY with IN
        // still passes id 2.
        if (mHistoryType == HistoryType.CREDIT || mHistoryType == HistoryType.EASY) {
            inOutTpye = PaymentType.OUT;
        }

        UsageDetailsDao usageDetailsDao = new UsageDetailsDao(dbManager);
        mUsageDetailList = usageDetailsDao.getUsageDetailList(inOutTpye.getInt());
    }

    /**
     * Groups digits using the default locale's NumberFormat, e.g. 1234567 becomes 1,234,567 in a
     * Japanese or English locale.
     */
    public String getSumAmountStr(long money) {
        NumberFormat nf = NumberFormat.getNumberInstance();
        return String.valueOf(nf.format(money));
    }

    /**
     * True only between onCreate and the first onPause.
     */
    public boolean getOnCreatePassedFlg() {
        return onCreatePassedFlg;
    }

    public void setDotGraphDestroyFlg(boolean flg) {
        mDotGraphDestroyFlg = flg;
    }

    private boolean getDotGraphDestroyFlg() {
        return mDotGraphDestroyFlg;
    }

    /**
     * Opens the breakdown dialog just as a graph tap would, with the same activity and
     * duplicate-tag checks.
     */
    public void showDialogFromDotGraph() {
        mOnGraphClickListener.onClick(null);
    }

    /**
     * Hides and forgets the overlay. With no overlay shown, it does nothing.
     */
    private void stopProgressBar() {
        if (mProgressBar != null) {
            mProgressBar.setVisibility(View.GONE);
            mProgressBar = null;
        }
    }

    /**
     * Looks the overlay up again on each call, shows it and sets a white background.
     */
    private void startProgressBar() {
        mProgressBar = mRootView.findViewById(R.id.include_progressbar);
        mProgressBar.setVisibility(View.VISIBLE);
        // mProgressBar stays set until stopProgressBar or cancelCore runs at the end of the chain.
        mProgressBar.setBackgroundColor(ContextCompat.getColor(mContext, R.color.white));
    }

    /**
     * Shows the fixed message for corporate users in the error text view, without the retry
     * layout.
     */
    private void showErrorText() {
        TextView textView = mRootView.findViewById(R.id.textView_history_error_page_01);
        textView.setText(getString(R.string.receipt_no_shown));
        textView.setVisibility(View.VISIBLE);
    }

    /**
     * A null code shows the default offline image and connection message, with the retry tap
     * enabled.
     */
    private void showErrorLayout() {
        String errorCode = null;
        showErrorLayout(errorCode);
    }

    /**
     * Shows the error layout with the offline image and connection message by default. Code "30"
     * switches to the maintenance image and message and turns off the retry tap. A code equal to
     * the error_message_other string keeps the offline image with retry. The code is only logged,
     * never displayed.
     */
    private void showErrorLayout(String errorCode) {

        LogUtil.d("showErrorLayout - errorCode: " + errorCode);

        try {
            ImageView errorImage = mRootView.findViewById(R.id.error_image);
            // Defaults are set first so that every code other than "30" keeps the offline image
            // and connection message.
            errorImage.setImageResource(R.drawable.offline);
            TextView errorMessage = mRootView.findViewById(R.id.error_message);
            errorMessage.setText(getResources().getString(R.string.connect_error));

            boolean isApiErrorCode = true;
            if (!TextUtils.isEmpty(errorCode)) {
                // Maintenance is the only case that clears isApiErrorCode, so the layout gets no
                // retry handler.
                if ("30".equals(errorCode)) {
                    errorImage.setImageResource(R.drawable.maintenance);
                    errorMessage.setText(getResources().getString(R.string.maintenance_message));
                    errorCode = "";
                    isApiErrorCode = false;
                }
            }

            // Matching the error_message_other resource text keeps the offline image. "30" can't
            // reach this branch, since it was replaced by an empty string above.
            if (errorCode != null && errorCode.equals(getResources()
                    .getString(R.string.error_message_other))) {
                errorImage.setImageResource(R.drawable.offline);
                isApiErrorCode = true;
            }

            LinearLayout errorLayout = mRootView.findViewById(R.id.error_layout);
            errorLayout.setVisibility(View.VISIBLE);
            errorLayout.setClickable(true);

            // The retry tap checks the network again. When offline, it calls showErrorLayout
            // again; otherwise it hides the layout and reloads fully.
            if (isApiErrorCode) {
                errorLayout.setOnClickListener(v -> {
                    // Offline on retry: the layout is redrawn with the default offline state and a
                    // fresh retry handler.
                    if (!NetworkHelper.INSTANCE.isConnected(mContext)) {
                        showErrorLayout();
                    } else {
                        hideErrorLayout();
                        // The same default-month step as onResume, in case the first load never
                        // got past the network check.
                        if (mYear == -1 && mMonth == -1) {
                            mYear = mCurrentDate.get(Calendar.YEAR);
                            mMonth = mCurrentDate.get(Calendar.MONTH);
                        }

                        updateInfo(true);
                    }
                });
            } else {
                // Removing the listener keeps the layout clickable, so taps are absorbed and not
                // passed to the views underneath.
                errorLayout.setOnClickListener(null);
            }

        } catch (IllegalStateException e) {
            // getResources and getString throw IllegalStateException once the fragment is no
            // longer attached. The exception is only logged, and the error layout may be partly
            // updated.
            LogUtil.e(e);
        }
    }

    private void hideErrorLayout() {
        // Before onCreateView there is no layout to hide.
        if (mRootView == null) {
            return;
        }
        LinearLayout errorLayout = mRootView.findViewById(R.id.error_layout);
        errorLayout.setClickable(false);
        errorLayout.setVisibility(View.GONE);
    }

    /**
     * Opens url in WebViewActivity, with the request type flag passed as an extra.
     */
    protected void startWebActivity(String url) {
        Intent intent = new Intent(mContext, WebViewActivity.class);
        Uri uri = Uri.parse(url);

        intent.setData(uri);
        intent.putExtra("REQUEST_TYPE", WebRequestConst.WEBVIEW_FLG_NEED_VTKT);
        // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the application
        // context, which has no task of its own.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        mContext.startActivity(intent);
    }

    /**
     * count is how many months back from mCurrentDate, as listed by SelectMonthDialogFragment. The
     * month index is brought back into 0–11 by borrowing one or two years.
     */
    public void updateTargetDate(int count) {
        int nowYear = mCurrentDate.get(Calendar.YEAR);
        int nowMonth = mCurrentDate.get(Calendar.MONTH) - count;

        // With current index 1 and count 14, nowMonth is -13, so the year drops by 2 and the month
        // becomes 11. Count 13 gives -12, which goes to the next branch instead: the year drops by
        // 1 and the month becomes 0.
        if (nowMonth < -12) { // 例外：2年以前(1～12月)
            nowYear -= 2;
            nowMonth += 24;
        } else if (nowMonth < 0) { // 例外：1年以前(1～12月)
            nowYear -= 1;
            nowMonth += 12;
        }

        mYear = nowYear;
        mMonth = nowMonth;
        // A month change reuses the cached card statuses, so the top-screen request runs only if a
        // status is ERROR.
        updateInfo(false);
    }

    /**
     * Applies a new payment filter without any network access. It relabels the selector, shows the
     * graph only for OUT, then requeries stored details and redraws the list, month label, graph
     * and sums.
     */
    public void updateTargetPayment(PaymentType inOutType) {
        mInOutType = inOutType;
        TextView targetView = mRootView.findViewById(R.id.payment_select_target);
        targetView.setText(getPayment());

        // The graph areas are shown only for OUT. IN and ALL hide them, although setGraphCommon
        // still recomputes the sums.
        if (inOutType == PaymentType.ALL || inOutType == PaymentType.IN) {
            visibilityByPayment(false);
        } else if (inOutType == PaymentType.OUT) {
            visibilityByPayment(true);
        }

        // The list must be rebuilt before setGraphCommon and setSumAmount, which read the new
        // mDisplayList.
        getUsageDetailList();
        setUsageHistoryList(false);
        setYearMonth();
        setGraphCommon();
        setSumAmount();
    }

    /**
     * CREDIT and EASY always show the OUT label, matching getUsageDetailList forcing OUT for them.
     */
    private String getPayment() {
        if (mHistoryType == HistoryType.CREDIT || mHistoryType == HistoryType.EASY) {
            return getString(R.string.history_payment_type_out);
        } else if (mInOutType == PaymentType.ALL) {
            return getString(R.string.history_payment_type_all);
        } else if (mInOutType == PaymentType.IN) {
            return getString(R.string.history_payment_type_in);
        } else {
            return getString(R.string.history_payment_type_out);
        }
    }

    /**
     * Also refreshes the help link, whose visibility depends on the new mInOutType.
     */
    private void visibilityByPayment(boolean visibility) {
        setUseAmountHelpLink();
        if (visibility) {
            mRootView.findViewById(R.id.usage_history_graph_title_layout).setVisibility(View.VISIBLE);
            mRootView.findViewById(R.id.usage_history_graph_body_layout).setVisibility(View.VISIBLE);
        } else {
            mRootView.findViewById(R.id.usage_history_graph_title_layout).setVisibility(View.GONE);
            mRootView.findViewById(R.id.usage_history_graph_body_layout).setVisibility(View.GONE);
        }
    }

    /**
     * Applies a member choice by requerying stored details and redrawing, like
     * updateTargetPayment, without network access.
     */
    public void updateTargetUser(UserType userType) {
        mUserType = userType;
        TextView targetView = mRootView.findViewById(R.id.textView_user);
        targetView.setText(getUser());

        // getUsageDetailList itself ignores the member choice. Filtering happens afterwards in
        // setUsageHistoryList through isHnnOnly.
        getUsageDetailList();
        setUsageHistoryList(false);
        setYearMonth();
        setGraphCommon();
        setSumAmount();
    }

    /**
     * Labels for the member selector. The all-members label includes a line break.
     */
    private String getUser() {
        if (mUserType == UserType.ALL) {
            return "本会員と\n家族会員";
        } else if (mUserType == UserType.HNK_ONLY) {
            return "本会員";
        } else {
            return "";
        }
    }

    /**
     * True only for a main member with family members who picked the main-member-only view. Other
     * family types ignore mUserType for list and sum filtering.
     */
    private boolean isHnnOnly() {
        return mFamilyType == CreditMemberType.BOOK_MEMBER_EXIST_FAMILY
                && mUserType == UserType.HNK_ONLY;
    }

    /**
     * 年月選択
     */
    private void setYearMonth() {
        // Shows the selected year and the 1-based month padded to two digits, so mMonth 0 prints
        // as month 01.
        String targetMonth = String.format(Locale.JAPAN,
                "%d年%02d月", mYear, mMonth + 1);

        TextView targetView = mRootView.findViewById(R.id.month_select_target_month);
        targetView.setText(targetMonth);
        TextViewKt.typeface(targetView, FontType.SHIN_GOTHIC);

        RelativeLayout monthSelect = mRootView.findViewById(R.id.layout_month_select);
        // The month dialog is built from mCurrentDate, not the selected month, so its list always
        // starts at the current month.
        monthSelect.setOnClickListener(v -> {
            SelectMonthDialogFragment selectDialog = new SelectMonthDialogFragment();
            // Without totals the start month is empty, which limits the dialog to one entry.
            selectDialog.setMonthDialog(UsageHistoryFragment.this,
                    mCurrentDate.get(Calendar.YEAR),
                    mCurrentDate.get(Calendar.MONTH),
                    mCardUsageInfo != null ? mCardUsageInfo.getUsedStartYearMonth() : "");
            mActivity.getSupportFragmentManager().beginTransaction()
                    .add(selectDialog, "monthSelect")
                    .commitAllowingStateLoss();
        });

        // The member label is refreshed here as well, since this runs after each requery.
        TextView userView = mRootView.findViewById(R.id.textView_user);
        TextView userSelect = mRootView.findViewById(R.id.textView_user_select);
        TextViewKt.typeface(userView, FontType.SHIN_GOTHIC);
        TextViewKt.typeface(userSelect, FontType.SHIN_GOTHIC);
        userView.setText(getUser());
    }

    /**
     * Labels the payment selector and chooses which chooser its tap opens.
     */
    private void setPayment() {
        TextView targetView = mRootView.findViewById(R.id.payment_select_target);
        targetView.setText(getPayment());
        TextViewKt.typeface(targetView, FontType.SHIN_GOTHIC);
        RelativeLayout paymentSelect = mRootView.findViewById(R.id.layout_payment_select);
        // The chooser is picked at tap time from mHistoryType, not when the listener is set.
        paymentSelect.setOnClickListener(v -> {
            // ALL and PREPAID get the three-way chooser. CREDIT and EASY get the OUT-only chooser.
            if (mHistoryType == HistoryType.ALL || mHistoryType == HistoryType.PREPAID) {
                SelectPaymentDialogFragment selectDialog = new SelectPaymentDialogFragment();
                selectDialog.setPaymentDialog(UsageHistoryFragment.this);
                mActivity.getSupportFragmentManager().beginTransaction()
                        .add(selectDialog, "paymentSelect")
                        .commitAllowingStateLoss();
            } else {
                SelectPaymentOutDialogFragment selectDialog = new SelectPaymentOutDialogFragment();
                selectDialog.setPaymentOutDialog(UsageHistoryFragment.this);
                mActivity.getSupportFragmentManager().beginTransaction()
                        .add(selectDialog, "paymentOutSelect")
                        .commitAllowingStateLoss();
            }
        });
    }

    /**
     * 利用履歴ヘルプリンク
     */
    private void setUseAmountHelpLink() {
        // Opens the help URL from resources in the web view. Shown only for ALL history with OUT
        // payments.
        View targetHelpView = mRootView.findViewById(R.id.use_amount_help_link);
        targetHelpView.setOnClickListener(view -> {
            // Web画面へ。
            startWebActivity(mContext.getString(R.string.history_link_use_amount_help_url));
        });

        // すべて・利用の時のみ表示させる
        if (mHistoryType == HistoryType.ALL && mInOutType == PaymentType.OUT) {
            // visibilityByPayment calls this method again after the filter changes, so the link
            // tracks mInOutType.
            targetHelpView.setVisibility(View.VISIBLE);
        } else {
            targetHelpView.setVisibility(View.GONE);
        }
    }

    /**
     * チャージ履歴リンク
     */
    private void setChargeHistoryLink() {
        // Links to the charge-history page from resources and logs the tap.
        TextView targetHelpView = mRootView.findViewById(R.id.textview_charge_history_link);
        targetHelpView.setOnClickListener(view -> {
            // Web画面へ。
            startWebActivity(mContext.getString(R.string.charge_history_url));
            WalletLogger.sendGaCxaCategoryActionLog(
                    "Browse", "ChargeHistory", null);
        });

        // Shown only while the prepaid status is valid, so a prepaid status of ERROR hides the
        // link.
        if (isPrepaidStatusValid()) {
            targetHelpView.setVisibility(View.VISIBLE);
        } else {
            targetHelpView.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the note text from five string resources joined by newlines, with no trailing
     * newline.
     */
    private void setAnnotation() {
        // 注釈
        TextView targetHelpView = mRootView.findViewById(R.id.textView_history_comment);

        // The order of the appends fixes the order of the notes on screen.
        StringBuilder comment = new StringBuilder();
        comment.append(getString(R.string.history_comment_common) + "\n");
        comment.append(getString(R.string.history_comment_input_history) + "\n");
        comment.append(getString(R.string.history_comment_credit) + "\n");
        comment.append(getString(R.string.history_comment_easy_pay) + "\n");
        comment.append(getString(R.string.history_comment_payment));

        targetHelpView.setText(comment.toString());
    }

    /**
     * Sets up the member-selector area and its tap, which opens SelectUserDialogFragment.
     */
    private void setUserSelect() {
        LinearLayout userSelect = mRootView.findViewById(R.id.layout_user_select);
        if (mFamilyType != CreditMemberType.BOOK_MEMBER_EXIST_FAMILY) {
            userSelect.setVisibility(View.GONE);
        }
        userSelect.setVisibility(View.GONE);
        // The dialog's choice comes back through updateTargetUser.
        userSelect.setOnClickListener(view -> {
            SelectUserDialogFragment selectDialog = new SelectUserDialogFragment();
            selectDialog.setUserDialog(UsageHistoryFragment.this);
            mActivity.getSupportFragmentManager().beginTransaction()
                    .add(selectDialog, "userSelect")
                    .commitAllowingStateLoss();
        });
    }


    // ********************************** グラフ *******************************************
    private void setGraphCommon() {
        // Recomputes mSumList for the history type and tab, then redraws the switch buttons, pie
        // and dot graph. Here the main-member filter depends on mUserType alone. EASY queries take
        // no payment or member filter, and CREDIT queries take no payment filter.
        boolean isHnnOnly = mUserType != UserType.ALL && mUserType == UserType.HNK_ONLY;
        // Sums are requeried only when totals exist; otherwise the previous mSumList is kept.
        if (mCardUsageInfo != null) {
            DbManager dbManager = new DbManager(mContext);
            switch (mHistoryType) {
                case ALL: // すべて
                    if (mGraphTab == GraphTab.BUSINESS_CATEGORY) {
                        UsageDetailsDao usageDetailsDao = new UsageDetailsDao(dbManager);
                        mSumList = usageDetailsDao.getSumEveryBusinessCategory(isHnnOnly,
                                mInOutType.getInt());
                    } else if (mGraphTab == GraphTab.CATEGORY) {
                        UsageDetailsDao usageDetailsDao = new UsageDetailsDao(dbManager);
                        mSumList = usageDetailsDao.getSumEveryCategory(isHnnOnly,
                                mInOutType.getInt());
                    } else if (mGraphTab == GraphTab.BRAND) {
                        UsageDetailsDao usageDetailsDao = new UsageDetailsDao(dbManager);
                        mSumList = usageDetailsDao.getSumEveryBrandCd(isHnnOnly,
                                mInOutType.getInt());
                    }
                    break;

                case PREPAID: // プリペイド
                    if (mGraphTab == GraphTab.BUSINESS_CATEGORY) {
                        UsageDetailsDao usageDetailsDao = new UsageDetailsDao(dbManager);
                        mSumList = usageDetailsDao.getSumPrepaidBusinessCategory(
                                mInOutType.getInt());
                    } else if (mGraphTab == GraphTab.CATEGORY) {
                        UsageDetailsDao usageDetailsDao = new UsageDetailsDao(dbManager);
                        mSumList = usageDetailsDao.
                                getSumPrepaidCategory(mInOutType.getInt());
                    } else if (mGraphTab == GraphTab.BRAND) {
                        UsageDetailsDao usageDetailsDao = new UsageDetailsDao(dbManager);
                        mSumList = usageDetailsDao.getSumPrepaidBrandCd(
                                mInOutType.getInt());
                    }
                    break;

                // Easy sums are queried without payment or member arguments.
                case EASY: // 電子マネー
                    if (mGraphTab == GraphTab.BUSINESS_CATEGORY) {
                        UsageDetailsDao usageDetailsDao = new UsageDetailsDao(dbManager);
                        mSumList = usageDetailsDao.getSumEasyBusinessCategory();
                    } else if (mGraphTab == GraphTab.CATEGORY) {
                        UsageDetailsDao usageDetailsDao = new UsageDetailsDao(dbManager);
                        mSumList = usageDetailsDao.getSumEasyCategory();
                    } else if (mGraphTab == GraphTab.BRAND) {
                        UsageDetailsDao usageDetailsDao = new UsageDetailsDao(dbManager);
                        mSumList = usageDetailsDao.getSumEasyBrandCd();
                    }
                    break;

                // Credit sums take the member flag but no payment type.
                case CREDIT: // クレジット
                    if (mGraphTab == GraphTab.BUSINESS_CATEGORY) {
                        UsageDetailsDao usageDetailsDao = new UsageDetailsDao(dbManager);
                        mSumList = usageDetailsDao.getSumCreditBusinessCategory(isHnnOnly);
                    } else if (mGraphTab == GraphTab.CATEGORY) {
                        UsageDetailsDao usageDetailsDao = new UsageDetailsDao(dbManager);
                        mSumList = usageDetailsDao.getSumCreditCategory(isHnnOnly);
                    } else if (mGraphTab == GraphTab.BRAND) {
                        UsageDetailsDao usageDetailsDao = new UsageDetailsDao(dbManager);
                        mSumList = usageDetailsDao.
                                getSumCreditBrandCd(isHnnOnly);
                    }
                    break;

                default:
                    break;
            }

        }

        // A null or empty result becomes a new empty list, so the graph code can iterate without
        // null checks.
        if (mSumList == null || mSumList.size() == 0) {
            mSumList = new ArrayList<>();
        }

        // 正の値の数を計算、0円のデータはグラフに変換されないため
        calcPositiveEntrySize();

        // 正の値のエントリーが無い場合は、ドットグラフで表示
        if (mGraphType == GraphType.BASIC && mPositiveEntrySize == 0) {
            // With nothing positive to draw as a pie, mGraphType is set to DOT for the three draw
            // calls and restored afterwards. Preferences are not written on this path, so a saved
            // pie choice is kept.
            mGraphType = GraphType.DOT;
            setSwitchButton();
            setBasicGraph();
            setDotGraph();
            mGraphType = GraphType.BASIC;
        } else {
            // The normal path draws with the chosen type, then saves tab and type by name for
            // onCreateView to restore.
            setSwitchButton();
            setBasicGraph();
            setDotGraph();

            //SPにグラフのタブID、グラフの種類を保存
            PrefUtil.putSpValStr(mContext, "usageHistGraphTab", mGraphTab.toString());
            PrefUtil.putSpValStr(mContext, "usageHistGraphType", mGraphType.toString());
        }
    }

    /**
     * Returns the stored details behind one graph item for the current history type and tab, with
     * the same filter rules as setGraphCommon. It returns null when no branch matches.
     */
    public List<UsageDetail> getChildDialogData(String key) {
        // As in setGraphCommon, only mUserType decides the main-member filter, not isHnnOnly.
        boolean isHnnOnly = mUserType != UserType.ALL && mUserType == UserType.HNK_ONLY;
        DbManager dbManager = new DbManager(mContext);
        switch (mHistoryType) {
            case ALL: // すべて
                if (mGraphTab == GraphTab.BUSINESS_CATEGORY) {
                    UsageDetailsDao usageDetailsDao = new UsageDetailsDao(dbManager);
                    return usageDetailsDao.getUsageDetailsFromBizCategory(isHnnOnly,
                            key, mInOutType.getInt());
                } else if (mGraphTab == GraphTab.CATEGORY) {
                    UsageDetailsDao usageDetailsDao = new UsageDetailsDao(dbManager);
                    return usageDetailsDao.getUsageDetailsFromCategory(isHnnOnly, key,
                            mInOutType.getInt());
                } else if (mGraphTab == GraphTab.BRAND) {
                    UsageDetailsDao usageDetailsDao = new UsageDetailsDao(dbManager);
                    return usageDetailsDao.getUsageDetailsFromBrandName(isHnnOnly, key,
                            mInOutType.getInt());
                }
                break;

            case PREPAID: // プリペイド
                if (mGraphTab == GraphTab.BUSINESS_CATEGORY) {
                    UsageDetailsDao usageDetailsDao = new UsageDetailsDao(dbManager);
                    return usageDetailsDao.getUsageDetailsPrepaidFromBizCategory(key,
                            mInOutType.getInt());
                } else if (mGraphTab == GraphTab.CATEGORY) {
                    UsageDetailsDao usageDetailsDao = new UsageDetailsDao(dbManager);
                    return usageDetailsDao.getUsageDetailsPrepaidFromCategory(key,
                            mInOutType.getInt());
                } else if (mGraphTab == GraphTab.BRAND) {
                    UsageDetailsDao usageDetailsDao = new UsageDetailsDao(dbManager);
                    return usageDetailsDao.getUsageDetailsPrepaidFromBrandName(key,
                            mInOutType.getInt());
                }
                break;

            case EASY: // 電子マネー
                if (mGraphTab == GraphTab.BUSINESS_CATEGORY) {
                    UsageDetailsDao usageDetailsDao = new UsageDetailsDao(dbManager);
                    return usageDetailsDao.getUsageDetailsEasyFromBizCategory(key);
                } else if (mGraphTab == GraphTab.CATEGORY) {
                    UsageDetailsDao usageDetailsDao = new UsageDetailsDao(dbManager);
                    return usageDetailsDao.getUsageDetailsEasyFromCategory(key);
                } else if (mGraphTab == GraphTab.BRAND) {
                    UsageDetailsDao usageDetailsDao = new UsageDetailsDao(dbManager);
                    return usageDetailsDao.getUsageDetailsEasyFromBrandName(key);
                }
                break;

            case CREDIT: // クレジット
                if (mGraphTab == GraphTab.BUSINESS_CATEGORY) {
                    UsageDetailsDao usageDetailsDao = new UsageDetailsDao(dbManager);
                    return usageDetailsDao.
                            getUsageDetailsCreditFromBizCategory(isHnnOnly, key);
                } else if (mGraphTab == GraphTab.CATEGORY) {
                    UsageDetailsDao usageDetailsDao = new UsageDetailsDao(dbManager);
                    return usageDetailsDao.
                            getUsageDetailsCreditFromCategory(isHnnOnly, key);
                } else if (mGraphTab == GraphTab.BRAND) {
                    UsageDetailsDao usageDetailsDao = new UsageDetailsDao(dbManager);
                    return usageDetailsDao.
                            getUsageDetailsCreditFromBrandName(isHnnOnly, key);
                }
                break;

            default:
                break;
        }
        // Reached only when neither the history type nor the tab matched any branch above.
        return null;
    }

    /**
     * Counts entries whose amount is above zero. For example, "500", "0" and "120" give 2. Every
     * value must parse as a long.
     */
    private void calcPositiveEntrySize() {
        mPositiveEntrySize = 0;
        if (mSumList != null) {
            long value;
            for (KeyValuePair keyValuePair : mSumList) {
                value = Long.parseLong(keyValuePair.getValue());
                // Zero and negative amounts are skipped but stay in mSumList.
                if (value <= 0) { // 0円のデータはグラフに変換されない
                    continue;
                }

                mPositiveEntrySize++;
            }
        }
    }

    /**
     * Pauses the dot view, resets it with the sums, the positive count (passed twice) and the size
     * of the displayed list, then resumes it only when it is the graph on screen.
     */
    private void setDotGraph() {
        mDotGraphView.viewOnPause();

        // The displayed-list size is 0 when mDisplayList is null.
        mDotGraphView.viewOnReset(mSumList,
                mPositiveEntrySize, mPositiveEntrySize, mDisplayList != null ? mDisplayList.size() : 0);

        // For example, a BASIC selection with zero positive entries still resumes the dot view.
        if (isDisplayDotGraph()) {
            mDotGraphLayout.setVisibility(View.VISIBLE);
            mDotGraphView.viewOnResume();
        } else {
            mDotGraphLayout.setVisibility(View.GONE);
            mDotGraphView.viewOnPause();
        }
    }

    /**
     * The dot graph shows when DOT is chosen, or when BASIC is chosen but there is nothing
     * positive to draw.
     */
    private boolean isDisplayDotGraph() {
        if (mGraphType == GraphType.DOT ||
                (mGraphType == GraphType.BASIC && mPositiveEntrySize == 0)) {
            return true;
        }
        return false;
    }

    /**
     * Clears and redraws the pie and its legend. Only the first mPositiveEntrySize entries of
     * mSumList are read, so positive amounts are expected to come first. The first six get their
     * own slice and colour. From the seventh on, amounts are added into one gray slice, created at
     * the last entry.
     */
    private void setBasicGraph() {
        PieGraph pieGraph = mRootView.findViewById(R.id.basic_graph);
        // Slices and legend rows are cleared even when the pie is hidden below.
        pieGraph.removeSlices();

        LinearLayout descLayout = mRootView.findViewById(R.id.layout_graph_description);
        descLayout.removeAllViews();

        RelativeLayout basicLayout = mRootView.findViewById(R.id.layout_basic_graph_area);

        // ドットグラフの場合、PieGraphは非表示にする
        if (mGraphType == GraphType.DOT) {
            // In dot mode the pie area is hidden, and the centre total and click view are left as
            // they were.
            basicLayout.setVisibility(View.GONE);
            return;
        } else {
            basicLayout.setVisibility(View.VISIBLE);
        }

        int color0 = ContextCompat.getColor(mContext, R.color.basic_graph_rank_0);
        int color1 = ContextCompat.getColor(mContext, R.color.basic_graph_rank_1);
        int color2 = ContextCompat.getColor(mContext, R.color.basic_graph_rank_2);
        int color3 = ContextCompat.getColor(mContext, R.color.basic_graph_rank_3);
        int color4 = ContextCompat.getColor(mContext, R.color.basic_graph_rank_4);
        int color5 = ContextCompat.getColor(mContext, R.color.basic_graph_rank_5);
        int color6 = ContextCompat.getColor(mContext, R.color.light_dark_gray);

        // Six ranked colours for the first six entries, and a gray seventh for the combined
        // remainder.
        final int colorArray[] = {color0, color1, color2, color3, color4, color5, color6};

        // An int running total of the remaining entries' amounts.
        int otherValue = 0;
        // For example, with 9 positive entries, entries 0–5 get slices and entries 6–8 are summed
        // into the seventh slice.
        for (int i = 0; i < mPositiveEntrySize; i++) {
            KeyValuePair transPair = mSumList.get(i);
            String key = transPair.getKey();
            String value = transPair.getValue();
            long valueLong = Long.parseLong(value);

            // The first six entries each get a legend row and a slice in their rank colour.
            if (i < 6) {
                NumberFormat nf = NumberFormat.getNumberInstance();
                View view = mLayoutInflater.inflate(R.layout.usage_history_graph_description, null);

                View colorView = view.findViewById(R.id.graph_description_color);
                TextView nameView = view.findViewById(R.id.graph_description_name);
                TextView amountView = view.findViewById(R.id.graph_description_amount);
                TextView yenView = view.findViewById(R.id.graph_description_amount_yen);

                TextViewKt.typeface(nameView, FontType.SHIN_GOTHIC);
                TextViewKt.typeface(amountView, FontType.AVENIR_LIGHT);
                TextViewKt.typeface(yenView, FontType.SHIN_GOTHIC);

                // Names over 8 characters are cut to 7 plus an ellipsis, so a 10-character name
                // shows as 8 characters.
                if (key.length() > 8) {
                    key = key.substring(0, (8 - 1)) + "…";
                }

                nameView.setText(key);
                amountView.setText(nf.format(valueLong));

                descLayout.addView(view);

                int color = colorArray[i];
                PieSlice slice = new PieSlice();
                slice.setColor(color);
                // A lone slice is rescaled against the 1-unit slice added below: 50 becomes 50,000
                // and 20,000,000 becomes 20,000, while amounts in between stay as they are. The
                // legend still shows the real amount.
                if (mPositiveEntrySize == 1) {
                    if (valueLong <= 100) {
                        slice.setValue(valueLong * 1000);
                    } else if (valueLong > 10000000) {
                        slice.setValue(valueLong / 1000);
                    } else {
                        slice.setValue(valueLong);
                    }
                } else {
                    slice.setValue(valueLong);
                }
                pieGraph.addSlice(slice);
                colorView.setBackgroundColor(color);

            } else {
                // 7件目以降の合計
                otherValue += valueLong;

                // The combined row and slice are created once, at the last positive entry, and the
                // loop then stops.
                if (i == (mPositiveEntrySize - 1)) {
                    NumberFormat nf = NumberFormat.getNumberInstance();
                    View view = mLayoutInflater.inflate(R.layout.usage_history_graph_description, null);

                    View colorView = view.findViewById(R.id.graph_description_color);
                    TextView nameView = view.findViewById(R.id.graph_description_name);
                    TextView amountView = view.findViewById(R.id.graph_description_amount);
                    TextView yenView = view.findViewById(R.id.graph_description_amount_yen);

                    TextViewKt.typeface(nameView, FontType.SHIN_GOTHIC);
                    TextViewKt.typeface(amountView, FontType.AVENIR_LIGHT);
                    TextViewKt.typeface(yenView, FontType.SHIN_GOTHIC);

                    // ちょうど7件の場合は項目名をそのまま表示する
                    if (7 == mPositiveEntrySize) {
                        // With exactly seven entries the seventh keeps its own name, shortened
                        // like the others.
                        if (key.length() > 8) {
                            key = key.substring(0, (8 - 1)) + "…";
                        }
                        nameView.setText(key);

                    } else {
                        // With eight or more entries the combined row gets the fixed label for the
                        // rest.
                        nameView.setText("上記以外");
                    }

                    amountView.setText(nf.format(otherValue));

                    descLayout.addView(view);

                    // The combined slice uses the gray colour at index 6 for both the legend
                    // swatch and the slice.
                    int color = colorArray[6];
                    PieSlice slice = new PieSlice();
                    slice.setColor(color);
                    slice.setValue(otherValue);
                    pieGraph.addSlice(slice);
                    colorView.setBackgroundColor(color);
                    break;
                }

                continue;
            }
        }

        // Adds a second slice of value 1 in the first slice's colour, so a single entry is drawn
        // with two slices.
        if (mPositiveEntrySize == 1) {
            PieSlice blindSlice = new PieSlice();
            blindSlice.setColor(color0);
            blindSlice.setValue(1);
            pieGraph.addSlice(blindSlice);
        }

        // グラフ中心文字部分クリック
        View graphClickView = mRootView.findViewById(R.id.basic_graph_click_view);
        // Tapping the centre opens the breakdown dialog through mOnGraphClickListener.
        graphClickView.setOnClickListener(mOnGraphClickListener);

        // 穴あきドーナツ
        pieGraph.setInnerCircleRatio(120);
        // The centre total follows the history type, using self-only figures for ALL and CREDIT
        // when mUserType is HNK_ONLY. Without totals it shows 0.
        long sumValue = 0;
        switch (mHistoryType) {
            case ALL: // すべて
                sumValue = mCardUsageInfo != null ? mCardUsageInfo.getCommonSumAmount() : 0;
                // Checks mUserType directly, like setGraphCommon, not isHnnOnly.
                if (mUserType == UserType.HNK_ONLY) {
                    sumValue = mCardUsageInfo != null ? mCardUsageInfo.getCommonSelfSumAmount() : 0;
                }
                break;
            case PREPAID: // プリペイド
                sumValue = mCardUsageInfo != null ? mCardUsageInfo.getPreSumAmount() : 0;
                break;
            case EASY: // 電子マネー
                sumValue = mCardUsageInfo != null ? mCardUsageInfo.getEsySumAmount() : 0;
                break;
            case CREDIT: // クレジット
                sumValue = mCardUsageInfo != null ? mCardUsageInfo.getCreSumAmount() : 0;
                if (mUserType == UserType.HNK_ONLY) {
                    sumValue = mCardUsageInfo != null ? mCardUsageInfo.getCreSelfSumAmount() : 0;
                }
                break;
            default:
                break;
        }

        // グラフ中心文字設定
        TextView amountView = mRootView.findViewById(R.id.graph_center_amount);
        TextView centerText = mRootView.findViewById(R.id.graph_center_total);
        TextView yenView = mRootView.findViewById(R.id.graph_center_yen);

        TextViewKt.typeface(amountView, FontType.AVENIR_LIGHT);
        TextViewKt.typeface(centerText, FontType.SHIN_GOTHIC);
        TextViewKt.typeface(yenView, FontType.AVENIR_LIGHT);
        // Formatted with default-locale grouping, e.g. 98765 shows as 98,765.
        amountView.setText(String.valueOf(NumberFormat.getNumberInstance().format(sumValue)));
    }

    /**
     * Both switch controls toggle mGraphType and redraw, and setGraphCommon saves the new type
     * unless nothing positive exists. The tab buttons set mGraphTab and redraw. The selected tab
     * gets the active background with white text, the others the brand colour.
     */
    private void setSwitchButton() {
        // グラフ種類切り替えボタン
        ImageView switchButton = mRootView.findViewById(R.id.switch_graph_type_button);
        // The lambda reads mGraphType when tapped, so after the temporary DOT switch in
        // setGraphCommon it sees the restored BASIC.
        switchButton.setOnClickListener(view -> {
            if (mGraphType == GraphType.BASIC) {
                // 円グラフをドットに変更
                mGraphType = GraphType.DOT;
                WalletLogger.sendGaCxaCategoryActionLog(
                        "Action", "GraphChangePI2Dot", null);

            } else if (mGraphType == GraphType.DOT) {
                // ドットを円グラフに変更
                mGraphType = GraphType.BASIC;
                WalletLogger.sendGaCxaCategoryActionLog(
                        "Action", "GraphChangeDot2PI", null);
            }
            setGraphCommon();
        });
        // The text control behaves exactly like the icon. Its label is parsed as HTML from the
        // string resource.
        TextView switchTopButton = mRootView.findViewById(R.id.switch_graph_type_top_button);
        switchTopButton.setText(WalletUtil.fromHtml(getResources().getString(R.string.history_switch_graph)));
        switchTopButton.setOnClickListener(view -> {
            if (mGraphType == GraphType.BASIC) {
                // 円グラフをドットに変更
                mGraphType = GraphType.DOT;
                WalletLogger.sendGaCxaCategoryActionLog(
                        "Action", "GraphChangePI2Dot", null);

            } else if (mGraphType == GraphType.DOT) {
                // ドットを円グラフに変更
                mGraphType = GraphType.BASIC;
                WalletLogger.sendGaCxaCategoryActionLog(
                        "Action", "GraphChangeDot2PI", null);
            }
            setGraphCommon();
        });

        // タブのオンオフ切り替え
        TextView tabBusinessCategoryButton = mRootView.findViewById(
                R.id.button_usage_history_switch_business_category);
        TextView tabCatgoryButton = mRootView.findViewById(R.id.button_usage_history_switch_category);
        TextView tabBrandButton = mRootView.findViewById(R.id.button_usage_history_switch_brand);

        TextViewKt.typeface(tabBusinessCategoryButton, FontType.SHIN_GOTHIC);
        TextViewKt.typeface(tabCatgoryButton, FontType.SHIN_GOTHIC);
        TextViewKt.typeface(tabBrandButton, FontType.SHIN_GOTHIC);

        // A tab change redraws before logging. The next ParentDialogFragment and its banner use
        // the new tab.
        tabBusinessCategoryButton.setOnClickListener(view -> {
            mGraphTab = GraphTab.BUSINESS_CATEGORY;
            setGraphCommon();
            WalletLogger.sendGaCxaCategoryActionLog(
                    "Action", "GraphBizCategory", null);
        });
        tabCatgoryButton.setOnClickListener(view -> {
            mGraphTab = GraphTab.CATEGORY;
            setGraphCommon();
            WalletLogger.sendGaCxaCategoryActionLog(
                    "Action", "GraphCategory", null);
        });
        tabBrandButton.setOnClickListener(view -> {
            mGraphTab = GraphTab.BRAND;
            setGraphCommon();
            WalletLogger.sendGaCxaCategoryActionLog(
                    "Action", "GraphBrand", null);
        });

        // Each branch styles all three tabs, so the look never mixes two selected tabs.
        if (mGraphTab == GraphTab.BUSINESS_CATEGORY) {
            // 業種カテゴリタブ
            tabBusinessCategoryButton.setBackgroundResource(
                    R.drawable.button_usage_history_switch_active);
            tabBusinessCategoryButton.setTextColor(
                    ContextCompat.getColor(mContext, R.color.white));
            // カテゴリタブ
            tabCatgoryButton.setBackgroundResource(
                    R.drawable.button_usage_history_switch_round_left);
            tabCatgoryButton.setTextColor(
                    ContextCompat.getColor(mContext, R.color.au_brand));
            // ブランドタブ
            tabBrandButton.setBackgroundResource(
                    R.drawable.button_usage_history_switch_round_right);
            tabBrandButton.setTextColor(
                    ContextCompat.getColor(mContext, R.color.au_brand));

        } else if (mGraphTab == GraphTab.CATEGORY) {
            // 業種カテゴリタブ
            tabBusinessCategoryButton.setBackgroundResource(
                    R.drawable.button_usage_history_switch);
            tabBusinessCategoryButton.setTextColor(
                    ContextCompat.getColor(mContext, R.color.au_brand));
            // カテゴリタブ
            tabCatgoryButton.setBackgroundResource(
                    R.drawable.button_usage_history_switch_round_left_active);
            tabCatgoryButton.setTextColor(
                    ContextCompat.getColor(mContext, R.color.white));
            // ブランドタブ
            tabBrandButton.setBackgroundResource(
                    R.drawable.button_usage_history_switch_round_right);
            tabBrandButton.setTextColor(
                    ContextCompat.getColor(mContext, R.color.au_brand));

        } else if (mGraphTab == GraphTab.BRAND) {
            // 業種カテゴリタブ
            tabBusinessCategoryButton.setBackgroundResource(
                    R.drawable.button_usage_history_switch);
            tabBusinessCategoryButton.setTextColor(
                    ContextCompat.getColor(mContext, R.color.au_brand));
            // カテゴリタブ
            tabCatgoryButton.setBackgroundResource(
                    R.drawable.button_usage_history_switch_round_left);
            tabCatgoryButton.setTextColor(
                    ContextCompat.getColor(mContext, R.color.au_brand));
            // ブランドタブ
            tabBrandButton.setBackgroundResource(
                    R.drawable.button_usage_history_switch_round_right_active);
            tabBrandButton.setTextColor(
                    ContextCompat.getColor(mContext, R.color.white));
        }

        // 表示リストが0件の時には非表示にする
        if (mDisplayList == null || mDisplayList.size() == 0) {
            switchButton.setVisibility(View.GONE);
            switchTopButton.setVisibility(View.GONE);
            tabBusinessCategoryButton.setVisibility(View.GONE);
            tabCatgoryButton.setVisibility(View.GONE);
            tabBrandButton.setVisibility(View.GONE);
        } else {
            switchButton.setVisibility(View.VISIBLE);
            switchTopButton.setVisibility(View.VISIBLE);
            tabBusinessCategoryButton.setVisibility(View.VISIBLE);
            tabCatgoryButton.setVisibility(View.VISIBLE);
            tabBrandButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * True when the lifecycle is STARTED or RESUMED and the fragment is marked visible. onResume
     * checks it twice, before the network check and again before loading.
     */
    private boolean shouldUpdate() {
        final Lifecycle.State currentState = getLifecycle().getCurrentState();
        // Visibility comes from getUserVisibleHint, which setUserVisibleHint updates for this
        // fragment.
        return (currentState == Lifecycle.State.STARTED || currentState == Lifecycle.State.RESUMED)
                && this.getUserVisibleHint();
    }

    /**
     * Only WalletMainActivity can report a version dialog. Other hosts, or a detached fragment,
     * give false.
     */
    private boolean isShownVersionUpdateDialog() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return false;
        }

        // Any other FragmentActivity host never blocks loading here.
        if (activity instanceof WalletMainActivity) {
            return ((WalletMainActivity) activity).isShownVersionDialog();
        }

        return false;
    }

    /**
     * Reads the NEW prepaid record. When it is missing, the status becomes ERROR, which makes the
     * next updateInfo start from the top-screen request.
     */
    private void updatePrepaidCardStatus() {
        DbManager dbManager = new DbManager(mContext);
        PrepaidInfoDao prepaidInfoDao = new PrepaidInfoDao(dbManager);
        PrepaidInfoEntity prepaidInfoEntity = prepaidInfoDao.getPrepaidInfo(DataType.NEW);
        // The stored status is converted through the enum's companion valueOf.
        if (prepaidInfoEntity != null) {
            mPrepaidCardStatus = PrepaidCardStatus.Companion.valueOf(
                    prepaidInfoEntity.getPrepaidCardStatus());
        } else {
            mPrepaidCardStatus = PrepaidCardStatus.ERROR;
        }
    }

    /**
     * Same as the prepaid status, but reading the single credit record. A missing record gives
     * ERROR.
     */
    private void updateCreditCardStatus() {
        DbManager dbManager = new DbManager(mContext);
        CreditInfoDao creditInfoDao = new CreditInfoDao(dbManager);
        CreditInfoEntity creditInfoEntity = creditInfoDao.getCreditInfo();
        if (creditInfoEntity != null) {
            mCreditCardStatus = CreditCardStatus.Companion.valueOf(creditInfoEntity.getCreditCardStatus());
        } else {
            mCreditCardStatus = CreditCardStatus.ERROR;
        }
    }

    /**
     * Compares the card type with the prepaid, manual and QR resource strings. The PREPAID history
     * filter keeps only rows for which this returns true.
     */
    private boolean isPrepaidDisplayCardType(final String cardType) {
        final boolean isPrepaid = getString(R.string.usage_details_input_card_type_prepaid).equals(cardType);
        final boolean isManual = getString(R.string.usage_details_input_card_type_manual).equals(cardType);
        final boolean isQR = getString(R.string.usage_details_input_card_type_qr).equals(cardType);
        return isPrepaid || isManual || isQR;
    }
}
