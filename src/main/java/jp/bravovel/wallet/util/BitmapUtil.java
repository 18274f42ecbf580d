package jp.bravovel.wallet.util;

import android.graphics.Bitmap;

/**
 * Bitmapのユーティリティ
 */
public class BitmapUtil {

    /**
     * 指定サイズに拡大・縮小したBitmapを返します。
     *
     * @param bitmap 元画像
     * @param width 幅(px)
     * @param height 高さ(px)
     * @return 拡大・縮小した画像 (元と同じサイズなら元の画像)
     */
    public static Bitmap resize(final Bitmap bitmap, final int width, final int height) {
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
