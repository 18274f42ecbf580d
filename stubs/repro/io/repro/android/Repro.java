// Stand-in for the io.repro.android.Repro facade (Repro analytics/marketing SDK, not served here): no
// network. Events and user profiles are dropped; the push duplicate check is kept, with the "repro"
// message id of each marked push remembered in the stand-in's own SharedPreferences.
package io.repro.android;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public final class Repro {
    private static final String PREFS = "io.repro.android.stub";
    private static final String KEY_RECEIVED = "receivedPushIds";
    private static final String KEY_MESSAGE_ID = "repro";
    private static String pushRegistrationId;

    private Repro() {
    }

    public static void setup(Application application, String token) {
    }

    public static void disableInAppMessagesOnForegroundTransition() {
    }

    public static void setPushRegistrationID(String id) {
        pushRegistrationId = id;
    }

    public static void track(String eventName) {
    }

    public static void trackNotificationOpened(String notificationId) {
    }

    public static void setStringUserProfile(String key, String value) {
    }

    public static void setIntUserProfile(String key, int value) {
    }

    public static void setDoubleUserProfile(String key, double value) {
    }

    public static void setDateUserProfile(String key, Date value) {
    }

    public static boolean isAlreadyReceivedPushNotification(Context context, Bundle data) {
        String id = data == null ? null : data.getString(KEY_MESSAGE_ID);
        return id != null && prefs(context).getStringSet(KEY_RECEIVED, new HashSet<>()).contains(id);
    }

    public static void markPushNotificationReceived(Context context, Bundle data) {
        String id = data == null ? null : data.getString(KEY_MESSAGE_ID);
        if (id == null) {
            return;
        }
        Set<String> ids = new HashSet<>(prefs(context).getStringSet(KEY_RECEIVED, new HashSet<>()));
        ids.add(id);
        prefs(context).edit().putStringSet(KEY_RECEIVED, ids).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
