/*
 * Shows the user's registered flyer area with its morning and night point icons, and lets the user
 * register or change a zip code. Each onResume shows the saved zip code, raises the loading
 * shield, starts the ad banner and runs the usage-count request. When that request succeeds with a
 * normal status, showFlyerUseCount updates the point icons and, if a zip code is saved in
 * preferences, runs the delivery request. That request's callback saves the zip code and chooses
 * the flyer button. The shield is shared through mProgress, so a start while it is showing is
 * ignored and the first stop hides it; onPause cancels both requests and the banner.
 */
package jp.bravovel.wallet.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.socdm.d.adgeneration.ADG;
import com.socdm.d.adgeneration.ADGConsts;
import com.socdm.d.adgeneration.ADGListener;

import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import jp.bravovel.wallet.R;
import jp.bravovel.wallet.common.Action;
import jp.bravovel.wallet.constants.GaFbConstants;
import jp.bravovel.wallet.constants.WebRequestConst;
import jp.bravovel.wallet.enums.FlyerStatus;
import jp.bravovel.wallet.enums.ReproEventName;
import jp.bravovel.wallet.logic.param.ShufooDeliveryChirashiDataParam;
import jp.bravovel.wallet.model.Core;
import jp.bravovel.wallet.model.CoreDataManager;
import jp.bravovel.wallet.model.flyer.FlyerInfo;
import jp.bravovel.wallet.model.flyer.FlyerUsageCountInfo;
import jp.bravovel.wallet.model.flyer.FlyerUseCount;
import jp.bravovel.wallet.model.shufoo.DeliveryChirashiResponse;
import jp.bravovel.wallet.model.shufoo.DeliveryChirashiResponseInfo;
import jp.bravovel.wallet.util.FirebaseAnalyticsHelper;
import jp.bravovel.wallet.util.LogUtil;
import jp.bravovel.wallet.util.PrefUtil;
import jp.bravovel.wallet.util.ReproUtil;
import jp.bravovel.wallet.util.WalletLogger;
import jp.bravovel.wallet.util.WalletToolBarPresetComposable;
import jp.bravovel.wallet.util.WalletUtil;
import jp.bravovel.wallet.view.WalletToolBar;
import jp.co.evvefen.smartplatform.bridge.CoreSupport;

public class FlyerMyAreaActivity extends BaseActivity {

    /**
     * ADG.
     */
    private ADG adg = null;

    /**
     * チェック回数取得API.
     */
    private Core mFlyerCheckUseCountCore;

    /**
     * チラシ配信中取得API.
     */
    private Core mDeliveryChirashiCore;

    /**
     * インジケータ.
     */
    private RelativeLayout mProgress;

    /**
     * 配信中チラシ取得コールバック.
     */
    private Core.FinishedListener mDeliveryChirashiCallback = parameter -> {
        LogUtil.d("finished");
        TextView address = findViewById(R.id.flyer_text_address);
        // Clears the address before handling the result, so an address from an earlier lookup is
        // not left on screen when this response is an error or empty.
        address.setText("");
        if (parameter != null) {
            DeliveryChirashiResponse deliveryChirashiResponse =
                    (DeliveryChirashiResponse) parameter;
            // Result code 0 is the only success path; the result layout is made visible first so
            // that either the chirashi info or an error message lands in a shown area.
            if (parameter.getResultCode() == 0) {
                findViewById(R.id.flyer_layout_zipcode_result).setVisibility(View.VISIBLE);
                if (deliveryChirashiResponse.getDeliveryChirashiData() != null && deliveryChirashiResponse.getDeliveryChirashiData().getDeliveryChirashiResponseInfo() != null) {
                    showDeliveryChirashi(deliveryChirashiResponse.getDeliveryChirashiData().getDeliveryChirashiResponseInfo());
                    stopLoading();
                } else {
                    stopLoading();
                    showError(getString(R.string.flyer_connection_error_message));
                }
            } else {
                stopLoading();
                String errorMessage = getString(R.string.flyer_connection_error_message);
                // Prefers the error message carried in the response over the generic connection
                // message; only a non-empty message from the response is logged, appended to the
                // "Chirashi_Shufoo_error_" event name.
                if (deliveryChirashiResponse.getDeliveryChirashiError() != null
                        &&!TextUtils.isEmpty(deliveryChirashiResponse.getDeliveryChirashiError().getErrorMessage())) {
                    errorMessage = deliveryChirashiResponse.getDeliveryChirashiError().getErrorMessage();
                    WalletLogger.sendGaCxaDispLog("Chirashi_Shufoo_error_"+errorMessage);
                }
                showError(errorMessage);
            }
        } else {
            // A null result only dismisses the indicator; no message is shown and the screen keeps
            // its previous content.
            stopLoading();
        }
    };

