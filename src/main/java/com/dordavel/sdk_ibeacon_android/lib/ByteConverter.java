/*
 * Static helpers that turn a byte range into hex text or a big-endian number, and a list of longs
 * into one flat byte array.
 */
package com.dordavel.sdk_ibeacon_android.lib;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

class ByteConverter {
    static String bytesToHex(byte[] bytes, int offset, int length) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < length; i++) {
            int idx = offset + i;
            // A range that runs past the end of the array is cut short, so the hex string can be
            // shorter than 2 × length characters.
            if (idx >= bytes.length) {
                break;
            }
            builder.append(String.format("%02x", bytes[idx]));
        }

        return builder.toString();
    }

    static long bytesToNumber(byte[] bytes, int offset, int length) {
        long result = 0;
        for (int i = 0; i < length; i++) {
            // The shift happens even for indexes past the end, so missing bytes count as zero:
            // {0x01} with length 2 gives 0x0100 = 256.
            result = result << 8;
            int idx = offset + i;
            if (idx < bytes.length) {
                result |= (bytes[idx] & 0xff);
            }
        }

        return result;
    }

    static byte[] longListToBytes(List<Long> longs) {
        List<Byte> bytes = new ArrayList<Byte>();

        for (Long i : longs) {
            // ByteBuffer is big-endian by default, so 1L becomes seven 0x00 bytes followed by
            // 0x01; a null element fails here when it is unboxed.
            byte[] ary = ByteBuffer.allocate(8).putLong(i).array();
            List<Byte> byteAry = new ArrayList<Byte>();
            for (byte k : ary) {
                byteAry.add(k);
            }
            bytes.addAll(byteAry);
        }
        return toArray(bytes);
    }

    private static byte[] toArray(Collection<? extends Number> collection) {
        Object[] boxedArray = collection.toArray();
        int len = boxedArray.length;
        byte[] array = new byte[len];
        for (int i = 0; i < len; i++) {
            array[i] = ((Number) checkNotNull(boxedArray[i])).byteValue();
        }
        return array;
    }

    private static <T> T checkNotNull(T reference) {
        if (reference == null) {
            throw new NullPointerException();
        }
        return reference;
    }
}
