/*
 * Wraps a ranged AltBeacon Beacon by copying its scan fields, and keeps its first three
 * identifiers as the uuid, major and minor strings; its keys group sightings by uuid and major,
 * optionally split per area.
 */
package com.dordavel.sdk_ibeacon_android.lib;

import org.altbeacon.beacon.Beacon;

class ZBeacon extends Beacon {

    private String beaconUuid;
    private String major;
    private String minor;
    private Area area;
    private String squareAddress;
    private String squareName;
    private byte[] bytes;
    private Long lastModify;
    private int version;

    public ZBeacon(Beacon src) {
        super();

        mBeaconTypeCode = src.getBeaconTypeCode();
        mBluetoothAddress = src.getBluetoothAddress();
        mBluetoothName = src.getBluetoothName();
        mDistance = src.getDistance();
        mIdentifiers = src.getIdentifiers();
        mManufacturer = src.getManufacturer();
        mRssi = src.getRssi();
        mServiceUuid = src.getServiceUuid();
        mTxPower = src.getTxPower();

        // getId1 to getId3 read the first three identifiers, so src must carry at least three, as
        // the three-identifier layout set in ZNotifier provides.
        beaconUuid = src.getId1().toString();
        major = src.getId2().toString();
        minor = src.getId3().toString();
    }

    public String getBeaconUuid() {
        return beaconUuid;
    }

    public String getMajor() {
        return major;
    }

    public String getMinor() {
        return minor;
    }

    @Override
    public int getRssi() {
        return mRssi;
    }

    public String getKey() {
        // Minor is left out, so every minor under one uuid and major shares a key; ZNotifier uses
        // this to keep only the strongest signal.
        return String.format("%s:%s", getId1(), getId2());
    }

    public String getKey(Area area) {
        // The area is appended through its toString, which gives separate map entries for the IN
        // and OUT zones of the same group.
        return String.format("%s:%s:%s", getId1(), getId2(), area);
    }

    public void setSquareAddress(String squareAddress) {
        this.squareAddress = squareAddress;
    }

    public void setBytes(byte[] bytes) {
        this.bytes = bytes;
    }

    public void setVersion(int version) {
        this.version = version;
    }
}
