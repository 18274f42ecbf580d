/*
 * Static helpers shared across the wallet screens: they build the app's alert dialogs, route
 * custom-scheme URLs to the right screen, and track open activities so groups of them can be
 * finished together. Each scheme route first checks login state and stored card and bank records
 * read through DAOs on a fresh DbManager. From those it picks between a target screen, the main
 * screen or the login screen. Activities register in a process-wide set guarded by synchronized
 * blocks, and the finish and lookup helpers work on that set. Dialog helpers return an
 * AlertDialog.Builder for the caller to show, except the review popup, which shows itself.
 */
package jp.bravovel.wallet.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.collection.ArrayMap;

import java.util.HashSet;
import java.util.Iterator;

import jp.bravovel.wallet.BuildConfig;
import jp.bravovel.wallet.R;
import jp.bravovel.wallet.activity.FlyerMyAreaActivity;
import jp.bravovel.wallet.activity.MovieRewardsActivity;
import jp.bravovel.wallet.activity.NotificationDetailActivity;
import jp.bravovel.wallet.activity.PrepaidPayoutActivity;
import jp.bravovel.wallet.activity.UserLoginActivity;
import jp.bravovel.wallet.activity.WalletApplication;
import jp.bravovel.wallet.activity.WebViewActivity;
import jp.bravovel.wallet.charge.ui.ChargeActivity;
import jp.bravovel.wallet.constants.WebRequestConst;
import jp.bravovel.wallet.core.util.AppVersionHelper;
import jp.bravovel.wallet.db.DbManager;
import jp.bravovel.wallet.db.dao.CreditInfoDao;
import jp.bravovel.wallet.db.dao.JbankDao;
import jp.bravovel.wallet.db.dao.PointInfoDao;
import jp.bravovel.wallet.db.dao.PrepaidInfoDao;
import jp.bravovel.wallet.db.entity.CreditInfoEntity;
import jp.bravovel.wallet.db.entity.JbankEntity;
import jp.bravovel.wallet.db.entity.PrepaidInfoEntity;
import jp.bravovel.wallet.enums.ChargeBankType;
import jp.bravovel.wallet.enums.CreditCardStatus;
import jp.bravovel.wallet.enums.CreditCardType;
import jp.bravovel.wallet.enums.CreditMemberType;
import jp.bravovel.wallet.enums.DataType;
import jp.bravovel.wallet.enums.JbankStatus;
import jp.bravovel.wallet.enums.LoginStatus;
import jp.bravovel.wallet.enums.PointStatus;
import jp.bravovel.wallet.enums.PrepaidCardStatus;
import jp.bravovel.wallet.enums.SchemeType;
import jp.bravovel.wallet.model.CoreDataManager;
import jp.bravovel.wallet.model.Notification;
import jp.bravovel.wallet.model.PopupMessage;
import jp.bravovel.wallet.model.UserStatusInfo;
import jp.bravovel.wallet.ui.main.WalletMainActivity;
import jp.bravovel.wallet.util.LogUtil;
import jp.bravovel.wallet.util.PrefUtil;
import jp.bravovel.wallet.util.StrUtil;
import jp.bravovel.wallet.util.WalletLogger;
import jp.bravovel.wallet.util.WalletUtil;
import jp.bravovel.wallet.util.trans.ChargeTransHelper;
import jp.co.evvefen.smartplatform.bridge.CoreSupport;

/**
 * ウォレットの共有クラス.
 */
@SuppressWarnings({"PMD", "javadoc"})
public final class WalletCommon {

    // Private so the class is never instantiated; every member is static and state lives in the
    // two static fields.
    private WalletCommon() {
    }

    /**
     * サーバーモード：本番接続.
     */
    public static final int SERVER_PRODUCTION = 0;

    /**
     * サーバーモード：スタブ接続（本番向け）.
     */
    public static final int SERVER_STUB_PRODUCTION = 1;

    /**
     * サーバーモード：全スタブ接続.
     */
    public static final int SERVER_FULL_STUB = 2;

    /**
     * サーバーモード：K1接続.
     */
    public static final int SERVER_K1 = 3;

    /**
     * サーバーモード：スタブ接続（K1向け）.
     */
    public static final int SERVER_STUB_K1 = 4;

    /**
     * サーバーモード：K3接続.
     */
    public static final int SERVER_K3 = 5;

    /**
     * サーバーモード：ステージング接続.
     */
    public static final int SERVER_STAGING = 6;
    
    /**
     * フラグ：アプリバージョンアップ推奨.
     */
    private static boolean mRecommendAppVersionUpFlg = false;

    /**
     * Activity履歴リスト.
     * 同期化はsynchronizedブロックで行う
     */
    private static final HashSet<Activity> mActivityHistoryList = new HashSet<>();

