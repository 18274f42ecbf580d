/*
 * Holds one shared auIdLogin SDK instance in a static field, creating it lazily through
 * getAuIdLogin and init. Most wrapper methods call the SDK and turn an IllegalStateException from
 * initialization into the unsupported-ASTCore result. They then pass the result to the caller's
 * onError when there is a callback and the result is not a success, or otherwise to
 * showASTLoginErrorIfResultError. That method logs failures and posts a dialog choice to the main
 * thread. logoutByUserAction clears the instance, so the next call initializes the SDK again.
 * Preference keys LOGIN_MODE and OPEN_USER_FOR_ALML carry state across launches.
 */
package jp.bravovel.wallet.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;

import com.lanretix.android.ast.auIdLogin;
import com.lanretix.android.ast.client.auLoginInternalError;

import java.util.concurrent.atomic.AtomicReference;

import jp.bravovel.wallet.R;
import jp.bravovel.wallet.activity.WalletApplication;
import jp.bravovel.wallet.core.util.AuIdLoginHelper;
import jp.bravovel.wallet.enums.FirebaseCustomTrace;

/**
 * 認証系機能のSDKラッパークラス<br>
 * auIdLoginSDK(ASTCore)<br>
 * ・auIdログイン<br>
 * ・au連携<br>
 */
@SuppressWarnings({"DuplicatedCode", "PMD.AvoidCatchingNPE", "PMD.AvoidCatchingGenericException", "PMD.AvoidThrowingRawExceptionTypes"})
public class AuIdLoginUtil {
    /**
     * auIdLoginインスタンス
     */
    private static auIdLogin mAuIdLogin;

    // Values stored under the "LOGIN_MODE" preference. NONE is the default when the key is absent.
    private static final int LOGIN_MODE_NONE = 0;
    // Only this stored value triggers the switch to ASTCore mode during init.
    private static final int LOGIN_MODE_WOWID_ONLY = 2;

    /**
     * auIdログイン初期化
     *
     * @param context コンテキスト (必須)
     * @throws IllegalStateException 初期化時にエラーが発生した場合
     */
    public static synchronized void init(final Context context) throws IllegalStateException {
        // コンテキストがnullの場合は例外
        if(context == null) {
            // Thrown before any instance is created, so the previously cached mAuIdLogin is left
            // as it was.
            throw new IllegalStateException("auIdLogin is not initialized");
        }

        // The field is assigned before the SDK init runs. Both catch blocks reset it to null, so a
        // failed initialization is retried by the next getAuIdLogin call.
        try {
            // auIdLogin インスタンス生成
            mAuIdLogin = new auIdLogin();

            // 初期化
            mAuIdLogin.init(
                    context,
                    context.getString(R.string.cp_id),
                    context.getString(R.string.ast_scheme_id),
                    context.getString(R.string.ast_client_id)
            );

            // 保存済みのログインモードがWOWIDのみで、ALMLが有効な場合はASTCoreモードに切り替える
            if ((PrefUtil.getSpValInt(context, "LOGIN_MODE", LOGIN_MODE_NONE) == LOGIN_MODE_WOWID_ONLY) &&
                isALMLEnabled(context)) {
                // isALMLEnabled and setAstCoreMode both go through getAuIdLogin, which finds
                // mAuIdLogin already assigned and so does not re-enter init here.
                setAstCoreMode(context);
            }

            // The key is removed whether or not the mode was switched, so the check above only
            // ever sees the value saved before this init.
            PrefUtil.removeSpKey(context, "LOGIN_MODE");

            WalletApplication.getInstance().setLogoutListener();
        } catch (UnsatisfiedLinkError ule) {
            // SDKの初期化がUnsatisfiedLinkErrorで失敗した場合は null にしておく。再度初期化される可能性があるため。
            mAuIdLogin = null;
            LogUtil.e(ule);
            // UnsatisfiedLinkError is an Error, not an Exception, so it needs its own catch. It is
            // rethrown as IllegalStateException so that callers catching that type treat it as an
            // initialization failure.
            throw new IllegalStateException("auIdLogin is not initialized");
        } catch (Exception e) {
            mAuIdLogin = null;
            // Any other exception propagates unchanged after the instance is cleared.
            throw e;
        }
    }

