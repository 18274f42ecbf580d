/*
 * Static Android helpers for opening URLs in an external browser or in WebViewActivity, converting
 * units and resources, using the clipboard and dialogs, and checking login state. The main URL
 * path is callWebView. The URL is checked against stored black and white lists by
 * startBlistBrowser, then against login schemes by startUrlSchemeBrowser. Only if neither hands it
 * to an external app is a WebViewActivity intent built and passed through
 * checkVtktReturnResultIntent. That step attaches the locally held VTKT when the user is logged in
 * and the token is unexpired; when it has expired, it starts a token re-fetch and returns null.
 * The class holds no fields beyond constants; state comes from preferences, the control-URL
 * database and CoreSupport.
 */
package jp.bravovel.wallet.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.view.Display;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

import com.lanretix.android.ast.auIdLogin;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import jp.bravovel.wallet.R;
import jp.bravovel.wallet.activity.WebViewActivity;
import jp.bravovel.wallet.constants.WebRequestConst;
import jp.bravovel.wallet.db.DbManager;
import jp.bravovel.wallet.db.dao.ControlUrlDao;
import jp.bravovel.wallet.db.entity.ControlUrlEntity;
import jp.bravovel.wallet.enums.SchemeType;
import jp.bravovel.wallet.model.callback.GetAstTokenCallbackAfterTransBrowser;
import jp.co.evvefen.smartplatform.bridge.CoreSupport;

/**
 * フレームワーク系ユーティリティクラス
 */
public final class WalletUtil {

    /**
     * Package and activity of the stock browser, tried first by getIntentForBrowser.
     */
    private static final String BROWSER_PKG = "com.android.browser";
    private static final String BROWSER_APP = "com.android.browser.BrowserActivity";

    /**
     * Added before the int cast so dpToPx rounds to the nearest pixel instead of truncating.
     */
    private static final float PX_OFFSET = 0.5f;

    private WalletUtil(){}

    /**
     * ブラウザ用Intentの取得
     *
     * @param ctx アプリケーションコンテキスト
     * @param url url
     * @return ブラウザ用Intent
     */
    public static Intent getIntentForBrowser(final Context ctx, final String url) {

        // Order of preference: the stock browser, then the com.android.chrome package, then a
        // generic ACTION_VIEW intent that the system resolves.
        PackageManager pm = ctx.getPackageManager();
        Uri uri = Uri.parse(url);

        // Each helper returns null when its package is missing or not in the default enabled
        // state, so the next candidate is tried.
        Intent i = getBrowserIntent(pm, uri);
        if (null != i) {
            return i;
        }

        i = getChromeIntent(pm, uri);
        if (null != i) {
            return i;
        }

        // The fallback names no component, so the system chooses the handler.
        return new Intent(Intent.ACTION_VIEW, uri);
    }

    /**
     * アプリ内WebView用Intentの取得
     *
     * @param ctx アプリケーションコンテキスト
     * @param url url
     * @return アプリ内WebView用Intent
     */
    public static Intent getIntentForWebView(final Context ctx, final String url) {
        LogUtil.d("WebView遷移先： " + url);
        // Returns null for a null ctx or url; checkVtktReturnResultIntent passes a null intent
        // through as null, so callers start nothing.
        if (ctx == null || url == null) return null;
        Uri uri = Uri.parse(url);
        // An explicit intent to WebViewActivity that carries the URL as its data; the token and
        // request-type extras are added later by checkVtktReturnResultIntent.
        Intent i = new Intent(ctx, WebViewActivity.class);
        i.setData(uri);
        return i;
    }

    /**
     * アプリ内WebView用Intentの取得
     * （POSA用）
     * @param ctx アプリケーションコンテキスト
     * @param url url
     * @return アプリ内WebView用Intent
     */
    public static Intent getIntentForPosa(final Context ctx, final String url, String posaCode) {
        // Like getIntentForWebView plus a POSA_CODE extra, but without the debug log of the URL.
        if (ctx == null || url == null) return null;
        Uri uri = Uri.parse(url);
        Intent i = new Intent(ctx, WebViewActivity.class);
        i.setData(uri);
        i.putExtra("POSA_CODE", posaCode);
        return i;
    }