    /**
     * クレジットおとく情報一覧にて「トップに戻る」アニメーション起動.
     * @param context コンテキスト
     * @param dealListView 一覧表示部分
     */
    public static void backTopForDeals(final Context context, final ViewGroup dealListView) {
        // Does nothing when either argument is null; the list must also hold at least one child,
        // since only child 0 is animated.
        if (context != null && dealListView != null) {
            final Animation animation
                    = AnimationUtils.loadAnimation(context, R.anim.side_in_animation_from_left);
            // setAnimation only attaches the animation; it starts on the next draw, which the
            // invalidate below requests.
            dealListView.getChildAt(0).setAnimation(animation);
            // Fill-after keeps the child at the animation's end position instead of snapping back
            // once it finishes.
            animation.setFillAfter(true);
            dealListView.invalidate();
        }
    }

    /**
     * アプリアップデート推奨通知.
     * @param context コンテキスト
     */
    public static Builder getAppVersionDialogReco(final Context context) {
        final Builder builder = new Builder(context);

        // The custom title layout replaces the builder's plain title so the dialog_alert header
        // style is used; the title text is set on its alert_dlg_title view.
        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        final View customTitle = inflater.inflate(R.layout.dialog_alert, null);
        builder.setCustomTitle(customTitle);
        final TextView title = customTitle.findViewById(R.id.alert_dlg_title);
        title.setText(R.string.decrease_notice_title);

        builder.setMessage(context.getString(R.string.app_update_reco_body));
        // Opens the update page in an external viewer; if no app can handle the VIEW intent, the
        // exception is logged and the dialog simply closes.
        builder.setPositiveButton(context.getString(R.string.app_update_button), (dialog, which) -> {
            final Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://id.wallet-service.example/id/assign/wallet/apps.html"));
            try {
                context.startActivity(intent);
            } catch (final Exception ex) {
                LogUtil.e(ex);
            }
        });

        // The empty listener still dismisses, because AlertDialog buttons close the dialog by
        // default; this recommended-update variant can be declined.
        builder.setNegativeButton(context.getResources().getText(R.string.app_cancel_button),
                (dialog, which) -> {
                });

        return builder;
    }

    /**
     * アプリアップデートのための強制アップデート通知.
     * @param context コンテキスト
     */
    public static Builder getAppVersionDialog(final Context context) {
        // Forced-update variant: unlike the recommended one it has no negative button, so the only
        // ways out are the update button or cancelling.
        final Builder builder = new Builder(context);

        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        final View customTitle = inflater.inflate(R.layout.dialog_alert, null);
        builder.setCustomTitle(customTitle);
        final TextView title = customTitle.findViewById(R.id.alert_dlg_title);
        title.setText(R.string.decrease_notice_title);

        builder.setMessage(context.getString(R.string.app_update_body));
        builder.setPositiveButton(context.getString(R.string.app_update_button), (dialog, which) -> {
            final Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://id.wallet-service.example/id/assign/wallet/apps.html"));
            try {
                context.startActivity(intent);
            } catch (final Exception ex) {
                LogUtil.e(ex);
            }
        });

        // Cancelling, such as with the back key, dismisses the dialog and finishes the host, so
        // the context must be an Activity or the cast fails at cancel time.
        builder.setOnCancelListener(dialog -> {
            if (dialog != null) {
                dialog.dismiss();
            }
            ((Activity) context).finish();
        });

        return builder;
    }

    /**
     * お知らせポップアップ.
     *
     * @param context  context
     * @param notice   Notice
     * @param position int
     * @return Builder
     */
    public static Builder getNoticeInfoDialog(final Context context, final Notification notice, final int position) {
        // Returns null for a null notice, so callers must check the result before calling show().
        if (notice == null) {
            return null;
        }
        final Builder builder = new Builder(context);

        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        final View customTitle = inflater.inflate(R.layout.dialog_alert, null);
        builder.setCustomTitle(customTitle);

        final TextView title = customTitle.findViewById(R.id.alert_dlg_title);
        title.setText(context.getString(R.string.decrease_notice_title));
        builder.setMessage(notice.getInfoText1());

        // The confirm button opens the notice detail screen as a new task, passing the notice ID
        // and the list position received here.
        builder.setPositiveButton(context.getResources().getText(R.string.notice_conf), (dialog, which) -> {
            final Intent intent = NotificationDetailActivity.createIntent(context, notice.getInfoID(), position, false);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            CoreDataManager.setIntentFlg(true);
            context.startActivity(intent);

            // Example: targeting flag 1 and info text "Sale" give
            // "InformationDetail_Popup_targeting_Sale"; any other flag value omits the
            // "_targeting" part.
            final String screen = "InformationDetail_Popup"
                    + ((notice.getTargetingFlg() == 1) ? "_targeting" : "")
                    + "_" + notice.getInfoText1();
            WalletLogger.sendGaCxaDispLog(screen);
        });

        builder.setNegativeButton(context.getResources().getText(R.string.notice_close),
                (dialog, which) -> {
                });

        // ポップアップ表示ログ
        WalletLogger.sendGaCxaDispLog("Popup");
        // The "Popup" display log was sent while building, so it is logged even if the caller
        // never shows the dialog.
        return builder;
    }

