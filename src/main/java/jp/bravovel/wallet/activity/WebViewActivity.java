/*
 * Hosts an in-app WebView screen whose behaviour is chosen by the REQUEST_TYPE extra and the
 * launch URI. Type 0 uses an invisible layout to capture login cookies, types 1 and 4 update or
 * refresh the saved login token, type 2 forces a logout on the redirect page, and type 3 shows a
 * general browser with back, forward, refresh and menu controls. onCreate resolves the URL and
 * builds a WalletWebViewClient whose onEvent, onPageStarted and onPageFinished callbacks route
 * each navigation through URL-list checks, custom-scheme hooks, layout changes and analytics.
 * Flags set by those callbacks are read later by finishWebViewActivity to decide whether to simply
 * finish or return to the main screen on a chosen tab. File uploads, camera capture, location
 * permission and payment hand-offs come back through onActivityResult and
 * onRequestPermissionsResult, which answer the WebView callbacks kept in fields.
 */
package jp.bravovel.wallet.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.GeolocationPermissions;
import android.webkit.MimeTypeMap;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.bravovel.wallet.R;
import jp.bravovel.wallet.common.WalletCommon;
import jp.bravovel.wallet.constants.GaFbConstants;
import jp.bravovel.wallet.constants.ReproUserProfileConst;
import jp.bravovel.wallet.constants.WebRequestConst;
import jp.bravovel.wallet.controller.FlyerWebViewController;
import jp.bravovel.wallet.core.extension.ViewKt;
import jp.bravovel.wallet.core.util.ACSTHelper;
import jp.bravovel.wallet.core.util.AuIdLoginHelper;
import jp.bravovel.wallet.core.util.AutoChargeInfoHelper;
import jp.bravovel.wallet.core.util.CCAANCHHelper;
import jp.bravovel.wallet.core.util.CookieHelper;
import jp.bravovel.wallet.core.util.NetworkHelper;
import jp.bravovel.wallet.core.util.PaymentInfoCacheHelper;
import jp.bravovel.wallet.core.util.SchemePaymentInfoCacheHelper;
import jp.bravovel.wallet.core.util.TwoStepAuthHelper;
import jp.bravovel.wallet.core.util.VTKTHelper;
import jp.bravovel.wallet.data.helper.AuPayMemberNumberInfoHelper;
import jp.bravovel.wallet.data.helper.MynaPointGetTokenInfoHelper;
import jp.bravovel.wallet.data.helper.QrScreenInquiryInfoHelper;
import jp.bravovel.wallet.data.source.remote.api.model.AutoChargeUseInquiry;
import jp.bravovel.wallet.data.source.remote.api.model.ControlUrl;
import jp.bravovel.wallet.data.source.remote.api.model.MynaPointGetToken;
import jp.bravovel.wallet.data.source.remote.api.model.MynaPointLinkageStatus;
import jp.bravovel.wallet.db.DbManager;
import jp.bravovel.wallet.db.dao.ControlUrlDao;
import jp.bravovel.wallet.db.dao.PrepaidInfoDao;
import jp.bravovel.wallet.db.dao.StageInfoDao;
import jp.bravovel.wallet.db.entity.ControlUrlEntity;
import jp.bravovel.wallet.db.entity.PrepaidInfoEntity;
import jp.bravovel.wallet.db.entity.StageInfoEntity;
import jp.bravovel.wallet.enums.DataType;
import jp.bravovel.wallet.enums.PontaLinkFinishScreenType;
import jp.bravovel.wallet.enums.ReproEventName;
import jp.bravovel.wallet.enums.ReproUserProfileName;
import jp.bravovel.wallet.enums.SchemeType;
import jp.bravovel.wallet.model.CoreDataManager;
import jp.bravovel.wallet.ppm.PrivacyPolicyManagerModel;
import jp.bravovel.wallet.ppm.PrivacyPolicyManagerModelImpl;
import jp.bravovel.wallet.qr.remote.model.AgreementModel;
import jp.bravovel.wallet.qr.ui.fragment.QrFragment;
import jp.bravovel.wallet.remittance.util.HtmlUtil;
import jp.bravovel.wallet.ui.campaignhistory.CampaignHistoryActivity;
import jp.bravovel.wallet.ui.cokeon.CokeOnActivity;
import jp.bravovel.wallet.ui.login.AuPayRegisterActivity;
import jp.bravovel.wallet.ui.main.WalletMainActivity;
import jp.bravovel.wallet.ui.paymentservice.PaymentServiceActivity;
import jp.bravovel.wallet.ui.twostepauth.TwoStepAuthActivity;
import jp.bravovel.wallet.util.CocoaUtil;
import jp.bravovel.wallet.util.ControlUrlInfoHelper;
import jp.bravovel.wallet.util.CreditCardChargeFinishUrlHelper;
import jp.bravovel.wallet.util.DateUtil;
import jp.bravovel.wallet.util.FirebaseAnalyticsHelper;
import jp.bravovel.wallet.util.HomeTutorialHelper;
import jp.bravovel.wallet.util.LogUtil;
import jp.bravovel.wallet.util.OtherChargeFinishUrlHelper;
import jp.bravovel.wallet.util.PrefUtil;
import jp.bravovel.wallet.util.ReproUtil;
import jp.bravovel.wallet.util.SchemeUtil;
import jp.bravovel.wallet.util.StrUtil;
import jp.bravovel.wallet.util.WalletLogger;
import jp.bravovel.wallet.util.WalletToolBarPresetComposable;
import jp.bravovel.wallet.util.WalletUtil;
import jp.bravovel.wallet.util.WalletWebInterface;
import jp.bravovel.wallet.util.WebViewHelper;
import jp.bravovel.wallet.util.trans.JbankTransHelper;
import jp.bravovel.wallet.util.trans.MiniAppTransHelper;
import jp.bravovel.wallet.util.trans.PontaRelationTransHelper;
import jp.bravovel.wallet.util.trans.WebViewBrowserTransHelper;
import jp.bravovel.wallet.view.WalletToolBar;
import jp.bravovel.wallet.view.webview.WalletWebViewClient;
import jp.bravovel.wallet.view.webview.WebViewClientContract;
import jp.co.evvefen.smartplatform.bridge.CoreSupport;

public class WebViewActivity extends BaseActivity {
    /**
     * Request code of the image chooser started by launchActionChooser; onActivityResult uses it
     * to deliver the picked or captured image to mUploadMessage or mFilePathCallback.
     */
    private static final int INPUT_FILE_REQUEST_CODE = 0;
    /**
     * Element id of the page form field that receives mPosaCode after a page finishes loading.
     */
    private final String POSA_FORM_ID = "cn1";
    /**
     * Read from the REQUEST_TYPE extra and left at 0 when the activity has no extras. It selects
     * the layout in onCreate, the toolbar preset, and the branch taken in onPageStarted and
     * onPageFinished; a value of 2 also stops the back key from closing the screen.
     */
    private int requestType;

    /**
     * onActivityResult matches this code and reads the scanned barcode from the "PontaRelation"
     * extra of the result.
     */
    private static final int PONTA_RELATION_REQUEST_CODE = 49374;      // ポンタ連携用カメラ

    /**
     * Request code for the external app launched by MynaPointRegistrationTask; any result for it,
     * successful or not, ends this screen.
     */
    private static final int MKPF_REQUEST_CODE = 1;
    /**
     * Extra key under which the state string from the token response is handed to the external
     * app.
     */
    private static final String MYNA_POINT_TARGET_URL_KEY = "targeturl";

    /**
     * Package checked with getLaunchIntentForPackage before the explicit launch; when it is not
     * installed, the store page is opened instead.
     */
    private static final String MYNA_POINT_APP_PACKAGE = "jp.go.soumu.mkpf.mkpfmypage";
    private static final String MYNA_POINT_TARGET_ACTIVITY =
            "jp.go.soumu.mkpf.app.mkpfmypage.ConfirmActivity";

    private WalletToolBar mWalletToolBar;

    /**
     * Despite the name, this is the share menu panel inside the menu overlay, not the WebView. It
     * is assigned only in onClickMenuList, and its height defines which touches count as outside
     * the menu.
     */
    private LinearLayout mWebView;
    private FrameLayout mWebViewMenuLayout;