    /**
     * auIdLoginインスタンスの取得。
     * 未初期化の場合は初期化する。
     * @param context コンテキスト
     * @return auIdLoginインスタンス
     * @throws IllegalStateException 初期化時にエラーが発生した場合
     */
    private static auIdLogin getAuIdLogin(final Context context) throws IllegalStateException {
        // 初期化済みの場合はそのまま返す
        if (mAuIdLogin != null) {
            return mAuIdLogin;
        }

        // 初期化を実行
        init(context);

        return mAuIdLogin;
    }

    /**
     * ASTイベントリスナー設定
     * {@link auIdLogin#addASTListener(auIdLogin.IASTListener)}
     */
    public static auIdLogin.ASTResult addASTListener(auIdLogin.IASTListener listener) {
        // 未初期化の場合は未サポートのエラー
        if (mAuIdLogin == null) {
            // Unlike the other wrappers, this one does not initialize the SDK. Before any init it
            // just returns the unsupported-ASTCore result.
            return getAstResultIllegalStateException();
        }

        AtomicReference<auIdLogin.ASTResult> astResultReference = new AtomicReference<>();
        try {
            // イベントリスナー設定
            astResultReference.set(mAuIdLogin.addASTListener(listener));
        } catch (IllegalStateException ise) {
            astResultReference.set(getAstResultIllegalStateException());
        }

        return astResultReference.get();
    }

    /**
     * ASTトークン取得準備(ASTログイン状態をチェック)
     * {@link auIdLogin#checkASTLoginState()}
     *
     * @param context コンテキスト
     * @throws IllegalStateException 初期化時にエラーが発生した場合
     */
    public static void checkASTLoginState(final Activity context) throws IllegalStateException {
        auIdLogin auIdLogin = getAuIdLogin(context);

        // Initialization failures are not caught here and reach the caller as
        // IllegalStateException.
        auIdLogin.checkASTLoginState();
    }

    /**
     * ASTログアウト
     * {@link auIdLogin#logoutByUserAction()}
     *
     * @param context コンテキスト
     */
    public static void logoutByUserAction(final Activity context) {
        // For a null or finishing activity nothing is done, and the cached instance is kept.
        if (context == null || context.isFinishing()) {
            return;
        }

        try {
            auIdLogin auIdLogin = getAuIdLogin(context);

            auIdLogin.logoutByUserAction();
        } catch(Exception e) {
            LogUtil.e(e);
        }

        // The instance is cleared even when logout threw, so the next call creates and initializes
        // a fresh SDK instance.
        mAuIdLogin = null;
    }

    /**
     * ASTトークン取得
     *
     * @param context  コンテキスト
     * @param cpId 指定するcp_idのうちgetAuthTokenでは1つのみを指定
     * @param redirectUrl 認可後リダイレクトURL、null 不可
     * @param isEpochEnabled 秒数指定を有効(true)、秒数指定を無効(false)
     * @param callback コールバック
     */
    public static void getAuthToken(final Activity context, final String cpId, final String redirectUrl,
                                    boolean isEpochEnabled, final auIdLogin.IASTTokenCallback callback) {
        AtomicReference<auIdLogin.ASTResult> astResultReference = new AtomicReference<>();
        try {
            // トークン取得
            astResultReference.set(getAuIdLogin(context).getAuthToken(context, cpId, redirectUrl, isEpochEnabled, callback));
        } catch (IllegalStateException ise) {
            astResultReference.set(getAstResultIllegalStateException());
        }

        // With a callback, only a failure goes to onError and no dialog is shown. A success, or
        // any result without a callback, goes to the dialog handler. This version takes an
        // Activity, so no instanceof check is needed.
        if (callback != null && !isAstSuccess(astResultReference.get())) {
            callback.onError(astResultReference.get());
        } else {
            showASTLoginErrorIfResultError(context, astResultReference.get());
        }
    }

    /**
     * auIdトークン取得
     *
     * @param context  コンテキスト
     * @param redirectUrl 認可後リダイレクトURL、null 不可
     * @param isEpochEnabled 秒数指定を有効(true)、秒数指定を無効(false)
     * @param callback コールバック
     */
    public static void getAuidToken(Context context, String redirectUrl,
                                    boolean isEpochEnabled, auIdLogin.IASTTokenCallback callback) {
        AtomicReference<auIdLogin.ASTResult> astResultReference = new AtomicReference<>();
        try {
            // ActivityかどうかでSDKの呼び出しを使い分ける
            if (context instanceof Activity) {
                astResultReference.set(getAuIdLogin(context).getAuidToken((Activity) context, redirectUrl, isEpochEnabled, callback));
            } else {
                astResultReference.set(getAuIdLogin(context).getAuidToken(redirectUrl, isEpochEnabled, callback));
            }
        } catch (IllegalStateException ise) {
            astResultReference.set(getAstResultIllegalStateException());
        }

        // Resolves to the token-callback overload of astResultAction.
        astResultAction(context, astResultReference.get(), callback);
    }

