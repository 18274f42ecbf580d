/*
 * Decides whether the camera permission flow should send the user to a settings dialog. Each
 * camera request saves a true flag in the default SharedPreferences, keyed by the permission name.
 * The settings-dialog checks later read that flag together with
 * shouldShowRequestPermissionRationale. reset removes the flag, so the next check behaves as if no
 * request had been made.
 */
package jp.bravovel.wallet.util

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.preference.PreferenceManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

object RequestPermissionHelper {

    /**
     * True only when CAMERA is granted at the moment of the call; a denied or never-requested
     * permission both give false.
     */
    fun checkSelfCameraPermission(context: Context): Boolean {
        return ContextCompat
                .checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
    }

    fun requestCameraPermissions(fragment: Fragment) {
        val permissions = arrayOf(Manifest.permission.CAMERA)
        // Request code 2 comes back in the fragment's permission result callback, so the caller's
        // handler must check for the same number.
        val requestCode = 2

        fragment.requestPermissions(permissions, requestCode)

        // The flag is saved right after the request is sent, not when the result arrives. If the
        // fragment has no context, for example when it is detached, nothing is recorded.
        callSave(fragment.context, Manifest.permission.CAMERA)
    }

    fun requestCameraPermissions(activity: Activity) {
        val permissions = arrayOf(Manifest.permission.CAMERA)
        // Same request code as the Fragment overload, so one result handler can serve both paths.
        val requestCode = 2

        ActivityCompat.requestPermissions(activity, permissions, requestCode)

        callSave(activity, Manifest.permission.CAMERA)
    }

    fun shouldShowCameraSettingDialog(fragment: Fragment): Boolean {
        // Flag set and rationale false gives true. Flag set and rationale true gives false. With
        // no flag, the rationale value is returned as is.
        return if (isCallSave(fragment.context, Manifest.permission.CAMERA)) {
            !fragment.shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)
        } else {
            fragment.shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)
        }
    }

    fun shouldShowCameraSettingDialog(activity: Activity): Boolean {
        return if (isCallSave(activity, Manifest.permission.CAMERA)) {
            !ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.CAMERA)
        } else {
            ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.CAMERA)
        }
    }

    /**
     * Nothing happens for a null context or a missing key, so calling reset more than once is
     * harmless.
     */
    fun reset(context: Context?, permission: String) {
        if (context != null && hasKey(context, permission)) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().remove(permission).apply()
        }
    }

    private fun callSave(context: Context?, permission: String) {
        if (context != null) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(permission, true).apply()
        }
    }

    /**
     * A null context reads as "never requested", which sends shouldShowCameraSettingDialog down
     * its else branch.
     */
    private fun isCallSave(context: Context?, permission: String): Boolean {
        return if (context != null) {
            PreferenceManager.getDefaultSharedPreferences(context).getBoolean(permission, false)
        } else {
            false
        }
    }

    private fun hasKey(context: Context?, permission: String): Boolean {
        return if (context != null) {
            PreferenceManager.getDefaultSharedPreferences(context).contains(permission)
        } else {
            false
        }
    }
}
