/*
 * Holds the library version, key version, application group ID and KSF header length that
 * KSLJava.KSLGetLibInfo fills in; the constructor zeroes each field first.
 */
package jp.bravovel.wallet;

public class KSLLibInfo {
    public int KLI_version; /* ライブラリバージョン */
    public int KLI_key_version; /* 鍵バージョン */
    public int KLI_APG_ID; /* アプリケーショングループID */
    public int KLI_KSF_header_len; /* KSFファイルのヘッダ長 */

    public KSLLibInfo(){
        KLI_version = 0; /* ライブラリバージョン */
        KLI_key_version = 0; /* 鍵バージョン */
        KLI_APG_ID = 0; /* アプリケーショングループID */
        KLI_KSF_header_len = 0; /* KSFファイルのヘッダ長 */
    }
}
