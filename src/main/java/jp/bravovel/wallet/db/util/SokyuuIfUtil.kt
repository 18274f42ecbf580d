/*
 * Replaces stored sokyuu records one type number at a time from a JSON payload whose "sokyuu"
 * value is either an array or a single object. For each requested type, entries whose space number
 * matches are collected. The stored closed information for that type is read, the type's rows are
 * deleted, and the new list is saved together with that closed information. One DbManager is
 * shared by every SokyuuDao instance created here and is closed in the finally block. Any
 * exception instead deletes the rows of every requested type.
 */
package jp.bravovel.wallet.db.util

import android.content.Context
import jp.bravovel.wallet.db.DbManager
import jp.bravovel.wallet.db.dao.SokyuuDao
import jp.bravovel.wallet.model.Sokyuu
import jp.bravovel.wallet.util.LogUtil
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.io.IOException

/**
 * 訴求データ関連 DAO 利用クラスです。
 */

object SokyuuIfUtil {

    /** 訴求情報の保存を行います。
     * @param context
     * @param sokyuuIf
     * @param sokyuuTypeList 保存対象の訴求種別配列
     */
    fun saveSokyuIfFromJson(context: Context, sokyuuIf: JSONObject, sokyuuTypeList: IntArray) {
        // Each SokyuuDao below wraps this one instance, so the database stays open until the
        // finally block closes it.
        val dbManager = DbManager(context)
        LogUtil.d("CMLAB_openDb")
        try {
            // Types are handled one after another and the payload is parsed again for each one:
            // with types [1, 2] and a three-entry array, parseSokyuu runs six times.
            for (sokyuuType in sokyuuTypeList) {
                val toSaveList: MutableList<Sokyuu> = ArrayList<Sokyuu>()
                // If the key is absent, the type's rows are deleted and no closed information is
                // read or saved.
                if (!sokyuuIf.has("sokyuu")) {
                    //値が含まれていない場合、削除のみ行う。
                    SokyuuDao(dbManager).delete(sokyuuType.toLong())
                } else {
                    //以下、パース。
                    val tmpObj: Any = sokyuuIf.get("sokyuu")
                    // A "sokyuu" value that is neither an array nor an object leaves toSaveList
                    // empty, but the delete and save below still run for this type.
                    if (tmpObj is JSONArray) {
                        var i = 0
                        val n = tmpObj.length()
                        while (i < n) {
                            val sokyuuJson: JSONObject = tmpObj.getJSONObject(i)
                            val sokyuu: Sokyuu = parseSokyuu(sokyuuJson)
                            // The space number comes from the entry's "sokyuu_type" key, so an
                            // entry is kept only under the type it names.
                            if (sokyuu.getSpaceNo() == sokyuuType) {
                                toSaveList.add(sokyuu)
                            }
                            i++
                        }
                    } else if (tmpObj is JSONObject) {
                        val sokyuu: Sokyuu = parseSokyuu(tmpObj)
                        if (sokyuu.getSpaceNo() == sokyuuType) {
                            toSaveList.add(sokyuu)
                        }
                    }
                    //以下、DB登録処理。

                    //閉じられた訴求情報を取得
                    val closedInfoList: Map<String, String> = SokyuuDao(dbManager).getClosedInfoList(sokyuuType)

                    //エラーの場合は-1
                    val result: Int = SokyuuDao(dbManager).delete(sokyuuType.toLong())
                    // Delete returns -1 on error, and then nothing is saved and the closed
                    // information read above is dropped. That information is read before the
                    // delete because the delete removes this type's rows.
                    if (result != -1) {
                        SokyuuDao(dbManager).saveSokyuuListWithClosedInfo(toSaveList, closedInfoList)
                    }
                }
            }
        } catch (e: Exception) {
            // A failure from parsing, including NumberFormatException from parseSokyuu, or from
            // the DAO ends the loop. Both branches then delete every type in the list, including
            // types already saved earlier in the loop.
            LogUtil.e(e)
            if (e is JSONException || e is IOException) {
                for (sokyuuType in sokyuuTypeList) {
                    SokyuuDao(dbManager).delete(sokyuuType.toLong())
                }
            } else {
                for (sokyuuType in sokyuuTypeList) {
                    SokyuuDao(dbManager).delete(sokyuuType.toLong())
                }
            }
        } finally {
            // Runs on success and after the error cleanup, so the shared DbManager is closed
            // exactly once per call.
            dbManager.closeDb()
        }
    }

