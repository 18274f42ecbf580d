package jp.bravovel.wallet.logic

import java.net.HttpURLConnection

import jp.bravovel.wallet.common.WalletConstants
import jp.bravovel.wallet.enums.MovieStatus
import jp.bravovel.wallet.util.JsonUtil

import org.json.JSONException
import org.json.JSONObject

/**
 * Reads the status fields shared by API replies; codes are compared as strings.
 */
class ResponseValidator {

    /**
     * Validate http response code.
     * @param json json object need to validate
     * @return true if http response code is 200, false otherwise
     */
    fun validateHttpResponse(json: JSONObject): Boolean {
        val responseCode = JsonUtil.getString(json, "httpResCd")
        // Only the exact text "200" passes.
        return responseCode == HttpURLConnection.HTTP_OK.toString()
    }

    /**
     * Get http error reason.
     * @param json json object get from response
     * @return null if no error, the error reason otherwise
     */
    @Throws(JSONException::class)
    fun getHttpErrorReason(json: JSONObject): String? {
        // Throws rather than returning null when the key is absent, so a missing code is not
        // mistaken for success.
        if (!json.has("httpResCd")) {
            throw JSONException("No http response code in json object: $json")
        }

        val responseCode = JsonUtil.getString(json, "httpResCd")
        return if (responseCode == HttpURLConnection.HTTP_OK.toString()) {
            null
        } else {
            responseCode
        }
    }

    /**
     * Get frozen error reason.
     * @param json json object get from response
     * @return null if no error, the error reason otherwise
     */
    @Throws(JSONException::class)
    fun getFrozenErrorReason(json: JSONObject): String? {
        if (!json.has("resultCd")) {
            throw JSONException("No frozen response code in json object: $json")
        }

        val responseCode = JsonUtil.getString(json, "resultCd")
        // "S00001" is the only value treated as no error.
        return if (WalletConstants.FROZEN_STATUS_CODE.SUCCESS == responseCode) {
            null
        } else {
            responseCode
        }
    }

    /**
     * Get movie status.
     * @param json json object get from response
     * @return MovieStatus, which is validated and exists in the enum MovieStatus
     */
    @Throws(JSONException::class)
    fun getMovieStatus(json: JSONObject): MovieStatus {
        // A missing key throws; RegistUseHistoryLogic turns that into error 999.
        if (!json.has("movieStatus")) {
            throw JSONException("No movieStatus response code in json object: $json")
        }
        val status = JsonUtil.getInt(json, "movieStatus")
        return MovieStatus.Companion.valueOf(status)
    }
}
