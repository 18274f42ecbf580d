/*
 * Filters raw BLE advertisements to one frame layout and carries their trailing bytes through the
 * altbeacon Beacon as extra data fields, then turns those bytes back into typed values.
 * fromScanData runs at scan time: it checks the frame, lets BeaconParser build the Beacon, and
 * packs the bytes from offset 30 onward into longs. parseExtraData later unpacks them into a
 * ZBeacon. It walks length-type records and copies MAC address and version entries onto the
 * beacon.
 */
package com.dordavel.sdk_ibeacon_android.lib;

import android.bluetooth.BluetoothDevice;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconParser;

class ZParser extends BeaconParser {

    private static final String BEACON_PREFIX = "4c000215";

    @Override
    public Beacon fromScanData(byte[] bytes, int rssi, BluetoothDevice device) {
        // Anything under 31 bytes is rejected before the prefix is read; the packing loop below
        // starts at offset 30.
        if (bytes.length < 31) return null;
        // Four bytes starting at offset 5, as hex, compared case-insensitively with BEACON_PREFIX.
        String beacon = ByteConverter.bytesToHex(bytes, 5, 4);
        if (!beacon.equalsIgnoreCase(BEACON_PREFIX)) return null;
        Beacon iBeacon = super.fromScanData(bytes, rssi, device);
        if (iBeacon == null) return null;
        List<Long> dataFields = new ArrayList<>();
        // Packs the bytes in 8-byte chunks from offset 30; a 40-byte frame gives chunks starting
        // at 30 and 38.
        for (int i = 30; i < bytes.length; i += 8) dataFields.add(ByteConverter.bytesToNumber(bytes, i, 8));
        iBeacon.setExtraDataFields(dataFields);
        return iBeacon;
    }

    static ZBeacon parseExtraData(Beacon beacon, String group) {
        ZBeacon parsed = new ZBeacon(beacon);
        // Returns null unless the beacon's UUID equals group, so a null group always yields null.
        if (group == null || !group.equals(parsed.getBeaconUuid())) return null;
        byte[] bytes = ByteConverter.longListToBytes(beacon.getExtraDataFields());
        parsed.setBytes(bytes);
        List<AdBle> adBles = new ArrayList<>();
        // Each record is a length byte followed by that many bytes, the first being the type. A
        // length byte above 127 reads as negative and ends the walk, as do zero, a missing type
        // byte or an INVALID type.
        for (int i = 0; i < bytes.length; ) {
            byte length = bytes[i++];
            if (length <= 0 || i >= bytes.length) break;
            AdBle.Type type = AdBle.Type.parseType(bytes[i]);
            if (type == AdBle.Type.INVALID) break;
            if (type == AdBle.Type.SERVICE_DATA) {
                // Inside service data, the scan starts three bytes past the type byte and reads
                // sub-entries: a type byte, then 6 bytes for a MAC address or 2 for a version. Any
                // other sub-type jumps to the end of the record.
                for (int j = i + 3; j < i + length && j < bytes.length; ) {
                    AdBle.Type t = AdBle.Type.parseType(bytes[j]);
                    if (t == null) break;
                    switch (t) {
                        case MAC_ADDRESS:
                            // Arguments evaluate left to right: with j at 10 the range is 11 to
                            // 17, six bytes, and j ends at 17, just past them.
                            adBles.add(new AdBle(Arrays.copyOfRange(bytes, ++j, j += 6), 6, t));
                            break;
                        case VERSION:
                            adBles.add(new AdBle(Arrays.copyOfRange(bytes, ++j, j += 2), 2, t));
                            break;
                        default:
                            j = i + length;
                            break;
                    }
                }
            } else if (type != null) adBles.add(new AdBle(Arrays.copyOfRange(bytes, i + 1, i + length), length, type));
            i += length;
        }
        // Only MAC address and version entries change the ZBeacon; a later entry of the same type
        // overwrites an earlier one.
        for (AdBle adBle : adBles) {
            switch (adBle.getType()) {
                case MAC_ADDRESS:
                    parsed.setSquareAddress(adBle.getHex());
                    break;
                case VERSION:
                    parsed.setVersion(adBle.getInteger());
                    break;
            }
        }
        return parsed;
    }

    private static final char[] HEX_ARRAY = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

}