    /*
     * ダイアログメッセージ表示
     * 上限到達ポップアップ.
     */
    public static Builder getLimitPointDialog(final Context context, final PopupMessage message) {
        // Title and body come from the PopupMessage instead of resources; only a close button is
        // added.
        if (message != null && context != null) {
            final Builder builder = new Builder(context);

            final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            final View customTitle = inflater.inflate(R.layout.dialog_alert, null);
            builder.setCustomTitle(customTitle);
            final TextView title = customTitle.findViewById(R.id.alert_dlg_title);
            title.setText(message.getTitle());
            builder.setMessage(message.getDetail());

            builder.setNegativeButton(context.getResources().getText(R.string.notice_close),
                    (dialog, which) -> {
                    });

            // ポップアップ表示ログ
            WalletLogger.sendGaCxaDispLog("Popup");
            return builder;
        }
        // Null when either the message or the context is null, and in that case no display log is
        // sent.
        return null;
    }

    /*
     * アプリレビューポップアップ
     */
    public static void showPromotionReviewDialog(final Activity activity, final String screen) {
        // Same dialog with no close callback.
        showPromotionReviewDialog(activity, screen, null);
    }

    /**
     * アプリレビューポップアップ(コールバック付き)
     *
     * @param activity     Activity
     * @param screen       スクリーン名
     * @param dialogCloseCallback クローズ時のコールバックリスナ
     */
    public static void showPromotionReviewDialog(final Activity activity, final String screen, final DialogCallback dialogCloseCallback) {

        // Not cancellable, so the dialog closes only through one of its two buttons, and both
        // record the shown version first.
        final AlertDialog dialog = new AlertDialog
                .Builder(activity)
                .setTitle("au PAYからのお願い")
                .setMessage("いつもご利用ありがとうございます！今後のアプリ改善のため、レビュー投稿をお願いします。")
                .setPositiveButton("書く", (dialog1, which) -> {
                        // Stores the current major version under the key that updateMajorVersion
                        // reads, so the prompt counts as shown for this version.
                        PrefUtil.putSpValStr(activity, "promotionReviewDisplayedVersionCode",
                                AppVersionHelper.INSTANCE.getMajorVersion());
                        final Uri uri = Uri.parse("https://wallet-service.example/contents/sp/app/app_review.html");
                        final Intent intent = new Intent(activity, WebViewActivity.class);
                        intent.setData(uri);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("REQUEST_TYPE", WebRequestConst.WEBVIEW_FLG_NEED_VTKT);
                        activity.startActivity(intent);

                        // Only the screen names "AppReview" and "AppReviewGacha" produce a button
                        // action log; other names log nothing here.
                        if ("AppReview".equals(screen)) {
                            WalletLogger.sendGaCxaCategoryActionLog("AnotherApp", "AppReview_Write", null);
                        } else if ("AppReviewGacha".equals(screen)) {
                            WalletLogger.sendGaCxaCategoryActionLog("AnotherApp", "AppReviewGacha_Write", null);
                        }
                    }
                )
                .setNegativeButton("書かない", (dialog12, which) -> {
                    PrefUtil.putSpValStr(activity, "promotionReviewDisplayedVersionCode",
                            AppVersionHelper.INSTANCE.getMajorVersion());

                    if ("AppReview".equals(screen)) {
                        WalletLogger.sendGaCxaCategoryActionLog("Action", "AppReview_NotWrite", null);
                    } else if ("AppReviewGacha".equals(screen)) {
                        WalletLogger.sendGaCxaCategoryActionLog("Action", "AppReviewGacha_NotWrite", null);
                    }
                })
                .setCancelable(false)
                .create();

        // The dialog is shown only while the activity is not finishing; when skipped, the dismiss
        // listener is never attached and the callback never fires.
        if (!activity.isFinishing()) {
            dialog.setOnDismissListener(dialogInterface -> {
                if (dialogCloseCallback != null) {
                    dialogCloseCallback.onClose();
                }
            });
            dialog.show();
        }
        // The display log is sent even when the dialog was not shown because the activity was
        // finishing.
        WalletLogger.sendGaCxaDispLog(screen);
    }

    /**
     * コールバック.
     */
    public static interface DialogCallback {
        /**
         * ダイアログをクローズ時呼び出し.
         */
        public void onClose();
    }


