/*
 * Connects the AltBeacon ranging service to ZBeaconManager: start() installs a single beacon
 * layout, sets scan periods and binds, and ranging begins only if the service connects while still
 * enabled. Each ranging callback keeps the beacons ZParser returns, groups them by uuid and major,
 * and keeps the strongest signal per group. Against the in and out thresholds it then records OUT
 * and IN packages in the manager's shared beaconMap, sending new ones and resending changed or
 * stale ones. The manager's scheduler removes entries that time out.
 */
package com.dordavel.sdk_ibeacon_android.lib;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconConsumer;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;

class ZNotifier implements RangeNotifier, BeaconConsumer {

    private ZBeaconManager zBeaconManager;

    private BeaconManager beaconManager;
    private Region region;

    /**
     * Null until setRssi is called; refresh then falls back to the default thresholds.
     */
    private Integer in;
    private Integer out;

    /**
     * Makes repeated start or stop calls no-ops, and tells onBeaconServiceConnect whether ranging
     * is still wanted.
     */
    private boolean enable = false;

    ZNotifier(ZBeaconManager zBeaconManager) {
        L.d("init ZNotifier");

        this.zBeaconManager = zBeaconManager;
    }

    void start() {
        if (enable) {
            return;
        }

        L.w("Start");

        this.enable = true;

        // Null identifiers match any beacon; the package id only names the region.
        region = new Region(zBeaconManager.getPackageId(), null, null, null);

        beaconManager = BeaconManager.getInstanceForApplication(this.getApplicationContext());
        // Clearing first leaves this layout as the only parser: a 4-byte matcher, a 16-byte first
        // identifier, two 2-byte identifiers and a power byte at offset 24.
        beaconManager.getBeaconParsers().clear();
        beaconManager.getBeaconParsers().add(new ZParser().setBeaconLayout("m:0-3=4c000215,i:4-19,i:20-21,i:22-23,p:24-24"));

        beaconManager.setForegroundBetweenScanPeriod(Const.BEWEEN_SCAN_PERIOD);
        beaconManager.setForegroundScanPeriod(Const.SCAN_PERIOD);
        beaconManager.setBackgroundBetweenScanPeriod(Const.BEWEEN_SCAN_PERIOD);
        beaconManager.setBackgroundScanPeriod(Const.SCAN_PERIOD);

        // Binding is asynchronous, so ranging starts later in onBeaconServiceConnect.
        beaconManager.bind(this);
    }

    void stop() {
        if(!enable) {
            return;
        }

        L.w("Stop");
        this.enable = false;

        // enable is already cleared, so errors from stopping ranging or unbinding are only logged.
        try {
            beaconManager.stopRangingBeaconsInRegion(region);
            beaconManager.unbind(this);
        } catch (Exception e) {
            L.e(e.getMessage());
        }
    }

