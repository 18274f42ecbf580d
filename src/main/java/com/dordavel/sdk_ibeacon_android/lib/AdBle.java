/*
 * Holds one typed field taken from a BLE advertisement: its raw bytes, how many of them count, and
 * a Type that maps the field's type code. getHex and getInteger read only the first length bytes.
 */
package com.dordavel.sdk_ibeacon_android.lib;

class AdBle {
    private byte[] bytes;
    private int length;
    private Type type;

    enum Type {
        SERVICE_DATA(0x16), UUID(0x03), MAC_ADDRESS(0x4D), VERSION(0x56), INVALID(0);

        private int type;

        Type(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }

        /**
         * Matches the byte against each constant's code. For example, 0x4D gives MAC_ADDRESS, and
         * any code not listed gives INVALID.
         */
        public static Type parseType(byte type) {
            Type[] types = Type.values();
            for (Type t : types) {
                if (t.getType() == type) {
                    return t;
                }
            }
            return INVALID;
        }
    }

    public byte[] getBytes() {
        return bytes;
    }

    public int getLength() {
        return length;
    }

    Type getType() {
        return type;
    }

    String getHex() {
        if (length == 0) {
            return "";
        }
        return ByteConverter.bytesToHex(bytes, 0, length);
    }

    int getInteger() {
        if (length == 0) {
            return 0;
        }
        // Bytes are read big-endian, so {0x01, 0x02} gives 258; beyond four bytes the int cast
        // keeps only the low 32 bits.
        return (int) ByteConverter.bytesToNumber(bytes, 0, length);
    }

    AdBle(byte[] bytes, int length, Type type) {
        this.bytes = bytes;
        this.length = length;
        this.type = type;
    }
}
