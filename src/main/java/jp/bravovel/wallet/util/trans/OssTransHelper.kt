/*
 * Opens the OSS license screen from the given context; a null context does nothing.
 */
package jp.bravovel.wallet.util.trans

import android.content.Context
import jp.bravovel.wallet.activity.OSSActivity

/**
 * OSSライセンス画面遷移ユーティリティクラス。
 */
object OssTransHelper {

    /**
     * OSSライセンス画面遷移。
     *
     * @param context コンテキスト
     */
    fun moveOSS(context: Context?) {
        context?.let {
            it.startActivity(OSSActivity.createIntent(it))
        }
    }
}
