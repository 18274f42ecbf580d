/*
 * Declares the Java side of a native file and memory encryption library: integer status codes,
 * cipher selectors, open modes, seek origins and the native entry points. Every native method
 * returns an int status, and only KSL_OK (0) means success. Extra results come back through
 * one-element arrays such as handle, count, pos and length, so callers allocate new int[1] or new
 * long[1] and read index 0 after checking the status. Reads and writes come in pairs, a Plain
 * variant and one without, each also in a positioned form.
 */
package jp.bravovel.wallet;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import java.io.ByteArrayInputStream;
import java.security.Key;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

public class KSLJava {

    static PackageManager pm;
    static PackageInfo pi;
    static WifiManager wm;
    static WifiInfo wi;
    static TelephonyManager tm;
    static CertificateFactory cf;
    static ByteArrayInputStream bais;
    static Certificate cert;
    static Signature sig;
    static Key key;

    /**
     * Errorコードを定義しています。
     */
    public final static int KSL_OK = 0;
    /**
     * Callers such as KSLOutputStream and KSLRandomAccessFile only compare against KSL_OK, and
     * they pass any other value on unchanged inside a KSLException.
     */
    public final static int KSL_ERR = 1;
    public final static int KSL_ERR_NOT_INITIALIZED = 2;
    public final static int KSL_ERR_INVALID_ARGUMENT = 3;
    public final static int KSL_ERR_NO_MEMORY = 4;
    public final static int KSL_ERR_CANT_DECRYPT = 5;
    public final static int KSL_ERR_KSF_HEADER = 6;
    public final static int KSL_ERR_CANT_INITIALIZE = 7;
    public final static int KSL_ERR_NO_ENTRY = 8;
    public final static int KSL_ERR_FILE_EXISTS = 9;
    public final static int KSL_ERR_NO_ACCESS = 10;
    public final static int KSL_ERR_DEVICE_IO = 11;
    public final static int KSL_ERR_INTR = 12;
    public final static int KSL_ERR_FILE_TOO_BIG = 13;
    public final static int KSL_ERR_NO_SPACE = 14;
    public final static int KSL_ERR_INVALID_ARGUMENT2 = 15;
    public final static int KSL_ERR_INTERNAL = 16;
    public final static int KSL_ERR_JNI = 17;
    public final static int KSL_ERR_BROKEN_FILE = 18;
    public final static int KSL_ERR_NO_SECURITY_INFO = 19;
    public final static int KSL_ERR_SECSYS0 = 20;
    public final static int KSL_ERR_SECSYS1 = 21;
    public final static int KSL_ERR_SECSYS2 = 22;
    public final static int KSL_ERR_SECSYS3 = 23;
    public final static int KSL_ERR_SECSYS4 = 24;
    public final static int KSL_ERR_SECSYS5 = 25;
    public final static int KSL_ERR_SECSYS6 = 26;
    public final static int KSL_ERR_SECSYS7 = 27;
    public final static int KSL_ERR_INVALID_HANDLE = 28;
    public final static int KSL_ERR_TOO_MANY_OPEN_FILES = 29;
    public final static int KSL_ERR_BAD_ENVIRONMENT0 = 30;
    public final static int KSL_ERR_BAD_ENVIRONMENT1 = 31;
    public final static int KSL_ERR_BAD_ENVIRONMENT2 = 32;
    public final static int KSL_ERR_BAD_ENVIRONMENT3 = 33;

    // 暗号方式の定義
    public final static int KSL_CIPHER_KC2 = 0x00000002;
    /**
     * These values go in the cipher argument of KSLOpenFile and KSLMemoryEncrypt. KSLMemoryDecrypt
     * has no cipher argument.
     */
    public final static int KSL_CIPHER_AES = 0x00000001;
    public final static int KSL_CIPHER_DEFAULT = 0x00000000;

    // オープンフラグの定義
    public final static int KSL_FLAGS_READ = 0x00000000;
    /**
     * The open modes are consecutive values, not bit flags, so they cannot be combined:
     * OPEN_EXISTING | OPEN_ALWAYS is 1 | 2 = 3, which equals CREATE_NEW.
     */
    public final static int KSL_FLAGS_OPEN_EXISTING = 0x00000001;
    public final static int KSL_FLAGS_OPEN_ALWAYS = 0x00000002;
    public final static int KSL_FLAGS_CREATE_NEW = 0x00000003;
    public final static int KSL_FLAGS_TRUNCATE_ALWAYS = 0x00000004;
    
    // シーク基準位置の定義
    public final static int KSL_SEEK_SET = 0x00000000;
    /**
     * These are the whence values for KSLSetPos. KSLRandomAccessFile.length seeks to offset 0 from
     * KSL_SEEK_END, then reads the position to get the size.
     */
    public final static int KSL_SEEK_CUR = 0x00000001;
    public final static int KSL_SEEK_END = 0x00000002;

    /**
     * jniを定義しています。
     */
    public static native int KSLGetLibInfo(KSLLibInfo lib_info);
    /**
     * Both take the environment as a plain Object, so the compiler checks nothing about what is
     * passed.
     */
    public static native int KSLInit(Object env);
    public static native int KSLFinish(Object env);
    /**
     * The opened handle comes back in handle[0]. It is the int that every per-file call below
     * takes.
     */
    public static native int KSLOpenFile(String path, int flags, int[] handle, int cipher);
    public static native int KSLClose(int handle);
    /**
     * count is a one-element array, so a byte count can pass between Java and the native side.
     */
    public static native int KSLRead(int handle, byte[] buffer, int []count);
    public static native int KSLReadPlain(int handle, byte[] buffer, int []count);
    public static native int KSLWrite(int handle, byte[] buffer, int []count);
    public static native int KSLWritePlain(int handle, byte[] buffer, int []count);
    /**
     * The Pos variants take an explicit long position as well as the handle.
     */
    public static native int KSLPosRead(int handle, byte[] buffer, long position, int []count);
    public static native int KSLPosReadPlain(int handle, byte[] buffer, long position, int []count);
    public static native int KSLPosWrite(int handle, byte[] buffer, long position, int []count);
    public static native int KSLPosWritePlain(int handle, byte[] buffer, long position, int []count);
    public static native int KSLFsync(int handle);
    /**
     * Fills the fields of a KSLFileInfo object that the caller has already created.
     */
    public static native int KSLGetFileInfo(int handle, KSLFileInfo info);
    public static native int KSLSetPos(int handle, long pos, int whence);
    /**
     * The position comes back in pos[0]. This is the value KSLRandomAccessFile.getFilePointer
     * reports.
     */
    public static native int KSLGetPos(int handle, long []pos);
    /**
     * length is a one-element array, so a size can come back along with the status.
     */
    public static native int KSLMemoryEncrypt(byte[] source, byte[] destination, int[] length, int cipher);
    public static native int KSLMemoryDecrypt(byte[] source, byte[] decryption, int[] length);
}
