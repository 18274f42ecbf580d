/*
 * Models a point history inquiry response and derives display values from it. Computed properties
 * read the nullable nested PointHistif: status flags compare its status code to
 * PointHistStatusType codes, and history lists filter its entries by PointType code before summing
 * their points. Missing data yields false, null, empty lists or zero.
 */
package jp.bravovel.wallet.data.source.remote.api.model

data class PontaPointHistoryInquiry(
    val createDate: String = "",
    val codeisyif: Codeisyif = Codeisyif(-1, null),
    val pointHistif: PointHistif? = null,
    val isLinkedPonta: Boolean? = null
) {

    val isResultsSuccess: Boolean
        get() = pointHistif?.pointHistStatus == PointHistStatusType.NORMAL.type

    val isMaintenance: Boolean
        get() = pointHistif?.pointHistStatus == PointHistStatusType.MAINTENANCE.type

    val isCorporateUser: Boolean
        get() = pointHistif?.pointHistStatus == PointHistStatusType.CORPORATE_USER.type

    /**
     * True whenever a limit status object is present, even if both its message and url are null.
     */
    val isLimitOverHistory: Boolean
        get() = pointHistif?.pointHistLimitStatus != null

    val limitOverHistoryMessage: String?
        get() = pointHistif?.pointHistLimitStatus?.annotationMessage

    val limitOverHistoryUrl: String?
        get() = pointHistif?.pointHistLimitStatus?.url

    /**
     * Each call filters the full list again, and entries with a null or unmatched pointType land
     * in none of the three lists. For points 100 with type "0" and 50 with type "1",
     * totalEarnPoint is 100 and totalUsePoint is 50.
     */
    val earnPointHistory: List<PointHist>
        get() = pointHistif?.pointHist.orEmpty()
            .filter { it.pointType == PointType.EARN.type }

    val totalEarnPoint: Long
        get() = earnPointHistory.sumOf { it.point }

    val usePointHistory: List<PointHist>
        get() = pointHistif?.pointHist.orEmpty()
            .filter { it.pointType == PointType.USE.type }

    val totalUsePoint: Long
        get() = usePointHistory.sumOf { it.point }

    val expectedEarnPointHistory: List<PointHist>
        get() = pointHistif?.pointHist.orEmpty()
            .filter { it.pointType == PointType.EXPECTED_EARN.type }

    val totalExpectedEarnPoint: Long
        get() = expectedEarnPointHistory.sumOf { it.point }

    /**
     * A null isLinkedPonta gives an empty string rather than either label.
     */
    val linkedPontaForGaString: String
        get() = when (isLinkedPonta) {
            true -> "連携済み"
            false -> "未連携"
            else -> ""
        }

    data class PointHistif(
        val pointHistStatus: String? = null,
        val pointHistLimitStatus: PointHistLimitStatus? = null,
        val pointHist: List<PointHist>? = null
    )

    data class PointHistLimitStatus(
        val annotationMessage: String? = null,
        val url: String? = null
    )

    data class PointHist(
        val pointHpnDate: String? = null,
        val point: Long = 0,
        val commodity: String? = null,
        val pointType: String? = null
    )

    enum class PointType(val type: String) {
        EARN("0"),
        USE("1"),
        EXPECTED_EARN("2")
    }

    /**
     * No flag above checks ERROR, so status "90" shows only as all three flags being false.
     */
    enum class PointHistStatusType(val type: String) {
        // 0 : 取得成功
        NORMAL("0"),

        // 71 : メンテナンス中
        MAINTENANCE("71"),

        // 80 : 法人ユーザ
        CORPORATE_USER("80"),

        // 90 : エラー
        ERROR("90")
    }
}