    /**
     * かんたん入金停止時のポップアップを生成する.
     * @param context       context
     * @param errCode       errCode
     * @return              Builder
     */
    public static Builder getDisableChargeDialog(final Context context, final String errCode) {

        String message;
        String kantanUrl;

        // Error code "009" has dedicated resources. Any other code builds its resource name, for
        // example "012" gives "charge_error_012", and that string must exist or getString fails.
        // The same code also fills the format placeholder of the URL template.
        if ("009".equals(errCode)) {
            // エラーコード「009」用のメッセージと遷移先URL
            message = context.getString(R.string.charge_error_009_easy_pay);
            kantanUrl = context.getString(R.string.kantan_clearing_top_error_009_url);
        } else {
            // その他のエラーコードはコードに対応するメッセージと遷移先URL
            message = context.getString(context.getResources().getIdentifier("charge_error_" + errCode, "string", context.getPackageName()));
            kantanUrl = context.getString(R.string.charge_label_condition_use_kantan_url_xxx, errCode);
        }

        final Builder builder = new Builder(context);
        builder.setMessage(message);
        builder.setNegativeButton(context.getResources().getText(R.string.notice_close),
                (dialog, which) -> {
                    dialog.dismiss();
                    WalletLogger.sendGaCxaCategoryActionLog("Action", "Popup_Kantan_Close", null);
                });
        builder.setPositiveButton(context.getResources().getText(R.string.notice_conf),
                (dialog, which) -> {
                    dialog.dismiss();
                    // Tries the browser helper first; only when it returns false is the URL opened
                    // in the in-app WebViewActivity with the VTKT request flag.
                    if (!WalletUtil.startBlistBrowser(context, kantanUrl)) {
                        final Uri uri = Uri.parse(kantanUrl);
                        final Intent intent = new Intent(context, WebViewActivity.class);
                        intent.setData(uri);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("REQUEST_TYPE", WebRequestConst.WEBVIEW_FLG_NEED_VTKT);
                        context.startActivity(intent);
                    }
                    WalletLogger.sendGaCxaCategoryActionLog("Browse", "Popup_Kantan_Detail", null);
                });
        return builder;
    }
    
    /**
     * メジャーバージョンが表示済みバージョンより新しいかどうか.
     * @param ctx コンテキスト
     * @param majorVersion メジャーバージョン
     * @return true: 表示済みバージョンより新しい場合
     */
    public static boolean updateMajorVersion(final Context ctx, final String majorVersion) {
        // When no version has been recorded, "0" is used, so any positive major version counts as
        // newer.
        final String displayedMajorVersion = PrefUtil.hasSpKey(ctx, "promotionReviewDisplayedVersionCode")
                ? PrefUtil.getSpValStr(ctx, "promotionReviewDisplayedVersionCode")
                : "0";

        boolean updateFlag = false;
        try {
            // Example: stored "3" and majorVersion "4" give 4 > 3, true; equal values give false.
            // A non-numeric value on either side is logged and yields false.
            updateFlag = Integer.parseInt(majorVersion) > Integer.parseInt(displayedMajorVersion);
        } catch (final NumberFormatException e) {
            LogUtil.e(e);
        }
        return updateFlag;
    }

    /**
     * 履歴リストにActivityを保持する.
     * @param activity 保持対象のActivity
     */
    public static void setActivityHistoryList(final Activity activity) {
        if (mActivityHistoryList != null) {
            // Activity履歴リストへの追加
            synchronized (mActivityHistoryList) {
                // getLocalClassName is the name relative to the application package, which is why
                // the excluded screens are compared as "activity.*" names.
                final String activityName = activity.getLocalClassName();
                // The web view and notification list and detail screens are never tracked, so none
                // of the finish helpers below close them.
                if (!"activity.WebViewActivity".equals(activityName)
                        && !"activity.NotificationListActivity".equals(activityName)
                        && !"activity.NotificationDetailActivity".equals(activityName)) {
                    mActivityHistoryList.add(activity);
                }
            }
        }
    }

    /**
     * 履歴リストからActivityを削除する.
     * @param activity 削除対象のActivity
     */
    public static void clearActivityHistoryList(final Activity activity) {
        if (mActivityHistoryList != null) {
            // Activity履歴リストから削除
            synchronized (mActivityHistoryList) {
                // The activity must be the same instance that was added; the set compares Activity
                // objects, not class names.
                if (mActivityHistoryList.contains(activity)) {
                    mActivityHistoryList.remove(activity);
                }
            }
        }
    }

    /**
     * 履歴リストにあるMainActivityを終了する.
     */
    public static void finishWalletMainActivityFromHistoryList() {
        synchronized (mActivityHistoryList) {
            // Removes through the iterator while looping, since removing straight from the set
            // during iteration would throw ConcurrentModificationException.
            final Iterator<Activity> iterator = mActivityHistoryList.iterator();
            while (iterator.hasNext()) {
                final Activity activity = iterator.next();
                if (activity instanceof WalletMainActivity) {
                    activity.finish();
                    // Each matching activity is finished and dropped from the set in the same
                    // step, so it is not finished twice by a later call.
                    iterator.remove();
                }
            }
        }
    }

