/*
 * Draws QR, Code 128 and NW7 (Codabar) codes from strings with ZXing as bitmaps, returning null on
 * empty input or a caught encoding error. Every call reads the system display metrics afresh: a
 * third of the screen width is the base size, and an xdpi-based centimetre conversion swaps in a 5
 * cm pixel count when the checks below trip. The Code 128 height is a fixed fraction of the QR
 * side, so changing the QR sizing also changes those bars. No state is kept between calls.
 */
package jp.bravovel.wallet.qr.domain

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Color
import android.util.DisplayMetrics

import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.WriterException
import com.google.zxing.common.BitMatrix
import com.google.zxing.oned.CodaBarWriter
import com.google.zxing.oned.Code128Writer
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel
import com.journeyapps.barcodescanner.BarcodeEncoder

import java.io.IOException

import jp.bravovel.wallet.util.LogUtil
import jp.bravovel.wallet.util.StrUtil

/**
 * QrCodeHelper
 * QRCodeファクトリクラス
 */
object QrCodeHelper {

    /** 1㎝. */
    private val ONE_CM = 1

    /** 5㎝. */
    private val FIVE_CM = 5

    /** 6㎝. */
    private val SIX_CM = 6

    /** インチ. */
    private val CM_OF_INCH = 2.54

    /** バーコード. */
    private val BAR_CODE_HEIGHT = 0.35


    /**
     * createQrCode QRコードを作成するMethod
     * 　画像サイズは端末サイズに応じてQRコードが作成されます
     *
     * @param data QRコード表示内容
     * @return Bitmap作成したQRコード
     */
    fun createQrCode(data: String?): Bitmap? {
        // Worked example at 1080 px wide and 400 xdpi: a third is 360 px and 6 cm is about 945 px,
        // so the QR is 360 x 360 after the Double is truncated here.
        val size = getQrCodeSize().toInt()
        LogUtil.d("w / h : $size")
        return try {
            val encoder = BarcodeEncoder()
            val hint: MutableMap<EncodeHintType, Any> = HashMap()
            // UTF-8 for the text bytes, no quiet zone so the bitmap holds only modules, and level
            // H, ZXing's highest error correction.
            hint[EncodeHintType.CHARACTER_SET] = "utf-8"
            hint[EncodeHintType.MARGIN] = 0
            hint[EncodeHintType.ERROR_CORRECTION] = ErrorCorrectionLevel.H
            encoder.encodeBitmap(data, BarcodeFormat.QR_CODE, size, size, hint)
        } catch (e: WriterException) {
            LogUtil.e(e)
            null
        }
    }

    /**
     * getBarCode Code128BarCodeWriterバーコードを作成するMethod
     *
     * @param oneTmBarCode バーコード表示内容
     * @return Bitmap作成したバーコード
     */
    fun createCode128BarCode(oneTmBarCode: String?): Bitmap? {
        if (StrUtil.isEmpty(oneTmBarCode)) {
            LogUtil.e("oneTmBarCode = $oneTmBarCode")
            return null
        }
        var bitMatrix: BitMatrix? = null
        try {
            val format = BarcodeFormat.CODE_128
            // At 1080 px wide and 400 xdpi the height is int(360 x 0.35) = 126 px, and since 2.25
            // cm (about 354 px) is below the 360 px third, the width is the 5 cm value, about 787
            // px.
            val h = getBarCodeHeightSize().toInt()
            val w = getBarCodeWidthSize().toInt()

            val writer = Code128Writer()
            bitMatrix = writer.encode(oneTmBarCode, format, w, h)

            val bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)

            // Copies the matrix pixel by pixel into an ARGB_8888 bitmap, set bits black and clear
            // bits white, so the cost grows with width times height.
            for (x in 0 until w) {
                for (y in 0 until h) {
                    bmp.setPixel(x, y, if (bitMatrix.get(x, y)) Color.BLACK else Color.WHITE)
                }
            }

            return bmp

        } catch (e: IOException) {
            LogUtil.e(e)
        } catch (e: WriterException) {
            LogUtil.e(e)
        }

