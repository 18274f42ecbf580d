/*
 * Encrypts strings with a fixed RSA public key that is embedded as space-separated hex text.
 * encrypt(String) turns the string into bytes and passes them to the private byte overload. That
 * overload parses the hex into an X.509 encoded key, rejects keys whose modulus is shorter than
 * MIN_KEY_LENGTH bits, and encrypts with RSA and OAEP padding. The result is returned as Base64
 * without line breaks. Null input, a rejected key and the caught cryptographic exceptions are
 * logged and come back as null, so callers must check for null. The key is parsed again on every
 * call.
 */
package com.lanretix.android.kpplib;

import android.util.Base64;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * Cryptographic operations for KppLib.
 */
final class KppLibCrypto {
    private static final String TAG = "KppLibCrypto";
    private static final String KEY_ALGORITHM = "RSA";
    private static final String TRANSFORMATION = "RSA/NONE/OAEPPADDING";
    /**
     * Compared with the bit length of the modulus; a 1024-bit key, for example, is turned into
     * null, and encryption then returns null.
     */
    private static final int MIN_KEY_LENGTH = 2000;
    /**
     * Each token must be exactly one two-digit hex byte separated by a single space, and each
     * continuation string starts with a space so that tokens do not run together where the strings
     * are joined.
     */
    private static final String PUBLIC_KEY_TEXT = ""
            + "30 82 01 22 30 0D 06 09 2A 86 48 86 F7 0D 01 01"
            + " 01 05 00 03 82 01 0F 00 30 82 01 0A 02 82 01 01 00"
            + " BC C7 9C 27 96 A4 09 3C 0E 0C 48 60 48 87 2F 57"
            + " DE 70 A5 74 C2 6F E7 C0 5C 97 0B D8 55 7A 30 12"
            + " 67 02 62 E9 9A E8 7F 55 B7 88 E8 C1 11 D3 AA C3"
            + " CE B9 11 DA D6 3F B3 9E 7F E9 A7 D6 EC 57 48 54"
            + " C7 55 69 01 33 AC 4A 5A F5 F9 45 37 3D 57 D0 89"
            + " F7 2D 1F BA 1E 26 0E C4 5E AF C2 EA 88 54 24 8D"
            + " 14 28 DB 1E 3F 48 FE EE 30 03 07 A1 87 7E 2F 29"
            + " A4 9B 9E B3 02 88 5A 23 1A FB 63 04 52 F2 B0 D6"
            + " 38 9F A7 DC 87 4A C6 82 68 89 73 F8 1A 0E 4C AA"
            + " 18 C1 E8 12 FB 04 86 5D AA 8E 52 B1 1D 73 F7 76"
            + " 93 39 6A 6E AE 1C 29 72 B3 EF BB DA DC 0F D0 3C"
            + " 55 62 BA 29 D3 1C BF A3 22 68 2D 46 E7 64 3B D5"
            + " 8A D9 9D DB 22 6B 82 9A 56 D4 E2 F0 56 DD CD 36"
            + " 44 13 C3 DE B4 4C 63 94 D2 EF 9E 60 C8 3C 86 CF"
            + " FF DF 0B 50 7E 92 89 3E 67 E8 46 12 73 46 AC A3"
            + " 0F CB 72 E8 5C 73 96 A8 72 AA CF 82 47 DE AA 43"
            + " 02 03 01 00 01";

    /** Encrypt data.
     * @param data data for encrypt
     * @return encrypted data as Base64 string
     */
    static String encrypt(String data) {
        if (data == null) {
            KppLibLog.w(TAG, "encrypt data is null");
            return null;
        }

        String ret = null;
        // getBytes() uses the platform default charset, which on Android is UTF-8.
        byte[] encryptedBytes = encrypt(data.getBytes());
        if (encryptedBytes != null) {
            // NO_WRAP puts the whole output on one line, with no line terminators.
            ret = Base64.encodeToString(encryptedBytes, Base64.NO_WRAP);
        }
        return ret;
    }

    /** Encrypt binary data.
     * @param data data for encrypt
     * @return encrypted bytes
     */
    private static byte[] encrypt(byte[] data){
        if (data == null) {
            KppLibLog.w(TAG, "encrypt data is null");
            return null;
        }

        byte[] enc = null;
        try {
            // Neither the cipher nor the key is cached; both are created again on every call.
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);

            PublicKey publicKey = generatePubKey(hexToByte(PUBLIC_KEY_TEXT));
            if (publicKey != null) {
                cipher.init(Cipher.ENCRYPT_MODE, publicKey);
                // With RSA, input longer than the key size allows raises
                // IllegalBlockSizeException, which the catch below turns into a null result.
                enc = cipher.doFinal(data);
            } else {
                KppLibLog.e(TAG, "publicKey is null");
            }
        } catch (NoSuchAlgorithmException
                | NoSuchPaddingException
                | InvalidKeyException
                | IllegalBlockSizeException
                | BadPaddingException e) {
            KppLibLog.e(TAG, "encrypt error", e);
        }

        return enc;
    }

    private static PublicKey generatePubKey(byte[] byteKey) {
        X509EncodedKeySpec keySpec = null;
        KeyFactory keyFactory = null;
        PublicKey publicKey = null;

        try {
            keyFactory = KeyFactory.getInstance(KEY_ALGORITHM);
            keySpec = new X509EncodedKeySpec(byteKey);
            publicKey = keyFactory.generatePublic(keySpec);
        } catch (IllegalArgumentException
                | NoSuchAlgorithmException
                | InvalidKeySpecException e) {
            // On any of these failures publicKey stays null.
            KppLibLog.e(TAG, "generatePublic error", e);
        }

        // Reject RSA keys that are too short
        if (publicKey instanceof RSAPublicKey) {
            int keyLength = ((RSAPublicKey) publicKey).getModulus().bitLength();
            if (keyLength < MIN_KEY_LENGTH) {
                publicKey = null;
            }
        }

        return publicKey;
    }

    private static byte[] hexToByte(String pubKeyText){
        // Splits on single spaces; a doubled space would give an empty token, and parseInt would
        // throw NumberFormatException, which no method here catches.
        String[] wks = pubKeyText.split(" ");
        byte[] pubKeyBytes = new byte[wks.length];
        for (int i = 0; i < wks.length; i++) {
            // parseInt reads each pair as 0 to 255, and the cast keeps the bit pattern, so "FF"
            // becomes 255 and then the byte -1.
            pubKeyBytes[i] = (byte) Integer.parseInt(wks[i], 16);
        }
        return pubKeyBytes;
    }
}
