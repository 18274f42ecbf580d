/*
 * Reports whether the device has usable internet access, and also has a private helper that labels
 * the current transport type. Both methods branch on API 23. Older versions read the deprecated
 * activeNetworkInfo, and newer ones read NetworkCapabilities. isConnected checks every network,
 * not just the active one, and ignores VPN networks.
 */
package jp.bravovel.wallet.core.util

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build

object NetworkHelper {
    fun isConnected(context: Context): Boolean {
        val manager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Before API 23, this reports whatever the active network says, with no validation check.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            val info = manager.activeNetworkInfo
            return if (info != null) {
                info.isConnected
            } else {
                false
            }
        } else {
            // Checks all networks; any network whose capabilities come back null is dropped.
            val networks = manager.allNetworks
            val networkCapabilities =
                networks
                    .mapNotNull(manager::getNetworkCapabilities)
            val netList =
                networkCapabilities
                    .filter() { !it.hasTransport(NetworkCapabilities.TRANSPORT_VPN) }
            if (netList.isNotEmpty()) {
                // INTERNET and VALIDATED must both be present on the same network. A Wi-Fi network
                // with INTERNET but not yet VALIDATED gives false unless another network passes.
                return netList.any { it.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) &&
                    it.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED) }
            } else {
                return false
            }
        }
    }

    private fun getConnectType(cm: ConnectivityManager): String {
        // Returned when a network exists but matches none of the cases. "No" is returned when
        // there is no network info or no capabilities.
        var connectType = "UnKnown"
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            val info = cm.activeNetworkInfo
            if (info != null) {
                when (info.type) {
                    ConnectivityManager.TYPE_ETHERNET -> {
                        return "Lan"
                    }
                    ConnectivityManager.TYPE_WIFI -> {
                        return "Wifi"
                    }
                    ConnectivityManager.TYPE_WIMAX -> {
                        return "WiMax"
                    }
                    ConnectivityManager.TYPE_BLUETOOTH -> {
                        return "Bluetooth"
                    }
                    ConnectivityManager.TYPE_MOBILE -> {
                        return "Mobile"
                    }
                    ConnectivityManager.TYPE_VPN -> {
                        return "VPN"
                    }
                    else -> return connectType
                }
            }
        } else {
            val capabilities = cm.getNetworkCapabilities(cm.activeNetwork)
            if (capabilities != null) {
                // Transports are checked in order, so a network with both Wi-Fi and VPN transports
                // is labelled "Wifi". "VPN" is returned only when none of the earlier transports
                // is present.
                when {
                    capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> {
                        return "Wifi"
                    }
                    capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> {
                        return "Mobile"
                    }
                    capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> {
                        return "Lan"
                    }
                    capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI_AWARE) -> {
                        return "WifiAware"
                    }
                    capabilities.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH) -> {
                        return "Bluetooth"
                    }
                    capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN) -> {
                        return "VPN"
                    }
                    else -> return connectType
                }
            }
        }
        return "No"
    }
}
