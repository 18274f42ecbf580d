/*
 * Fetches ad recommendations and fires beacon URLs over the SSL client. getRecommend sends the
 * request parameters as GET query parameters, then parses the reply body into
 * AdGenerationRecommend. sendBeacon only reports whether the beacon URL answered. Non-success HTTP
 * codes, exceptions during the call and JSON errors are logged or swallowed and become null.
 */
package jp.bravovel.wallet.data.source.remote.api

import com.squareup.moshi.JsonDataException
import com.squareup.moshi.Moshi

import java.io.IOException

import jp.bravovel.wallet.data.source.remote.api.model.AdGenerationRecommend
import jp.bravovel.wallet.data.source.remote.api.model.AdGenerationRecommendRequest
import jp.bravovel.wallet.model.RequestParameter
import jp.bravovel.wallet.util.LogUtil
import jp.bravovel.wallet.util.OkHttpUtil

import okhttp3.HttpUrl
import okhttp3.Request

import org.json.JSONException

class AdGenerationApi {

    /**
     * Returns null when either the request or the parse step fails; the two steps share nothing
     * but the body string.
     */
    fun getRecommend(requestParameter: RequestParameter): AdGenerationRecommend? {
        return getAdGenerationRecommend(sendRecommendRequest(requestParameter))
    }

    fun sendBeacon(beaconUrl: String): Boolean? {
        // runCatching is inline, so the return null below leaves sendBeacon itself. The result is
        // therefore true for a successful reply and null for a failed status or any exception,
        // never false.
        return kotlin.runCatching {
            val request = Request.Builder()
                .url(beaconUrl)
                .build()

            val response = OkHttpUtil.getSslClient().newCall(request).execute()

            if (!response.isSuccessful) {
                LogUtil.d("input : HttpCode：" + response.code())
                response.close()
                return null
            }

            response.close()
            response

        }.getOrNull()?.isSuccessful
    }

    @Throws(IOException::class)
    private fun sendRecommendRequest(requestParam: RequestParameter): String? {
        // Any exception inside, including a failed cast of requestParam to
        // AdGenerationRecommendRequest, makes getOrNull give null. The body is read after
        // runCatching returns, outside its catch.
        return kotlin.runCatching {
            val url = HttpUrl.parse("https://so.tpocdm.com/adsv/v1")
            val httpBuilder = url?.newBuilder()
            (requestParam as AdGenerationRecommendRequest).toMap().forEach { entry ->
                httpBuilder?.addQueryParameter(entry.key, entry.value)
            }

            if (httpBuilder == null) {
                return null
            }

            val request = Request.Builder()
                .url(httpBuilder.build())
                .tag(ApiRequestTag.AD_GENERATION_RECOMMEND)
                .build()

            val response = OkHttpUtil.getSslClient().newCall(request).execute()

            if (!response.isSuccessful) {
                LogUtil.d("input : HttpCode：" + response.code())
                response.close()
                return null
            }

            response

        }.getOrNull()?.body()?.string()
    }

    @Throws(JSONException::class, JsonDataException::class, IOException::class)
    private fun getAdGenerationRecommend(jsonString: String?): AdGenerationRecommend? {
        var result: AdGenerationRecommend? = null
        if (jsonString != null) {
            try {
                val moshi = Moshi.Builder().build()
                result = moshi.adapter(AdGenerationRecommend::class.java).fromJson(jsonString)
            } catch (e: Exception) {
                LogUtil.e(e)
            }
        }

        return result
    }
}