    /**
     * Every key is optional, and a missing key leaves the field as Sokyuu.newInstance() set it.
     * getInt and getString throw JSONException when a value cannot be converted, and the caller
     * catches it.
     */
    private fun parseSokyuu(sokyuuJson: JSONObject): Sokyuu {
        val sokyuu: Sokyuu = Sokyuu.newInstance()
        if (sokyuuJson.has("priority")) {
            sokyuu.setPriority(sokyuuJson.getInt("priority"))
        }
        if (sokyuuJson.has("sokyuu_id")) {
            sokyuu.setSokyuuId(sokyuuJson.getString("sokyuu_id"))
        }
        if (sokyuuJson.has("sokyuu_type")) {
            sokyuu.setSpaceNo(sokyuuJson.getInt("sokyuu_type"))
        }
        if (sokyuuJson.has("sokyuu_text")) {
            sokyuu.setSokyuuText(sokyuuJson.getString("sokyuu_text"))
        }
        if (sokyuuJson.has("sokyuu_out_url")) {
            sokyuu.setSokyuuOutUrl(sokyuuJson.getString("sokyuu_out_url"))
        }
        if (sokyuuJson.has("erasable_flg")) {
            sokyuu.setErasableFlg(sokyuuJson.getInt("erasable_flg"))
        }
        if (sokyuuJson.has("close_date")) {
            sokyuu.setCloseDate(sokyuuJson.getString("close_date"))
        }
        if (sokyuuJson.has("targeting_flg")) {
            sokyuu.setTargetingFlg(sokyuuJson.getInt("targeting_flg"))
        }
        // Color values arrive as strings, and an empty string skips the setter. "200" gives 200,
        // while text such as "12a" makes Integer.parseInt throw NumberFormatException.
        if (sokyuuJson.has("brightness_border_red")) {
            val temp: String = sokyuuJson.getString("brightness_border_red")
            if (!temp.isEmpty()) {
                sokyuu.setBrightnessBorderRed(Integer.parseInt(temp))
            }
        }
        if (sokyuuJson.has("brightness_border_green")) {
            val temp: String = sokyuuJson.getString("brightness_border_green")
            if (!temp.isEmpty()) {
                sokyuu.setBrightnessBorderGreen(Integer.parseInt(temp))
            }
        }
        if (sokyuuJson.has("brightness_border_blue")) {
            val temp: String = sokyuuJson.getString("brightness_border_blue")
            if (!temp.isEmpty()) {
                sokyuu.setBrightnessBorderBlue(Integer.parseInt(temp))
            }
        }
        if (sokyuuJson.has("brightness_bg_red")) {
            val temp: String = sokyuuJson.getString("brightness_bg_red")
            if (!temp.isEmpty()) {
                sokyuu.setBrightnessBgRed(Integer.parseInt(temp))
            }
        }
        if (sokyuuJson.has("brightness_bg_green")) {
            val temp: String = sokyuuJson.getString("brightness_bg_green")
            if (!temp.isEmpty()) {
                sokyuu.setBrightnessBgGreen(Integer.parseInt(temp))
            }
        }
        if (sokyuuJson.has("brightness_bg_blue")) {
            val temp: String = sokyuuJson.getString("brightness_bg_blue")
            if (!temp.isEmpty()) {
                sokyuu.setBrightnessBgBlue(Integer.parseInt(temp))
            }
        }
        if (sokyuuJson.has("brightness_font_red")) {
            val temp: String = sokyuuJson.getString("brightness_font_red")
            if (!temp.isEmpty()) {
                sokyuu.setBrightnessFontRed(Integer.parseInt(temp))
            }
        }
        if (sokyuuJson.has("brightness_font_green")) {
            val temp: String = sokyuuJson.getString("brightness_font_green")
            if (!temp.isEmpty()) {
                sokyuu.setBrightnessFontGreen(Integer.parseInt(temp))
            }
        }
        if (sokyuuJson.has("brightness_font_blue")) {
            val temp: String = sokyuuJson.getString("brightness_font_blue")
            if (!temp.isEmpty()) {
                sokyuu.setBrightnessFontBlue(Integer.parseInt(temp))
            }
        }
        // The fraction is scaled to the 0–255 range and truncated toward zero: "0.5" gives 127 and
        // "1" gives 255.
        if (sokyuuJson.has("permeability")) {
            val temp: String = sokyuuJson.getString("permeability")
            if (!temp.isEmpty()) {
                val d: Double = java.lang.Double.parseDouble(temp)
                sokyuu.setPermeability((d * 255).toInt())
            }
        }
        // Same rule as the color fields: an empty string is skipped and non-numeric text throws.
        if (sokyuuJson.has("redisplay_days")) {
            val temp: String = sokyuuJson.getString("redisplay_days")
            if (!temp.isEmpty()) {
                sokyuu.setRedisplayDays(Integer.parseInt(temp))
            }
        }
        return sokyuu
    }
}
