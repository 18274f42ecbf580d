package jp.bravovel.wallet;

/**
 * Filled in by KSLJava.KSLGetFileInfo for an open handle. Every field stays 0 until that call succeeds.
 */
public class KSLFileInfo {
    public long KFI_size; /* データ長（ヘッダを除く） */
    public int KFI_header_len; /* KSFファイルのヘッダ長 */

    public KSLFileInfo(){
        KFI_size = 0; /* データ長（ヘッダを除く） */
        KFI_header_len = 0; /* KSFファイルのヘッダ長 */
    }
}