    /**
     * 履歴リストにあるMainActivity以外を終了する.
     */
    public static void finishExceptWalletMainActivityFromHistoryList() {
        synchronized (mActivityHistoryList) {
            final Iterator<Activity> iterator = mActivityHistoryList.iterator();
            while (iterator.hasNext()) {
                final Activity activity = iterator.next();
                // Keeps every WalletMainActivity in the set and running; all other tracked
                // activities are finished and removed.
                if (!(activity instanceof WalletMainActivity)) {
                    activity.finish();
                    iterator.remove();
                }
            }
        }
    }

    /**
     * 履歴リストにあるUserLoginActivity以外を終了する.
     */
    public static void finishExceptUserLoginActivityFromHistoryList() {
        synchronized (mActivityHistoryList) {
            final Iterator<Activity> iterator = mActivityHistoryList.iterator();
            while (iterator.hasNext()) {
                final Activity activity = iterator.next();
                // Keeps every UserLoginActivity and finishes everything else that is tracked.
                if (!(activity instanceof UserLoginActivity)) {
                    activity.finish();
                    iterator.remove();
                }
            }
        }
    }

    /**
     * 履歴リストにあるActivityを終了する.
     */
    public static void finishAllActivityFromHistoryList() {
        synchronized (mActivityHistoryList) {
            final Iterator<Activity> iterator = mActivityHistoryList.iterator();
            while (iterator.hasNext()) {
                final Activity activity = iterator.next();
                // A null entry is skipped and stays in the set; every non-null activity is
                // finished and removed.
                if (activity != null) {
                    activity.finish();
                    iterator.remove();
                }
            }
        }
    }

    /**
     * mRecommendAppVersionUpFlgに対してtrueを設定する.
     */
    public static void setRecommendAppVersionUpFlg() {
        // Process-wide flag; nothing in this class resets it, so once set it reads true until the
        // process ends.
        mRecommendAppVersionUpFlg = true;
    }

    /**
     * mRecommendAppVersionUpFlgが「アップデート推奨」かどうか.
     * @return true: アップデート推奨の場合
     */
    public static boolean getRecommendAppVersionUpFlg() {
        // Reports whether setRecommendAppVersionUpFlg has been called in this process.
        return mRecommendAppVersionUpFlg;
    }

    /**
     * Activityを取得する.
     * @param type 0: UserLoginActivity、1: WalletMainActivity、2: ChargeActivityを取得する
     * @return Activity
     */
    public static Activity getActivity(final int type) {
        synchronized (mActivityHistoryList) {
            // The set is a HashSet, so when several activities of the requested class are tracked,
            // which one is returned is not defined.
            for (final Activity activity : mActivityHistoryList) {
                switch (type) {
                    case WalletConstants.GET_ACTIVITY_USER_LOGIN:
                        if (activity instanceof UserLoginActivity) {
                            return activity;
                        }
                        break;

                    case WalletConstants.GET_ACTIVITY_WALLET_MAIN:
                        if (activity instanceof WalletMainActivity) {
                            return activity;
                        }
                        break;

                    case WalletConstants.GET_ACTIVITY_CHARGE_TOP:
                        if (activity instanceof ChargeActivity) {
                            return activity;
                        }
                        break;
                    default:
                        break;
                }
            }
            // Null when no tracked activity matches or the type is none of the three constants.
            return  null;
        }
    }

    /**
     * サーバーモードが本番接続かどうか.
     * @return true: 本番接続の場合
     */
    public static boolean isServerProduction() {
        return BuildConfig.SERVER_MODE == SERVER_PRODUCTION;
    }

    /**
     * サーバーモードが全スタブ接続かどうか.
     * @return true: 全スタブ接続の場合
     */
    public static boolean isFullStub() {
        return BuildConfig.SERVER_MODE == SERVER_FULL_STUB;
    }

    /**
     * サーバーモードがK1接続かどうか.
     * @return true: K1接続の場合
     */
    public static boolean isK1() {
        // Both K1 modes, the direct one and the stubbed one, count as K1.
        return (BuildConfig.SERVER_MODE == SERVER_K1) || (BuildConfig.SERVER_MODE == SERVER_STUB_K1);
    }

    /**
     * サーバーモードがK3接続かどうか.
     * @return true: K3接続の場合
     */
    public static boolean isK3() {
        return BuildConfig.SERVER_MODE == SERVER_K3;
    }

    /**
     * リクエストコードを取得する.
     * @return リクエストコード
     */
    public static String getRequestCode() {
        // The branch depends on isProduction(), not on BuildConfig.SERVER_MODE; getRequestKey
        // below makes the same choice.
        if (isProduction()) {
            return "PRODUCTION_REQUEST_CODE";
        } else {
            return "STAGING_REQUEST_CODE";
        }
    }

    /**
     * リクエストキーを取得する.
     * @return リクエストキー
     */
    public static String getRequestKey() {
        if (isProduction()) {
            return "PRODUCTION_REQUEST_KEY";
        } else {
            return "STAGING_REQUEST_KEY";
        }
    }
    

    public static boolean isProduction() {
        return true;
    }

