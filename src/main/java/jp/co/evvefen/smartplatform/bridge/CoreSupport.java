/*
 * Keeps process-wide static state: the Application stored by init and the time of the last
 * accepted tap. File and asset lookups return null until init has run, while login status and VTKT
 * lookups hand the stored Application to helper singletons. isFastDoubleClick debounces taps with
 * an 800 ms window.
 */
package jp.co.evvefen.smartplatform.bridge;

import android.app.Application;
import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import jp.bravovel.wallet.core.util.KSLHelper;
import jp.bravovel.wallet.core.util.VTKTHelper;
import jp.bravovel.wallet.util.LogUtil;
import jp.bravovel.wallet.util.StrUtil;

/**
 * コアサポートクラス.
 * <p></p>
 */
public class CoreSupport {
    /** コンテキスト. */
    private static Application applicationContext;

    /** 前回クリック日時. */
    private static long lastClickTime = 0L;

    /** 時間内のクリックを判定するための閾値. */
    private final static int CLICK_STEP = 800;

    /**
     * 初期化処理.
     */
    public static void init(Application application) {
        applicationContext = application;
    }

    /**
     * ドキュメントディレクトリ取得.
     *
     * @return ドキュメントディレクトリ
     */
    public static String getDocumentDirectoryPath() {
        if (applicationContext == null) {
            return null;
        }
        String path = applicationContext.getFilesDir().getAbsolutePath();
        // Guarantees a trailing slash so callers can append a file name directly, for example
        // ".../files" becomes ".../files/".
        if (!path.endsWith("/")) {
            path += "/";
        }
        return path;
    }

    /**
     * assets内のファイル内容を取得する.
     *
     * @param path assets内のファイルパス
     * @return ファイル内容
     */
    @Deprecated
    public static String getFileContents(String path) {
        if (applicationContext == null) {
            return null;
        }
        AssetManager as = applicationContext.getResources().getAssets();

        StringBuilder sb = new StringBuilder();
        InputStream is = null;
        BufferedReader br = null;
        try {
            is = as.open(path);
            br = new BufferedReader(new InputStreamReader(is));

            String line;
            // readLine drops line terminators and lines are appended with no separator, so an
            // asset holding "a", a newline, then "b" is returned as "ab".
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
        } catch (Exception e) {
            // Any failure, such as a missing asset, returns null rather than partial contents.
            LogUtil.e(e);
            return null;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                    // Ignore
                }
            }
            if (br != null) {
                try {
                    br.close();
                } catch (Exception e) {
                    // Ignore
                }
            }
        }
        return sb.toString();
    }

    /**
     * VTKT取得.
     * <p>
     * VTKTを使用する際は、VTKTLocalを取得しKSLのVTKTキーの箇所を抜き出すこと。
     * </p>
     *
     * @deprecated 使用しない
     * @return VTKT
     */
    @Deprecated
    public static String getVTKT(int seqNo) {
        String vtktLocal = getVTKTLocal(0);
        if (vtktLocal == null) {
            return null;
        }
        // Scans the ";"-separated elements and returns the first non-empty value KSLHelper finds
        // for the key "VTKT", or null if none has one.
        String[] elements = vtktLocal.split(";");

        for (String element : elements) {
            String value = KSLHelper.INSTANCE.getKeyWord(element, "VTKT");
            if (!StrUtil.isEmpty(value)) {
                return value;
            }
        }
        return null;
    }

    /**
     * VTKT（ローカル用）取得.
     *
     * @return VTKT
     */
    @Deprecated
    public static String getVTKTLocal(int seqNo) {
        return VTKTHelper.INSTANCE.getVTKTFull(applicationContext);
    }

    /**
     * ログイン済みのステータスを取得する.
     *
     * @return ログイン済みの場合、true、それ以外の時、false
     */
    public static boolean isLoggedStatus() {
        return VTKTHelper.INSTANCE.isLoggedStatus(applicationContext);
    }

    /**
     * 2つのタップイベント間が時間内か否かを取得する.
     *
     * @return 前回から時間が経っていなければ、true、それ以外の時、false
     */
    public static boolean isFastDoubleClick() {
        long currentTime = System.currentTimeMillis();
        long diff = currentTime - lastClickTime;

        // With CLICK_STEP at 800, after an accepted tap at 1000 ms a tap at 1500 (diff 500)
        // returns true and leaves lastClickTime at 1000, so a tap at 1900 (diff 900) is accepted;
        // rejected taps never extend the window. A diff of zero or below, as when the clock goes
        // back, counts as accepted, and the first call compares against 0 and is accepted.
        if (0 < diff && diff < CLICK_STEP) {
            return true;
        }

        lastClickTime = currentTime;
        return false;
    }
}
