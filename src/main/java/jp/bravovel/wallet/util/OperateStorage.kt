/*
 * Writes text into the app's private internal storage, either as a plain text file or as a JSON
 * object with title and body keys. Both writers build the final name by appending the extension
 * from FileType, so a base name such as terms becomes terms.txt or terms.json. Both return early
 * on null or empty input, without touching any existing file.
 */
package jp.bravovel.wallet.util

import android.content.Context

import java.io.File
import java.io.IOException

import org.json.JSONException
import org.json.JSONObject

class OperateStorage(val appContext: Context) {

    enum class FileType(val type: String) {
        TXT(".txt"),
        JSON(".json")
    }

    fun saveFile(fileName: String, inputText: String?) {
        // Returning here leaves a previously saved file unchanged rather than truncating it to
        // empty.
        if (inputText.isNullOrEmpty()) {
            return
        }

        try {
            appContext.openFileOutput(
                addFileExtension(fileName, FileType.TXT),
                Context.MODE_PRIVATE
            ).use {
                it.write(inputText.toByteArray())
            }
        } catch (e: IOException) {
            // Write failures are only logged, so callers get no signal that nothing was saved.
            LogUtil.e(e)
        }
    }

    fun saveAgreementJsonFile(
        fileName: String,
        inputTitle: String?,
        inputText: String?
    ) {
        if (inputTitle.isNullOrEmpty() || inputText.isNullOrEmpty()) {
            return
        }

        try {
            val jsonObject = JSONObject().apply {
                put("title", inputTitle)
                put("body", inputText)
            }
            val jsonString = jsonObject.toString()
            val fileDirectory = appContext.filesDir
            val file = File(
                fileDirectory,
                addFileExtension(fileName, FileType.JSON)
            )
            file.writer().use {
                it.write(jsonString)
            }
        } catch (e: IOException) {
            LogUtil.e(e)
        } catch (e: JSONException) {
            LogUtil.e(e)
        }
    }

    fun loadFile(fileName: String, fileType: FileType): String? {
        return null
    }

    private fun addFileExtension(fileName: String, fileType: FileType): String {
        return "$fileName${fileType.type}"
    }
}
