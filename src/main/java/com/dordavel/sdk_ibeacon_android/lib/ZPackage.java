/*
 * Holds one beacon sighting plus device and app context, with fields carrying Gson wire names so
 * the record can be serialized to JSON. The constructor fills the beacon part from a ZBeacon and
 * marks it as an ENTER event. The chaining setters, setCustomerId through setDevice, add the
 * context afterwards. Plain setters update timestamp, minor, RSSI and event on an existing record,
 * and the string getters format the beacon fields for display or logging.
 */
package com.dordavel.sdk_ibeacon_android.lib;

import com.google.gson.annotations.SerializedName;

import org.altbeacon.beacon.Identifier;

class ZPackage {

    @SerializedName("customer_id")
    private String customer_id;
    @SerializedName("package_id")
    private String package_id;
    @SerializedName("ad_id")
    private String ad_id;
    @SerializedName("wifi_mac")
    private String wifi_mac;
    @SerializedName("sdk_version")
    private String sdkVersion = "1.0.9";
    @SerializedName("os")
    private String os;
    @SerializedName("device")
    private String device;
    /**
     * Boxed so it can be absent; getTs maps null to 0.
     */
    @SerializedName("ts")
    private Long ts;

    @SerializedName("ibeacon_uuid")
    private String ibeacon_uuid;
    @SerializedName("major")
    private Integer major;
    @SerializedName("minor")
    private Integer minor;
    @SerializedName("rssi")
    private Integer rssi;
    @SerializedName("event")
    private Event event;
    @SerializedName("area")
    private Area area;


    /**
     * Major and minor are parsed from the identifiers' text, so each must print as a decimal
     * integer or Integer.valueOf throws NumberFormatException.
     */
    ZPackage(ZBeacon beacon, Long timestamp, Area area) {
        this.ts = timestamp;
        this.ibeacon_uuid = beacon.getId1().toString();
        this.major = Integer.valueOf(beacon.getId2().toString());
        this.minor = Integer.valueOf(beacon.getId3().toString());
        this.rssi = beacon.getRssi();
        this.event = Event.ENTER;
        this.area = area;
    }

    Long getTs() {
        // Guards the unboxing, so a missing timestamp reads as 0 instead of throwing
        // NullPointerException.
        return ts == null ? 0 : ts;
    }

    void setTs(Long timestamp) {
        this.ts = timestamp;
    }

    void setMinor(Identifier minor) {
        // The same decimal-text rule as the constructor applies here.
        this.minor = Integer.valueOf(minor.toString());
    }

    void setRssi(Integer rssi) {
        this.rssi = rssi;
    }

    void setEvent(Event event) {
        this.event = event;
    }

    ZPackage setCustomerId(String customerId) {
        this.customer_id = customerId;
        return this;
    }

    ZPackage setAdId(String adId) {
        this.ad_id = adId;
        return this;
    }

    ZPackage setWifiMac(String wifiMac) {
        // A fixed placeholder MAC is stored as null so it is left out. A null argument throws
        // NullPointerException because equals is called on it.
        if (wifiMac.equals("02:00:00:00:00:00")) this.wifi_mac = null;
        else this.wifi_mac = wifiMac;
        return this;
    }

    ZPackage setPackageId(String packageId) {
        this.package_id = packageId;
        return this;
    }

    ZPackage setOs(String os) {
        this.os = os;
        return this;
    }

    ZPackage setDevice(String device) {
        this.device = device;
        return this;
    }

    String getPackageInfo() {
        // Fields are space-separated in the order uuid, major, minor, rssi, area, event; e.g.
        // major 100, minor 7 and rssi -65 appear as "100 7 -65".
        return String.format("%s %s %s %d %s %s", ibeacon_uuid, major, minor, rssi, area, event);
    }

    String getInfoLine1() {
        return String.format("[%s] %s", event, ibeacon_uuid);
    }

    String getInfoLine2() {
        return String.format("M: %s, m: %s, R: %d", major, minor, rssi);
    }

    String getBeaconUuid() {
        return ibeacon_uuid;
    }

    String getMajor() {
        // String.valueOf gives the text "null" when the field is unset.
        return String.valueOf(major);
    }

    String getMinor() {
        return String.valueOf(minor);
    }

    String getArea() {
        // Throws NullPointerException if the record was built with a null area.
        return area.name();
    }



}
