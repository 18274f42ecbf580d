/*
 * Loads the two app typefaces from assets and hands them out by FontType. initialize must run
 * before getFont, because reading a lateinit field that was never set throws.
 */
package jp.bravovel.wallet.core.util

import android.content.Context
import android.graphics.Typeface

import jp.bravovel.wallet.enums.FontType

/**
 * フォントのヘルパークラス
 */
object TypefaceHelper {
    /** avenir_light */
    private lateinit var avenirLight: Typeface

    /** shin_gothic */
    private lateinit var shinGothic: Typeface

    /**
     * フォントの初期化を行う。
     */
    fun initialize(context: Context) {
        // Any load failure, including a missing asset, falls back to Typeface.DEFAULT, so both
        // fields are set once initialize returns.
        avenirLight = try {
            Typeface.createFromAsset(context.assets, FontType.AVENIR_LIGHT.fileName)
        } catch (_: Throwable) {
            // フォントの読み込みに失敗した場合はデフォルトフォントを使用する
            Typeface.DEFAULT
        }

        shinGothic = try {
            Typeface.createFromAsset(context.assets, FontType.SHIN_GOTHIC.fileName)
        } catch (_: Throwable) {
            // フォントの読み込みに失敗した場合はデフォルトフォントを使用する
            Typeface.DEFAULT
        }
    }

    /**
     * フォント情報を取得する。
     *
     * @param fontType フォント種別
     */
    fun getFont(fontType: FontType): Typeface = when (fontType) {
        // The when has no else branch, so it compiles only while it covers every FontType value.
        FontType.AVENIR_LIGHT -> avenirLight
        FontType.SHIN_GOTHIC -> shinGothic
    }
}
