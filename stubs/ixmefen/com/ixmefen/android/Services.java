// Stands in for the analytics SDK's Services (com.ixmefen.android), absent from the tree: the platform services the SDK uses (app
// name and title, network state, persisted values, location and connectivity callbacks, Base64), implemented by
// AndroidServices.
package com.ixmefen.android;

abstract class Services {
    abstract String getAppName();

    abstract String getAppTitle();

    abstract String getReferrer();

    abstract boolean isOnline();

    abstract String getPersistedValue0(String key);

    String getPersistedValue(String key) {
        return getPersistedValue0(key);
    }

    abstract void putPersistedValue(String key, String value);

    abstract String getConnectionType();

    abstract void setOneTimeLocationCallback(GpsLocationListener listener);

    abstract void shutdown();

    abstract void setConnectivityChangeCallback(ConnectivityListener listener);

    abstract void runOnUiThread(Runnable run);

    public abstract String base64Encode(String input);

    public abstract String base64Decode(String input);

    public abstract String base64EncodeUrlSafe(String input);

    public abstract String base64DecodeUrlSafe(String input);
}
