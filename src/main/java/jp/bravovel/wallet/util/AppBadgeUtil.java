package jp.bravovel.wallet.util;

import android.content.Context;

import me.leolin.shortcutbadger.ShortcutBadger;

/**
 * アプリアイコンバッジのユーティリティ
 */
public class AppBadgeUtil {

    /**
     * アプリバッジが設定されているか否か
     *
     * @param context コンテキスト
     * @return true: 設定されている
     */
    public static boolean hasAppBadge(final Context context) {
        // The state comes from the saved count, not from the launcher, so it reflects only badges
        // set or removed through this class.
        return PrefUtil.getSpValInt(context, "app_badge_count") > 0;
    }

    /**
     * アプリバッジの有効化
     *
     * @param context コンテキスト
     */
    public static void setAppBadge(final Context context) {
       // A plain enable shows a count of 1.
       setAppBadge(context, 1);
    }

    /**
     * 指定件数でアプリバッジの有効化
     *
     * @param context コンテキスト
     * @param count カウント
     */
    public static void setAppBadge(final Context context, final int count) {
        // The impression log is sent on every call, including when an existing count is only
        // updated.
        WalletLogger.sendGaCxaDispLog("Push_Impression_AppIconBadge");
        ShortcutBadger.applyCount(context, count);
        PrefUtil.putSpValInt(context, "app_badge_count", count);
    }

    /**
     * アプリバッジの無効化
     *
     * @param context コンテキスト
     */
    public static void removeAppBadge(final Context context) {
        ShortcutBadger.removeCount(context);
        // The key is removed rather than set to zero.
        PrefUtil.removeSpKey(context, "app_badge_count");
    }
}
