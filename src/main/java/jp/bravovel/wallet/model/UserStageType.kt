/*
 * Maps point program stage codes to a string resource for the stage name and a drawable resource
 * for its badge.
 */
package jp.bravovel.wallet.model

import jp.bravovel.wallet.R

enum class UserStageType(
    val stage: String,
    val stageName: Int,
    val stageIcon: Int
) {
    ERROR(
        stage = "99",
        stageName = R.string.point_program_stage_error,
        stageIcon = R.drawable.badge_error
    ),
    REGULAR(
        stage = "01",
        stageName = R.string.point_program_stage_regular,
        stageIcon = R.drawable.badge_regular
    ),
    SILVER(
        stage = "02",
        stageName = R.string.point_program_stage_silver,
        stageIcon = R.drawable.badge_silver
    ),
    GOLD(
        stage = "03",
        stageName = R.string.point_program_stage_gold,
        stageIcon = R.drawable.badge_gold
    ),
    PLATINUM(
        stage = "04",
        stageName = R.string.point_program_stage_platinum,
        stageIcon = R.drawable.badge_platinum
    );

    companion object {
        /**
         * Searches the five entries in order by code. For example, "03" gives GOLD, while an
         * unknown code such as "05" gives null rather than ERROR.
         */
        fun valueOfType(stage: String): UserStageType? = values().find { it.stage == stage }
    }
}
