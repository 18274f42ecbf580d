/*
 * Chooses production or staging hosts in ServiceFactory; DEVELOPMENT maps to staging.
 */
package com.dordavel.sdk_ibeacon_android.lib;

public enum Target {
    PRODUCTION, DEVELOPMENT
}