    /**
     * au ID管理アプリ(ASTCore)表示
     * {@link auIdLogin#showSettingMenu(Activity, auIdLogin.IASTCallback)}
     *
     * @param context コンテキスト
     * @param callback コールバック用インスタンス
     */
    public static void showSettingMenu(final Activity context, auIdLogin.IASTCallback callback) {
        AtomicReference<auIdLogin.ASTResult> astResultReference = new AtomicReference<>();
        try {
            // 設定メニューを表示したことを記録してから表示する
            AuIdLoginHelper.INSTANCE.updateAstMenuShownStatus(true);
            astResultReference.set(getAuIdLogin(context).showSettingMenu(context, callback));
        } catch (IllegalStateException ise) {
            astResultReference.set(getAstResultIllegalStateException());
        }

        astResultAction(context, astResultReference.get(), callback);
    }

    /**
     * アプリが利用する権限の表示
     * {@link auIdLogin#cancelLoginSequence(Runnable)} & {@link auIdLogin#getRequiredPermissions(auIdLogin.IASTPermissionCallback)}
     *
     * @param context コンテキスト
     * @param callback コールバック用インスタンス
     */
    public static void getRequiredPermissions(final Activity context, auIdLogin.IASTPermissionCallback callback) {
        AtomicReference<auIdLogin.ASTResult> astResultReference = new AtomicReference<>();
        try {
            // ログインシーケンスを全てキャンセルする
            astResultReference.set(getAuIdLogin(context).cancelLoginSequence(() -> {
                    // 全てキャンセルした後に権限を表示する
                    if (context == null || context.isFinishing()) {
                        return;
                    }
                    showASTLoginErrorIfResultError(context, getAuIdLogin(context).getRequiredPermissions(callback));
                }
            ));
        } catch (IllegalStateException ise) {
            astResultReference.set(getAstResultIllegalStateException());
        }

        astResultAction(context, astResultReference.get(), callback);
    }

    /**
     * ログイン状態取得
     * {@link auIdLogin#getASTLoginState()}
     *
     * @param context コンテキスト
     * @return ログイン状態
     */
    public static auIdLogin.ASTLoginState getASTLoginState(final Context context) {
        if (context == null) {
            // A null context reports NO_LOGIN without touching or initializing the SDK.
            return auIdLogin.ASTLoginState.NO_LOGIN;
        }

        try {
            FirebasePerformanceHelper.INSTANCE.startTrace(FirebaseCustomTrace.GET_AST_LOGIN_STATE);
            // ログイン状態確認
            auIdLogin.ASTLoginState state = getAuIdLogin(context).getASTLoginState();
            FirebasePerformanceHelper.INSTANCE.stopTrace(FirebaseCustomTrace.GET_AST_LOGIN_STATE);
            return state;
        } catch (IllegalStateException ise) {
            // The trace is also stopped here, so a failed initialization still ends the trace that
            // was started above.
            FirebasePerformanceHelper.INSTANCE.stopTrace(FirebaseCustomTrace.GET_AST_LOGIN_STATE);
            // ログイン情報が確認できないのでログインなし
            return auIdLogin.ASTLoginState.NO_LOGIN;
        }
    }

    /**
     * ALML ログイン状態取得
     * {@link auIdLogin#isALMLEnabled()}
     *
     * @param context コンテキスト (必須)
     * @return ログイン状態
     */
    public static boolean isALMLEnabled(final Context context) {
        if (context == null) {
            return false;
        }

        try {
            // This may initialize the SDK as a side effect. An initialization failure is reported
            // as false.
            return getAuIdLogin(context).isALMLEnabled();
        } catch (IllegalStateException ise) {
            // ALMLでは無いので false
            return false;
        }
    }

