/*
 * Gson writes and reads these constants as the JSON strings "enter" and "leave".
 */
package com.dordavel.sdk_ibeacon_android.lib;

import com.google.gson.annotations.SerializedName;

public enum Event {
    @SerializedName("enter") ENTER,
    @SerializedName("leave") LEAVE
}
