/*
 * Reads device identity: the line-one phone number, only when READ_PHONE_STATE is granted, and the
 * model name from Build.MODEL.
 */
package com.lanretix.remotellmodule;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import androidx.core.content.PermissionChecker;

public final class RLLDeviceInfoUtil {

	public static String getPhoneNumber(Context context) {
		int result = PermissionChecker.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE);

		String phoneNumber = "";
		// The result is an empty string, never null, both when the permission is missing and when
		// getLine1Number returns null.
		if (result == PackageManager.PERMISSION_GRANTED) {
			TelephonyManager tMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			phoneNumber = tMgr.getLine1Number();
			if (phoneNumber == null) {
				phoneNumber = "";
			}
		}

		return phoneNumber;
	}

	public static String getModelName() {
		return Build.MODEL;
	}
}