    /**
     * Click handler shared by the three share-menu buttons. Each one acts on the URL currently
     * shown and closes the menu afterwards; "open in browser" does nothing when that URL is empty.
     */
    private View.OnClickListener mWebviewListener = view -> {
        int id = view.getId();
        if (id == R.id.webview_copy_link_button) {
            WalletUtil.copyToClipboard(getApplicationContext(), this.webview.getUrl());
            closeWebViewMenu();
        } else if (id == R.id.webview_mail_link_button) {
            Intent mailIntent = new Intent(Intent.ACTION_SENDTO);
            mailIntent.setData(Uri.parse("mailto:"));
            mailIntent.putExtra(Intent.EXTRA_TEXT, this.webview.getUrl());
            startActivity(Intent.createChooser(mailIntent, "リンクをメールする"));
            closeWebViewMenu();
        } else if (id == R.id.webview_open_browser_button) {
            String currentUrl = this.webview.getUrl();
            if (!StrUtil.isEmpty(currentUrl)) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(currentUrl)));
            }
            closeWebViewMenu();
        }
    };
    /**
     * The toolbar close icon goes through finishWebViewActivity, so closing makes the same exit
     * decisions as the back key and the page-side close URL.
     */
    private WalletToolBar.OnCloseIconClickListener mWebViewCloseListener = () -> finishWebViewActivity();

    /**
     * Created while the activity is constructed on the main thread, so postDelayed tasks such as
     * finishWebView run on the UI thread.
     */
    private Handler mHandler = new Handler();

    private WebView webview;
    private ImageView webViewBack;
    private ImageView webViewForward;
    private ImageView webViewRefresh;
    private ImageView webViewMenuList;
    private RelativeLayout mRefreshLayout;
    private FrameLayout mInternetErrorLayout;
    private int colorUnclickable;
    private int colorClickable;
    /**
     * Single-URI upload callback from the legacy openFileChooser path, used before KitKat. It is
     * answered once in onActivityResult and then set to null.
     */
    private ValueCallback<Uri> mUploadMessage;
    /**
     * Array upload callback from onShowFileChooser. Every path answers it exactly once, with null
     * on cancel or permission denial, and then clears it, so a later file input receives a fresh
     * callback.
     */
    private ValueCallback<Uri[]> mFilePathCallback;
    /**
     * MediaStore row inserted before the chooser opens, used as the camera output target. It is
     * deleted when the user picks a gallery image instead or cancels, so unused rows do not
     * remain.
     */
    private Uri mCameraCaptureUri;
    /**
     * Taken from the POSA_CODE extra and written into the page form after each page load, but only
     * when StrUtil.isValidPosaCode accepts it.
     */
    private String mPosaCode;
    /**
     * Geolocation callback held while the runtime location permission dialog is open;
     * onRequestPermissionsResult answers it.
     */
    private GeolocationPermissions.Callback mGeoPermissionCallback;
    /**
     * Origin of the last location request. A repeat request from the same origin while permission
     * is still denied is refused at once instead of asking again.
     */
    private String mGeoOrigin;

    private Context mContext;

    /**
     * Created only when the launch URI resolves to a non-empty URL that is not the cokeon
     * hand-off; on other paths it stays null, which is why many callers check it.
     */
    private WalletWebViewClient client;

    /**
     * Created only when the launch URI is a flyer search URL. It is cancelled in onPause and
     * triggered by onPageFinished on flyer detail pages.
     */
    private FlyerWebViewController mFlyerWebViewController;

    /**
     * Posted with a one-second delay by errorCocoaAccess. It clears every cookie before leaving
     * through finishWebViewActivity.
     */
    private Runnable finishWebView = () -> {
        CookieHelper.INSTANCE.removeAllCookie(mContext);
        finishWebViewActivity();
    };

    /**
     * onPageFinished redefines the page's window.close to open this URL, so onEvent can intercept
     * a script close and turn it into go-back or finish.
     */
    private final String WALLET_WINDOW_CLOSE_URL = "auwallet-javascript://close";

    /**
     * Result code other screens return to make this screen finish immediately. onActivityResult
     * checks it before RESULT_OK, so it wins over any request-specific handling.
     */
    public static final int WEB_VIEW_FINISH_RESULT_CODE = 99999;

    /**
     * Rank read from the LOTRANK cookie on gacha pages. On exit, a rank of "1" to "4" turns the
     * review-prompt preference on.
     */
    private String mLotRank = "";
    /**
     * Makes refreshLoginCookie act only once. It is reset in onCreate and onPause, so after the
     * user leaves and returns, the next redirect can refresh the token again.
     */
    private boolean vtktRefreshFlg;

    /**
     * Set once writeLoginCookie succeeds in onEvent, so later redirect URLs are no longer
     * intercepted there. onPageStarted does not check it.
     */
    private boolean alreadyEasyLogin;
    /**
     * Recomputed from the current URL on every onPageFinished and also forced to true by some
     * hooks. When true, finishWebViewActivity returns to the main screen and chooses a tab instead
     * of just finishing.
     */
    private boolean mIsNeedTransTopAndRefresh = false;
    /**
     * Set when the link-finish page loads. It makes finishWebViewActivity ask the main screen to
     * update its current tab.
     */
    private boolean shouldCurrentRefresh = false;
    /**
     * URL that refreshLoginCookie loads after saving the token in type-4 screens.
     */
    private String manualRedirectUrl;
    /**
     * Becomes true after an ATM charge redirect page finishes and is never reset. From then on,
     * every http or https navigation opens in a new WebView screen.
     */
    private boolean isAtmChargeExplainShow = false;

    /**
     * Phone number taken from the tel query parameter of a transfer-setting URL. It is written
     * into the page's input field after each page finishes.
     */
    private String remitteTelNo = "";

    /**
     * Stays null unless isPontaLinkFinishPage matched a URL; finishWebViewActivity maps it to the
     * QR, point or home tab.
     */
    private String mPontaFinishScreen = null;                   // ポンタID紐付完了時に戻る画面種別

    /**
     * Request code for PaymentServiceActivity. Its result is handled by the payment branch of
     * onActivityResult.
     */
    private static final int REQUEST_PAYMENT_SERVICE_CODE = 10001;
    /**
     * Result code PaymentServiceActivity returns on cancel. It leaves
     * mHasReturnedFromQrSettlementScreen false, so a later exit behaves as if no payment happened.
     */
    public static final int RESULT_PAYMENT_SERVICE_COMMUNICATION_CANCELED = 10002;
    /**
     * Set when the payment screen returns anything other than a cancel. This sends
     * finishWebViewActivity into the main-screen branch.
     */
    private boolean mHasReturnedFromQrSettlementScreen = false;

    /**
     * Set when a page matches the after-login tutorial rule. finishWebViewActivity then may show
     * the tutorial and finishes without opening the main screen.
     */
    private boolean isShowTutorialAfterlogin = false;

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WalletCommon.setActivityHistoryList(this);

        mContext = this;

        CoreDataManager.setIntentFlg(true);
        vtktRefreshFlg = false;
        alreadyEasyLogin = false;
        // Without extras, requestType stays 0 and the manual redirect URL and POSA code stay null.
        if (getIntent().getExtras() != null) {
            requestType = getIntent().getExtras().getInt("REQUEST_TYPE");
            manualRedirectUrl = getIntent().getExtras().getString("MANUAL_REDIRECT_URL");
            mPosaCode = getIntent().getExtras().getString("POSA_CODE");
        }
        remitteTelNo = "";

        // Type 0 uses the invisible layout with no transition animation and shows the progress
        // overlay at once. Every other type uses the full browser layout.
        if (requestType == 0) {
            setContentView(R.layout.webview_invisible);
            // 画面遷移のアニメーションを無効にする
            overridePendingTransition(0, 0);
            mRefreshLayout = findViewById(R.id.web_view_progress);

            startProgress();
        } else {
            setContentView(R.layout.activity_webview);
        }
        // Must run after setContentView because it looks the toolbar up in the inflated layout; a
        // layout without a toolbar is tolerated.
        initToolBar();

        webview = findViewById(R.id.newWebview);
        setCustomWebViewLayout(); // layout内処理

        Intent intent = getIntent();
        Uri uri = intent.getData();
        // No launch URI means there is nothing to show, so the app goes to the top screen and this
        // activity closes.
        if (uri != null) {
            // An empty browse URL extracted from the URI is treated like a missing URI.
            String url = SchemeUtil.getBrowseUrl(uri.toString());
            if (StrUtil.isEmpty(url)) {
                CoreDataManager.setIntentFlg(true);
                finishAndTransitionToTop();
            } else {
                // Any URL containing cokeon=1 is handed to its own activity; no WebView client is
                // created in that case.
                if (url.contains("cokeon=1")) {
                    finishAndTransitionToCokeOn(url);
                } else {
                    // The client and the chrome client are installed before the first load so that
                    // the initial navigation already passes through the hooks.
                    setWebViewClient();
                    setCustomWebViewSettings(url);
                    // Android端末のブラウザで送金設定が起動された場合
                    if (url.startsWith(getString(R.string.transfer_set_url))) {
                        // For example, transfer_set_url plus "?tel=0312345678" stores "0312345678"
                        // in remitteTelNo and loads the bare transfer_set_url. The number is
                        // filled in by onPageFinished.
                        String remitteTel = Uri.parse(url).getQueryParameter("tel");
                        if (remitteTel != null) {
                            // 電話番号はページ読み込み後に入力欄へ設定する
                            remitteTelNo = remitteTel;
                            url = getString(R.string.transfer_set_url);
                        }
                    } else if (url.startsWith(getString(R.string.campaign_history_list))) {
                        // キャンペーン履歴一覧にパラメータを付加してロードする
                        DbManager dbManager = new DbManager(mContext);
                        Map<String, String> params = new HashMap<>();

                        PrepaidInfoDao prepaidInfoDao = new PrepaidInfoDao(dbManager);
                        PrepaidInfoEntity prepaidInfoEntity = prepaidInfoDao.getPrepaidInfo(DataType.NEW);
                        if (prepaidInfoEntity != null && !prepaidInfoEntity.getUserStatusCode().isEmpty()) {
                            LogUtil.d("userStatusCode_" + prepaidInfoEntity.getUserStatusCode());
                            params.put("userStatusCode", prepaidInfoEntity.getUserStatusCode());
                        }

                        StageInfoDao stageInfoDao = new StageInfoDao(dbManager);
                        StageInfoEntity stageInfoEntity = stageInfoDao.getStageInfo();
                        if (stageInfoEntity != null && !stageInfoEntity.getStageInfo().isEmpty()) {
                            LogUtil.d("stageInfo_" + stageInfoEntity.getStageInfo());
                            params.put("stageInfo", stageInfoEntity.getStageInfo());
                        }

                        String buFlg = QrScreenInquiryInfoHelper.INSTANCE.getBuFlg(WalletApplication.getInstance());
                        if (buFlg != null && !buFlg.isEmpty()) {
                            params.put("bu_flg", buFlg);
                        }
                        url = url.concat(HtmlUtil.INSTANCE.makeParam(params));

                        WalletLogger.sendGaCxaDispLog(GaFbConstants.Screen.CAMPAIGN_HISTORY_LIST.getScreenName());
                        LogUtil.d("browseUrl_" + url);
                    }

                    // A URL containing connectponta=1 is replaced entirely by the fixed not-linked
                    // page for the home screen; its other parameters are dropped.
                    if (url.contains("connectponta=1")) {
                        url = getString(R.string.ponta_id_not_linked_url_for_home_screen);
                    }

                    if (client != null) {
                        client.load(url);
                    }
                    // The push title stored in preferences decides whether a push-opened http or
                    // https page is logged. onPause clears these keys, so a later normal launch
                    // does not repeat the log.
                    SchemeType schemeType = SchemeType.getNotLoginScheme(PrefUtil.getSpValStr(this, "pushTitle"));
                    String pushTitle = PrefUtil.getSpValStr(this, "pushTitle");
                    if (schemeType == SchemeType.HTTP ||
                            schemeType == SchemeType.HTTPS) {
                        WalletLogger.sendGaCxaDispLog("WebView_Push_" + pushTitle);
                    }

                    // 接続チェック
                    if (!NetworkHelper.INSTANCE.isConnected(getApplicationContext())) {
                        setLayoutOnReceivedError();
                    }
                }
            }
        } else {
            finishAndTransitionToTop();
        }

        // Uses the raw launch URI rather than the resolved URL. The flyer controller's loading
        // callbacks drive the same progress overlay as page loads.
        if (uri != null && isShufooUrl(uri.toString())) {
            mFlyerWebViewController = new FlyerWebViewController(mContext);
            mFlyerWebViewController.setProgressCallBack(new FlyerWebViewController.IProgressCallBack() {
                @Override
                public void startLoading() {
                    WebViewActivity.this.startProgress();
                }
                @Override
                public void stopLoading() {
                    WebViewActivity.this.stopProgress();
                }
            });
        }

    }

    private void initToolBar() {
        mWalletToolBar = findViewById(jp.bravovel.wallet.R.id.toolbar);
        // Some layouts have no toolbar; in that case both the preset and the title updates are
        // skipped.
        if (mWalletToolBar == null) return;

        // Type 0 gets only a close icon; the other types get the browser title and a close icon.
        if (requestType == 0) {
            WalletToolBarPresetComposable.INSTANCE.setActionBarClose(mWalletToolBar, mWebViewCloseListener);
        } else {
            WalletToolBarPresetComposable.INSTANCE.setActionBarWebView(
                    mWalletToolBar,
                    getString(R.string.webview_title_text),
                    mWebViewCloseListener);
        }
    }

    /**
     *  トップ画面へ遷移しこのActivityを終了する
     */
    private void finishAndTransitionToTop() {
        // toTopScreen chooses login or main depending on the login state; finish then removes this
        // screen.
        toTopScreen();
        finish();
    }

    private void finishAndTransitionToCokeOn(@NonNull String url) {
        // Hands the full URL to CokeOnActivity and closes this screen, so back from there does not
        // return here.
        Intent intent = new Intent(this, CokeOnActivity.class);
        intent.putExtra("coke_on_url", url);
        startActivity(intent);

        finish();
    }

    @Override
    protected final void onRestart() {
        super.onRestart();
    }

    @Override
    protected final void onResume() {
        super.onResume();
        // The WebView's onResume is invoked reflectively; any exception, including one from a null
        // webview, is only logged.
        try {
            WebView.class.getMethod("onResume").invoke(webview);
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

    @Override
    protected final void onPause() {
        super.onPause();
        try {
            WebView.class.getMethod("onPause").invoke(webview);
        } catch (Exception e) {
            LogUtil.e(e);
        }
        // Clears the push URL and title so they apply only to the launch they came with. It also
        // resets the refresh flag and stops any flyer work.
        PrefUtil.putSpValStr(this, "pushUrl", "");
        PrefUtil.putSpValStr(this, "pushTitle", "");
        vtktRefreshFlg = false;
        if(mFlyerWebViewController != null)
            mFlyerWebViewController.cancelCore();
    }

    @Override
    protected final void onStop() {
        super.onStop();
    }

    @Override
    protected final void onDestroy() {
        // Clears drawables under the root layout and lets the client release the WebView before
        // the activity itself is destroyed.
        final View content = findViewById(R.id.webview_layout);
        if (content != null){
            ViewKt.clearDrawable(content);
        }

        if (client != null) {
            client.destroy(this);
        }
        super.onDestroy();
    }

    @Override
    public final void onBackPressed() {
        if (webview == null) return;

        // On the store list page, back does not navigate. It asks the page whether its list is
        // open, and the answer comes back through the ShopCallback built in
        // setJavascriptInterface, which then closes the list or goes back.
        if (isStoreUrl(webview.getUrl())) {
            if (client != null) {
                client.loadJavaScript(String.format("javascript:%s.setShowStoreState(isShowStoreList());", "AnalyticsWebInterface"));
                return;
            }
        }

        // When there is no history and requestType is 2, back does nothing, so the logout screen
        // cannot be dismissed this way.
        if (webview.canGoBack()) {
            webview.goBack();
        } else {
            if (requestType != 2) {
                finishWebViewActivity();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // The external app's result is checked first and always ends the screen, whatever its
        // result code.
        if (requestCode == MKPF_REQUEST_CODE) {
            super.onActivityResult(requestCode, resultCode, intent);
            finishWebViewActivity();
        } else if (resultCode == WEB_VIEW_FINISH_RESULT_CODE) {
            finish();
        } else if (resultCode == RESULT_OK) {

            if (requestCode == PONTA_RELATION_REQUEST_CODE) {

                // The barcode string is turned into a script that fills four page fields;
                // convertPontaIdToJavaScript needs at least 15 characters.
                String contentsOfBarcode = intent.getStringExtra("PontaRelation");
                String script = convertPontaIdToJavaScript(contentsOfBarcode);
                client.loadJavaScript(script);

            } else if (requestCode == INPUT_FILE_REQUEST_CODE) {

                // A null intent, as a camera app writing to EXTRA_OUTPUT may return, keeps
                // isCaptureIntent true, so mCameraCaptureUri becomes the answer. An intent whose
                // action is not image capture is treated as a gallery pick, and the unused camera
                // row is deleted.
                String action = "";
                boolean isCaptureIntent = true;
                if (intent != null) {
                    action = intent != null ? intent.getAction() : null;
                    if (action != null && action.equals(MediaStore.ACTION_IMAGE_CAPTURE)) {
                        isCaptureIntent = true;
                    } else {
                        isCaptureIntent = false;
                        if (mCameraCaptureUri != null) {
                            getContentResolver().delete(mCameraCaptureUri, null, null);
                            mCameraCaptureUri = null;
                        }
                    }
                }

                Uri result;
                if (isCaptureIntent) {
                    // Before KitKat the legacy single-URI callback is answered; otherwise the
                    // array callback is answered. If the matching callback is missing, the result
                    // goes to the superclass.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                        if (mUploadMessage == null) {
                            super.onActivityResult(requestCode, resultCode, intent);
                            return;
                        }
                        result = mCameraCaptureUri;
                        mUploadMessage.onReceiveValue(result);
                        mUploadMessage = null;
                    } else {
                        if (mFilePathCallback == null) {
                            super.onActivityResult(requestCode, resultCode, intent);
                            return;
                        }
                        result = mCameraCaptureUri;
                        mFilePathCallback.onReceiveValue(new Uri[]{result});
                        mFilePathCallback = null;
                    }
                } else {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                        if (mUploadMessage == null) {
                            super.onActivityResult(requestCode, resultCode, intent);
                            return;
                        }
                        // Legacy gallery path: the picked content URI from the result data is
                        // passed straight to the single-URI callback.
                        result = intent.getData();
                        mUploadMessage.onReceiveValue(result);
                        mUploadMessage = null;
                    } else {
                        if (mFilePathCallback == null) {
                            super.onActivityResult(requestCode, resultCode, intent);
                            return;
                        }
                        // Gallery pick on KitKat and later: a persistable read grant is taken on
                        // the document URI so it stays readable after this call. A result with no
                        // data string answers null.
                        Uri[] results = null;
                        String stringUri = intent.getDataString();
                        if (stringUri != null) {
                            Uri resultUri = Uri.parse(stringUri);
                            getContentResolver().takePersistableUriPermission(
                                    resultUri,
                                    Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            results = new Uri[]{resultUri};
                        }
                        mFilePathCallback.onReceiveValue(results);
                        mFilePathCallback = null;
                    }
                }
            } else {
                super.onActivityResult(requestCode, resultCode, intent);
            }

        } else if (requestCode == REQUEST_PAYMENT_SERVICE_CODE) {
            // The payment branch runs only for result codes other than RESULT_OK and
            // WEB_VIEW_FINISH_RESULT_CODE, because those are caught earlier. The flag is set
            // before the cancel check and cleared again on cancel.
            mHasReturnedFromQrSettlementScreen = true;
            try {
                if (resultCode == RESULT_PAYMENT_SERVICE_COMMUNICATION_CANCELED) {
                    mHasReturnedFromQrSettlementScreen = false;
                    return;
                }

                SchemePaymentInfoCacheHelper.CallBackMoveType callBackMoveType
                        = SchemePaymentInfoCacheHelper.INSTANCE.getCallBackMoveType();
                // The cached callback mode decides the next step: WEBVIEW loads the callback URL
                // here, BROWSER finishes and opens it externally in a new task, and any other mode
                // just finishes. The finally block always clears the cache, so the next payment
                // URL is accepted.
                if (callBackMoveType.equals(SchemePaymentInfoCacheHelper.CallBackMoveType.WEBVIEW)) {
                    client.load(SchemePaymentInfoCacheHelper.INSTANCE.getCallBack());
                } else if (callBackMoveType.equals(SchemePaymentInfoCacheHelper.CallBackMoveType.BROWSER)) {
                    finishWebViewActivity();

                    Intent newIntent = new Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse(SchemePaymentInfoCacheHelper.INSTANCE.getCallBack()));

                    newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(newIntent);
                } else {
                    finishWebViewActivity();
                }
            } catch (ActivityNotFoundException e) {
                LogUtil.d("ActivityNotFoundException");
                finishWebViewActivity();
            } finally {
                SchemePaymentInfoCacheHelper.INSTANCE.clear();
            }
        } else {
            // Any other non-OK result, such as a cancelled chooser, deletes the pending camera row
            // and answers both upload callbacks with null so the page's file input is released.
            if (mCameraCaptureUri != null) {
                getContentResolver().delete(mCameraCaptureUri, null, null);
                mCameraCaptureUri = null;
            }

            if (mUploadMessage != null) {
                mUploadMessage.onReceiveValue(null);
                mUploadMessage = null;
            }
            if (mFilePathCallback != null) {
                mFilePathCallback.onReceiveValue(null);
                mFilePathCallback = null;
            }
        }
    }

    /**
     * Toolbar back button. It has the same store-list rule as the back key but no type-2 guard:
     * with no history it always goes through finishWebViewActivity.
     */
    public final void onClickBack(View view) {
        if(webview == null) return;

        if (isStoreUrl(webview.getUrl())) {
            if (client != null) {
                client.loadJavaScript(String.format("javascript:%s.setShowStoreState(isShowStoreList());", "AnalyticsWebInterface"));
                return;
            }
        }

        tapBackButton();
    }

    private void tapBackButton() {
        if (webview.canGoBack()) {
            webview.goBack();
        } else {
            finishWebViewActivity();
        }
    }

    /**
     * Matches only the exact store list URL; a URL with extra query parameters or a fragment is
     * not treated as the store list.
     */
    private boolean isStoreUrl(String requestUrl) {
        if (StrUtil.isEmpty(requestUrl)) {
            return false;
        }

        if (requestUrl.equals(getString(R.string.au_pay_available_shop_url))) {
            return true;
        }
        return false;
    }

    public final void onClickForward(View view) {
        // The forward button only acts when the WebView has forward history.
        if (webview.canGoForward()) {
            webview.goForward();
        }
    }

    public final void onClickRefresh(View view) {
        // Reloads the current page; the usual page start and finish callbacks follow.
        webview.reload();
    }

    public final void onClickMenuList(View view) {
        // The overlay listener and button handlers are attached again on every open. The listener
        // consumes every event except an ACTION_DOWN inside the menu area.
        mWebViewMenuLayout = findViewById(R.id.web_view_layout);

        mWebViewMenuLayout.setOnTouchListener((v, event) -> {
            if (event.getAction() != MotionEvent.ACTION_DOWN) return true;

            Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int screenHeight = size.y;
            int menuHeight = mWebView.getHeight();
            // For example, with a 2000 px screen and a 600 px menu, a press with rawY below 1400
            // closes the menu, while a press at 1400 or lower on the screen is not consumed.
            int reverseMenuHeight = screenHeight - menuHeight;
            // メニューの範囲外であればメニューを閉じる
            if (event.getRawY() < reverseMenuHeight) {
                closeWebViewMenu();
                return true;
            }
            return false;
        });

        mWebViewMenuLayout.setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.webview_open_browser_button)).setOnClickListener(mWebviewListener);
        ((TextView) findViewById(R.id.webview_copy_link_button)).setOnClickListener(mWebviewListener);
        ((TextView) findViewById(R.id.webview_mail_link_button)).setOnClickListener(mWebviewListener);

        // Looked up only after the touch listener is set; it is ready before any touch can arrive,
        // and the listener needs its height.
        mWebView = mWebViewMenuLayout.findViewById(R.id.webview_menu);
        Animation anim = AnimationUtils.loadAnimation(mContext, R.anim.upper_in_animation_point_menu);
        mWebView.startAnimation(anim);
    }

    private void finishWebViewActivity() {
        // DOM storage is turned off before any exit path.
        webview.getSettings().setDomStorageEnabled(false);

        // Exit paths in order: a screen opened from a push goes to the top screen; a charge-finish
        // state reached from a mini app goes back to the mini app; with neither
        // mIsNeedTransTopAndRefresh nor the payment flag set, the screen mostly just finishes;
        // otherwise the main screen opens on a chosen tab.
        if (WalletCommon.isOpenFromPush(this)) {
            CoreDataManager.setIntentFlg(false);
            finishAndTransitionToTop();
        } else if (mIsNeedTransTopAndRefresh && MiniAppTransHelper.INSTANCE.hasTransferredFromMiniAppToCharge(mContext)) {
            MiniAppTransHelper.INSTANCE.backToMiniAppScreen(mContext);
            finish();
        } else if(!mIsNeedTransTopAndRefresh && !mHasReturnedFromQrSettlementScreen) {
            // After a link-finish page the main screen is asked to update its current tab and the
            // card status refresh time is reset.
            if (shouldCurrentRefresh) {
                PrefUtil.putSpValBoolean(this, "shouldCurrentTabUpdate", true);
                CoreDataManager.setCardStatusRefreshTime();
                CoreDataManager.setIntentFlg(false);
                finishAndTransitionToTop();
            } else if (isShowTutorialAfterlogin) {
                // The tutorial intent starts only if it was never shown; either way this screen
                // finishes without reopening the main screen.
                if (!PrefUtil.getSpValBoolean(WalletApplication.getInstance(), "top_tutorial_show")) {
                    startActivity(HomeTutorialHelper.INSTANCE.createIntentTutorialAfterlogin(WalletApplication.getInstance()));
                }
                // メイン画面まで遷移しない
                finish();
            } else {
                CoreDataManager.setIntentFlg(true);
                // If no gacha rank was captured during loading, the current URL is tried once
                // more, and the review-prompt preference is then set or cleared from that rank.
                if (TextUtils.isEmpty(mLotRank)) {
                    setPointGachaRank(webview.getUrl());
                }

                if (isDisplayReviewDialogForPointGacha()) {
                    PrefUtil.putSpValBoolean(mContext, "promotionReviewForPointGacha", true);
                } else {
                    PrefUtil.putSpValBoolean(mContext, "promotionReviewForPointGacha", false);
                }
                finish();
            }
        } else {
            // This branch runs when either flag is set but no mini-app return applied, for example
            // after a charge-finish page when the charge was not started from a mini app.
            CoreDataManager.setCardStatusRefreshTime();

            LogUtil.d("mPontaFinishScreen  " + mPontaFinishScreen);

            // Tab choice example: a charge opened from the QR screen or a finish type of PAY
            // selects the QR tab; POINT selects the point tab; anything else, including a null
            // finish type, selects home.
            if (QrFragment.isOpenedChargeFromQr || PontaLinkFinishScreenType.PAY.getType().equals(mPontaFinishScreen)) {
                PrefUtil.putSpValInt(mContext, "tabIdWhenCompleteChargePage", R.id.navigation_qr);
            } else if (PontaLinkFinishScreenType.POINT.getType().equals(mPontaFinishScreen)) {
                PrefUtil.putSpValInt(mContext, "tabIdWhenCompleteChargePage", R.id.navigation_point);
            } else {
                PrefUtil.putSpValInt(mContext, "tabIdWhenCompleteChargePage", R.id.navigation_home);
            }

            CoreDataManager.setIntentFlg(false);
            finishAndTransitionToTop();
        }
    }

    private void closeWebViewMenu() {
        // Looks the overlay up again, so it also works for the share handlers and touch listener
        // that run before any field caching.
        mWebViewMenuLayout = findViewById(R.id.web_view_layout);
        mWebViewMenuLayout.setVisibility(View.GONE);
    }

    /**
     * Caches the browser-bar views and picks the two button tints: gray when disabled, the brand
     * color when enabled.
     */
    private void setCustomWebViewLayout() {
        webViewBack = findViewById(R.id.webview_back_button);
        webViewForward = findViewById(R.id.webview_forward_button);
        webViewRefresh = findViewById(R.id.webview_refresh_button);
        webViewMenuList = findViewById(R.id.webview_menulist_button);
        mRefreshLayout = findViewById(R.id.web_view_progress);
        mInternetErrorLayout = findViewById(R.id.web_view_network_error);

        colorUnclickable = Color.GRAY;
        colorClickable = WalletUtil.getColor(getApplicationContext(), R.color.au_brand);
    }

    @SuppressLint("JavascriptInterface")
    private void setCustomWebViewSettings(String url) {

        WebSettings webViewSettings = webview.getSettings();

        // Pages allowed to use location, and flyer pages, get a chrome client that handles
        // geolocation prompts; all others get the plain chrome client. Both handle window close
        // and file choosing.
        if (checkGeoLocationRequestUrl(url) || isShufooUrl(url)) {

            setGeolocationSettingsCloseWindow(webViewSettings);
        } else {
            setOnCloseWindow();
        }
        setJavascriptInterface();

        // DOM storage is enabled only for domains listed in the control-URL whitelist;
        // finishWebViewActivity turns it off again.
        if (shouldEnableDomStorage(url)) {
            webViewSettings.setDomStorageEnabled(true);
            LogUtil.d("setDomStorageEnabled(true)");
        }
    }

    boolean checkGeoLocationRequestUrl(String url) {
        boolean result = false;

        if (url == null || TextUtils.isEmpty(url)) {
            return result;
        }

        boolean matchBravovel = Pattern.matches("https://([^/?#@]*\\.)?service-portal\\.example/.*", url);
        boolean matchShufooS = url.startsWith("https://s.shufoo.net");
        boolean matchShufooSp = url.startsWith("https://www.quicpay.jp");

        if (matchBravovel || matchShufooS || matchShufooSp) {
            result = true;
        }

        return result;
    }

    private void setGeolocationSettingsCloseWindow(WebSettings webViewSettings){

        // Before Android M, location is granted at once. From M on, the grant waits for runtime
        // permissions, and when checkLocationPermissions returns false the callback is answered
        // later or was already refused. The third argument false means the choice is not
        // remembered.
        webview.setWebChromeClient(new CustomWebChromeClient() {
            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    callback.invoke(origin, true, false);
                } else {
                    boolean checkLocationPermissions = checkLocationPermissions(origin, callback);

                    if (checkLocationPermissions) {
                        callback.invoke(origin, true, false);
                    }
                }
            }
        });

        webViewSettings.setGeolocationEnabled(true);
    }

    private void setOnCloseWindow(){
        webview.setWebChromeClient(new CustomWebChromeClient());
    }

    @SuppressLint("JavascriptInterface")
    private void setJavascriptInterface() {
        // The page calls back from a JavaScript bridge thread, so the work is posted to the
        // WebView's thread before it touches the page or history.
        WalletWebInterface.ShopCallback listCallback = isShowStoreListState -> webview.post(() -> {
            // 店舗一覧表示中なら一覧を閉じ、それ以外は前画面に戻す
            if (isShowStoreListState) {
                client.loadJavaScript("javascript:closeStoreList();");
            } else {
                tapBackButton();
            }
        });
        // The name "AnalyticsWebInterface" must match the object used in the back-key scripts.
        webview.addJavascriptInterface(new WalletWebInterface(this, listCallback), "AnalyticsWebInterface");
    }

    /**
     * Loading state: the title shows a loading text, all four buttons are grayed and disabled, and
     * the progress overlay is shown and made clickable so it absorbs touches.
     */
    private void visibleCustomWebViewLayout() {
        // 更新中
        setWebViewTitle(getString(R.string.webview_loading));

        // 戻るボタン
        webViewBack.setColorFilter(colorUnclickable);
        webViewBack.setClickable(false);

        // 進むボタン
        webViewForward.setColorFilter(colorUnclickable);
        webViewForward.setClickable(false);

        // 更新ボタン
        webViewRefresh.setColorFilter(colorUnclickable);
        webViewRefresh.setClickable(false);

        // メニューボタン
        webViewMenuList.setColorFilter(colorUnclickable);
        webViewMenuList.setClickable(false);

        mRefreshLayout.setVisibility(View.VISIBLE);
        mRefreshLayout.setClickable(true);
        mRefreshLayout.setLongClickable(true);
    }

    /**
     * 銀行チャージ関連の画面で下部のタブレイヤーを非表示にする
     */
    private void goneCustomWebViewLayoutOnSelfBank() {
        // タブレイヤーを非表示に
        RelativeLayout tabLayout = findViewById(R.id.webview_tab_layout);
        // Hides the bottom tab bar and removes the WebView's bottom margin so the page fills that
        // space. The WebView must sit in a RelativeLayout for the cast to hold.
        tabLayout.setVisibility(View.GONE);

        // WebViewのマージンを設定
        WebView webView = findViewById(R.id.newWebview);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) webView.getLayoutParams();
        params.bottomMargin = 0;
        webView.setLayoutParams(params);
    }

    /**
     * Restores the controls after a load. Back is always enabled because with no history it closes
     * the screen; forward is enabled only when there is forward history.
     */
    private void goneCustomWebViewLayout() {
        // 戻るボタン
        webViewBack.setColorFilter(colorClickable);
        webViewBack.setClickable(true);

        // 進むボタン
        if (webview.canGoForward()) {
            webViewForward.setColorFilter(colorClickable);
            webViewForward.setClickable(true);
        } else {
            webViewForward.setColorFilter(colorUnclickable);
            webViewForward.setClickable(false);
        }

        mRefreshLayout.setVisibility(View.GONE);
        mRefreshLayout.setClickable(false);
        mRefreshLayout.setLongClickable(false);

        // 更新ボタン
        webViewRefresh.setColorFilter(colorClickable);
        webViewRefresh.setClickable(true);

        // メニューボタン
        webViewMenuList.setColorFilter(colorClickable);
        webViewMenuList.setClickable(true);
    }

    private void setLayoutOnReceivedError() {

        // The error overlay is clickable so it blocks the page. A tap hides it, shows the progress
        // overlay and reloads, and onPageFinished hides the progress again.
        mInternetErrorLayout.setVisibility(View.VISIBLE);
        mInternetErrorLayout.setClickable(true);
        mInternetErrorLayout.setOnClickListener(v -> {

            mInternetErrorLayout.setVisibility(View.GONE);

            mRefreshLayout.setVisibility(View.VISIBLE);
            mRefreshLayout.setClickable(true);
            mRefreshLayout.setLongClickable(true);

            webview.reload();
        });
    }

    private void setWebViewTitle(String title) {
        // No-op on layouts without a toolbar.
        if (mWalletToolBar != null) {
            mWalletToolBar.setTitleText(title);
        }
    }

    /**
     * @param title ページ名
     * @param url   Webページ
     */
    private void updateWebViewTitle(String title, String url) {
        // Title priority: flyer pages, then the two ATM bank charge flows, then the pfm rule each
        // get a fixed title; only otherwise is the page's own title shown.
        if (isShufooUrl(url)) {
            setWebViewTitle(getString(R.string.flyer_title)); return;
        }
        if (isSevenBankUrl(url)) {
            setWebViewTitle(getString(R.string.seven_bank_charge_title)); return;
        }
        if (isLawsonBankUrl(url)) {
            setWebViewTitle(getString(R.string.lawson_bank_charge_title)); return;
        }
        if (isPfmTitleEmpty(title, url)) {
            setWebViewTitle(getString(R.string.pfm_title)); return;
        }
        setWebViewTitle(title);
    }

    private boolean isShufooUrl(String url) {
        if (TextUtils.isEmpty(url)) return false;
        return url.startsWith(getString(R.string.shufoo_search_url));
    }

    private boolean isSevenBankUrl(String url) {
        if (TextUtils.isEmpty(url)) return false;

        return url.startsWith(getString(R.string.seven_bank_charge_redirect_url)) ||
                url.startsWith(getString(R.string.seven_bank_charge_payment_instructions_url));
    }

    private boolean isLawsonBankUrl(String url) {
        if (TextUtils.isEmpty(url)) return false;

        return url.startsWith(getString(R.string.lawson_bank_charge_redirect_url)) ||
        url.startsWith(getString(R.string.lawson_bank_charge_payment_instructions_url));
    }

    private boolean isPfmTitleEmpty(String title, String url) {
        // True when the page has no title and the URL contains the pfm domain, or when the title
        // itself contains that domain. For example, title "" with a pfm URL, or a title that is
        // just a pfm address, both get the fixed pfm title.
        return (TextUtils.isEmpty(title) && !TextUtils.isEmpty(url) && url.contains(getString(R.string.pfm_domain)))
                || (!TextUtils.isEmpty(title) && title.contains(getString(R.string.pfm_domain)));
    }

    private boolean isRedirectUrl(String url) {
        return ((url != null) && (url.equalsIgnoreCase("https://wallet.example/"))) ||
                ((url.toLowerCase().startsWith("https://wallet.example/")) && (url.toLowerCase().contains("ccahashflg=true")));
    }

    private boolean shouldEasyLogin(String url) {
        // Only the type-0 login screen performs the easy login.
        return requestType == 0 && isRedirectUrl(url);
    }

    private boolean writeLoginCookie(final String url) {
        // Nothing else happens unless the token from the cookies was encrypted and saved; the
        // caller then knows the login was not captured.
        if (!vtktSaveAction(url)) return false;

        String acstValue = CookieHelper.INSTANCE.getValue(mContext, url, getString(R.string.acst_cookie_name));
        // The ACST and CCAANCH cookie values are sent only when present, and ACST only after it is
        // stored encrypted.
        if (!StrUtil.isEmpty(acstValue) && ACSTHelper.INSTANCE.encrypt(getApplication(), "ACST=" + acstValue)) {
            ACSTHelper.INSTANCE.send(acstValue);
        }
        String ccaanchValue = CookieHelper.INSTANCE.getValue(mContext, url, getString(R.string.ccaanch_cookie_name));
        if (!StrUtil.isEmpty(ccaanchValue)) {
            CCAANCHHelper.INSTANCE.send(getApplication(), ccaanchValue);
        }

        // The first successful login shows the registration screen once and records that at the
        // same time. Later logins go to two-step authentication when it is not verified, and
        // otherwise to the privacy-policy check.
        if (!PrefUtil.getSpValBoolean(this, "auPAYRegisterSkipEnabled")) {
            PrefUtil.putSpValBoolean(this, "auPAYRegisterSkipEnabled", true);
            startActivity(AuPayRegisterActivity.Companion.createIntent(this));
        } else {
            if (shouldTwoStepAuth()) {
                startActivity(TwoStepAuthActivity.Companion.createIntent(this));
            } else {
                processPPM();
            }
        }

        return true;
    }

    private boolean shouldTwoStepAuth() {
        // Two-step authentication is needed whenever the stored verification info says it is not
        // verified.
        return !TwoStepAuthHelper.INSTANCE.getTwoStepAuthVerifiedInfo(getApplication()).getTwoStepAuthVerified();
    }

    private void processPPM() {
        // Records the terms agreement version first. The server is asked only when the last
        // agreement date has expired; otherwise the main screen opens directly.
        AgreementModel.INSTANCE.setTermsLastAgreedAppVersion();
        PrivacyPolicyManagerModel model = new PrivacyPolicyManagerModelImpl(getApplicationContext());
        if (model.isLastAgreementDateExpired()) {
            model.getAgreementStateInfoAsync(getAgreementStateInfo -> {
                // The agreement screen is shown only when the request succeeded, the result code
                // passes the VTKT check and the server asks for it. Without an error but with no
                // agreement needed, the date is renewed. Any error falls back to the main screen.
                if (!getAgreementStateInfo.isError() && VTKTHelper.INSTANCE.isVTKTEnabled(this, getAgreementStateInfo.getResultCode())) {
                    if (getAgreementStateInfo.shouldShowAgreement()) {
                        startActivity(PrivacyPolicyManagerActivity.Companion.createIntent(this));
                    } else {
                        model.updateLastAgreementDate();
                        startActivity(WalletMainActivity.Companion.createIntent(this));
                    }
                } else {
                    startActivity(WalletMainActivity.Companion.createIntent(this));
                }
            });
        } else {
            startActivity(WalletMainActivity.Companion.createIntent(this));
        }
    }

    private boolean vtktSaveAction(String url) {
        boolean result = false;
        // Reads the token together with its expiry from the cookies for this URL. An empty value
        // or a failed encryption counts as failure, and the stored token for the wallet root is
        // then removed.
        String vtktValue = VTKTHelper.INSTANCE.getExpiresWithVtkt(mContext, url);

        if (!StrUtil.isEmpty(vtktValue)) {
            result = VTKTHelper.INSTANCE.encrypt(getApplication(), vtktValue);
        }
        if (!result) {
            VTKTHelper.INSTANCE.removeVTKT("https://wallet.example/");
        }

        return result;
    }

    private void refreshLoginCookie(String url) {
        // Runs only once per flag cycle and only on a redirect URL. manualRedirectUrl is loaded
        // even when saving the token failed.
        if (!vtktRefreshFlg && isRedirectUrl(url)) {
            vtktRefreshFlg = true;
            vtktSaveAction(url);

            if (client != null) {
                client.load(manualRedirectUrl);
            }
        }
    }

    private void updateLoginCookie(String url) {
        // On the redirect page, the new token is saved and the screen exits, whether or not saving
        // succeeded.
        if (!isRedirectUrl(url)) {
            return;
        }
        vtktSaveAction(url);
        finishWebViewActivity();
    }

    private void removeLoginCookie(WebView view, String url) {
        // On the redirect page, the user is logged out and the screen finishes. Older devices that
        // are not K3 also stop and destroy the given WebView.
        if (isRedirectUrl(url)) {
            AuIdLoginHelper.INSTANCE.forceLogoutAction(this);
            finish();

            if (!WalletCommon.isK3() && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT && view != null) {
                view.stopLoading();
                view.setWebChromeClient(null);
                view.destroy();
            }
        }
    }

    private void errorCocoaAccess(String ga) {
        // Shows the error, logs the given event name and updates the CocoaUtil state, then leaves
        // after 1000 ms through finishWebView, which also clears cookies. Both calls in
        // onPageStarted can fire for the same page.
        CocoaUtil.showErrorMessage(mContext, false);
        CocoaUtil.sendGa(ga);
        CocoaUtil.setCounter(mContext, false);
        CocoaUtil.setExpires(mContext, false);
        mHandler.postDelayed(finishWebView, 1000);
    }

    private boolean isChargeFinishUrl(String url) {
        if (url == null) {
            return false;
        }
        // A finish URL of either charge type counts only when it carries no failed job code. For
        // example, "...?jobCode=OK" counts and "...?jobCode=CANCEL" does not.
        return CreditCardChargeFinishUrlHelper.INSTANCE.isFinishUrl(mContext, url) || OtherChargeFinishUrlHelper.INSTANCE.isFinishUrl(mContext, url) ? isJobCodeCheck(url) : false;
    }

    private boolean isJobCodeCheck(String url) {
        if (url == null) {
            return true;
        }
        // Searches anywhere in the URL, so jobCode=NG or jobCode=CANCEL as any part of the query
        // marks a failure.
        Matcher matcher = Pattern.compile("jobCode=(NG|CANCEL)").matcher(url);
        return !matcher.find();
    }

    private boolean isJbankTransferOrPayoutCompUrl(String url) {
        if (url == null) {
            return false;
        }

        String jbankTransferCompUrl = getString(R.string.jbank_transfer_comp_url);
        String jbankPayoutUrl = getString(R.string.jbank_payout_comp_url);
        // Both completion pages are matched by prefix, so query parameters after them do not
        // matter.
        return (url.startsWith(jbankTransferCompUrl) ||
                url.startsWith(jbankPayoutUrl));
    }

    private boolean isJbankApplicationUrl(String url) {
        if (url == null) {
            return false;
        }

        // Completion URLs come from a string-array resource; any prefix match counts.
        String[] jbankIdentityApplicationUrl = getResources().getStringArray(R.array.jbank_identity_application_complete_url);

        for (String s : jbankIdentityApplicationUrl) {
            if (url.startsWith(s)) {
                return true;
            }
        }

        return false;
    }

    /**
     *  アプリトップに戻す
     */
    private void toTopScreen() {

        // When logged out, the login screen opens on a cleared task. When logged in, the existing
        // main screen is brought to the front, and CLEAR_TOP removes the screens above it.
        if (!CoreSupport.isLoggedStatus()) {
            Intent intent = new Intent(mContext, UserLoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        } else {
            Intent intent = new Intent(mContext, WalletMainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }

    /**
     *   キャンペーン履歴詳細画面へ遷移
     */
    private void toCampaignDetailScreen(String url) {

        LogUtil.d("toCampaignDetailScreen( " + url + " )");
        CoreDataManager.setIntentFlg(true);
        Intent intent = new Intent(this, CampaignHistoryActivity.class);
        // The scheme URL of the campaign detail is passed under a key equal to that scheme's own
        // prefix.
        intent.putExtra(SchemeType.CAMPAIGN_HISTORY_DETAIL.getSchemeUrl(),url);
        startActivity(intent);
    }

    private void toPaymentService(@NonNull String schemeUrl) {

        LogUtil.d("toPaymentService( " + schemeUrl + " )");

        Intent intent = new Intent(this, PaymentServiceActivity.class);
        // The scheme URL is passed under a key equal to the mini payment scheme prefix. The result
        // comes back under REQUEST_PAYMENT_SERVICE_CODE, without a transition animation.
        intent.putExtra(SchemeType.PAYMENT_SERVICE_MINI.getSchemeUrl(), schemeUrl);
        startActivityForResult(intent, REQUEST_PAYMENT_SERVICE_CODE);
        overridePendingTransition(0, 0);
    }

    private String getPointGachaRank() {
        return mLotRank;
    }

    private void setPointGachaRank(String url) {
        // An empty URL leaves the stored rank as it is.
        if (TextUtils.isEmpty(url)) {
            return;
        }

        if (url.startsWith(getString(R.string.point_gacha_url))) {
            // Only gacha pages are read. An empty cookie keeps the previous rank, but the intent
            // flag is cleared on every gacha page.
            String rank = CookieHelper.INSTANCE.getValue(mContext, url, "LOTRANK");

            if (!TextUtils.isEmpty(rank)) {
                mLotRank = rank;
            }
            CoreDataManager.setIntentFlg(false);
        }
    }

    private boolean isDisplayReviewDialogForPointGacha() {
        // Cookieから取得したLOTRANKが1〜4の場合に表示する
        String rank = getPointGachaRank();
        // Only the exact strings "1" to "4" count; "5", "01" or an empty rank do not.
        if ("1".equals(rank) || "2".equals(rank) || "3".equals(rank) || "4".equals(rank)) {
            return true;
        }
        return false;
    }

    private void setWebViewClient() {
        // onEvent returns true when the app handled the URL and the WebView must not load it. The
        // checks run in a fixed order, and the first match wins: easy login, external
        // registration, engine schemes, the close URL, item links, ATM mode, PDFs, the black list,
        // the new-window white list, and finally app hooks.
        client = new WalletWebViewClient(webview, new WebViewClientContract() {
            @SuppressLint("JavascriptInterface")
            @Override
            public boolean onEvent(WebView view, final String url) {
                LogUtil.d("shouldOverrideUrlLoading url=" + url);
                if (!alreadyEasyLogin) {
                    // Until the first success, a redirect URL on type 0 is always consumed, even
                    // when writing the login fails, so the redirect page never loads.
                    if (shouldEasyLogin(url)) {
                        if (writeLoginCookie(url)) {
                            alreadyEasyLogin = true;
                        }
                        return true;
                    }
                }

                // The exact registration scheme URL starts the token fetch in the background with
                // the progress overlay shown.
                if (shouldMynaPointRegistration(url)) {
                    startProgress();
                    new MynaPointRegistrationTask().execute();
                    return true;
                }

                // エンジンのイベント処理 戻り値がtrueの場合はエンジンにて処理完了
                if (WalletCommon.schemeStarting(mContext, url)) {
                    return true;
                }

                // The close URL produced by the redefined window.close goes back when there is
                // history and otherwise exits.
                if (url.startsWith(WALLET_WINDOW_CLOSE_URL)) {
                    if (webview.canGoBack()) {
                        webview.goBack();
                    } else {
                        finishWebViewActivity();
                    }
                    return true;
                }

                if (isWowmaItemUrl(mContext, url)) {
                    // Item links open once in a new WebViewActivity whose OPEN_NEW_WEBVIEW extra
                    // is false. Inside that new screen the same links load in place, which stops
                    // repeated new screens. A missing extra counts as true.
                    boolean isOnClickItemLink = getIntent().getBooleanExtra("OPEN_NEW_WEBVIEW", true);
                    if (isOnClickItemLink) {
                        Intent intent = new Intent(mContext, WebViewActivity.class);
                        intent.setData(Uri.parse(url));
                        intent.putExtra("REQUEST_TYPE", WebRequestConst.WEBVIEW_FLG_NEED_VTKT);
                        intent.putExtra("OPEN_NEW_WEBVIEW", false);        // 新しいWebViewを開かないパラメータ追加
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(intent);
                        return true;
                    }
                }

                // ATMチャージ説明表示後は新しいWebViewで開く
                LogUtil.d("atmChargeExplainShowFlg " + isAtmChargeExplainShow);
                // The "http" prefix covers both http and https, so after ATM mode is on, every web
                // link leaves this screen.
                if (isAtmChargeExplainShow && url.startsWith("http")) {
                    startNewWebView(url);
                    return true;
                }

                // PDFファイルを開くインテントを呼び、PDFアプリを起動させる
                String extensionFromUrl = android.webkit.MimeTypeMap.getFileExtensionFromUrl(url);
                // The MIME type is derived from the URL's extension; for example ".../terms.pdf"
                // gives application/pdf. Such URLs always open in an external viewer, and a toast
                // is shown when no app can handle them.
                String mimeTypeFromUrl = android.webkit.MimeTypeMap.getSingleton().getMimeTypeFromExtension(extensionFromUrl);
                if (TextUtils.equals(mimeTypeFromUrl, "application/pdf")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.parse(url), mimeTypeFromUrl);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(WebViewActivity.this, R.string.webview_pdf_app_not_found_error, Toast.LENGTH_LONG).show();
                    }
                    return true;
                }

                // A black-listed URL is opened in the browser. The screen then closes when it came
                // from a push, or when the URL is not on the keep-open list.
                if (startBlistBrowser(url)) {
                    if (WalletCommon.isOpenFromPush(WebViewActivity.this)) {
                        finish();
                    } else {

                        if (isCloseWebViewAfterBrowser(url)) {
                            CoreDataManager.setIntentFlg(true);
                            finish();
                        }
                    }
                    return true;
                }

                // White-listed URLs open in a separate WebView screen instead of this one.
                if (WebViewHelper.INSTANCE.shouldNewWindowWhiteList(url)) {
                    startNewWebView(url);
                    return true;
                }

                // Only plain http and ordinary https URLs return false and load here; any other
                // URL is consumed.
                return isAppHookUrl(url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Any load error shows the retry overlay.
                setLayoutOnReceivedError();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap facicon) {
                LogUtil.d("onPageStarted url=" + url);

                // The black-list check is repeated when a page starts, so a page that reaches this
                // point without going through onEvent is still sent to the browser.
                if (startBlistBrowser(url)) {
                    if (WalletCommon.isOpenFromPush(WebViewActivity.this)) {
                        finish();
                    } else {
                        if (isCloseWebViewAfterBrowser(url)) {
                            CoreDataManager.setIntentFlg(true);
                            finish();
                        }
                    }
                    return;
                }

                // For the listed secure-checkout pages, when the control info enables it, a
                // viewport meta tag of width 460 is injected as the page starts.
                if (shouldExpandPage(url)) {
                    client.loadJavaScript("javascript:" +
                            "var meta = document.createElement('meta');\n" +
                            "meta.setAttribute('name','viewport');\n" +
                            "meta.setAttribute('content','width=460,initial-scale=1');\n" +
                            "document.getElementsByTagName('head')[0].appendChild(meta);");
                }

                // Types 0, 1 and 4 count login-page visits with the flag true and exit once
                // CocoaUtil reports its limit. Type 3 counts with false and shows an error and a
                // delayed exit instead.
                switch (requestType) {
                    case 0: {
                        if (url.startsWith("https://login.service-portal.example")) {
                            CocoaUtil.increment(mContext, true);
                            if (CocoaUtil.isLimit(mContext, true)) {
                                finishWebViewActivity();
                                return;
                            }
                        }

                        // The type-0 easy login is also attempted here, without the
                        // alreadyEasyLogin guard that onEvent uses.
                        if (shouldEasyLogin(url)) {
                            if (writeLoginCookie(url)) {
                                alreadyEasyLogin = true;
                            }
                        }
                        break;
                    }

                    case 1: {
                        if (url.startsWith("https://login.service-portal.example")) {
                            CocoaUtil.increment(mContext, true);
                            if (CocoaUtil.isLimit(mContext, true)) {
                                finishWebViewActivity();
                                return;
                            }
                        }

                        updateLoginCookie(url);
                        break;
                    }

                    case 2: {
                        // The logout screen shows the loading state before removeLoginCookie may
                        // finish it.
                        visibleCustomWebViewLayout();
                        removeLoginCookie(view, url);
                        break;
                    }

                    case 3:

                        // その他一般ページ
                        if (url.startsWith(getString(R.string.charge_self_bank_app_url)) ||
                                url.startsWith(getString(R.string.charge_self_bank_app_aucard_url))) {

                            // 銀行アプリ連携画面では下部タブを非表示にする
                            goneCustomWebViewLayoutOnSelfBank();

                        } else if (!(isSevenBankUrl(url) || isLawsonBankUrl(url))) {

                            visibleCustomWebViewLayout();
                        } else {

                            goneCustomWebViewLayoutOnSelfBank();
                        }

                        if (url.startsWith("https://login.service-portal.example")) {
                            CocoaUtil.increment(mContext, false);
                            if (CocoaUtil.isHoneyError(url)) {
                                errorCocoaAccess("CocoaAccessHNYError");
                            }

                            if (CocoaUtil.isLimit(mContext, false)) {
                                errorCocoaAccess("CocoaAccessWebViewFinished");
                            }
                        }
                        break;

                    case 4: {
                        if (url.startsWith("https://login.service-portal.example")) {
                            CocoaUtil.increment(mContext, true);
                            if (CocoaUtil.isLimit(mContext, true)) {
                                finishWebViewActivity();
                                return;
                            }
                        }

                        visibleCustomWebViewLayout();
                        refreshLoginCookie(url);
                        break;
                    }

                    default:
                        break;
                }

                // Explanation pages of the two ATM charge flows are logged as screen views in both
                // analytics systems.
                if (url.startsWith(getString(R.string.seven_bank_charge_explanation_url))) {
                    WalletLogger.sendGaCxaDispLog(GaFbConstants.Screen.SEVEN_CHARGE_EXPLANATION.getScreenName());
                    FirebaseAnalyticsHelper.INSTANCE.logScreenEvent(GaFbConstants.Screen.SEVEN_CHARGE_EXPLANATION.getScreenName());
                } else if (url.startsWith(getString(R.string.lawson_bank_charge_explanation_url))) {
                   WalletLogger.sendGaCxaDispLog(GaFbConstants.Screen.LAWSON_CHARGE_EXPLANATION.getScreenName());
                   FirebaseAnalyticsHelper.INSTANCE.logScreenEvent(GaFbConstants.Screen.LAWSON_CHARGE_EXPLANATION.getScreenName());
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                LogUtil.d("onPageFinished url=" + url);

                // Runs first because some of its branches finish the screen or set flags that
                // later steps use.
                hookUrlOnPageFinished(url);

                if (client != null) {
                    // window.close is redefined after every page because each navigation gives the
                    // page a fresh script context.
                    client.loadJavaScript("javascript:" + "window.close = function () {open(\"auwallet-javascript://close\");};" + "\n");

                    if (StrUtil.isValidPosaCode(mPosaCode)) {
                        // The code is inserted between single quotes into the script that sets the
                        // form field's value.
                        String script = "javascript:document.getElementById('cn1').value='" + mPosaCode + "';";
                        client.loadJavaScript(script);
                    }


                    // 送金先電話番号を入力欄に設定する
                    if (!StrUtil.isEmpty(remitteTelNo)) {
                        // JSONObject.quote turns the number into a quoted, escaped script string;
                        // for example 090-1234 becomes "090-1234".
                        String script = "javascript:document.getElementById('remitteeTelNo').value=" + JSONObject.quote(remitteTelNo) + ";";
                        client.loadJavaScript(script);
                    }
                }

                setPointGachaRank(url);

                // Recomputed from the WebView's current URL after each page, so leaving a
                // completion page for another page sets it back to false.
                mIsNeedTransTopAndRefresh =
                        isChargeFinishUrl(webview.getUrl()) ||
                                isJbankTransferOrPayoutCompUrl(webview.getUrl()) ||
                                isJbankApplicationUrl(webview.getUrl()) ||
                                WebViewHelper.INSTANCE.isSevenBankChargePaymentInstructions(mContext, webview.getUrl()) ||
                                WebViewHelper.INSTANCE.isLawsonBankChargePaymentInstructions(mContext, webview.getUrl()) ||
                            WebViewHelper.INSTANCE.isPontaIdRescissionUrl(mContext, webview.getUrl());

                // Types 2, 3 and 4 restore the browser controls after loading; types 0 and 1 have
                // no such controls to restore.
                switch (requestType) {
                    case 2: {
                        goneCustomWebViewLayout();
                    }
                    break;

                    case 3:{
                        // その他一般ページ
                        goneCustomWebViewLayout();
                    }
                    break;

                    case 4: {
                        goneCustomWebViewLayout();
                    }
                    break;

                    default:
                        break;
                }

                // Also hides the overlay that type 0 shows in onCreate.
                if (mRefreshLayout != null) {
                    mRefreshLayout.setVisibility(View.GONE);
                }

                // Title更新
                String title = view.getTitle();

                // URLがタイトルの場合は既定のタイトルにする
                if (title != null && title.startsWith("https://")) {
                    title = getString(R.string.webview_title_text);
                }
                updateWebViewTitle(title, url);

                // The detail URL is followed by two numeric path parts and any rest; for example
                // detail/123/456/x matches and detail/123/x does not. Points are then requested
                // through the flyer controller.
                if (url.matches(getString(R.string.shufoo_detail_url) + "/[0-9]+/[0-9]+/.*$")) {
                    LogUtil.d("チラシ詳細");
                    if (mFlyerWebViewController != null) {
                        mFlyerWebViewController.startGrantPoint();
                    }
                }

                // Check-in and barcode pages get full brightness unless the error overlay is
                // visible. The value -1f gives brightness control back to the system.
                if (needToChangeBrightness(url)) {
                    setScreenBrightness((float) 1.0);
                } else {
                    setScreenBrightness(-1f);
                }
                sendReproTracking(url);
                sendReproUserProfileFromUrl(url);

                // 自動チャージ設定解除後の情報更新
                if (isUpdateAutoChargeInfo(url)) {
                    AutoChargeInfoHelper.INSTANCE.updateAutoChargeInfo(WalletApplication.getInstance(),
                            new AutoChargeUseInquiry.AutoChargeInfo("9", null, null));
                }
            }
        });
    }

    /**
     * Sends the event for the URL, if any. For three of the events it also stores today's date in
     * the matching user profile field.
     */
    private void sendReproTracking(String url) {
        if (url == null) {
            return;
        }

        ReproEventName reproEventName = getReproEventName(url);
        if (reproEventName == null) {
            return;
        }

        ReproUtil.sendEventTracking(reproEventName);

        switch (reproEventName) {
            case SCREEN_VIEW_OTOKU_SHOPPING:
                ReproUtil.sendUserProfile(ReproUserProfileName.OTOKU_SHOPPING_USE_DATE, DateUtil.getDate());
                break;
            case COMPLETE_TODAY_GACHA:
                ReproUtil.sendUserProfile(ReproUserProfileName.GACHA_PLAY_DATE, DateUtil.getDate());
                break;
            case SCREEN_VIEW_PAYMA_PURCHASE_COMPLETE:
                ReproUtil.sendUserProfile(ReproUserProfileName.DATE_OF_LAST_PURCHASE_IN_PAYMA_SHOPPING_LP, DateUtil.getDate());
                break;
        }

    }

    @Nullable
    protected ReproEventName getReproEventName(String url) {
        if (url.startsWith(mContext.getString(R.string.repro_hook_otoku_url))) {
            return ReproEventName.SCREEN_VIEW_OTOKU_SHOPPING;

        } else if (url.startsWith(mContext.getString(R.string.repro_hook_gacha_complete_url))) {
            return ReproEventName.COMPLETE_TODAY_GACHA;

        } else if (url.startsWith(mContext.getString(R.string.point_gacha_url))) {
            return ReproEventName.DISPLAY_POINT_GACHA_SCREEN;

        } else if (url.startsWith(mContext.getString(R.string.wowma_shopping_lp))) {
            return ReproEventName.SCREEN_VIEW_PAYMA_OTOKU_SHOPPING_LP;

        } else if (url.startsWith(mContext.getString(R.string.wowma_basket_page))) {
            return ReproEventName.SCREEN_VIEW_PAYMA_BASKET_PAGE;

        } else if (url.startsWith(mContext.getString(R.string.wowma_settlement_page_1)) ||
                url.startsWith(mContext.getString(R.string.wowma_settlement_page_2))) {
            return ReproEventName.SCREEN_VIEW_PAYMA_SETTLEMENT;

        } else if (url.startsWith(mContext.getString(R.string.wowma_purchase_complete_page_1)) ||
                url.startsWith(mContext.getString(R.string.wowma_purchase_complete_page_2))) {
            return ReproEventName.SCREEN_VIEW_PAYMA_PURCHASE_COMPLETE;
        }
        return null;
    }

    @TargetApi(23)
    private boolean checkCameraAndStoragePermissions() {
        String storagePermission1 = Manifest.permission.READ_EXTERNAL_STORAGE;
        String storagePermission2 = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        String cameraPermission = Manifest.permission.CAMERA;
        int result1 = this.checkSelfPermission(storagePermission1);
        int result2 = this.checkSelfPermission(storagePermission2);
        int result3 = this.checkSelfPermission(cameraPermission);

        if (result1 == PackageManager.PERMISSION_DENIED || result2 == PackageManager.PERMISSION_DENIED || result3 == PackageManager.PERMISSION_DENIED) {
            requestPermissions(new String[]{storagePermission1, storagePermission2, cameraPermission}, 3);
            return false;
        }

        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 3 builds a message naming the denied storage and camera permissions joined by "と".
        // For example, read storage and camera denied gives "storage と camera". A write-only
        // denial names nothing, so the chooser still opens. An empty result array runs no branch.
        if (requestCode == 3) {
            String permissionInfo = "";
            if (grantResults.length > 0) {
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        String permission = permissions[i];
                        if (TextUtils.equals(Manifest.permission.READ_EXTERNAL_STORAGE, permission)) {
                            if (!TextUtils.isEmpty(permissionInfo)) {
                                permissionInfo += "と";
                            }
                            permissionInfo += getString(R.string.permission_storage);
                        } else if (TextUtils.equals(Manifest.permission.CAMERA, permission)) {
                            if (!TextUtils.isEmpty(permissionInfo)) {
                                permissionInfo += "と";
                            }
                            permissionInfo += getString(R.string.permission_camera);
                        }
                    }
                }

                if (TextUtils.isEmpty(permissionInfo)) {
                    launchActionChooser();
                } else {
                    // Any named denial answers the pending upload with null before offering the
                    // settings dialog.
                    if (mFilePathCallback != null) {
                        mFilePathCallback.onReceiveValue(null);
                        mFilePathCallback = null;
                    }

                    showCameraStorageSettingDialog(permissionInfo);
                }
            }
        } else if (requestCode == 1) {

            // Code 1 is the location request: a single denial refuses the geolocation prompt, and
            // otherwise it is granted without being remembered.
            boolean isPermissionDenied = false;
            if (grantResults.length > 0) {
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        isPermissionDenied = true;
                        break;
                    }
                }

                if (mGeoPermissionCallback != null) {
                    if (isPermissionDenied) {
                        mGeoPermissionCallback.invoke(mGeoOrigin, false, false);
                    } else {
                        mGeoPermissionCallback.invoke(mGeoOrigin, true, false);
                    }
                }
            }

        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private class CustomWebChromeClient extends WebChromeClient {
        @Override
        public void onCloseWindow(WebView window) {
            // A page-initiated window close goes back through history when it can, and only
            // otherwise exits.
            if (webview.canGoBack()) {
                webview.goBack();
            } else {
                finishWebViewActivity();
            }
        }

        /**
         * Legacy file-chooser entry without a capture value; it forwards to the three-argument
         * form with an empty capture.
         */
        public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType) {
            this.openFileChooser(uploadFile, acceptType, "");
        }

        public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType, String capture) {
            // A still-pending legacy upload is answered with null before it is replaced, so each
            // callback gets exactly one answer.
            if (mUploadMessage != null) mUploadMessage.onReceiveValue(null);
            mUploadMessage = uploadFile;
            launchActionChooser();
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            // Any earlier pending callback is answered with null before the new one is stored.
            if (mFilePathCallback != null) {
                mFilePathCallback.onReceiveValue(null);
                mFilePathCallback = null;
            }
            mFilePathCallback = filePathCallback;

            // From Android M on, the chooser opens only after all three permissions are held;
            // otherwise onRequestPermissionsResult opens it or answers null. Returning true tells
            // the WebView the callback will be answered.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                boolean permCheck = checkCameraAndStoragePermissions();
                if (permCheck) {
                    launchActionChooser();
                }
            } else {
                launchActionChooser();
            }
            return true;
        }
    }

    @TargetApi(23)
    private boolean checkLocationPermissions(String origin, GeolocationPermissions.Callback callback) {
        String permission1 = Manifest.permission.ACCESS_FINE_LOCATION;
        String permission2 = Manifest.permission.ACCESS_COARSE_LOCATION;
        int result1 = checkSelfPermission(permission1);
        int result2 = checkSelfPermission(permission2);

        if (result1 == PackageManager.PERMISSION_DENIED || result2 == PackageManager.PERMISSION_DENIED) {
            if (!origin.equals(mGeoOrigin)) {
                mGeoOrigin = origin;
                mGeoPermissionCallback = callback;
                requestPermissions(new String[]{permission1, permission2}, 1);
            } else {
                callback.invoke(origin, false, false);
            }
            return false;
        }

        return true;
    }

    private void launchActionChooser() {
        // カメラ画像をMediaStoreに保存しておく
        String filename = System.currentTimeMillis() + ".jpg";
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, filename);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        mCameraCaptureUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

        final List<Intent> cameraIntents = new ArrayList<>();
        final Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, mCameraCaptureUri); // 書き込み先を指定
        cameraIntents.add(captureIntent);

        final Intent galleryIntent;
        // The gallery uses GET_CONTENT for any image before KitKat, and OPEN_DOCUMENT limited to
        // openable JPEG files afterwards, which allows the persistable grant taken in
        // onActivityResult.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
            galleryIntent.setType("image/*");
        } else {
            galleryIntent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            galleryIntent.addCategory(Intent.CATEGORY_OPENABLE);
            galleryIntent.setType("image/jpeg");
        }

        // The camera intent is offered next to the gallery in the same chooser, and the result
        // returns under INPUT_FILE_REQUEST_CODE.
        final Intent chooserIntent = Intent.createChooser(galleryIntent, "操作の選択");
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraIntents.toArray(new Intent[0]));
        startActivityForResult(chooserIntent, INPUT_FILE_REQUEST_CODE);
    }

    public boolean startBlistBrowser(String url) {
        // ポイントガチャのみ除外する
        if (StrUtil.isEmpty(url) || url.contains("bonus.service-portal.example/gacha/")) {
            return false;
        }
        boolean result = false;

        DbManager dbManager = new DbManager(this);
        ControlUrlDao controlUrlDao = new ControlUrlDao(dbManager);
        // Both lists are read fresh from the database on every call. A black-list match is
        // cancelled by any white-list match.
        List<ControlUrlEntity> blackList = controlUrlDao.getControlUrl().getBlackList();
        List<ControlUrlEntity> whiteList = controlUrlDao.getControlUrl().getWhiteList();

        boolean isBlackUrl = checkUrlList(url, blackList);
        if (isBlackUrl) {
            if (checkUrlList(url, whiteList)) {
                isBlackUrl = false;
            }

            // ブラウザで処理する場合のみ外部ブラウザを起動する
            if (isBlackUrl) {
                // Pushからの場合はメイン画面に遷移させてからブラウザを起動する
                if (WalletCommon.isOpenFromPush(this)) {
                    CoreDataManager.setIntentFlg(true);
                    toTopScreen();
                }

                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException ex) {
                    LogUtil.e(ex);
                }
            }
            // Returns true whenever a black-list match was not cancelled, even if no browser could
            // be started.
            result = isBlackUrl;
        }

        return result;
    }

    private boolean checkUrlList(String url, List<ControlUrlEntity> controlUrlList) {
        if (controlUrlList == null || controlUrlList.isEmpty()) {
            return false;
        }

        for (ControlUrlEntity item : controlUrlList) {
            // Matching is by substring; for example, an entry "example.com/pay" matches any URL
            // containing that text. A null or empty list never matches.
            if (url.contains(item.getUrl())) {
                return true;
            }
        }

        return false;
    }

    private boolean isCloseWebViewAfterBrowser(String url) {
        // ブラウザ起動後、閉じてもよいのか判定
        // 閉じる。true
        // 閉じない。false

        String[] urlList = getResources().getStringArray(R.array.webview_not_close_list);
        // Any substring match with the keep-open resource list keeps the screen open after the
        // browser starts.
        for (String eUrl : urlList) {

            if (url.contains(eUrl)) {
                return false;
            }
        }

        return true;
    }

    private void showCameraStorageSettingDialog(String permissionInfo) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Lists the denied permission names in the message. The positive button opens this app's
        // system settings page; the dialog cannot be dismissed by tapping outside.
        builder.setMessage(getString(R.string.permission_camera_and_storage_info_description, permissionInfo));
        builder.setNegativeButton(getString(R.string.permission_info_close), (dialog, which) -> dialog.dismiss());
        builder.setPositiveButton(getString(R.string.permission_info_setting), (dialog, which) -> {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", getPackageName(), null));
            startActivity(intent);
        });
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    boolean isWowmaItemUrl(Context context, String url) {
        // Item links are recognised by either of two URL prefixes.
        return (url.startsWith(context.getString(R.string.wowma_affid_url))
                || url.startsWith(context.getString(R.string.wowma_plus_url)));
    }

    public void startProgress() {
        // The overlay is made clickable so it swallows touches on the page while loading.
        if (mRefreshLayout != null) {
            mRefreshLayout.setVisibility(View.VISIBLE);
            mRefreshLayout.setClickable(true);
            mRefreshLayout.setLongClickable(true);
        }
    }

    public void stopProgress() {
        if (mRefreshLayout != null) {
            mRefreshLayout.setVisibility(View.GONE);
            mRefreshLayout.setClickable(false);
            mRefreshLayout.setLongClickable(false);
        }
    }

    /**
     * The token is fetched on a background thread and checked on the UI thread. A failure or a
     * non-personal user shows a dialog that finishes the screen. A registration status leads to
     * the external app or its store page; any other status shows the error dialog.
     */
    private class MynaPointRegistrationTask extends AsyncTask<String, Integer, MynaPointGetToken> {
        @Override
        protected MynaPointGetToken doInBackground(String ... params) {
            return MynaPointGetTokenInfoHelper.INSTANCE.getMynaPointGetTokenInfo();
        }

        // AsyncTaskのメインスレッド側の処理 トークン取得結果を受け取る
        @Override
        protected void onPostExecute(MynaPointGetToken mynaPointGetToken) {
            // 失敗
            if(mynaPointGetToken == null || !mynaPointGetToken.isResultsSuccess()) {
                showMynaPointErrorMessage(getString(R.string.myna_point_error_message));
                return;
            }

            // 法人ユースケース
            if (!mynaPointGetToken.isPersonalUser()) {
                showMynaPointErrorMessage(getString(R.string.myna_point_corporation_user_message));
                return;
            }

            // マイナポイント連携状態チェック
            if (mynaPointGetToken.getMynaPointLinkageStatus() ==
                    MynaPointLinkageStatus.REGISTRATION) {
                // The app is launched by explicit class with the token's state value, and its
                // result comes back under MKPF_REQUEST_CODE. A failed launch also falls back to
                // the store page.
                if (getPackageManager().getLaunchIntentForPackage(MYNA_POINT_APP_PACKAGE) != null) {

                    // マイナポイントアプリ起動
                    Intent intent = new Intent();
                    intent.setClassName(MYNA_POINT_APP_PACKAGE, MYNA_POINT_TARGET_ACTIVITY);
                    intent.putExtra(MYNA_POINT_TARGET_URL_KEY, mynaPointGetToken.getMynaPointState());

                    try {
                        startActivityForResult(intent, MKPF_REQUEST_CODE);
                        stopProgress();
                    } catch (Exception e) {
                        startMynaPointAppToGooglePlay();
                        stopProgress();
                    }
                } else {
                    startMynaPointAppToGooglePlay();
                    stopProgress();
                }
            } else {
                showMynaPointErrorMessage(getString(R.string.myna_point_error_message));
            }
        }
    }

    private boolean shouldExpandPage(String url) {
        // The page is widened only on the exact listed secure-checkout URLs, and only when the
        // control info lists "3dsecure_expansion".
        if (StrUtil.isEmpty(url)) {
            return false;
        }
        // 3Dセキュア組込表示 許可URL
        if (url.equals(getString(R.string.visa_secure_url_not_risk_based)) ||
                url.equals(getString(R.string.visa_secure_url_not_risk_based_redisplay)) ||
                url.equals(getString(R.string.visa_secure_url_risk_based)) ||
                url.equals(getString(R.string.master_secure_url_not_risk_based)) ||
                url.equals(getString(R.string.master_secure_url_not_risk_based_redisplay)) ||
                url.equals(getString(R.string.master_secure_url_risk_based))) {

            ControlUrl controlUrlInfo = ControlUrlInfoHelper.INSTANCE.getControlUrlInfo(WalletApplication.getInstance());

            return controlUrlInfo.hasWhiteList("3dsecure_expansion");
        }

        return false;
    }

    private boolean isPontaCaptureUrl(String url) {
        if (StrUtil.isEmpty(url)) {
            return false;
        }

        // Any URL containing the camera path starts the barcode capture screen instead of loading.
        if (url.contains(getString(R.string.ponta_relation_camera))) {
            return true;
        }

        return false;
    }

    private String convertPontaIdToJavaScript(String contentsOfBarcord) {

        // Splits the scanned number into parts of 4, 4, 4 and 3 characters for fields pid1 to
        // pid4; for example "123456789012345" gives "1234", "5678", "9012" and "345". Characters
        // after the fifteenth are ignored.
        String script = "javascript:document.getElementById('pid1').value = '" +
                contentsOfBarcord.substring(0, 4) + "';" +
                "javascript:document.getElementById('pid2').value = '" +
                contentsOfBarcord.substring(4, 8) + "';" +
                "javascript:document.getElementById('pid3').value = '" +
                contentsOfBarcord.substring(8, 12) + "';" +
                "javascript:document.getElementById('pid4').value = '" +
                contentsOfBarcord.substring(12, 15) + "';";

        return script;
    }

    private boolean isPontaLinkFinishPage(String url) {
        LogUtil.d("isPontaLinkFinishPage");
        boolean isFinish;
        // Stores the finish type found for the URL, or null, and writes the matching true or false
        // flag to preferences every time it runs.
        mPontaFinishScreen = WebViewHelper.INSTANCE.getTargetUrlPontaIdLinkFinish(mContext, url);

        LogUtil.d("mPontaFinishScreen::" + mPontaFinishScreen);


        if (mPontaFinishScreen != null) {
            isFinish = true;
        } else {
            isFinish = false;
        }

        PrefUtil.putSpValBoolean(mContext, "key_ponta_link_finish_flag", isFinish);
        return isFinish;
    }

    private boolean shouldMynaPointRegistration(String url) {
        // Only an exact match with the registration scheme URL counts.
        return SchemeType.MYNA_POINT_REGISTRATION.getSchemeUrl().equals(url);
    }

    private void startMynaPointAppToGooglePlay() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.myna_point_app_google_play_url)));

        // Opened as a new task with ACTION_VIEW on the store URL resource.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    private void showMynaPointErrorMessage(final String message) {
        // Dismissing the dialog also finishes the screen.
        showErrorDialog(message, (dialog, which) -> {
            dialog.dismiss();
            finish();
        });
    }

    private void showErrorDialog(final String message, final DialogInterface.OnClickListener listener) {
        if(mRefreshLayout != null) {
            stopProgress();
        }

        // A null message falls back to the network error text. The dialog has no title, cannot be
        // cancelled, and closes only through its button.
        Dialog dialog = new AlertDialog.Builder(this)
                .setMessage(message != null ? message : getString(R.string.network_error))
                .setPositiveButton(R.string.dialog_close, listener)
                .setCancelable(false).create();

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    // 画面の輝度変更(1.0:最大値 未設定:-1f)
    private void setScreenBrightness(float brightness) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.screenBrightness = brightness;
        getWindow().setAttributes(lp);
    }

    private Boolean needToChangeBrightness(String url) {
        // Checks the check-in and barcode URL fragments; an error overlay on screen cancels the
        // brightness boost.
        boolean enableBackCheckCodeDisplay = url.contains(getString(R.string.webview_brightness_url_checkin));
        boolean enableBarCodeDisplay = url.contains(getString(R.string.webview_brightness_url_barcode));
        return (enableBackCheckCodeDisplay || enableBarCodeDisplay) && !(mInternetErrorLayout.getVisibility() == View.VISIBLE);
    }

    private void sendReproUserProfileFromUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }

        // Only the first of the three URL cases that matches is reported, in the order shop list,
        // auto-charge setup, auto-charge release.
        boolean isAvailableShop = url.contains(getString(R.string.au_pay_available_shop_url));
        boolean isAutoChargeSetting = url.contains(getString(R.string.charge_finish_auto_setting));
        boolean isAutoChargeRelease = url.contains(getString(R.string.charge_finish_auto_release));

        if (isAvailableShop) {
            ReproUtil.sendUserProfile(ReproUserProfileName.BROWSED_AVAILABLE_SHOPS, "有");
        } else if (isAutoChargeSetting) {
            ReproUtil.sendUserProfile(ReproUserProfileName.BROWSED_AUTO_CHARGE_COMPLETE, "有");

            Uri uri = Uri.parse(url);
            String chargeType = uri.getQueryParameter("chargeType");
            String chargeMeans = uri.getQueryParameter("chargeMeans");
            ReproUtil.sendUserProfile(ReproUserProfileName.AUTO_CHARGE_STATUS, "有");

            // Type and means are reported only when their query value is a key of the lookup map,
            // and the mapped value is sent, not the raw query value.
            if (chargeType != null
                    && ReproUserProfileConst.Value.INSTANCE.getChargeTypeMap().containsKey(chargeType)) {
                ReproUtil.sendUserProfile(ReproUserProfileName.AUTO_CHARGE_TYPE,
                        ReproUserProfileConst.Value.INSTANCE.getChargeTypeMap().get(chargeType));
            }
            if (chargeMeans != null
                    && ReproUserProfileConst.Value.INSTANCE.getChargeMeansMap().containsKey(chargeMeans)) {
                ReproUtil.sendUserProfile(ReproUserProfileName.AUTO_CHARGE_MEANS,
                        ReproUserProfileConst.Value.INSTANCE.getChargeMeansMap().get(chargeMeans));
            }
        } else if (isAutoChargeRelease) {
            // On release, status, type and means are all reported as "無".
            ReproUtil.sendUserProfile(ReproUserProfileName.AUTO_CHARGE_STATUS, "無");
            ReproUtil.sendUserProfile(ReproUserProfileName.AUTO_CHARGE_TYPE, "無");
            ReproUtil.sendUserProfile(ReproUserProfileName.AUTO_CHARGE_MEANS, "無");
        }
    }

    private boolean shouldEnableDomStorage(String url) {
        LogUtil.d("shouldEnableDomStorage(" + url + ")");
        if (url == null || url.isEmpty()) {
            return false;
        }

        // DOM storage needs a non-empty whitelist entry beginning with
        // "dom_storage_enable_android"; only the first such entry is used.
        ControlUrl controlUrlInfo = ControlUrlInfoHelper.INSTANCE.getControlUrlInfo(WalletApplication.getInstance());
        if (controlUrlInfo == null) {
            return false;
        }

        List<ControlUrlEntity> whiteList = controlUrlInfo.getWhiteList();
        if (whiteList.isEmpty()) {
            return false;
        }

        List<ControlUrlEntity> domStoryList = new ArrayList<>();
        for (ControlUrlEntity item : whiteList) {
            if (item.getUrl().startsWith("dom_storage_enable_android")) {
                domStoryList.add(item);
            }
        }
        if (domStoryList.isEmpty()) {
            return false;
        }

        // For example, the entry "dom_storage_enable_android=a.example|b.example" yields two
        // domains, and any URL containing "b.example" enables DOM storage.
        String domainlist = domStoryList.get(0).getUrl().replace("dom_storage_enable_android=", "");
        if (domainlist.isEmpty()) {
            return false;
        }

        String[] domains = domainlist.split("\\|");
        if (domains.length == 0) {
            return false;
        }

        for (String domain : domains) {
            if (url.contains(domain)) {
                return true;
            }
        }

        return false;
    }

    private void startNewWebView(String url) {
        LogUtil.d("startNewWebView");
        // The new screen is opened through the browser transition helper with this URL.
        WebViewBrowserTransHelper.INSTANCE.moveWebView(this, url);
    }

    private boolean shouldSetForMynaPoint(String url) {
        // Any of the four registration landing-page prefixes qualifies.
        if (url.startsWith(getString(R.string.myna_lp_mynumber_point_url)) ||
                url.startsWith(getString(R.string.myna_lp_entry_from_lp_url)) ||
                url.startsWith(getString(R.string.myna_lp_entry_from_app_url)) ||
                url.startsWith(getString(R.string.myna_lp_entry_error_url))) {
            return true;
        }

        return false;
    }

    private void outputPageSourceLog(String url) {
    }

    private void loadJavascriptAuPayMemberId(String auPayMemberId) {
        // An empty member id skips the script. The id is inserted in single quotes into a call to
        // the page's setAuPayMemberId function.
        if (auPayMemberId.isEmpty()) return;
        String script = "javascript: setAuPayMemberId('" + auPayMemberId + "');";
        LogUtil.d(script);
        client.loadJavaScript(script);
    }

    private void updateAutoChargeInfo(String url) {
        Uri uri = Uri.parse(url);
        AutoChargeInfoHelper.INSTANCE.updateAutoChargeInfo(WalletApplication.getInstance(),
                new AutoChargeUseInquiry.AutoChargeInfo(
                        uri.getQueryParameter("usable"),
                        uri.getQueryParameter("chargeMeans"),
                        uri.getQueryParameter("chargeType")));
    }

    private boolean isUpdateAutoChargeInfo(String url) {
        // Either of the two release-page fragments counts; an empty URL never does.
        return !TextUtils.isEmpty(url) && (url.contains(getString(R.string.charge_finish_auto_release))
                || url.contains(getString(R.string.charge_finish_auto_release_au_pay_domain)));
    }

    private void hookUrlOnPageFinished(String url) {
        // Only the first matching case in the chain runs; the member-id step below is checked on
        // its own. The URL must be non-null.
        if (url.startsWith(mContext.getString(R.string.seven_bank_charge_redirect_url))) {
            isAtmChargeExplainShow = true;
            WalletLogger.sendGaCxaDispLog(GaFbConstants.Screen.SEVEN_CHARGE_DETAIL.getScreenName());
            FirebaseAnalyticsHelper.INSTANCE.logScreenEvent(GaFbConstants.Screen.SEVEN_CHARGE_DETAIL.getScreenName());
         } else if (url.startsWith(mContext.getString(R.string.seven_bank_charge_payment_instructions_url))) {
            WalletLogger.sendGaCxaDispLog(GaFbConstants.Screen.SEVEN_CHARGE_COMPLETE.getScreenName());
            FirebaseAnalyticsHelper.INSTANCE.logScreenEvent(GaFbConstants.Screen.SEVEN_CHARGE_COMPLETE.getScreenName());
        } else if (url.startsWith(mContext.getString(R.string.lawson_bank_charge_redirect_url))) {
            isAtmChargeExplainShow = true;
            WalletLogger.sendGaCxaDispLog(GaFbConstants.Screen.LAWSON_CHARGE_DETAIL.getScreenName());
            FirebaseAnalyticsHelper.INSTANCE.logScreenEvent(GaFbConstants.Screen.LAWSON_CHARGE_DETAIL.getScreenName());
        } else if (url.startsWith(mContext.getString(R.string.lawson_bank_charge_payment_instructions_url))) {
            WalletLogger.sendGaCxaDispLog(GaFbConstants.Screen.LAWSON_CHARGE_COMPLETE.getScreenName());
            FirebaseAnalyticsHelper.INSTANCE.logScreenEvent(GaFbConstants.Screen.LAWSON_CHARGE_COMPLETE.getScreenName());
        } else if (url.equals(mContext.getString(R.string.finish_create_au_id_url))) {
            // The account-creation finish page sends the user straight to the top screen.
            finishAndTransitionToTop();
        } else if (url.startsWith(getString(R.string.au_pay_coupon_list_my_coupons_url))) {
            PrefUtil.putSpValBoolean(WalletApplication.getInstance(), "qrCouponListButtonBadgeFlag", false);
        } else if (url.startsWith(getString(R.string.ponta_link_finish_url))){
            shouldCurrentRefresh = true;
        } else if (HomeTutorialHelper.INSTANCE.isShowBackTutorialAfterlogin(url)) {
            isShowTutorialAfterlogin = true;
        }

        if (shouldSetForMynaPoint(url) && client != null) {
            AuPayMemberNumberInfoHelper.INSTANCE.getAuPayMemberNumberInfo(auPayMemberId -> loadJavascriptAuPayMemberId(auPayMemberId));
        }
    }

    private boolean isAppHookUrl(String url) {

        try {
            // Every branch except plain http and ordinary https leads to returning true, so
            // unrecognised schemes are also consumed and never loaded. A missing target app is
            // silently ignored.
            if (url.startsWith("auwallettop://")) {
                finishWebViewActivity();
            } else if (url.startsWith("control-auoneidsetting://")) {
                // ID管理画面に遷移
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                finishWebViewActivity();
            } else if (url.startsWith(SchemeType.CAMPAIGN_HISTORY_DETAIL.getSchemeUrl())) {
                toCampaignDetailScreen(url);

            } else if (url.startsWith(SchemeType.PAYMENT_SERVICE_MINI.getSchemeUrl())) {
                // A second payment URL is swallowed while a payment is cached; the cache is
                // cleared only in the payment result branch of onActivityResult.
                if (SchemePaymentInfoCacheHelper.INSTANCE.existsPaymentInfo()) {
                    return true;
                }

                SchemePaymentInfoCacheHelper.INSTANCE.set(
                        url,
                        SchemePaymentInfoCacheHelper.ReadPaymentRoot.WEB);

                // Leftover coupon data from an earlier payment is cleared before the payment
                // screen opens.
                if (PaymentInfoCacheHelper.INSTANCE.getCoupon() != null) {
                    // クーポン情報が残っている場合はクリアする
                    PaymentInfoCacheHelper.INSTANCE.clear();
                }

                // The payment URL is cached before the payment screen opens, and the result
                // arrives under REQUEST_PAYMENT_SERVICE_CODE.
                toPaymentService(url);
            } else if (url.startsWith("auwallet://")
                    || url.startsWith("auwallettop://")
                    || url.startsWith("auwallet://top")
                    || url.startsWith("market://")
                    || url.startsWith("ast-servicestart://")
                    || url.startsWith("auonemkt://")
                    || url.startsWith("auonenavi://")
                    || url.startsWith("launchnavitime://")
                    || url.startsWith("auotoku://")
                    || url.startsWith("machimoni://")) {
                // Listed app schemes are handed to the system as a view intent.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } else if (url.startsWith("tel:")) {
                // 指定した電話番号のダイヤラーを立ち上げる
                startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(url)));
            } else if (url.startsWith("mailto:")) {
                // メールアプリを起動する
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                emailIntent.setData(Uri.parse(url));
                startActivity(Intent.createChooser(emailIntent, "メール"));
            } else if (url.startsWith("jibunmain://")) {
                // 他アプリ起動の目印としてGaを送信する
                WalletLogger.sendGaCxaCategoryActionLog("AnotherApp", "JibunBankSchema", null);
                startSelfBankApp(url);
            } else if (isPontaLinkFinishPage(url)) {
                mIsNeedTransTopAndRefresh = true;
                finishWebViewActivity();
                return true;
            } else if (url.startsWith("http://")) {

                // httpからの遷移は許可する
                return false;
            }else if (url.startsWith("https://")) {
                // Two exact bank-app URLs start the bank app; the camera path starts barcode
                // capture; any other https URL loads normally.
                if (url.equals(getString(R.string.charge_self_bank_app_pass_url)) ||
                        url.equals(getString(R.string.charge_self_bank_app_google_url))) {
                     startSelfBankApp(url);
                    return true;
                }
                if (isPontaCaptureUrl(url)) {
                    PontaRelationTransHelper.INSTANCE.movePontaRelationCapture(this);
                    return true;
                }
                return false;
            } else if (url.startsWith(SchemeType.MINI_APP.getSchemeUrl())) {
                // Mini-app URLs open the mini app and close this screen.
                startActivity(MiniAppTransHelper.INSTANCE.createIntent(this, url));
                finishWebViewActivity();
            } else if (url.startsWith("aupay://auto_charge_info/settings")) {
                // Auto-charge setting URLs only update the stored info and stay on this page.
                updateAutoChargeInfo(url);
            }
        } catch (ActivityNotFoundException e) {
            // アプリが存在しないときはここに流れる
        }
        return true;
    }

    private void startSelfBankApp(String url) {
        // The app-scheme variant first closes this screen toward the main screen; in every case
        // the bank app hand-off helper runs afterwards.
        if (url.startsWith("jibunmain://")) {
            mIsNeedTransTopAndRefresh = true;
            finishWebViewActivity();
        }
        JbankTransHelper.INSTANCE.moveJbankApplication(this);
    }

}
