/*
 * Gathers device facts for the library: telephony and build identifiers, model and OS strings,
 * installed-package checks and a per-user device key. createDeviceKeyID takes the first usable
 * identifier from IMEI, serial, MDN and Android ID and joins it with the Android user serial
 * number. It then hashes the result to a SHA-256 hex string encoded as URL-safe Base64.
 * getValidPushPlatformVersionWrapper chooses the push platform version from a stored isCore flag,
 * detecting it from the device when that flag is -1. The serial, MDN and IMEI readers return null
 * rather than throwing when a permission is missing.
 */
package com.lanretix.android.kpplib;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Build;
import android.os.Build.VERSION;
import android.os.Process;
import android.os.UserManager;
import android.provider.Settings.Secure;
import android.telephony.TelephonyManager;
import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.Date;

final class KppLibUtils {
    /**
     * Used by getModelName when both Build.MODEL and Build.PRODUCT are null, empty or "unknown".
     */
    private static final String DEFAULT_MODEL = "ISSeries";
    private static final String DEFAULT_OS_VER = "UNKNOWN";
    private static final String MODEL_NAME_XOOM = "MZ604";
    private static final String AST_PACKAGE = "com.lanretix.android.auoneidsetting";
    private static final String TAG = "KppLibUtils";

    @SuppressWarnings("deprecation")
    private static String getSerial() {
        // From API 26 the serial comes from Build.getSerial, which needs a permission; a
        // SecurityException is logged and yields null. Older releases read the Build.SERIAL field.
        if (VERSION.SDK_INT >= 26) {
            String serial = null;
            try {
                serial = Build.getSerial();
            } catch (SecurityException e) {
                KppLibLog.e(TAG, "SecurityException getSerial failed.");
            }
            return serial;
        } else {
            return Build.SERIAL;
        }
    }

    @Nullable
    @SuppressLint({"HardwareIds"})
    private static String getAndroidId(@NonNull Context context) {
        // Below API 26 no Android ID is read at all, so the last fallback of createDeviceKeyID is
        // null there.
        if (VERSION.SDK_INT >= 26) {
            return Secure.getString(context.getContentResolver(), "android_id");
        } else {
            return null;
        }
    }

    @Nullable
    @SuppressLint({"HardwareIds"})
    static String getMdn(@Nullable Context context) {
        // A null context, a missing telephony service or a SecurityException all give null.
        if (context == null) {
            return null;
        }
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        String mdn = null;
        if (telephonyManager != null) {
            try {
                mdn = telephonyManager.getLine1Number();
            } catch (SecurityException e) {
                KppLibLog.e(TAG, "SecurityException getLine1Number failed.");
            }
        }

        return mdn;
    }

    /**
     * Gives null on a null context, no telephony service or a SecurityException, which makes
     * createDeviceKeyID fall back to the serial.
     */
    @Nullable
    @SuppressLint({"HardwareIds"})
    private static String getIMEI(@Nullable Context context) {
        if (context == null) {
            return null;
        }
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String deviceId = null;
        if (telephonyManager != null) {
            try {
                if (VERSION.SDK_INT >= 26) {
                    deviceId = telephonyManager.getImei();
                } else {
                    deviceId = telephonyManager.getDeviceId();
                }
            } catch (SecurityException e) {
                KppLibLog.e(TAG, "SecurityException getDeviceId failed.");
            }
        }
        return deviceId;
    }

    /**
     * Formats with Date.toString, so the text uses the default time zone.
     */
    static String getTimeString(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);

