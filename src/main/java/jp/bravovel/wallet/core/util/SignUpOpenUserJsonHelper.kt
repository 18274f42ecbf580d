/*
 * Serializes an OpenUserEdit to JSON for display in a register form and a confirm form. The two
 * differ only in which adapter factory is added to a Moshi instance built fresh on each call. A
 * JsonDataException or IOException is logged and gives null instead of a string.
 */
package jp.bravovel.wallet.core.util

import com.squareup.moshi.JsonDataException
import com.squareup.moshi.Moshi
import java.io.IOException
import jp.bravovel.wallet.model.registuser.OpenUserEdit
import jp.bravovel.wallet.model.registuser.OpenUserEditStringConfirmAdapter
import jp.bravovel.wallet.model.registuser.OpenUserEditStringRegisterAdapter
import jp.bravovel.wallet.util.LogUtil

object SignUpOpenUserJsonHelper {
    /**
     * 登録用の表示JSON文字列を生成
     */
    fun createDisplayRegisterJson(openUserEdit: OpenUserEdit?): String? {
        return try {
            // The factory is added before build, so Moshi consults it ahead of its built-in
            // adapters for the types it handles.
            val moshi = Moshi
                .Builder()
                .add(OpenUserEditStringRegisterAdapter.FACTORY)
                .build()
            val jsonAdapter = moshi.adapter(OpenUserEdit::class.java)
            jsonAdapter.toJson(openUserEdit)
        } catch (e: JsonDataException) {
            LogUtil.e(e)
            return null
        } catch (e: IOException) {
            LogUtil.e(e)
            return null
        }
    }
    /**
     * 確認用の表示JSON文字列を生成
     */
    fun createDisplayConfirmJson(openUserEdit: OpenUserEdit?): String? {
        // Behaves the same as createDisplayRegisterJson except that it uses the confirm adapter
        // factory.
        return try {
            val moshi = Moshi
                .Builder()
                .add(OpenUserEditStringConfirmAdapter.FACTORY)
                .build()
            val jsonAdapter = moshi.adapter(OpenUserEdit::class.java)
            jsonAdapter.toJson(openUserEdit)
        } catch (e: JsonDataException) {
            LogUtil.e(e)
            null
        } catch (e: IOException) {
            LogUtil.e(e)
            null
        }
    }
}
