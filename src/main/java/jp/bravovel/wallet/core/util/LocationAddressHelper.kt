/*
 * Covers the steps for reading the device position and acting on the result. It checks and
 * requests the fine and coarse location permissions and gets latitude and longitude through
 * FusedLocationProviderClient. It also builds a dialog that opens the app's system settings.
 * startGettingLocationAddress suppresses the missing-permission lint warning, so callers need the
 * permissions granted before calling it. It first tries the last known location, and only when
 * that is null does it check location settings and register a callback. The two request codes let
 * the hosting Activity or Fragment match the results that come back.
 */
package jp.bravovel.wallet.core.util

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.location.LocationManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.view.Window

import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.fragment.app.Fragment

import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationAvailability
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsResponse
import com.google.android.gms.location.SettingsClient
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.Task

import jp.bravovel.wallet.R

object LocationAddressHelper {
    /**
     * Passed to startResolutionForResult, so the Activity receives it in onActivityResult after
     * the settings resolution.
     */
    const val REQUEST_CHECK_SETTINGS = 0xFFF
    /**
     * Shared by both requestPermissions overloads, so onRequestPermissionsResult can match it
     * whichever one was used.
     */
    const val REQUEST_PERMISSIONS = 0xFF0

    fun checkPermissions(context: Context): Boolean {
        // Below API 23, permissions are granted at install, so this returns true without checking.
        // On later versions, both fine and coarse location must be granted.
        return (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) ||
            (PackageManager.PERMISSION_GRANTED == ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) &&
                PackageManager.PERMISSION_GRANTED == ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION))
    }

    fun requestPermissions(activity: Activity) {
        ActivityCompat.requestPermissions(
            activity,
            arrayOf(
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ),
            REQUEST_PERMISSIONS
        )
    }

    fun requestPermissions(fragment: Fragment) {
        // Uses Fragment.requestPermissions so the result goes to the fragment's
        // onRequestPermissionsResult rather than the Activity's.
        fragment.requestPermissions(
            arrayOf(
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ),
            REQUEST_PERMISSIONS
        )
    }

    /**
     * 位置情報の許可
     * 未許可かつ許可ダイアログを再表示すべき場合 true
     */
    fun shouldRedisplayPermissionDialog(activity: Activity): Boolean {
        val fineLocation = Manifest.permission.ACCESS_FINE_LOCATION
        // Only the fine-location rationale is checked. Android returns false before the first
        // request and after a permanent denial, so false here does not mean the permission is
        // granted.
        return !checkPermissions(activity) &&
            ActivityCompat.shouldShowRequestPermissionRationale(
                activity,
                fineLocation
            )
    }
    @SuppressLint("MissingPermission")
    fun startGettingLocationAddress(activity: Activity, fusedLocationClient: FusedLocationProviderClient, processLocationAddress: (Double, Double) -> Unit) {
        // The listener is tied to the activity, so it is removed when the activity stops.
        // processLocationAddress is called directly only when a cached location exists.
        fusedLocationClient.lastLocation?.addOnSuccessListener(activity, OnSuccessListener { location ->
            if (location != null) {
                processLocationAddress(location.latitude, location.longitude)
            } else {
                // Low-power request with a 10000 ms interval that may be delivered as often as
                // every 5000 ms.
                val locationRequest = LocationRequest.create()
                    .setPriority(LocationRequest.PRIORITY_LOW_POWER)
                    .setInterval(10000)
                    .setFastestInterval(5000)
                val builder = LocationSettingsRequest.Builder()
                    .addLocationRequest(locationRequest)

                val client: SettingsClient = LocationServices.getSettingsClient(activity)
                val task: Task<LocationSettingsResponse> = client.checkLocationSettings(builder.build())

                // Only a ResolvableApiException shows the system settings dialog, and any
                // exception from starting it is swallowed. Location updates below are requested
                // whatever the settings check returns.
                task.addOnFailureListener { exception ->
                    if (exception is ResolvableApiException) {
                        runCatching {
                            exception.startResolutionForResult(activity, REQUEST_CHECK_SETTINGS)
                        }
                    }
                }

                // Request location updates
                fusedLocationClient.requestLocationUpdates(locationRequest, object : LocationCallback() {
                    // Hands the first result to processLocationAddress and then unregisters this
                    // callback.
                    override fun onLocationResult(locationResult: LocationResult) {
                        // Use the location data
                        processLocationAddress(locationResult.lastLocation.latitude, locationResult.lastLocation.longitude)

                        // Stop location updates when done
                        fusedLocationClient.removeLocationUpdates(this)
                    }

                    // When location becomes unavailable, updates stop without calling
                    // processLocationAddress, so the caller gets no coordinates in that case.
                    override fun onLocationAvailability(locationAvailability: LocationAvailability?) {
                        locationAvailability?.let {
                            if (!it.isLocationAvailable) {
                                // Remove location updates if location is not available
                                fusedLocationClient.removeLocationUpdates(this)
                            }
                        }
                    }
                }, null)  // Pass null for Looper param to use the calling thread's looper
            }
        })
    }

    /**
     * Both buttons share one listener keyed on the button pressed. Negative runs processClose, and
     * positive opens the app details settings.
     */
    fun createLocationAddressSettingDialog(
        context: Context,
        processClose: () -> Unit,
    ): AlertDialog = createNoTitleAlertDialog(
        context = context,
        message = context.getString(R.string.permission_dialog_message_location_address_setting),
        negativeText = context.getString(R.string.permission_dialog_button_cancel),
        positiveText = context.getString(R.string.permission_dialog_button_setting),
        dialogClickListener = { _, which ->
            when (which) {
                DialogInterface.BUTTON_NEGATIVE -> {
                    processClose()
                }

                DialogInterface.BUTTON_POSITIVE -> {
                    startAppSetting(context)
                }
            }
        },
    )

    fun isGPSEnabled(context: Context?): Boolean {
        // Returns false for a null context, a missing LocationManager, or any exception from the
        // query. Only the GPS provider is checked, not network-based location.
        return runCatching {
            context?.let {
                val locationManager = it.getSystemService(Context.LOCATION_SERVICE) as? LocationManager
                locationManager?.isProviderEnabled(LocationManager.GPS_PROVIDER)
            } ?: false
        }.getOrDefault(false)
    }

    private fun createNoTitleAlertDialog(
        context: Context,
        message: String, negativeText: String = "",
        positiveText: String,
        dialogClickListener: DialogInterface.OnClickListener,
    ): AlertDialog {
        // setCancelable(false) means the back key cannot close the dialog, so the user must press
        // one of its buttons.
        val dialog = AlertDialog.Builder(context)
            .setMessage(message)
            .setNegativeButton(negativeText, dialogClickListener)
            .setPositiveButton(positiveText, dialogClickListener)
            .setCancelable(false)
            .create()
        // Removes the title area so that only the message is shown.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        return dialog
    }

    private fun startAppSetting(context: Context) {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        // The "package" scheme URI points the settings screen at this app's details page, where
        // location permission can be granted by hand.
        val uri: Uri = Uri.fromParts("package", context.packageName, null)
        intent.data = uri
        context.startActivity(intent)
    }
}