    /**
     * AST処理結果をハンドリングする
     *
     * @param context  コンテキスト
     * @param result   結果
     * @param callback コールバック
     */
    private static void astResultAction(final Context context, final auIdLogin.ASTResult result, final auIdLogin.IASTTokenCallback callback) {
        // The three overloads have the same body and differ only in callback type, because each
        // callback interface declares its own onError. A failure with a callback goes to onError
        // only. Otherwise a dialog is considered only when the context is an Activity.
        if (callback != null && !isAstSuccess(result)) {
            callback.onError(result);
            return;
        }

        if (context != null && context instanceof Activity) {
            showASTLoginErrorIfResultError((Activity) context, result);
        }
    }

    /**
     * AST処理結果をハンドリングする
     *
     * @param context  コンテキスト
     * @param result   結果
     * @param callback コールバック
     */
    private static void astResultAction(final Context context, final auIdLogin.ASTResult result, final auIdLogin.IASTPermissionCallback callback) {
        if (callback != null && !isAstSuccess(result)) {
            callback.onError(result);
            return;
        }

        if (context != null && context instanceof Activity) {
            showASTLoginErrorIfResultError((Activity) context, result);
        }
    }

    /**
     * AST処理結果をハンドリングする
     *
     * @param context  コンテキスト
     * @param result   結果
     * @param callback コールバック
     */
    private static void astResultAction(final Context context, final auIdLogin.ASTResult result, final auIdLogin.IASTCallback callback) {
        if (callback != null && !isAstSuccess(result)) {
            callback.onError(result);
            return;
        }

        if (context != null && context instanceof Activity) {
            showASTLoginErrorIfResultError((Activity) context, result);
        }
    }

    /**
     * 認証SDKが渡す結果コードに応じてダイアログを表示する
     *
     * @param context 呼び出し元のコンテキスト
     * @param result 認証系エラーコンテナ
     */
    public static void showASTLoginErrorIfResultError(final Activity context, auIdLogin.ASTResult result) {
        showASTLoginErrorIfResultError(context, result, false);
    }

    /**
     * 認証SDKが渡す結果コードに応じてダイアログを表示する
     *
     * @param context 呼び出し元のコンテキスト
     * @param result 認証系エラーコンテナ
     * @param isIsOpenUserForALML 物理ログインしている場合にログインNG確認だけで確認としたい場合はtrueをセットしてください。
     */
    public static void showASTLoginErrorIfResultError(final Activity context, auIdLogin.ASTResult result, boolean isIsOpenUserForALML) {
        // A null result or a null or finishing activity produces neither a log nor a dialog.
        if (result == null || context == null || context.isFinishing()) {
            return;
        }

        // Every result other than code 0 is logged here, including codes for which no dialog is
        // shown below.
        if (!isAstSuccess(result)) {
            WalletLogger.sendAstaErrorLog(result.getDescription());
        }

        // メインスレッドでダイアログを表示する
        new Handler(context.getMainLooper()).post(() -> {
            // Code 1 shows the SDK message. Code 3 shows either the setting-menu prompt or the
            // ALML connection error, or nothing if neither condition holds. Any other code shows
            // the restart dialog only for the unsupported-ASTCore internal code.
            switch (result.getCode()) {
                case 1:
                    showUserInfoDialog(context, result);
                    break;
                case 3:{
                    // Both the caller's flag and the stored open-user state, which also requires
                    // ALML to be enabled, must be true for the setting-menu prompt.
                    if (isIsOpenUserForALML  && isOpenUserForALML(context)) {
                        showAuIDLoginErrorDialog(context);
                    } else if (hasAstResultAlmlConnectError(result)) {
                        showAlmlConnectErrorDialog(context);
                    }
                    break;
                }
                default:
                    // SDK初期化失敗時およびその他のエラーの場合
                    if (hasAstResultIllegalStateException(result)) {
                        showAuIDLoginErrorRestartDialog(context);
                    }
                    break;
            }
        });
    }

    /**
     * 結果のメッセージを表示するダイアログ
     *
     * @param context 呼び出し元のコンテキスト
     * @param result 認証系エラーコンテナ
     */
    private static void showUserInfoDialog(final Activity context, auIdLogin.ASTResult result) {
        if (context == null) {
            return;
        }

        AlertDialog dialog = new AlertDialog.Builder(context)
                .setMessage(result.getMessage())
                .setNeutralButton(context.getString(R.string.dialog_logout_ok), (di, i) -> di.dismiss())
                .setCancelable(false)
                .create();
        dialog.setCanceledOnTouchOutside(false);
        // The activity is checked again because the posted runnable may run after the activity has
        // started finishing.
        if (!context.isFinishing()) {
            dialog.show();
        }
    }