    public static String getEmpNoForDebug(final Context context) {
        final String SERVER_EMP_NO_FOR_DEBUG = "";
       return SERVER_EMP_NO_FOR_DEBUG;
    }
    
    /**
     * WalletScheme要求Activityの生成.
     *
     * @param context Context
     * @param url     要求URL
     * @return boolean true:対応アプリあり、false:対応アプリなし
     */
    public static boolean schemeStarting(final Context context, final String url) {
        LogUtil.d("scheme Starting url=" + url);
        // Null or empty URLs return false, which tells the caller no handler was started.
        if (StrUtil.isEmpty(url)) {
            return false;
        }

        boolean result = false;
        // The URL must match exactly, so a query or trailing text makes this branch miss; only the
        // campaign branch matches by prefix.
        if (url.equals("auwallet://point-meisai")) {
            // ポイントスキームからの遷移
            if (CoreSupport.isLoggedStatus()) {
                startWalletMainActivity(context, SchemeType.POINT_MEISAI);
            } else {
                startUserLoginActivity(context);
            }
            result = true;
        } else if (url.equals("auwallet://otoku")) {
            // お得スキームからの遷移
            if (CoreSupport.isLoggedStatus()) {
                startWalletMainActivity(context, SchemeType.OTOKU);
            } else {
                startUserLoginActivity(context);
            }
            result = true;
        } else if (url.equals("auwallet://charge")) {
            // チャージスキームからの遷移
            // チャージ画面を表示できない場合はMainまたはログイン画面を起動
            if (context instanceof Activity && !startChargeTopIfValidElseReturnFalse((Activity) context, true)) {
                // Reached only when the context is an Activity and the charge screen could not be
                // opened; a non-Activity context starts nothing here, yet true is still returned.
                Intent intent;
                if (CoreSupport.isLoggedStatus()) {
                    intent = createWalletMainActivityIntent(context);
                } else {
                    intent = new Intent(context, UserLoginActivity.class);
                }
                // The intent flag is set before every launch in these scheme routes.
                CoreDataManager.setIntentFlg(true);
                context.startActivity(intent);
            }
            result = true;
        } else if (url.equals("auwallet://card-meisai")) {
            // カードスキームからの遷移
            if (CoreSupport.isLoggedStatus()) {
                startWalletMainActivity(context, SchemeType.CARD_MEISAI);
            } else {
                startUserLoginActivity(context);
            }
            result = true;
        } else if (url.startsWith("auwallet://campaign")) {
            // キャンペーンスキームからの遷移
            startCampaignActivityFromScheme(context);
            // Prefix match, so any campaign URL with extra path or query text is accepted and
            // opens the main screen.
            result = true;
        } else if (url.equals("auwallet://prepaid-zandaka")) {
            // 残高スキームからの遷移
            // 払出画面を表示できない場合はMainまたはログイン画面を起動
            if (context instanceof Activity && !startPrepaidPayoutIfValidElseReturnFalse((Activity) context)) {
                Intent intent;
                if (CoreSupport.isLoggedStatus()) {
                    intent = createWalletMainActivityIntent(context);
                } else {
                    intent = new Intent(context, UserLoginActivity.class);
                }
                CoreDataManager.setIntentFlg(true);
                context.startActivity(intent);
            }
            result = true;
        } else if (url.equals("auwallet://point-movie")) {
            if (CoreSupport.isLoggedStatus()) {
                // The result follows startPointContentsActivity, so a refused launch, such as for
                // a corporate user, makes the whole call return false.
                result = startPointContentsActivity(context, MovieRewardsActivity.class, "Douga_Bonus_Scheme");
            } else {
                startUserLoginActivity(context);
                result = true;
            }
        } else if (url.equals("auwallet://point-chirashi")) {
            if (CoreSupport.isLoggedStatus()) {
                result = startPointContentsActivity(context, FlyerMyAreaActivity.class, "Chirashi_Bonus_Scheme");
            } else {
                startUserLoginActivity(context);
                result = true;
            }
        } else if (url.equals(SchemeType.SEVEN_CHARGE.getSchemeUrl())) {
            if (CoreSupport.isLoggedStatus()) {
                CoreDataManager.setIntentFlg(true);
                // The Seven and Lawson schemes call the same capture helper and differ only in the
                // bank type they pass.
                ChargeTransHelper.INSTANCE.moveSevenChargeCapture(context, ChargeBankType.SEVEN.getType());
                result = true;
            } else {
                startUserLoginActivity(context);
                result = true;
            }
        } else if (url.equals(SchemeType.LAWSON_CHARGE.getSchemeUrl())) {
            if (CoreSupport.isLoggedStatus()) {
                CoreDataManager.setIntentFlg(true);
                ChargeTransHelper.INSTANCE.moveSevenChargeCapture(context, ChargeBankType.LAWSON.getType());
                result = true;
            } else {
                startUserLoginActivity(context);
                result = true;
            }
        }

        // False only for empty or unknown URLs, or when a point-content launch was refused.
        return result;
    }

