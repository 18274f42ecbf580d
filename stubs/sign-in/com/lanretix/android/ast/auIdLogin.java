// Stand-in for com.lanretix.android.ast.auIdLogin (the ID sign-in SDK, not served here). No network and
// no ID app: a sign-in the app asks for on an Activity (getAuthToken) completes at once and hands back a
// fresh token; logoutByUserAction signs out. The state and tokens live in the stand-in's own
// SharedPreferences; nothing signs in by itself. The listeners hear of a logout the app asks for
// (logoutByUserAction), posted to the main thread; no listener is ever called from outside.
// getAuthToken gives its token as a sign-in page URL with a query string (the app appends "&ccalg=...
// &done=..." to it and opens it in its web view), on the placeholder login host that the app's web view
// treats as the login portal.
package com.lanretix.android.ast;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.lanretix.android.ast.client.auLoginInternalError;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class auIdLogin {
    public static final String LOGIN_PAGE_URL = "https://login.service-portal.example/login";
    private static final String PREFS = "com.lanretix.android.ast.stub";
    private static final String KEY_STATE = "loginState";
    private static final String KEY_MODE = "astMode";
    private static final String KEY_TOKEN = "authToken";
    private static final String KEY_AUID_TOKEN = "auidToken";

    public enum ASTLoginState {
        NO_LOGIN,
        LOGINED,
        USER_DID_LOGOUT
    }

    public enum ASTMode {
        CORE_MODE,
        ALML_MODE
    }

    public static class ASTResult {
        private final int code;
        private final String internalCode;
        private final String message;
        private final String description;

        public ASTResult(int code, String internalCode, String message, String description) {
            this.code = code;
            this.internalCode = internalCode;
            this.message = message;
            this.description = description;
        }

        public int getCode() {
            return code;
        }

        public String getInternalCode() {
            return internalCode;
        }

        public String getMessage() {
            return message;
        }

        public String getDescription() {
            return description;
        }
    }

    public interface IASTCallback {
        void onError(ASTResult result);
    }

    public interface IASTTokenCallback {
        void onSuccess(String token, String tokenSecret);

        void onError(ASTResult result);
    }

    public interface IASTPermissionCallback {
        void onSuccess(ArrayList<String> permissions);

        void onError(ASTResult result);
    }

    public interface IASTListener {
        void onLogin();

        void onLogout();
    }

    private static final ASTResult OK = new ASTResult(0, "", "", "OK");
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<IASTListener> listeners = new CopyOnWriteArrayList<>();
    private final SecureRandom random = new SecureRandom();
    private SharedPreferences prefs;

    public ASTResult init(Context context, String cpId, String schemeId, String clientId) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        return OK;
    }

    private SharedPreferences prefs() {
        if (prefs == null) {
            throw new IllegalStateException("auIdLogin is not initialized");
        }
        return prefs;
    }

    public ASTResult addASTListener(IASTListener listener) {
        prefs();
        listeners.add(listener);
        return OK;
    }

    public ASTLoginState getASTLoginState() {
        return ASTLoginState.valueOf(prefs().getString(KEY_STATE, ASTLoginState.NO_LOGIN.name()));
    }

    public void checkASTLoginState() {
        // The state changes only through this stand-in, so there is nothing outside to pick up.
        prefs();
    }

    public void logoutByUserAction() {
        prefs().edit()
                .putString(KEY_STATE, ASTLoginState.USER_DID_LOGOUT.name())
                .remove(KEY_TOKEN)
                .remove(KEY_AUID_TOKEN)
                .apply();
        for (IASTListener listener : listeners) {
            handler.post(listener::onLogout);
        }
    }

    public ASTResult getAuthToken(Activity activity, String cpId, String redirectUrl, boolean isEpochEnabled,
                                  final IASTTokenCallback callback) {
        if (activity == null) {
            return auLoginInternalError.createASTResult(auLoginInternalError.ResultCode.ERR_UNSUPPORTED_ASTCORE);
        }
        // The sign-in the user went through on this activity: signed in from here on.
        final String token = Uri.parse(LOGIN_PAGE_URL).buildUpon()
                .appendQueryParameter("cp_id", cpId)
                .appendQueryParameter("token", newToken())
                .build().toString();
        prefs().edit()
                .putString(KEY_STATE, ASTLoginState.LOGINED.name())
                .putString(KEY_TOKEN, token)
                .apply();
        final String secret = newToken();
        if (callback != null) {
            handler.post(() -> callback.onSuccess(token, secret));
        }
        return OK;
    }

    public ASTResult getAuidToken(Activity activity, String redirectUrl, boolean isEpochEnabled,
                                  IASTTokenCallback callback) {
        return getAuidToken(redirectUrl, isEpochEnabled, callback);
    }

    public ASTResult getAuidToken(String redirectUrl, boolean isEpochEnabled, final IASTTokenCallback callback) {
        if (getASTLoginState() != ASTLoginState.LOGINED) {
            return auLoginInternalError.createASTResult(auLoginInternalError.ResultCode.ERR_NOT_LOGIN);
        }
        String stored = prefs().getString(KEY_AUID_TOKEN, null);
        final String token = stored != null ? stored : newToken();
        prefs().edit().putString(KEY_AUID_TOKEN, token).apply();
        if (callback != null) {
            handler.post(() -> callback.onSuccess(token, null));
        }
        return OK;
    }

    public ASTResult showSettingMenu(Activity activity, IASTCallback callback) {
        // There is no ID management app to open.
        prefs();
        return OK;
    }

    public ASTResult cancelLoginSequence(Runnable onCancelled) {
        prefs();
        if (onCancelled != null) {
            handler.post(onCancelled);
        }
        return OK;
    }

    public ASTResult getRequiredPermissions(final IASTPermissionCallback callback) {
        prefs();
        if (callback != null) {
            handler.post(() -> callback.onSuccess(new ArrayList<>()));
        }
        return OK;
    }

    public void setAstMode(ASTMode mode) {
        prefs().edit().putString(KEY_MODE, mode.name()).apply();
    }

    private ASTMode getAstMode() {
        return ASTMode.valueOf(prefs().getString(KEY_MODE, ASTMode.CORE_MODE.name()));
    }

    public boolean isALMLEnabled() {
        return getAstMode() == ASTMode.ALML_MODE;
    }

    public boolean isCore() {
        return getAstMode() == ASTMode.CORE_MODE;
    }

    public String getASTVersion() {
        return "stand-in 1.0";
    }

    private String newToken() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