    /**
     * ログインエラー時に、au ID管理アプリの設定メニューへの導線を表示するダイアログ
     *
     * @param context 呼び出し元のコンテキスト
     */
    private static void showAuIDLoginErrorDialog(final Activity context) {
        if (context == null) {
            return;
        }

        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(context.getString(R.string.dialog_acore_error_title))
                .setMessage(context.getString(R.string.dialog_acore_error_message))
                .setPositiveButton(context.getString(R.string.dialog_acore_error_setting), (di, i) -> {
                    di.dismiss();
                    // The menu result goes back through the two-argument handler, which passes
                    // false for the ALML flag. A code-3 result then cannot open this same dialog
                    // again and can only show the ALML connection error.
                    showSettingMenu(context, result -> showASTLoginErrorIfResultError(context, result));
                })
                .setNeutralButton(context.getString(R.string.dialog_close), (di, i) -> di.dismiss())
                .setCancelable(false)
                .create();
        dialog.setCanceledOnTouchOutside(false);
        if (!context.isFinishing()) {
            dialog.show();
        }
    }

    /**
     * 初期化時にエラーが発生した場合に表示するダイアログ
     *
     * @param context 呼び出し元のコンテキスト
     */
    private static void showAuIDLoginErrorRestartDialog(final Activity context) {
        if (context == null) {
            return;
        }

        AlertDialog dialog = new AlertDialog.Builder(context)
                .setMessage(context.getString(R.string.dialog_acore_error_restart_message))
                .setPositiveButton(context.getString(R.string.dialog_acore_error_close), (di, i) -> di.dismiss())
                .setCancelable(false)
                .create();
        dialog.setCanceledOnTouchOutside(false);
        if (!context.isFinishing()) {
            dialog.show();
        }
    }

    /**
     * ALMLの接続エラー時に表示するダイアログ
     *
     * @param context 呼び出し元のコンテキスト
     */
    private static void showAlmlConnectErrorDialog(final Activity context) {
        if (context == null) {
            return;
        }

        AlertDialog dialog = new AlertDialog.Builder(context)
                .setMessage(context.getString(R.string.dialog_acore_connect_error_message))
                .setNeutralButton(context.getString(R.string.dialog_logout_ok), (di, i) -> di.dismiss())
                .setCancelable(false)
                .create();
        dialog.setCanceledOnTouchOutside(false);
        if (!context.isFinishing()) {
            dialog.show();
        }
    }


    /**
     * 各所でエラーとするところにてコネクションエラーを表示する
     * @param context 呼び出し元のコンテキスト
     */
    public static void showConnectError(final Activity context) {
        // The ALML state chooses which internal error the result carries. Which dialog appears
        // then follows the same code rules as any other result.
        showASTLoginErrorIfResultError(
                context,
                isALMLEnabled(context) ?
                        auLoginInternalError.createASTResult(auLoginInternalError.ResultCode.ALML_CONNECT_ERROR) :
                        auLoginInternalError.createASTResult(auLoginInternalError.ResultCode.ERR_CONNECTION));
    }

    /**
     * ASTCoreか否かを取得
     * {@link auIdLogin#isCore()}
     *
     * @param context コンテキスト
     * @return true: ASTCore
     */
    public static boolean isCore(final Context context) {
        if (context == null) {
            return false;
        }

        try {
            // Every Exception is caught here, not only IllegalStateException, so any failure from
            // initialization or the SDK call gives false.
            return getAuIdLogin(context).isCore();
        } catch (Exception ise) {
            // 確認できないのでcoreではない
            return false;
        }
    }

    /**
     * ASTバージョン取得
     * {@link auIdLogin#getASTVersion()}
     *
     * @param context コンテキスト
     * @return ASTバージョン
     */
    public static String getASTVersion(final Context context) {
        if (context == null) {
            return null;
        }

        try {
            // Any failure gives null, the same value as a null context.
            return getAuIdLogin(context).getASTVersion();
        } catch (Exception ise) {
            // 取得できない場合は null
            return null;
        }
    }