    /**
     * チェック回数取得コールバック.
     */
    private Core.FinishedListener mFlyerUseCountListener = parameter -> {
        LogUtil.d("finished");
        // The count result is handled only when it is non-null and checkVTKTStatusLogic accepts
        // it; otherwise the indicator is simply hidden.
        if (parameter != null && checkVTKTStatusLogic(parameter)) {
            LogUtil.d("out.getResultCode()=" + parameter.getResultCode());
            if (parameter.getResultCode() == 0) {
                FlyerUseCount flyerUseCount = ((FlyerUsageCountInfo)parameter).getFlyerUseCount();
                // Besides result code 0, the embedded FlyerUseCount must exist and carry HTTP 200;
                // anything else falls through to the generic connection message.
                if (flyerUseCount != null && flyerUseCount.getHttpResCd() == HttpsURLConnection.HTTP_OK) {
                    String resultCd = flyerUseCount.getResultCd();
                    int flyerStatus = flyerUseCount.getFlyerStatus();
                    // Both conditions must hold for the response to be treated as an error. A
                    // resultCd of "S00001" or a NORMAL flyer status is enough to continue to
                    // showFlyerUseCount, which may go on to the delivery request.
                    if (!"S00001".equals(resultCd) && flyerStatus != FlyerStatus.NORMAL.getValue()) {
                        stopLoading();
                        WalletLogger.sendGaCxaDispLog("Chirashi_Bonus_error_"+flyerStatus);
                        showError(getFlyerStatusErrorMessage(flyerStatus, resultCd));
                        // The point icons still update, but the delivery request does not start.
                        showPointIcon(flyerUseCount);
                    } else {
                        showFlyerUseCount(flyerUseCount);
                    }
                } else {
                    stopLoading();
                    showError(getString(R.string.flyer_connection_error_message));
                }
            } else {
                stopLoading();
                showError(getString(R.string.flyer_connection_error_message));
            }
        } else {
            stopLoading();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogUtil.d("onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flyer_myarea);

        initToolBar();

        // Resetting adg here guarantees that the first startAdg call in onResume builds and
        // attaches a new banner.
        adg = null;
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtil.d("onResume");

        ReproUtil.sendEventTracking(ReproEventName.SCREEN_VIEW_FLYER);
        WalletLogger.sendGaCxaDispLog("Chirashi_Bonus");
        FirebaseAnalyticsHelper.INSTANCE.logScreenEvent(GaFbConstants.Screen.CHIRASHI_BONUS.getScreenName());

        // 郵便番号をSharedPreferencesから取得
        String zipCode = PrefUtil.getSpValStr(FlyerMyAreaActivity.this, "flyer_zip_code", "");
        LogUtil.d("zipCode=" + zipCode);
        // A saved zip code fills the field and switches the register button to its change state
        // before any request returns; the empty default means no area has been registered yet.
        if (!TextUtils.isEmpty(zipCode)) {
            showZipCode(zipCode);
        }

        // インジケータ表示
        startLoading();

        // startAdg does nothing while an ADG instance exists, and onPause drops the instance, so
        // the banner is built once per resume.
        startAdg();

        // チェック回数APIを呼び出す
        mFlyerCheckUseCountCore = new Core(FlyerMyAreaActivity.this, null, mFlyerUseCountListener, Action.GET_FLYER_USAGE_COUNT);
        // This is the first request of the chain, and its listener decides whether the delivery
        // request for the saved zip code follows. The loading started above is stopped by
        // whichever callback ends the chain.
        mFlyerCheckUseCountCore.execute();
    }

    @Override
    protected void onPause() {
        super.onPause();
        LogUtil.d("onPause");

        stopAdg();

        // Both requests are cancelled and dropped on pause so that their callbacks do not update
        // this screen while it is in the background; onResume starts the chain again from the
        // count request.
        if (mFlyerCheckUseCountCore != null) {
            mFlyerCheckUseCountCore.cancel();
            mFlyerCheckUseCountCore = null;
        }

        if (mDeliveryChirashiCore != null) {
            mDeliveryChirashiCore.cancel();
            mDeliveryChirashiCore = null;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // Clears the CoreDataManager intent flag before finishing, matching the toolbar close
        // action.
        CoreDataManager.setIntentFlg(false);
        finish();
    }

    /**
     * ADG配信開始.
     */
    private void startAdg() {
        LogUtil.d("startAdg()");
        // Guards against attaching a second banner; adg becomes null again through stopAdg or a
        // terminal ad failure.
        if (adg == null) {
            //初回起動時のみ実行
            adg = new ADG(FlyerMyAreaActivity.this);
            adg.setLocationId(getString(R.string.adg_id_chirashi));
            adg.setAdFrameSize(ADG.AdFrameSize.LARGE);

            adg.setAdListener(new AdgListener());
            LinearLayout bannerView = findViewById(R.id.adg_banner);
            // Removes any banner attached earlier so the container holds only the current ADG
            // view.
            bannerView.removeAllViews();
            bannerView.addView(adg);
            adg.start();
        }
    }

    /**
     * ADG配信停止.
     */
    private void stopAdg() {
        LogUtil.d("stopAdg()");
        if (adg != null) {
            adg.stop();
            adg = null;
        }
    }
    /**
     * アドジェネレーション動的バナー
     */
    private class AdgListener extends ADGListener {
        // 広告受信時に呼び出される
        @Override
        public void onReceiveAd() {
            LogUtil.d("AdgListener Received an ad.");
            LinearLayout bannerView = (LinearLayout) findViewById(R.id.adg_banner);
            // The banner container becomes visible only once an ad has arrived.
            bannerView.setVisibility(View.VISIBLE);
        }

        //広告の受信失敗時に呼び出される
        @Override
        public void onFailedToReceiveAd(ADGConsts.ADGErrorCode code) {
            LogUtil.d("AdgListener Failed to receive an ad. code=" + code);
            LinearLayout bannerView = (LinearLayout) findViewById(R.id.adg_banner);
            // The three listed codes are treated as final: the banner is hidden and adg cleared,
            // so no retry happens until the next resume creates a new instance. Every other code
            // restarts the same instance, unless it has already been cleared.
            switch (code) {
                // 配信リクエストを一定時間に多数回行った場合
                case EXCEED_LIMIT:
                    // 接続エラー
                case NEED_CONNECTION:
                    // 在庫切れも含む（広告の在庫が見つからない・配信不可)
                case NO_AD:
                    LogUtil.d("AdgListener Failed ad.");
                    bannerView.setVisibility(View.GONE);
                    adg = null;
                    break;
                // 上記以外はリトライ処理を行う
                default:
                    LogUtil.d("AdgListener Retry ad.");
                    if (adg != null) {
                        adg.start();
                    }
                    break;
            }
        }

        //  広告がクリックされたときに呼び出される
        @Override
        public void onClickAd() {
            LogUtil.d("AdgListener click ad.");
            // ADGの広告タップでCXAにログを送信
            WalletLogger.sendGaCxaCategoryActionLog(
                    GaFbConstants.Category.FLYER_AD_CLICK.getCategoryName(),
                    GaFbConstants.Action.FLYER_STATIC_AD.getActionName(),
                    null);
        }
    }

    /**
     * ToolBar初期化.
     */
    private void initToolBar() {
        WalletToolBar toolBar = (WalletToolBar) findViewById(R.id.toolbar);
        // Layouts without a toolbar view skip the toolbar setup entirely.
        if (toolBar == null) {
            return;
        }

        // The close action clears the intent flag and finishes, the same as onBackPressed.
        WalletToolBarPresetComposable.INSTANCE.setActionBarCloseAndTitle(toolBar, getString(R.string.flyer_title), () -> {

            CoreDataManager.setIntentFlg(false);
            finish();
        });
    }

    /**
     * 画面初期化.
     */
    private void initView() {
        Button buttonRegister = findViewById(R.id.flyer_button_register);
        buttonRegister.setOnClickListener(view -> {
            // isFastDoubleClick drops rapid repeated taps, so one tap cannot start two delivery
            // requests.
            if (CoreSupport.isFastDoubleClick()) {
                return;
            }

            // キーボードを閉じる
            hideKeyboard();

            // 郵便番号取得
            EditText editZipCode = findViewById(R.id.flyer_edit_zipcode);
            // The text is passed on as typed, with no local check of its format.
            String zipCode = editZipCode.getText().toString();

            // 「マイエリア変更」ボタンのGAログ送信
            Button buttonChange = (Button) view;
            // The change event is logged only when the button shows the change label, which
            // showZipCode sets once a zip code is displayed; the first registration logs nothing
            // here.
            if (getString(R.string.flyer_my_area_change).equals(buttonChange.getText().toString())) {
                WalletLogger.sendGaCxaCategoryActionLog("Action", "Chirashi_Change", null);
            }

            // 配信中取得
            getDeliveryChirashi(zipCode);
        });

        // チラシ仕様説明ボタンのクリック
        TextView about = findViewById(R.id.about_flyer_text);
        about.setOnClickListener(view -> {
            if (CoreSupport.isFastDoubleClick()) {
                return;
            }

            // 指定のURLをWebViewで開く
            Intent intent = WalletUtil.getIntentForWebView(FlyerMyAreaActivity.this, getString(R.string.flyer_about_url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The WebView intent is started as a new task and marked with WEBVIEW_FLG_NEED_VTKT;
            // each WebView launch on this screen uses this same pattern.
            intent.putExtra("REQUEST_TYPE", WebRequestConst.WEBVIEW_FLG_NEED_VTKT);
            startActivity(intent);

            // 「チラシ仕様説明」ボタンのGAログ送信
            WalletLogger.sendGaCxaCategoryActionLog("Action", "Chirashi_Syousai", null);
        });
    }

    /**
     * 配信中取得API発行.
     *
     * @param zipcode 郵便番号
     */
    private void getDeliveryChirashi(String zipcode) {
        LogUtil.d("getDeliveryChirashi");
        // If the indicator is already showing from onResume, startLoading does nothing, so one
        // shield covers both the count request and the delivery request.
        startLoading();
        // A new Core replaces the field on each call, so onPause cancels only the most recent
        // delivery request.
        mDeliveryChirashiCore = new Core(FlyerMyAreaActivity.this, null, mDeliveryChirashiCallback, Action.SHUFOO_DELIVERY_CHIRASHI);
        mDeliveryChirashiCore.executeWithParameter(getDeliveryChirashiDataParam(zipcode));
    }

    /**
     * 配信中取得APIリクエストパラメータを生成.
     *
     * @return ShufooDeliveryChirashiDataParam
     */
    private ShufooDeliveryChirashiDataParam getDeliveryChirashiDataParam(String zipcode) {
        return (new ShufooDeliveryChirashiDataParam.Builder()).setZipcode(zipcode).build();
    }

    /**
     * 配信中表示.
     *
     * @param responseInfo レスポンス
     */
    private void showDeliveryChirashi(DeliveryChirashiResponseInfo responseInfo) {
        // レスポンスから郵便番号、住所の情報を取得
        String zipcode = responseInfo.getZipcode();
        String address = responseInfo.getAddress();
        LogUtil.d("zipcode=" + zipcode);
        LogUtil.d("address=" + address);
        // Both the zip code and the address must be non-empty; otherwise only the input error
        // message is written and nothing is saved.
        if (!TextUtils.isEmpty(zipcode) && !TextUtils.isEmpty(address)) {
            // ハイフンを抜いて保存
            String removeHyphenZipcode = zipcode.replaceAll("\\-", "");

            // 郵便番号表示
            showZipCode(removeHyphenZipcode);

            // 郵便番号保存
            PrefUtil.putSpValStr(FlyerMyAreaActivity.this, "flyer_zip_code", removeHyphenZipcode);

            // 住所表示
            TextView textAddress = findViewById(R.id.flyer_text_address);
            textAddress.setText(address);

            // チラシ有無により、表示するボタンを切替
            String available = responseInfo.getAvailable();
            showFlyerButton(available, zipcode);

            LogUtil.d("available=" + available);
        } else {
            TextView flyerText = findViewById(R.id.flyer_text_adsInfo);
            flyerText.setText(R.string.flyer_input_zipcode_error_message);
        }
    }

    /**
     * 郵便番号表示.
     *
     * @param zipcode 郵便番号
     */
    private void showZipCode(String zipcode) {
        EditText zipCode = findViewById(R.id.flyer_edit_zipcode);
        // Besides filling the field, this switches the register button to the gray change label
        // and restyles the info text, so the screen reads as an area that is already registered.
        zipCode.setText(zipcode);

        Button button = findViewById(R.id.flyer_button_register);
        button.setText(getString(R.string.flyer_my_area_change));
        button.setBackgroundResource(R.drawable.bt_square_gray);

        TextView textView = findViewById(R.id.flyer_text_registerInfo);
        textView.setText(R.string.flyer_my_area_myarea);
        textView.setGravity(Gravity.LEFT);
        textView.setPadding(getResources().getDimensionPixelSize(R.dimen.flyer_content_conductor_message_left_padding),
                getResources().getDimensionPixelSize(R.dimen.flyer_content_conductor_message_padding),
                getResources().getDimensionPixelSize(R.dimen.flyer_content_conductor_message_bottom_right_padding),
                getResources().getDimensionPixelSize(R.dimen.flyer_content_conductor_message_bottom_right_padding));
        textView.setTextColor(getResources().getColor(R.color.dark_gray));
    }

    /**
     * チラシ有無表示.
     *
     * @param available "0":現在配信中のチラシ無 上記以外:現在配信中のチラシ有
     * @param zipcode   ハイフン付き郵便番号
     */
    private void showFlyerButton(String available, String zipcode) {
        // An empty or "0" available value means there are no flyers, and the button then opens the
        // search URL instead of the area list.
        if (TextUtils.isEmpty(available) || "0".equals(available)) {
            TextView textView = findViewById(R.id.flyer_text_adsInfo);
            textView.setText(R.string.flyer_my_area_flyer_count_zero_text);
            Button button = findViewById(R.id.flyer_button_flyer_list);
            button.setText(getString(R.string.flyer_my_area_flyer_list_ather_area_text));
            button.setOnClickListener(view -> {
                if (CoreSupport.isFastDoubleClick()) {
                    return;
                }

                // 指定のURLをWebViewで開く
                Intent intent = WalletUtil.getIntentForWebView(FlyerMyAreaActivity.this, getString(R.string.shufoo_search_url));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("REQUEST_TYPE", WebRequestConst.WEBVIEW_FLG_NEED_VTKT);
                startActivity(intent);
            });
            button.setVisibility(View.VISIBLE);
        } else {
            // Any other value is inserted into the count text as it is; for example, "3" fills the
            // template's placeholder with 3.
            String flyerCountMessageText = String.format(getString(R.string.flyer_my_area_flyer_count_text), available);

            TextView textView = findViewById(R.id.flyer_text_adsInfo);
            textView.setText(flyerCountMessageText);

            Button button = findViewById(R.id.flyer_button_flyer_list);
            button.setText(getString(R.string.flyer_my_area_flyer_list_myarea_text));
            button.setOnClickListener(view -> {
                if (CoreSupport.isFastDoubleClick()) {
                    return;
                }

                String zipParam;
                // With a zip code such as "123-4567", "/?zip=123-4567&type=delivery" is appended
                // to shufoo_list_url.
                if (TextUtils.isEmpty(zipcode)) {
                    zipParam = "/?type=%s";
                } else {
                    zipParam = String.format("/?zip=%s&type=delivery", zipcode);
                }

                // 指定のURLをWebViewで開く
                Intent intent = WalletUtil.getIntentForWebView(FlyerMyAreaActivity.this, getString(R.string.shufoo_list_url) + zipParam);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("REQUEST_TYPE", WebRequestConst.WEBVIEW_FLG_NEED_VTKT);
                startActivity(intent);

                // 「チラシを見る」ボタンのGAログ送信
                WalletLogger.sendGaCxaCategoryActionLog("Action", "Chirashi_Watch", null);
            });
            button.setVisibility(View.VISIBLE);
        }
    }

    /**
     * チェック回数.
     *
     * @param flyerUseCount レスポンス情報
     */
    private void showFlyerUseCount(FlyerUseCount flyerUseCount) {
        Button button = findViewById(R.id.flyer_button_flyer_list);
        // The list button stays hidden while the delivery request runs; showFlyerButton or
        // showError sets it again.
        button.setVisibility(View.GONE);
        // 早朝ポイント取得と夜間ポイント取得
        showPointIcon(flyerUseCount);

        // 郵便番号をSharedPreferencesから取得
        String zipCode = PrefUtil.getSpValStr(FlyerMyAreaActivity.this, "flyer_zip_code", "");
        LogUtil.d("zipCode=" + zipCode);
        // SharedPreferencesに郵便番号保存したか
        if (!TextUtils.isEmpty(zipCode)) {
            getDeliveryChirashi(zipCode);
        } else {
            // インジケータ非表示
            stopLoading();
        }
    }

    /**
     * 早朝ポイント取得と夜間ポイント取得.
     *
     * @param flyerUseCount
     */
    private void showPointIcon(FlyerUseCount flyerUseCount) {
        LogUtil.d("showImagePointIcon");

        // Each entry updates the morning icon if its viewable time starts at 06:00:00 and the
        // night icon if it starts at 20:00:00, showing the on image when its point status is on.
        // When several entries match the same time, the last one wins, and a null list leaves both
        // icons unchanged.
        List<FlyerInfo> flyerUseCountList = flyerUseCount.getFlyerInfoList();
        if (flyerUseCountList != null) {
            for (FlyerInfo entry : flyerUseCountList) {
                if (entry.isViewableTimeStart("06:00:00")) {
                    ImageView morningImage = findViewById(R.id.flyer_image_ptget_morning);
                    if (entry.isOnGetPointStatus()) {//on
                        morningImage.setImageResource(R.drawable.ptget_morning_on);
                    } else {
                        morningImage.setImageResource(R.drawable.ptget_morning_off);
                    }
                }

                if (entry.isViewableTimeStart("20:00:00")) {
                    ImageView nightImage = findViewById(R.id.flyer_image_ptget_night);
                    if (entry.isOnGetPointStatus()) {//on
                        nightImage.setImageResource(R.drawable.ptget_night_on);
                    } else {
                        nightImage.setImageResource(R.drawable.ptget_night_off);
                    }
                }
            }
        }
    }

    /**
     * エラー表示.
     *
     * @param errorMessage エラーメッセージ
     */
    private void showError(String errorMessage) {
        LogUtil.d("showApiError");
        // Makes the result area visible so the message shows even when no lookup has succeeded.
        // The list button gets the area-list label but is set INVISIBLE, so it keeps its space in
        // the layout.
        findViewById(R.id.flyer_layout_zipcode_result).setVisibility(View.VISIBLE);
        TextView textView = (TextView) findViewById(R.id.flyer_text_adsInfo);
        textView.setText(errorMessage);
        textView.setVisibility(View.VISIBLE);
        Button button = (Button) findViewById(R.id.flyer_button_flyer_list);
        button.setText(getString(R.string.flyer_my_area_flyer_list_myarea_text));
        button.setVisibility(View.INVISIBLE);
    }

    /**
     * チェック回数取得API呼び出し時のエラーコード(flyerStatus)からエラーメッセージを生成する.
     *
     * @param flyerStatus エラーコード
     * @param result_cd   クラサバAPI resultCd
     */
    private String getFlyerStatusErrorMessage(int flyerStatus, String result_cd) {
        LogUtil.d("getFlyerStatusErrorMessage");

        // Each non-normal status selects its own template, formatted with result_cd; for example,
        // MAINTENANCE_ERROR with "E1" puts "E1" into the maintenance message. NORMAL and unmatched
        // statuses fall back to the generic connection message.
        switch (FlyerStatus.toEnum(flyerStatus)) {
            case NORMAL:
                break;
            case SYSTEM_ERROR:
                return String.format(getString(R.string.flyer_system_code_error_message_cd), result_cd);
            case MAINTENANCE_ERROR:
                return String.format(getString(R.string.flyer_maintenance_error_message_cd), result_cd);
            case NO_POINT_PROGRAM_ERROR:
                return String.format(getString(R.string.flyer_user_service_error_message_cd), result_cd);
            case USER_ERROR:
                return String.format(getString(R.string.flyer_user_error_message_cd), result_cd);
            case COMPANY_USER_ERROR:
                return String.format(getString(R.string.flyer_corporation_user_error_message_cd), result_cd);
            case CONNECTION_ERROR:
                return String.format(getString(R.string.flyer_connection_code_error_message_cd), result_cd);
            default:
                return getString(R.string.flyer_connection_error_message);
        }

        return getString(R.string.flyer_connection_error_message);
    }

    /**
     * インジケータ停止.
     */
    private void stopLoading() {
        LogUtil.d("stopLoading");
        // Clearing mProgress after hiding it lets the next startLoading look up and show the
        // shield again; repeated stop calls do nothing.
        if (mProgress != null) {
            mProgress.setVisibility(View.GONE);
            mProgress = null;
        }
    }

    /**
     * インジケータ開始.
     */
    private void startLoading() {
        LogUtil.d("startLoading");
        // Looks up and shows the shield only when none is active, so overlapping start calls share
        // one shield and a single stopLoading hides it.
        if (mProgress == null) {
            mProgress = findViewById(R.id.loading_shield);
            mProgress.setVisibility(View.VISIBLE);
        }
    }

    /**
     * キーボード非表示.
     */
    private void hideKeyboard() {
        // Without a focused view there is no window token to close the keyboard from.
        if (getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }
}