        Date date = calendar.getTime();
        return date.toString();
    }

    @Nullable
    static String createDeviceKeyID(@NonNull Context context) {
        // The user serial keeps keys apart for different Android users on one device that share
        // the same hardware identifier.
        long serialNumber = getSerialNumberForUser(context);

        String deviceKeyIdSrc = getIMEI(context);
        if (deviceKeyIdSrc == null || deviceKeyIdSrc.isEmpty()) {
            deviceKeyIdSrc = getSerial();
        }
        // The "unknown" check runs after the serial step, so it rejects that placeholder whichever
        // earlier source produced it.
        if (deviceKeyIdSrc == null || deviceKeyIdSrc.isEmpty()
                || deviceKeyIdSrc.equals("unknown")) {
            deviceKeyIdSrc = getMdn(context);
        }
        if (deviceKeyIdSrc == null || deviceKeyIdSrc.isEmpty()) {
            deviceKeyIdSrc = getAndroidId(context);
        }
        if (KppLibConstants.LOG_SENSITIVE) {
            KppLibLog.d(TAG, "serialNumberForUser[" + serialNumber + "]");
            KppLibLog.d(TAG, "deviceKeyIdSrc[" + deviceKeyIdSrc + "]");
        }

        if (deviceKeyIdSrc == null) {
            return null;
        }

        // For source "abc" and user serial 10 the hashed text is "abc@10". Its 64 hex characters
        // are then Base64-encoded as bytes, giving 88 characters including padding.
        String deviceKeyID = createHashString(deviceKeyIdSrc + "@" + String.valueOf(serialNumber));
        if(deviceKeyID != null){
            deviceKeyID = encodeToBase64(deviceKeyID.getBytes());
        }
        return deviceKeyID;
    }

    static long getSerialNumberForUser(@NonNull Context context) {
        long serialNumber;
        // Before API 17 the user serial is 0, so the key depends only on the identifier.
        if (VERSION.SDK_INT >= 17) {
            UserManager userManager = (UserManager) context.getSystemService(Context.USER_SERVICE);
            serialNumber = userManager.getSerialNumberForUser(Process.myUserHandle());
        } else {
            serialNumber = 0L;
        }
        return serialNumber;
    }

    static @Nullable
    String createHashString(@Nullable String baseString) {
        byte[] baseBytes = createHashBytes(baseString);
        if (baseBytes == null || baseBytes.length == 0) {
            return null;
        }

        StringBuilder sb = new StringBuilder();
        // b & 255 turns the signed byte into 0..255, so -1 gives "ff". Single-digit values get a
        // leading zero, so 10 gives "0a", which makes each byte exactly two characters.
        for (byte b : baseBytes) {
            String hex = Integer.toHexString(b & 255);
            if (hex.length() == 1) {
                sb.append('0');
            }

            sb.append(hex);
        }

        return sb.toString();
    }

    private static @Nullable
    byte[] createHashBytes(@Nullable String baseString) {
        byte[] hashBytes = null;
        if (baseString == null) {
            return null;
        }

        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            // getBytes uses the platform default charset, so the digest depends on how that
            // charset encodes the input.
            md.update(baseString.getBytes());
            hashBytes = md.digest();
        } catch (NoSuchAlgorithmException e) {
            KppLibLog.e(TAG, "MessageDigest.getInstance failed.", e);
        }

        return hashBytes;
    }

    static @Nullable
    String encodeToBase64(@Nullable byte[] baseBytes) {
        if (baseBytes == null || baseBytes.length == 0) {
            return null;
        }

        // URL_SAFE swaps '+' and '/' for '-' and '_', and NO_WRAP keeps the output on one line;
        // '=' padding is kept.
        return Base64.encodeToString(baseBytes, Base64.URL_SAFE | Base64.NO_WRAP);
    }

    // 戻り値: 1 = aST, 2 = Core, 0 = なし
    @Deprecated
    static int getValidPushPlatformVersion(@NonNull Context context) {
        // Here an installed aST package takes priority over the Core check, the reverse of the
        // two-argument overload.
        boolean isCore = isCore();
        boolean isASTInstalled = isPackageInstalled(context, AST_PACKAGE);
        KppLibLog.v(TAG, "aST installed[" + isASTInstalled + "] isCore[" + isCore + "]");

        if (isASTInstalled) {
            return KppLibConstants.KPP_VERSION1;
        } else if (isCore) {
            return KppLibConstants.KPP_VERSION2;
        } else {
            return KppLibConstants.KPP_VERSION_OUT_OF_SERVICE;
        }
    }

    static int getValidPushPlatformVersion(@NonNull Context context, boolean isCore) {
        KppLibLog.v(TAG, "aST isCore[" + isCore + "]");

        // A true isCore returns KPP_VERSION2 without looking for the aST package.
        if (isCore) {
            return KppLibConstants.KPP_VERSION2;
        } else {
            boolean isASTInstalled = isPackageInstalled(context, AST_PACKAGE);
            KppLibLog.v(TAG, "aST installed[" + isASTInstalled + "]");

            if (isASTInstalled) {
                return KppLibConstants.KPP_VERSION1;
            } else {
                return KppLibConstants.KPP_VERSION_OUT_OF_SERVICE;
            }
        }
    }

    static int getValidPushPlatformVersionWrapper(@NonNull Context context) {
        long isCoreState = KppLibSharedPrefManager.getInstance(context).getIsCoreState();

        // A stored 1 selects Core; any value other than -1 and 1, such as 0, is treated as not
        // Core.
        if (isCoreState == -1L) {
            //未判定時は従来処理
            return getValidPushPlatformVersion(context);
        } else if (isCoreState == 1L) {
            return getValidPushPlatformVersion(context,true);
        } else {
            return getValidPushPlatformVersion(context,false);
        }
    }

    static String getModelName() {
        String modelName = Build.MODEL;
        String productName = Build.PRODUCT;
        // Null, empty or "unknown" values are skipped, so MODEL wins, then PRODUCT, then
        // DEFAULT_MODEL.
        if (modelName != null && !modelName.equals("") && !modelName.equals("unknown")) {
            return modelName;
        } else {
            return productName != null && !productName.equals("") && !productName.equals("unknown") ? productName : DEFAULT_MODEL;
        }
    }

    static String getOsVersion() {
        String osVer = Build.VERSION.RELEASE;
        if (osVer != null && !osVer.equals("") && !osVer.equals("unknown")) {
            return osVer;
        } else {
            return DEFAULT_OS_VER;
        }
    }

    @Nullable
    static String getDeviceKeyIdForAnalytics(@NonNull Context context) {
        // A stored key is returned as is; otherwise one is computed on each call, not stored here,
        // and may be null.
        String deviceKeyID = KppLibSharedPrefManager.getInstance(context).getDeviceKeyID();
        if (deviceKeyID == null) {
            deviceKeyID = createDeviceKeyID(context);
        }
        return deviceKeyID;
    }

    static String getGooglePlayServicesVersion(@NonNull Context context) {
        String version;
        try {
            // Returns the installed version name; a missing package gives the text "not found".
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
                    "com.google.android.gms", 0);
            version = packageInfo.versionName;
        } catch (NameNotFoundException e) {
            KppLibLog.e(TAG, "GooglePlayServices not found.", e);
            version = "not found";
        }

        return version;
    }

    static boolean isCore() {
        // True on API 14 and later unless Build.MODEL equals MODEL_NAME_XOOM.
        return isSdkVersionOverICS() && !isModelNameXoom();
    }

    private static boolean isModelNameXoom() {
        return isModelName(MODEL_NAME_XOOM);
    }

    public static boolean isModelName(String target) {
        String model = Build.MODEL;
        if (target != null) {
            // Exact, case-sensitive match against Build.MODEL; a null target is never a match.
            return target.equals(model);
        } else {
            return false;
        }
    }

    private static boolean isSdkVersionOverICS() {
        return VERSION.SDK_INT >= 14;
    }

    private static boolean isPackageInstalled(@Nullable Context context, @Nullable String packageName) {
        // A null context or a null or empty name counts as not installed without asking
        // PackageManager.
        if (context == null || !isStringValid(packageName)) {
            return false;
        }
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (NameNotFoundException e) {
            return false;
        }
    }

    private static boolean isStringValid(@Nullable String string) {
        return string != null && string.length() != 0;
    }
}