    /**
     * ASTCore簡易ログインURLを取得する
     */
    public static String getSimpleLoginUrl(String authUrl, String redirectUri) {
        // The first appended parameter starts with '&', so authUrl is expected to already contain
        // a query string. For example, authUrl "A?q=1" and redirectUri "R" give
        // "A?q=1&ccalg=true&done=R%26ccahashflg%3Dtrue". The encoded "&ccahashflg=true" therefore
        // becomes part of the done value, while redirectUri itself is appended unencoded.
        StringBuilder sbAuthUrl = new StringBuilder();
        sbAuthUrl.append(authUrl).append("&ccalg=true").append("&done=").append(redirectUri).append("%26ccahashflg%3Dtrue");

        return String.valueOf(sbAuthUrl);
    }

    /**
     * au ID管理アプリを「ASTCore」に設定する
     * {@link auIdLogin#setAstMode(auIdLogin.ASTMode)}
     *
     * @param context コンテキスト
     */
    public static void setAstCoreMode(final Context context) {
        // This may initialize the SDK first. An initialization failure propagates as
        // IllegalStateException.
        getAuIdLogin(context).setAstMode(auIdLogin.ASTMode.CORE_MODE);
    }

    /**
     * au ID管理アプリを「ALML」に設定する
     * {@link auIdLogin#setAstMode(auIdLogin.ASTMode)}
     *
     * @param context コンテキスト
     */
    public static void setAstALMLMode(final Context context) {
        getAuIdLogin(context).setAstMode(auIdLogin.ASTMode.ALML_MODE);
    }

    /**
     * ALMLにて物理ログインをし、利用男登録をしているか否かを格納する
     *
     * @param context コンテキスト
     * @param isOpen 登録している場合はtrue
     */
    public static void updateOpenUserForALML(final Context context, final Boolean isOpen) {
        // The raw flag is stored. isOpenUserForALML additionally requires ALML to be enabled when
        // the flag is read back.
        PrefUtil.putSpValBoolean(context, "OPEN_USER_FOR_ALML", isOpen);
    }

    /**
     * ALMLにて物理ログインをし、利用男登録をしているか否かの状態を取得する
     *
     * @param context コンテキスト
     */
    public static Boolean isOpenUserForALML(final Context context) {
        // Both operands are primitive booleans, so the result is never null. If the preference was
        // never written, it is false.
        return isALMLEnabled(context) && PrefUtil.getSpValBoolean(context, "OPEN_USER_FOR_ALML", false);
    }

    /**
     * auのエラーコンテナを生成する。
     *
     * @return auのエラーコンテナ
     */
    public static auIdLogin.ASTResult getAstResultIllegalStateException() {
        // Every IllegalStateException mapping in this class uses this factory, so
        // hasAstResultIllegalStateException can recognise those results by their internal code.
        return auLoginInternalError.createASTResult(auLoginInternalError.ResultCode.ERR_UNSUPPORTED_ASTCORE);
    }

    /**
     * 認証系SDKのエラーコンテナが正常か否かを返す
     *
     * @param result auSDKのエラーコンテナ
     * @return {@link true} : 正常<br>{@link false} : 異常
     */
    private static boolean isAstSuccess(auIdLogin.ASTResult result) {
        // Only code 0 counts as success. A null result counts as failure, so a null result with a
        // callback leads to onError(null).
        return result != null && result.getCode() == 0;
    }

    /**
     * 認証系SDKのエラーコンテナが未サポートエラーか否かを返す
     *
     * @param result auSDKのエラーコンテナ
     * @return {@link true} : 未サポートエラー<br>{@link false} : 異常
     */
    private static boolean hasAstResultIllegalStateException(auIdLogin.ASTResult result) {
        // Matches the internal code against the message id of ERR_UNSUPPORTED_ASTCORE, which is
        // the id that getAstResultIllegalStateException results carry.
        return result != null && result.getInternalCode().equals(auLoginInternalError.ResultCode.ERR_UNSUPPORTED_ASTCORE.getMessageId());
    }

    /**
     * 認証系SDKのエラーコンテナがALMLコネクションエラーか否かを返す
     *
     * @param result auSDKのエラーコンテナ
     * @return {@link true} : ALMLコネクションエラー<br>{@link false} : 異常
     */
    private static boolean hasAstResultAlmlConnectError(auIdLogin.ASTResult result) {
        return result != null && result.getInternalCode().equals(auLoginInternalError.ResultCode.ALML_CONNECT_ERROR.getMessageId());
    }
}
