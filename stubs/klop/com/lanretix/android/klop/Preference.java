// Stands in for the location SDK's Preference (com.lanretix.android.klop), absent from the tree: the SDK's
// key/value settings, kept in one SharedPreferences file (objects as serialized Base64 strings).
package com.lanretix.android.klop;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Set;

class Preference {
    private static final String FILE = "klop_preference";

    static SharedPreferences getSharedPreference(Context context) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    static boolean contains(Context context, String key) {
        return getSharedPreference(context).contains(key);
    }

    static boolean getBoolean(Context context, String key) {
        return getSharedPreference(context).getBoolean(key, false);
    }

    static int getInt(Context context, String key) {
        return getSharedPreference(context).getInt(key, 0);
    }

    static long getLong(Context context, String key) {
        return getSharedPreference(context).getLong(key, 0);
    }

    static String getString(Context context, String key) {
        return getSharedPreference(context).getString(key, null);
    }

    static Set<String> getStringSet(Context context, String key) {
        return getSharedPreference(context).getStringSet(key, null);
    }

    static Object getObject(Context context, String key) throws IOException, ClassNotFoundException {
        String s = getString(context, key);
        if (s == null) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(s, Base64.DEFAULT)))) {
            return in.readObject();
        }
    }

    static void putBoolean(Context context, String key, boolean value) {
        getSharedPreference(context).edit().putBoolean(key, value).commit();
    }

    static void putInt(Context context, String key, int value) {
        getSharedPreference(context).edit().putInt(key, value).commit();
    }

    static void putLong(Context context, String key, long value) {
        getSharedPreference(context).edit().putLong(key, value).commit();
    }

    static void putString(Context context, String key, String value) {
        getSharedPreference(context).edit().putString(key, value).commit();
    }

    static void putStringSet(Context context, String key, Set<String> value) {
        getSharedPreference(context).edit().putStringSet(key, value).commit();
    }

    static void putObject(Context context, String key, Object value) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(value);
        }
        putString(context, key, Base64.encodeToString(bytes.toByteArray(), Base64.DEFAULT));
    }

    static void remove(Context context, String key) {
        getSharedPreference(context).edit().remove(key).commit();
    }
}