    /**
     * Performs no installed or enabled check; starting this intent where that component is absent
     * throws ActivityNotFoundException at the caller.
     */
    public static Intent getChromeIntentUnchecked(final Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setClassName("com.android.chrome", "com.google.android.apps.chrome.Main");
        return intent;
    }

    private static Intent getChromeIntent(final PackageManager pm, final Uri uri) {
        Intent intent = null;
        try {
            // getApplicationInfo throws NameNotFoundException for a missing package; the catch
            // below turns that into a null result.
            pm.getApplicationInfo("com.android.chrome", PackageManager.GET_META_DATA);
            // Only COMPONENT_ENABLED_STATE_DEFAULT is accepted, so a package explicitly set to
            // enabled or disabled also yields null.
            if (pm.getApplicationEnabledSetting("com.android.chrome") == android.content.pm.PackageManager.COMPONENT_ENABLED_STATE_DEFAULT) {
                intent = WalletUtil.getChromeIntentUnchecked(uri);
            }
        } catch (Exception e) {
            LogUtil.e(e);
        }
        return intent;
    }

    /**
     * Same installed and default-state checks as getChromeIntent, applied to the stock browser
     * package.
     */
    private static Intent getBrowserIntent(final PackageManager pm, final Uri uri) {
        Intent intent = null;
        try {
            pm.getApplicationInfo(BROWSER_PKG, PackageManager.GET_META_DATA);
            if (pm.getApplicationEnabledSetting(BROWSER_PKG) == android.content.pm.PackageManager.COMPONENT_ENABLED_STATE_DEFAULT) {
                intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.setClassName(BROWSER_PKG, BROWSER_APP);
            }
        } catch (Exception e) {
            LogUtil.e(e);
        }
        return intent;
    }

    /**
     * 端末クリップボードにテキストを設定する
     *
     * @param ctx アプリケーションコンテキスト
     * @param text クリップボード設定テキスト
     */
    public static void copyToClipboard(final Context ctx, final String text) {
        if (ctx == null) return;
        // ClipData label "CopyText"; a null ctx returns before the system service is fetched.
        ClipboardManager cp = (ClipboardManager)ctx.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("CopyText", text);
        cp.setPrimaryClip(clip);
    }

    public static int dpToPx(final Context ctx, final float dp) {
        // Example: 10 dp at density 2.75 gives 27.5 + 0.5 = 28.0, so 28 px; without the offset the
        // cast would give 27.
        return (int)(dp * ctx.getResources().getDisplayMetrics().density + PX_OFFSET);
    }

    public static float pxToDp(final Context ctx, final float px) {
        // Inverse of dpToPx without rounding, so the result keeps its fraction.
        return px / ctx.getResources().getDisplayMetrics().density;
    }

    public static int dpToPxByResId(final Context ctx, final int resId) {
        // getDimensionPixelSize rounds the resource value to whole pixels and makes any non-zero
        // size at least one pixel.
        return ctx.getResources().getDimensionPixelSize(resId);
    }

    /**
     * 各種設定アイコンより各設定画面へ遷移する
     *
     * @param ctx       Context
     * @param act       Activity
     * @param msgId     確認ダイアログ表示用メッセージの文字列ID
     * @param packageId 遷移対象パッケージのパッケージ名文字列ID
     */
    private static void startSettings(final Context ctx, final Activity act, final int msgId,
            final int packageId) {

        // The listener dismisses the dialog first, then opens the system app-details settings for
        // the package whose name comes from the string resource packageId. Failures are only
        // logged.
        DialogInterface.OnClickListener dialogOk =
                (dialog, which) -> {
                    dialog.dismiss();
                    try {
                        Intent appSetting = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.parse("package:" + ctx.getString(packageId)));
                        appSetting
                                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                        ctx.startActivity(appSetting);
                    } catch (Exception e) {
                        LogUtil.e(e);
                    }
                };