        return null
    }

    /**
     * NW7バーコードを作成するメソッド
     * [EncodeHintType.MARGIN]
     * マージン値を0に設定して、バーコードの余白をなくします。
     * @param barcodeString バーコード表示内容
     * @param barcodeHeight バーコード高さ
     * @return バーコード
     */
    fun createNw7Barcode(barcodeString: String?, barcodeHeight: Int): Bitmap? {
        var bitMatrix: BitMatrix? = null
        if (StrUtil.isEmpty(barcodeString)) {
            LogUtil.d("barcodeString = $barcodeString")
            return null
        }
        try {
            val format = BarcodeFormat.CODABAR
            // The caller's height is in dp and is scaled by display density, e.g. 50 x 2.625 = 131
            // px after truncation; the width comes from the same helper as Code 128, so both
            // barcode kinds share one width on a given screen.
            val h = (barcodeHeight * Resources.getSystem().displayMetrics.density).toInt()
            val w = getBarCodeWidthSize().toInt()

            val hints = HashMap<EncodeHintType, Any>()
            // Unlike the Code 128 path, a zero margin hint is passed to the writer here.
            hints[EncodeHintType.MARGIN] = 0

            val codaBarWriter = CodaBarWriter()
            bitMatrix = codaBarWriter.encode(barcodeString, format, w, h, hints)
            val bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)

            for (x in 0 until w) {
                for (y in 0 until h) {
                    bmp.setPixel(x, y, if (bitMatrix.get(x, y)) Color.BLACK else Color.WHITE)
                }
            }

            return bmp

        } catch (e: IOException) {
            LogUtil.e(e)

        } catch (e: WriterException) {
            LogUtil.e(e)
        }

        return null
    }

    /**
     * QRコードサイズを取得.
     * @return Double
     */
    private fun getQrCodeSize(): Double {
        LogUtil.d("getQrCodeSize - start")
        val displayMetrics = Resources.getSystem().displayMetrics
        var result = getThreePixelValue(displayMetrics).toDouble()
        // Compares 6 cm against the one-third width: only when a third of the screen is wider than
        // 6 cm does the size drop to 5 cm; otherwise the third is kept.
        if (SIX_CM * getPixelFromOneCm(displayMetrics, ONE_CM) <result) {
            result = getPixelFromOneCm(displayMetrics, FIVE_CM)
            LogUtil.d("6cm over.")
        }

        LogUtil.d("result : $result")
        LogUtil.d("getQrCodeSize - end")
        return result
    }

    /**
     * バーコード高さを取得.
     * @return Double
     */
    private fun getBarCodeHeightSize(): Double {
        LogUtil.d("getBarCodeHeightSize - start")
        val qrCodeSize = getQrCodeSize().toInt()
        // The QR size is truncated to Int before the 0.35 factor, so the height follows the QR
        // side rather than the screen directly.
        val result = qrCodeSize * BAR_CODE_HEIGHT

        LogUtil.d("result : $result")
        LogUtil.d("getBarCodeHeightSize - end")
        return result
    }

    /**
     * バーコードの幅取得.
     * 　バーコードのサイズを端末横ピクセルサイズを3等分した値の2.25倍に設定.
     * @return Double
     */
    private fun getBarCodeWidthSize(): Double {
        LogUtil.d("getBarCodeWidthSize - start")
        val displayMetrics = Resources.getSystem().displayMetrics
        val threePixelValue = getThreePixelValue(displayMetrics).toDouble()
        val result: Double

        // Here the test is 2.25 cm against the third: at 200 xdpi, 2.25 cm is about 177 px, so a
        // 300 px third yields the 5 cm width of about 394 px, while a third narrower than 2.25 cm
        // yields 2.25 times the third.
        if (getPixelFromOneCm(displayMetrics, ONE_CM) * 2.25 < threePixelValue) {
            result = getPixelFromOneCm(displayMetrics, FIVE_CM)
            LogUtil.d("6cm over.")
        } else {
            result = threePixelValue * 2.25
        }

        LogUtil.d("result : $result")
        LogUtil.d("getBarCodeWidthSize - end")
        return result
    }

    /**
     * 1ピクセルに該当するセンチ数.
     * @param displayMetrics displayMetrics
     * @return 1ピクセルに該当するセンチ数
     */
    private fun getCmPixelValue(displayMetrics: DisplayMetrics): Double {
        LogUtil.d("getCmPixelValue - start")
        // Centimetres per pixel is 2.54 divided by the horizontal dpi, e.g. 2.54 / 400 = 0.00635
        // cm; xdpi is the physical density, not the logical density used for the NW7 height.
        val w = (1 / displayMetrics.xdpi).toDouble() * CM_OF_INCH
        LogUtil.dLog("QrCodeHelper", "w : $w")
        LogUtil.d("getCmPixelValue - end")
        return w
    }

    /**
     * 端末横ピクセルサイズを3等分した値 取得.
     * @param displayMetrics displayMetrics
     * @return 端末横ピクセルサイズを3等分した値
     */
    private fun getThreePixelValue(displayMetrics: DisplayMetrics): Int {
        LogUtil.d("getThreePixelValue - start")
        // Integer division drops the remainder, so 1080 and 1081 px both give 360.
        val threePartWidthSize = displayMetrics.widthPixels / 3
        LogUtil.d("three part width size : $threePartWidthSize")
        LogUtil.d("getThreePixelValue - end")
        return threePartWidthSize
    }

    /**
     * 指定センチに該当する端末上のピクセル数.
     * @param displayMetrics displayMetrics
     * @param cmValue cmValue
     * @return 指定センチに該当する端末上のピクセル数
     */
    private fun getPixelFromOneCm(displayMetrics: DisplayMetrics, cmValue: Int): Double {
        LogUtil.d("getPixelFromOneCm - start")
        val oneCmPixel = getCmPixelValue(displayMetrics)
        // Dividing centimetres by centimetres-per-pixel gives pixels, e.g. 5 / 0.00635 ≈ 787.4;
        // any whole number of centimetres can be passed, as the 1, 5 and 6 cm callers do.
        val result = cmValue / oneCmPixel
        LogUtil.d("result : $result")
        LogUtil.d("getPixelFromOneCm - end")
        return result
    }
}
