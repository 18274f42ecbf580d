package jp.bravovel.wallet.util;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Scanner;

/**
 * ファイルの共通メソッド.
 *
 */
public class FileUtil {

    /**
     * ログファイル出力ディレクトリ名.
     */
    private static String mLogSavePath = "";

    /**
     * コンストラクタ.
     */
    private FileUtil() {

    }

    /**
     * ファイル内の文字列を返す（SJIS）.
     *
     * @param stream ファイルストリーム
     * @return String ファイル文字列
     * @throws IOException 例外発生時
     */
    public static String getFileContents(InputStream stream) throws IOException {
        // The default encoding is Shift_JIS.
        return getFileContents(stream, "SJIS");
    }

    /**
     * ファイル内の文字列を返す.
     *
     * @param stream ファイルストリーム
     * @param strEnc 文字コード
     * @return String ファイル文字列
     * @throws IOException 例外発生時
     */
    public static String getFileContents(InputStream stream, String strEnc) throws IOException {

        BufferedReader br = null;

        try {

            // An unknown encoding name throws UnsupportedEncodingException, which is an
            // IOException, so it is logged and rethrown with nothing to close.
            br = new BufferedReader(new InputStreamReader(stream, strEnc), 8 * 1024);

            String line = null;

            StringBuilder fileData = new StringBuilder();

            while ((line = br.readLine()) != null) {
                // Line breaks are normalised: every line, the last included, ends with "\n", so
                // "a\r\nb" becomes "a\nb\n".
                fileData.append(line + "\n");
            }

            return fileData.toString();

        } catch(IOException e){
            LogUtil.e(e);
            throw e;
        } finally {
            if (br != null) {
                // Closing the reader also closes the caller's stream. An exception from close
                // still propagates.
                br.close();
            }
        }
    }

    /*
     * 指定したパスにマウントされているか否か.
     * @return : boolean : true:マウントされている / false:されていない(又は取得エラー)
     */
    private static boolean isMounted(String path){

        Scanner scanner = null;

        try {
            File file = new File("/proc/mounts");
            scanner = new Scanner(new FileInputStream(file));
            while (scanner.hasNextLine()) {
                String line = scanner.nextLine();
                // Plain substring match against the whole mount line, so the path also matches any
                // longer path or option containing it.
                if (line.contains(path)) {
                    return true;
                }
            }
        } catch(FileNotFoundException e) {
            LogUtil.e(e);
            // A missing /proc/mounts surfaces as RuntimeException, not false.
            throw new RuntimeException(e);
        } finally {
            if(scanner != null) scanner.close();
        }
        return false;
    }

    /**
     * 「ドキュメントディレクトリ」取得.
     *
     * getFilesDirはパス末尾に/を付けてくれないため
     * 呼び出し側でいちいち処理しなくて良い様に自前でもチェックする
     *
     * @param context context
     * @return String ドキュメントディレクトリ
     */
    public static String getDocumentDirectoryPath(Context context){

        if (context == null) return null;
        String dirPath = context.getFilesDir().getAbsolutePath();
        // Guarantees one trailing slash so callers can append file names directly.
        if (!dirPath.endsWith("/")) dirPath += "/";
        return dirPath;

    }

}