        // Nothing is shown when act is null; act hosts the dialog while ctx launches the settings
        // screen.
        if (act != null) {
            AlertDialog dialog = WalletUtil.getConfirmDialogByActivity(act, msgId, dialogOk).create();
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCanceledOnTouchOutside(true);

            // Showing a dialog on a finishing Activity can fail with a bad window token, so the
            // dialog is skipped in that case.
            if (!act.isFinishing()) {
                dialog.show();
            }
        }
    }

    /**
     * Activityで実行される確認ダイアログ生成
     * Activityで実行されない場合は正しく動作しないので注意。
     * @param act       Activity
     * @param msgId     確認ダイアログ表示用メッセージの文字列ID
     * @param ok        はいボタン処理
     */
    private static AlertDialog.Builder getConfirmDialogByActivity(
            final Activity act,
            final int msgId,
            final DialogInterface.OnClickListener ok) {
        // The builder is tied to the Activity so the dialog gets that window's token.
        AlertDialog.Builder builder = new AlertDialog.Builder(act);

        builder.setMessage(msgId);
        builder.setPositiveButton(R.string.dialog_button_positive, ok);
        builder.setNegativeButton(R.string.dialog_button_negative, (dialog, which)
            -> dialog.dismiss());

        return builder;
    }

    /**
     * 確認ダイアログ生成
     * @param ctx       アプリケーションコンテキスト
     * @param msgId     確認ダイアログ表示用メッセージの文字列ID
     * @param ok        はいボタン処理
     */
    private static AlertDialog.Builder getConfirmDialog(
            final Context ctx,
            final int msgId,
            final DialogInterface.OnClickListener ok) {
        // Same buttons as getConfirmDialogByActivity, but built from any Context.
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);

        builder.setMessage(msgId);
        builder.setPositiveButton(R.string.dialog_button_positive, ok);
        builder.setNegativeButton(R.string.dialog_button_negative, (dialog, which)
            -> dialog.dismiss());

        return builder;
    }

    /**
     * Drawableリソースから指定したアイコンを返却する
     *
     * @param iconid アイコンID
     * @return icon アイコン
     */
    public static Drawable getResourceDrawable(final String iconid, final Context ctx) {
        try {
            // getIdentifier returns 0 for an unknown name, and loading resource 0 throws
            // Resources.NotFoundException, which the catch turns into null.
            return getDrawable(ctx, ctx.getResources()
                    .getIdentifier(iconid, "drawable", ctx.getPackageName()));
        } catch (Exception e) {
            LogUtil.e(e);
            return null;
        }
    }

    /**
     * 任意の桁を返却する
     * Ex. 13245から3番目を指定->2を返却
     *
     * @param source 数値
     * @param digit  指定する桁
     * @return 指定した桁の数値
     */
    public static int getIndexNumber(final int source, final int digit) {
        // Walks digits from the most significant one. Example 13245, digit 3: size 5, divNum
        // 10000; i=1 leaves 3245 and 1000; i=2 leaves 245 and 100; i=3 returns 245/100 = 2. A
        // digit outside 1..length returns 0.
        int tempSource = source;
        int sourceSize = String.valueOf(tempSource).length();
        int divNum = (int) Math.pow(10, sourceSize - 1);
        for (int i = 1; i <= sourceSize; i++) {
            if (i == digit) {
                return tempSource / divNum;
            }
            tempSource = tempSource % divNum;
            divNum = divNum / 10;
        }
        return 0;
    }

    /**
     * 16進数による存注色の取得
     *
     * @param r R情報
     * @param g G情報
     * @param b B情報
     * @return 16進数による存注色
     */
    public static String getSokyuuColor(final int r, final int g, final int b) {
        // Each component becomes two lowercase hex digits, e.g. (255, 0, 16) gives "#ff0010".
        return "#" + String.format("%02x", r) + String.format("%02x", g) + String.format("%02x", b);
    }

    /**
     * 描画設定
     *
     * @param ctx 呼び出し元Context
     * @param view ビュー
     * @param resId リソースID
     */
    public static void setBackground(final Context ctx, final View view, final int resId) {
        // A null ctx yields a null drawable, which clears the view's background.
        setBackground(view, getDrawable(ctx, resId));
    }

    public static void setBackground(final View view, final Drawable drawable) {
        if (view == null) return;
        view.setBackground(drawable);
    }

    public static Drawable getDrawable(final Context ctx, final int resId) {
        if (ctx == null) return null;

        return ContextCompat.getDrawable(ctx, resId);
    }

    public static Integer getColor(final Context ctx, final int resId) {
        if (ctx == null) return null;
        // Boxed Integer so a null ctx can be reported as null instead of a colour.
        return ContextCompat.getColor(ctx, resId);
    }

    public static Integer getColor(final String color) {
        try {
            // Returns null for strings parseColor rejects, such as one without a leading '#' or
            // with a wrong length.
            return Color.parseColor(color);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public static Spanned fromHtml(final String source) {
        // On API 24 and above, FROM_HTML_MODE_LEGACY keeps the behaviour of the single-argument
        // call used on older versions.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            return Html.fromHtml(source, Html.FROM_HTML_MODE_LEGACY);
        } else {
            return Html.fromHtml(source);
        }
    }

    public static void removeOnGlobalLayoutListener(
        final ViewTreeObserver viewTreeObserver,
        final ViewTreeObserver.OnGlobalLayoutListener listener
    ) {
        // A null observer is ignored, so callers need no null check.
        if (viewTreeObserver == null) return;
        viewTreeObserver.removeOnGlobalLayoutListener(listener);
    }

    /**
     * BLIST判定
     * BLISTにヒットし、ホワイトリストにヒットしない場合はブラウザで開く
     *
     * @param url url
     * @return true: blistヒット
     * false: blistなし
     */
    public static boolean startBlistBrowser(final Context context, final String url) {
        // URLs containing this path always return false, skipping both lists and staying in the
        // app.
        String alkaUrl = "enjoy.point.bravovel.jp/gacha/";
        if (url.contains(alkaUrl)) {
            return false;
        }

        // Both lists are read from the database on every call; matching is plain substring
        // containment.
        ControlUrlDao dao = new ControlUrlDao(new DbManager(context));
        List<ControlUrlEntity> blistEntity = dao.getControlUrl().getBlackList();
        List<ControlUrlEntity> slistEntity = dao.getControlUrl().getWhiteList();

        boolean isBlistHit = false;
        // The loop stops at the first black-list entry found in the URL; an empty list means no
        // hit.
        for (ControlUrlEntity entity : blistEntity) {
            isBlistHit = url.contains(entity.getUrl());
            if (isBlistHit) {
                break;
            }
        }

        boolean isHit = false;
        if (isBlistHit) {
            boolean isSlistHit = false;
            // The white list is consulted only after a black-list hit, and any white-list match
            // overrides it.
            for (ControlUrlEntity entity : slistEntity) {
                isSlistHit = url.contains(entity.getUrl());
                if (isSlistHit) {
                    break;
                }
            }
            // Example: black entry "/a" and white entry "/a/ok". A URL containing "/a/x" opens
            // externally and returns true; one containing "/a/ok" returns false and stays in the
            // app.
            isHit = !isSlistHit;
            if (isHit) {
                Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                try {
                    // true is returned even when no activity handles the intent, because the
                    // exception is only logged.
                    context.startActivity(browser);
                } catch (ActivityNotFoundException e) {
                    LogUtil.e(e);
                }
            }
        }
        return isHit;
    }

    /**
     * URLスキーム判定
     *
     * @param url url
     * @return true: URLスキームヒット
     * false: URLスキームなし
     */
    public static boolean startUrlSchemeBrowser(final Context context, final String url) {

        boolean isUrlSchemeHit = false;
        // Any URL classified as anything other than NOT_SCHEME is launched externally.
        SchemeType scheme = SchemeType.getLoginScheme(url);
        if (scheme != SchemeType.NOT_SCHEME) {
            isUrlSchemeHit = true;
        }

        if (isUrlSchemeHit) {
            Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            //アプリ内からのスキーム起動であることを示すEXTRAキーを設定する
            browser.putExtra("IN_APP_START_SCHEME", true);
            try {
                context.startActivity(browser);
            } catch (ActivityNotFoundException e) {
                LogUtil.e(e);
            }
        }
        return isUrlSchemeHit;
    }

    /**
     * ASTトークン取得(画面遷移時)
     * ブラウザ遷移しない場合は、アプリ内WebView遷移する ※ASTトークンは取得済みの場合は利用する
     * @param context
     * @param url url
     * @param tokenCallback
     */
    public static void callWebView(
        final Activity context,
        final String url,
        final auIdLogin.IASTTokenCallback tokenCallback
    ) {
        // Order matters: black list first, then login scheme, and only then the in-app WebView.
        LogUtil.d("WebView遷移先： " + url);

        //BLISTチェック
        if (startBlistBrowser(context, url)) {
            return;
        }

        //URLスキームチェック
        if (startUrlSchemeBrowser(context, url)) {
            return;
        }

        // Null when the url is null or the token has expired and a re-fetch was started; in both
        // cases nothing is launched here.
        Intent webview = getWebViewIntent(context, url, tokenCallback);
        if (null != webview) {
            context.startActivity(webview);
        }
    }

    /**
     * 添付コンテンツ付部分ビュー表示
     * 4.4.2端末ではASTトークンを取得してから遷移する
     *
     * @param ctx Context
     * @param url url
     */
    public static void callWebViewContainAttachmentContents(final Activity ctx, final String url) {

        // Exact match on the release string. On those devices the list and scheme checks here are
        // skipped, and the token is fetched first with the fourth argument false, where the expiry
        // path passes true.
        String androidVer = android.os.Build.VERSION.RELEASE;
        boolean is442Device = "4.4.2".equals(androidVer);
        if (is442Device) {
            AuIdLoginUtil.getAuthToken(ctx, ctx.getString(R.string.cp_id),
                    "bravovel_url", false,
                    new GetAstTokenCallbackAfterTransBrowser(ctx, url));
        } else {
            // Other devices take the normal path, with the same callback type used if the token
            // must be fetched again.
            callWebView(ctx, url, new GetAstTokenCallbackAfterTransBrowser(ctx, url));
        }
    }

    /**
     * ASTトークンより生成したASTトークンを取得してwebview用のIntentを取得する。
     *
     * @param context context
     * @param url     url
     * @param callback callback
     * @return intent
     */
    public static Intent getWebViewIntent(
        final Activity context,
        final String url,
        final auIdLogin.IASTTokenCallback callback
    ) {
        // A null intent from getIntentForWebView is passed on and comes back as null.
        return checkVtktReturnResultIntent(
            context,
            callback,
            getIntentForWebView(context, url)
        );
    }

    /**
     * アプリ内WebView遷移（POSA用）
     * @param ctx
     * @param url
     * @param posaCode
     * @param callback
     */
    public static void callWebViewForPosa(
        final Activity ctx,
        final String url,
        final String posaCode,
        final auIdLogin.IASTTokenCallback callback
    ) {
        //BLISTチェック
        if (startBlistBrowser(ctx, url)) {
            return;
        }
        // Unlike callWebView, no URL-scheme check is made before building the POSA intent.
        Intent webview = checkVtktReturnResultIntent(
            ctx,
            callback,
            getIntentForPosa(ctx, url, posaCode)
        );
        if (null != webview) {
            ctx.startActivity(webview);
        }
    }

    /**
     * ASTトークンより生成したASTトークンを取得してwebview用のIntentを取得(インテントにASTトークン設定まで)
     *
     * @param context context
     * @param intent     intent
     * @return intent
     */
    private static Intent checkVtktReturnResultIntent(
        final Activity context,
        final auIdLogin.IASTTokenCallback callback,
        final Intent intent
    ) {
        // Three outcomes: a null intent gives null; logged in leads to the expiry check; not
        // logged in gives the intent with REQUEST_TYPE but no VTKT.
        Intent resultIntent = null;

        if (intent == null) {
            resultIntent = null;
        } else if (isLogin()) {
            // The token is a ';'-separated attribute string; only its Expires attribute is
            // examined here.
            String astToken = CoreSupport.getVTKTLocal(0);
            Date now = Calendar.getInstance().getTime(); //通信端末の時刻
            String[] cookies = astToken.split(";");
            // Expires is expected in day-name, month-name, day, kk:mm:ss (hours 1–24), zone, year
            // order, parsed with English names.
            SimpleDateFormat sdf = new SimpleDateFormat("EEE MMM dd kk:mm:ss z yyyy", Locale.ENGLISH);
            //Expires属性の値を取得（複数ある場合は最後のもの）
            String expiresValue = null;
            for (String cookie : cookies) {
                // A blank Expires value is skipped, and when Expires appears more than once, the
                // last one wins.
                String[] arr = cookie.trim().split("=");
                if (arr.length == 0) continue;
                arr[0] = arr[0].trim();
                if (arr.length > 1 && "Expires".equals(arr[0]) && !"".equals(arr[1])) {
                    expiresValue = arr[1].trim();
                }
            }
            // A missing or unparsable Expires leaves expire null, which is treated below as
            // expired.
            Date expire = null;
            if (expiresValue != null) {
                try {
                    expire = sdf.parse(expiresValue);
                } catch (ParseException e) {
                    LogUtil.e(e);
                    expire = null;
                }
            }

            // Expired: logs a GA event with a null label, starts an interactive token fetch
            // (fourth argument true), clears both push tokens, and returns null so the caller
            // starts nothing.
            if (expire == null || now.after(expire)) {
                LogUtil.d("遷移先 callWebView : 有効期限切れ " + expire);
                WalletLogger.sendGaCxaCategoryActionLog("Action",
                        "CocoaAccessVtktExpired", null);
                //ローカルAST再取得（UI有り）
                AuIdLoginUtil.getAuthToken(context, context.getString(R.string.cp_id),
                        "bravovel_url", true, callback);

                // push用のトークンとハッシュを消す
                PrefUtil.putSpValStr(context, "pushOPOAccessToken", "");
                PrefUtil.putSpValStr(context, "pushOPOHashToken", "");
            } else {
                // Valid: the whole token string travels as the VTKT extra together with the
                // request type.
                intent.putExtra("VTKT", astToken);
                intent.putExtra("REQUEST_TYPE", WebRequestConst.WEBVIEW_FLG_NEED_VTKT);
                // setFlags replaces any existing flags with FLAG_ACTIVITY_NEW_TASK alone.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                resultIntent = intent;
            }
        } else {
            // Not logged in: the same request type is set but no VTKT is attached.
            intent.putExtra("REQUEST_TYPE", WebRequestConst.WEBVIEW_FLG_NEED_VTKT);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            resultIntent = intent;
        }
        return resultIntent;
    }

    /**
     * ローカルログイン判定
     *
     * @return true: ログイン済み
     * false: 未ログイン
     */
    public static boolean isLogin() {
        // Login state comes entirely from CoreSupport.
        return CoreSupport.isLoggedStatus();

    }

    /**
     * ログインステータス取得
     *
     * @return 0: ログイン済み
     * 1: 未ログイン
     */
    public static int getLoginState() {
        // Inverts the boolean: 0 means logged in, 1 means not.
        if (!isLogin()) {
            return 1;
        }
        return 0;
    }

    /**
     * セキュアロックタイマー設定変更の対象端末であるかを取得
     *
     * @return セキュアロック機能を持つandroid 5.0以降ではtrue
     */
    public static boolean isSecurityLockTargetDevice() {
        // True on API 21 and above.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * 画面サイズを取得します。
     *
     * @param context Context
     * @return 画面サイズのPoint
     */
    public static Point getDisplaySize(final Context context) {
        // Null when the window service is unavailable; getSize reports the app-usable area, which
        // can be smaller than the physical screen.
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager != null) {
            Display display = windowManager.getDefaultDisplay();
            Point point = new Point();
            display.getSize(point);
            return point;
        }
        return null;
    }
}