    public static boolean startPointContentsActivity(final Context context, final Class activityClass, String screenName) {
        // Only the two point-content screens are accepted; any other class returns false without
        // launching.
        if (activityClass != MovieRewardsActivity.class && activityClass != FlyerMyAreaActivity.class) {
            return false;
        }

        final int pointStatus = WalletCommon.getPointInfoStatus(context);
        // Corporate point users get false and nothing is launched.
        if (pointStatus == PointStatus.CORPORATE_USER.getStatus()) {
            return false;
        }

        final Intent intent = createWalletMainActivityIntent(context);
        // The POINT_MEISAI scheme is written to preferences before launching so the main screen
        // starts from it.
        PrefUtil.putSpValStr(context, "scheme", SchemeType.POINT_MEISAI.getSchemeUrl());
        if (pointStatus == PointStatus.NORMAL.getStatus()
                || pointStatus == PointStatus.RESPONSE_LIMIT.getStatus()) {

            // Starts both at once so the main screen sits under the content screen in the back
            // stack and back returns to main; the display log goes only with this path.
            context.startActivities(new Intent[]{
                    intent
                    , new Intent(context, activityClass)
            });

            WalletLogger.sendGaCxaDispLog(screenName);
        } else {
            // Any status other than NORMAL or RESPONSE_LIMIT opens only the main screen, still
            // returning true.
            context.startActivity(intent);
        }
        return true;
    }

    // Opens the login screen after setting the intent flag.
    private static void startUserLoginActivity(Context context) {
        final Intent intent = new Intent(context, UserLoginActivity.class);
        CoreDataManager.setIntentFlg(true);
        context.startActivity(intent);
    }

    // Opens the main screen without writing a scheme preference, unlike startWalletMainActivity.
    private static void startCampaignActivityFromScheme(Context context) {
        final Intent intent = createWalletMainActivityIntent(context);
        CoreDataManager.setIntentFlg(true);
        context.startActivity(intent);
    }

    // Sets the intent flag and stores the scheme URL under "scheme" before launching the main
    // screen.
    private static void startWalletMainActivity(Context context, SchemeType schemeType) {
        CoreDataManager.setIntentFlg(true);

        final Intent intent = createWalletMainActivityIntent(context);
        PrefUtil.putSpValStr(context, "scheme", schemeType.getSchemeUrl());
        context.startActivity(intent);
    }

    private static Intent createWalletMainActivityIntent(Context context) {
        return new Intent(context, WalletMainActivity.class);
    }

