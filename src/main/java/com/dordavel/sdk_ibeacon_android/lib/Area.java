/*
 * Gson writes and reads these constants as the JSON strings "in" and "out".
 */
package com.dordavel.sdk_ibeacon_android.lib;

import com.google.gson.annotations.SerializedName;

enum Area {
    @SerializedName("in") IN,
    @SerializedName("out") OUT
}