    void setBeaconManagerDisabled() {
        // Before the first start() there is no BeaconManager and nothing changes; only the wait
        // between scans is lengthened, while the scan period stays the same.
        if (beaconManager != null) {
            beaconManager.setForegroundBetweenScanPeriod(Const.DISABLED_BETWEEN_SCAN_PERIOD);
            beaconManager.setBackgroundBetweenScanPeriod(Const.DISABLED_BETWEEN_SCAN_PERIOD);

            try {
                beaconManager.updateScanPeriods();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onBeaconServiceConnect() {
        L.w("onBeaconServiceConnect " + enable);

        // stop() may run between bind and connect, in which case nothing is ranged.
        if (enable) {
            beaconManager.setRangeNotifier(this);

            try {
                beaconManager.startRangingBeaconsInRegion(region);
            } catch (Exception e) {
                L.e(e.getMessage());
            }
        }
    }

    @Override
    public Context getApplicationContext() {
        return zBeaconManager.getApplicationContext();
    }

    @Override
    public void unbindService(ServiceConnection serviceConnection) {
        L.w("unbindService");
        getApplicationContext().unbindService(serviceConnection);
    }

    @Override
    public boolean bindService(Intent intent, ServiceConnection serviceConnection, int i) {
        L.w("bindService");
        return getApplicationContext().bindService(intent, serviceConnection, i);
    }

    public boolean isBluetoothEnabled() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        return bluetoothAdapter != null && bluetoothAdapter.isEnabled();
    }

    @Override
    public void didRangeBeaconsInRegion(Collection<Beacon> collection, Region region) {
        L.i("didRangeBeaconsInRegion");

        // Results are dropped while Bluetooth is off or when the device has no adapter.
        if(isBluetoothEnabled()) {
            refresh(collection);
        }
    }

    private void refresh(Collection<Beacon> beacons) {
        L.i("refresh");

        if (beacons == null) {
            return;
        }


        L.i("Refreshed: " + beacons.size() + " " + zBeaconManager.getPackageId());
        for (Beacon beacon : beacons) {
            L.i(" " + beacon.getId1() + " " + beacon.getId2() + " " + beacon.getId3() + " " + beacon.getRssi());
        }

        // One timestamp covers the whole callback, so every package created or resent from this
        // batch carries the same time.
        Long time = Utils.getMicroSecond();

        L.i("Zip with major");
        Map<String, ArrayList<ZBeacon>> majorBeaconMap = new HashMap<>();

        for (Beacon beacon : beacons) {
            L.i("Zipping beacon: " + beacon.getServiceUuid());
            // Beacons for which ZParser returns null are skipped.
            ZBeacon zBeacon = ZParser.parseExtraData(beacon, zBeaconManager.getUuid());

            if (zBeacon != null) {
                if (majorBeaconMap.get(zBeacon.getKey()) == null) {
                    majorBeaconMap.put(zBeacon.getKey(), new ArrayList<ZBeacon>());
                }

                majorBeaconMap.get(zBeacon.getKey()).add(zBeacon);
            }
        }

        L.i("Find max rssi");
        List<ZBeacon> uniqueBeaconList = new ArrayList<>();

        // Keeps one beacon per uuid and major: minors 1 and 2 with rssi -70 and -60 leave the -60
        // one, and ties keep the first seen.
        for (ArrayList<ZBeacon> beaconsOfMajor : majorBeaconMap.values()) {
            if (beaconsOfMajor.size() == 0) {
                continue;
            }

            ZBeacon maxBeacon = beaconsOfMajor.get(0);
            L.i("Find max rssi beacon: " + maxBeacon.getBeaconUuid() + " " + maxBeacon.getMajor());

            for (ZBeacon beacon : beaconsOfMajor) {
                if (maxBeacon.getRssi() < beacon.getRssi()) {
                    maxBeacon = beacon;
                }
            }

            uniqueBeaconList.add(maxBeacon);
        }

        L.i("Current candidate beacons count: " + uniqueBeaconList.size());

        for (ZBeacon zBeacon : uniqueBeaconList) {
            int in = (this.in != null) ? this.in : Const.DEFAULT_IN_RSSI;
            int out = (this.out != null) ? this.out : Const.DEFAULT_OUT_RSSI;

            L.i(String.format("Target rssi: In %d, Out %d", in, out));
            L.i(String.format("Beacon rssi: %d", zBeacon.getRssi()));

            // With in -65 and out -80, rssi -70 records only OUT, -60 records OUT and IN, and -85
            // records nothing. IN is checked only inside OUT, so if in were below out, a beacon
            // between the two would record neither.
            if (zBeacon.getRssi() >= out) {
                L.i("Beacon " + zBeacon.getBeaconUuid() + " attached out");
                addBeaconToMap(zBeacon, time, Area.OUT);

                if (zBeacon.getRssi() >= in) {
                    L.i("Beacon " + zBeacon.getBeaconUuid() + " attached in");
                    addBeaconToMap(zBeacon, time, Area.IN);
                }
            }
        }
    }

    private void addBeaconToMap(ZBeacon beacon, Long timestamp, Area area) {
        // Separate keys per area let the same group be in OUT and IN at once.
        String key = beacon.getKey(area);

        L.i("Already contains: " + zBeaconManager.getBeaconMap().containsKey(key));

        // A first sighting in this area creates, stores and sends a package at once.
        if (!zBeaconManager.getBeaconMap().containsKey(key)) {
            ZPackage zp = new ZPackage(beacon, timestamp, area);
            zBeaconManager.getBeaconMap().put(key, zp);
            zBeaconManager.sendBeacon(zp);

        } else {
            ZPackage zp = zBeaconManager.getBeaconMap().get(key);
            Long current = Utils.getMicroSecond();

            // A stored package without a minor never counts as changed.
            boolean minorChanged = zp.getMinor() != null && !zp.getMinor().equals(beacon.getMinor());
            boolean minorIntervalExpired = current - zp.getTs() >= Const.RESEND_SAME_MINOR_EXPIRE_TIMEOUT;

            L.i("Last saved at    : " + zp.getTs());
            L.i("Current scaned at: " + zp.getTs());
            L.i("Minor changed:     " + minorChanged);

            // ts advances only when the package is resent, so the manager's timeout sweep measures
            // from the last send rather than the last sighting.
            if (minorChanged || minorIntervalExpired) {
                zp.setRssi(beacon.getRssi());
                zp.setTs(timestamp);

                zp.setMinor(beacon.getId3());

                zBeaconManager.sendBeacon(zp);
            }
        }
    }

    /**
     * Stored as boxed values so refresh can tell unset from set; the new thresholds apply from the
     * next ranging callback.
     */
    void setRssi(int in, int out) {
        this.in = in;
        this.out = out;
    }
}