    // Opens the payout screen only when the prepaid card is IN_USE and the bank record is
    // IDENTITY_CONFIRMED, RESPONSE_LIMIT or ERROR; any other case, including missing records,
    // returns false.
    public static boolean startPrepaidPayoutIfValidElseReturnFalse(Activity activity) {
        PrepaidInfoEntity prepaidInfoEntity = new PrepaidInfoDao(new DbManager(activity)).getPrepaidInfo(DataType.NEW);
        if (prepaidInfoEntity != null) {
            PrepaidCardStatus prepaidCardStatus = PrepaidCardStatus.Companion.valueOf(prepaidInfoEntity.getPrepaidCardStatus());
            if (prepaidCardStatus == PrepaidCardStatus.IN_USE) {
                JbankEntity jbankEntity = new JbankDao(new DbManager(activity)).getJbank();
                if (jbankEntity != null) {
                    JbankStatus jbankStatus = JbankStatus.Companion.valueOf(jbankEntity.getJbankStatus());
                    // The switch has no default, so any other bank status falls through to the
                    // final false.
                    switch (jbankStatus) {
                        case IDENTITY_CONFIRMED:
                        case RESPONSE_LIMIT:
                        case ERROR: {
                            CoreDataManager.setIntentFlg(true);
                            // Request code 1 is the same one the charge screen launch uses below.
                            activity.startActivityForResult(new Intent(activity, PrepaidPayoutActivity.class), 1);
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    private static int getPointInfoStatus(Context context){
        // Reads the NEW point record and calls getPointStatus on it directly, with no null check
        // on the record.
        return new PointInfoDao(new DbManager(context)).getPointInfo(DataType.NEW).getPointStatus();
    }


    // Cases: card IN_USE with bank IDENTITY_CONFIRMED, RESPONSE_LIMIT or ERROR opens the charge
    // screen with schemeFlag passed on. IN_USE with any other bank status or no bank record, or
    // USE_RESTRICTION, opens it without the flag. Any other card status, or no prepaid record,
    // returns false.
    public static boolean startChargeTopIfValidElseReturnFalse(Activity activity, boolean schemeFlag) {
        PrepaidInfoEntity prepaidInfoEntity = new PrepaidInfoDao(new DbManager(activity)).getPrepaidInfo(DataType.NEW);
        Intent intent = null;
        if (prepaidInfoEntity != null) {
            PrepaidCardStatus prepaidCardStatus = PrepaidCardStatus.Companion.valueOf(prepaidInfoEntity.getPrepaidCardStatus());
            if (prepaidCardStatus == PrepaidCardStatus.IN_USE) {
                JbankEntity jbankEntity = new JbankDao(new DbManager(activity)).getJbank();
                if (jbankEntity != null) {
                    JbankStatus jbankStatus = JbankStatus.Companion.valueOf(jbankEntity.getJbankStatus());
                    // Only these three bank statuses forward schemeFlag to the intent; other
                    // statuses build the plain charge intent.
                    switch (jbankStatus) {
                        case IDENTITY_CONFIRMED:
                        case RESPONSE_LIMIT:
                        case ERROR:
                            intent = ChargeActivity.Companion.createIntent(activity, schemeFlag);
                            break;
                        default:
                            intent = ChargeActivity.Companion.createIntent(activity);
                            break;
                    }

                } else {
                    intent = ChargeActivity.Companion.createIntent(activity);
                }
            } else if (prepaidCardStatus == PrepaidCardStatus.USE_RESTRICTION) {
                // USE_RESTRICTION skips the bank check and always builds the plain charge intent.
                intent = ChargeActivity.Companion.createIntent(activity);
            }
            if (intent != null) {
                // Unlike the other launch paths, the intent flag here takes schemeFlag, so a
                // non-scheme launch sets it to false.
                CoreDataManager.setIntentFlg(schemeFlag);
                activity.startActivityForResult(intent, 1);
                return true;
            }
        }
        return false;
    }

    private static ArrayMap<String, String> getPickUpCampaignFromUrl(String schemeUrl) {
        String url = schemeUrl.split("\\?")[0];
        String tokens[] = url.split("_");
        ArrayMap<String, String> map = new ArrayMap<>();
        // Missing tokens become empty strings; with no underscore at all, both entries are "".
        map.put("campaignId", (tokens.length >= 2 ? tokens[1] : ""));
        map.put("campaignColorCode", (tokens.length >= 3 ? tokens[2] : ""));
        return map;
    }

    public static UserStatusInfo getUserStatus(Context context) {
        UserStatusInfo userStatusInfo = new UserStatusInfo();
        // One DbManager is shared by the three DAOs instead of each opening its own.
        DbManager dbManager = new DbManager(context);

        PrepaidInfoEntity prepaidInfoEntity = new PrepaidInfoDao(dbManager).getPrepaidInfo(DataType.NEW);
        CreditInfoEntity creditInfoEntity = new CreditInfoDao(dbManager).getCreditInfo();
        JbankEntity jbankEntity = new JbankDao(dbManager).getJbank();

        // Login status comes from CoreSupport, not from the database.
        userStatusInfo.setLoginStatus(LoginStatus.Companion.valueOf(CoreSupport.isLoggedStatus()));

        if (prepaidInfoEntity != null) {
            userStatusInfo.setPrepaidCardStatus(PrepaidCardStatus.Companion.valueOf(prepaidInfoEntity.getPrepaidCardStatus()));
        } else {
            userStatusInfo.setPrepaidCardStatus(PrepaidCardStatus.NO_HOLD);
        }

        if (creditInfoEntity != null) {
            userStatusInfo.setCreditCardStatus(CreditCardStatus.Companion.valueOf(creditInfoEntity.getCreditCardStatus()));
            if (userStatusInfo.getCreditCardStatus() == CreditCardStatus.IN_USE) {
                // Member type and card type are set only for an IN_USE credit card; otherwise they
                // stay at whatever the new UserStatusInfo holds.
                userStatusInfo.setCreditMemberType(CreditMemberType.Companion.valueOf(creditInfoEntity.getHnnKzkHanKbn()));
                userStatusInfo.setCreditCardType(CreditCardType.Companion.valueOfType(creditInfoEntity.getCrdSbt()));
            }
        } else {
            userStatusInfo.setCreditCardStatus(CreditCardStatus.NO_HOLD);
        }

        if (jbankEntity != null) {
            userStatusInfo.setJbankStatus(JbankStatus.Companion.valueOf(jbankEntity.getJbankStatus()));
        } else {
            // A missing bank record is reported as IDENTITY_UNCONFIRMED, just as missing card
            // records become NO_HOLD.
            userStatusInfo.setJbankStatus(JbankStatus.IDENTITY_UNCONFIRMED);
        }
        return userStatusInfo;
    }

    /**
     * プッシュ通知によりアプリ起動されたかどうかを返す.
     *
     * @param context コンテキスト
     * @return プッシュ通知によるアプリ起動の場合：true
     */
    public static boolean isOpenFromPush(final Context context) {
        // Reads the push-start flag from the application object that get(context) returns.
        final WalletApplication app = new WalletApplication().get(context);
        return app.getPushStarting();
    }
}
